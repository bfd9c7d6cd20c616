package bluetooth.wifiActivity

import android.util.Log
import bluetooth.circleprogress.utils.ExcelUtil
import bluetooth.view.SendEmailWindowHint
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smart.datalibrary.data.http.HttpHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import alterio.BaseActivity
import alterio.HomeFragment
import util.Utils

class WIFILiveDataActivity : BaseActivity() {

    var sended = false
    private var sendEmailWindowHint: SendEmailWindowHint? = null

    //记录上次上报时间时间戳
    var timeStamp = 0L
    var needShowHint = false
    lateinit var checkOTAStateRunnable: Runnable

    companion object {
        @JvmStatic
        fun getInstance(): WIFILiveDataActivity {
            // Returns liveDataActivity, which is not defined in this class.
            return liveDataActivity
        }

    }

    fun sendSaveThing() {
        //防止多次上报
        if (sended) return
        //防空，没有设备信息时不上报
        if (DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId) == null) return
        // Reporting stops quietly when the serial number fails Utils.SNCodeCheck; no toast or log
        // is shown.
        if (!Utils.SNCodeCheck(DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.sNCode)) return
        var productTypeNum=1;
        // The product key is compared ignoring case; a match sends product type 2, any other key
        // sends 1.
        if (HomeFragment.getInstance().nowCkDeviceInfoBean!!.productKey.equals("a1tL1peZPEG",true)){
            productTypeNum=2;
        }
        HttpHelper.getInstance().SaveThing(DemoApplication.getInstance().language,HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName,
            DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.sNCode,"",  DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strVersionByApplication,
            DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strVersionByMCU,
            DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strVersionByMachine,
            DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strProductionTime,
            "",  productTypeNum,
            "","",false,  object :
                HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    Log.e("TAG", "onSuccess: 主动上报基本信息成功" )
                    sended=true
                }
                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast(strErrorInfo)
                }
            })
    }
    /**
     * 上报app收到的设备数据
     */
    fun sendSaveThingInfo() {
        //防空，没有设备信息时不上报
        if (DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId) == null) return
        if (!Utils.SNCodeCheck(DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.sNCode)) return
        //3分钟上报一次
        val nowTime = System.currentTimeMillis()
        // Throttle shared by every call on this activity: with 3 * 60 * 1000 = 180000 ms, a call
        // at 100000 ms after a report at 0 returns early, one at 180000 ms goes through. Starting
        // timeStamp at 0 lets the first call pass.
        if (nowTime - timeStamp < 3 * 60 * 1000) {
            return
        }
        // The timestamp is set before the request, so a failed upload still blocks the next try
        // for three minutes.
        timeStamp = nowTime
        HttpHelper.getInstance().SaveThingInfo(
            DemoApplication.getInstance().language,
            DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.sNCode,
            DataAnalysisHelper.getDeviceStateMap().get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId),
            false,
            object :
                HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    // This success also sets sended, so a successful data report stops
                    // sendSaveThing from reporting the basic information afterwards.
                    sended=true
                }
                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast(strErrorInfo)
                }
            })
    }

    /**
     * 发送到邮箱
     */
    fun sendEmailWindow() {
        sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang), object :
            SendEmailWindowHint.PeriodListener {
            override fun refreshListener(mail: String?) {
                sendXlsxFile(mail)
            }
        })
        // A new dialog is built on every call before this check, so isShowing is read from that
        // new instance.
        if (sendEmailWindowHint!!.isShowing) return
        sendEmailWindowHint!!.show()
    }

    //发送xlsx文件到邮箱
    fun sendXlsxFile(mail: String?) {
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
        val date = Date()
        // The formatted result is discarded; the file name below does not contain the date.
        sdf.format(date)
        val basePath = cacheDir.path
        val folder = File(basePath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // fileName starts with "/", so basePath + fileName is a path inside cacheDir, and
        // substring(1) drops that slash to give the bare attachment name.
        val fileName = "/" + getString(R.string.shebei_shuju_jilu) + ".xlsx"
        val excelHeader = arrayOf<String?>(
            "DeviceName",
            getString(R.string.zong_ya),
            getString(R.string.dianliu_shuju),
            "SOC",
            getString(R.string.zuigao_danti_dianya),
            getString(R.string.zuidi_danti_dianya),
            getString(R.string.zuigao_danti_wendu),
            getString(R.string.zuidi_danti_wendu),
            getString(R.string.chongfang_dian_zhuangtai),
            getString(R.string.eding_ronglian),
            getString(R.string.dianchi_shengyu_ronglian),
            getString(R.string.dianchi_shulian),
            getString(R.string.dianchi_wendu_chuangan_qi_shulian),
            getString(R.string.dianchi_shiyon_xunhuan),
            getString(R.string.junhen_zhuangtai),
            getString(R.string.chondian_mos_zhuangtai),
            getString(R.string.fangdian_mos_zhuangtai),
            getString(R.string.ya_cha2),
            getString(R.string.gong_lv2),
            getString(R.string.shengyu_licheng),
            getString(R.string.junhen_dianliu),
            getString(R.string.dangti_dianchi_dianya),
            getString(R.string.dangti_dianchi_wendu),
            getString(R.string.guzhang_xinxi2)
        )
        val fileName1 = getString(R.string.shishi_shuju_xiangqing)
        val fullFileName = basePath + fileName
        // The workbook is created at fullFileName with the header row before the rows from
        // getDataList() are written into sheet 0.
        ExcelUtil.initExcel(fullFileName, null, null, fileName1, excelHeader, true)
        ExcelUtil.writeObjListToExcel2(
            getDataList(),
            fullFileName,
            this,
            0
        )
        //调用接口发送数据到邮箱
        val file = File(basePath +"/"+ fileName)
        HttpHelper.getInstance().sendEmailFile(
            DemoApplication.getInstance().language,this,DemoApplication.getInstance().getString(R.string.shebei_shuju),
            DemoApplication.getInstance().getString(R.string.shebei_shuju_chakan_fujian),mail,mail,fileName.substring(1),false,file
        )

    }
}

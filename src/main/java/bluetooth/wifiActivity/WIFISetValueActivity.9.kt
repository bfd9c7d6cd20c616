package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.content.SharedPreferences
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import bluetooth.SharedPreferencesUtil
import bluetooth.view.AddMenuWindowDialog
import bluetooth.view.CheckPwdDialog
import bluetooth.view.CustomSpinner
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.CheckBLEVersion
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smartIPandeInfo.data.WIFIMessageInfo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import alterio.BaseActivity
import alterio.HomeFragment

/**
 *  WIFI参数设置界面
 */
class WIFISetValueActivity : BaseActivity() {
    //region 定义变量
    private var sendValue = 0

    private var a = 0

    private var b = 0

    private var sendLocation: Int = 0

    private val iStartLication = 0x40

    private var writeReply = false

    var sharedPreferences: SharedPreferences? = null

    lateinit var view2: View

    lateinit var view5: View

    private lateinit var broadcastReceiver: BroadcastReceiver

    private lateinit var D1D2Runnable: Runnable

    //endregion


    private val handler: Handler = Handler()

    private lateinit var setOutTimeRunnable : Runnable

    /**
     * 根据查询数据更新界面
     */
    internal fun updatePage5ByData() {
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[165-iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).tag = false
        } else {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).tag = true
        }
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[165-iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).setImageResource(R.drawable.img_switch_close)//充电开关
        } else {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).setImageResource(R.drawable.img_switch_open)//充电开关
        }

        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[166-iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).tag = false
        } else {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).tag = true
        }
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[166-iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).setImageResource(R.drawable.img_switch_close)//放电开关
        } else {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).setImageResource(R.drawable.img_switch_open)//放电开关
        }

        if (SharedPreferencesUtil.queryBooleanValue(sharedPreferences, "isupdate")) {
            view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi).setImageResource(R.drawable.img_switch_open)//手机升级使能
        } else {
            view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi).setImageResource(R.drawable.img_switch_close)
        }


        view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode).setSelection(DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.strCommunicationMode)//通讯模式

        view5.findViewById<CustomSpinner>(R.id.spiProtocolType).setSelection(DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.strProtocolType)//协议类型

        var value = DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.yaochiluoji
        if (value == "0055") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text = getString(R.string.jinzhi)
        } else if (value == "00A5") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text =
                getString(R.string.kong_fangdian_gen_xiumian)
        } else if (value == "005A") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text =
                getString(R.string.kong_fangdian)
        } else if (value == "00AA") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text =
                getString(R.string.kong_chongdian_gen_fangdian)
        } else if (value == "00A6") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text =
                getString(R.string.kong_chongfangdian_gen_xiumian)
        } else {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text = "--"
        }

        //均衡包版本启用开关
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.junhengbaobanbenqiyongkaiguan == 0) {
            view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu2)
                .setImageResource(R.drawable.img_switch_close)
        } else {
            view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu2)
                .setImageResource(R.drawable.img_switch_open)
        }

    }

    //region 其他控制方法
    //电池类型选择
    internal fun deviceSelectMenu(vIew: View) {
        var listName: MutableList<String> = ArrayList()
        listName.add(getString(R.string.linsuan_tieli))//0x00
        listName.add(getString(R.string.san_yuan_li))//0x01
        listName.add(getString(R.string.tai_suanli))//0x02
        val mSelectMenuDialog =
            AddMenuWindowDialog(mContext, R.style.dialog_style, listName, getString(R.string.dianchi_leixing))
        mSelectMenuDialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(iValue: Int, strItem: String) {
                checkedPwd(137, iValue, vIew)//0x89

            }
        })
        mSelectMenuDialog.show()
    }

    //endregion

    fun getSendLocation(): Int {
        return sendLocation
    }

    fun setSendLocation(sendLocation: Int) {
        this@WIFISetValueActivity.sendLocation = sendLocation
    }

    fun getSendValue(): Int {
        return sendValue
    }

    fun setSendValue(sendValue: Int) {
        this@WIFISetValueActivity.sendValue = sendValue
    }

    /**
     * 密码验证 如果验证通过则可以设置参数 如果未验证通过需要弹窗输入密码
     */
    private fun checkedPwd(iLocation: Int, iValue: Int, view: View) {
        if (WIFIMainControlActivity.instance.isCheckedPwd) {
            hideInputMethodManager(view)//首先隐藏弹出的键盘
            sendDataByValue(iLocation, iValue)
        } else {
            val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
            dialog.setOldPwd(
                DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.strControlPwd
            )
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(v: View?, strPwd: String) {
                    if (TextUtils.isEmpty(strPwd)) {
                        showToast(resources.getString(R.string.mima_bunengweikong))
                        return
                    } else {
                        hideInputMethodManager(view)//当输入密码后就可以隐藏键盘了
                        sendDataByValue(iLocation, iValue)
                    }
                }
            })
            dialog.show()
        }
    }

    internal fun sendDataByValue(iLocation: Int, iValue: Int) {
        this@WIFISetValueActivity.sendLocation = iLocation
        this@WIFISetValueActivity.sendValue = iValue
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
        handler.postDelayed(setOutTimeRunnable, 25 * 1000.toLong())
        WIFIMainControlActivity.instance.startSendTimer(false)
        val json = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
            HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,
            json
        )
    }

    fun getA(): Int {
        return a
    }

    fun setA(a: Int) {
        this@WIFISetValueActivity.a = a
    }

    fun getB(): Int {
        return b
    }

    fun setB(b: Int) {
        this@WIFISetValueActivity.b = b
    }

    fun getBroadcastReceiver(): BroadcastReceiver {
        return broadcastReceiver
    }

    fun setBroadcastReceiver(broadcastReceiver: BroadcastReceiver) {
        this@WIFISetValueActivity.broadcastReceiver = broadcastReceiver
    }

    fun getD1D2Runnable(): Runnable {
        return D1D2Runnable
    }

    fun setD1D2Runnable(d1D2Runnable: Runnable) {
        D1D2Runnable = d1D2Runnable
    }


    @Subscribe(threadMode = ThreadMode.MAIN) // 在ui线程执行
    fun onReceiveMessageInfo(data: WIFIMessageInfo) {
        if (data.strIotID == HomeFragment.instance.nowCkDeviceInfoBean!!.iotId) {
            if (data.iCode == 0xFF11) {
                val versionBean = data.objects as CheckBLEVersion
                val bleVersionInfo: String = versionBean.items.version_WiFi_To_App.value
                val info = bleVersionInfo.split("=")
                if (info.size > 1) {//区分版本
                    DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.bleVersion = info[1]
                    view5.findViewById<TextView>(R.id.tvVersions)!!.text = "V" + info[1]
                }
            }
        }
    }

    fun getWriteReply(): Boolean {
        return writeReply
    }

    fun setWriteReply(writeReply: Boolean) {
        this@WIFISetValueActivity.writeReply = writeReply
    }
}

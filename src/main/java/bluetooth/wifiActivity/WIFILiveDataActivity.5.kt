package bluetooth.wifiActivity

import android.util.Log
import bluetooth.view.AreaDownloadFirmwareWindow
import bluetooth.view.AreaSecurityCodeWindow
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smart.datalibrary.data.http.HttpHelper
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import java.io.File
import java.io.FileReader
import java.util.Locale
import java.util.Scanner
import alterio.BaseActivity
import alterio.HomeFragment
import util.Utils

class WIFILiveDataActivity : BaseActivity() {

    var safetyCode = "" //验证固件安全码
    lateinit var firmwareInfoResult: FirmwareInfoResult
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow
    private var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow? = null

//更新固件状态
    val SEND_TYPE_BOOT_REQUEST = 0 //发送升级请求的BOOTLOADER 指令数据
    val SEND_TYPE_BOOT_CHECK = 1 //发送启动信息的BOOTLOADER 指令数据
    val SEND_TYPE_FLASH_CLEAR = 2 //发送清除FLASH的BOOTLOADER 指令数据
    val SEND_TYPE_BOOT_DATA = 3 //发送升级数据的BOOTLOADER 指令数据
    val SEND_TYPE_BOOT_FINISH = 4 //发送升级完成的BOOTLOADER 指令数据
    var SEND_TYPE_DEFAULT = 0 //当前BootLoader 指令数据状态为默认
        private set
    var sendDataType = SEND_TYPE_DEFAULT //当下处于哪个阶段发送指令的状态
    var OTADataList =
        ArrayList<String>()          //存放升级文件中的S3数据行
    private var retrySum = 0 //指令重试的次数
    private lateinit var OTARetryRunnable: Runnable
    var OTADataListRow = 0 //OTA升级的条目数，注意是从0开始的
    var historyTimeOut: Runnable = HistoryTimeOutRunnable(this)
    var strFileCheckSum = ""

    /**
     * 按告警位号(15 - iNumber 为位序)取告警描述
     */
    private fun alarmInfoByNumber4(strState: String, iNumber: Int): ArrayList<String> {
        val list = ArrayList<String>()
        // When the state is "0", the alarm is inactive and no description is added.
        if (strState.equals("0")) {
            return list
        }
        // The bit position is 15 - iNumber, so iNumber 15 maps to case 0 and iNumber 6 maps to
        // case 9. Other values match no case and give an empty list.
        when (15 - iNumber) {
            0 -> list.add(mContext.getString(R.string.alarm_dianliu_mokuai))
            1 -> list.add(mContext.getString(R.string.alarm_neizongya_mokuai))
            2 -> list.add(mContext.getString(R.string.alarm_duanlu_baohu))
            3 -> list.add(mContext.getString(R.string.alarm_diya_jinchong))
            4 -> list.add(mContext.getString(R.string.alarm_gps_ruan_kaiguang))
            5 -> list.add(mContext.getString(R.string.alarm_chongdian_gui_lixiang))
            6 -> list.add(mContext.getString(R.string.alarm_reshikong))
            7 -> list.add("Reserved")
            8 -> list.add(mContext.getString(R.string.alarm_junhengmokuaitongxunguzhang))
            9 -> list.add(mContext.getString(R.string.alarm_jiunhengtiaojianbumanzu))
        }
        return list
    }

    fun getSecurityCode() {
        areaSecurityCodeWindow = AreaSecurityCodeWindow(
            mContext,
            R.style.dialog_style,
            object : AreaSecurityCodeWindow.PeriodListener {
                override fun cancelListener() {

                }

                override fun refreshListener(code: String) {
                    // The request is started before safetyCode is stored. BMSOTAResult reads
                    // safetyCode, so it runs in the error callback after the code is set.
                    getFirmwareInfo(code)
                    safetyCode = code
                }
            },
                getString(R.string.shuru_anquan_gujian)
            )
        if (!areaSecurityCodeWindow.isShowing) {
            areaSecurityCodeWindow.show()
        }
    }

    fun getFirmwareInfo(code: String) {
        var strDeviceName = HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId
        // The SN code is preferred as the device name when a state entry exists and its SN passes
        // the check. Otherwise the iotId is used.
        if (DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId] != null) {
            strDeviceName =
                if (!Utils.SNCodeCheck(DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId]!!.SNCode)) { //不是SN码就是IOTID
                    HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId
                } else {
                    DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId]!!.SNCode
                }
        }
        HttpHelper.getInstance().getFirmwareInfo(
            DemoApplication.getInstance().language,
            code,
            strDeviceName,
            false, object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    // This assignment must run before downloadFile or fileSplit, because both read
                    // firmwareInfoResult.
                    firmwareInfoResult = strResultInfo as FirmwareInfoResult
                    showFirmwareInfo(firmwareInfoResult)
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast(getString(R.string.chaxun_gujian_shibai) + strErrorInfo)
                    // A query failure is also reported to the server as a failed upgrade.
                    // strErrorInfo must not be null here, or the !! throws.
                    BMSOTAResult(false, strErrorInfo!!)
                }
            })
    }

    fun showFirmwareInfo(firmwareInfoResult: FirmwareInfoResult) {
        areaSecurityCodeWindow.dismiss()
        areaDownloadFirmwareWindow = AreaDownloadFirmwareWindow(
            mContext,
            R.style.dialog_style,
            firmwareInfoResult.data.versions,
            (firmwareInfoResult.data.fileSize / 1024).toString() + "KB",
            ShowFirmwareInfoListener(this)
        )
        // The download window is shown only while no loading dialog is visible. Otherwise it is
        // created but not shown.
        if (!loadingDialog.isShowing) {
            areaDownloadFirmwareWindow!!.show()
        }
    }

    /**
     * 下载文件
     */
    fun downloadFile() {
        HttpHelper.getInstance().onDownloadFirmware(
            this, firmwareInfoResult.data.originFileName,
            firmwareInfoResult.data.fileUrl, false, DownloadFileCallBack(this)
        )
    }

    /**
     * 告诉OPEN API 固件BMS升级最终结果
     */
    fun BMSOTAResult(state: Boolean, msg: String) {
        val strDeviceName = if (DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId] != null) {
            if (!Utils.SNCodeCheck(DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId]!!.SNCode)) { //不是SN码就是IOTID
                HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId
            } else {
                DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId]!!.SNCode
            }
        } else {
            HomeFragment.instance.getNowCkDeviceInfoBean()!!.iotId
        }
        HttpHelper.getInstance().BMSOTAResult(
            DemoApplication.getInstance().language,
            strDeviceName,
            safetyCode,
            msg, false, BMSOTAResultCallBack(this), state
        )
    }

    /**
     * 将S19升级文件拆包成可发送的数据列表
     */
    fun fileSplit() {
        // The list is cleared first, so a repeated split never appends to rows from an earlier
        // file. If the file is missing, the list stays empty and nothing is posted.
        OTADataList.clear()
        val s19File = File("""${cacheDir.path}/${firmwareInfoResult.data.originFileName}""")
        if (!s19File.exists()) {
            showToast(getString(R.string.wenjian_bu_cunzai))
            return
        }
        val scanner = Scanner(FileReader(s19File.path) as Readable)

        var checkSum = 0
        while (scanner.hasNextLine()) {
            val line = scanner.nextLine()
            // Only S3 records are kept for sending. A line shorter than two characters, such as an
            // empty line, makes substring throw.
            if (line.substring(0, 2).equals("S3", true)) {
                // Each character's byte value is summed into a plain Int, including the "S3"
                // prefix and the hex text. Line endings are not counted because nextLine strips
                // them. Overflow wraps silently.
                checkSum += line.toByteArray().sum()
                OTADataList.add(line)
            }
        }

        // "%08X" pads to eight uppercase hex digits, so 255 becomes "000000FF". A negative sum
        // after wraparound prints as its two's-complement bits. Locale.ENGLISH keeps the digits
        // ASCII.
        strFileCheckSum = String.format(Locale.ENGLISH, "%08X", checkSum)

        Log.e(
            "LiveDataActivity",
            "升级文件拆包完成，共" + OTADataList.size + "行，总的校验和：" + strFileCheckSum + ",fileSplit: s19File.path=" + s19File.path
        )

        // The row index, retry count and stage are reset before the retry runnable is posted, so
        // it starts from the first S3 line at the boot-check stage. OTARetryRunnable must already
        // be initialized, otherwise the lateinit access throws.
        OTADataListRow = 0
        retrySum = 0
        sendDataType = SEND_TYPE_BOOT_CHECK
        mHandler.post(OTARetryRunnable)
    }

    companion object {
        /**
         * This is set from outside this class. Reading instance before the assignment throws.
         */
        lateinit var liveDataActivity: WIFILiveDataActivity

        val instance: WIFILiveDataActivity
            get() = liveDataActivity
    }
}

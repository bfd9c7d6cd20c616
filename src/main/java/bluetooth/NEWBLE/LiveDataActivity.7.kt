package bluetooth.NEWBLE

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
import java.util.ArrayList
import java.util.Locale
import java.util.Scanner

import alterio.BaseActivity
import util.Utils

class LiveDataActivity : BaseActivity() {

    private val TAG = LiveDataActivity.javaClass.simpleName

    lateinit var firmwareInfoResult:FirmwareInfoResult//远程固件信息

    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow

    private var safetyCode = ""//BMS 安全密码

    private var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow?=null

    var retryResolutionFile = false//重试文件解析

    private var oldDevice = false //旧设备

    var loadprogress = 0

    /**
     * 获取远程固件信息
     */
    fun getFirmwareInfo(code:String){
        // The device address is the fallback serial. It is replaced only when a state entry exists
        // for that address and its sNCode passes Utils.SNCodeCheck.
        var snCode = ConnectTypeActivity.getInstance().nowSelectDevice.address
        if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address] != null){
            if (!Utils.SNCodeCheck(DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.sNCode)){
                // This assignment only repeats the starting value. It is kept so the branch
                // mirrors BMSOTAResult.
                snCode = ConnectTypeActivity.getInstance().nowSelectDevice.address
            }else{
                snCode = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.sNCode
            }
        }

        HttpHelper.getInstance().getFirmwareInfo(DemoApplication.getInstance().language,code, snCode, false, object : HttpHelper.HttpCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {

                // The cast throws if the result is null or of another type.
                firmwareInfoResult = strResultInfo as FirmwareInfoResult

                showFirmwareInfo(firmwareInfoResult)
            }

            override fun onError(iCode: Int, strErrorInfo: String?) {
                showToast(getString(R.string.chaxun_gujian_shibai)+strErrorInfo)
                // A failed lookup is also reported to the server as a failed upgrade. The !!
                // throws if the error text is null.
                BMSOTAResult(false,strErrorInfo!!)
            }
        })
    }

    /**展示固件信息*/
    fun showFirmwareInfo(firmwareInfoResult: FirmwareInfoResult){
        areaSecurityCodeWindow.dismiss()

        // The size is shown in whole KB using integer division, so 1500 bytes is shown as "1KB".
        areaDownloadFirmwareWindow = AreaDownloadFirmwareWindow(getMContext(),R.style.dialog_style,firmwareInfoResult.data.versions,(firmwareInfoResult.data.fileSize/1024).toString()+"KB",FirmwarePeriodListener(this))

        // The dialog is built in every case but shown only while no loading dialog is visible.
        if (!getLoadingDialog().isShowing()){
            areaDownloadFirmwareWindow!!.show()
        }
    }

    /**
     * 点击更新，下载固件
     */
    fun downloadFile(){
        HttpHelper.getInstance().onDownloadFirmware(this,firmwareInfoResult.data.originFileName,firmwareInfoResult.data.fileUrl,false,DownloadFileCallback(this))
    }


    /**
     * BMS 升级结果返回接口
     * @param state true： 升级成功  false： 升级失败
     * @param msg  失败时需填写失败原因
     */
    fun BMSOTAResult(state:Boolean,msg:String){
        val snCode: String
        if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address] != null){
            if (!Utils.SNCodeCheck(DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.sNCode)){
                snCode = ConnectTypeActivity.getInstance().nowSelectDevice.address
            }else{
                snCode = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.sNCode
            }
        }else{
            snCode = ConnectTypeActivity.getInstance().nowSelectDevice.address
        }

        HttpHelper.getInstance().BMSOTAResult(DemoApplication.getInstance().language,snCode,safetyCode,msg,false,object : HttpHelper.HttpCallBack{
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {

            }
            override fun onError(iCode: Int, strErrorInfo: String?) {
                // A reporting failure is handled on the UI thread. A successful report does
                // nothing.
                runOnUiThread(BmsOtaErrorRunnable)
            }
        },state)
    }


    companion object {
        lateinit var liveDataActivity: LiveDataActivity

        fun getInstance(): LiveDataActivity {
            return liveDataActivity
        }
    }

    var OTADataList = ArrayList<String>()//每一行的数据
    var OTADataListRow = 0 // OTADataList 集合下标
    var strFileCheckSum = ""//文件总校验
    private var retrySum = 0//重试次数

    private var OTARetryRunnable: Runnable? = null //重试消息


    //////////////////////////////
    var SEND_TYPE_DEFAULT = 0x00   // 默认未知
        private set
    val SEND_TYPE_BOOT_REQUEST = 0x01 // 发送进入boot请求
    val SEND_TYPE_BOOT_CHECK = 0x04 // app向boot 发送校验和及是否升级指令
    val SEND_TYPE_FLASH_CLEAR = 0x05 //flash 擦除指令
    val SEND_TYPE_BOOT_DATA = 0x06 // bin文件数据转发(含程序和flash数据)
    val SEND_TYPE_BOOT_FINISH = 0x07
    var sendDataType = SEND_TYPE_DEFAULT

    /**
     * 拆包
     * 收集S3行并计算总校验和，从第0行开始发送
     */
    fun fileSplit() {
        OTADataList.clear()


        // firmwareInfoResult is lateinit, so reading it before getFirmwareInfo succeeds throws
        // instead of reaching this return.
        if (firmwareInfoResult == null){
            return
        }
        // The firmware must already be cached under its original file name, which is the name
        // downloadFile passes to the download.
        val s19File = File(cacheDir.path + "/"+firmwareInfoResult.data.originFileName)
        if (!s19File.exists()) {
            showToast(getString(R.string.wenjian_bu_cunzai))
            return
        }
        // Sums the signed value of every character on each kept S3 line, including the "S3" prefix
        // and the line's own hex text, and not the decoded record bytes.
        var i = 0  // S3行 校验和
        val sc = Scanner(FileReader(s19File.path))
        while (sc.hasNextLine()) {
            val nextline = sc.nextLine()
            // A line shorter than 2 characters, such as a blank line, makes substring throw.
            val substring = nextline.substring(0, 2)
            if (substring.equals("S3", ignoreCase = true)) {
                val byteLine = nextline.toByteArray()

                for (b1 in byteLine) {
                    i += b1.toInt()
                }
                OTADataList.add(nextline)
            }
        }
        // Printed as 8 uppercase hex digits. A negative sum is printed as its 32-bit two's
        // complement, for example -1 becomes "FFFFFFFF".
        strFileCheckSum = String.format(Locale.ENGLISH,"%08X",i)

        Log.e("LiveDataActivity","升级文件拆包完成，共"+OTADataList.size+"行，总的校验和："+strFileCheckSum+",fileSplit: s19File.path="+s19File.path)


        // Restarts the transfer from row 0 with no retries counted, and begins the sequence with
        // the checksum command, not the boot request.
        OTADataListRow = 0
        retrySum = 0
        sendDataType = SEND_TYPE_BOOT_CHECK
        // OTARetryRunnable is null unless it is assigned elsewhere, and posting null to a Handler
        // throws.
        mHandler.post(OTARetryRunnable)
    }


    /**
     * number
     * SEND_TYPE_BOOT_REQUEST = 0x01 boot请求
     * SEND_TYPE_BOOT_CHECK = 0x04 app向boot 发送校验和及是否升级指令
     * SEND_TYPE_FLASH_CLEAR = 0x05 flash 擦除指令
     * SEND_TYPE_BOOT_DATA = 0x06 bin文件数据转发(含程序和flash数据)
     */
    fun OTASendDataOrder(number: Int) {

        Log.e(TAG,"OTASendDataOrder: $number")
        // Default frame is 13 bytes: header A5 40, the command number, a length byte of 8, then 8
        // payload bytes at offsets 4..11, and one byte left at offset 12.
        var sendByteData = ByteArray(6 + 6 + 1)
        sendByteData[3] = 0x08 // len

        // A checksum command to a device that is not marked old gets a 53-byte frame with a length
        // byte of 0x30, while old devices keep the 13-byte frame.
        if (number == 0x04 && !oldDevice){
            sendByteData = ByteArray(19 + 27 + 7)
            sendByteData[3] = 0x30 // len
        }

        sendByteData[0] = 0xA5.toByte() // 包头
        sendByteData[1] = 0x40.toByte() // 包头
        sendByteData[2] = number.toByte() // 序号

        when (number) {
            SEND_TYPE_BOOT_REQUEST -> {
                for (i in 0..7) {
                    sendByteData[i + 4] = 0x00
                }
                sendOTADataInfo(sendByteData)
            }

            SEND_TYPE_BOOT_CHECK -> {
                for (i in 0..3) {
                    // The 8 hex digits of strFileCheckSum become 4 bytes, high byte first. For
                    // example, "0001A2F3" is sent as 00 01 A2 F3. This needs fileSplit to have
                    // run, or substring throws on the empty string.
                    sendByteData[i + 4] = strFileCheckSum.substring(i * 2, (i + 1) * 2).toInt(16).toByte()
                }
                for (i in 0..3) {
                    sendByteData[i + 8] = 0x00
                }
                sendOTADataInfo(sendByteData)
            }
            SEND_TYPE_FLASH_CLEAR -> {
                for (i in 0..7) {
                    sendByteData[i + 4] = 0x00
                }
                sendOTADataInfo(sendByteData)
            }
            SEND_TYPE_BOOT_DATA -> {
                sendFileDataByDevType(sendByteData)
            }
            SEND_TYPE_BOOT_FINISH -> {
                for (i in 0..7) {
                    sendByteData[i + 4] = 0x00
                }
                sendOTADataInfo(sendByteData)
            }
            else -> {
            }
        }

    }

}

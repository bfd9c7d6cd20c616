package bluetooth.NEWBLE

import android.util.Log
import bluetooth.view.AreaAddWindowHint
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.BaseVolume
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.smart.datalibrary.data.http.HttpHelper
import kotlin.text.Charsets
import alterio.BaseActivity
import util.Utils

class LiveDataActivity : BaseActivity() {

    lateinit var savethinginforanble: Runnable
    var  dischostimeStamp:Long=0;




    /**
     * 查询放电mos状态
     */
    fun getchosgingmos(){
        // The state map is keyed by the selected device's address. When there is no entry for it
        // yet, nothing is queried.
        if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!=null){
            var state = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address] as DeviceWorkInfo
            // Returns with no request when the device's SN code fails the check. The 180 s window
            // is then not started, so the next call checks again.
            if(!Utils.SNCodeCheck(state.SNCode)){
                return;
            }


            var timeStamp = System.currentTimeMillis();
            // Limits the unlock-status query to once every 180 s. The timestamp updates only when
            // a query is allowed, so calls made inside the window are dropped, not delayed.
            if(timeStamp-dischostimeStamp>=180*1000)
            {
                dischostimeStamp= timeStamp;
            }else{
                return;
            }
            HttpHelper.getInstance().GetUnlockStatus(DemoApplication.getInstance().getLanguage(),
                state.SNCode,
                false,object : HttpHelper.HttpCallBack{
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                        Log.e("TAG", "onSuccess: 获取放电mos状态同步"+strResultInfo );
                        if(strResultInfo!=null){
                            // The server result 0, 1 or 2 is written unchanged to location 226.
                            // sendLocation and sendValue are set before sending, presumably for
                            // the reply check. Any other value writes nothing, but setSended(true)
                            // is still called.
                            if(strResultInfo == 0){
                                setWriteReply(true)
                                sendLocation = 226
                                sendValue = 0
                                MainControlActivity.getInstance()!!.startSendTimer(false)
                                val byte = CreateCtrDataHelper.getWriteDataByLocNumber(226, 0)
                                val regulate =
                                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance()
                                        .nowSelectDevice.address]
                                regulate?.startSendData(byte!!)
                            } else if(strResultInfo == 1){
                                setWriteReply(true)
                                sendLocation = 226
                                sendValue = 1
                                MainControlActivity.getInstance()!!.startSendTimer(false)
                                val byte = CreateCtrDataHelper.getWriteDataByLocNumber(226, 1)
                                val regulate =
                                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance()
                                        .nowSelectDevice.address]
                                regulate?.startSendData(byte!!)
                            }else if(strResultInfo == 2){
                                setWriteReply(true)
                                sendLocation = 226
                                sendValue = 2
                                MainControlActivity.getInstance()!!.startSendTimer(false)
                                val byte = CreateCtrDataHelper.getWriteDataByLocNumber(226, 2)
                                val regulate =
                                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance()
                                        .nowSelectDevice.address]
                                regulate?.startSendData(byte!!)
                            }
                        }
                        setSended(true)
                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {
                    }

                });
        }

    }

    /**
     * 设置放电mos状态
     */
    fun setchosgingmos(){
        if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!=null){
            var state = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address] as DeviceWorkInfo
            if(!Utils.SNCodeCheck(state.SNCode)){
                return;
            }

            HttpHelper.getInstance().setdischargemos(DemoApplication.getInstance().getLanguage(),
                state.SNCode,
                false,object : HttpHelper.HttpCallBack{
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {
                    }

                });
        }

    }


    /**
     * Holds one upgrade-package row per entry. OTADataListRow indexes into this list.
     */
    private var OTADataList = ArrayList<String>()      //升级包拆分的数据
    private var OTADataListRow = 0                      //发送升级包是第几包

    private var sendDataType = 0                      //目前发送什么类型的命令
    private val SEND_TYPE_BOOT_REQUEST = 0              //开机请求
    /**
     * A value no other send type uses, so it works as the idle state after an upgrade fails.
     */
    private var SEND_TYPE_DEFAULT = 27                  //默认类型，啥都不是


    var retrySum = 0                                  //升级中间某包重试次数

    private var sendLocation: Int = 0                           //写数据的位置
    var sendValue: Int = 0                              //写数据的值
    var oldDevice = true   //是否是老设备


    //发送文件数据
    private fun sendFileDataByDevType(sendByteData: ByteArray) {
        // If the upgrade file has not been split into rows yet, splitting is retried once by
        // restarting from the boot request after 1 s. On a second miss the loading dialog is
        // closed and the upgrade-failed hint is shown.
        if (OTADataList.size < 1) {
            if (!retryResolutionFile) {
                mHandler.removeCallbacks(checkOTAStateRunnable)  // 先停止状态检查
                sendDataType = SEND_TYPE_BOOT_REQUEST            // 重置为开机请求状态
                retrySum = 0                                     // 重置重试次数
                mHandler.removeCallbacks(OTARetryRunnable)       // 移除之前的重试任务
                mHandler.postDelayed(OTARetryRunnable, 1000)     // 1秒后重试
                Log.e("LiveDataActivity", "sendFileDataByDevType: 文件还没有拆包，需要重新拆包")
                retryResolutionFile = true
            } else {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                    mHandler.removeCallbacks(OTARetryRunnable)
                }
                sendDataType = SEND_TYPE_DEFAULT
                if (!BMSUpFail.isShowing)
                    BMSUpFail.show()
            }
            return
        }
        // OTADataListRow must be below OTADataList.size here. This method never advances or checks
        // it.
        val rowDataArray = OTADataList[OTADataListRow].toByteArray(Charsets.UTF_8)
        Log.e("LiveDataActivity", "OTASendDataOrder: 发送升级包：${OTADataList[OTADataListRow]}，第${OTADataListRow + 1}行...")
        if (oldDevice) {
            val iMaxCount = rowDataArray.size / 8
            val iYu = rowDataArray.size % 8
            val iMaxCount2 = if (iYu > 0) iMaxCount + 1 else iMaxCount
            // Old devices take 8 payload bytes per frame. A background thread sends the frames
            // with a 50 ms sleep between them, so the caller returns before the row has finished
            // sending.
            object : Thread() {
                override fun run() {
                    super.run()
                    var iSendNumber = 0
                    while (iSendNumber < iMaxCount2) {          //每次发送8个字节
                        val bytes = ByteArray(8) { 0 }
                        // Only the final chunk can be short. With a 21-byte row there are 2 full
                        // chunks and a remainder of 5, so 3 sends go out, and the third carries 5
                        // data bytes followed by 3 zero bytes.
                        if (iSendNumber == iMaxCount2 - 1 && iYu > 0) {
                            rowDataArray.copyInto(bytes, 0, iSendNumber * 8, iSendNumber * 8 + iYu)
                            //最后一包不足8字节，后面补0
                            for (j in 0 until 8 - iYu) {
                                bytes[j + iYu] = 0x00.toByte()
                            }
                        } else {
                            rowDataArray.copyInto(bytes, 0, iSendNumber * 8, iSendNumber * 8 + 8)
                        }
                        // Copies the eight-byte chunk into payload positions 4 to 11 of the same
                        // frame on every pass, so the header bytes before index 4 and the checksum
                        // byte stay in place and each send reuses one buffer.
                        for (i in 4..11) {
                            sendByteData[i] = bytes[i - 4]
                        }
                        sendOTADataInfo(sendByteData)
                        iSendNumber++
                        sleep(50)
                    }
                }
            }.start()

        } else {
            // Newer devices take the whole row in one 48-byte payload at positions 4 to 51. A row
            // longer than 48 bytes makes copyInto throw, because bytes has no room for it.
            val bytes = ByteArray(48) { 0 }
            rowDataArray.copyInto(bytes, 0, 0, rowDataArray.size)
            for (j in 0 until 48 - rowDataArray.size) {
                bytes[j + rowDataArray.size] = 0x00.toByte()
            }
            for (i in 4..51) {
                sendByteData[i] = bytes[i - 4]
            }
            sendOTADataInfo(sendByteData)
        }

    }

    lateinit var checkOTAStateRunnable: Runnable
    private var retryResolutionFile = false

    //添加校验和并发送数据
    private fun sendOTADataInfo(sendByteData: ByteArray) {
        // The checksum covers every byte except the last one, and the result is written into that
        // last slot. The frame must therefore already have room reserved for the checksum.
        val checkSumByteArray = ByteArray(sendByteData.size - 1) { 0 }
        sendByteData.copyInto(checkSumByteArray, 0, 0, sendByteData.size - 1)
        val checkSumByte: Byte = makeCheckSumByBytes(checkSumByteArray)
        sendByteData[sendByteData.size - 1] = checkSumByte
        Log.e("LiveDataActivity", "OTASendDataOrder:   转成字符串" + BaseVolume.bytesToHexString(sendByteData))
        ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(sendByteData)
    }

    //算出和校验
    fun makeCheckSumByBytes(bytes: ByteArray): Byte {
        var checkSum = 0
        for (i in bytes.indices) {
            checkSum += (bytes[i].toInt() and 0xff)
        }
        val checknumber = checkSum % 0x100
        return (checknumber and 0xff).toByte()
    }

    // 获取 LiveDataActivity 类的实例
    companion object Companion{
        /**
         * Returns the activity held in liveDataActivity.
         */
        val instance: LiveDataActivity
            get() = liveDataActivity
    }
    lateinit var OTARetryRunnable : Runnable
    lateinit var getchisgmosrunnable : Runnable

    lateinit var BMSUpFail : AreaAddWindowHint


}

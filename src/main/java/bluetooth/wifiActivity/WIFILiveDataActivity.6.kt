package bluetooth.wifiActivity

import android.util.Log
import bluetooth.bean.DeviceOtatimesBean
import bluetooth.view.AreaAddWindowHint
import com.aliyun.iot.ilop.demo.DemoApplication
import com.google.gson.Gson
import com.inuker.bluetooth.data.BaseVolume
import alterio.BaseActivity
import alterio.HomeFragment

// Part 6 of 10 of the WIFILiveDataActivity class: OTA packet construction, file data
// sending by device type, checksum handling and the OTA reply analysis.
// Members used here but declared in other parts:
//   fun BMSOTAResult(state: Boolean, msg: String)
// The SEND_TYPE_* values and the runnables are assigned in the init block of another part.
class WIFILiveDataActivity : BaseActivity() {
    lateinit var BMSUpFail:AreaAddWindowHint
    private var OTADataListRow=0
    private var SEND_TYPE_DEFAULT =  0;     //默认未发送
    private lateinit var deviceOtatimesBean: DeviceOtatimesBean
    var retryResolutionFile = false     //是否重新拆包
    var retrySum = 0
    var sended = false
    private var upgradetimce = 0//升级失败次数
    private var oldDevice = true
    private var OTADataList: ArrayList<String> = arrayListOf()// 按行拆分处理升级包数据集合
    private var strFileCheckSum: String=""//升级bin文件校验和
    private val SEND_TYPE_BOOT_REQUEST: Int//请求进入boot分区
    private val SEND_TYPE_BOOT_CHECK: Int//校验
    private val SEND_TYPE_FLASH_CLEAR: Int//erase
    private val SEND_TYPE_BOOT_DATA: Int//分包发送发送数据
    private val SEND_TYPE_BOOT_FINISH: Int//数据发送完成
    private var sendDataType = 0;
    var OTARetryRunnable: Runnable//OTA协议重试
    private var checkOTAStateRunnable: Runnable

    fun OTASendDataOrder(number: Int) {
        var dataBytes = ByteArray(13)
        dataBytes[3] = 0x08.toByte()
        // New boards take a 53-byte frame for data: a 4-byte header, 48 data bytes and a checksum
        // byte. Every other frame is 13 bytes: header, 8 payload bytes and a checksum byte.
        if (number == 0x04 && !oldDevice) {//新板子OTA数据发送
            dataBytes = ByteArray(53)
            dataBytes[3] = 0x30.toByte()
        }
        dataBytes[0] = 0xA5.toByte()
        dataBytes[1] = 0x40.toByte()
        dataBytes[2] = number.toByte()
        if (number == SEND_TYPE_BOOT_REQUEST) {//请求bootloader
            for (i in 0..7) {
                dataBytes[i + 4] = 0x00
            }
            sendOTADataInfo(dataBytes)
        } else if (number == SEND_TYPE_BOOT_CHECK) {// 请求进行校验,升级包验证
            // strFileCheckSum must hold at least 8 hex characters; each pair becomes one byte, so
            // "0A7E8000" gives 0A 7E 80 00.
            for (i in 0..3) {
                dataBytes[i + 4] = strFileCheckSum.substring(2 * i, 2 * (i + 1)).toInt(16).toByte()//0A7E8000
            }
            for (i in 0..3) {
                dataBytes[i + 8] = 0x00
            }
            sendOTADataInfo(dataBytes)
        } else if (number == SEND_TYPE_FLASH_CLEAR) {//设备flash清除,准备烧写下一帧IAP数据包
            for (i in 0..7) {
                dataBytes[i + 4] = 0x00
            }
            sendOTADataInfo(dataBytes)
        } else if (number == SEND_TYPE_BOOT_DATA) {//数据
            sendFileDataByDevType(dataBytes)//升级文件分包发送处
        } else if (number == SEND_TYPE_BOOT_FINISH) {//发送结束
            for (i in 0..7) {
                dataBytes[i + 4] = 0x00
            }
            sendOTADataInfo(dataBytes)
        }
    }

    private fun sendFileDataByDevType(sendByteData: ByteArray) {
        // An empty row list means the file was never split; the first time, the OTA sequence
        // restarts from the boot request, and a second time it gives up and shows the failure
        // window.
        if (OTADataList.size < 1) {
            if (!retryResolutionFile) {//重新拆包
                mHandler.removeCallbacks(checkOTAStateRunnable)
                sendDataType = SEND_TYPE_BOOT_REQUEST//请求BOOT包
                retrySum = 0
                mHandler.removeCallbacks(OTARetryRunnable)
                mHandler.postDelayed(OTARetryRunnable, 1000)
                Log.e("LiveDataActivity", "sendFileDataByDevType: " + "文件还没有拆包，需要重新拆包")
                retryResolutionFile = true
                return
            }
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
                mHandler.removeCallbacks(OTARetryRunnable)
            }
            sendDataType = SEND_TYPE_DEFAULT
            if(!BMSUpFail.isShowing) BMSUpFail.show()
            return
        }
        val rowDataArray = OTADataList[OTADataListRow].toByteArray()
        Log.e("LiveDataActivity", "OTASendDataOrder: " + "发送升级包：" + OTADataList[OTADataListRow] + "，第" + (OTADataListRow + 1) + "行...")
        if(oldDevice){
            // 旧设备每包发送8字节
            var sendNumber=0
            // Rows are split into 8-byte chunks, rounded up: a 21-byte row gives 21/8 = 2,
            // remainder 5, so 3 chunks, the last padded with three zero bytes.
            var maxCount =  rowDataArray!!.size / 8
            //余数
            var yu = rowDataArray.size % 8
            if( yu > 0 ) maxCount++
            object : Thread() {
                override fun run() {
                    super.run()
                    while(sendNumber < maxCount){
                        val sendData = ByteArray(8)
                        if(sendNumber == maxCount - 1 && yu > 0){
                            System.arraycopy(rowDataArray, sendNumber*8, sendData, 0, yu)
                            for(i in 0..8-1-yu){
                                sendData[yu+i] = 0x00.toByte()
                            }
                        }else{
                            System.arraycopy(rowDataArray, sendNumber*8, sendData, 0, 8)
                        }
                        for (i in 0..7) {
                            sendByteData[i + 4] = sendData[i]
                        }
                        sendOTADataInfo(sendByteData)
                        sendNumber++//发送第几包的角标累加
                        Thread.sleep(50)
                    }
                }
            }.start()

        }else{
            var dataArrays = ByteArray(48)
            // A new-board row must fit in 48 bytes; a longer row makes arraycopy throw. Shorter
            // rows are zero-padded up to 48.
            System.arraycopy(rowDataArray!!, 0, dataArrays, 0, rowDataArray.size)
            for (j in 0..(48 - rowDataArray.size -1) ){
                dataArrays[rowDataArray.size+j] = 0x00
            }
            for (i in 0..47) {
                sendByteData[i + 4] = dataArrays[i]
            }
            sendOTADataInfo(sendByteData)
        }
    }

    private fun sendOTADataInfo(sendByteData: ByteArray) {
        var dataBytes1 = ByteArray(sendByteData.size - 1)
        System.arraycopy(sendByteData, 0, dataBytes1, 0, sendByteData.size - 1)
        // The last byte is left out of the sum because it is the checksum slot itself; it is
        // overwritten below.
        val makeCheckSumByBytes = makeCheckSumByBytes(dataBytes1)
        sendByteData[sendByteData.size-1] = makeCheckSumByBytes
        Log.e("LiveDataActivity","OTASendDataOrder:  " + " 转成字符串" + BaseVolume.bytesToHexString(sendByteData))
    }

    fun makeCheckSumByBytes(bytes: ByteArray): Byte {
        var checkSum = 0
        for (bt in bytes) {
            checkSum += bt
        }
        // Bytes are signed, so the running sum can be negative; Kotlin % keeps the sign, and
        // toByte() then keeps only the low 8 bits. Example: bytes A5 40 01 08 sum to -91+64+1+8 =
        // -18, giving 0xEE.
        val i = checkSum%256
        return i.toByte()
    }

    fun analysisBMSOTAReply(data:String):Boolean{
        // The status is the fifth byte of the hex reply (characters 8 and 9); only the value 1
        // counts as success.
        val substring = data.substring(2 * 4, 2 * (4 + 1))
        val b = substring.toInt(16) == 1
        if (deviceOtatimesBean == null) deviceOtatimesBean = DeviceOtatimesBean()
        if (!b){
            // On failure the error code shown is two bytes, the status byte and the byte after it.
            val substring1 = data.substring(2*4, 2*(4+2))
            showToast("error,code："+substring1)
            if (loadingDialog.isShowing){
                loadingDialog.dismiss()
                mHandler.removeCallbacks(OTARetryRunnable)
            }
            sendDataType = SEND_TYPE_DEFAULT
            if(!BMSUpFail.isShowing) BMSUpFail.show()
            // Failures are counted per device iotId in shared preferences, with the time of the
            // first failure kept in adatatime.
            if (deviceOtatimesBean.adatatime == null) {
                deviceOtatimesBean.sn = HomeFragment.instance.nowCkDeviceInfoBean!!.iotId
                deviceOtatimesBean.adatatime = System.currentTimeMillis().toString() + ""
                deviceOtatimesBean.timces = 1
                DemoApplication.getInstance().saveValueBySharedPreferences(
                    HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,
                    Gson().toJson(deviceOtatimesBean)
                )
            } else {
                val timeDifference = System.currentTimeMillis() - deviceOtatimesBean.adatatime.toLong()
                // After 30 minutes since the first failure the stored record is cleared instead of
                // counted, so the count starts over.
                if (timeDifference > 30 * 60 * 1000) {
                    DemoApplication.getInstance().saveValueBySharedPreferences(
                        HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,
                        ""
                    )
                } else {
                    deviceOtatimesBean.timces = deviceOtatimesBean.timces + 1
                    // When the fifth failure inside the window is reached, its time is saved under
                    // the iotId plus "//time".
                    if( deviceOtatimesBean.timces == 5)DemoApplication.getInstance().saveValueBySharedPreferences(HomeFragment.instance.nowCkDeviceInfoBean!!.iotId + "//time",System.currentTimeMillis().toString())
                    DemoApplication.getInstance().saveValueBySharedPreferences(
                        HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,
                        Gson().toJson(deviceOtatimesBean)
                    )
                }
            }
            upgradetimce++
            BMSOTAResult(false,"")
        } else {
            // Success resets the local failure count and clears the stored failure record for this
            // device.
            upgradetimce = 0
            DemoApplication.getInstance().saveValueBySharedPreferences(
                HomeFragment.instance.nowCkDeviceInfoBean!!.iotId, ""
            )
        }
        return b
    }
}

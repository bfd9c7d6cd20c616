/*
 * Drives a two-step polling loop on the activity's handler, keyed by isCheckOTAOrder. Step 0 sends
 * a hand-built 13-byte frame and comes back after 50 ms. Step 1 sends a query built by
 * getBinOTAData and comes back after 1000 ms. Each step reposts outer, so the loop runs until
 * something removes it from mHandler; any other isCheckOTAOrder value sends nothing and ends it.
 */
package bluetooth.NEWBLE

import android.util.Log

import com.inuker.bluetooth.data.BaseVolume
import com.inuker.bluetooth.data.CreateCtrDataHelper

internal class CheckOTAStateRunnableTask(private val outer:CheckOTAStateRunnable):Runnable{
    override fun run() {
        when(outer.activity.isCheckOTAOrder){
            0 -> {
                val bytes = ByteArray(13)
                // 包头
                bytes[0] = 0xA5.toByte()
                // 长度
                bytes[1] = 0x40.toByte()
                // 命令
                bytes[2] = 0x02.toByte()
                // md5CheckSum
                bytes[3] = 0x08.toByte()
                for (i in 0..7) {
                    bytes[i + 4] = 0x00.toByte()
                }
                // 校验和
                val checkSum = ByteArray(12)
                // The checksum covers bytes 0 to 11 only, and byte 12 then holds the result.
                System.arraycopy(bytes, 0, checkSum, 0, 12)
                bytes[12] = outer.activity.makeCheckSumByBytes(checkSum)
                Log.e("LiveDataActivity","OTASendDataOrder:   转成字符串"+ BaseVolume.bytesToHexString(bytes))
                val bleCombination = ConnectTypeActivity.getInstance().bleCombination
                val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                val bluetoothService = bleCombination[nowSelectDevice.address]
                // If no service is mapped to the selected address, nothing is sent, yet the step
                // still advances.
                bluetoothService?.startSendData(bytes)
                outer.activity.isCheckOTAOrder++
                outer.activity.mHandler.postDelayed(outer, 50)
            }
            1 -> {
                val bleCombination = ConnectTypeActivity.getInstance().bleCombination
                val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                val bluetoothService = bleCombination[nowSelectDevice.address]
                bluetoothService?.startSendData(CreateCtrDataHelper.getBinOTAData("0F05", "0002", "00000000"))
                outer.activity.isCheckOTAOrder = 0
                outer.activity.mHandler.postDelayed(outer, 1000)
            }
        }
    }
}

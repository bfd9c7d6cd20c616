/*
 * Sends one firmware packet per run, taken from activity.fileList at index binFileSendNumber, and
 * updates the progress dialog. Each frame goes out in two parts: the first 270 characters now, and
 * the rest from SendOtaFileBinTimerTask on a new Timer 250 ms later, which also advances
 * binFileSendNumber. Once the index reaches the list size, it builds the end-of-transfer command
 * and calls informUpgradeOver instead.
 */
package bluetooth.NEWBLE

import android.util.Log

import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.BaseVolume
import com.inuker.bluetooth.data.CreateCtrDataHelper

import java.util.Timer
import java.util.TimerTask

internal class SendOtaFileByBinTask(val activity: LiveDataActivity) : TimerTask() {

    override fun run() {
        if (activity.binFileSendNumber < activity.fileList.size) {
            // Progress counts the packet being sent: packet 0 of 4 gives 1 / 4.0 * 100, shown as
            // "25.00".
            val s = String.format("%.2f", ((activity.binFileSendNumber + 1) / (activity.fileList.size * 1.0f) * 100))
            val progressText = "$s%"
            activity.loadprogress = 1
            activity.runOnUiThread(SendOtaFileProgressTask(this, progressText))
            // Each packet's start offset is its index times 256, written as eight hex digits;
            // packet 3 gives 768, "00000300".
            val binFileCount = activity.binFileSendNumber * 256
            val strBinFileCount = String.format("%08X", binFileCount)
            Log.e("LiveDataActivity", "发送升级文件，第" + activity.binFileSendNumber + "包,数据开始位置：" + binFileCount + ",Hex:" + strBinFileCount + "," + progressText)
            // The payload is the offset, the packet bytes in hex and the CRC of that hex text.
            val strSendData =
                CreateCtrDataHelper.getBinOTAData("0F02", "0083", strBinFileCount +
                    BaseVolume.bytesToHexString(activity.fileList[activity.binFileSendNumber]) +
                    BaseVolume.getCRC(BaseVolume.bytesToHexString(activity.fileList[activity.binFileSendNumber])))
            if (activity.binFileSendNumber == activity.fileList.size - 1) {
                Log.e("LiveDataActivity", "发送升级请求，最后一包，数据：$strSendData")
            }
            DemoApplication.getInstance().saveValueBySharedPreferences("isbleotaing", "no")
            MainControlActivity.getInstance().isOTAing = false
            activity.chonglianhouchaxun = false
            val bleCombination = ConnectTypeActivity.getInstance().bleCombination
            val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
            val bluetoothService = bleCombination[nowSelectDevice.address]
            if (bluetoothService != null) {
                val substring = strSendData.substring(0, 270)
                bluetoothService.startSendData(substring)
            }
            // A fresh Timer is assigned for each packet, so sendOTABinTime2 holds only the latest
            // one.
            activity.sendOTABinTime2 = Timer()
            if (activity.sendOTABinTime2 != null) {
                val sendOTABinTimerTask = SendOtaFileBinTimerTask(this, strSendData)
                activity.sendOTABinTime2!!.schedule(sendOTABinTimerTask, 250)
            }
        } else {
            Log.e("LiveDataActivity", "发送升级文件，所有升级包全发完啦！！！要通知设备")
            activity.strSendData = CreateCtrDataHelper.getBinOTAData("0F03", "0001", "0000")
            activity.strUpdateResult = "升级结果:失败！"
            activity.informUpgradeOver()
        }
    }

}

/*
 * Second half of one packet send: 250 ms after SendOtaFileByBinTask sends the first 270 characters
 * of a frame, this sends the rest.
 */
package bluetooth.NEWBLE

import java.util.TimerTask

internal class SendOtaFileBinTimerTask(private val outer:SendOtaFileByBinTask, private val strSendData:String)
    :TimerTask(){
    override fun run() {
        val bleCombination = ConnectTypeActivity.getInstance().bleCombination
        val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
        val bluetoothService = bleCombination[nowSelectDevice.address]
        if (bluetoothService != null) {
            val substring = strSendData.substring(270)
            bluetoothService.startSendData(substring)
        }
        // The counter advances even when no service is found, so the next run moves on to the next
        // packet.
        outer.activity.binFileSendNumber++
    }
}

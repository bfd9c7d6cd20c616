/*
 * Records which location and value are being written, sends the hex command string over the
 * selected device's connection and, when outTime is set, starts a 20-second timeout.
 */
package bluetooth.NEWBLE

import com.aliyun.iot.demo.R

internal class SetDataSendTask(private val parent: SetDataConfirmListener) : Runnable {
    override fun run() {
        // Characters 4 to 8 hold the location. With a "D206" prefix the value is in characters 8
        // to 12, so "D2060010000A" gives location 0x0010 and value 0x000A.
        parent.activity.sendLocation = parent.data.substring(4, 8).toInt(16)
        if (parent.data.substring(0, 4).equals("D206", ignoreCase = true)) {
            parent.activity.sendValue = parent.data.substring(8, 12).toInt(16)
        } else {
            parent.activity.sendValue = parent.data.substring(12, 20).toInt(16)
        }
        ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.address)?.startSendData(parent.data)
        if (parent.outTime) {
            parent.activity.loadingDialog.showAndMsg(parent.activity.getString(R.string.qing_shaohou))
            parent.activity.handler.postDelayed(parent.activity.getSetOutTimeRunnable(), (1000 * 20).toLong())
            MainControlActivity.getInstance().startSendTimer(false)
        }
    }
}

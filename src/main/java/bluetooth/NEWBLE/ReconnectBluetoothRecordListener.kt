/*
 * Connection listener used during reconnects. Success hands off to ReconnectBleConnectTask on the
 * UI thread, and failure calls reconnectble again with the same isConnect flag. Timeouts and
 * notify responses close the loading dialog.
 */
package bluetooth.NEWBLE

import android.content.Intent
import android.util.Log

import bluetooth.data.BluetoothRegulate

internal class ReconnectBluetoothRecordListener(  val activity: LiveDataActivity, private val isConnect:Boolean) : BluetoothRegulate.OnConnectListener {
    /**
     * Service discovery results and name changes are ignored.
     */
    override fun onGetSever(mac: String, state: Boolean) {

    }

    /**
     * On failure, a reconnect is tried only while timerTicks is below 30; at 30 or above the listener
     * stops retrying.
     */
    override fun onBLEConnect(mac: String, state: Boolean) {
        Log.e("onBLEConnect", "onBLEConnect: $mac$state")
        if (state) {
            activity.runOnUiThread(ReconnectBleConnectTask(this))
        } else {
            if (activity.timerTicks <= 30) {
                if (activity.timerTicks != 30) activity.reconnectble(mac, isConnect)
            }
        }
    }

    override fun onSendOutTime(mac: String, state: Boolean) {
        activity.sendBroadcast(Intent("BROADCAST_SEND_TIMEOUT"))
        activity.loadingDialog.dismissAndTime()
    }

    override fun onNotifyRsp(mac: String?, state: Boolean, datas: String?, is40: Boolean) {
        // Any notify response, whatever its state or data, only closes the loading dialog.
        activity.loadingDialog.dismissAndTime()
    }

    override fun onChangeName(mac: String, state: Boolean, newName: String) {
    }

    /**
     * Send results, MTU changes and OTA notifications are ignored by this listener.
     */
    override fun onSendDataResult(mac: String, state: Boolean) {}
    override fun onSetMTU(mac: String, b: Boolean) {}
    override fun onNotifyOTA(mac: String, b: Boolean, data: ByteArray) {}

}

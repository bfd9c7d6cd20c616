/*
 * Handles the Bluetooth notification subscription made while configuring a device's network. Each
 * notified value is posted to the UI thread in a NotifyRunnable together with this handler, and a
 * failed subscribe result code is only logged.
 */
package alterio.network

import android.util.Log

import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse

import java.util.UUID

/**
 * 配网时蓝牙通知：收到的数据交给主线程的 NotifyRunnable 处理
 */
internal class NotifyResponseHandler(val activity: WaitConfigActivity) : BleNotifyResponse {
    override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
        activity.runOnUiThread(NotifyRunnable(this, value))
    }

    override fun onResponse(code: Int) {
        if (code != REQUEST_SUCCESS) {
            Log.e(activity.TAG, "打开通知失败，code：$code")
        }
    }
}

package alterio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.aliyun.iot.demo.R

/**
 * Command send state for a [BaseActivity]: a stop or a timeout closes the loading dialog the
 * screen opened for the command; a timeout also says so.
 */
class BaseActivityBroadcastReceiver(private val activity: BaseActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts that arrive with no loading dialog showing are ignored, so a late timeout
        // never toasts over a screen that has finished waiting.
        if (!activity.loadingDialog.isShowing) return
        when (intent.action) {
            "COMMAND_SEND_TIMEOUT" -> {
                activity.dismissDialog()
                activity.showToast(activity.getString(R.string.ui_command_timeout))
            }
            "COMMAND_SEND_STOP" -> activity.dismissDialog()
        }
    }
}

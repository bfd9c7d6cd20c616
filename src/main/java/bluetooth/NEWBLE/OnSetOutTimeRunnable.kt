/*
 * Dismisses the loading dialog only if it is showing. It then resets sendLocation and sendValue to
 * 0 and writeReply to false on the activity.
 */
package bluetooth.NEWBLE

import com.aliyun.iot.demo.R

/**
 * 设置指令发出后没有回复：关闭等待框，提示超时，清除本次写入的记录
 */
internal class OnSetOutTimeRunnable(private val activity: SetValueActivity) : Runnable {
    override fun run() {
        if (activity.loadingDialog.isShowing) {
            activity.loadingDialog.dismiss()
        }
        activity.showToast(activity.getString(R.string.chongxing_chaoshi))
        activity.sendLocation = 0
        activity.sendValue = 0
        activity.writeReply = false
    }
}

/*
 * Dismisses the loading dialog of the activity held by a HistoryTimeOutTask, shows a toast and
 * then opens sendEmailWindow.
 */
package bluetooth.NEWBLE

import com.aliyun.iot.demo.R

internal class HistoryTimeOutRunTask(private val timeOut: HistoryTimeOutTask) : Runnable {
    override fun run() {
        timeOut.activity.loadingDialog.dismiss()
        timeOut.activity.showToast(timeOut.activity.getString(R.string.meiyou_lishi_gaojing_jilu))
        timeOut.activity.sendEmailWindow()
    }
}

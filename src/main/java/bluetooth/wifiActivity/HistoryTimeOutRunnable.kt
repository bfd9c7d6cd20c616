/*
 * When run, closes the activity's loading dialog, toasts the meiyou_lishi_gaojing_jilu string,
 * then opens the email window through sendEmailWindow.
 */
package bluetooth.wifiActivity

import com.aliyun.iot.demo.R

internal class HistoryTimeOutRunnable(private val historyTimeOutTask: HistoryTimeOutTask) : Runnable {
    override fun run() {
        historyTimeOutTask.activity.loadingDialog.dismiss()
        historyTimeOutTask.activity.showToast(
            historyTimeOutTask.activity.getString(R.string.meiyou_lishi_gaojing_jilu)
        )
        historyTimeOutTask.activity.sendEmailWindow()

    }
}

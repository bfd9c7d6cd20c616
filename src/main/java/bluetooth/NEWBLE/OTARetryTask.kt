/*
 * Counts its runs in activity.retrySum. Runs 1 to 3 stop the send timer, resend the sendDataType
 * order and repost after 3000 ms. Run 4 removes pending posts and shows the timeout message.
 */
package bluetooth.NEWBLE

import com.aliyun.iot.demo.R

/**
 * OTA升级指令重发：每 3 秒重发当前类型的指令，第 4 次仍无回复时停止并提示请求超时
 */
internal class OTARetryTask(private val activity: LiveDataActivity) : Runnable {
    override fun run() {
        activity.retrySum++
        if (activity.retrySum > 3) {
            activity.mHandler.removeCallbacks(this)
            activity.showToast(activity.getString(R.string.ota_qingqiu_chaoshi))
        } else {
            MainControlActivity.getInstance().startSendTimer(false)
            activity.OTASendDataOrder(activity.sendDataType)
            activity.mHandler.postDelayed(this, 3000)
        }
    }
}

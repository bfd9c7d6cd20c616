/*
 * Each run adds one to the activity's retrySum. Past three runs it removes the pending
 * OTARetryRunnable and toasts the ota_qingqiu_chaoshi string. Otherwise it stops the main control
 * send timer, resends the OTA order for the current sendDataType and posts OTARetryRunnable again
 * after 3000 ms.
 */
package bluetooth.wifiActivity

import com.aliyun.iot.demo.R

/**
 * OTA升级状态发送及超时处理
 */
internal class OTARetryRunnableTask(private val otaRetryRunnable: OTARetryRunnable) : Runnable {

    override fun run() {
        otaRetryRunnable.activity.retrySum++
        if (otaRetryRunnable.activity.retrySum > 3) {
            otaRetryRunnable.activity.mHandler.removeCallbacks(otaRetryRunnable)
            otaRetryRunnable.activity.showToast(
                otaRetryRunnable.activity.getString(R.string.ota_qingqiu_chaoshi))
        } else {
            WIFIMainControlActivity.getInstance().startSendTimer(false)
            otaRetryRunnable.activity.OTASendDataOrder(otaRetryRunnable.activity.sendDataType)
            otaRetryRunnable.activity.mHandler.postDelayed(
                otaRetryRunnable,
                3000
            )
        }
    }
}

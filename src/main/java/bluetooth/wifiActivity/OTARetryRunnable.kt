/*
 * Does no work itself; it passes itself to OTARetryRunnableTask on the UI thread.
 */
package bluetooth.wifiActivity

/**
 * OTA指令重发：在主线程执行本次发送与超时处理
 */
internal class OTARetryRunnable(val activity: WIFILiveDataActivity) : Runnable {
    override fun run() {
        activity.runOnUiThread(OTARetryRunnableTask(this))
    }
}

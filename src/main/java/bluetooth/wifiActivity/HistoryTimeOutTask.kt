/*
 * Does no work itself; it passes itself to HistoryTimeOutRunnable on the UI thread.
 */
package bluetooth.wifiActivity

/**
 * 查询历史记录超时：在主线程提示没有记录
 */
internal class HistoryTimeOutTask(val activity: WIFILiveDataActivity) : Runnable {
    override fun run() {
        activity.runOnUiThread(HistoryTimeOutRunnable(this))
    }
}

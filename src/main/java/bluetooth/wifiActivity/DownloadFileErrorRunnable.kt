/*
 * When run, toasts the xiazai_shibai string on the callback's activity, then passes the error text
 * to its BMSOTAResult as a failed result.
 */
package bluetooth.wifiActivity

import com.aliyun.iot.demo.R

internal class DownloadFileErrorRunnable(
    private val downloadFileCallback: DownloadFileCallback,
    private val strErrorInfo: String?
) : Runnable {
    override fun run() {
        downloadFileCallback.activity.showToast(
            downloadFileCallback.activity.getString(R.string.xiazai_shibai))
        downloadFileCallback.activity.BMSOTAResult(false, strErrorInfo!!)
    }
}

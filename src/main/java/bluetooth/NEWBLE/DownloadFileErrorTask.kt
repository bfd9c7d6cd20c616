/*
 * On a failed download, shows a toast and reports a failed OTA result carrying the error text.
 */
package bluetooth.NEWBLE

import com.aliyun.iot.demo.R

internal class DownloadFileErrorTask(private val outer:DownloadFileCallback, private val strErrorInfo:String?):Runnable{
    override fun run() {
        outer.activity.showToast(outer.activity.getString(R.string.xiazai_shibai))
        outer.activity.BMSOTAResult(false, strErrorInfo!!)
    }
}

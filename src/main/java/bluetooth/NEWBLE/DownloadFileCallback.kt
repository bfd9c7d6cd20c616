/*
 * Receives the firmware download result and posts the success or error handling to the activity
 * through runOnUiThread.
 */
package bluetooth.NEWBLE

import com.smart.datalibrary.data.http.HttpHelper

internal class DownloadFileCallback(val activity: LiveDataActivity) : HttpHelper.HttpCallBack {
    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
        activity.runOnUiThread(DownloadFileSuccessTask(this))
    }

    override fun onError(iCode: Int, strErrorInfo: String?) {
        activity.runOnUiThread(DownloadFileErrorTask(this, strErrorInfo))
    }

}

/*
 * Both outcomes move to the UI thread. Success calls fileSplit; an error hands its message, which
 * may be null, to DownloadFileErrorRunnable.
 */
package bluetooth.wifiActivity

import com.smart.datalibrary.data.http.HttpHelper

/**
 * 固件下载结果，在主线程处理：成功后拆包开始升级，失败上报结果
 */
internal class DownloadFileCallback(val activity: WIFILiveDataActivity) : HttpHelper.HttpCallBack {
    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
        activity.runOnUiThread { activity.fileSplit() }
    }

    override fun onError(iCode: Int, strErrorInfo: String?) {
        activity.runOnUiThread(DownloadFileErrorRunnable(this, strErrorInfo))
    }
}

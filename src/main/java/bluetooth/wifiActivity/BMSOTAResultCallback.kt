/*
 * Handles the server's answer to the BMS upgrade result upload. Success is ignored; an error
 * message, with null turned into empty text, goes to BMSOTAResultErrorRunnable on the UI thread.
 */
package bluetooth.wifiActivity

import com.smart.datalibrary.data.http.HttpHelper

/**
 * BMS升级结果上报的回调：成功不做处理，失败在主线程提示
 */
internal class BMSOTAResultCallback(val activity: WIFILiveDataActivity) : HttpHelper.HttpCallBack {
    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
    }

    override fun onError(iCode: Int, strErrorInfo: String?) {
        activity.runOnUiThread(BMSOTAResultErrorRunnable(this, strErrorInfo ?: ""))
    }
}

/*
 * Handles the result of a firmware info request for WIFILiveDataActivity. Both paths first dismiss
 * the activity's loading dialog if it is showing. On success the file size is formatted in
 * kilobytes and a FirmwareSizeRunnable is posted to the UI thread. On error the code and text are
 * shown as a toast.
 */
package bluetooth.wifiActivity

import alterio.data.ResultFirmwareInfo
import alterio.http.HttpHelperByUser

// 获取到指定的固件信息返回
class GetFirmwareInfo2Callback(val activity: WIFILiveDataActivity) : HttpHelperByUser.HttpHelperCallBack {
    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
        if (activity.loading!!.isShowing) {
            activity.loading!!.dismiss()
        }
        val resultFirmwareInfo = strResultInfo as ResultFirmwareInfo
        // The size is converted from bytes to kilobytes with two decimals; for example, 2048 gives
        // "2.00KB".
        val strFileSize = String.format("%.2f", resultFirmwareInfo.data.fileSize!! / 1024f) + "KB"
        activity.runOnUiThread(FirmwareSizeRunnable(this, resultFirmwareInfo, strFileSize))
    }

    override fun onError(iCode: Int, strErrorInfo: String?) {
        if (activity.loading!!.isShowing) {
            activity.loading!!.dismiss()
        }
        activity.showToast("$iCode : $strErrorInfo")
    }

}

/*
 * Handles the reply to a firmware-info request, and both outcomes close the loading dialog. On
 * success it builds a three-line summary of version, size and remarks and hands it, with the
 * result, to a runnable on the UI thread. On failure it shows the code and message as a toast.
 */
package bluetooth.wifiActivity

import alterio.data.ResultFirmwareInfo
import alterio.http.HttpHelperByUser

class FirmwareInfoCallback(activity: WIFISetValueActivity) : HttpHelperByUser.HttpHelperCallBack {

    internal val activity: WIFISetValueActivity = activity

    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
        if (activity.loadingDialog.isShowing) {
            activity.loadingDialog.dismiss()
        }
        val firmwareInfo = strResultInfo as ResultFirmwareInfo
        //文件大小是b，转换成mb保留两位小数
        val sDaXiao = String.format(
            "%.2f",
            firmwareInfo.data.fileSize / 1048576f
        ) + "MB"
        // A null or empty remarks field falls back to a fixed default text.
        val sUpdateRemarks = if (firmwareInfo.data.remarks == null || firmwareInfo.data.remarks == "") {
            "修复已知bug"
        } else {
            firmwareInfo.data.remarks
        }
        val sContent =
            "·" + "最新版本" + "：" + firmwareInfo.data.versions + ";" + "\n" + "·" + "文件大小" + "：" +
                    sDaXiao + ";" + "\n" + "·" + "更新内容" + "：" + sUpdateRemarks + "。"
        activity.runOnUiThread(FirmwareInfoSuccessRunnable(this, sContent,
            firmwareInfo))
    }

    override fun onError(iCode: Int, strErrorInfo: String?) {
        if (activity.loadingDialog.isShowing) {
            activity.loadingDialog.dismiss()
        }
        activity.showToast("$iCode : $strErrorInfo")
    }

}

/*
 * Confirm calls activity.downloadFile(). cancelListener is empty, so cancelling leaves the
 * activity's state unchanged.
 */
package bluetooth.NEWBLE

import bluetooth.view.AreaDownloadFirmwareWindow

/**
 * 是否升级固件窗口：确定后下载固件文件，取消时不升级
 */
internal class FirmwarePeriodListener(private val activity: LiveDataActivity) : AreaDownloadFirmwareWindow.PeriodListener {
    override fun refreshListener() {
        activity.downloadFile()
    }

    override fun cancelListener() {
    }
}

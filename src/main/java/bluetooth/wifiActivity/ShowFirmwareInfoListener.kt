/*
 * Confirm starts the firmware download on the activity. Cancel does nothing, so no upgrade begins.
 */
package bluetooth.wifiActivity

import bluetooth.view.AreaDownloadFirmwareWindow

/**
 * 固件信息窗口：确认后下载固件
 */
internal class ShowFirmwareInfoListener(private val activity: WIFILiveDataActivity) : AreaDownloadFirmwareWindow.PeriodListener {
    override fun refreshListener() {
        activity.downloadFile()
    }

    override fun cancelListener() {
    }
}

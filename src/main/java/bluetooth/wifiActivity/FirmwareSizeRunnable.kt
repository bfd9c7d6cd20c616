/*
 * Reaches the activity through the callback it holds. It calls the three-argument sureUpgradeByNow
 * with the result's version text, the size text and the whole data object.
 */
package bluetooth.wifiActivity

import alterio.data.ResultFirmwareInfo

/**
 * 查到指定固件后，显示版本和大小请用户确认升级
 */
internal class FirmwareSizeRunnable(
    private val callback: GetFirmwareInfo2Callback,
    private val resultFirmwareInfo: ResultFirmwareInfo,
    private val strFileSize: String
) : Runnable {
    override fun run() {
        callback.activity.sureUpgradeByNow(resultFirmwareInfo.data.versions, strFileSize, resultFirmwareInfo.data)
    }
}

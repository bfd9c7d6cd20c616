/*
 * Reaches the activity through the callback it holds. It passes the prepared content text and only
 * the data part of the result to sureUpgradeByNow.
 */
package bluetooth.wifiActivity

import alterio.data.ResultFirmwareInfo

/**
 * 查到固件信息后，显示更新内容请用户确认升级
 */
internal class FirmwareInfoSuccessRunnable(
    private val callback: FirmwareInfoCallback,
    private val sContent: String,
    private val firmwareInfo: ResultFirmwareInfo
) : Runnable {
    override fun run() {
        callback.activity.sureUpgradeByNow(sContent, firmwareInfo.data)
    }
}

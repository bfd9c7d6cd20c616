/*
 * Runs on the UI thread after a successful reconnect. With a valid bin file it stops the send
 * timer and starts the upgrade query again; otherwise it restarts the boot-request retry the same
 * way DownloadFileSuccessTask does.
 */
package bluetooth.NEWBLE

import com.inuker.bluetooth.data.CreateCtrDataHelper

internal class ReconnectBleConnectTask(private val outer:ReconnectBluetoothRecordListener):Runnable{
    override fun run() {
        //连接成功
        if (outer.activity.checkBinFile(outer.activity.firmwareInfoResult.data.originFileName)) {
            MainControlActivity.getInstance().startSendTimer(false)
            Thread.sleep(500)
            outer.activity.isBinFileUp = true
            outer.activity.strSendData = CreateCtrDataHelper.getBinOTAData("0F05", "0002", "00000000")
            outer.activity.strUpdateResult = "升级查询"
            outer.activity.informUpgradeOver()
            // chonglianhouchaxun is set here and cleared by SendOtaFileByBinTask once packets
            // start going out.
            outer.activity.chonglianhouchaxun = true
        } else {
            //下载到的文件错误
            outer.activity.mHandler.removeCallbacks(outer.activity.checkOTAStateRunnable)
            outer.activity.sendDataType = outer.activity.SEND_TYPE_BOOT_REQUEST
            outer.activity.retrySum = 0
            outer.activity.mHandler.removeCallbacks(outer.activity.OTARetryRunnable)
            outer.activity.mHandler.postDelayed(outer.activity.OTARetryRunnable, 1000)
        }
    }
}

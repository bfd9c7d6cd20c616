/*
 * Handles a finished firmware download on the UI thread. A file that passes checkBinFile starts
 * the upgrade query; otherwise the OTA boot request is retried.
 */
package bluetooth.NEWBLE

import android.util.Log

import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper

internal class DownloadFileSuccessTask(private val outer:DownloadFileCallback):Runnable{
    override fun run() {
        if (outer.activity.checkBinFile(outer.activity.firmwareInfoResult.data.originFileName)) {
            MainControlActivity.getInstance().startSendTimer(false) //关闭定时，开始发送数据
            outer.activity.isBinFileUp = true
            // 按固件大小（KB）选择升级查询参数
            val fileSizeKb = outer.activity.firmwareInfoResult.data.fileSize / 1024
            // Whole kilobytes pick the query parameter: a 20,480-byte file gives 20, which lands
            // in 17..32 and yields "0000A300". Sizes over 1024 KB fall back to "00000000".
            val fileNo = when {
                fileSizeKb <= 8 -> "0000A100"
                fileSizeKb in 9..16 -> "0000A200"
                fileSizeKb in 17..32 -> "0000A300"
                fileSizeKb in 33..64 -> "0000A400"
                fileSizeKb in 65..128 -> "0000A500"
                fileSizeKb in 129..512 -> "0000A700"
                fileSizeKb in 513..1024 -> "0000A800"
                else -> "00000000"
            }
            outer.activity.strSendData = CreateCtrDataHelper.getBinOTAData("0F05", "0002", fileNo)
            Log.e("downloadFile1", "onSuccess: " + outer.activity.strSendData)
            outer.activity.strUpdateResult = "升级查询"
            outer.activity.informUpgradeOver()
            // The saved isbleotaing flag and isOTAing mark an upgrade in progress;
            // SendOtaFileByBinTask clears both once it sends packets.
            DemoApplication.getInstance().saveValueBySharedPreferences("isbleotaing", "yes")
            MainControlActivity.getInstance().isOTAing = true
        } else {
            //下载到的文件错误
            outer.activity.mHandler.removeCallbacks(outer.activity.checkOTAStateRunnable)
            // A bad file stops the OTA state polling, switches to the boot request and resets the
            // retry count. Removing OTARetryRunnable before posting it keeps a second copy from
            // being queued.
            outer.activity.sendDataType = outer.activity.SEND_TYPE_BOOT_REQUEST
            outer.activity.retrySum = 0
            outer.activity.mHandler.removeCallbacks(outer.activity.OTARetryRunnable)
            outer.activity.mHandler.postDelayed(outer.activity.OTARetryRunnable, 1000)
        }
    }
}

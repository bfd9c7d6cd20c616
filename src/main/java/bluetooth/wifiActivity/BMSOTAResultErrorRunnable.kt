/*
 * Shows the given upgrade error text as a toast on the callback's activity when run.
 */
package bluetooth.wifiActivity

/**
 * BMS升级状态回调, onError 方法Runnable
 */
internal class BMSOTAResultErrorRunnable(private val OTAResult: BMSOTAResultCallback, private val strErrorInfo: String) : Runnable {
    override fun run() {
        OTAResult.activity.showToast(strErrorInfo)
    }
}

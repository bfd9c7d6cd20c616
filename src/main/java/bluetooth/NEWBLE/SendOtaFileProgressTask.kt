/*
 * Writes the packet progress text into the loading dialog, posted through runOnUiThread.
 */
package bluetooth.NEWBLE

internal class SendOtaFileProgressTask(private val outer:SendOtaFileByBinTask, private val progressText:String):Runnable{
    override fun run() {
        outer.activity.loadingDialog.updateStatusText(progressText)
    }
}

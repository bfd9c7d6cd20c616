/*
 * Holds the frame and the outTime flag so that SetDataSendTask, given this listener, can read them
 * when it runs on the UI thread.
 */
package bluetooth.NEWBLE

import bluetooth.view.AreaAddWindowHint

/**
 * 设置确认框的确定：把已经组好的写数据帧发给设备（SetDataSendTask）
 */
internal class SetDataConfirmListener(
    val activity: SetValueActivity,
    val data: String,
    val outTime: Boolean
) : AreaAddWindowHint.PeriodListener {
    override fun refreshListener(string: String) {
        activity.runOnUiThread(SetDataSendTask(this))
    }
}

package bluetooth.NEWBLE

import bluetooth.view.AreaAddWindowHint

/**
 * 设置确认框的确定：把已经组好的写数据帧发给设备（SetValueActivitySetDataWindowRefreshListener1）
 */
internal class SetValueActivitySetDataWindowAreaAddWindowHint1(
    val activity: SetValueActivity,
    val data: String,
    val outTime: Boolean
) : AreaAddWindowHint.PeriodListener {
    override fun refreshListener(string: String) {
        activity.runOnUiThread(SetValueActivitySetDataWindowRefreshListener1(this))
    }
}

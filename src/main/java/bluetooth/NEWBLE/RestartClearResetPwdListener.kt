/*
 * After the control password is confirmed, records the check and calls sendPwdOk. It then forwards
 * sendMessageId, controlQiYe, view and content unchanged to sureCtrAction on click.owner.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper

/**
 * 控制密码校验通过后继续 RestartClearResetClick 的操作
 */
internal class RestartClearResetPwdListener(private val click: RestartClearResetClick, private val sendMessageId: Int, private val controlQiYe: Int, private val view: View?, private val content: String) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String) {
        MainControlActivity.getInstance().isCheckedPwd = true
        MainControlActivity.getInstance().sendPwdOk()
        click.owner.sureCtrAction(sendMessageId, controlQiYe, view!!, content)
    }
}

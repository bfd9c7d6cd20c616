/*
 * Once the control password is confirmed, marks it as checked on MainControlActivity and calls
 * sendPwdOk. It then resumes the held action by passing location, iValue, view and strHint
 * unchanged to sureCtrAction.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper

/**
 * 控制密码校验通过后继续 ChargeMosSwitchClick 的操作
 */
internal class ChargeMosSwitchPwdListener(private val click: ChargeMosSwitchClick, private val location: Int, private val iValue: Int, private val view: View, private val strHint: String) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String) {
        MainControlActivity.getInstance().isCheckedPwd = true
        MainControlActivity.getInstance().sendPwdOk()
        click.activity.sureCtrAction(location, iValue, view, strHint)
    }
}

/*
 * After the control password dialog is confirmed, records the check on MainControlActivity and
 * calls sendPwdOk. It then calls deviceSelectMenu with the view that was tapped.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper

/**
 * 控制密码校验通过后继续 BatteryTypeClick 的操作
 */
internal class BatteryTypePwdListener(private val click: BatteryTypeClick, private val view: View) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String) {
        MainControlActivity.getInstance().isCheckedPwd = true
        MainControlActivity.getInstance().sendPwdOk()
        click.activity.deviceSelectMenu(view)
    }
}

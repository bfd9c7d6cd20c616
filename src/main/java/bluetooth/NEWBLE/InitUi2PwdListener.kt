package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper

/**
 * 控制密码校验通过后继续 InitUi2Click 的操作
 */
internal class InitUi2PwdListener(private val click: InitUi2Click, private val view: View) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String) {
        MainControlActivity.getInstance().isCheckedPwd = true
        MainControlActivity.getInstance().sendPwdOk()
        click.activity.deviceSelectMenu(view)
    }
}

/*
 * After the control password is confirmed, marks it as checked on MainControlActivity and calls
 * sendPwdOk. It then shows the confirmation window for the frame that was built before the dialog
 * opened. The prompt joins three strings with no separator between them.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper

/**
 * 控制密码校验通过后继续 CommunicationModeProtocolTypeInitClick 的操作
 */
internal class CommunicationModeProtocolTypeInitPwdListener(private val click: CommunicationModeProtocolTypeInitClick, private val strSendData: String) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String) {
        MainControlActivity.getInstance().isCheckedPwd = true
        MainControlActivity.getInstance().sendPwdOk()
        click.activity.setDataWindow(
            strSendData,
            click.activity.getString(R.string.shifou_shezhi_xieyi)
                    + click.activity.getString(R.string.tishi)
                    + click.activity.getString(R.string.xuanpei_gongneng), true
        )
    }
}

/*
 * Once the control password is confirmed, marks it as checked and calls sendPwdOk on
 * MainControlActivity. It then builds a write frame for location 0xD7 carrying iValue and asks for
 * confirmation in the click's activity.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper

/**
 * 控制密码校验通过后继续 ForceStartClick 的操作
 */
internal class ForceStartPwdListener(private val click: ForceStartClick, private val iValue: Int) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String) {
        MainControlActivity.getInstance().isCheckedPwd = true
        MainControlActivity.getInstance().sendPwdOk()
        val strSendData = CreateCtrDataHelper.getWriteDataByLocNumber(0xD7, iValue)
        // The question sits on its own line, followed by the hint and the option text joined
        // directly.
        click.activity.setDataWindow(
            strSendData,
            click.activity.getString(R.string.shifou_yao_kongzhi_qiangqi)
                    + "\n"
                    + click.activity.getString(R.string.tishi)
                    + click.activity.getString(R.string.xuanpei_gongneng), true
        )
    }
}

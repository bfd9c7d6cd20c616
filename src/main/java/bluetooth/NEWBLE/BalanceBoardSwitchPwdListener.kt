/*
 * Runs once the control password dialog is confirmed. It marks the password as checked on
 * MainControlActivity and calls sendPwdOk. It then builds a write frame for location 0xE6 carrying
 * iValue and opens the confirmation window on the click's activity.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper

/**
 * 控制密码校验通过后继续 BalanceBoardSwitchClick 的操作
 */
internal class BalanceBoardSwitchPwdListener(private val click: BalanceBoardSwitchClick, private val iValue: Int) : CheckPwdDialog.onClickListener {
    override fun onClick(pwd: String) {
        MainControlActivity.getInstance().isCheckedPwd = true
        MainControlActivity.getInstance().sendPwdOk()
        val strSendData = CreateCtrDataHelper.getWriteDataByLocNumber(0xE6, iValue)
        click.activity.setDataWindow(strSendData, click.activity.getString(R.string.shifou_yao_kongzhi_qiyong_kaiguan), true)
    }
}

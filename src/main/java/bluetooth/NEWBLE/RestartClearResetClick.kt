/*
 * Sends one of three device commands, chosen by the tapped view's tag, after a confirmation text
 * and a password check if one is needed. When no password has been accepted yet, the dialog's
 * result goes to RestartClearResetPwdListener with the same command, value and text.
 */
package bluetooth.NEWBLE

import android.view.View

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper

internal class RestartClearResetClick(val owner: SetValueActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The tag is hex text, so a tag of "F2" becomes 0xF2, and any tag other than F0, F2 or F3
        // leaves content empty.
        val sendMessageId = v?.tag.toString().toInt(16)
       var content=""
        var controlQiYe = 0
        when (sendMessageId) {
            0xF0
            -> content = owner.getString(R.string.queding_chongqi)
            0xF2
            -> content = owner.getString(R.string.queding_qingling)
            0xF3
            -> content = owner.getString(R.string.queding_huifu)
        }
        if (MainControlActivity.getInstance().isCheckedPwd) {
            owner.sureCtrAction(sendMessageId, controlQiYe, v!!, content)
        } else {
            val fragment = CheckPwdDialog(owner.mContext, R.style.dialog_style)
            fragment.setOldPwd(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd)
            fragment.setOnClickListener(  RestartClearResetPwdListener(this,sendMessageId,controlQiYe,v,content))
            fragment.show()
        }



    }
}

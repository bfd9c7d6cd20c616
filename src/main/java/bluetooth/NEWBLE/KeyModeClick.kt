/*
 * Calls deviceSelectMenuyaoshi with the clicked view when the control password is already checked.
 * Otherwise it shows a CheckPwdDialog with the device's stored password and lets
 * KeyModePwdListener continue with that view.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper

internal class KeyModeClick(val activity: SetValueActivity) : View.OnClickListener {
    override fun onClick(view: View) {

        if (MainControlActivity.getInstance()!!.isCheckedPwd) {
            activity.deviceSelectMenuyaoshi(view)
        } else {
            val pwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
            pwdDialog.oldPwd =
                DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd
            pwdDialog.setOnClickListener(KeyModePwdListener(this, view))
            pwdDialog.show()
        }


    }
}

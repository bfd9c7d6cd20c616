/*
 * Opens the battery-type selection menu on the second tab with deviceSelectMenu once the control
 * password is checked. Otherwise it shows a CheckPwdDialog holding the stored password and passes
 * the clicked view to BatteryTypePwdListener.
 */
package bluetooth.NEWBLE

import android.view.View
import android.widget.TextView
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper

/**
 * 界面2选项卡中点击事件
 */
internal class BatteryTypeClick(val activity: SetValueActivity) : View.OnClickListener {
    override fun onClick(view: View) {

        val tvDianLeiV = activity.view2.findViewById<TextView>(R.id.tvDianLeiV2)
        // Clicks do nothing while the battery-type value label is invisible.
        if (tvDianLeiV.visibility == View.INVISIBLE) {
            return
        }

        if (MainControlActivity.getInstance()!!.isCheckedPwd) {
            activity.deviceSelectMenu(view)
        } else {
            val pwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
            pwdDialog.oldPwd =
                DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd
            pwdDialog.setOnClickListener(BatteryTypePwdListener(this, view))
            pwdDialog.show()
        }


    }
}

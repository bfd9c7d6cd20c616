/*
 * Opens the key-mode menu for the clicked view. When the control password is not yet confirmed in
 * WIFIMainControlActivity, it first shows a password dialog preloaded with the device's stored
 * password.
 */
package bluetooth.wifiActivity

import android.view.View

import alterio.HomeFragment
import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo

class KeyModeClick(activity: WIFISetValueActivity) : View.OnClickListener {

    internal val activity: WIFISetValueActivity = activity

    override fun onClick(tvYaoShi: View) {
        if (!WIFIMainControlActivity.getInstance().isCheckedPwd) {//检查控制密码是否正确
            val checkPwdDialog = CheckPwdDialog(
                activity.mContext,
                R.style.dialog_style
            )
            val deviceWorkInfo =
                DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]
            checkPwdDialog.oldPwd = (deviceWorkInfo as DeviceWorkInfo).strControlPwd
            // The clicked view goes to the listener, the same view deviceSelectMenuyaoshi gets on
            // the direct path.
            checkPwdDialog.setOnClickListener(KeyModePwdListener(this, tvYaoShi))
            checkPwdDialog.show()
        } else {
            activity.deviceSelectMenuyaoshi(tvYaoShi)
        }
    }
}

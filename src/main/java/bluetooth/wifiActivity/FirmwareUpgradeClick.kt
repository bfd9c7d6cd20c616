/*
 * Starts an OTA upgrade when the screen says one is needed. It calls startOTA directly if the
 * control password is already confirmed, and otherwise shows a password dialog seeded with the
 * device's stored password.
 */
package bluetooth.wifiActivity

import android.view.View

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo

import alterio.HomeFragment

class FirmwareUpgradeClick(activity: WIFISetValueActivity) : View.OnClickListener {

    internal val activity: WIFISetValueActivity = activity

    override fun onClick(v: View) {
        // With needOTA false the click does nothing at all, not even the password check.
        if (activity.needOTA) {
            if (WIFIMainControlActivity.getInstance()!!.isCheckedPwd) {  // 密码正确
                activity.startOTA()
            } else { // 验证密码
                val checkPwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
                val deviceWorkInfo =
                    DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]
                checkPwdDialog.oldPwd = (deviceWorkInfo as DeviceWorkInfo).strControlPwd
                checkPwdDialog.setOnClickListener(FirmwareUpgradePwdListener(this))
                checkPwdDialog.show()
            }
        }
    }
}

/*
 * Opens the battery-type selection menu, but only while the battery-type text is not invisible and
 * only after the control password is confirmed, with a password dialog shown when it is not.
 */
package bluetooth.wifiActivity

import android.view.View
import android.widget.TextView

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo

import alterio.HomeFragment

class BatteryTypeClick(activity: WIFISetValueActivity) : View.OnClickListener {

    internal val activity: WIFISetValueActivity = activity

    override fun onClick(v: View) {
        val tvDianLei = activity.view2.findViewById<TextView>(R.id.tvDianLeiV2)
        // Only INVISIBLE stops the click; a GONE or VISIBLE label still lets it through.
        if (tvDianLei.visibility == View.INVISIBLE) {
            return
        }
        if (!WIFIMainControlActivity.getInstance()!!.isCheckedPwd) {//检查控制密码是否正确
            val checkPwdDialog = CheckPwdDialog(
                activity.mContext,
                R.style.dialog_style
            )
            val deviceWorkInfo =
                DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                ]
            checkPwdDialog.oldPwd = (deviceWorkInfo as DeviceWorkInfo).strControlPwd
            // The clicked view is handed to the listener, the same view deviceSelectMenu receives
            // on the direct path.
            checkPwdDialog.setOnClickListener(BatteryTypePwdListener(this, v))
            checkPwdDialog.show()
        } else {
            activity.deviceSelectMenu(v)
        }
    }
}

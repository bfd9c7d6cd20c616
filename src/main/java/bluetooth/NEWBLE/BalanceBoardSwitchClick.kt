/*
 * Handles a click on the balance-board enable switch by writing the inverse of the device's stored
 * switch value to location 0xE6. The device state comes from the shared
 * DataAnalysisHelper.deviceStateMap, keyed by the address of ConnectTypeActivity's selected
 * device. If MainControlActivity has already checked the control password, setDataWindow opens the
 * confirmation at once; otherwise a CheckPwdDialog is shown and BalanceBoardSwitchPwdListener
 * continues with the chosen value.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper

internal class BalanceBoardSwitchClick(val activity: SetValueActivity) : View.OnClickListener {
    override fun onClick(view: View?) {

        var iValue = 0
        // Throws if no state is stored for the selected address, because of the !! that follows.
        val deviceInfo =
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]
        // The switch is written to the opposite of its stored state: on (nonzero) writes 0, off
        // writes 1 to 0xE6.
        iValue = if (deviceInfo!!.junhengbaobanbenqiyongkaiguan != 0) {
            0
        } else {
            1
        }

        when {
            MainControlActivity.getInstance()!!.isCheckedPwd -> {
                val strSendData= CreateCtrDataHelper.getWriteDataByLocNumber(0xE6,iValue)
                val strHint=activity.getString(R.string.shifou_yao_kongzhi_qiyong_kaiguan)
                activity.setDataWindow(strSendData, strHint,true)
            }
            else -> {
                val pwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
                pwdDialog.oldPwd =
                    DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd
                // The listener gets the value already computed above, so the dialog path writes
                // the same value as the direct path.
                pwdDialog.setOnClickListener(BalanceBoardSwitchPwdListener(this, iValue))
                pwdDialog.show()

            }
        }

    }
}

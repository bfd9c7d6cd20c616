/*
 * Handles a click on the charge switch by choosing 0 or 1 for location 0xA5 and sending it through
 * SetValueActivity.sureCtrAction. If the password is not yet checked, ChargeMosSwitchPwdListener
 * does this after the password dialog. Before deciding, the image's tag is refreshed from the
 * device's read-back bytes, and afterwards it is set to the new state.
 */
package bluetooth.NEWBLE

import android.view.View
import android.widget.ImageView
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper

internal class ChargeMosSwitchClick(val activity: SetValueActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        //需要进行冲电控制逻辑
        var iValue = 0
        var strHint = ""
        val deviceInfo =
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]

        // The read-back array starts at activity.iStartLication, so location 0xA5 sits at offset
        // 0xA5 minus that start.
        val chong = deviceInfo!!.contentByteArrayByReadSet[0xA5 - activity.iStartLication]
        // A missing or nonzero byte counts as switched on.
        activity.view5.findViewById<ImageView>(R.id.imgChongSwitch).tag = chong == null || chong != 0
        // A true tag writes 0 with the queding_tingchong hint; anything else writes 1 with the
        // queding_kaichong hint.
        if (view.tag.toString().toBoolean()) {
            iValue = 0
            activity.view5.findViewById<ImageView>(R.id.imgChongSwitch).tag = false
            strHint = activity.getString(R.string.queding_tingchong)
        } else {
            iValue = 1
            activity.view5.findViewById<ImageView>(R.id.imgChongSwitch).tag = true
            strHint = activity.getString(R.string.queding_kaichong)
        }
        if (MainControlActivity.getInstance()!!.isCheckedPwd) {
            activity.sureCtrAction(0xA5,iValue, view, strHint)
        }
        else{
            val pwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
            pwdDialog.oldPwd =
                DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd
            pwdDialog.setOnClickListener(ChargeMosSwitchPwdListener(this, 0xA5,iValue, view, strHint))
            pwdDialog.show()
        }
    }
}

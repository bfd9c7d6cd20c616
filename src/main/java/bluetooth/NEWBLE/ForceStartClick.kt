/*
 * Writes 0 to location 0xD7. When the control password is already checked, setDataWindow shows the
 * packet with the qiangqi hint. Otherwise a CheckPwdDialog loaded with the stored password hands
 * the value to ForceStartPwdListener.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper

internal class ForceStartClick(val activity: SetValueActivity) : View.OnClickListener {
    override fun onClick(view: View?) {

        // iValue is never reassigned, so both paths carry 0.
        var iValue = 0
        if (MainControlActivity.getInstance()!!.isCheckedPwd) {
            val strSendData=CreateCtrDataHelper.getWriteDataByLocNumber(0xD7,iValue)
            activity.setDataWindow(
                strSendData,
                activity.getString(R.string.shifou_yao_kongzhi_qiangqi)
                        + "\n"
                        + activity.getString(R.string.tishi)
                        + activity.getString(R.string.xuanpei_gongneng), true
            )
        }
        else {
            val pwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
            pwdDialog.oldPwd =
                DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd
            pwdDialog.setOnClickListener(ForceStartPwdListener(this, iValue))
            pwdDialog.show()
        }

    }
}

/*
 * Writes the selected communication mode and protocol type together to location 0xD1. Each
 * spinner's selected item id becomes four uppercase hex digits, and the two are joined into one
 * data string. The resulting packet goes to setDataWindow with a combined protocol hint, either at
 * once when the password is checked or through CommunicationModeProtocolTypeInitPwdListener after
 * CheckPwdDialog.
 */
package bluetooth.NEWBLE

import android.view.View
import bluetooth.view.CheckPwdDialog
import bluetooth.view.CustomSpinner
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import java.util.Locale

internal class CommunicationModeProtocolTypeInitClick(val activity: SetValueActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {

        // For example, ids 1 and 3 give "0001" + "0003" = "00010003"; Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale.
        val dataString = String.format(
            Locale.ENGLISH, "%04X",
            activity.view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode).selectedItemId.toInt()
        ) + String.format(
            Locale.ENGLISH, "%04X",
            activity.view5.findViewById<CustomSpinner>(R.id.spiProtocolType).selectedItemId.toInt()
        )
        // D1D2RunnableTask reads back the same location with the same count of 2.
        val strSendData = CreateCtrDataHelper.getWriteDataByLocNumber(0xD1, dataString, 2)
        if (MainControlActivity.getInstance()!!.isCheckedPwd) {
            activity.setDataWindow(
                strSendData,
                activity.getString(R.string.shifou_shezhi_xieyi)
                        + activity.getString(R.string.tishi)
                        + activity.getString(R.string.xuanpei_gongneng), true
            )
        } else {
            val pwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
            pwdDialog.oldPwd =
                DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd
            pwdDialog.setOnClickListener(CommunicationModeProtocolTypeInitPwdListener(this, strSendData))
            pwdDialog.show()
        }
    }
}

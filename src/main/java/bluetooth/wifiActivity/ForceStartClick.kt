/*
 * Sends the force-start command 215 with value 0 to the selected device, asking for the control
 * password first when it is not yet confirmed. The confirmed path builds the write data and passes
 * it, with a combined description, to setDataWindow.
 */
package bluetooth.wifiActivity

import android.view.View

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo

import alterio.HomeFragment

class ForceStartClick(activity: WIFISetValueActivity) : View.OnClickListener {

    internal val activity: WIFISetValueActivity = activity

    override fun onClick(v: View) {
        // The value is fixed at 0 for every click, and the password listener gets the same value,
        // so both paths carry 0.
        val iClearAlarm = 0
        if (!WIFIMainControlActivity.getInstance()!!.isCheckedPwd) {
            val checkPwdDialog = CheckPwdDialog(
                activity.mContext,
                R.style.dialog_style
            )
            val deviceWorkInfo =
                DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]
            checkPwdDialog.oldPwd = (deviceWorkInfo as DeviceWorkInfo).strControlPwd
            checkPwdDialog.setOnClickListener(ForceStartPwdListener(this, iClearAlarm))
            checkPwdDialog.show()
        } else {
            val iCmd = 215
            val sData = CreateCtrDataHelper.getWriteDataByLocNumber(iCmd, iClearAlarm)
            // The prompt joins the force-start question, a newline, then a tip label followed by a
            // note text.
            val sMiaoShu =
                activity.getString(R.string.shifou_yao_kongzhi_qiangqi) +
                        "\n" + activity.getString(R.string.tishi) + activity.getString(
                    R.string.xuanpei_gongneng
                )
            activity.setDataWindow(sData, sMiaoShu, true)
        }
    }
}

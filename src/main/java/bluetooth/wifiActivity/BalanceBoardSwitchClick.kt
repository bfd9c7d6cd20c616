/*
 * Toggles the balance-board enable switch of the currently selected device. It reads the device's
 * last known state and works out the value to write. It writes that value at once, or opens a
 * password dialog first when the control password is not yet confirmed.
 */
package bluetooth.wifiActivity

import android.view.View

import alterio.HomeFragment
import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo

class BalanceBoardSwitchClick(activity: WIFISetValueActivity) : View.OnClickListener {

    internal val activity: WIFISetValueActivity = activity

    override fun onClick(v: View) {
        var iOn = 0
        // Device state is looked up by the iotId of the device selected in HomeFragment; a missing
        // entry makes the cast below throw.
        val deviceWorkInfo =
            DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]
        // The switch is written to the opposite of its state: on (nonzero) writes 0, off writes 1.
        iOn = if ((deviceWorkInfo as DeviceWorkInfo).junhengbaobanbenqiyongkaiguan != 0) 0 else 1
        if (!WIFIMainControlActivity.getInstance().isCheckedPwd) {
            val checkPwdDialog = CheckPwdDialog(
                activity.mContext,
                R.style.dialog_style
            )
            checkPwdDialog.oldPwd = deviceWorkInfo.strControlPwd
            checkPwdDialog.setOnClickListener(BalanceBoardSwitchPwdListener(this, iOn))
            checkPwdDialog.show()
        } else {
            val iCmd = 230 //均衡板软件版本开关
            // Example: a switch currently reading 1 gives iOn 0, so command 230 is encoded with
            // value 0 and shown through setDataWindow.
            val sData = CreateCtrDataHelper.getWriteDataByLocNumber(iCmd, iOn)
            val sMiaoShu =
                activity.getString(R.string.shifou_yao_kongzhi_qiyong_kaiguan)
            activity.setDataWindow(sData, sMiaoShu, true)
        }
    }
}

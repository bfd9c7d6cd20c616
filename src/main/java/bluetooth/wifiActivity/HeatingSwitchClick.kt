/*
 * Builds one write frame from the heating state read at click time and shows it in the confirm
 * window. If the shared isCheckedPwd flag is not set, the password dialog comes first. The frame
 * and prompt are built before that check, so the value captured at the click is written even if
 * the state changes while the dialog is open.
 */
package bluetooth.wifiActivity

import android.view.View

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper

import alterio.HomeFragment

/**
 * 加热开关：写地址 0xD8（1 开，0 关），取当前加热状态的反值，密码验证后确认执行
 */
class HeatingSwitchClick(private val activity: WIFISetValueActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val deviceWorkInfo = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!
        // Inverts the current state: heating on gives 0, heating off gives 1.
        val sendContent = if (!deviceWorkInfo.calefaction) 1 else 0
        val writeData = CreateCtrDataHelper.getWriteDataByLocNumber(0xD8, sendContent)
        val tip = activity.getString(R.string.shifou_yao_kongzhi_jiare) + "\n" +
                activity.getString(R.string.tishi) + activity.getString(R.string.xuanpei_gongneng)
        // Once the flag is true, no later action in the session shows the password dialog.
        if (WIFIMainControlActivity.getInstance().isCheckedPwd) {
            activity.setDataWindow(writeData, tip, true)
        } else {
            val checkPwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
            checkPwdDialog.oldPwd = deviceWorkInfo.strControlPwd
            checkPwdDialog.setOnClickListener {
                WIFIMainControlActivity.getInstance().isCheckedPwd = true
                activity.setDataWindow(writeData, tip, true)
            }
            checkPwdDialog.show()
        }
    }
}

/*
 * One listener serves several buttons. The view's tag selects the address, and the address selects
 * the confirmation text. sureCtrAction then runs with value 0, after the password dialog unless
 * the shared flag is already set.
 */
package bluetooth.wifiActivity

import android.view.View

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper

import alterio.HomeFragment

/**
 * 重启（F0）、清零（F2）、恢复出厂（F3）：控件的 tag 是十六进制地址，密码验证后确认执行
 */
internal class RestartClearResetClick(private val activity: WIFISetValueActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // A tag of "F2" gives 0xF2. A tag that is not hex text throws NumberFormatException.
        val iLocation = v.tag.toString().toInt(16)
        // Any other address gets an empty prompt but still goes on to sureCtrAction.
        val content = when (iLocation) {
            0xF0 -> activity.getString(R.string.queding_chongqi)
            0xF2 -> activity.getString(R.string.queding_qingling)
            0xF3 -> activity.getString(R.string.queding_huifu)
            else -> ""
        }
        if (WIFIMainControlActivity.getInstance().isCheckedPwd) {
            activity.sureCtrAction(iLocation, 0, v, content)
        } else {
            val checkPwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
            // The !! calls throw when no device is selected or it has no state entry.
            checkPwdDialog.oldPwd = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strControlPwd
            checkPwdDialog.setOnClickListener {
                WIFIMainControlActivity.getInstance().isCheckedPwd = true
                activity.sureCtrAction(iLocation, 0, v, content)
            }
            checkPwdDialog.show()
        }
    }
}

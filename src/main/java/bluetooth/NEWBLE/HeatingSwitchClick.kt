/*
 * Toggles the device's heating by asking the owner to confirm a write to location 0xD8. The target
 * state is the inverse of the device's calefaction flag, read once at the time of the tap. The
 * same value is therefore used whether the write goes out at once or after the password dialog.
 * CreateCtrDataHelper.getWriteDataByLocNumber builds the write bytes, and owner.setDataWindow
 * receives them together with a prompt joined from three strings.
 */
package bluetooth.NEWBLE

import android.view.View

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper

class HeatingSwitchClick(private val owner: SetValueActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // When calefaction is true the request is 0, and when it is false the request is 1.
        val turnOn = !DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.calefaction
        if (MainControlActivity.getInstance()?.isCheckedPwd!!) {
            val needSendC = 0xD8
            val sendContent = (if (turnOn) 1 else 0)
            val writeData = CreateCtrDataHelper.getWriteDataByLocNumber(needSendC, sendContent)
            owner.setDataWindow(writeData, owner.getString(R.string.shifou_yao_kongzhi_jiare) + "\n" + owner.getString(R.string.tishi) + owner.getString(R.string.xuanpei_gongneng), true)
        } else {
            val fragment = CheckPwdDialog(owner.mContext, R.style.dialog_style)
            fragment.setOldPwd(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd)
            fragment.setOnClickListener({ pwd ->
                if (pwd == null) {//用户取消
                    return@setOnClickListener
                }
                // The loading dialog is shown before the password comparison and dismissed again
                // on a mismatch, so a wrong password does not leave it open.
                owner.loadingDialog.show()
                if (pwd == DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd) {//密码正确
                    MainControlActivity.getInstance().isCheckedPwd = true
                    MainControlActivity.getInstance().sendPwdOk()
                    // This repeats the direct path above, run only after the password has been
                    // accepted and isCheckedPwd set.
                    val needSendC = 0xD8
                    val sendContent = (if (turnOn) 1 else 0)
                    val writeData = CreateCtrDataHelper.getWriteDataByLocNumber(needSendC, sendContent)
                    owner.setDataWindow(writeData, owner.getString(R.string.shifou_yao_kongzhi_jiare) + "\n" + owner.getString(R.string.tishi) + owner.getString(R.string.xuanpei_gongneng), true)
                } else {//密码错误
                    owner.loadingDialog.dismiss()
                    owner.showToast(owner.getString(R.string.newctr_pwd_error))
                }
            })
            fragment.show()
        }
    }
}

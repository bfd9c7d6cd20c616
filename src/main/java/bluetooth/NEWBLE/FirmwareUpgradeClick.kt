/*
 * Starts an over-the-air upgrade when owner.needOTA is true and does nothing otherwise. If
 * MainControlActivity has already accepted the control password, owner.startOTA runs at once.
 * Otherwise CheckPwdDialog compares the entry with the device's strControlPwd, and a match sets
 * isCheckedPwd, calls sendPwdOk and then starts the upgrade.
 */
package bluetooth.NEWBLE

import android.view.View

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper

class FirmwareUpgradeClick(private val owner: SetValueActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (owner.needOTA) {//需要升级
            if (MainControlActivity.getInstance()?.isCheckedPwd!!) {
                owner.startOTA()
            } else {//验证密码
                val fragment = CheckPwdDialog(owner.mContext, R.style.dialog_style)
                fragment.setOldPwd(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd)
                fragment.setOnClickListener({ pwd ->
                    if (pwd == null || pwd === "") {//用户取消
                        return@setOnClickListener
                    }
                    if (pwd == DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd) {//密码正确
                        MainControlActivity.getInstance().isCheckedPwd = true
                        MainControlActivity.getInstance().sendPwdOk()
                        owner.startOTA()
                    } else {//密码错误
                        // A wrong password only shows a toast, because no loading dialog was
                        // opened on this path.
                        owner.showToast(owner.getString(R.string.newctr_pwd_error))
                    }
                })
                fragment.show()
            }
        }
    }
}

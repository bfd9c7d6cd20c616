/*
 * Handles a tap on the discharge switch by reading the device's current state byte, choosing the
 * opposite value and asking for confirmation of the change. The device record comes from
 * DataAnalysisHelper.deviceStateMap, keyed by the address of ConnectTypeActivity's selected
 * device. If MainControlActivity already marks the password as checked, the request goes straight
 * to owner.sureCtrAction. Otherwise a CheckPwdDialog must first accept the device's strControlPwd,
 * which also sets that flag so later taps skip the dialog.
 */
package bluetooth.NEWBLE

import android.view.View
import android.widget.ImageView

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper

class DischargeMosSwitchClick(private val owner: SetValueActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // fangying is the value to send: 1 when the switch currently reads 0, and 0 for any other
        // value.
        var fangying = 0
        val deviceWorkInfo = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]
        // The index is 0xA6 minus owner.iStartLication, so an iStartLication of 0xA0 reads index
        // 6.
        val dischargeState = deviceWorkInfo!!.contentByteArrayByReadSet[0xA6 - owner.iStartLication]
        if (dischargeState == 0) {
            fangying = 1
        }
        var content = owner.getString(if (fangying == 1) R.string.queding_kaifang else R.string.queding_tingfang)
        // The image tag records the state before the change: true when the read byte is nonzero.
        owner.view5.findViewById<ImageView>(R.id.imgFangSwitch).setTag(
                DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!
                        .contentByteArrayByReadSet[0xA6 - owner.iStartLication] != 0
        )
        if (MainControlActivity.getInstance()?.isCheckedPwd!!) {
            owner.sureCtrAction(0xA6, fangying, v, content)
        } else {
            val fragment = CheckPwdDialog(owner.mContext, R.style.dialog_style)
            fragment.setOldPwd(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd)
            fragment.setOnClickListener({ pwd ->
                if (pwd == null) {//用户取消
                    return@setOnClickListener
                }
                // The loading dialog opens before the comparison and closes again on a mismatch,
                // so a wrong password does not leave it showing.
                owner.loadingDialog.show()
                if (pwd == DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd) {//密码正确
                    MainControlActivity.getInstance().isCheckedPwd = true
                    MainControlActivity.getInstance().sendPwdOk()
                    owner.sureCtrAction(0xA6, fangying, v, content)
                } else {//密码错误
                    owner.loadingDialog.dismiss()
                    owner.showToast(owner.getString(R.string.newctr_pwd_error))
                }
            })
            fragment.show()
        }
    }
}

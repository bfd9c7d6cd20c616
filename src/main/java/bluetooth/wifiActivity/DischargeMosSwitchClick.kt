/*
 * Flips the discharge MOS switch the same way as the charge switch, but with command 166. The
 * clicked view's tag picks stop or start discharging, and the switch image's tag and the
 * confirmation text follow. The write runs through sureCtrAction, either directly or after a
 * password dialog.
 */
package bluetooth.wifiActivity

import android.view.View
import android.widget.ImageView

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo

import alterio.HomeFragment

class DischargeMosSwitchClick(activity: WIFISetValueActivity) : View.OnClickListener {

    internal val activity: WIFISetValueActivity = activity

    override fun onClick(v: View) {
        var iOn = 0
        var sMiaoShu = ""
        val stKai = v.tag.toString()
        // A tag of "true" writes 0 and marks the image false; anything else, including a null tag
        // read as "null", writes 1 and marks it true.
        if (stKai.toBoolean()) {
            iOn = 0
            val imgFangSwitch = activity.view5.findViewById<ImageView>(R.id.imgFangSwitch)
            imgFangSwitch.tag = false
            sMiaoShu = activity.getString(R.string.queding_tingfang)
        } else {
            iOn = 1
            val imgFangSwitch = activity.findViewById<ImageView>(R.id.imgFangSwitch)
            imgFangSwitch.tag = true
            sMiaoShu = activity.getString(R.string.queding_kaifang)
        }
        if (!WIFIMainControlActivity.getInstance()!!.isCheckedPwd) { //检查控制密码是否正确
            val checkPwdDialog = CheckPwdDialog(activity.mContext, R.style.dialog_style)
            val deviceWorkInfo =
                DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]
            checkPwdDialog.oldPwd = (deviceWorkInfo as DeviceWorkInfo).strControlPwd
            checkPwdDialog.setOnClickListener(DischargeMosSwitchPwdListener(this, iWriteCmd, iOn, v, sMiaoShu))
            checkPwdDialog.show()
        } else {
            activity.sureCtrAction(iWriteCmd, iOn, v, sMiaoShu)
        }
    }

    /**
     * iWriteCmd is a property set at construction, so it already holds its value when any click
     * reaches onClick.
     */
    private val iWriteCmd = 166 //控制
}

/*
 * Flips the charge MOS switch. The tag on the clicked view decides whether to stop or start
 * charging. The switch image's tag is set to the new state and a matching confirmation text is
 * picked. Command 165 with that value then goes to sureCtrAction, after a password dialog when the
 * control password is not yet confirmed.
 */
package bluetooth.wifiActivity

import android.view.View
import android.widget.ImageView

import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo

import alterio.HomeFragment

class ChargeMosSwitchClick(activity: WIFISetValueActivity) : View.OnClickListener {

    internal val activity: WIFISetValueActivity = activity

    override fun onClick(v: View) {
        // A tag of "true" (any case) means charging is on, so iOn becomes 0; a null tag turns into
        // "null", reads as false and gives iOn 1.
        val stBool = v.tag.toString()
        val isTingChong = stBool.toBoolean()
        var iOn = 1
        var sMiaoShu = ""
        if (isTingChong) {
            iOn = 0
            val imgChongSwitch = activity.view5.findViewById<ImageView>(R.id.imgChongSwitch)
            // The image tag is changed here, before any password check runs.
            imgChongSwitch.tag = false
            sMiaoShu = activity.getString(R.string.queding_tingchong)
        } else {
            iOn = 1
            val imgChongSwitch = activity.view5.findViewById<ImageView>(R.id.imgChongSwitch)
            imgChongSwitch.tag = true
            sMiaoShu = activity.getString(R.string.queding_kaichong)
        }
        if (!WIFIMainControlActivity.getInstance()!!.isCheckedPwd) { //检查控制密码是否正确
            val checkPwdDialog = CheckPwdDialog(
                activity.mContext,
                R.style.dialog_style
            )
            val deviceWorkInfo =
                DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                ]
            checkPwdDialog.oldPwd = (deviceWorkInfo as DeviceWorkInfo).strControlPwd
            checkPwdDialog.setOnClickListener(ChargeMosSwitchPwdListener(this, iWriteCmd, iOn, v, sMiaoShu))
            checkPwdDialog.show()
        } else {
            activity.sureCtrAction(iWriteCmd, iOn, v, sMiaoShu)
        }
    }

    private val iWriteCmd = 165
}

package bluetooth.wifiActivity

import android.view.View
import bluetooth.view.CheckPwdDialog
import bluetooth.view.CustomSpinner
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.HomeFragment
import java.util.Locale

internal class WIFISetValueCommunicationModeClickListener(internal val owner: WIFISetValueActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The spinner positions become four hex digits each; for example 1 and 3 give
        // "0001"+"0003", written as two registers at 209.
        val communicationMode =
            String.format(Locale.ENGLISH, "%04X", owner.view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode).selectedItemId.toInt())
        val protocolType =
            String.format(Locale.ENGLISH, "%04X", owner.view5.findViewById<CustomSpinner>(R.id.spiProtocolType).selectedItemId.toInt())
        val sendData = CreateCtrDataHelper.getWriteDataByLocNumber(
            209,
            communicationMode + protocolType,
            2
        )
        // When the main control activity is gone this yields null, and the password is asked for.
        val isCheckedPwd = if(WIFIMainControlActivity.getInstance() != null) WIFIMainControlActivity.getInstance()!!.isCheckedPwd else null
        if (isCheckedPwd == true) {
            owner.setDataWindow(
                sendData,
                owner.getString(R.string.shifou_shezhi_xieyi) + owner.getString(R.string.tishi) + owner.getString(R.string.xuanpei_gongneng),
                true
            )
            // The flag is set so that the next data report re-syncs both spinners from the device.
            owner.isSetProtocolTypeCommunicationMode = true
        } else {
            // Without a prior password check, the write is passed on to CommunicationModePwdListener and
            // runs only after the stored control password is confirmed.
            val checkPwdDialog = CheckPwdDialog(owner.mContext, R.style.dialog_style)
            checkPwdDialog.setOldPwd(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strControlPwd)
            checkPwdDialog.setOnClickListener(CommunicationModePwdListener(this, sendData))
            checkPwdDialog.show()
        }
    }
}

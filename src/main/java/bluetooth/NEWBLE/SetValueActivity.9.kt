package bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import bluetooth.SharedPreferencesUtil
import bluetooth.view.AddMenuWindowDialog
import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper

class SetValueActivity : alterio.BaseActivity() {
    val iStartLication: Int = 0
    private val handler = Handler()

    lateinit var view4: View
    lateinit var view5: View
    lateinit var sharedPreferences: SharedPreferences
    var sendLocation: Int = 0
    var sendValue: Int = 0
    var writeReply: Boolean = false

    lateinit var broadcastReceiver: BroadcastReceiver
    private lateinit var setOutTimeRunnable:Runnable

    internal fun updatePage4ByData() {
        // Stored values are offset by 40, so a raw 65 shows as 25℃ and a raw 0 as -40℃. With
        // iStartLication at 0, each index equals the location number.
        view4.findViewById<TextView>(R.id.tvChongGaoV4).text = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[152 - iStartLication] as Int - 40).toString() + "℃"
        view4.findViewById<TextView>(R.id.tvChongDiV4).text = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[154 - iStartLication] as Int - 40).toString() + "℃"
        view4.findViewById<TextView>(R.id.tvFangGaoV4).text = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[156 - iStartLication] as Int - 40).toString() + "℃"
        view4.findViewById<TextView>(R.id.tvFangDiV4).text = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[158 - iStartLication] as Int - 40).toString() + "℃"
        // The text "65535" means there is no reading. In that case "--" is shown instead of a
        // number, and that value skips the -40 offset.
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[162 - iStartLication].toString() !="65535") {
            view4.findViewById<TextView>(R.id.tvWenChaV4).text = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[162 - iStartLication].toString() + "℃"
        }else{
            view4.findViewById<TextView>(R.id.tvWenChaV4).text ="--"
        }

        // Same "65535" check as above, but a valid reading here also gets the -40 offset, like the
        // charge and discharge limits.
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[168 - iStartLication].toString() != "65535") {
            view4.findViewById<TextView>(R.id.tvGongWenV4).text =
                (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[168 - iStartLication] as Int - 40).toString() + "℃"
        }else{
            view4.findViewById<TextView>(R.id.tvGongWenV4).text ="--"
        }
    }

    internal fun updatePage5ByData() {
        // The tag holds the switch state as a Boolean, true when the stored value is nonzero. The
        // image is then chosen from the same value, so the tag and picture always match.
        view5.findViewById<ImageView>(R.id.imgChongSwitch).tag = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[165 - iStartLication] != 0
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[165 - iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).setImageResource(R.drawable.img_switch_close)
        }else{
            view5.findViewById<ImageView>(R.id.imgChongSwitch).setImageResource(R.drawable.img_switch_open)
        }

        view5.findViewById<ImageView>(R.id.imgFangSwitch).tag = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[166 - iStartLication] != 0
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[166 - iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).setImageResource(R.drawable.img_switch_close)
        }else{
            view5.findViewById<ImageView>(R.id.imgFangSwitch).setImageResource(R.drawable.img_switch_open)
        }

        // This switch comes from a local preference, not from device data, so it is not refreshed
        // by a device read.
        if(SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")){
            view5.findViewById<ImageView>(R.id.imgupdateSwitch).setImageResource(R.drawable.img_switch_open)
        }else{
            view5.findViewById<ImageView>(R.id.imgupdateSwitch).setImageResource(R.drawable.img_switch_close)
        }

    }

    //电池类型
    internal fun deviceSelectMenu(view: View) {

        val listMenu = ArrayList<String>()
        listMenu.add(getString(R.string.linsuan_tieli))
        listMenu.add(getString(R.string.san_yuan_li))
        listMenu.add(getString(R.string.tai_suanli))

        val dialog = AddMenuWindowDialog(getMContext(), R.style.dialog_style, listMenu,getString(R.string.dianchi_leixing))
        dialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(number: Int, strItem: String) {
                // The menu position is sent directly as the value for location 137, so the order
                // of the list items must match the device's numbering.
                checkedPwd(137, number,view)
            }
        })
        dialog.show()
    }
    //钥匙模式
    internal fun deviceSelectMenuyaoshi(view: View) {

        val listMenu = ArrayList<String>()
        listMenu.add(getString(R.string.jinzhi))
        listMenu.add(getString(R.string.kong_fangdian_gen_xiumian))
        listMenu.add(getString(R.string.kong_fangdian))
        listMenu.add(getString(R.string.kong_chongdian_gen_fangdian))
        listMenu.add(getString(R.string.kong_chongfangdian_gen_xiumian))

        val dialog =
            AddMenuWindowDialog(getMContext(), R.style.dialog_style, listMenu, getString(R.string.qing_xuanze_yaoshi_moshi))
        dialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(number: Int, strItem: String) {
                // The menu position is turned into the value the device expects. Any position not
                // listed falls back to the same value as position 0.
                val iValue = when (number) {
                    0 -> 85
                    1 -> 165
                    2 -> 90
                    3 -> 170
                    4 -> 166
                    else -> 85
                }
                // Key mode is written to location 229.
                checkedPwd(229, iValue,view)

            }
        })
        dialog.show()
    }


    /**
     * If the password was already checked, the value is sent at once. Otherwise it is sent only
     * from the dialog's success callback, so dismissing the dialog sends nothing.
     */
    private fun checkedPwd(iLocation: Int,iValue: Int,view: View) {
        if (MainControlActivity.getInstance().isCheckedPwd) {
            hideInputMethodManager(view)
            sendDataByValue(iLocation, iValue)
        } else {
            val checkPwdDialog = CheckPwdDialog(getMContext(), R.style.dialog_style)
            // The dialog checks input against the control password held for the selected device.
            checkPwdDialog.setOldPwd(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd)
            checkPwdDialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onCheckedSuccess() {
                    hideInputMethodManager(view)
                    sendDataByValue(iLocation, iValue)
                }
            })
            checkPwdDialog.show()
        }
    }


    internal fun sendDataByValue(iLocation: Int, iValue: Int) {
        // The target location and value are saved before the write starts, so they are in place
        // before any reply arrives.
        sendLocation = iLocation
        sendValue = iValue

        getLoadingDialog().showAndMsg(getString(R.string.qing_shaohou))
        // A 20000 ms (20 s) timeout is posted before sending, so a write that never gets a reply
        // still runs setOutTimeRunnable.
        handler.postDelayed(setOutTimeRunnable, 20000)
        // The send timer is called with false before this write goes out.
        MainControlActivity.getInstance().startSendTimer(false)
        val byteArraySet = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
        // If no connection exists for the selected address, the safe call skips the send. The
        // loading dialog and timeout are still active in that case.
        ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(byteArraySet)
    }
}

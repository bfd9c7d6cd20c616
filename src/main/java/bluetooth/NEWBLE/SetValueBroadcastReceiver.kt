/*
 * Turns broadcasts from the Bluetooth layer into updates for SetValueActivity: toasts, dialog and
 * view changes, handler timers, and new read requests for the selected device. The rename result
 * is checked first for the currently selected device, whatever screen is showing, and on success
 * it may upload the name and version data through HttpHelper. Every other action is handled only
 * while MainControlActivity reports view number 2 and the intent's BLE_MAC matches the selected
 * device. Some replies chain on: the BROADCAST_READ_FORCESTART reply posts the D8 runnable, the
 * BROADCAST_READ_CALEFACTION reply sends a read from 0x63, its reply sends a read from 0xdf, and
 * that reply fills view4 and view5.
 */
package bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import bluetooth.SharedPreferencesUtil
import bluetooth.view.CustomSpinner
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smart.datalibrary.data.http.HttpHelper
import java.io.Serializable

class SetValueBroadcastReceiver(activity: SetValueActivity) : BroadcastReceiver() {
    /**
     * Set once in init. The receiver keeps no state of its own, so each branch acts only through
     * this activity's fields, dialogs, views and handlers, and through the ConnectTypeActivity and
     * MainControlActivity singletons as they stand when the broadcast arrives.
     */
    private val activity: SetValueActivity

    init {
        this.activity = activity
    }

    /**
     * Runs two stages in order: the rename result, then the screen-specific actions. An intent
     * goes through both unless the rename stage returns early at the blank-SN check.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getAction().equals("BROADCAST_SEND_CHANGE_NAME", true)) {
            val MAC = intent.getStringExtra("MAC")
            val STATE = intent.getBooleanExtra("STATE", false)
            // The MAC is compared to the selected device's address ignoring case, so a rename
            // result for any other device is ignored.
            if (ConnectTypeActivity.getInstance().nowSelectDevice.address.equals(
                    MAC,
                    true
                )
            ) {
                if (STATE) {
                    activity.showToast(activity.getString(R.string.xiugai_mingcheng_chenggong))
                    // versions must hold at least 12 characters here and 16 below, or substring
                    // throws. Characters 10–11 are read as hex: "03" gives 3 and dismisses the
                    // loading dialog, while "02" or any other value sets isChangeName instead.
                    val majorVersion =
                        ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(
                            10,
                            12
                        )
                    if (majorVersion.toInt(16) == 3) {
                        if (activity.loadingDialog.isShowing()) {
                            activity.loadingDialog.dismiss()
                        }
                    } else {
                        ConnectTypeActivity.getInstance().nowSelectDevice.isChangeName = true  //修改成功
                    }
                    //更新名称到服务器
                    val SnCode: String? =
                        DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode
                    // A blank or whitespace-only SN returns from onReceive itself. The success
                    // toast has already shown, but no upload happens and the screen stage below is
                    // also skipped for this intent.
                    if (SnCode!!.trim().equals("")) {
                        return
                    }
                    val deviceModel: String =
                        if (ConnectTypeActivity.getInstance().nowSelectDevice.isIsb40) "b40" else "b20"
                    val deviceVersion =
                        ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(
                            10,
                            16
                        )
                    // Each two-character pair is read as hex and printed in decimal with no
                    // padding. For example, "030A01" becomes "3.10.1".
                    val version = deviceVersion.substring(0, 2).toInt(16)
                        .toString() + "." + deviceVersion.substring(2, 4)
                        .toInt(16) + "." + deviceVersion.substring(4, 6).toInt(16)
                    // The upload runs only when the stored "isupdate" flag is true. The name sent
                    // is read from the etChangeName field at this moment, not from the intent.
                    if (SharedPreferencesUtil.queryBooleanValue(
                            activity.sharedPreferences,
                            "isupdate"
                        )
                    ) {
                        HttpHelper.getInstance().SaveThing(
                            DemoApplication.getInstance().language,
                            activity.view5.findViewById<EditText>(R.id.etChangeName).text.toString()
                                .trim(),
                            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode,
                            ConnectTypeActivity.getInstance().nowSelectDevice.address,
                            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByApplication,
                            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByMCU,
                            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByMachine,
                            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strProductionTime,
                            ConnectTypeActivity.getInstance().nowSelectDevice.pid,
                            0, version, deviceModel, false,
                            SaveThingCallback()
                        )
                    }
                } else {
                    // On failure only a toast is shown. isChangeName and the loading dialog are
                    // left untouched.
                    activity.showToast(activity.getString(R.string.xiugai_mingcheng_shibai))
                }
            }
        }
        if (MainControlActivity.getInstance() != null && MainControlActivity.getInstance().NowShowViewNumber == 2) {
            // If BLE_MAC is missing, Kotlin's nullable equals returns false, so the intent is
            // dropped just like one from another device.
            if (!intent.getStringExtra("BLE_MAC").equals(
                    ConnectTypeActivity.getInstance().nowSelectDevice.address,
                    true
                )
            ) {
                return
            }
            if (intent.getAction().equals("BROADCAST_RECVPIPE_TYPE_SETINFO", true)) {
                // The result check runs before the five pages are refreshed from the stored data.
                activity.checkSetTheResult(
                    0x80,
                    0xA8,
                    "BROADCAST_RECVPIPE_TYPE_SETINFO"
                )     //校验是否全部都已设置完成
                activity.updatePage1ByData()
                activity.updatePage2ByData()
                activity.updatePage3ByData()
                activity.updatePage4ByData()
                activity.updatePage5ByData()
                // The read request is always built, but it is sent only while timerReadData is set
                // and bleCombination holds a connection for the address. Otherwise ?.let skips it
                // silently.
                val data = CreateCtrDataHelper.getReadDataByLocNumber(0xc9, 3)
                if (MainControlActivity.getInstance().timerReadData != null) {
                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.let {
                        it.startSendData(
                            data
                        )
                    }
                }
            } else if (intent.getAction()
                    .equals("BROADCAST_RECVPIPE_TYPE_PWD", ignoreCase = true)
            ) {
                Log.e("", "onReceive: 接收到密码的回复查询读协议类型数据")
                // Resets the D7 send count to 0 before the D7 runnable is posted to run after 1000
                // ms.
                activity.setD7SendSum(0)
                activity.handler.postDelayed(activity.getD7Runnable(), 1000)
            } else if (intent.getAction().equals("BROADCAST_READ_HISTORY_REPLY", true)) {
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().NowShowViewNumber != 2) return
                // isShowActivity is cleared at the end of this block, so later history replies do
                // nothing until it is set again. isnewactivity also ensures HistoryActivity is
                // started only once per request.
                if (MainControlActivity.getInstance().isShowActivity) { //只有前台运行的时候才响应
                    activity.loadingDialog.dismiss()
                    // removeCallbacks only cancels runnables queued on the same handler, so the
                    // history timeout is removed from mHandler, not handler.
                    activity.mHandler.removeCallbacks(activity.getHistoryTimeOut())
                    if (activity.isnewactivity) {
                        activity.isnewactivity = false
                        // The alarm list is taken from the LiveDataActivity singleton and passed
                        // as a Serializable extra.
                        activity.startActivity(
                            Intent(activity.mContext, HistoryActivity::class.java)
                                .putExtra(
                                    "alarmInfoList",
                                    LiveDataActivity.getInstance().alarmInfoList as Serializable?
                                )
                        )
                    }
                    MainControlActivity.getInstance().isShowActivity = false
                }
            }
            if (intent.getAction().equals("BROADCAST_OTA", true)) {
                val BytesData = intent.getByteArrayExtra("OTA_RECEIVE_DATA")
                // isSendOTAFile decides which worker gets the bytes. The value is stored before
                // isResultCallBack is raised, so a worker waiting on that flag finds the bytes
                // already in place.
                if (activity.isSendOTAFile) { //发送文件的时候
                    if (activity.sendOTAAddrThread != null) {
                        activity.sendOTAAddrThread!!.recvValue = BytesData
                    }
                    if (activity.sendOTAAddrThread != null) {
                        activity.sendOTAAddrThread!!.isResultCallBack = true
                    }
                } else {
                    if (activity.getOTAAddrThread != null) {
                        activity.getOTAAddrThread!!.recvValue = BytesData
                    }
                    if (activity.getOTAAddrThread != null) {
                        activity.getOTAAddrThread!!.isResultCallBack = true
                    }
                }
            }
            if (intent.getAction().equals("BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE", true)
            ) {
                // Both spinners are set from values already parsed into deviceStateMap, not from
                // the intent.
                activity.view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
                    .setSelection(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strCommunicationMode)
                activity.view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
                    .setSelection(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strProtocolType)
                // When the dialog is showing and sendLocation and sendValue are both 0, nothing is
                // waiting on a write. The reply is then treated as a plain read: the timeout is
                // cancelled and a success toast is shown. Otherwise writeReply is set and the
                // 0xD1/0xD2 result is checked.
                if (activity.loadingDialog.isShowing &&
                    activity.sendLocation == 0 &&
                    activity.sendValue == 0
                ) {   //如果弹窗已经显示，并且发送完成，则提示读取成功
                    activity.loadingDialog.dismiss()
                    activity.handler.removeCallbacks(activity.getSetOutTimeRunnable())
                    activity.showToast(activity.getString(R.string.duqu_chenggong))
                } else {
                    activity.writeReply = true
                    activity.checkSetTheResult(
                        0xD1,
                        0xD2,
                        "BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE"
                    )
                }
            }
            if (intent.getAction()
                    .equals("BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE", true)
            ) {
                Log.e("TAG", "onReceive: 设置页面收到写通讯方式和协议类型的广播")
                activity.writeReply = true
                // Acknowledges the write by scheduling the D1D2 runnable on mHandler after 1000
                // ms.
                activity.mHandler.postDelayed(activity.getD1D2Runnable(), 1000)
            }
            //遥控开启
            if (intent.getAction().equals("BROADCAST_READ_FORCESTART", true)) {
                // The D7 reply has arrived, so the pending D7 retry is cancelled.
                activity.handler.removeCallbacks(activity.getD7Runnable())
                Log.e(
                    "TAG", "onReceive: 上层收到0XD7的回复" +
                            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.forceStart
                )
                // Removing before posting leaves exactly one D8 run queued, and it runs at once.
                activity.handler.removeCallbacks(activity.getD8Runnable())
                activity.handler.post(activity.getD8Runnable())

                //显示倒计时弹窗
                val TimeInt: Int =
                    DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.forceStart
                // The countdown is shown only for values from 1 to 180 inclusive. With 0 or
                // anything above 180, the timeout and dialogs are left as they are.
                if (TimeInt in 1..180) {
                    activity.handler.removeCallbacks(activity.getSetOutTimeRunnable())
                    if (activity.loadingDialog.isShowing) {
                        activity.loadingDialog.dismiss()
                    }
                    // The time is set only when the window opens, so repeated replies never reset
                    // a countdown that is already running.
                    if (!activity.areaCountDownWindow.isShowing) {
                        activity.areaCountDownWindow.show()
                        activity.areaCountDownWindow.setTime(
                            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.forceStart
                        )
                    }
                }
            }
            //加热开启
            if (intent.getAction().equals("BROADCAST_READ_CALEFACTION", true)) {
                // Cancels the D8 retry now that its reply is here.
                activity.handler.removeCallbacks(activity.getD8Runnable())
                Log.e(
                    "TAG", "onReceive: 上层收到0XD8的回复" +
                            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.calefaction
                )
                if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.calefaction) {
                    activity.view5.findViewById<ImageView>(R.id.imgJiaReSwitch)
                        .setImageResource(R.drawable.img_switch_open)
                } else {
                    activity.view5.findViewById<ImageView>(R.id.imgJiaReSwitch)
                        .setImageResource(R.drawable.img_switch_close)
                }
                // The result check runs only while the loading dialog is up, so refreshes with no
                // dialog open only update the switch image.
                if (activity.loadingDialog.isShowing) {
                    activity.checkSetTheResult(
                        0xD8,
                        0xD8,
                        "BROADCAST_READ_CALEFACTION"
                    )
                }

                //从0x63开始读取28个位置
                val data = CreateCtrDataHelper.getReadDataByLocNumber(0x63, 0x1C)
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.let {
                    it.startSendData(
                        data
                    )
                }
            }
            // Continues the read chain: after the block starting at 0x63 is answered, this
            // requests 0x11 positions from 0xdf.
            if (intent.getAction().equals("BROADCAST_READ_BLE_63_7E", true)) {
                val data = CreateCtrDataHelper.getReadDataByLocNumber(0xdf, 0x11)
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.let {
                    it.startSendData(
                        data
                    )
                }
            }
            //加热温度
            if (intent.getAction().equals("BROADCAST_READ_BLE_DF_EF", true)) {
                // 0xFFFF means no value and shows "--". Any other raw value is shown minus 40; for
                // example, 65 shows "25℃".
                if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.jiarekaiqiwendu == 0xFFFF) {
                    activity.view4.findViewById<TextView>(R.id.tvjiarekaiqiwendu)
                        .setText("--")
                } else {
                    activity.view4.findViewById<TextView>(R.id.tvjiarekaiqiwendu).setText(
                        (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.jiarekaiqiwendu - 40).toString() + "℃"
                    )
                }
                val yaochiluoji: String? =
                    DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.yaochiluoji
                // Matching is exact and case-sensitive against five four-character strings. Any
                // other value, including lowercase forms, shows "--".
                if (yaochiluoji!!.equals("0055")) {
                    activity.view5.findViewById<TextView>(R.id.tvyaochixianshi)
                        .setText(activity.getString(R.string.jinzhi))
                } else if (yaochiluoji.equals("00A5")) {
                    activity.view5.findViewById<TextView>(R.id.tvyaochixianshi)
                        .setText(activity.getString(R.string.kong_fangdian_gen_xiumian))
                } else if (yaochiluoji.equals("005A")) {
                    activity.view5.findViewById<TextView>(R.id.tvyaochixianshi)
                        .setText(activity.getString(R.string.kong_fangdian))
                } else if (yaochiluoji.equals("00AA")) {
                    activity.view5.findViewById<TextView>(R.id.tvyaochixianshi)
                        .setText(activity.getString(R.string.kong_chongdian_gen_fangdian))
                } else if (yaochiluoji.equals("00A6")) {
                    activity.view5.findViewById<TextView>(R.id.tvyaochixianshi)
                        .setText(activity.getString(R.string.kong_chongfangdian_gen_xiumian))
                } else {
                    activity.view5.findViewById<TextView>(R.id.tvyaochixianshi)
                        .setText("--")
                }

                //均衡启用开关
                if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.junhengbaobanbenqiyongkaiguan == 0) { //关闭
                    // Only 0 shows the closed switch. Any nonzero value shows it open.
                    activity.view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu)
                        .setImageResource(R.drawable.img_switch_close)
                } else {
                    activity.view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu)
                        .setImageResource(R.drawable.img_switch_open)
                }
                // As above, the result check runs only while the loading dialog is showing.
                if (activity.loadingDialog.isShowing) {
                    activity.checkSetTheResult(
                        0xdf,
                        0xef,
                        "BROADCAST_READ_BLE_DF_EF"
                    )
                }
            }
            //重新发送遥控开启指令
            if (intent.getAction().equals("BROADCAST_WRITE_FORCESTART", true)) {
                // Marks that a write reply arrived and schedules the D7 runnable after 1000 ms.
                activity.writeReply = true
                activity.handler.postDelayed(activity.getD7Runnable(), 1000)
            }
            //重新发送加热开启指令
            if (intent.getAction().equals("BROADCAST_WRITE_CALEFACTION", true)) {
                // Same as the previous write reply, but schedules the D8 runnable after 1000 ms.
                activity.writeReply = true
                activity.handler.postDelayed(activity.getD8Runnable(), 1000)
            }
            //写数据的回复广播
            if (intent.getAction().equals("BROADCAST_BMS_WRITE_DATA", true)) {
                activity.writeReply = true
                // Removing before posting restarts the 500 ms timer rather than queueing a second
                // run.
                activity.handler.removeCallbacks(activity.getTimeRunnable())
                activity.handler.postDelayed(activity.getTimeRunnable(), 500)


                //获取设置的返回数据
                val readdata: String = intent.getStringExtra("D206").toString()
                // "F2", ignoring case, is taken as success. The dialog is closed, the timeout is
                // cancelled, and sendLocation, sendValue and writeReply are reset. This restores
                // the "nothing pending" state that the read branch at
                // BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE checks.
                if (readdata.equals("F2", true)) {
                    if (activity.loadingDialog.isShowing) {
                        activity.loadingDialog.dismiss()
                    }
                    activity.showToast(activity.getString(R.string.shezhi_chenggong))
                    activity.handler.removeCallbacks(activity.getSetOutTimeRunnable())
                    activity.sendLocation = 0
                    activity.sendValue = 0
                    activity.writeReply = false

                }
            }
        }
    }
}

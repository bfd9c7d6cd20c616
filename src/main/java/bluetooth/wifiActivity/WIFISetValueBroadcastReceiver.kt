/*
 * Reacts to broadcasts about the currently selected device and pushes the results into its
 * WIFISetValueActivity owner. A rename result shows a toast. If the stored "isupdate" flag is
 * true, it also saves the new name and the device's stored SN and version fields through
 * HttpHelper. Every other action is handled only while the main control activity shows view number
 * 2 and the broadcast's BLE_MAC matches the selected iotId. Those broadcasts refresh pages, feed
 * OTA threads, or settle the owner's pending set through its loading dialog, handler runnables and
 * send location/value. Device fields come from DataAnalysisHelper.deviceStateMap keyed by that
 * iotId with !!, so a missing entry throws.
 */
package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import bluetooth.SharedPreferencesUtil
import bluetooth.view.CustomSpinner
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smart.datalibrary.data.http.HttpHelper
import alterio.HomeFragment

/**
 * Keeps no state of its own and reads or changes the owner activity's fields and methods directly.
 */
internal class WIFISetValueBroadcastReceiver(internal val owner: WIFISetValueActivity) : BroadcastReceiver() {
    //广播接收者
    override fun onReceive(context: Context, intent: Intent) {
        //修改名称的结果
        if (intent.action.equals("BROADCAST_SEND_CHANGE_NAME", ignoreCase = true)) {
            // The rename result uses the "MAC" extra, not "BLE_MAC". It is handled before the page
            // and device check below, so it runs on any page.
            val mac = intent.getStringExtra("MAC")
            // A missing STATE extra defaults to false and is reported as a failed rename.
            val state = intent.getBooleanExtra("STATE", false)
            if (HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId.equals(mac, ignoreCase = true)) {
                if (state) {
                    owner.showToast(owner.getString(R.string.xiugai_mingcheng_chenggong))
                    // deviceType is 2 only when the productKey equals this one fixed key, ignoring
                    // case, and 1 for any other product.
                    val deviceType: Int = if (HomeFragment.getInstance().nowCkDeviceInfoBean!!.productKey.equals("a1tL1peZPEG", ignoreCase = true)) {
                        2
                    }else{
                        1
                    }
                    // With "isupdate" not set to true, a successful rename only shows the toast
                    // and nothing is saved to the server.
                    if (SharedPreferencesUtil.queryBooleanValue(owner.sharedPreferences, "isupdate")) {
                        // The name sent is the trimmed current text of etChangeName in view5, so
                        // that field must still hold the entered name when this reply arrives; the
                        // reply goes to SaveThingCallBack with this receiver.
                        HttpHelper.getInstance()
                            .SaveThing(DemoApplication.getInstance().language,
                                owner.view5.findViewById<EditText>(R.id.etChangeName).text.toString().trim(),
                                DataAnalysisHelper.deviceStateMap[
                                        HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                                ]!!.SNCode,
                                "",
                                DataAnalysisHelper.deviceStateMap[
                                        HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                                ]!!.strVersionByApplication,
                                DataAnalysisHelper.deviceStateMap[
                                        HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                                ]!!.strVersionByMCU,
                                DataAnalysisHelper.deviceStateMap[
                                        HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                                ]!!.strVersionByMachine,
                                DataAnalysisHelper.deviceStateMap[
                                        HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                                ]!!.strProductionTime,
                                "",
                                deviceType,
                                "",
                                "",
                                false,
                                SaveThingCallBack(this)
                            )
                    }
                } else {
                    owner.showToast(owner.getString(R.string.xiugai_mingcheng_shibai))
                }
            }
        }
        //如果当前显示的是第2个页面
        if (WIFIMainControlActivity.getInstance() != null && WIFIMainControlActivity.getInstance()!!.NowShowViewNumber == 2) {
            //判断是不是该设备的广播
            val thisiotid = intent.getStringExtra("BLE_MAC")
            // Broadcasts whose BLE_MAC does not match the selected device's iotId stop here, so
            // none of the handlers below see other devices' data.
            if (!thisiotid.equals(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, ignoreCase = true)) {
                return
            }
            //报数据
            if (intent.action.equals("BROADCAST_BMS_ALI_DATA_80TOEF", ignoreCase = true)) {
                if (WIFIMainControlActivity.getInstance() == null || WIFIMainControlActivity.getInstance()!!.NowShowViewNumber != 2) {
                    return
                }
                // All five pages are refreshed from the new report before checkSetTheResult runs,
                // so the pages already show the reported values when a pending set is judged.
                owner.updatePage1ByData()
                owner.updatePage2ByData()
                owner.updatePage3ByData()
                owner.updatePage4ByData()
                owner.updatePage5ByData()
                // Passes the pair 128 and 239 with this action name, so the owner can match a
                // pending set against this data report.
                owner.checkSetTheResult(
                    128,
                    239,
                    "BROADCAST_BMS_ALI_DATA_80TOEF"
                )
                // The communication-mode click listener sets this flag after a confirmed write.
                // The next data report copies the device's reported values into both spinners
                // once, then clears the flag so later reports leave the user's selection alone.
                if (owner.isSetProtocolTypeCommunicationMode) {
                    val spiCommunicationMode = owner.view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
                    spiCommunicationMode.setSelection(DataAnalysisHelper.deviceStateMap[
                            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strCommunicationMode)
                    val spiProtocolType = owner.view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
                    spiProtocolType.setSelection(DataAnalysisHelper.deviceStateMap[
                            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strProtocolType)
                    owner.isSetProtocolTypeCommunicationMode = false
                }
                //加热
                if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.calefaction) {
                    owner.view5.findViewById<ImageView>(R.id.imgJiaReSwitch)
                        .setImageResource(R.drawable.img_switch_open)
                    Log.e("设置加热开关的UI", "打开 ")
                } else {
                    owner.view5.findViewById<ImageView>(R.id.imgJiaReSwitch)
                        .setImageResource(R.drawable.img_switch_close)
                    Log.e("设置加热开关的UI", "关闭 ")
                }
            }
            //升级
            if (intent.action.equals("BROADCAST_OTA", ignoreCase = true)) {
                //获取返回的数据
                val receiveData = intent.getByteArrayExtra("OTA_RECEIVE_DATA")
                // isSendOTAFile picks which thread gets the reply. recvValue is stored before
                // isResultCallBack is raised, so the data is in place once the flag is true; a
                // null thread drops the reply.
                if (owner.isSendOTAFile) {     //发送ota文件
                    if (owner.sendOTAAddrThread != null) {
                        owner.sendOTAAddrThread!!.recvValue = receiveData
                    }
                    if (owner.sendOTAAddrThread != null) {
                        owner.sendOTAAddrThread!!.isResultCallBack = true
                    }
                } else { //获取ota的首地址
                    if (owner.getOTAAddrThread != null) {
                        owner.getOTAAddrThread!!.recvValue = receiveData
                    }
                    if (owner.getOTAAddrThread != null) {
                        owner.getOTAAddrThread!!.isResultCallBack = true
                    }
                }
            }
            //读通讯方式和协议类型
            if (intent.action.equals("BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE", ignoreCase = true)) {
                //给spinner赋值
                val spiCommunicationMode = owner.view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
                spiCommunicationMode.setSelection(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strCommunicationMode)
                val spiProtocolType = owner.view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
                spiProtocolType.setSelection(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strProtocolType)
                //如果是app的通讯方式和协议类型赋值成功
                if (owner.loadingDialog.isShowing && owner.getSendLocation() == 0 && owner.getSendValue() == 0) {
                    owner.loadingDialog.dismiss()
                    owner.handler.removeCallbacks(owner.setOutTimeRunnable)
                    owner.showToast(owner.getString(R.string.duqu_chenggong))
                } else //独立判断设置结果
                {
                    owner.checkSetTheResult(
                        209,
                        210,
                        "BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE"
                    )
                }
            }
            //写通讯方式和协议类型的回复，延时后读回
            if (intent.action.equals("BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE", ignoreCase = true)) {
                // Write reply for communication mode and protocol type: the pending timeRunnable
                // is cancelled and reposted at 3000 ms. The read-back runnable goes out at 1000
                // ms, so the read is sent about 2 s before the timeout runnable fires.
                Log.e(owner.TAG, "onReceive: 设置页面收到写通讯方式和协议类型的广播")
                owner.setWriteReply(true)
                owner.handler.removeCallbacks(owner.timeRunnable)
                owner.handler.postDelayed(owner.getD1D2Runnable(), 1000)
                owner.handler.postDelayed(owner.timeRunnable, 3000)
            }
            //写强制启动的回复
            if (intent.action.equals("BROADCAST_WRITE_FORCESTART", ignoreCase = true)) {
                // A force-start write reply is checked against location 215 alone, passed as both
                // bounds.
                owner.setWriteReply(true)
                owner.checkSetTheResult(
                    215,
                    215,
                    "BROADCAST_WRITE_FORCESTART"
                )
            }
            // A generic write reply restarts timeRunnable at 2000 ms. Only a D206 extra equal to
            // "F2", ignoring case, completes the set; a missing extra becomes the string "null"
            // and does not match.
            if (intent.action.equals("BROADCAST_BMS_WRITE_DATA", ignoreCase = true)) {
                owner.setWriteReply(true)
                owner.handler.removeCallbacks(owner.timeRunnable)
                owner.handler.postDelayed(owner.timeRunnable, 2000)
                if (intent.getStringExtra("D206").toString().equals("F2", ignoreCase = true)) {
                    if (owner.loadingDialog.isShowing) {
                        owner.loadingDialog.dismiss()
                    }
                    owner.showToast(owner.getString(R.string.shezhi_chenggong))
                    Log.e(owner.TAG, "checkSetTheResult:    +++++++??????")
                    owner.handler.removeCallbacks(owner.setOutTimeRunnable)
                    // Resetting send location and value to 0 is what lets a later
                    // communication-mode read reply be treated as a plain app read rather than a
                    // set result.
                    owner.setSendLocation(0)
                    owner.setSendValue(0)
                    owner.setWriteReply(false)
                }
            }
        }
    }
}

/*
 * On each resume, sends two read frames to the selected device through its entry in
 * ConnectTypeActivity's bleCombination map. Replies arrive as broadcasts, and the receiver
 * refreshes the state text and the switch image from the device's entry in
 * DataAnalysisHelper.deviceStateMap. A tap on the switch writes the opposite of the stored value
 * and shows a loading dialog, which the next settings reply closes. A write reply with "CF" in
 * D206 triggers a fresh settings read, so the image follows what the device reports rather than
 * the tap.
 */
package bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper

/**
 * 主动均衡：显示均衡状态（0x3E 起 9 个，QUERY_JUNHENG_STATE）和均衡开关设置（0xCC 起 5 个，QUERY_JUNHENG_SET），
 * 点击开关写 0xCF（1 开，0 关），写入回复后重新读取设置
 */
class ZhuDongJunHengActivity : BaseActivity() {

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val address = ConnectTypeActivity.getInstance().nowSelectDevice.address
            // Broadcasts for other devices are dropped; the MAC comparison ignores case.
            if (!address.equals(intent.getStringExtra("BLE_MAC"), true)) return
            // If there is no parsed data for this device yet, nothing on screen is updated.
            val deviceInfo = DataAnalysisHelper.deviceStateMap[address] ?: return
            when (intent.action) {
                "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE" -> {
                    findViewById<TextView>(R.id.tvJunHengState).setText(if (deviceInfo.isJunHengOpen) R.string.junheng_on else R.string.junheng_off)
                }
                "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET" -> {
                    // Closed on every settings reply, including the one answering onResume's read.
                    loadingDialog.dismiss()
                    findViewById<ImageView>(R.id.imgJunHengSwitch).setImageResource(
                        if (deviceInfo.isJunHengKaiGuanValue) R.drawable.img_switch_open else R.drawable.img_switch_close)
                }
                "BROADCAST_BMS_WRITE_DATA" -> {
                    // Only the reply to the 0xCF write leads to a re-read; write replies for other
                    // locations are ignored.
                    if ("CF".equals(intent.getStringExtra("D206"), true)) readJunHeng()
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setContentView(R.layout.activity_zhu_dong_jun_heng)
    }

    override fun initListeners(savedInstanceState: Bundle?) {
        super.initListeners(savedInstanceState)
        findViewById<ImageView>(R.id.imgJunHengSwitch).setOnClickListener {
            val deviceInfo = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]
                ?: return@setOnClickListener
            // Toggles from the last reported value: on (true) writes 0, off writes 1.
            val value = if (deviceInfo.isJunHengKaiGuanValue) 0 else 1
            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            send(CreateCtrDataHelper.getWriteDataByLocNumber(0xCF, value))
        }
        val filter = IntentFilter()
        filter.addAction("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE")
        filter.addAction("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET")
        filter.addAction("BROADCAST_BMS_WRITE_DATA")
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(this, broadcastReceiver, filter)
    }

    override fun onResume() {
        super.onResume()
        send(CreateCtrDataHelper.getReadDataByLocNumber(0x3E, 9))
        readJunHeng()
    }

    private fun readJunHeng() {
        send(CreateCtrDataHelper.getReadDataByLocNumber(0xCC, 5))
    }

    private fun send(frame: String) {
        // If the device has no entry in bleCombination, nothing is sent.
        ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(frame)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops broadcasts from reaching this screen after it is destroyed.
        unregisterReceiver(broadcastReceiver)
    }
}

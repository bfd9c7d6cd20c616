/*
 * Shows and toggles active balancing for the selected device. One receiver handles five broadcast
 * actions. State replies update the status text. Switch replies update the switch image and close
 * the loading dialog. A write reply for CF starts a fresh read. Reads go through the main control
 * screen's send timer, on every resume and after a switch write; the toggle itself goes straight
 * to the device as one write frame.
 */
package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper

import alterio.BaseActivity
import alterio.HomeFragment

/**
 * 主动均衡（WIFI）：显示均衡状态（0x3E 起，在 0x00~0x7D 的回复里）和均衡开关（0xCC 起，在 0x80~0xEF 的回复里），
 * 点击开关写 0xCF（1 开，0 关），写入回复后重新读取
 */
class WIFIZhuDongJunHengActivity : BaseActivity() {

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The selected device is looked up on each broadcast, not kept in a field.
            val iotId = HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
            if (!iotId.equals(intent.getStringExtra("BLE_MAC"), true)) return
            // With no state yet for the device there is nothing to show, so the broadcast is
            // dropped.
            val deviceInfo = DataAnalysisHelper.deviceStateMap[iotId] ?: return
            when (intent.action) {
                "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE", "BROADCAST_BMS_ALI_DATA_00TO7E" -> {
                    findViewById<TextView>(R.id.tvJunHengState).setText(if (deviceInfo.isJunHengOpen) R.string.junheng_on else R.string.junheng_off)
                }
                "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET", "BROADCAST_BMS_ALI_DATA_80TOEF" -> {
                    // Any reply that carries the switch value closes the loading dialog, including
                    // reads not started by a tap.
                    loadingDialog.dismiss()
                    findViewById<ImageView>(R.id.imgJunHengSwitch).setImageResource(
                        if (deviceInfo.isJunHengKaiGuanValue) R.drawable.img_switch_open else R.drawable.img_switch_close)
                }
                "BROADCAST_BMS_WRITE_DATA" -> {
                    // Only a write reply whose D206 extra is "CF", in any case, leads to a
                    // re-read; that matches the 0xCF write from the switch.
                    if ("CF".equals(intent.getStringExtra("D206"), true)) readJunHeng()
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_zhu_dong_jun_heng)
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.imgJunHengSwitch).setOnClickListener {
            // Without a state entry the tap does nothing, and no dialog opens.
            val deviceInfo = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]
                ?: return@setOnClickListener
            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            // Writes the opposite of the last known switch value: on sends 0, off sends 1.
            send(CreateCtrDataHelper.getWriteDataByLocNumber(0xCF, if (deviceInfo.isJunHengKaiGuanValue) 0 else 1))
        }
        // These five actions are the ones handled in the receiver's when block.
        val filter = IntentFilter()
        filter.addAction("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE")
        filter.addAction("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET")
        filter.addAction("BROADCAST_BMS_WRITE_DATA")
        filter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")
        filter.addAction("BROADCAST_BMS_ALI_DATA_80TOEF")
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(this, broadcastReceiver, filter)
    }

    override fun onResume() {
        super.onResume()
        // Reads again on every return to the screen, so values changed while away are shown.
        readJunHeng()
    }

    /** One read cycle through the control screen (0x80.. then 0x00..): one frame at a time reaches the cloud. */
    private fun readJunHeng() {
        WIFIMainControlActivity.getInstance().startSendTimer(true)
    }

    private fun send(frame: String) {
        // Sent by the selected device's iotId, the same id the receiver filters on.
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, frame)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registerAppReceiver call made in initListeners.
        unregisterReceiver(broadcastReceiver)
    }
}

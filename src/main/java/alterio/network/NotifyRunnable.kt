/*
 * Decodes one BLE notification as UTF-8 text and moves provisioning on through plain substring
 * matches on the activity held by the handler. An OK or already-configured reply stores the device
 * name. A Wi-Fi report advances the step and saves the password under a key built from the SSID. A
 * cloud report drops the BLE link and queues binding.
 */
package alterio.network

import android.util.Log
import com.aliyun.iot.ilop.demo.DemoApplication
import alterio.bleTool.ClientManager
import java.nio.charset.StandardCharsets

/**
 * 处理蓝牙通知收到的数据
 */
internal class NotifyRunnable(private val handler: NotifyResponseHandler, private val value: ByteArray) : Runnable {
    override fun run() {
        val strd = String(value, StandardCharsets.UTF_8)
        Log.e(handler.activity.TAG, "接收数据:" + strd)
        if (strd.contains(",\"reply\":\"OK\",") || strd.contains(",\"reply\":\"has configured!!\"")) {
            // Takes the text after ,"DN":" (7 characters) and drops the last two characters, so
            // {"id":1,"reply":"OK","DN":"abc"} yields abc.
            handler.activity.receiveDN = strd.substring(strd.indexOf(",\"DN\":\"", 0) + 7, strd.length - 2)
        } else if (strd.contains("\"report\":\"CONN_WIFI_OK\"")) {
            Log.e(handler.activity.TAG, "onNotify: 连上路由器了，开始连服务器...")
            handler.activity.updatStep(handler.activity.TYPE_WAIT_CONNECT_CLOUD)
            DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_CONNECT_WIFI_SSID+" + handler.activity.strSSID, handler.activity.strPWD)
        } else if (strd.contains("\"report\":\"CONN_CLOUD_OK\"")) {
            Log.e(handler.activity.TAG, "onNotify: 设备上云了")
            ClientManager.getClient().unregisterConnectStatusListener(handler.activity.strBleMacAddress, handler.activity.mConnectStatusListener)
            ClientManager.getClient().disconnect(handler.activity.strBleMacAddress)
            handler.activity.updatStep(handler.activity.TYPE_WAIT_BIND_DEV)
            handler.activity.mHandler.postDelayed(handler.activity.runnableBindDev, 3000)
        }
    }

}

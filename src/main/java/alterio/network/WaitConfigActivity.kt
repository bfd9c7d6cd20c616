/*
 * Runs BLE-assisted Wi-Fi provisioning for the device picked on the scan screen, then binds it to
 * the user's account and opens a result screen. It connects over BLE, finds the ff00 service,
 * subscribes to ff01 notifications and requests a 512-byte MTU. The MTU answer writes the SSID and
 * password JSON to ff02. Replies come back through the notification handler, which stores the
 * device name and advances the shown step, and the bind request is retried every three seconds.
 * One one-second tick caps all stages at about 100 seconds, and outcomes go through
 * configResultDialog, which shows a result only once.
 */
package alterio.network

import android.bluetooth.BluetoothGatt.GATT_SUCCESS
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.Constants.STATUS_CONNECTED
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleMtuResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import org.json.JSONObject
import alterio.BaseActivity
import alterio.bleTool.ClientManager
import alterio.data.ProductInfo
import alterio.myView.AreaAddWindowHint
import java.util.UUID

class WaitConfigActivity:BaseActivity() {
    /**
     * Filled from the launching intent. The notification code reads both fields to save the
     * password once the device reports joining Wi-Fi.
     */
    var strSSID = ""
    var strPWD = ""
    /**
     * Seconds since provisioning started, advanced by runnableTimeOut. Bind retries stop once it
     * reaches 100.
     */
    private var iNowWaitTime = 0
    /**
     * True only while connect() is in flight, so the status listener stays silent during the
     * library's own connect retries.
     */
    private var connecting = false
    val TAG = "WaitConfigActivity"
    /**
     * Step codes for updatStep, in the order the flow reaches them: 1 connect to device, 2 send
     * Wi-Fi settings, 3 wait for cloud, 4 bind.
     */
    private val TYPE_WAIT_CONNECT_DEV = 1
    private val TYPE_WAIT_CONFIG_DEV = 2
    val TYPE_WAIT_CONNECT_CLOUD = 3
    val TYPE_WAIT_BIND_DEV = 4
    private val runnableTimeOut: Runnable = object : Runnable {
        override fun run() {
            // The first run is posted straight away, so the counter is 1 at start and passes 100
            // after about 100 seconds. The label shows it as a percentage, e.g. 37 ticks gives
            // "37%".
            iNowWaitTime++
            if (iNowWaitTime > 100) {
                Log.e(TAG, "配网超时了...")
                // Rescheduling stops here, and configResultDialog also removes this runnable from
                // the handler.
                configResultDialog(false,getString(R.string.peiwang_chaoshi), "-999")
            } else {
                val tvTime = findViewById<View>(R.id.tvTime) as TextView
                tvTime.setText(iNowWaitTime.toString() + "%")
                mHandler.postDelayed(this, 1000)
            }
        }
    }
    var strBleMacAddress = ""
    /**
     * Reports any non-connected status that arrives after the connect call has finished, including
     * a drop during provisioning. The notification code unregisters it before its own disconnect,
     * so that disconnect is not reported.
     */
    val mConnectStatusListener: BleConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            Log.e(TAG, "onConnectStatusChanged: 蓝牙监听有变化")
            if (!connecting) {
                if (status == STATUS_CONNECTED) {
                    Log.e(TAG, "蓝牙连接成功")
                } else {
                    Log.e(TAG, "蓝牙连接失败")
                    ClientManager.getClient()
                            .unregisterConnectStatusListener(mac, this)
                    // The result screen gets the failure code as "ble_" followed by the status
                    // number.
                    configResultDialog(false, getString(R.string.lianjie_shibai), "ble_$status")
                }
            }
        }
    }
    /**
     * Service that holds the two characteristics below. getProFileInfo matches it against the
     * discovered profile, ignoring case.
     */
    private val UUID_BY_SERVER_3432 = "0000ff00-0000-1000-8000-00805f9b34fb"
    /**
     * Subscribed for notifications; it carries the device's JSON replies and reports.
     */
    private val UUID_BY_READ_3432 = "0000ff01-0000-1000-8000-00805f9b34fb"
    /**
     * Receives the Wi-Fi configuration command.
     */
    private val UUID_BY_WRITE_3432 = "0000ff02-0000-1000-8000-00805f9b34fb"
    /**
     * Set by getProFileInfo from the discovered profile. If the service is absent it stays null
     * and no MTU request or write is made.
     */
    var mService: UUID? = null
    private var mCharacterWrite: UUID? = null
    var mCharacterRead: UUID? = null
    /**
     * Device name cut out of the device's OK reply by the notification code, then sent as
     * deviceName when binding.
     */
    var receiveDN = ""
    /**
     * Subscribed to the read characteristic in getProFileInfo.
     */
    private val mNotifyRsp: BleNotifyResponse = NotifyResponseHandler(this)

    /**
     * MTU 请求成功后发送配网命令
     */
    val mMtuResponse = BleMtuResponse { code, mtu ->
        if (code == GATT_SUCCESS) {
            // The MTU answer arrives only after the connection and the characteristic lookup, so
            // the flow moves on to step 2 here.
            updatStep(TYPE_WAIT_CONFIG_DEV)
            Log.e(TAG, "request mtu success,!!!!!!!!! MTU = $mtu!!!!!!!!")
            // Example: ssid my"net and pwd a\b give
            // {"cmd":"WiFi_Config","params":{"ssid":"my\"net","pwd":"a\\b"}}.
            val strCmd = "{\"cmd\":\"WiFi_Config\",\"params\":{\"ssid\":\"${jsonEscape(strSSID)}\",\"pwd\":\"${jsonEscape(strPWD)}\"}}"
            // The password is replaced by *** before logging. The replace searches for the same
            // escaped text that was built into the command.
            Log.e(TAG, "发送蓝牙配网的指令" + strCmd.replace("\"pwd\":\"${jsonEscape(strPWD)}\"", "\"pwd\":\"***\""))
            ClientManager.getClient().write(strBleMacAddress, mService, mCharacterWrite, strCmd.toByteArray(), mWriteRsp)
            Log.e(TAG, "发送蓝牙配网的指令" + strCmd.toByteArray())
        } else {
            Log.e(TAG, "request mtu failed")
            // Only disconnects. Any report then comes from the status listener, which is still
            // registered with connecting false.
            ClientManager.getClient().disconnect(strBleMacAddress)
        }
    }
    private fun jsonEscape(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when {
                c == '"' || c == '\\' -> sb.append('\\').append(c)
                c < ' ' -> sb.append(String.format("\\u%04x", c.toInt()))
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
    /**
     * Only logs. A failed write shows no result until the timeout or the status listener ends the
     * run.
     */
    private val mWriteRsp = BleWriteResponse { code ->
        if (code == GATT_SUCCESS) {
            Log.e(TAG, "数据发送成功！")
        } else {
            Log.e(TAG, "数据发送失败！code：" + Code.toString(code))
        }
    }
    /**
     * Posted three seconds after the device reports cloud login, and again three seconds after
     * each failed bind.
     */
    val runnableBindDev: Runnable = object : Runnable {
        override fun run() {
            Log.e(TAG, "开始绑定设备:$receiveDN")
            Log.e(TAG, "initView: ++++++++++++----------")
            // A retry posted by a reply that came after the screen closed binds nothing.
            if (!isDestroyed) bindDeviceInternal(ProductInfo.TYPE_DALY_WIFI.getStrProductKey(), receiveDN)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wait_config)
        // getStringExtra returns null for a missing extra, and toString turns that null into the
        // text "null".
        strSSID = intent.getStringExtra("strSSID").toString()
        strPWD = intent.getStringExtra("strPWD").toString()
        initView()
        startBLEAssistConfigNetworkInfo()
    }

    private fun initView() {
        //一圈360度,逆时针
        val rotateAnimation = RotateAnimation(360f, 0f, 1, 0.5f, 1, 0.5f)
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 2000
        rotateAnimation.repeatCount = -1
        rotateAnimation.fillAfter = true
        rotateAnimation.startOffset = 10
        findViewById<View>(R.id.imgWait).startAnimation(rotateAnimation)
        findViewById<TextView>(R.id.tvDelete).setOnClickListener { onCancelConfig() }
    }

    /**
     * BLE callbacks call this too, so the view work is posted to the UI thread. Each call resets
     * all four rows to grey waiting icons, then turns earlier steps green and swaps the current
     * step's icon for its gif. For example, state 3 turns rows 1 and 2 green and animates row 3.
     * An unknown state leaves every row waiting.
     */
    fun updatStep(state: Int) {
        runOnUiThread {
            findViewById<View>(R.id.imgConnectDev).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.imgConfigNetwork).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.imgConnectCloud).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.imgBindDev).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.imgConnectDev).setImageResource(R.drawable.img_config_wait)
            findViewById<ImageView>(R.id.imgConfigNetwork).setImageResource(R.drawable.img_config_wait)
            findViewById<ImageView>(R.id.imgConnectCloud).setImageResource(R.drawable.img_config_wait)
            findViewById<ImageView>(R.id.imgBindDev).setImageResource(R.drawable.img_config_wait)
            findViewById<TextView>(R.id.tvConnectDev).setTextColor(resources.getColor(R.color.color_999999))
            findViewById<TextView>(R.id.tvConfigNetwork).setTextColor(resources.getColor(R.color.color_999999))
            findViewById<TextView>(R.id.tvConnectCloud).setTextColor(resources.getColor(R.color.color_999999))
            findViewById<TextView>(R.id.tvBindDev).setTextColor(resources.getColor(R.color.color_999999))
            findViewById<View>(R.id.gifConnection).setVisibility(View.GONE)
            findViewById<View>(R.id.gifConfigNetwork).setVisibility(View.GONE)
            findViewById<View>(R.id.gifConnectCloud).setVisibility(View.GONE)
            findViewById<View>(R.id.gifBindDev).setVisibility(View.GONE)
            if (state == TYPE_WAIT_CONNECT_DEV) {
                findViewById<View>(R.id.gifConnection).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.imgConnectDev).setVisibility(View.GONE)
            } else if (state == TYPE_WAIT_CONFIG_DEV) {
                findViewById<View>(R.id.imgConnectDev).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.imgConnectDev).setImageResource(R.drawable.img_config_ok_green)
                findViewById<TextView>(R.id.tvConnectDev).setTextColor(resources.getColor(R.color.green_24B21D))
                findViewById<View>(R.id.gifConfigNetwork).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.imgConfigNetwork).setVisibility(View.GONE)
            } else if (state == TYPE_WAIT_CONNECT_CLOUD) {
                findViewById<View>(R.id.imgConnectDev).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.imgConnectDev).setImageResource(R.drawable.img_config_ok_green)
                findViewById<TextView>(R.id.tvConnectDev).setTextColor(resources.getColor(R.color.green_24B21D))
                findViewById<View>(R.id.imgConfigNetwork).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.imgConfigNetwork).setImageResource(R.drawable.img_config_ok_green)
                findViewById<TextView>(R.id.tvConfigNetwork).setTextColor(resources.getColor(R.color.green_24B21D))
                findViewById<View>(R.id.gifConnectCloud).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.imgConnectCloud).setVisibility(View.GONE)
            } else if (state == TYPE_WAIT_BIND_DEV) {
                findViewById<View>(R.id.imgConnectDev).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.imgConnectDev).setImageResource(R.drawable.img_config_ok_green)
                findViewById<TextView>(R.id.tvConnectDev).setTextColor(resources.getColor(R.color.green_24B21D))
                findViewById<View>(R.id.imgConfigNetwork).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.imgConfigNetwork).setImageResource(R.drawable.img_config_ok_green)
                findViewById<TextView>(R.id.tvConfigNetwork).setTextColor(resources.getColor(R.color.green_24B21D))
                findViewById<View>(R.id.imgConnectCloud).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.imgConnectCloud).setImageResource(R.drawable.img_config_ok_green)
                findViewById<TextView>(R.id.tvConnectCloud).setTextColor(resources.getColor(R.color.green_24B21D))
                findViewById<View>(R.id.gifBindDev).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.imgBindDev).setVisibility(View.GONE)
            }
        }
    }

    override fun onBackPressed() {
        // Back asks for confirmation instead of leaving at once.
        onCancelConfig()
    }

    private fun onCancelConfig() {
        // The refresh callback closes the screen; the cancel callback does nothing, so
        // provisioning goes on.
        showDialog(getString(R.string.zhengzai_peizhi_wangluo_shengzhong_kaolv),object : AreaAddWindowHint.PeriodListener{
            override fun refreshListener(refreshId: String?) {
                finish()
            }

            override fun cancelListener() {
            }

        },false,getString(R.string.jixu_peiwang),getString(R.string.liji_quxiao))
    }

    /**
     * 开始配网
     */
    private fun startBLEAssistConfigNetworkInfo() {
        //超时的等待时间 100秒
        mHandler.post(runnableTimeOut)
        // The timeout tick is already running at this point, so time spent on the BLE connect
        // counts toward the 100 seconds.
        updatStep(TYPE_WAIT_CONNECT_DEV)
        // Reads the selected device from ScanBLEDevActivity.instance, so that screen's selection
        // must still be held.
        strBleMacAddress = ScanBLEDevActivity.instance.nowSelectBLEDev.bluetoothDevice.address
        // 添加连接状态监听
        ClientManager.getClient().registerConnectStatusListener(ScanBLEDevActivity.instance.nowSelectBLEDev.bluetoothDevice.address, mConnectStatusListener)
        // The listener is registered before connecting, and connectDevice sets connecting so
        // status changes during the attempt are ignored.
        connectDevice()
    }

    private fun connectDevice() {
        // Both branches of the response clear this flag, after which the listener starts
        // reporting.
        connecting = true
        // Up to 2 retries, each with a 10-second timeout, for both connecting and service
        // discovery.
        val options = BleConnectOptions.Builder()
                .setConnectRetry(2)
                .setConnectTimeout(10000)
                .setServiceDiscoverRetry(2)
                .setServiceDiscoverTimeout(10000)
                .build()
        ClientManager.getClient().connect(strBleMacAddress, options, object : BleConnectResponse {
            override fun onResponse(code: Int, data: BleGattProfile) {
                if (code == REQUEST_SUCCESS) {
                    connecting = false
                    Log.e(TAG, "连接成功，获取并绑定通道！")
                    getProFileInfo(data)
                } else {
                    connecting = false
                    Log.e(TAG, "连接失败，code：" + Code.toString(code))
                    ClientManager.getClient().disconnect(strBleMacAddress)
                    // The result screen gets the library code as "ble_" followed by that number.
                    configResultDialog(false, Code.toString(code), "ble_$code")
                }
            }
        })
    }

    /**
     * Looks for the ff00 service, records its ff02 characteristic for writing and subscribes to
     * ff01. Subscribing happens before the MTU request, so it is in place before the command is
     * written.
     */
    private fun getProFileInfo(profile: BleGattProfile) {
        var getData = false
        val services = profile.services
        for (service in services) {
            if (service.uuid.toString().equals(UUID_BY_SERVER_3432, ignoreCase = true)) {
                getData = true
                mService = service.uuid
                for (character in service.characters) {
                    if (character.uuid.toString().equals(UUID_BY_READ_3432, ignoreCase = true)) {
                        mCharacterRead = character.uuid
                        //然后直接对接收数据进行监听
                        ClientManager.getClient().notify(strBleMacAddress, mService, mCharacterRead, mNotifyRsp)
                    } else if (character.uuid.toString().equals(UUID_BY_WRITE_3432, ignoreCase = true)) {
                        mCharacterWrite = character.uuid
                    }
                }
            }
        }
        // The Wi-Fi settings are written once the MTU answer arrives (mMtuResponse).
        if (getData) ClientManager.getClient().requestMtu(strBleMacAddress, 512, mMtuResponse)
        if (!getData) {
            ClientManager.getClient().disconnect(strBleMacAddress) //断开连接
            Log.e(TAG, "getProFileInfo: 获取服务通道失败")
        }
        // configResultDialog acts only on its first call, because that call sets haveResult. So
        // the result screen gets the ble_-222 code.
        if (!getData) {
            ClientManager.getClient().disconnect(strBleMacAddress) //断开连接
            configResultDialog(false, getString(R.string.queshi_biyao_caoshu), "ble_-222")
            Log.e(TAG, "getProFileInfo: 获取服务通道失败")
        }
        if (!getData) {
            ClientManager.getClient().disconnect(strBleMacAddress) //断开连接
            configResultDialog(false, getString(R.string.queshi_biyao_caoshu), "ble_-333")
            Log.e(TAG, "getProFileInfo: 获取服务通道失败")
        }
    }

    /**
     * Binds the device by product key and by the device name from the OK reply. A failure or a
     * non-200 answer is retried after three seconds while fewer than 100 ticks have passed, so
     * retries share the provisioning timeout. After that the error is reported.
     */
    fun bindDeviceInternal(strPK: String, strDN: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["productKey"] = strPK
        map["deviceName"] = strDN
        val ioTRequest = IoTRequestBuilder()
                .setPath("/awss/time/window/user/bind")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(map)
                .build()

        IoTAPIClientFactory().client.send(ioTRequest, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                Log.e(TAG, "onFailure:" + e.message)
                if (iNowWaitTime < 100) {
                    Log.e(TAG, "绑定失败，再试一次！")
                    mHandler.postDelayed(runnableBindDev, 3000)
                } else {
                    // The failure code passed on is the exception's hash code.
                    configResultDialog(false, e.message ?: e.toString(), e.hashCode().toString())
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                Log.e(TAG, "onResponse error:${response.code},${response.localizedMsg}")
                if (200 == response.code) {
                    // The data of a 200 answer is cast to a JSON object, and its iotId is passed
                    // to the result screen as the message.
                    val obj = response.data as JSONObject
                    val strIotId = obj.opt("iotId").toString()
                    configResultDialog(true,strIotId, "")
                } else {
                    if (iNowWaitTime < 100) {
                        Log.e(TAG, "绑定失败，再试一次！")
                        mHandler.postDelayed(runnableBindDev, 3000)
                    } else {
                        configResultDialog(false,response.localizedMsg, response.code.toString())
                    }
                }
            }
        })
    }

    var haveResult = false
    /**
     * Ends the run. Pending bind and timeout callbacks are removed on the calling thread, then a
     * result screen opens once on the UI thread. Success passes the device MAC and iotId; failure
     * passes the code and message.
     */
    fun configResultDialog(isSuccess: Boolean, msg: String, code: String) {
        mHandler.removeCallbacks(runnableBindDev)
        mHandler.removeCallbacks(runnableTimeOut)
        runOnUiThread {
            if (!haveResult){
                if (isSuccess) {
                    startActivity(Intent(mContext, ConfigResultActivity().javaClass)
                            .putExtra("isBindSuccess", isSuccess)
                            .putExtra("strDevID", ScanBLEDevActivity.instance.nowSelectBLEDev.strMac)
                            .putExtra("strIotId", msg)
                            .putExtra("deviceType", "wifi"))
                } else {
                    startActivity(Intent(mContext, ConfigResultActivity().javaClass).putExtra("isBindSuccess", isSuccess).putExtra("strFailCode", code).putExtra("strFailMsg", msg).putExtra("deviceType", "wifi"))
                }
                finish()
                haveResult = true
            }

        }
    }
    override fun onResume() {
        super.onResume()
        // Allows a result to be shown again after the screen returns to the front.
        haveResult=false
    }
    override fun onDestroy() {
        super.onDestroy()
        // Removes timers still queued on mHandler so they do not fire after the screen is gone.
        // runnableBindDev also checks isDestroyed.
        mHandler.removeCallbacks(runnableTimeOut)
        mHandler.removeCallbacks(runnableBindDev)
    }
}

/*
 * Offers two ways to add a device and closes itself after either one. The BLE option opens the
 * scan screen. The share-code option puts the typed text in a SCAN_QR broadcast under the extra
 * "scan" and does no binding itself.
 */
package bluetooth.wifiActivity

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.aliyun.iot.demo.R

import alterio.BaseActivity
import alterio.network.ScanBLEDevActivity

/**
 * 添加设备的方式：蓝牙辅助配网新设备，或输入别人分享的分享码绑定设备（由首页处理 SCAN_QR）
 */
class SelectAddModeActivity : BaseActivity() {

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_select_add_mode)
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.llBleConfig).setOnClickListener {
            startActivity(Intent(mContext, ScanBLEDevActivity::class.java))
            finish()
        }
        findViewById<Button>(R.id.btnShareCode).setOnClickListener {
            val strCode = findViewById<EditText>(R.id.edShareCode).text.toString()
            // Only an empty field is rejected. Spaces or a wrong code are sent exactly as typed.
            if (strCode.isEmpty()) {
                showToast(getString(R.string.shuru_fenxiang_ma))
                return@setOnClickListener
            }
            // The activity finishes right after sending, without waiting for any result from the
            // receiver.
            sendBroadcast(Intent("SCAN_QR").putExtra("scan", strCode))
            finish()
        }
    }
}

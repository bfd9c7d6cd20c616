/*
 * Shows the nickname, device name and share code passed in as the intent extras nickName,
 * deviceName and qrKey; the back image closes the screen.
 */
package alterio

import android.widget.ImageView
import android.widget.TextView

import com.aliyun.iot.demo.R

/**
 * 分享设备：显示设备名称和分享码（qrKey），对方用扫码绑定
 */
class ShareDeviceActivity : BaseActivity() {

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_share_device)
    }

    override fun initDatum() {
        super.initDatum()
        // A missing extra gives null, which the TextView shows as empty text.
        findViewById<TextView>(R.id.tvNickName).text = intent.getStringExtra("nickName")
        findViewById<TextView>(R.id.tvDeviceName).text = intent.getStringExtra("deviceName")
        findViewById<TextView>(R.id.tvQrKey).text = intent.getStringExtra("qrKey")
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
    }
}

/*
 * Gates app start on two conditions checked in onResume: the privacy agreement stored in shared
 * preferences and the enabled location providers. Without the stored "ok" value, it opens
 * ServicePolicyInfoActivity for a result, and a result code of 1000 from any child activity
 * finishes this screen. Once agreement is given, isOpenGPSServer either schedules
 * OpenSelectControlModeTask after 500 ms or shows a dialog that leads to the system location
 * settings. Because onResume runs again when the user comes back from those settings or from the
 * policy screen, both checks repeat until they pass.
 */
package bluetooth.NEWBLE

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings

import bluetooth.view.AreaAddWindowHint

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import java.util.Timer

class WelcomeActivity : BaseActivity() {

    /**
     * filePath is read from the "filepath" intent extra and stays null when that extra is absent.
     */
    var filePath: String? = null

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setContentView(R.layout.activity_welcome)
    }

    override fun initDatum(savedInstanceState: Bundle?) {
        super.initDatum(savedInstanceState)
        filePath = intent.getStringExtra("filepath")
    }

    override fun initListeners(savedInstanceState: Bundle?) {
        super.initListeners(savedInstanceState)
    }


    override fun onResume() {
        super.onResume()
        if (DemoApplication.getInstance().getValueBySharedPreferences("yinsitongyi").equals("ok")) {
            isOpenGPSServer()
        } else {
            startActivityForResult(Intent(this, ServicePolicyInfoActivity::class.java),
                    10020)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so a result code of 1000 from any started activity
        // closes this screen.
        if (resultCode == 1000) {
            finish()
        }
    }

    /*
           GPS是否打开
     */
    private fun isOpenGPSServer() {
        // 获取定位管理器对象
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 获取当前提供定位服务的提供者
        val gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val netWorkProvider = locationManager.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER)
        // Both GPS and network location must be enabled, so either one alone still shows the
        // dialog.
        if (gpsProvider && netWorkProvider) {// GPS与网络定位均已开启
            Timer().schedule(OpenSelectControlModeTask(this), 500)
        } else {
            val areaAddWindowHint = AreaAddWindowHint(mContext, R.style.dialog_style,
                    mContext.getString(R.string.xitong_tishi), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(period: String?) {
                    val intent = Intent()
                    // The confirm action opens the system location settings screen in a new task.
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }, mContext.getString(R.string.kaiqi_gps), true)
            // Touching outside the dialog and pressing Back do not close it.
            areaAddWindowHint.setCanceledOnTouchOutside(false)
            areaAddWindowHint.setCancelable(false)
            areaAddWindowHint.setConfirmName(getString(R.string.liji_dakai))
            areaAddWindowHint.show()
        }

    }
}

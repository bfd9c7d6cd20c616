package bluetooth.wifiActivity

import android.os.Bundle
import android.widget.ImageView

import com.amap.api.maps.MapView
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import alterio.BaseActivity
import alterio.http.HttpHelperByUser

/**
 * 设备位置（4G设备）：按设备SN码向服务器查询当前位置并在地图上显示
 */
class BaiDuMapActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bai_du_map)
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        HttpHelperByUser.getInstance().GPSThinglocation(DemoApplication.getInstance().language, intent.getStringExtra("iotid"),
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast("$iCode:$strErrorInfo")
                }
            })
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }
}

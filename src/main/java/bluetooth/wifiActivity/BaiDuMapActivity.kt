/*
 * Shows where a 4G device is and the path it took on a chosen day. onCreate asks the server once
 * for the current position and writes it as text. Tapping the date opens a picker, and the chosen
 * day goes to showTrack. showTrack chains two requests: the footprint calendar, then, only when
 * that succeeds, the track for the whole day. MapView is given each lifecycle event the activity
 * receives.
 */
package bluetooth.wifiActivity

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.amap.api.maps.MapView
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import java.util.Calendar
import java.util.Locale

import alterio.BaseActivity
import alterio.data.CurrentPosition
import alterio.data.GPSMotionTrajectory
import alterio.http.HttpHelperByUser

/**
 * 设备位置（4G设备）：按设备SN码（extra "iotid"）向服务器查询当前位置，选择日期后查询当天的足点日历与轨迹
 */
class BaiDuMapActivity : BaseActivity() {
    /**
     * Read on first use, after the intent exists. If the extra is absent it is null and is passed
     * unchanged to every request.
     */
    private val strSn by lazy { intent.getStringExtra("iotid") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bai_du_map)
        // MapView needs the activity's lifecycle forwarded, starting here with the saved state;
        // onResume, onPause and onDestroy below forward the rest.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        HttpHelperByUser.getInstance().GPSThinglocation(DemoApplication.getInstance().language, strSn,
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    // The result is cast to CurrentPosition. Its data is null when no position
                    // came back, and the server's message is shown instead.
                    val position = (strResultInfo as CurrentPosition).data
                    if (position == null) {
                        showToast(strResultInfo.message)
                        return
                    }
                    // For example, lat 31.23 and lng 121.47 appear as "31.23,121.47" followed by a
                    // space and the time text.
                    findViewById<TextView>(R.id.tvLocation).text = "${position.lat},${position.lng} ${position.time}"
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    // Errors show as "code:message", so code 500 with "timeout" shows
                    // "500:timeout".
                    showToast("$iCode:$strErrorInfo")
                }
            })
        findViewById<TextView>(R.id.tvDate).setOnClickListener {
            // The picker opens on today's year, month and day.
            val now = Calendar.getInstance()
            // DatePickerDialog counts months from 0 to 11, which is why month + 1 is used. For
            // example, month index 2 and day 5 become "-03-05". Locale.ENGLISH keeps the digits
            // ASCII.
            DatePickerDialog(mContext, { _, year, month, day ->
                showTrack(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day))
            }, now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DATE]).show()
        }
    }

    /** The day's footprint calendar first; when the server has it, the day's track (00:00:00 to 23:59:59). */
    private fun showTrack(strDate: String) {
        // The chosen day is shown at once, before either request answers.
        findViewById<TextView>(R.id.tvDate).text = strDate
        val lng = DemoApplication.getInstance().language
        // The language is read once, so both requests in the chain use the same value.
        HttpHelperByUser.getInstance().GPSCalendar(lng, strSn, strDate, object : HttpHelperByUser.HttpHelperCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                // The calendar's result is not read. Any success moves on to the track request for
                // the day's first through last second.
                HttpHelperByUser.getInstance().GPSTrack(lng, strSn, "$strDate 00:00:00", "$strDate 23:59:59",
                    object : HttpHelperByUser.HttpHelperCallBack {
                        override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                            // A null list becomes empty, so the list view is replaced with no rows
                            // rather than keeping the previous day's track.
                            val track = (strResultInfo as GPSMotionTrajectory).data ?: emptyList()
                            // One row per point, as "time lat,lng".
                            findViewById<ListView>(R.id.lvTrack).adapter = ArrayAdapter(mContext,
                                android.R.layout.simple_list_item_1, track.map { "${it.time} ${it.lat},${it.lng}" })
                        }

                        override fun onError(iCode: Int, strErrorInfo: String?) {
                            showToast("$iCode:$strErrorInfo")
                        }
                    })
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

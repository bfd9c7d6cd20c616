package bluetooth.wifiActivity

import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView

import com.aliyun.iot.demo.R

import alterio.BaseActivity

/**
 * 历史告警记录（WIFI）：显示实时数据页收集到的告警信息列表（alarmInfoList）
 */
class WIFIHistoryActivity : BaseActivity() {

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_wifi_history)
    }

    override fun initDatum() {
        super.initDatum()
        @Suppress("UNCHECKED_CAST")
        val alarmInfoList = intent.getSerializableExtra("alarmInfoList") as ArrayList<String>? ?: ArrayList()
        findViewById<ListView>(R.id.lvHistory).adapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_1, alarmInfoList)
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
    }
}

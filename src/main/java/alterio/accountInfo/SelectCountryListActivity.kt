/*
 * Fetches the country list from IoTSmart and lists each entry as "area +code". Tapping an entry
 * registers that country through DemoApplication and returns 777.
 */
package alterio.accountInfo

import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView

import com.aliyun.iot.aep.sdk.IoTSmart
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import alterio.BaseActivity

/**
 * 注册前选择国家/地区：选中后设为云平台所在国家，返回 777 进入注册页
 */
class SelectCountryListActivity : BaseActivity() {

    private val countryList = ArrayList<IoTSmart.Country>()

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_select_country_list)
    }

    override fun initDatum() {
        super.initDatum()
        IoTSmart.getCountryList(object : IoTSmart.ICountryListGetCallBack {
            override fun onSucess(list: List<IoTSmart.Country>) {
                // The result is applied on the UI thread before the list and the ListView are
                // touched.
                runOnUiThread {
                    // Cleared before filling so a repeated answer does not duplicate rows. Adapter
                    // rows are built from countryList in the same order, so tapping position 2
                    // selects countryList[2].
                    countryList.clear()
                    countryList.addAll(list)
                    findViewById<ListView>(R.id.lvCountry).adapter = ArrayAdapter(mContext,
                        android.R.layout.simple_list_item_1, countryList.map { "${it.areaName}  +${it.code}" })
                }
            }

            override fun onFail(s: String?, i: Int, s1: String?) {
                // On failure only an "i:s1" toast is shown, and the list stays empty.
                showToast("$i:$s1")
            }
        })
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        findViewById<ListView>(R.id.lvCountry).setOnItemClickListener { _, _, position, _ ->
            DemoApplication.getInstance().registerByCountry(countryList[position])
            setResult(777)
            finish()
        }
    }
}

package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import bluetooth.adapter.MyPagerAdapter
import bluetooth.otaHelp.WriterOperation
import bluetooth.view.AreaCountDownWindow
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import org.greenrobot.eventbus.EventBus
import alterio.BaseActivity
import alterio.HomeFragment

/**
 * Holds five settings pages in a ViewPager, with matching title tabs and underline views kept at
 * the same index in pagerList, titleList and lineList.
 */
class WIFISetValueActivity : BaseActivity() {
    private var areaCountDownWindow: AreaCountDownWindow? = null
    /**
     * Index of the page shown at start and applied to the ViewPager in initUI.
     */
    private var iNowSelectPager = 0

    private lateinit var view1: View
    private lateinit var view2: View
    private lateinit var view3: View
    private lateinit var view4: View
    private lateinit var view5: View
    private lateinit var woperation: WriterOperation


    private var sharedPreferences: SharedPreferences? = null

    private var pagerList = ArrayList<View>()
    private var titleList = ArrayList<TextView>()
    private var lineList = ArrayList<TextView>()
    lateinit var devicetype: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_set_value)
        sharedPreferences = this.getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)

        // The second argument true makes 12 a size in dp, not px, so the hint text scales with
        // screen density.
        val span = AbsoluteSizeSpan(12, true)
        // This must be set before initUI1 and initUI2 read it, or the lateinit property throws on
        // access.
        ss = SpannableString(getString(R.string.qing_shuru))
        ss.setSpan(span, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        areaCountDownWindow = AreaCountDownWindow(this, R.style.dialog_style, 0)

        // This throws if the starting intent has no "devicetype" extra.
        devicetype = intent.getStringExtra("devicetype")!!

        // initUI must run first because it inflates view1 to view5, which initUI1 and initUI2 then
        // look up views in.
        initUI()
        initUI1()
        initUI2()
        initUI3()
        initUI4()
        initUI5()

        // These run after all initUI calls so every page view already exists.
        updatePage1ByData()
        updatePage2ByData()
        updatePage3ByData()
        updatePage4ByData()
        updatePage5ByData()

        communicationModeProtocolTypeInit()
        bindReceiver()
        EventBus.getDefault().register(this)

        // Both requests go to the device currently selected in HomeFragment; the !! throws if none
        // is selected.
        val plainBytes = CreateCtrDataHelper.getReadDataByLocNumber(0xD1, 0x02)
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
            HomeFragment.getInstance().getNowCkDeviceInfoBean()!!.iotId,
            plainBytes
        )
        //AT+VER=?
        DemoApplication.getInstance().checkVat(
            HomeFragment.getInstance().getNowCkDeviceInfoBean()!!.iotId,
            "AT+VER=?"
        )

    }


    private var broadcastReceiver: BroadcastReceiver? = null
    //获取数据成功后 广播返回
    private fun bindReceiver() {
        val filter = IntentFilter()
        filter.addAction("BROADCAST_OTA")
        filter.addAction("BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE")
        filter.addAction("BROADCAST_SEND_CHANGE_NAME")
        filter.addAction("BROADCAST_READ_HISTORY_REPLY")
        filter.addAction("BROADCAST_BMS_WRITE_DATA")
        filter.addAction("BROADCAST_BMS_ALI_DATA_80TOEF")
        filter.addAction("BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE")
        filter.addAction("BROADCAST_WRITE_FORCESTART")
        filter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")

        // From API 26 (O) the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(broadcastReceiver, filter)
        }
    }



    private fun initUI() {

        titleList.add(findViewById<View>(R.id.tvTitle1) as TextView)
        titleList.add(findViewById<View>(R.id.tvTitle2) as TextView)
        titleList.add(findViewById<View>(R.id.tvTitle3) as TextView)
        titleList.add(findViewById<View>(R.id.tvTitle4) as TextView)
        titleList.add(findViewById<View>(R.id.tvTitle5) as TextView)
        lineList.add(findViewById<View>(R.id.line1) as TextView)
        lineList.add(findViewById<View>(R.id.line2) as TextView)
        lineList.add(findViewById<View>(R.id.line3) as TextView)
        lineList.add(findViewById<View>(R.id.line4) as TextView)
        lineList.add(findViewById<View>(R.id.line5) as TextView)
        // Pages are inflated with no parent; the pager adapter attaches them when each page is
        // shown.
        view1 = layoutInflater.inflate(R.layout.pager_1, null)
        view2 = layoutInflater.inflate(R.layout.pager_2, null)
        view3 = layoutInflater.inflate(R.layout.pager_3, null)
        view4 = layoutInflater.inflate(R.layout.pager_4, null)
        view5 = layoutInflater.inflate(R.layout.pager_5_wifi, null)

        // The order added here sets each page's index, which must match the numeric tags on the
        // title views.
        pagerList.add(view1)
        pagerList.add(view2)
        pagerList.add(view3)
        pagerList.add(view4)
        pagerList.add(view5)

        val adapter = MyPagerAdapter(pagerList)
        (findViewById<View>(R.id.viewPager) as ViewPager).adapter =
            adapter
        (findViewById<View>(R.id.viewPager) as ViewPager).setOnPageChangeListener(pageChange)
        (findViewById<View>(R.id.viewPager) as ViewPager).currentItem = iNowSelectPager
        // Each title's tag is parsed as the page index to switch to; a missing or non-numeric tag
        // throws on click.
        for (tv in titleList) {
            tv.setOnClickListener { v ->
                val num = v.tag.toString().toInt()
                (findViewById<View>(R.id.viewPager) as ViewPager).currentItem = num
            }
        }
    }

    private fun initUI1() {

        view1.findViewById<TextView>(R.id.tvDanGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvDanQianS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvZongGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvZongQianS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvYaChaS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvChongGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvFangGuoS1).setOnClickListener(onSetClickListener1)

        // Each field gets its own SpannedString copy of ss, so all hints share the 12dp size
        // without sharing one span object.
        var et = view1.findViewById<View>(R.id.tvDanGuoE1) as EditText
        et.hint = SpannedString(ss)
        et = view1.findViewById<View>(R.id.tvDanQianE1) as EditText
        et.hint = SpannedString(ss)
        et = view1.findViewById<View>(R.id.tvZongGuoE1) as EditText
        et.hint = SpannedString(ss)
        et = view1.findViewById<View>(R.id.tvZongQianE1) as EditText
        et.hint = SpannedString(ss)
        et = view1.findViewById<View>(R.id.tvYaChaE1) as EditText
        et.hint = SpannedString(ss)
        et = view1.findViewById<View>(R.id.tvChongGuoE1) as EditText
        et.hint = SpannedString(ss)
        et = view1.findViewById<View>(R.id.tvFangGuoE1) as EditText
        et.hint = SpannedString(ss)
    }

    private lateinit var ss: SpannableString

    private fun initUI2() {

        view2.findViewById<TextView>(R.id.tvSelectDianChi)
            .setOnClickListener(SelectDianChiClickListener(this))
        view2.findViewById<TextView>(R.id.tvERongS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvDanJiS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvXiuDengS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvSOCS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvJunYaS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvJunChaS2).setOnClickListener(onSetClickListener2)

        // The same hint is applied to the page 2 input fields as on page 1.
        var et = view2.findViewById<View>(R.id.tvERongE2) as EditText
        et.hint = SpannedString(ss)
        et = view2.findViewById<View>(R.id.tvDanJiE2) as EditText
        et.hint = SpannedString(ss)
        et = view2.findViewById<View>(R.id.tvXiuDengE2) as EditText
        et.hint = SpannedString(ss)
        et = view2.findViewById<View>(R.id.tvSOCE2) as EditText
        et.hint = SpannedString(ss)
        et = view2.findViewById<View>(R.id.tvJunYaE2) as EditText
        et.hint = SpannedString(ss)
        et = view2.findViewById<View>(R.id.tvJunChaE2) as EditText
        et.hint = SpannedString(ss)
    }
}

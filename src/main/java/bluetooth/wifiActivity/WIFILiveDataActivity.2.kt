package bluetooth.wifiActivity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import bluetooth.SharedPreferencesUtil
import bluetooth.adapter.AlarmListAdapter
import bluetooth.adapter.DianChiNumberAdapter
import bluetooth.adapter.MyGridView
import bluetooth.adapter.TemperListAdapter
import bluetooth.bean.DeviceOtatimesBean
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.AreaCountDownWindow
import bluetooth.view.LoadingDialog
import bluetooth.view.UpdateDevicedataDailog
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.inuker.bluetooth.data.CreateCtrDataHelper
import org.greenrobot.eventbus.EventBus
import alterio.BaseActivity
import alterio.HomeFragment
import alterio.MainActivity
import java.util.Timer

// This file is an excerpt of WIFILiveDataActivity. It covers the live data screen's
// fields, their accessors, the broadcast registration, the view setup and the
// click wiring. The members it uses from the other parts are:
//   private var broadcastReceiver: BroadcastReceiver
//   fun showDataViewByCheck(isShowAll: Boolean)
//   fun getHistoryTimeOut(): Runnable
//   fun getSecurityCode2()
class WIFILiveDataActivity : BaseActivity() {


    lateinit var graidAdapter: DianChiNumberAdapter
    lateinit var graidTemperAdapter: TemperListAdapter
    lateinit var alarmListAdapter: AlarmListAdapter

    private lateinit var loading: LoadingDialog
    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint
    lateinit var BMSUpFail: AreaAddWindowHint

    var dcList = ArrayList<String>()
    var temperList = ArrayList<String>()
    var alarmInfoList = ArrayList<String>()


    var historyTimeOut: Runnable = HistoryTimeOutTask(this)

    var firsttag = 0
    private var testobject = ""

    private lateinit var deviceOtatimesBean: DeviceOtatimesBean

    private var sharedPreferences: SharedPreferences? = null

    private var safetyCode = ""
    private var OTADataList = ArrayList<String>()
    private var strFileCheckSum:String=""
    /**
     * Step codes for the OTA send sequence; sendDataType holds the current step and starts at
     * SEND_TYPE_DEFAULT, which is 0.
     */
    val SEND_TYPE_BOOT_REQUEST = 1
    val SEND_TYPE_BOOT_CHECK = 2
    val SEND_TYPE_FLASH_CLEAR = 3
    val SEND_TYPE_BOOT_DATA = 4
    val SEND_TYPE_BOOT_FINISH = 5
    private var SEND_TYPE_DEFAULT = 0
    private var sendDataType = SEND_TYPE_DEFAULT



    private lateinit var areaCountDownWindow: AreaCountDownWindow



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_data)

        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)
        // The companion's getInstance() returns this field, so it must be set before anything
        // calls getInstance(); it keeps pointing at the last created screen.
        liveDataActivity = this
        areaCountDownWindow = AreaCountDownWindow(this, R.style.dialog_style, 0)
        loading = LoadingDialog(mContext, R.style.dialog_style)
        initUI()
        showDataViewByCheck(false)

        // Every device call below reads nowCkDeviceInfoBean with !!, so opening this screen with
        // no device selected throws here.
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, "AT+PRODUCTINFO=?"
        )

        bindReceiver()
        EventBus.getDefault().register(this)

        DemoApplication.getInstance().getProperties(
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.deviceName
        )

        testobject =
            DemoApplication.getInstance()
                .getValueBySharedPreferences(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)

        // An empty stored string means nothing was saved for this device, so a fresh
        // DeviceOtatimesBean is used instead of parsing JSON.
        if (testobject == "") {
            deviceOtatimesBean = DeviceOtatimesBean()
        } else {
            deviceOtatimesBean =
                Gson().fromJson(testobject, object : TypeToken<DeviceOtatimesBean>() {}.type)
        }

        // The update-choice dialog is shown only until the user answers once; its listener sets
        // "isshow" to true, so later launches skip it.
        if (!SharedPreferencesUtil.queryBooleanValue(
                sharedPreferences,
                "isshow"
            )
        ) {
            showsavedate()
        }

        // Posting puts the task after onCreate on the handler queue, so it runs once the views and
        // adapters are built.
        mHandler.post(getchisgmosrunnable)

    }

    private fun showsavedate() {
        UpdateDevicedataDailog(this, object : UpdateDevicedataDailog.PeriodListener {
            override fun refreshListener(string: String?) {
                // Only the answer "2" turns "isupdate" on; any other answer, including null,
                // stores false.
                if (string == "2") {
                    SharedPreferencesUtil.keepShared(
                        sharedPreferences,
                        "isupdate",
                        true
                    )
                } else {
                    SharedPreferencesUtil.keepShared(
                        sharedPreferences,
                        "isupdate",
                        false
                    )
                }
                SharedPreferencesUtil.keepShared(
                    sharedPreferences,
                    "isshow",
                    true
                )
            }
        }).show()
    }


    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_READ_HISTORY_REPLY")
        intentFilter.addAction("BROADCAST_SEND_CHANGE_NAME")
        intentFilter.addAction("BROADCAST_BMS_OTA_DATA")
        intentFilter.addAction("BROADCAST_BMS_OTA_DATA_FAILURE")
        intentFilter.addAction("BROADCAST_SEND_E_MAIL_REPLY")
        intentFilter.addAction("BROADCAST_SEND_PID")
        intentFilter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")

        // From API level 26 the receiver is registered as not exported, so these actions are taken
        // only from broadcasts sent inside the app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mContext.registerReceiver(
                broadcastReceiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            mContext.registerReceiver(broadcastReceiver, intentFilter)
        }

    }


    private fun initUI() {
        findViewById<TextView>(R.id.tvBLEName).text = HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName

        findViewById<TextView>(R.id.tvBLEName).setOnClickListener(View.OnClickListener {

            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instead of stacking a
            // new one, and finish() then closes this screen.
            startActivity(Intent(mContext, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()
        })

        findViewById<TextView>(R.id.tvBackList).text = getString(R.string.yuancheng_lianjie)
        findViewById<TextView>(R.id.tvBackList).setOnClickListener(View.OnClickListener {

            startActivity(Intent(mContext, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()
        })
        // Unlike the two listeners above, this one does not call finish(), so this screen stays on
        // the back stack.
        findViewById<TextView>(R.id.tvBackType).setOnClickListener(View.OnClickListener {
            startActivity(Intent(mContext, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        })

        findViewById<TextView>(R.id.tvHistory).setOnClickListener(View.OnClickListener {

            getLoadingDialog().showAndMsg(getString(R.string.zhengzai_chaxun_lishi_jilu))
            // The history timeout is armed before the read command is sent, so if no reply arrives
            // within 5 seconds (5 * 1000 ms) historyTimeOut runs.
            mHandler.postDelayed(
                historyTimeOut,
                5 * 1000
            )
            // Requests a history read starting at location 0x100 with a count of 0x7F.
            val dataCmd = CreateCtrDataHelper.getReadDataByLocNumber(0x100, 0x7F)
            DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
                HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
                dataCmd
            )
        })

        // Fills the temperature grid with 8 placeholder values, 0 to 70 in steps of 10, so it has
        // cells to show before live data arrives.
        for (i in 0..7) {
            temperList.add((i * 10).toString())
        }
        graidTemperAdapter =
            TemperListAdapter(mContext, temperList)
        findViewById<MyGridView>(R.id.gridViewTemper).setAdapter(graidTemperAdapter)



        // Fills the cell grid with 32 placeholder values, 0 to 310 in steps of 10.
        for (i in 0..31) {
            dcList.add((i * 10).toString())
        }
        graidAdapter =
            DianChiNumberAdapter(mContext, dcList)
        findViewById<MyGridView>(R.id .gridView).setAdapter(graidAdapter)

        //最高
        findViewById<TextView>(R.id.tvZuiGao).setOnClickListener(View.OnClickListener { })

        //最低
        findViewById<TextView>(R.id.tvZuiDi).setOnClickListener(View.OnClickListener { })

        //平均
        findViewById<TextView>(R.id.tvPingJun).setOnClickListener(View.OnClickListener { })

        //压差
        findViewById<TextView>(R.id.tvYaCha).setOnClickListener(View.OnClickListener { })

        //循环次数
        findViewById<TextView>(R.id.tvXunHuan).setOnClickListener(View.OnClickListener { })

        //功率
        findViewById<TextView>(R.id.tvGongLv).setOnClickListener(View.OnClickListener { })

         //OTA
        findViewById<LinearLayout>(R.id.llOTA).setOnClickListener(View.OnClickListener {
            getSecurityCode2()
        })

        // When the user confirms this hint, getSecurityCode2() is called again, the same step the
        // OTA row and tvTest use.
        checkBMSOTAWindowHint =
            AreaAddWindowHint(
                mContext,
                R.style.dialog_style,
                mContext.getString(R.string.xitong_tishi),
                object : AreaAddWindowHint.PeriodListener {
                    override fun refreshListener(from: String?) {
                        getSecurityCode2()

                    }
                },
                getString(R.string.dangqian_shebei_shengji_wei_wancheng)
            )

        // Confirming the failed-upgrade hint closes this screen.
        BMSUpFail =
            AreaAddWindowHint(
                mContext,
                R.style.dialog_style,
                mContext.getString(R.string.xitong_tishi),
                object : AreaAddWindowHint.PeriodListener {
                    override fun refreshListener(from: String?) {
                        finish()
                    }
                },
                getString(R.string.shengji_shibai_tuichu_yemian),true
            )

        // "--" stands in for the battery code and software version until values are received.
        findViewById<TextView>(R.id.tvDianChiNumber).text = getString(R.string.dianchi_bianma)+"--"
        findViewById<TextView>(R.id.tvAppVersion).text = getString(R.string.ruanjian_banben)+"--"

        findViewById<TextView>(R.id.tvTest).setOnClickListener(View.OnClickListener {

            getSecurityCode2()

        })


        findViewById<LinearLayout>(R.id.llshuaxin).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llshuaxin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                getLoadingDialog().showAndMsg(getString(R.string.shuaxin))

                // The refresh request goes through WIFIMainControlActivity's instance, so that
                // screen must already have been created.
                WIFIMainControlActivity.getInstance().shoudongshuaxin()

            }


        })
    }


    private var OTARetryRunnable: Runnable = OtaRetryTask(this)
    private var needShowHint = true
    private var checkOTAStateRunnable: Runnable = CheckOtaStateTask(this)

    /**
     * 3 minutes in milliseconds: 3 * 60 * 1000 = 180000.
     */
    private val lTimeOut = (3 * 60 * 1000).toLong()
    private var otaTimer = Timer()

    companion object {
        lateinit var liveDataActivity: WIFILiveDataActivity
        fun getInstance(): WIFILiveDataActivity {
            return liveDataActivity
        }
    }


    private var getchisgmosrunnable: Runnable = GetChisgmosTask(this)


}

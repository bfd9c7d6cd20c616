/*
 * Shows live readings for the device held in HomeFragment's nowCkDeviceInfoBean, taken from that
 * device's DataAnalysisHelper.deviceStateMap entry, and also runs two upgrade paths, uploads and
 * an e-mail export. One receiver handles the broadcasts. Each BROADCAST_BMS_ALI_DATA_00TO7E
 * redraws the screen through updateUIByData and rebuilds alarmInfoList, which later gates
 * getSecurityCode2 and fills the e-mailed sheet. Checked BROADCAST_BMS_OTA_DATA replies go to
 * runUpdateStep, which moves sendDataType from boot check through flash clear, one data step per
 * row of OTADataList, and finish, posting OTARetryRunnable after each move. The other path runs
 * getSecurityCode2, getFirmwareInfo2 and sureUpgradeByNow, then follows EventBus WIFIMessageInfo
 * events under a three-minute otaTimer; onCreate registers the receiver and EventBus, and
 * onDestroy removes them with every pending runnable.
 */
package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import bluetooth.NEWBLE.NetworkUtils
import bluetooth.SharedPreferencesUtil
import bluetooth.adapter.AlarmListAdapter
import bluetooth.adapter.DianChiNumberAdapter
import bluetooth.adapter.TemperListAdapter
import bluetooth.bean.DeviceOtatimesBean
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.AreaCountDownWindow
import bluetooth.view.AreaDownloadFirmwareWindow
import bluetooth.view.AreaSecurityCodeWindow
import bluetooth.view.AreaWIFIFirmwareWindow
import bluetooth.view.LoadingDialog
import bluetooth.view.SendEmailWindowHint
import bluetooth.view.code.ChaochutixingDailog
import bluetooth.view.code.ProhibitOtaDailog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import java.text.DecimalFormat
import alterio.BaseActivity
import alterio.HomeFragment
import android.content.IntentFilter
import android.os.Bundle
import bluetooth.adapter.MyGridView
import bluetooth.view.UpdateDevicedataDailog
import com.aliyun.iot.ilop.demo.DemoApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.inuker.bluetooth.data.CreateCtrDataHelper
import org.greenrobot.eventbus.EventBus
import alterio.MainActivity
import java.util.Timer
import android.widget.ImageView
import bluetooth.view.AlarmInfoView
import java.util.Locale
import android.animation.ValueAnimator
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.ListView
import bluetooth.circleprogress.CircleProgress
import bluetooth.circleprogress.DialProgress
import bluetooth.circleprogress.utils.MiscUtil
import com.smart.datalibrary.data.http.HttpHelper
import java.io.File
import java.io.FileReader
import java.util.Scanner
import util.Utils
import com.inuker.bluetooth.data.BaseVolume
import bluetooth.circleprogress.utils.ExcelUtil
import java.text.SimpleDateFormat
import java.util.Date
import com.inuker.bluetooth.data.DeviceWorkInfo
import alterio.data.ResultFirmwareInfo
import alterio.http.HttpHelperByUser
import bluetooth.bean.OTAReportInfo
import com.smartIPandeInfo.data.WIFIMessageInfo
import java.util.TimerTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WIFILiveDataActivity : BaseActivity() {
    /**
     * Index of the next OTADataList row to send. fileSplit sets it to 0, each data reply with
     * state 0x01 adds one, and the receiver turns it into the progress text.
     */
    var OTADataListRow = 0
    /**
     * Idle value of sendDataType. A boot-check reply that arrives while sendDataType still holds
     * it does not advance anything; it only shows checkBMSOTAWindowHint, and only the first time.
     */
    private var SEND_TYPE_DEFAULT = 0
    /**
     * Shown for a boot-check reply received while idle and for iParam 3 or 4 in the 62976 event;
     * confirming it runs getSecurityCode2 again with all of its checks.
     */
    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint
    /**
     * Failure dialog raised by analysisBMSOTAReply, by a fourth bad data reply in a row, and by
     * sendFileDataByDevType when no rows exist even after a re-split; confirming it finishes the
     * activity.
     */
    lateinit var BMSUpFail: AreaAddWindowHint
    lateinit var prohibitOtaDailog: ProhibitOtaDailog
    lateinit var chaochutixing: ChaochutixingDailog
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Zeroed whenever a checked reply arrives and whenever a step changes, so each step starts
     * with a fresh count.
     */
    var retrySum = 0
    /**
     * Time of the last sendSaveThingInfo upload; starting at 0 means the first call always passes
     * the three-minute check.
     */
    private var timeStamp = 0L
    private lateinit var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow
    private lateinit var areaCountDownWindow: AreaCountDownWindow
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow
    lateinit var areaWIFIFirmwareWindow: AreaWIFIFirmwareWindow
    lateinit var firmwareInfoResult: FirmwareInfoResult
    /**
     * Makes the 20752 event call startSendTimer(true) only the first time for this activity
     * instance.
     */
    private var firsttag = 0
    /**
     * Progress dialog of the WIFI upgrade path: getFirmwareInfo2, the 62976 event,
     * updateGradeState and the otaTimer task. The row-by-row path reports through the inherited
     * loadingDialog instead.
     */
    lateinit var loading: LoadingDialog
    /**
     * Allows a single automatic re-split when the data step finds OTADataList empty. Only
     * sendFileDataByDevType sets it and nothing clears it, so the second empty-list case aborts.
     */
    private var retryResolutionFile = false
    /**
     * sendSaveThing returns at once while this is true; the success callbacks of sendSaveThing,
     * sendSaveThingInfo and getchosgingmos all set it.
     */
    private var sended = false
    /**
     * Counts failed replies seen by analysisBMSOTAReply; a successful reply resets it to 0.
     */
    private var upgradetimce = 0
    /**
     * Consecutive data replies whose state byte is not 0x01. Failures 1 to 3 raise it to 3 and
     * resend the row; the fourth finds it above 2 and shows BMSUpFail. Any good row resets it to
     * 0.
     */
    private var yiChang = 0

    /**
     * 电池数量
     */
    lateinit var graidAdapter: DianChiNumberAdapter
    /**
     * Thirty-two placeholder strings ("0", "10" up to "310") filled in initUI, so graidAdapter has
     * entries before the first data broadcast.
     */
    var dcList = arrayListOf<String>()

    /**
     * 电池温度
     */
    lateinit var graidTemperAdapter: TemperListAdapter
    /**
     * Eight placeholder strings set up by initUI for graidTemperAdapter; updateUIByData caps the
     * real list at the same count of 8.
     */
    var temperList = arrayListOf<String>()


    /**
     *  电池告警信息
     */
    lateinit var alarmListAdapter: AlarmListAdapter
    /**
     * Rebuilt from scratch on every updateUIByData. getSecurityCode2 reads it to block upgrades,
     * getDataList joins it into the last sheet column, and the history screen receives it as an
     * extra.
     */
    var alarmInfoList = arrayListOf<String>()

    /**
     * liveDataActivity points at the most recently created instance and is set in onCreate.
     * getInstance throws UninitializedPropertyAccessException if called before any instance
     * exists, and keeps returning a destroyed instance until a new one replaces it.
     */
    companion object {
        lateinit var liveDataActivity: WIFILiveDataActivity
        fun getInstance(): WIFILiveDataActivity {
            return liveDataActivity
        }
    }


    private var checkD7D8 = true

    /**
     * JSON of the DeviceOtatimesBean saved under the device's iotId, read once in onCreate.
     */
    private var testobject = ""

    private var sendEmailWindowHint: SendEmailWindowHint? = null
    /**
     * One receiver for every action added in bindReceiver. Any broadcast first dismisses
     * loadingDialog, including ones later dropped because they belong to another device.
     */
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            loadingDialog.dismiss()
            if (action.equals("BROADCAST_SEND_CHANGE_NAME", true)) {
                val mac = intent.getStringExtra("MAC")
                val state = intent.getBooleanExtra("STATE", false)
                // Needs a selected device in HomeFragment. The new name is applied only when the
                // reported MAC equals the current iotId, ignoring case, and the STATE extra is
                // true.
                val nowCkDeviceInfoBean = HomeFragment.getInstance().nowCkDeviceInfoBean!!
                if (nowCkDeviceInfoBean.iotId.equals(mac, true)) {
                    if (state) {
                        findViewById<TextView>(R.id.tvBLEName).text =
                            HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName
                    }
                }
            }

            // Toasts only while WIFIMainControlActivity reports isShowActivity; a missing REPLY
            // extra defaults to true and is shown as success.
            if (action.equals("BROADCAST_SEND_E_MAIL_REPLY", true)) {
                if (WIFIMainControlActivity.getInstance().isShowActivity) {
                    if (intent.getBooleanExtra("REPLY", true)) {
                        showToast(getString(R.string.fasong_chenggong))
                    } else {
                        showToast(getString(R.string.fasong_shibai2))
                    }
                }
            }

            // Everything below applies only to broadcasts whose BLE_MAC (DEVICE_IOTID on the OTA
            // replies) matches the current device's iotId, compared case-insensitively; the rename
            // and e-mail replies above are handled for any device.
            val bleMac = intent.getStringExtra("BLE_MAC") ?: intent.getStringExtra("DEVICE_IOTID")
            val nowDevice = HomeFragment.getInstance().nowCkDeviceInfoBean!!
            if (!bleMac.equals(nowDevice.iotId, true)) {
                return
            }

            // Only this action, the history reply and the data refresh act on the matched device;
            // BROADCAST_SEND_PID falls into an empty branch.
            if (action.equals("BROADCAST_BMS_OTA_DATA", true)) {
                val otaReply = intent.getStringExtra("BMSOTADATA")!!
                // A reply needs at least 26 hex characters: 12 content bytes in characters 0 to 23
                // and their checksum byte in characters 24 and 25. Anything shorter is dropped
                // silently.
                if (otaReply.length < 26) {
                    return
                }
                val checkCode = otaReply.substring(24, 26)
                val contentCode = otaReply.substring(0, 24)
                // makeCheckSum of the first 24 characters must equal the checksum pair, ignoring
                // case. On a mismatch the reply is logged and ignored, and the pending
                // OTARetryRunnable stays in place.
                val expectedCheckCode = NetworkUtils.makeCheckSum(contentCode)
                if (!checkCode.equals(expectedCheckCode, true)) {
                    Log.e("LiveDataActivity", "onReceive: 收到BMSOTA升级的指令，结果校验没通过")
                    return
                }

                // Progress appears only from the second row onward. For example, row 3 of 120
                // shows "2.50%", and the finish reply, which arrives with the row equal to the
                // list size, shows "100.00%".
                if (OTADataListRow > 1) {
                    val df = DecimalFormat("0.00")
                    loadingDialog.showAndMsg("${df.format((OTADataListRow.toDouble() / OTADataList.size.toDouble() * 100))}%")
                }

                // A valid reply answers the pending send, so the retry is cancelled and its
                // counter cleared before the step handler picks the next state.
                mHandler.removeCallbacks(OTARetryRunnable)
                retrySum = 0

                // Characters 4 and 5 are byte 2, which OTASendDataOrder fills with the step
                // number; for example, "04" gives 4, SEND_TYPE_BOOT_DATA.
                val contentFlag = otaReply.substring(4, 6)
                val contentFlagInt = contentFlag.toInt(16)
                runUpdateStep(contentFlagInt, otaReply)
            }
            else if (action.equals("BROADCAST_SEND_PID", true)) {
            }
            else if (action.equals("BROADCAST_READ_HISTORY_REPLY", true)) {
                // Opens the history list once per press of the history button.
                if (isnewactivity) {
                    isnewactivity = false
                    // Cancels the five-second historyTimeOut posted by the history button, so the
                    // timeout does not run after the list has opened.
                    mHandler.removeCallbacks(historyTimeOut)
                    // Passes the alarmInfoList built by the last updateUIByData.
                    startActivity(Intent(mContext, WIFIHistoryActivity::class.java).putExtra("alarmInfoList", alarmInfoList))
                }
            }
            else if (action.equals("BROADCAST_BMS_ALI_DATA_00TO7E", true)) {
                // Data is applied only while WIFIMainControlActivity's NowShowViewNumber is 1; for
                // any other value the broadcast is dropped without touching this screen.
                if (WIFIMainControlActivity.getInstance() != null) {
                    if (WIFIMainControlActivity.getInstance().NowShowViewNumber != 1) {
                        return
                    }
                    // Any data broadcast cancels a pending checkOTAStateRunnable.
                    mHandler.removeCallbacks(checkOTAStateRunnable)

                    // The lines below run even when updateUIByData returned early on an empty
                    // contentByteArrayByReadSet, and they need the map entry for the current iotId
                    // to exist.
                    updateUIByData()
                    findViewById<TextView>(R.id.tvDianChiNumber).text = "${getString(R.string.dianchi_bianma)}--"
                    findViewById<TextView>(R.id.tvAppVersion).text = "${getString(R.string.ruanjian_banben)}--"

                    // Overwrites the "--" placeholders just set with strVersionByMachine and
                    // strVersionByApplication.
                    findViewById<TextView>(R.id.tvDianChiNumber).text =
                        "${getString(R.string.dianchi_bianma)}${DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strVersionByMachine}"
                    findViewById<TextView>(R.id.tvAppVersion).text = "${getString(R.string.ruanjian_banben)}${DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strVersionByApplication}"


                    /**
                     * 更新电池数量
                     */
                    if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[49] > 32) {
                        // Entries past the 32nd come from lastBatteryVArray, shifted by 32; with
                        // index 49 at 40, adapter positions 32 to 39 get lastBatteryVArray[0] to
                        // [7].
                        for (i in 32 until DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[49]) {
                            graidAdapter.getmDataList()[i] =
                                DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.lastBatteryVArray[i - 32]
                        }
                    }

                    // Developer mode shows every section. Otherwise the sections appear only when
                    // strControlPwd equals "123456" or WIFIMainControlActivity has isCheckedPwd
                    // set, and they are hidden again on a later broadcast if neither holds.
                    if (WIFIMainControlActivity.getInstance().isDeveloperMode) {
                        showDataViewByCheck(true)
                    } else {
                        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strControlPwd
                                .equals("123456") || WIFIMainControlActivity.getInstance().isCheckedPwd
                        ) {
                            showDataViewByCheck(true)
                        } else {
                            showDataViewByCheck(false)
                        }

                    }

                    // The SN row appears once SNCode is longer than one character, and nothing in
                    // this activity hides it again; onDestroy clears SNCode.
                    if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.SNCode.length > 1) {
                        findViewById<LinearLayout>(R.id.llSNCode).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvSNCode).text =
                            "${getString(R.string.sn_ma)}${DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.SNCode}"
                    }

                    // A forceStart value from 1 to 180 opens the countdown window. setTime runs
                    // only when the window was closed, so later broadcasts do not call it again
                    // while the window is open. Other values leave the window as it is.
                    if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.forceStart in 1..180) {
                        if (!areaCountDownWindow.isShowing) {
                            areaCountDownWindow.show()
                            areaCountDownWindow.setTime(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.forceStart)
                        }
                    }

                    // MOSTemperature is shown only when it lies strictly between -40 and 65495;
                    // outside that range the label is hidden and the wuci_gongneng text replaces
                    // the value.
                    if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.MOSTemperature < 65495 && DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.MOSTemperature > -40) {
                        findViewById<TextView>(R.id.tvMOS).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvMOSWenDu).text =
                            "${DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.MOSTemperature}℃"
                    } else {
                        findViewById<TextView>(R.id.tvMOS).visibility = View.GONE
                        findViewById<TextView>(R.id.tvMOSWenDu).text = getString(R.string.wuci_gongneng)
                    }

                    SharedPreferencesUtil.queryBooleanValue(sharedPreferences, "isupdate")


                    // sendSaveThing uploads once while sended stays false, and sendSaveThingInfo
                    // uploads at most once every three minutes. Both need a map entry and an
                    // SNCode that passes Utils.SNCodeCheck.
                    sendSaveThing()
                    sendSaveThingInfo()

                }
            }
        }
    }
    /**
     * Code window for the getSecurityCode2 paths that do not store safetyCode; the lockout-expired
     * path uses areaSecurityCodeWindow instead.
     */
    lateinit var areaSecurityCodeWindow2: AreaSecurityCodeWindow

    /**
     * Set from the BOOT_REQUEST reply. True selects 8-byte chunks sent from a background thread;
     * false selects a single 53-byte frame carrying 48 bytes of the row.
     */
    private var oldDevice = true

    /**
     * Posted five seconds after the history button is pressed, and removed when the history reply
     * arrives or the activity is destroyed.
     */
    var historyTimeOut: Runnable = HistoryTimeOutTask(this)
    /**
     * Set after the history read is sent. The reply branch opens WIFIHistoryActivity only while
     * this is true and then clears it, so one press opens the list once.
     */
    private var isnewactivity = false
    /**
     * Upgrade failure record for this device, persisted as JSON under its iotId.
     * analysisBMSOTAReply updates it on failures, and getSecurityCode2 reads its timces for the
     * lockout.
     */
    private lateinit var deviceOtatimesBean: DeviceOtatimesBean
    /**
     * Lines of the downloaded firmware file that start with S3, kept in file order; each entry is
     * sent as one data step.
     */
    private var OTADataList = ArrayList<String>()
    /**
     * Eight uppercase hex digits of the sum computed by fileSplit; OTASendDataOrder splits them
     * into four bytes for the boot-check frame.
     */
    private var strFileCheckSum:String=""
    /**
     * Step numbers. OTASendDataOrder writes them into byte 2 of each frame, and runUpdateStep
     * matches them against byte 2 of each reply.
     */
    val SEND_TYPE_BOOT_REQUEST = 1
    val SEND_TYPE_BOOT_CHECK = 2
    val SEND_TYPE_FLASH_CLEAR = 3
    val SEND_TYPE_BOOT_DATA = 4
    val SEND_TYPE_BOOT_FINISH = 5
    /**
     * setContentView must come before initUI and showDataViewByCheck, because both look up views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_data)

        // Holds the isshow and isupdate flags written by showsavedate.
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)
        liveDataActivity = this
        areaCountDownWindow = AreaCountDownWindow(this, R.style.dialog_style, 0)
        loading = LoadingDialog(mContext, R.style.dialog_style)
        initUI()
        // All data sections start hidden until the first data broadcast decides from the password
        // state.
        showDataViewByCheck(false)

        // Sends the AT+PRODUCTINFO=? query to the current device at startup.
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, "AT+PRODUCTINFO=?"
        )

        // The receiver and the EventBus subscriber are removed again in onDestroy; the
        // registrations and removals must stay paired.
        bindReceiver()
        EventBus.getDefault().register(this)

        DemoApplication.getInstance().getProperties(
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.deviceName
        )

        // An empty stored string means there is no failure record, so a fresh DeviceOtatimesBean
        // is used; otherwise Gson parses the stored JSON.
        testobject =
            DemoApplication.getInstance()
                .getValueBySharedPreferences(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)

        if (testobject == "") {
            deviceOtatimesBean = DeviceOtatimesBean()
        } else {
            deviceOtatimesBean =
                Gson().fromJson(testobject, object : TypeToken<DeviceOtatimesBean>() {}.type)
        }

        // The save-data dialog appears until the user answers it once; showsavedate sets isshow to
        // true in its callback.
        if (!SharedPreferencesUtil.queryBooleanValue(
                sharedPreferences,
                "isshow"
            )
        ) {
            showsavedate()
        }

        // Runs GetChisgmosTask right away; onDestroy removes it.
        mHandler.post(getchisgmosrunnable)

    }

    /**
     * An answer of "2" stores isupdate as true, and any other answer, null included, stores false.
     * isshow is set in both cases, so the dialog is not offered again.
     */
    private fun showsavedate() {
        UpdateDevicedataDailog(this, object : UpdateDevicedataDailog.PeriodListener {
            override fun refreshListener(string: String?) {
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

    /**
     * Each action listed here needs a matching branch in broadcastReceiver to have any effect.
     */
    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_READ_HISTORY_REPLY")
        intentFilter.addAction("BROADCAST_SEND_CHANGE_NAME")
        intentFilter.addAction("BROADCAST_BMS_OTA_DATA")
        intentFilter.addAction("BROADCAST_BMS_OTA_DATA_FAILURE")
        intentFilter.addAction("BROADCAST_SEND_E_MAIL_REPLY")
        intentFilter.addAction("BROADCAST_SEND_PID")
        intentFilter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")

        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, intentFilter)

    }

    /**
     * Wires the header, history, OTA, test and refresh controls, builds both grid adapters with
     * placeholders, and creates the two hint dialogs that runUpdateStep and analysisBMSOTAReply
     * show later.
     */
    private fun initUI() {
        findViewById<TextView>(R.id.tvBLEName).text = HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName

        // Tapping the device name or tvBackList returns to MainActivity with CLEAR_TOP and
        // SINGLE_TOP and finishes this screen; tvBackType opens MainActivity the same way but
        // keeps this activity.
        findViewById<TextView>(R.id.tvBLEName).setOnClickListener(View.OnClickListener {

            startActivity(Intent(mContext, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()
        })

        findViewById<TextView>(R.id.tvBackList).text = getString(R.string.yuancheng_lianjie)
        findViewById<TextView>(R.id.tvBackList).setOnClickListener(View.OnClickListener {

            startActivity(Intent(mContext, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()
        })
        findViewById<TextView>(R.id.tvBackType).setOnClickListener(View.OnClickListener {
            startActivity(Intent(mContext, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        })

        findViewById<TextView>(R.id.tvHistory).setOnClickListener(View.OnClickListener {

            // Shows loadingDialog, arms the five-second historyTimeOut, then sends the read
            // command built from 0x100 and 0x7F to the current device.
            loadingDialog.showAndMsg(getString(R.string.zhengzai_chaxun_lishi_jilu))
            mHandler.postDelayed(
                historyTimeOut,
                5 * 1000
            )
            val dataCmd = CreateCtrDataHelper.getReadDataByLocNumber(0x100, 0x7F)
            DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
                HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
                dataCmd
            )
            // Set after the send, so the BROADCAST_READ_HISTORY_REPLY branch opens the history
            // screen for this press.
            isnewactivity = true
        })

        // Eight placeholder entries, the same count as the cap of 8 applied in updateUIByData and
        // getDataList.
        for (i in 0..7) {
            temperList.add((i * 10).toString())
        }
        graidTemperAdapter =
            TemperListAdapter(mContext, temperList)
        findViewById<MyGridView>(R.id.gridViewTemper).setAdapter(graidTemperAdapter)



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
            // This row, tvTest and the checkBMSOTAWindowHint confirmation all start an upgrade
            // through getSecurityCode2 and its checks.
            getSecurityCode2()
        })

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

        // Confirming this dialog closes the activity.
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

        findViewById<TextView>(R.id.tvDianChiNumber).text = getString(R.string.dianchi_bianma)+"--"
        findViewById<TextView>(R.id.tvAppVersion).text = getString(R.string.ruanjian_banben)+"--"

        findViewById<TextView>(R.id.tvTest).setOnClickListener(View.OnClickListener {

            getSecurityCode2()

        })


        // Shows loadingDialog and asks WIFIMainControlActivity for a manual refresh; the next
        // broadcast of any registered action dismisses the dialog.
        findViewById<LinearLayout>(R.id.llshuaxin).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llshuaxin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                loadingDialog.showAndMsg(getString(R.string.shuaxin))

                WIFIMainControlActivity.getInstance().shoudongshuaxin()

            }


        })
    }

    /**
     * Posted on mHandler whenever runUpdateStep or fileSplit moves to a new step. It is removed
     * when a reply arrives, when the upgrade ends or fails, and when the activity is destroyed.
     */
    private var OTARetryRunnable: Runnable = OTARetryRunnable(this)
    /**
     * Limits the idle boot-check hint to one showing per activity instance.
     */
    private var needShowHint = true
    private var checkOTAStateRunnable: Runnable = CheckOtaStateTask(this)
    /**
     * 180000 ms, the delay after which the otaTimer task closes loading and restarts the send
     * timer.
     */
    private val lTimeOut = (3 * 60 * 1000).toLong()
    /**
     * Replaced by a new Timer on each start, because a java.util.Timer cannot schedule tasks again
     * once cancel has been called.
     */
    private var otaTimer = Timer()
    private var getchisgmosrunnable: Runnable = GetChisgmosTask(this)

    /**
     * Reads the map entry for the current iotId and writes the readings, the alarm list and both
     * grids. It leaves the screen untouched when contentByteArrayByReadSet is empty.
     */
    private fun updateUIByData() {

        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet.size < 1) //设备参数
            return

        // Index 42 scaled by 0.1 drives the gauges; for example, 875 gives 87.5.
        var nowDianLiu = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[42]!! / 10f
        updateNowValue(nowDianLiu)

        var dianYa = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[41]!!
        // Index 41 minus 30000, scaled by 0.1: 30125 gives 12.5 and 29900 gives -10.0.
        // getSecurityCode2 and getDataList compute the same value.
        var dianRongLeiJi = (dianYa - 30000) * 0.1

        // Set indices 12 and 14 times 0.001, rounded to two decimals with English digits so the
        // string compare below works in any locale; for example, 3710 gives "3.71".
        var strAMax = "${String.format(Locale.ENGLISH, "%.2f", (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[12]!!) * 0.001f)}"
        var strAMin = "${String.format(Locale.ENGLISH, "%.2f", (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[14]!!) * 0.001f)}"

        // Only these two exact pairs scale the value. With "3.71" and "2.71", 12.5 becomes 43.4;
        // with "3.72" and "2.72" it becomes 42.125, shown as 42.1. Any other pair leaves it
        // unscaled.
        if (strAMax == "3.71" && strAMin == "2.71") {
            dianRongLeiJi *= 3.472
        } else if (strAMax == "3.72" && strAMin == "2.72") {
            dianRongLeiJi *= 3.37
        }

        // Shown with one decimal and an "A" suffix; for example, 43.4 gives "43.4A".
        findViewById<TextView>(R.id.tvDLValue).text = "${String.format(Locale.ENGLISH, "%.1f", (dianRongLeiJi))}A"
        //动态电压
        findViewById<TextView>(R.id.tvDYValue).text = "${String.format(Locale.ENGLISH, "%.1f", DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[40]!! * 0.1)}V"
        //容量
        findViewById<TextView>(R.id.tvRLValue).text = "${String.format(Locale.ENGLISH, "%.1f", DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[48]!! * 0.1)}Ah"

        //充放电MOS状态
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[53] == 1)
            findViewById<ImageView>(R.id.imgCDMOS).setImageResource(R.drawable.img_switch_on)
        else
            findViewById<ImageView>(R.id.imgCDMOS).setImageResource(R.drawable.img_switch_off)

        // Index 53 above, and indices 54 and 52 here and below, switch their icons on only for
        // exactly 1; every other value, 0 included, shows the off icon.
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[54] == 1)
            findViewById<ImageView>(R.id.imgFDMOS).setImageResource(R.drawable.img_switch_on)
        else
            findViewById<ImageView>(R.id.imgFDMOS).setImageResource(R.drawable.img_switch_off)

        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[52] == 1)
            findViewById<ImageView>(R.id.imgJH).setImageResource(R.drawable.img_switch_on)
        else
            findViewById<ImageView>(R.id.imgJH).setImageResource(R.drawable.img_switch_off)

        //最高/最低电压
        findViewById<TextView>(R.id.tvZuiGao).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[43]!!) / 1000f)}v"
        // Indices 43, 44, 55 and 56 are divided by 1000 and printed with three decimals, for
        // example 3285 gives "3.285v"; index 57 is scaled the same way but shown with "kw".
        findViewById<TextView>(R.id.tvZuiDi).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[44]!!) / 1000f)}v"

        findViewById<TextView>(R.id.tvPingJun).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[55]!!) / 1000f)}v"
        findViewById<TextView>(R.id.tvYaCha).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[56]!!) / 1000f)}v"

        //循环次数
        findViewById<TextView>(R.id.tvXunHuan).text = "${String.format(Locale.ENGLISH, "%d", DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[51]!!)}${getString(R.string.ci_shu)}"
        //功率
        findViewById<TextView>(R.id.tvGongLv).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[57]!!) / 1000f)}kw"

        //报警信息
        alarmInfoList.clear()
        //第一组
        DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.alarmInfo1.let {
            // Each alarmInfo string is read from its last character to its first, and position i
            // stands for bit 15 - i, so the last character is bit 0 and is listed first. Any
            // character other than "0" counts as set: "0000000000000101" adds the bit 0 text and
            // then the bit 2 text.
            for (i in it.length - 1 downTo 0) {
                val item = it.substring(i, i + 1)
                alarmInfoList.addAll(alarmInfoByNumber1(item, i))
            }
        }
        //第二组
        DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.alarmInfo2.let {
            for (i in it.length - 1 downTo 0) {
                val item = it.substring(i, i + 1)
                alarmInfoList.addAll(alarmInfoByNumber2(item, i))
            }
        }
        //第三组
        DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.alarmInfo3.let {
            for (i in it.length - 1 downTo 0) {
                val item = it.substring(i, i + 1)
                alarmInfoList.addAll(alarmInfoByNumber3(item, i))
            }
        }
        //第四组
        DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.alarmInfo4.let {
            for (i in it.length - 1 downTo 0) {
                val item = it.substring(i, i + 1)
                alarmInfoList.addAll(alarmInfoByNumber4(item, i))
            }
        }


        // The counter shows how many texts were found. The container is emptied before one
        // AlarmInfoView per text is added, so views do not pile up across broadcasts.
        findViewById<TextView>(R.id.tvAlarmMaxNumber).text = alarmInfoList.size.toString()
        findViewById<LinearLayout>(R.id.llAlarmInfo).removeAllViews()
        for (item in alarmInfoList) {
            val alarmInfoView = AlarmInfoView(mContext)
            alarmInfoView.setAlarmInfo(item)
            findViewById<LinearLayout>(R.id.llAlarmInfo).addView(alarmInfoView)
        }

        //温度
        var temCount = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[50]!!
        // Index 50 counts temperatures, but only the first 8 are shown, matching the eight grid
        // placeholders; for example, 10 shows 8 values.
        var iCount = temCount
        if (temCount > 8)
            iCount = 8

        findViewById<TextView>(R.id.tvTemperMaxNumber).text = iCount.toString()
        var dianChiList = ArrayList<Any>()
        for (i in 0 until iCount) {
            dianChiList.add(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.batteryTemperArray[i])
        }


        graidTemperAdapter.setDataList(dianChiList)
        //电池电压
        var dianChiCount = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadRun[49]!!
        findViewById<TextView>(R.id.tvDianChiMaxNumber).text = dianChiCount.toString()
        var dianChiYaList = ArrayList<Any>()
        // Index 49 entries come from batteryVArray while it is long enough, then from the
        // adapter's current entry at the same position, then "0.00V". A count of 40 with 32
        // batteryVArray values takes positions 32 to 39 from the adapter.
        for (i in 0 until dianChiCount) {
            if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.batteryVArray.size > i)
                dianChiYaList.add(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.batteryVArray[i])
            else {
                if (graidAdapter.getmDataList().size > i)
                    dianChiYaList.add(graidAdapter.getmDataList()[i])
                else
                    dianChiYaList.add("0.00V")
            }
        }
        graidAdapter.setDataList(dianChiYaList)
    }


    private fun updateNowValue(iValue: Float) {
        if (iValue == 65535f) {
            findViewById<TextView>(R.id.tvNowValue).setText("--")
            findViewById<CircleProgress>(R.id.circle_progress_bar).setValue(0f)
            findViewById<DialProgress>(R.id.dial_progress_bar).setValue(0f)
            startAnimator(
                findViewById<ImageView>(R.id.imgZhiZhen).getRotation(),
                -110f,
                1000
            )
        } else {
            findViewById<TextView>(R.id.tvNowValue).setText("" + MiscUtil.getSOCData(iValue) + "%")
            findViewById<CircleProgress>(R.id.circle_progress_bar).setValue(iValue)
            findViewById<DialProgress>(R.id.dial_progress_bar).setValue(iValue)
            startAnimator(
                findViewById<ImageView>(R.id.imgZhiZhen).getRotation(),
                (iValue / 100f * 220) - 110f,
                1000
            )
        }
        findViewById<TextView>(R.id.tvNowValue).setText("" + MiscUtil.getSOCData(iValue) + "%")
        findViewById<CircleProgress>(R.id.circle_progress_bar).setValue(iValue)
        findViewById<DialProgress>(R.id.dial_progress_bar).setValue(iValue)
        // The needle target maps the value linearly onto 45 to 315 degrees: 0 gives 45, 50 gives
        // 180 and 100 gives 315.
        startAnimator(
            findViewById<ImageView>(R.id.imgZhiZhen).getRotation(),
            (iValue / 100f * 270) + 45f,
            1000
        )
    }

    /**
     * Animates imgZhiZhen's rotation from iCurrent to iEnd over animTime ms. Each call starts a
     * new ValueAnimator without cancelling earlier ones, and callers pass the current rotation as
     * the start.
     */
    private fun startAnimator(
        iCurrent: Float,
        iEnd: Float,
        animTime: Long

    ) {
        var valueAnimator: ValueAnimator = ValueAnimator.ofFloat(iCurrent, iEnd)
        valueAnimator.setDuration(animTime)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // The animated value arrives as a boxed Float and is converted through its string
                // form.
                val value: Float = java.lang.Float.parseFloat(animation.getAnimatedValue().toString())
                findViewById<ImageView>(R.id.imgZhiZhen).setRotation(value)
            }
        })
        valueAnimator.start()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Sizes the ListView so every row fits without scrolling. Each row is measured with
     * unspecified size (0, 0), and a null adapter leaves the height unchanged.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        // 获取ListView对应的Adapter
        val listAdapter: ListAdapter? = listView.getAdapter()
        if (listAdapter == null) {
            // pre-condition
            return
        }
        var totalHeight: Int = 0
        for (i in 0 until listAdapter.getCount()) {
            // listAdapter.getCount()返回数据项的数目
            val listItem: View = listAdapter.getView(i, null, listView)
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += (listItem.getMeasuredHeight() + 10);
        }
        val params: ViewGroup.LayoutParams = listView.getLayoutParams()
        // Ten pixels per row are added twice, once in the loop and again here, plus 20 and the
        // dividers. For 3 rows of 50 with divider 2: 180 + 4 + 30 + 20 = 234.
        params.height =((totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1)))
        +(listAdapter.getCount() * 10) + 20)

        listView.setLayoutParams(params)
    }

    /**
     * Handles a checked reply by the step number found in its byte 2. Each branch validates the
     * reply, sets the next sendDataType, zeroes retrySum and reposts OTARetryRunnable.
     */
    private fun runUpdateStep(iStep: Int, strData: String) {
        if (iStep == SEND_TYPE_BOOT_REQUEST) {
            oldDevice = true;
            // The byte just before the checksum, characters 22 and 23 in a 26-character reply.
            // "5A" marks a new device and sets oldDevice to false; any other value keeps it true.
            var checkStr: String = strData.substring(strData.length - 4, strData.length - 2)
            var modelStr: String = if(checkStr.equals("5A", ignoreCase = true)) {
                oldDevice = false;
                "新设备";
            } else {
                "旧设备";
            }
            Log.e("TAG", "onReceive: 新旧设备特征值" + strData.substring(strData.length - 4, strData.length - 2) + '，' + modelStr)

            retrySum = 0;
            mHandler.removeCallbacks(OTARetryRunnable)
            // The bootloader reply triggers fileSplit, which re-reads the file and starts the boot
            // check.
            fileSplit()
        } else if (iStep == SEND_TYPE_BOOT_CHECK) {
            // A boot-check reply while idle means no upgrade was started from this screen. The
            // hint is shown the first time only, and the state stays idle.
            if (sendDataType == SEND_TYPE_DEFAULT) {
                if (needShowHint) {
                    if (!checkBMSOTAWindowHint.isShowing()) {
                        checkBMSOTAWindowHint.show()
                    }
                    needShowHint = false
                }
                return
            }
            // On failure analysisBMSOTAReply has already set sendDataType to idle and shown
            // BMSUpFail, so the step stops here.
            if (!analysisBMSOTAReply(strData)) {
                return
            }
            // Boot check accepted, so the flash-clear frame goes out at once through
            // OTARetryRunnable.
            sendDataType = SEND_TYPE_FLASH_CLEAR;
            retrySum = 0;
            mHandler.removeCallbacks(OTARetryRunnable);
            mHandler.post(OTARetryRunnable);
        } else if (iStep == SEND_TYPE_FLASH_CLEAR) {
            if (!analysisBMSOTAReply(strData)) {
                return
            }
            // After the flash clear, the data step begins at whatever row OTADataListRow holds,
            // which is 0 after fileSplit.
            sendDataType = SEND_TYPE_BOOT_DATA;
            retrySum = 0;
            mHandler.removeCallbacks(OTARetryRunnable);
            mHandler.post(OTARetryRunnable);
        } else if (iStep == SEND_TYPE_BOOT_DATA) {
            // 回复中的状态字节，0x01 表示本行数据写入成功
            var state: Int = strData.substring(8, 10).toInt(16);
            // A state other than 0x01 resends the same row, because OTADataListRow is not
            // advanced.
            if (state != 0x01) {
                if (yiChang > 2) {
                    if (!BMSUpFail.isShowing()) {
                        BMSUpFail.show()
                    }
                } else {
                    yiChang++
                    Log.e("TAG", "onReceive: 第" + OTADataListRow + "行数据出现异常，需要重发！！！！");
                    mHandler.removeCallbacks(OTARetryRunnable)
                    mHandler.post(OTARetryRunnable)
                }
                return
            }
            // Success moves to the next row. When the row reaches the list size (for example, row
            // 200 of 200), the next posted send is the finish frame instead of data.
            OTADataListRow++;
            yiChang = 0
            if (OTADataListRow >= OTADataList.size) {
                sendDataType = SEND_TYPE_BOOT_FINISH;
            }
            retrySum = 0;
            mHandler.removeCallbacks(OTARetryRunnable)
            mHandler.post(OTARetryRunnable)
        } else if (iStep == SEND_TYPE_BOOT_FINISH) {
            if (!analysisBMSOTAReply(strData)) {
                return
            }
            // The finish reply ends the upgrade: the state goes idle, no retry stays pending, and
            // BMSOTAResult reports success with an empty message.
            sendDataType = SEND_TYPE_DEFAULT;
            retrySum = 0;
            mHandler.removeCallbacks(OTARetryRunnable)

            showToast(getString(R.string.shengji_jieshu))

            BMSOTAResult(true, "")
            loadingDialog.dismiss()
        }
    }

    /**
     * Shows or hides the same seven sections together. It is called with false at startup and
     * decided again on each data broadcast.
     */
    fun showDataViewByCheck(isShowAll:Boolean) {
        if (isShowAll) {
            findViewById<View>(R.id.llTopIcon).setVisibility(View.VISIBLE);
            findViewById<View>(R.id.llTopName).setVisibility(View.VISIBLE);
            findViewById<View>(R.id.llTopValue).setVisibility(View.VISIBLE);

            findViewById<View>(R.id.lineAlarmTop).setVisibility(View.VISIBLE);
            findViewById<View>(R.id.llAlarmView).setVisibility(View.VISIBLE);

            findViewById<View>(R.id.lineBatteryTop).setVisibility(View.VISIBLE);
            findViewById<View>(R.id.llBatteryView).setVisibility(View.VISIBLE);
        } else {
            findViewById<View>(R.id.llTopIcon).setVisibility(View.GONE);
            findViewById<View>(R.id.llTopName).setVisibility(View.GONE);
            findViewById<View>(R.id.llTopValue).setVisibility(View.GONE);

            findViewById<View>(R.id.lineAlarmTop).setVisibility(View.GONE);
            findViewById<View>(R.id.llAlarmView).setVisibility(View.GONE);

            findViewById<View>(R.id.lineBatteryTop).setVisibility(View.GONE);
            findViewById<View>(R.id.llBatteryView).setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty list for "0" and otherwise the one text for bit 15 - iNumber. Bits 0 to 15
     * all have texts here, while positions past the 16th give a negative bit and an empty list.
     */
    private fun alarmInfoByNumber1(strState: String, iNumber: Int): ArrayList<String> {
        var strInfo: ArrayList<String> = ArrayList<String>()
        if (strState.equals("0")) {
            return strInfo
        }
        when (15 - iNumber) {
            0 -> {
                strInfo.add(mContext.getString(R.string.alarm_dianya_guogao1))
            }
            1 -> {
                strInfo.add(mContext.getString(R.string.alarm_dianya_guogao2))
            }
            2 -> {
                strInfo.add(mContext.getString(R.string.alarm_dianya_guodi1))
            }
            3 -> {
                strInfo.add(mContext.getString(R.string.alarm_dianya_guodi2))
            }
            4 -> {
                strInfo.add(mContext.getString(R.string.alarm_zongya_guogao1))
            }
            5 -> {
                strInfo.add(mContext.getString(R.string.alarm_zongya_guogao2))
            }
            6 -> {
                strInfo.add(mContext.getString(R.string.alarm_zongya_guodi1))
            }
            7 -> {
                strInfo.add(mContext.getString(R.string.alarm_zongya_guodi2))
            }
            8 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongwen_guogao1))
            }
            9 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongwen_guogao2))
            }
            10 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongwen_guodi1))
            }
            11 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongwen_guodi2))
            }
            12 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangwen_guogao1))
            }
            13 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangwen_guogao2))
            }
            14 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangwen_guodi1))
            }
            15 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangwen_guodi2))
            }
        }
        return strInfo
    }

    /**
     * Same rule as alarmInfoByNumber1, but only bits 0 to 11 have texts; set bits 12 to 15 add
     * nothing.
     */
    private fun alarmInfoByNumber2(strState: String, iNumber: Int): ArrayList<String> {
        var strInfo: ArrayList<String> = ArrayList<String>()
        if (strState.equals("0")) {
            return strInfo
        }
        when (15 - iNumber) {
            0 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongdian_guoliu1))
            }
            1 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongdian_guoliu2))
            }
            2 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangdian_guoliu1))
            }
            3 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangdian_guoliu2))
            }
            4 -> {
                strInfo.add(mContext.getString(R.string.alarm_soc_guogao1))
            }
            5 -> {
                strInfo.add(mContext.getString(R.string.alarm_soc_guogao2))
            }
            6 -> {
                strInfo.add(mContext.getString(R.string.alarm_soc_guodi1))
            }
            7 -> {
                strInfo.add(mContext.getString(R.string.alarm_soc_guodi2))
            }
            8 -> {
                strInfo.add(mContext.getString(R.string.alarm_yacha_guoda1))
            }
            9 -> {
                strInfo.add(mContext.getString(R.string.alarm_yacha_guoda2))
            }
            10 -> {
                strInfo.add(mContext.getString(R.string.alarm_wencha_guoda1))
            }
            11 -> {
                strInfo.add(mContext.getString(R.string.alarm_wencha_guoda2))
            }
        }
        return strInfo
    }

    /**
     * Same rule as alarmInfoByNumber1, with a text for each of bits 0 to 15.
     */
    private fun alarmInfoByNumber3(strState: String, iNumber: Int): ArrayList<String> {
        var strInfo: ArrayList<String> = ArrayList<String>()
        if (strState.equals("0")) {
            return strInfo
        }
        when (15 - iNumber) {
            0 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongmos_guowen))
            }
            1 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangmos_guowen))
            }
            2 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongmos_chuangan))
            }
            3 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangmos_chuangan))
            }
            4 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongmos_zhanlian))
            }
            5 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangmos_zhanlian))
            }
            6 -> {
                strInfo.add(mContext.getString(R.string.alarm_chongmos_duanlu))
            }
            7 -> {
                strInfo.add(mContext.getString(R.string.alarm_fangmos_duanlu))
            }
            8 -> {
                strInfo.add(mContext.getString(R.string.alarm_afe_xinpian))
            }
            9 -> {
                strInfo.add(mContext.getString(R.string.alarm_canji_diaoxian))
            }
            10 -> {
                strInfo.add(mContext.getString(R.string.alarm_danwen_guzhang))
            }
            11 -> {
                strInfo.add(mContext.getString(R.string.alarm_eeprom_guzhang))
            }
            12 -> {
                strInfo.add(mContext.getString(R.string.alarm_rtc_guzhang))
            }
            13 -> {
                strInfo.add(mContext.getString(R.string.alarm_yuchong_shibai))
            }
            14 -> {
                strInfo.add(mContext.getString(R.string.alarm_zhengche_tongxun))
            }
            15 -> {
                strInfo.add(mContext.getString(R.string.alarm_neiwang_tongxun))
            }
        }
        return strInfo
    }


    /**
     * Sent with every BMSOTAResult report. It is set by getSecurityCode and by the lockout-expired
     * path of getSecurityCode2, and otherwise keeps its last value or "".
     */
    var safetyCode = "" //验证固件安全码
    /**
     * fileSplit sets BOOT_CHECK, and runUpdateStep then moves through FLASH_CLEAR, BOOT_DATA once
     * per row, BOOT_FINISH and back to idle. A failed reply or a second empty file drops it to
     * idle; an empty file the first time sets BOOT_REQUEST.
     */
    var sendDataType = SEND_TYPE_DEFAULT //当下处于哪个阶段发送指令的状态
    /**
     * 按告警位号(15 - iNumber 为位序)取告警描述
     */
    private fun alarmInfoByNumber4(strState: String, iNumber: Int): ArrayList<String> {
        // Bits 0 to 9 have texts, with bit 7 a fixed "Reserved" not taken from resources; bits 10
        // to 15 add nothing.
        val list = ArrayList<String>()
        if (strState.equals("0")) {
            return list
        }
        when (15 - iNumber) {
            0 -> list.add(mContext.getString(R.string.alarm_dianliu_mokuai))
            1 -> list.add(mContext.getString(R.string.alarm_neizongya_mokuai))
            2 -> list.add(mContext.getString(R.string.alarm_duanlu_baohu))
            3 -> list.add(mContext.getString(R.string.alarm_diya_jinchong))
            4 -> list.add(mContext.getString(R.string.alarm_gps_ruan_kaiguang))
            5 -> list.add(mContext.getString(R.string.alarm_chongdian_gui_lixiang))
            6 -> list.add(mContext.getString(R.string.alarm_reshikong))
            7 -> list.add("Reserved")
            8 -> list.add(mContext.getString(R.string.alarm_junhengmokuaitongxunguzhang))
            9 -> list.add(mContext.getString(R.string.alarm_jiunhengtiaojianbumanzu))
        }
        return list
    }

    /**
     * Builds a new code window on each call. The entered code requests firmware info through
     * HttpHelper and is stored in safetyCode.
     */
    fun getSecurityCode() {
        areaSecurityCodeWindow = AreaSecurityCodeWindow(
            mContext,
            R.style.dialog_style,
            object : AreaSecurityCodeWindow.PeriodListener {
                override fun cancelListener() {

                }

                override fun refreshListener(code: String) {
                    getFirmwareInfo(code)
                    safetyCode = code
                }
            },
                getString(R.string.shuru_anquan_gujian)
            )
        if (!areaSecurityCodeWindow.isShowing) {
            areaSecurityCodeWindow.show()
        }
    }

    /**
     * Identifies the device by SNCode when Utils.SNCodeCheck accepts it, and by iotId otherwise,
     * including when the map has no entry. Success shows the download window; failure toasts and
     * reports a failed upgrade.
     */
    fun getFirmwareInfo(code: String) {
        var strDeviceName = HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] != null) {
            strDeviceName =
                if (!Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.SNCode)) { //不是SN码就是IOTID
                    HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                } else {
                    DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.SNCode
                }
        }
        HttpHelper.getInstance().getFirmwareInfo(
            DemoApplication.getInstance().language,
            code,
            strDeviceName,
            false, object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    firmwareInfoResult = strResultInfo as FirmwareInfoResult
                    showFirmwareInfo(firmwareInfoResult)
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast(getString(R.string.chaxun_gujian_shibai) + strErrorInfo)
                    BMSOTAResult(false, strErrorInfo!!)
                }
            })
    }

    /**
     * Closes the code window and offers the download with the size in whole KB, for example 150000
     * bytes gives "146KB". The window is not shown while loadingDialog is up.
     */
    fun showFirmwareInfo(firmwareInfoResult: FirmwareInfoResult) {
        areaSecurityCodeWindow.dismiss()
        areaDownloadFirmwareWindow = AreaDownloadFirmwareWindow(
            mContext,
            R.style.dialog_style,
            firmwareInfoResult.data.versions,
            (firmwareInfoResult.data.fileSize / 1024).toString() + "KB",
            ShowFirmwareInfoListener(this)
        )
        if (!loadingDialog.isShowing) {
            areaDownloadFirmwareWindow!!.show()
        }
    }

    /**
     * 下载文件
     */
    fun downloadFile() {
        // Fetches fileUrl under originFileName. fileSplit later opens cacheDir/originFileName, so
        // both must name the same file.
        HttpHelper.getInstance().onDownloadFirmware(
            this, firmwareInfoResult.data.originFileName,
            firmwareInfoResult.data.fileUrl, false, DownloadFileCallback(this)
        )
    }

    /**
     * 告诉OPEN API 固件BMS升级最终结果
     */
    fun BMSOTAResult(state: Boolean, msg: String) {
        // Same device-name rule as getFirmwareInfo: SNCode when it passes Utils.SNCodeCheck,
        // otherwise iotId.
        val strDeviceName = if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] != null) {
            if (!Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.SNCode)) { //不是SN码就是IOTID
                HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
            } else {
                DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.SNCode
            }
        } else {
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
        }
        // Reports state and msg together with safetyCode. It is called with true after the finish
        // reply, and with false after any failed reply or failed firmware query.
        HttpHelper.getInstance().BMSOTAResult(
            DemoApplication.getInstance().language,
            strDeviceName,
            safetyCode,
            msg, false, BMSOTAResultCallback(this), state
        )
    }

    /**
     * 将S19升级文件拆包成可发送的数据列表
     */
    fun fileSplit() {
        // Clears earlier rows first, so a missing file leaves OTADataList empty and the data step
        // later takes the re-split path.
        OTADataList.clear()
        val s19File = File("""${cacheDir.path}/${firmwareInfoResult.data.originFileName}""")
        if (!s19File.exists()) {
            showToast(getString(R.string.wenjian_bu_cunzai))
            return
        }
        val scanner = Scanner(FileReader(s19File.path) as Readable)

        var checkSum = 0
        while (scanner.hasNextLine()) {
            val line = scanner.nextLine()
            // Only lines starting with S3, in either case, are kept; other lines neither enter
            // OTADataList nor count toward the sum.
            if (line.substring(0, 2).equals("S3", true)) {
                // The sum runs over the characters of the text line, not over decoded hex bytes;
                // "S3" alone adds 0x53 + 0x33 = 0x86.
                checkSum += line.toByteArray().sum()
                OTADataList.add(line)
            }
        }

        // Formatted as eight uppercase hex digits with leading zeros; for example, 0x1A2B3 gives
        // "0001A2B3".
        strFileCheckSum = String.format(Locale.ENGLISH, "%08X", checkSum)

        Log.e(
            "LiveDataActivity",
            "升级文件拆包完成，共" + OTADataList.size + "行，总的校验和：" + strFileCheckSum + ",fileSplit: s19File.path=" + s19File.path
        )

        // Resets the row and the retry count, then starts at the boot check; this is the only
        // place that sets that step.
        OTADataListRow = 0
        retrySum = 0
        sendDataType = SEND_TYPE_BOOT_CHECK
        mHandler.post(OTARetryRunnable)
    }


    /**
     * Builds the frame for a step number: byte 0 is 0xA5, byte 1 is 0x40, byte 2 is the step, byte
     * 3 is the payload length, then the payload and a checksum in the last byte. Frames are 13
     * bytes with an 8-byte payload, except data frames for new devices, which are 53 bytes with
     * 48.
     */
    fun OTASendDataOrder(number: Int) {
        var dataBytes = ByteArray(13)
        dataBytes[3] = 0x08.toByte()
        if (number == 0x04 && !oldDevice) {//新板子OTA数据发送
            dataBytes = ByteArray(53)
            dataBytes[3] = 0x30.toByte()
        }
        dataBytes[0] = 0xA5.toByte()
        dataBytes[1] = 0x40.toByte()
        dataBytes[2] = number.toByte()
        // The request, flash-clear and finish frames carry eight zero bytes; only the check frame
        // carries data.
        if (number == SEND_TYPE_BOOT_REQUEST) {//请求bootloader
            for (i in 0..7) {
                dataBytes[i + 4] = 0x00
            }
            sendOTADataInfo(dataBytes)
        } else if (number == SEND_TYPE_BOOT_CHECK) {// 请求进行校验,升级包验证
            // Each pair of checksum digits becomes one byte, so "0001A2B3" fills bytes 4 to 7 with
            // 00 01 A2 B3, and bytes 8 to 11 stay zero.
            for (i in 0..3) {
                dataBytes[i + 4] = strFileCheckSum.substring(2 * i, 2 * (i + 1)).toInt(16).toByte()//0A7E8000
            }
            for (i in 0..3) {
                dataBytes[i + 8] = 0x00
            }
            sendOTADataInfo(dataBytes)
        } else if (number == SEND_TYPE_FLASH_CLEAR) {//设备flash清除,准备烧写下一帧IAP数据包
            for (i in 0..7) {
                dataBytes[i + 4] = 0x00
            }
            sendOTADataInfo(dataBytes)
        } else if (number == SEND_TYPE_BOOT_DATA) {//数据
            // The data payload and the send are left to sendFileDataByDevType; a number outside 1
            // to 5 sends nothing.
            sendFileDataByDevType(dataBytes)//升级文件分包发送处
        } else if (number == SEND_TYPE_BOOT_FINISH) {//发送结束
            for (i in 0..7) {
                dataBytes[i + 4] = 0x00
            }
            sendOTADataInfo(dataBytes)
        }
    }

    /**
     * With no rows, the first call restarts from the bootloader request after one second so that
     * fileSplit runs again. A later empty call stops: it closes loadingDialog, cancels the retry,
     * goes idle and shows BMSUpFail.
     */
    private fun sendFileDataByDevType(sendByteData: ByteArray) {
        if (OTADataList.size < 1) {
            if (!retryResolutionFile) {//重新拆包
                mHandler.removeCallbacks(checkOTAStateRunnable)
                sendDataType = SEND_TYPE_BOOT_REQUEST//请求BOOT包
                retrySum = 0
                mHandler.removeCallbacks(OTARetryRunnable)
                mHandler.postDelayed(OTARetryRunnable, 1000)
                Log.e("LiveDataActivity", "sendFileDataByDevType: " + "文件还没有拆包，需要重新拆包")
                retryResolutionFile = true
                return
            }
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
                mHandler.removeCallbacks(OTARetryRunnable)
            }
            sendDataType = SEND_TYPE_DEFAULT
            if(!BMSUpFail.isShowing) BMSUpFail.show()
            return
        }
        // The payload is the ASCII text of the S3 line, not its decoded bytes.
        val rowDataArray = OTADataList[OTADataListRow].toByteArray()
        Log.e("LiveDataActivity", "OTASendDataOrder: " + "发送升级包：" + OTADataList[OTADataListRow] + "，第" + (OTADataListRow + 1) + "行...")
        if(oldDevice){
            // 旧设备每包发送8字节
            var sendNumber=0
            // Old devices get the row in 8-byte chunks. A 46-byte row makes 5 full chunks and one
            // chunk of 6, and the last chunk is padded with 2 zero bytes.
            var maxCount =  rowDataArray!!.size / 8
            //余数
            var yu = rowDataArray.size % 8
            if( yu > 0 ) maxCount++
            object : Thread() {
                // The chunks go out from a new thread, 50 ms apart. sendByteData is reused: before
                // each send its bytes 4 to 11 are replaced and sendOTADataInfo rewrites the
                // checksum.
                override fun run() {
                    super.run()
                    while(sendNumber < maxCount){
                        val sendData = ByteArray(8)
                        // Only when the row length is not a multiple of 8 is the last chunk short;
                        // the bytes after yu are zeroed.
                        if(sendNumber == maxCount - 1 && yu > 0){
                            System.arraycopy(rowDataArray, sendNumber*8, sendData, 0, yu)
                            for(i in 0..8-1-yu){
                                sendData[yu+i] = 0x00.toByte()
                            }
                        }else{
                            System.arraycopy(rowDataArray, sendNumber*8, sendData, 0, 8)
                        }
                        for (i in 0..7) {
                            sendByteData[i + 4] = sendData[i]
                        }
                        sendOTADataInfo(sendByteData)
                        sendNumber++//发送第几包的角标累加
                        Thread.sleep(50)
                    }
                }
            }.start()

        }else{
            // New devices get the whole row in one frame, zero-padded to 48 bytes. A row longer
            // than 48 bytes makes arraycopy throw IndexOutOfBoundsException.
            var dataArrays = ByteArray(48)
            System.arraycopy(rowDataArray!!, 0, dataArrays, 0, rowDataArray.size)
            for (j in 0..(48 - rowDataArray.size -1) ){
                dataArrays[rowDataArray.size+j] = 0x00
            }
            for (i in 0..47) {
                sendByteData[i + 4] = dataArrays[i]
            }
            sendOTADataInfo(sendByteData)
        }
    }

    /**
     * Writes the checksum of every byte but the last into the last byte, in place, then sends the
     * frame to the current device as the string from BaseVolume.bytesToHexString.
     */
    private fun sendOTADataInfo(sendByteData: ByteArray) {
        var dataBytes1 = ByteArray(sendByteData.size - 1)
        System.arraycopy(sendByteData, 0, dataBytes1, 0, sendByteData.size - 1)
        val makeCheckSumByBytes = makeCheckSumByBytes(dataBytes1)
        sendByteData[sendByteData.size-1] = makeCheckSumByBytes
        Log.e("LiveDataActivity","OTASendDataOrder:  " + " 转成字符串" + BaseVolume.bytesToHexString(sendByteData))
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, BaseVolume.bytesToHexString(sendByteData))
    }

    /**
     * Sums signed bytes; toByte keeps only the low 8 bits, so the result equals the unsigned sum
     * modulo 256. For A5 40 01 08 followed by zeros the sum is -18, which is 0xEE = 0xA5 + 0x40 +
     * 0x01 + 0x08.
     */
    fun makeCheckSumByBytes(bytes: ByteArray): Byte {
        var checkSum = 0
        for (bt in bytes) {
            checkSum += bt
        }
        val i = checkSum%256
        return i.toByte()
    }

    /**
     * Byte 4 (characters 8 and 9) must be 0x01. Any other value aborts the upgrade, updates the
     * stored failure record and reports failure; success clears the stored record.
     */
    fun analysisBMSOTAReply(data:String):Boolean{
        val strState = data.substring(2 * 4, 2 * (4 + 1))
        val isSuccess = strState.toInt(16) == 1
        if (deviceOtatimesBean == null) deviceOtatimesBean = DeviceOtatimesBean()
        if (!isSuccess){
            // The toast shows bytes 4 and 5 as four hex characters, for example "0203".
            val errorCode = data.substring(2*4, 2*(4+2))
            showToast("error,code："+errorCode)
            if (loadingDialog.isShowing){
                loadingDialog.dismiss()
                mHandler.removeCallbacks(OTARetryRunnable)
            }
            sendDataType = SEND_TYPE_DEFAULT
            if(!BMSUpFail.isShowing) BMSUpFail.show()
            // The first failure starts a record with the current time and timces 1.
            if (deviceOtatimesBean.adatatime == null) {
                deviceOtatimesBean.sn = HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                deviceOtatimesBean.adatatime = System.currentTimeMillis().toString() + ""
                deviceOtatimesBean.timces = 1
                DemoApplication.getInstance().saveValueBySharedPreferences(
                    HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
                    Gson().toJson(deviceOtatimesBean)
                )
            } else {
                val timeDifference = System.currentTimeMillis() - deviceOtatimesBean.adatatime.toLong()
                // Later failures within 30 minutes of the stored time add one to timces. After
                // that window the stored value is cleared to "", while the in-memory bean keeps
                // its fields.
                if (timeDifference > 30 * 60 * 1000) {
                    DemoApplication.getInstance().saveValueBySharedPreferences(
                        HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
                        ""
                    )
                } else {
                    deviceOtatimesBean.timces = deviceOtatimesBean.timces + 1
                    // The fifth failure also stores the time under the iotId plus "//time";
                    // getSecurityCode2 measures its 120-second lockout from that value once timces
                    // is above 5.
                    if( deviceOtatimesBean.timces == 5)DemoApplication.getInstance().saveValueBySharedPreferences(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId + "//time",System.currentTimeMillis().toString())
                    DemoApplication.getInstance().saveValueBySharedPreferences(
                        HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
                        Gson().toJson(deviceOtatimesBean)
                    )
                }
            }
            // Every failed reply is also reported through BMSOTAResult with an empty message.
            upgradetimce++
            BMSOTAResult(false,"")
        } else {
            // After a good reply the stored record is "", so the next onCreate starts from a fresh
            // DeviceOtatimesBean.
            upgradetimce = 0
            DemoApplication.getInstance().saveValueBySharedPreferences(
                HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, ""
            )
        }
        return isSuccess
    }


    fun sendSaveThing() {
        //防止多次上报
        if (sended) return
        //防空，没有设备信息时不上报
        if (DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId) == null) return
        if (!Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.SNCode)) return
        // productTypeNum is 2 only for this one productKey, compared ignoring case, and 1
        // otherwise.
        var productTypeNum=1;
        if (HomeFragment.getInstance().nowCkDeviceInfoBean!!.productKey.equals("a1tL1peZPEG",true)){
            productTypeNum=2;
        }
        HttpHelper.getInstance().SaveThing(DemoApplication.getInstance().language,HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName,
            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.SNCode,"",  DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strVersionByApplication,
            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strVersionByMCU,
            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strVersionByMachine,
            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.strProductionTime,
            "",  productTypeNum,
            "","",false,  object :
                HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    Log.e("TAG", "onSuccess: 主动上报基本信息成功" )
                    // The other two upload callbacks set sended as well, so a success from any of
                    // them stops this upload. An error only toasts and leaves sended false, so the
                    // next data broadcast tries again.
                    sended=true
                }
                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast(strErrorInfo)
                }
            })
    }

    /**
     * 上报app收到的设备数据
     */
    fun sendSaveThingInfo() {
        //防空，没有设备信息时不上报
        if (DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId) == null) return
        if (!Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.SNCode)) return
        //3分钟上报一次
        val nowTime = System.currentTimeMillis()
        if (nowTime - timeStamp < 3 * 60 * 1000) {
            return
        }
        // The time is stored before the request is sent, so a failed upload also waits three
        // minutes before the next try.
        timeStamp = nowTime
        HttpHelper.getInstance().SaveThingInfo(
            DemoApplication.getInstance().language,
            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!.SNCode,
            DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId),
            false,
            object :
                HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    sended=true
                }
                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast(strErrorInfo)
                }
            })
    }

    /**
     * 发送到邮箱
     */
    fun sendEmailWindow() {
        // The address typed into this dialog is passed straight to sendXlsxFile.
        sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang), object :
            SendEmailWindowHint.PeriodListener {
            override fun refreshListener(mail: String?) {
                sendXlsxFile(mail)
            }
        })
        if (sendEmailWindowHint!!.isShowing) return
        sendEmailWindowHint!!.show()
    }

    //发送xlsx文件到邮箱
    fun sendXlsxFile(mail: String?) {
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
        val date = Date()
        sdf.format(date)
        // The sheet is written to cacheDir, which is created first if it is missing.
        val basePath = cacheDir.path
        val folder = File(basePath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val fileName = "/" + getString(R.string.shebei_shuju_jilu) + ".xlsx"
        // There are 24 headers, and getDataList returns 24 values in the same order, so a new
        // column needs an entry in both.
        val excelHeader = arrayOf<String?>(
            "DeviceName",
            getString(R.string.zong_ya),
            getString(R.string.dianliu_shuju),
            "SOC",
            getString(R.string.zuigao_danti_dianya),
            getString(R.string.zuidi_danti_dianya),
            getString(R.string.zuigao_danti_wendu),
            getString(R.string.zuidi_danti_wendu),
            getString(R.string.chongfang_dian_zhuangtai),
            getString(R.string.eding_ronglian),
            getString(R.string.dianchi_shengyu_ronglian),
            getString(R.string.dianchi_shulian),
            getString(R.string.dianchi_wendu_chuangan_qi_shulian),
            getString(R.string.dianchi_shiyon_xunhuan),
            getString(R.string.junhen_zhuangtai),
            getString(R.string.chondian_mos_zhuangtai),
            getString(R.string.fangdian_mos_zhuangtai),
            getString(R.string.ya_cha2),
            getString(R.string.gong_lv2),
            getString(R.string.shengyu_licheng),
            getString(R.string.junhen_dianliu),
            getString(R.string.dangti_dianchi_dianya),
            getString(R.string.dangti_dianchi_wendu),
            getString(R.string.guzhang_xinxi2)
        )
        val fileName1 = getString(R.string.shishi_shuju_xiangqing)
        val fullFileName = basePath + fileName
        // The sheet is created with these headers, and then getDataList's single row is written
        // into it.
        ExcelUtil.initExcel(fullFileName, null, null, fileName1, excelHeader, true)
        ExcelUtil.writeObjListToExcel2(
            getDataList(),
            fullFileName,
            this,
            0
        )
        //调用接口发送数据到邮箱
        val file = File(basePath +"/"+ fileName)
        // The File just above joins basePath and fileName with an extra "/", which java.io.File
        // collapses, so it names the file written above. The attachment name drops the leading
        // "/", and the address is passed in two arguments.
        HttpHelper.getInstance().sendEmailFile(
            DemoApplication.getInstance().language,this,DemoApplication.getInstance().getString(R.string.shebei_shuju),
            DemoApplication.getInstance().getString(R.string.shebei_shuju_chakan_fujian),mail,mail,fileName.substring(1),false,file
        )

    }


    /**
     * Builds one sheet row from the current device's map entry, which must exist because the first
     * !! needs it.
     */
    private fun getDataList(): MutableList<String> {
        val dataList1 = ArrayList<String>()
        val deviceWorkInfo = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!
            .iotId]
        dataList1.add(HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName)
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH,
                "%.1f",
                deviceWorkInfo!!.contentByteArrayByReadRun[40].toDouble() * 0.1
            ) + "V"
        )

        // Same offset and scaling as updateUIByData, except that the two compared values come from
        // indices 12 and 14 of contentByteArrayByReadRun rather than contentByteArrayByReadSet.
        var cur1: Double =
            (deviceWorkInfo.contentByteArrayByReadRun[41] - 30000) * 0.1
        // Certain hardware variants (identified by these two voltage readings) need a current correction factor
        if ((String.format(
                java.util.Locale.ENGLISH,
                "%.2f",
                0.001f * deviceWorkInfo.contentByteArrayByReadRun[12].toFloat()
            ) == "3.71") && (String.format(
                java.util.Locale.ENGLISH,
                "%.2f",
                0.001f * deviceWorkInfo.contentByteArrayByReadRun[14].toFloat()
            ) == "2.71")
        ) {
            cur1 *= 3.472
        } else if ((String.format(
                java.util.Locale.ENGLISH,
                "%.2f",
                0.001f * deviceWorkInfo.contentByteArrayByReadRun[12].toFloat()
            ) == "3.72") && (String.format(
                java.util.Locale.ENGLISH,
                "%.2f",
                0.001f * deviceWorkInfo.contentByteArrayByReadRun[14].toFloat()
            ) == "2.72")
        ) {
            cur1 *= 3.37
        }


        dataList1.add(
            String.format(java.util.Locale.ENGLISH, "%.1f", cur1) + "A"
        )
        // Index 42 scaled by 0.1 is passed to MiscUtil.getSOCData, as the gauge text does.
        dataList1.add(
            MiscUtil.getSOCData( (0.1f * deviceWorkInfo.contentByteArrayByReadRun[42].toFloat()).toFloat())
                    + "%"
        )
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH, "%.3f",
                deviceWorkInfo.contentByteArrayByReadRun[43] / 1000f
            ) + "V"
        )
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH, "%.3f",
                deviceWorkInfo.contentByteArrayByReadRun[44] / 1000f
            ) + "V"
        )
        // Indices 45 and 46 are shown minus 40; for example, 65 gives "25℃".
        dataList1.add(
            "" + (deviceWorkInfo.contentByteArrayByReadRun[45] - 40) + "\u2103"
        )
        dataList1.add(
            "" + (deviceWorkInfo.contentByteArrayByReadRun[46] - 40) + "\u2103"
        )
        // Index 47 values 0, 1 and 2 select the three state texts; any other value leaves the cell
        // empty.
        var tmp = deviceWorkInfo.contentByteArrayByReadRun[47]
        var status = ""
        if (tmp == 0) {
            status = getString(R.string.jingzhi)
        } else if (tmp == 1) {
            status = getString(R.string.chongdian)
        } else if (tmp == 2) {
            status = getString(R.string.fangdian)
        }
        dataList1.add("" + status)
        // A raw value of 655350 in set index 0 prints "--". Other values print one decimal; for
        // example, 1000 gives "100.0AH".
        if ((deviceWorkInfo.contentByteArrayByReadSet[0] /10.0f)==65535f){
            dataList1.add("--")
        }else{
            dataList1.add(
                String.format(
                    java.util.Locale.ENGLISH, "%.1f",
                    deviceWorkInfo.contentByteArrayByReadSet[0] / 10.0f
                ) + "AH"
            )
        }
        dataList1.add(
            "" + String.format(
                java.util.Locale.ENGLISH,
                "%.1f",
                (0.1 * deviceWorkInfo.contentByteArrayByReadRun[48].toFloat())
            ) + "AH"
        )
        dataList1.add("" + deviceWorkInfo.contentByteArrayByReadRun[49].toString())
        dataList1.add(
            "" + kotlin.run {
                // Capped at 8, like the temperature grid.
                var b = deviceWorkInfo.contentByteArrayByReadRun[50]
                if (b > 8) {
                    b = 8
                }
                b
            }.toString()
        )
        dataList1.add("" + deviceWorkInfo.contentByteArrayByReadRun[51].toString())
        // Indices 52, 53 and 54 map 0 and 1 to the two texts and anything else to "".
        dataList1.add(
            when (deviceWorkInfo.contentByteArrayByReadRun[52]) {
                0 -> getString(R.string.guangbi)
                1 -> getString(R.string.kaiqi)
                else -> ""
            }
        )
        dataList1.add(
            when (deviceWorkInfo.contentByteArrayByReadRun[53]) {
                0 -> getString(R.string.guangbi)
                1 -> getString(R.string.kaiqi)
                else -> ""
            }
        )
        dataList1.add(
            when (deviceWorkInfo.contentByteArrayByReadRun[54]) {
                0 -> getString(R.string.guangbi)
                1 -> getString(R.string.kaiqi)
                else -> ""
            }
        )
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH, "%.3f",
                deviceWorkInfo.contentByteArrayByReadRun[56] / 1000f
            ) + "V"
        )
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH, "%.3f",
                deviceWorkInfo.contentByteArrayByReadRun[57] / 1000f
            ) + "KW"
        )
        // An empty strLiChengHex puts "0" in both the mileage column and the fJunHengDianLiu
        // column. Otherwise the hex is parsed and divided by 10; for example, "3E8" gives
        // "100.000KM".
        if (deviceWorkInfo!!.strLiChengHex.equals("", ignoreCase = true)) {
            dataList1.add("0")
            dataList1.add("0")
        } else {
            dataList1.add(
                String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    Integer.parseInt(deviceWorkInfo.strLiChengHex, 16) / 10f
                ) + "KM"
            )
            dataList1.add(deviceWorkInfo.fJunHengDianLiu.toString() + "A")
        }

        // Values are joined with " , " and the last two characters are removed, so "3.2V , 3.3V ,
        // " becomes "3.2V , 3.3V " with a trailing space; with no values the column is "".
        var cellVoltages = ""
        for (i in 0 until deviceWorkInfo.contentByteArrayByReadRun[49]) {
            if (deviceWorkInfo.batteryVArray.size > i) {
                cellVoltages += deviceWorkInfo.batteryVArray[i] + " , "
            } else {
                cellVoltages += "0.00V , "
            }
        }
        if (cellVoltages.length > 2) {
            val v = cellVoltages.substring(0, cellVoltages.length - 2)
            dataList1.add(v)
        } else {
            dataList1.add("")
        }
        var t = ""
        // Reads batteryTemperArray for at most 8 entries.
        for (i in 0 until minOf(deviceWorkInfo.contentByteArrayByReadRun[50], 8)) {
            t += deviceWorkInfo.batteryTemperArray[i] + " , "
        }
        if (t.length > 2) {
            val v = t.substring(0, t.length - 2)
            dataList1.add(v)
        } else {
            dataList1.add("")
        }
        // The alarm texts from the last updateUIByData, joined the same way.
        var trouble = ""
        val len = alarmInfoList.size
        for (i in 0 until len) {
            trouble += alarmInfoList[i] + " , "
        }
        if (trouble.length > 2) {
            val v = trouble.substring(0, trouble.length - 2)
            dataList1.add(v)
        } else {
            dataList1.add("")
        }
        return dataList1
    }

    /**
     * Removes the receiver, the pending runnables, the countdown window and the otaTimer task. It
     * also clears SNCode in the shared map entry, which the SN row and the SN-checked uploads
     * read.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
        mHandler.removeCallbacks(historyTimeOut)
        mHandler.removeCallbacks(OTARetryRunnable)
        mHandler.removeCallbacks(checkOTAStateRunnable)
        areaCountDownWindow.dismiss()
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] != null && DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!
                .SNCode.length > 1
        ) {
            DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.SNCode = ""
        }
        // Cancels any pending otaTimer task so that it cannot act on this screen after it is gone.
        startOTATimeOut(false)
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacks(getchisgmosrunnable)
    }


    /**
     * Decides whether an upgrade may start. ProhibitOtaDailog blocks it when the index-41 value is
     * above 0, or when alarms are present and any of the four listed alarm texts is among them.
     */
    fun getSecurityCode2() {
        val workInfo: DeviceWorkInfo = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!
        // A raw 30000 gives 0 and allows the upgrade, while 30001 gives 0.1 and blocks it.
        val zongyazhi = (workInfo.contentByteArrayByReadRun[41] - 30000) * 0.1 //总压.在读信息里
        if (alarmInfoList.size > 0) {
            //弹窗提示
            if (!alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi1)) &&
                    !alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi2)) &&
                    !alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi1)) &&
                    !alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi2)) &&
                    !(zongyazhi > 0)) {
                    if (deviceOtatimesBean == null) {
                        areaSecurityCodeWindow2 = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                            override fun refreshListener(code: String) {
                                getFirmwareInfo2(code)
                            }

                            override fun cancelListener() {}
                        },getString(R.string.shuru_anquan_gujian))
                        if (!areaSecurityCodeWindow2.isShowing) {
                            areaSecurityCodeWindow2.show()
                        }
                    } else if (deviceOtatimesBean.timces > 5) { //超过5次，调接口等120s再请求，
                        // Lockout applies once timces is above 5. If fewer than 120 seconds have
                        // passed since the stored "//time" value, the remaining seconds are shown
                        // (45 seconds elapsed shows 75); after that a code can be entered again.
                        val recodtime = DemoApplication.getInstance().getValueBySharedPreferences(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId +
                                "//time")
                        if ((System.currentTimeMillis() - recodtime.toLong()) / 1000 < 120) {
                            chaochutixing = ChaochutixingDailog(mContext,
                                    String.format(mContext.resources.getString(R.string.shengjichaochutixing),
                                            120 - (System.currentTimeMillis() - recodtime.toLong()) / 1000))
                            chaochutixing.show()
                        } else {
                            areaSecurityCodeWindow = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                                override fun refreshListener(code: String) {
                                    getFirmwareInfo2(code)
                                    // Only this lockout-expired path records the entered code
                                    // through safetyCode; the other paths just request firmware
                                    // info.
                                    safetyCode = code
                                }

                                override fun cancelListener() {}
                            },getString(R.string.shuru_anquan_gujian))
                            if (!areaSecurityCodeWindow.isShowing) {
                                areaSecurityCodeWindow.show()
                            }
                        }
                        Log.e("getSecurityCode", "getSecurityCode: ++++++" + (System.currentTimeMillis() - recodtime.toLong()) / 1000)
                    }else {
                        areaSecurityCodeWindow2 = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                            override fun refreshListener(code: String) {
                                getFirmwareInfo2(code)
                            }

                            override fun cancelListener() {}
                        },getString(R.string.shuru_anquan_gujian))
                        if (!areaSecurityCodeWindow2.isShowing) {
                            areaSecurityCodeWindow2.show()
                        }
                    }
                } else {
                    prohibitOtaDailog = ProhibitOtaDailog(mContext)
                    prohibitOtaDailog.show()
                }

            } else {//没有报警内容，总压是否在0
            // Without alarms, only the index-41 value decides.
            if (zongyazhi > 0) {
                prohibitOtaDailog = ProhibitOtaDailog(mContext)
                prohibitOtaDailog.show()
            } else {
                if (deviceOtatimesBean == null) {
                    areaSecurityCodeWindow2 = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                        override fun refreshListener(code: String) {
                            getFirmwareInfo2(code)
                        }

                        override fun cancelListener() {}
                    },getString(R.string.shuru_anquan_gujian))
                    if (!areaSecurityCodeWindow2.isShowing) {
                        areaSecurityCodeWindow2.show()
                    }
                } else if (deviceOtatimesBean.timces > 5) { //超过5次，调接口等120s再请求，
                    // Same lockout check as in the branch with alarms.
                    val recodtime = DemoApplication.getInstance().getValueBySharedPreferences(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId +
                            "//time")
                    if ((System.currentTimeMillis() - recodtime.toLong()) / 1000 < 120) {
                        chaochutixing = ChaochutixingDailog(mContext,
                                String.format(mContext.resources.getString(R.string.shengjichaochutixing),
                                        120 - (System.currentTimeMillis() - recodtime.toLong()) / 1000))
                        chaochutixing.show()
                    } else {
                        areaSecurityCodeWindow = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                            override fun refreshListener(code: String) {
                                getFirmwareInfo2(code)
                                safetyCode = code
                            }

                            override fun cancelListener() {}
                        },getString(R.string.shuru_anquan_gujian))
                        if (!areaSecurityCodeWindow.isShowing) {
                            areaSecurityCodeWindow.show()
                        }
                    }
                    Log.e("getSecurityCode", "getSecurityCode: ++++++" + (System.currentTimeMillis() - recodtime.toLong()) / 1000)
                }else {
                    areaSecurityCodeWindow2 = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                        override fun refreshListener(code: String) {
                            getFirmwareInfo2(code)
                        }

                        override fun cancelListener() {}
                    },getString(R.string.shuru_anquan_gujian))
                    if (!areaSecurityCodeWindow2.isShowing) {
                        areaSecurityCodeWindow2.show()
                    }
                }

            }
        }
    }

    /**
     * 固件信息
     *
     * @param strCode 验证码
     */
    private fun getFirmwareInfo2(strCode: String) {
        // Shows loading and queries firmware info for the entered code; GetFirmwareInfo2Callback
        // handles the answer.
        loading!!.show()
        HttpHelperByUser.getInstance().getFirmwareInfoByValue(DemoApplication.getInstance().language
                , this, strCode, "", "", GetFirmwareInfo2Callback(this@WIFILiveDataActivity))
    }

    /**
     * On confirmation this acquires WIFIMainControlActivity's wakeLock, calls
     * startSendTimer(false), arms the three-minute otaTimer and opens OTALogActivity with the
     * device and firmware data. startSendTimer(true) runs again when the upgrade ends, fails or
     * times out.
     */
    internal fun sureUpgradeByNow(versions: String, size: String, dataBean: ResultFirmwareInfo.DataBean) {
        areaWIFIFirmwareWindow = AreaWIFIFirmwareWindow(mContext, R.style.dialog_style, versions, size, object : AreaWIFIFirmwareWindow.PeriodListener {
            override fun refreshListener() {
                WIFIMainControlActivity.getInstance().wakeLock!!.acquire()
                WIFIMainControlActivity.getInstance().startSendTimer(false)
                startOTATimeOut(true)
                // The log page sends the upgrade request and follows its progress.
                startActivity(Intent(mContext, OTALogActivity::class.java)
                    .putExtra("strNowDevIotId", HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)
                    .putExtra("strNowDevName", HomeFragment.getInstance().nowCkDeviceInfoBean!!.deviceName)
                    .putExtra("jsonFirmwareInfo", dataBean))
                // The toast appears right after OTALogActivity is started.
                showToast("指令已发出")

            }

            override fun cancelListener() {
            }
        })
        areaWIFIFirmwareWindow.show()
    }


    /**
     * EventBus delivers these events on the main thread; events for any other iotId are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    fun onReceiveMessageInfo(wifiMessageInfo: WIFIMessageInfo) {
        val strIotID = wifiMessageInfo.strIotID
        if (strIotID != HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId) {
            return
        }
        val iCode = wifiMessageInfo.iCode
        when (iCode) {
            // 20752 restarts the send timer only once per activity instance.
            20752 -> if (firsttag == 0) {
                WIFIMainControlActivity.getInstance().startSendTimer(true)
                firsttag = 1
            }
            62976 -> {
                val iParam = wifiMessageInfo.iParam
                // iParam 1 shows progress in loading, and 3 or 4 show checkBMSOTAWindowHint. Every
                // value then sends the getBinOTAData frame built from "0F05", "0002" and
                // "00000000", waits 2 seconds and restarts the send timer.
                if (iParam == 1) {
                    loading!!.showAndMsg("升级中!")
                } else if (iParam == 3 || iParam == 4) {
                        if (!checkBMSOTAWindowHint.isShowing) {
                            checkBMSOTAWindowHint.show()
                        }
                    }
                val strData: String? = CreateCtrDataHelper.getBinOTAData("0F05", "0002", "00000000")
                DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, strData)
                Thread.sleep(2000)
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
            // Upgrade progress reports. objects must hold an OTAReportInfo, or the cast throws
            // ClassCastException.
            65522 -> updateGradeState(wifiMessageInfo.objects as OTAReportInfo)
        }
    }

    /**
     * Always cancels the current timer first; with true it schedules a fresh one, so each call
     * restarts the full three minutes.
     */
    private fun startOTATimeOut(isStart: Boolean) {
        otaTimer.cancel()
        if (isStart) {
            otaTimer = Timer()
            otaTimer.schedule(object : TimerTask() {
                override fun run() {
                    // The upgrade stopped reporting in time: close the progress dialog
                    runOnUiThread {
                        // The TimerTask runs on the Timer's own thread, so the dialog and the send
                        // timer are handled inside runOnUiThread.
                        if (loading!!.isShowing) {
                            loading!!.dismiss()
                        }
                        WIFIMainControlActivity.getInstance().startSendTimer(true)
                    }
                }
            }, lTimeOut)
        }
    }

    /**
     * States 0 and 1 show progress and restart the three-minute deadline with each report. States
     * 2, 3 and 4 are final: they cancel the timer, close loading, toast and restart the send
     * timer. Other values are ignored.
     */
    fun updateGradeState(otaReportInfo: OTAReportInfo) {
        val state = otaReportInfo.upgrade_state
        val step = otaReportInfo.step
        when (state) {
            1 -> {
                startOTATimeOut(true)
                loading!!.showAndMsg("升级中：" + step + "%")
            }
            2 -> {
                startOTATimeOut(false)
                if (loading!!.isShowing) {
                    loading!!.dismiss()
                }
                showToast("恭喜你，升级成功！")
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
            3 -> {
                startOTATimeOut(false)
                if (loading!!.isShowing) {
                    loading!!.dismiss()
                }
                showToast("升级失败！" + otaReportInfo.desc)
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
            4 -> {
                startOTATimeOut(false)
                if (loading!!.isShowing) {
                    loading!!.dismiss()
                }
                showToast("下载失败！" + otaReportInfo.desc)
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
            0 -> {
                startOTATimeOut(true)
                loading!!.showAndMsg("准备升级...")
            }
            else -> {}
        }
    }

    fun getchosgingmos() {
        // Needs the map entry for the current iotId; its SNCode is sent as it is.
        HttpHelper.getInstance().getdischargemos(DemoApplication.getInstance().language, DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.SNCode, false,
            object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    Log.e("TAG", "onSuccess: 获取放电mos状态同步$strResultInfo")
                    // sended is set only on success; errors are ignored, so the next try is
                    // GetChisgmosTask's next pass three minutes later.
                    sended = true
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {}
            })
    }

}

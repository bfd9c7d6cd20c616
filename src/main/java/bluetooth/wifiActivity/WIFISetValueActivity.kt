/*
 * Activity that reads and writes battery-management settings for the device selected in
 * HomeFragment. It talks to that device through DemoApplication, keyed by the device's iotId, and
 * lays the settings out on five ViewPager pages. onCreate inflates the pages and fills them from
 * the cached register array in DataAnalysisHelper.deviceStateMap. It then registers a broadcast
 * receiver and EventBus, and asks the device for registers from 0xD1 and for its version. A set
 * button turns the typed number into a raw register value, checks it fits 0..65535, and gets past
 * checkedPwd. sendDataByValue then writes it while remembering the address and value in
 * sendLocation and sendValue. checkSetTheResult later matches a reply range against that pair,
 * reports the outcome and clears it. Firmware upload runs on helper threads that get the
 * activity's handler, whose message codes drive the progress text and the start of file sending.
 */
package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.content.SharedPreferences
import android.os.Handler
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import bluetooth.adapter.SelectTypeAdapter
import bluetooth.otaHelp.GetOTAAddrThread
import bluetooth.otaHelp.SendOTAFileThread
import bluetooth.otaHelp.WriterOperation
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.AreaCountDownWindow
import bluetooth.view.AreaSecurityCodeWindow
import bluetooth.view.SendEmailWindowHint
import alterio.BaseActivity
import alterio.myView.AreaDownloadFirmwareWindow
import android.os.Message
import android.util.Log
import android.widget.EditText
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.Fusion.R as FusionR
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.HomeFragment
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import bluetooth.adapter.MyPagerAdapter
import org.greenrobot.eventbus.EventBus
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import bluetooth.SharedPreferencesUtil
import bluetooth.view.AddMenuWindowDialog
import bluetooth.view.CustomSpinner
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean
import java.io.Serializable
import util.Utils
import bluetooth.circleprogress.utils.MiscUtil
import com.inuker.bluetooth.data.DeviceWorkInfo
import java.util.Locale
import android.text.Editable
import android.annotation.SuppressLint
import android.text.TextUtils
import bluetooth.view.CheckPwdDialog
import com.aliyun.iot.ilop.demo.page.bean.CheckBLEVersion
import com.smartIPandeInfo.data.WIFIMessageInfo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import java.io.File
import alterio.data.ResultFirmwareInfo
import alterio.http.HttpHelperByUser

/**
 * The write in flight lives in sendLocation, sendValue and writeReply, shared by sendDataByValue,
 * the public accessors and checkSetTheResult. Every page reads the same cached DeviceWorkInfo for
 * HomeFragment's current iotId, so that entry must exist before onCreate runs.
 */
class WIFISetValueActivity : BaseActivity() {
    /**
     * Opened in onCreate on the "XlinkOfficiaDemo" file; only the "isupdate" flag is read and
     * written here, by the page-five toggle and by updatePage5ByData.
     */
    var sharedPreferences: SharedPreferences? = null
    val TAG = WIFISetValueActivity::class.java.simpleName
    /**
     * Holds the five inflated pages in display order; the list index is the ViewPager position and
     * the page index parsed from a title's tag.
     */
    private var pagerList: ArrayList<View> = ArrayList()

    /**
     * Parallel to lineList and pagerList: onPageSelected indexes both lists with the same
     * position, so all three need the same length and order.
     */
    private var titleList: ArrayList<TextView> = ArrayList()

    private var lineList: ArrayList<TextView> = ArrayList()

    private var isnewactivity: Boolean = false

    /**
     * Created in startOTA, handed to GetOTAAddrThread and later reused by startSendFile for
     * SendOTAFileThread, so startOTA has to run before a file send.
     */
    private var woperation: WriterOperation? = null

    private var selectProtocolTypeAdapter: SelectTypeAdapter? = null


    private var selectCommunicationModeAdapter: SelectTypeAdapter? = null

    /**
     * Taken from the launching intent with !!, so starting this activity without a "devicetype"
     * extra throws; the value "4g" is the only one that can show the GPS row.
     */
    private var devicetype: String? = null

    /**
     * Updated on every page selection; initUI uses it as the starting item, which is 0 on first
     * creation.
     */
    private var iNowSelectPager: Int = 0


    /**
     * Public flag set to true after tvRedType sends its read request for the protocol type and
     * communication mode.
     */
    var isSetProtocolTypeCommunicationMode = false

    private var counterA: Int = 0
    private var writeReply: Boolean = false

    lateinit var areaAddWindowHint2: AreaAddWindowHint
    private var sendEmailWindowHint: SendEmailWindowHint? = null
    /**
     * Counts how many times D7Runnable has sent its query; it stops rescheduling once this reaches
     * 3.
     */
    private var D7SendSum: Int = 0
    var needOTA = false
    /**
     * Set true when startSendFile starts the file thread and back to false when the handler gets
     * iUpdateStop.
     */
    var isSendOTAFile = false
    lateinit var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow
    var getOTAAddrThread: GetOTAAddrThread? = null
    var sendOTAAddrThread: SendOTAFileThread? = null
    /**
     * Register address of the pending write; 0 means none, and checkSetTheResult then ignores
     * every reply.
     */
    private var sendLocation: Int = 0
    /**
     * Value written to sendLocation, kept so a reply carrying the 80..EF block can be compared
     * with it.
     */
    private var sendValue: Int = 0
    private var counterB: Int = 0
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow// 安全密码
    private lateinit var areaCountDownWindow: AreaCountDownWindow


    /**
     * 0x80 = 128 is subtracted from a register address to index the cached arrays, so address 137
     * reads index 9 and address 167 reads index 39.
     */
    private val iStartLication = 0x80
    /**
     * 协议类型
     */
    private val protocolTypeData = ArrayList<String>()
    /**
     * 通讯方式数据
     */
    private val communicationModeData = ArrayList<String>()
    /**
     * 界面切换监听
     */
    private val pageChange: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        // Greys out every title and hides every underline first, then highlights only the selected
        // pair, so exactly one tab looks active after each swipe or tap.
        override fun onPageSelected(position: Int) {
            Log.e("界面切换", " 界面选择：$position")
            iNowSelectPager = position

            for (tv in titleList) {
                tv.setTextColor(mContext.resources.getColor(R.color.edit_border_color))
            }
            for (tv in lineList) {
                tv.setBackgroundColor(mContext.resources.getColor(R.color.transparent_background))
            }
            titleList[position].setTextColor(mContext.resources.getColor(R.color.color_white))
            lineList[position].setBackgroundColor(mContext.resources.getColor(R.color.color_white))
        }

    }
    /**
     * 设置监听1
     */
    private val onSetClickListener1 = object : View.OnClickListener {
        // One listener serves all seven page-one set buttons and picks the field by view id. A hex
        // address from the button's tag and a scaled integer go to checkSetContent and then
        // checkedPwd; an empty field returns before anything is sent.
        override fun onClick(v: View?) {
            val edit: String
            var iSend = 0
            // The button's tag is read as base 16, so a tag of "8C" gives 140; a tag that is not
            // hex throws NumberFormatException before any field is read.
            val address: Int = Integer.parseInt(v?.tag.toString(), 16)
            when (v?.id) {
                FusionR.id.tvDanGuoS1 -> {
                    edit = findViewById<EditText>(R.id.tvDanGuoE1).text.toString()
                    if ("" == edit) return
                    // Volts to millivolts with the fraction dropped: 3.65 becomes 3650 and 3.6549
                    // becomes 3654.
                    iSend = (edit.toFloat() * 1000).toInt()
                }
                FusionR.id.tvDanQianS1 -> {
                    edit = findViewById<EditText>(R.id.tvDanQianE1).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1000).toInt()
                }
                FusionR.id.tvZongGuoS1 -> {
                    edit = findViewById<EditText>(R.id.tvZongGuoE1).text.toString()
                    if ("" == edit) return
                    // Scaled by 10: 52.5 becomes 525, and updatePage1ByData shows it back as 525 ×
                    // 0.1 = 52.50V.
                    iSend = (edit.toFloat() * 10).toInt()
                }
                FusionR.id.tvZongQianS1 -> {
                    edit = findViewById<EditText>(R.id.tvZongQianE1).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 10).toInt()
                }
                FusionR.id.tvYaChaS1 -> {
                    edit = findViewById<EditText>(R.id.tvYaChaE1).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1000).toInt()
                }
                FusionR.id.tvChongGuoS1 -> {
                    edit = findViewById<EditText>(R.id.tvChongGuoE1).text.toString()
                    if ("" == edit) return
                    // Stored as an offset below 3000: typing 100 gives (3000 − 100) × 10 = 29000,
                    // and updatePage1ByData turns that back into |2900 − 3000| = 100.0A.
                    iSend = ((3000 - edit.toFloat()) * 10).toInt()
                }
                FusionR.id.tvFangGuoS1 -> {
                    edit = findViewById<EditText>(R.id.tvFangGuoE1).text.toString()
                    if ("" == edit) return
                    // Stored as an offset above 3000: typing 100 gives (3000 + 100) × 10 = 31000,
                    // which page one shows as |3100 − 3000| = 100.0A.
                    iSend = ((3000 + edit.toFloat()) * 10).toInt()
                }
            }
            // A view id that no branch matches leaves iSend at 0, which passes the range check; a
            // negative or overlarge result is rejected here with a toast.
            if (checkSetContent(iSend)) {
                checkedPwd(address, iSend, v!!)
            }
        }

    }
    /**
     * 设置监听2
     */
    private val onSetClickListener2 = object : View.OnClickListener {
        // Page-two counterpart of onSetClickListener1, with the same tag parsing, empty-field
        // return, range check and password step.
        override fun onClick(v: View?) {
            val edit: String
            var iSend = 0
            val address: Int = Integer.parseInt(v?.tag.toString(), 16)
            when (v?.id) {
                FusionR.id.tvERongS2 -> {
                    edit = findViewById<EditText>(R.id.tvERongE2).text.toString()
                    if ("" == edit) return
                    // Scaled by 10: 100.5 becomes 1005, shown by updatePage2ByData as 100.5AH.
                    iSend = (edit.toFloat() * 10).toInt()
                }
                FusionR.id.tvDanJiS2 -> {
                    edit = findViewById<EditText>(R.id.tvDanJiE2).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1000).toInt()
                }
                FusionR.id.tvXiuDengS2 -> {
                    edit = findViewById<EditText>(R.id.tvXiuDengE2).text.toString()
                    if ("" == edit) return
                    // Multiplied by 1, so only the fraction is dropped: 12.7 becomes 12.
                    iSend = (edit.toFloat() * 1).toInt()
                }
                FusionR.id.tvSOCS2 -> {
                    edit = findViewById<EditText>(R.id.tvSOCE2).text.toString()
                    if ("" == edit) return
                    // Only the upper bound is checked here; a negative SOC scales to a negative
                    // number and checkSetContent rejects it.
                    if (edit.toFloat() > 100) {
                        showToast(getString(R.string.qing_shuru) + ":0~100")
                        return
                    }
                    // 55.5 becomes 555, which page two shows as 55.5%.
                    iSend = (edit.toFloat() * 10).toInt()
                }
                FusionR.id.tvJunYaS2 -> {
                    edit = findViewById<EditText>(R.id.tvJunYaE2).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1000).toInt()
                }
                FusionR.id.tvJunChaS2 -> {
                    edit = findViewById<EditText>(R.id.tvJunChaE2).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1000).toInt()
                }
            }
            if (checkSetContent(iSend)) {
                checkedPwd(address, iSend, v!!)
            }
        }

    }
    /**
     * 设置监听3
     */
    private val onSetClickListener3 = object : View.OnClickListener {
        // Page-three listener; every field is sent as a whole number, since toInt truncates toward
        // zero (7.9 becomes 7).
        override fun onClick(v: View?) {
            val edit: String
            var iSend = 0
            val address: Int = Integer.parseInt(v?.tag.toString(), 16)
            when (v?.id) {
                FusionR.id.tvCaiDanS3 -> {
                    edit = findViewById<EditText>(R.id.tvCaiDanE3).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1).toInt()
                }
                FusionR.id.tvCaiDan1S3 -> {
                    edit = findViewById<EditText>(R.id.tvCaiDan1E3).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1).toInt()
                }
                FusionR.id.tvCaiDan2S3 -> {
                    edit = findViewById<EditText>(R.id.tvCaiDan2E3).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1).toInt()
                }
                FusionR.id.tvCaiDan3S3 -> {
                    edit = findViewById<EditText>(R.id.tvCaiDan3E3).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1).toInt()
                }
                FusionR.id.tvCaiWen1S3 -> {
                    edit = findViewById<EditText>(R.id.tvCaiWen1E3).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1).toInt()
                }
                FusionR.id.tvCaiWen2S3 -> {
                    edit = findViewById<EditText>(R.id.tvCaiWen2E3).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1).toInt()
                }
                FusionR.id.tvCaiWen3S3 -> {
                    edit = findViewById<EditText>(R.id.tvCaiWen3E3).text.toString()
                    if ("" == edit) return
                    iSend = (edit.toFloat() * 1).toInt()
                }
            }
            if (checkSetContent(iSend)) {
                checkedPwd(address, iSend, v!!)
            }
        }

    }
    /**
     * 设置监听4
     */
    private val onSetClickListener4 = object : View.OnClickListener {
        // Page-four listener. Most temperatures get 40 added before sending, so 45 becomes 85 and
        // −10 becomes 30, while −41 gives −1 and is rejected by checkSetContent.
        override fun onClick(v: View?) {
            val edit: String
            var iSend = 0
            val address: Int = Integer.parseInt(v?.tag.toString(), 16)
            when (v?.id) {
                FusionR.id.tvChongGaoS4 -> {
                    edit = findViewById<EditText>(R.id.tvChongGaoE4).text.toString()
                    if ("" == edit) return
                    iSend = (40 + edit.toFloat()).toInt()
                }
                FusionR.id.tvChongDiS4 -> {
                    edit = findViewById<EditText>(R.id.tvChongDiE4).text.toString()
                    if ("" == edit) return
                    iSend = (40 + edit.toFloat()).toInt()
                }
                FusionR.id.tvFangGaoS4 -> {
                    edit = findViewById<EditText>(R.id.tvFangGaoE4).text.toString()
                    if ("" == edit) return
                    iSend = (40 + edit.toFloat()).toInt()
                }
                FusionR.id.tvFangDiS4 -> {
                    edit = findViewById<EditText>(R.id.tvFangDiE4).text.toString()
                    if ("" == edit) return
                    iSend = (40 + edit.toFloat()).toInt()
                }
                FusionR.id.tvWenChaS4 -> {
                    edit = findViewById<EditText>(R.id.tvWenChaE4).text.toString()
                    if ("" == edit) return
                    // This field gets no offset, matching updatePage4ByData, which shows the raw
                    // register for it without subtracting 40.
                    iSend = (edit.toFloat()).toInt()
                }

                FusionR.id.tvGongWenS4 -> {
                    edit = findViewById<EditText>(R.id.tvGongWenE4).text.toString()
                    if ("" == edit) return
                    iSend = (40 + edit.toFloat()).toInt()
                }
                FusionR.id.btjiarekaiqiwendu -> {
                    edit = findViewById<EditText>(R.id.edjiarekaiqiwendu).text.toString()
                    if ("" == edit) return
                    // Same +40 offset as the other temperatures; updatePage4ByData subtracts 40
                    // from jiarekaiqiwendu when showing it.
                    iSend = (40 + edit.toFloat()).toInt()
                }
            }
            if (checkSetContent(iSend)) {
                checkedPwd(address, iSend, v!!)
            }
        }

    }
    /**
     * Dismisses the loading dialog and reports the setting as failed; onDestroy removes it from
     * mHandler.
     */
    private var historyTimeOut: Runnable = object : Runnable {
        override fun run() {
            loadingDialog.dismiss()
            showToast(getString(R.string.setting_failed))
        }
    }
    private var iSetMode = 1
    /**
     * Built at construction with this activity, registered in bindReceiver and unregistered in
     * onDestroy.
     */
    private var broadcastReceiver: BroadcastReceiver = WIFISetValueBroadcastReceiver(this)
    /**
     * 下发D1 D2查询命令
     */
    private var D1D2Runnable: Runnable = WIFISetValueD1D2Runnable()
    /**
     * 下发D7 D8查询命令
     */
    private var D7D8Runnable: Runnable = WIFISetValueD7D8Runnable()
    /**
     * Timeout task posted on handler by sendDataByValue (25 s), setDataWindow (10 s or 500 s) and
     * the read-type button (20 s); checkSetTheResult and onDestroy remove it.
     */
    var setOutTimeRunnable: Runnable = object : Runnable {
        override fun run() {
        }
    }
    /**
     * Each run sets DataAnalysisHelper.isD7, sends a one-register read at 0xD7 and reschedules
     * itself one second later. Runs at 0 s, 1 s and 2 s send, and the fourth run sees D7SendSum =
     * 3 and neither sends nor reschedules.
     */
    private var D7Runnable: Runnable? = object : Runnable {
        override fun run() {
            if (D7SendSum < 3) {
                DataAnalysisHelper.isD7 = true
                val str = CreateCtrDataHelper.getReadDataByLocNumber(0xd7, 1)
                Log.e("SetValieActivity", "run: 查询强启:$str")
                DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
                    HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, str
                )
                handler.postDelayed(this, 1000)
                D7SendSum += 1
            }
        }
    }
    private var D8Runnable: Runnable = WIFISetValueD8Runnable()
    /**
     * Message codes for the handler below, used to tell OTA progress messages apart; runnables
     * posted to the same handler arrive with what = 0, which matches none of them.
     */
    val iUpdateLog = 0x6f
    val iUpdateStop = 0xde
    val iRecvLog = 0x14d
    val iSendFile = 0x1bc
    val handler: Handler = object : Handler() {
        // super.dispatchMessage runs first, so posted runnables such as setOutTimeRunnable still
        // execute. The what checks afterwards only act on the four OTA codes.
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            val temp = msg.what
            if (temp == iUpdateLog) {
                val szBecent = msg.obj.toString()
                // The message object is shown as a percentage, so an obj of 42 displays "42%".
                loadingDialog.showAndMsg("$szBecent%")
            } else if (temp == iUpdateStop) {
                // End of an upload: marks the main activity as OTAing, drops both thread
                // references so a new upload can create fresh ones, and schedules the success
                // message five seconds later.
                WIFIMainControlActivity.getInstance().isOTAing = true
                isSendOTAFile = false
                getOTAAddrThread = null
                sendOTAAddrThread = null
                Log.e("TAG", "dispatchMessage: 222" + msg.obj.toString())
                OTASucceedHandler.postDelayed(OTASucceedRunnable, 5000)

            } else if (temp == iRecvLog) {
                val szRecv = msg.obj.toString()
                Log.e("TAG", "dispatchMessage: 333$szRecv")
                loadingDialog.showAndMsg( szRecv)
            } else if (temp == iSendFile) {
                // The object is parsed as a decimal start address and passed to startSendFile;
                // text that is not a decimal number throws here.
                var iLocationData = Integer.parseInt(msg.obj.toString())
                startSendFile(iLocationData)
            }
        }
    }
    /**
     * A separate Handler so onDestroy can cancel OTASucceedRunnable without touching the activity
     * handler's other tasks.
     */
    var OTASucceedHandler = Handler()
    var OTASucceedRunnable: Runnable = object : Runnable {
        override fun run() {
            loadingDialog.dismiss()
            // The dialog is dismissed and shown again before showAndMsgAutoDismiss, so the success
            // text appears even if it was already hidden.
            loadingDialog.show()
            loadingDialog.showAndMsgAutoDismiss(getString(R.string.set_sucess))
        }

    }
    /**
     * Restarts the main activity's periodic send timer on the UI thread; sendDataByValue stops
     * that timer, and checkSetTheResult and onDestroy remove this task.
     */
    var timeRunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread { WIFIMainControlActivity.getInstance().startSendTimer(true) }
        }
    }
    /**
     * Holds the last code entered in the security-code window, stored after getFirmwareInfo has
     * been called with it.
     */
    private var safetyCode = ""

    private lateinit var view1: View
    private lateinit var view3: View
    private lateinit var view4: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters below: ss must exist before initUI1–4 use it as a hint, initUI must
        // inflate the pages before any initUIn or updatePageN touches them, and view5 must exist
        // before communicationModeProtocolTypeInit.
        this.setContentView(R.layout.activity_set_value)
        sharedPreferences = this.getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)

        // 12 with dip = true makes the hint text 12dp, independent of the EditText's own text
        // size.
        val span = AbsoluteSizeSpan(12, true)
        ss = SpannableString(getString(R.string.qing_shuru))
        ss.setSpan(span, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        areaCountDownWindow = AreaCountDownWindow(this, R.style.dialog_style, 0)

        devicetype = intent.getStringExtra("devicetype")!!

        initUI()
        initUI1()
        initUI2()
        initUI3()
        initUI4()
        initUI5()

        // Each update reads deviceStateMap for the current iotId with !! or a cast, so a missing
        // entry or missing current device throws during onCreate.
        updatePage1ByData()
        updatePage2ByData()
        updatePage3ByData()
        updatePage4ByData()
        updatePage5ByData()

        communicationModeProtocolTypeInit()
        bindReceiver()
        EventBus.getDefault().register(this)

        // Requests two registers from 0xD1 (209), the same read the tvRedType button sends for
        // protocol type and communication mode.
        val plainBytes = CreateCtrDataHelper.getReadDataByLocNumber(0xD1, 0x02)
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
            plainBytes
        )
        //AT+VER=?
        DemoApplication.getInstance().checkVat(
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
            "AT+VER=?"
        )

    }

    //获取数据成功后 广播返回
    private fun bindReceiver() {
        // The receiver listens for nine actions; checkSetTheResult tests its location argument
        // against two of them, "BROADCAST_WRITE_FORCESTART" and "BROADCAST_BMS_ALI_DATA_80TOEF".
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

        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, filter)
    }

    private fun initUI() {

        // Titles and underlines are added in the same order as the pages, so index n in all three
        // lists means the same tab.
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
        // Inflated with a null parent because MyPagerAdapter takes the views and the ViewPager
        // attaches them itself.
        view1 = layoutInflater.inflate(R.layout.pager_1, null)
        view2 = layoutInflater.inflate(R.layout.pager_2, null)
        view3 = layoutInflater.inflate(R.layout.pager_3, null)
        view4 = layoutInflater.inflate(R.layout.pager_4, null)
        view5 = layoutInflater.inflate(R.layout.pager_5_wifi, null)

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
        // Each title's tag is parsed as a decimal page index, so it must be a number below the
        // page count or the tap throws.
        for (tv in titleList) {
            tv.setOnClickListener { v ->
                val num = v.tag.toString().toInt()
                (findViewById<View>(R.id.viewPager) as ViewPager).currentItem = num
            }
        }
    }

    private fun initUI1() {

        // All seven page-one buttons share onSetClickListener1, which tells them apart by view id,
        // so a new button also needs a branch there.
        view1.findViewById<TextView>(R.id.tvDanGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvDanQianS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvZongGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvZongQianS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvYaChaS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvChongGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvFangGuoS1).setOnClickListener(onSetClickListener1)

        // One variable is reused for each field; every EditText gets its own SpannedString built
        // from the 12dp hint in ss.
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

    /**
     * Initialised in onCreate before initUI1 runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ss: SpannableString
    private fun initUI2() {

        // The battery-type picker is handled by BatteryTypeClick.
        view2.findViewById<TextView>(R.id.tvSelectDianChi)
            .setOnClickListener(BatteryTypeClick(this))
        view2.findViewById<TextView>(R.id.tvERongS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvDanJiS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvXiuDengS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvSOCS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvJunYaS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvJunChaS2).setOnClickListener(onSetClickListener2)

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


    private fun initUI4(){
        // The seven page-four buttons, the heating start temperature button included, share
        // onSetClickListener4.
        view4.findViewById<TextView>(R.id.tvChongGaoS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvChongDiS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvFangGaoS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvFangDiS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvWenChaS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvGongWenS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.btjiarekaiqiwendu).setOnClickListener(onSetClickListener4)

        view4.findViewById<EditText>(R.id.tvChongGaoE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvChongDiE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvFangGaoE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvFangDiE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvWenChaE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvGongWenE4).hint = SpannedString(ss)

        view4.findViewById<EditText>(R.id.edjiarekaiqiwendu).hint = SpannedString(ss)
    }

    private fun initUI3(){
        // The seven page-three buttons share onSetClickListener3, which sends every field as a
        // whole number.
        view3.findViewById<TextView>(R.id.tvCaiDanS3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan1S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan2S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan3S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiWen1S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiWen2S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiWen3S3).setOnClickListener(onSetClickListener3)

        view3.findViewById<EditText>(R.id.tvCaiDanE3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiDan1E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiDan2E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiDan3E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiWen1E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiWen2E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiWen3E3).hint = SpannedString(ss)
    }


    //最后设置
    private val onSetClickListener5 = RestartClearResetClick(this)
    /**
     * Wires page five. The restart and reset rows share onSetClickListener5, a
     * RestartClearResetClick created at construction. The restore row only shows a placeholder
     * notice, and several switches use dedicated click classes.
     */
    private fun initUI5() {
        //升级提示
        view5.findViewById<TextView>(R.id.tvUpgrade).setOnClickListener(UpgradeCheckClick)
        view5.findViewById<ImageView>(R.id.imgChongSwitch)
            .setOnClickListener(ChargeMosSwitchClick(
                this
            ))
        view5.findViewById<ImageView>(R.id.imgFangSwitch)
            .setOnClickListener(DischargeMosSwitchClick(
                this
            ))

        //冲启
        view5.findViewById<LinearLayout>(R.id.llChongQi).setOnClickListener(onSetClickListener5)
        //恢复
        view5.findViewById<LinearLayout>(R.id.llHuiFu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Shows the "not yet available" hint dialog instead of sending anything.
                noSuchFunction()
            }
        })
        //归零
        view5.findViewById<LinearLayout>(R.id.llGuiLing).setOnClickListener(onSetClickListener5)
        //密码
        view5.findViewById<LinearLayout>(R.id.llMiMa).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(
                    Intent(
                        mContext,
                        WIFISetPwdActivity().javaClass
                    )
                )
            }
        })
        view5.findViewById<RelativeLayout>(R.id.rlVersions).setOnClickListener(FirmwareUpgradeClick(
            this
        ))
        //修改设备昵称
        val etChangeName = view5.findViewById<EditText>(R.id.etChangeName)
        // Pre-fills the nickname field from the current device; bean!! throws when HomeFragment
        // has no current device.
        val bean: CKDeviceInfoBean? = HomeFragment.Companion.getInstance().nowCkDeviceInfoBean
        etChangeName.setText(bean!!.nickName)

        view5.findViewById<TextView>(R.id.tvChangeName)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val etChangeName =
                        view5.findViewById<EditText>(R.id.etChangeName)
                    var nickName = etChangeName.text.toString()
                    // The name is trimmed before checking, so one made only of spaces is rejected
                    // as empty.
                    nickName = nickName.trim()
                    if (nickName == "") {
                        showToast(
                            getString(R.string.mingcheng_buneng_weikong)
                        )
                        return
                    }
                    // Rejected when Utils.stringToByte reports more than 19 for the name.
                    if (Utils.stringToByte(nickName) > 19) {
                        showToast(
                            getString(R.string.mingcheng_guochang)
                        )
                        return
                    }
                    loadingDialog!!.showAndMsg(
                        getString(R.string.qing_shaohou)
                    )
                    // The nickname text itself is the payload, sent through the same timed send
                    // call as register writes; the loading dialog stays up until something else
                    // dismisses it.
                    DemoApplication.getInstance()
                        .StartSendDataByIotIdTimeOut(
                            HomeFragment.Companion.getInstance()
                                .nowCkDeviceInfoBean!!.iotId, nickName
                        )
                }
            })

        //历史记录
        view5.findViewById<TextView>(R.id.tvHistory).setOnClickListener(object : View.OnClickListener {
            // Opens the history screen with WIFILiveDataActivity's alarm list passed as a
            // Serializable extra.
            override fun onClick(v: View) {
                startActivity(
                    Intent(
                        mContext,
                        WIFIHistoryActivity::class.java
                    )
                        .putExtra(
                            "alarmInfoList",
                            WIFILiveDataActivity.getInstance().alarmInfoList as Serializable?
                        )
                )
            }
        })
        //加热
        view5.findViewById<ImageView>(R.id.imgJiaReSwitch)
            .setOnClickListener(HeatingSwitchClick(
                this
            ))

        //强启
        view5.findViewById<TextView>(R.id.tvQiangQi).setOnClickListener(ForceStartClick(
            this
        ))

        //Gps
        if (devicetype == "4g") {
            // The GPS row shows only for a "4g" device whose cached SNCode is non-empty; every
            // other device type hides it.
            if (DataAnalysisHelper.deviceStateMap[HomeFragment.Companion.getInstance()
                    .nowCkDeviceInfoBean!!
                    .iotId]!!
                    .SNCode.length == 0
            ) {
                view5.findViewById<RelativeLayout>(R.id.rygps).visibility = View.GONE

            } else {
                view5.findViewById<RelativeLayout>(R.id.rygps).visibility = View.VISIBLE
            }

        } else {
            view5.findViewById<RelativeLayout>(R.id.rygps).visibility = View.GONE
        }

        view5.findViewById<TextView>(R.id.tvGPS).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The SN code, not the iotId, is passed under the "iotid" extra to the map
                // activity.
                var sn =
                    DataAnalysisHelper.deviceStateMap[HomeFragment.Companion.getInstance()
                        .nowCkDeviceInfoBean!!
                        .iotId]!!.SNCode
                startActivity(
                    Intent(
                        mContext,
                        BaiDuMapActivity::class.java
                    ).putExtra("iotid", sn)
                )
            }
        })

        //自动更新
        view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Flips the stored "isupdate" flag and swaps the icon to match; updatePage5ByData
                // reads the same key to set the icon on load.
                val isupdate: Boolean =
                    SharedPreferencesUtil.queryBooleanValue(sharedPreferences, "isupdate")
                if (isupdate) {
                    SharedPreferencesUtil.keepShared(
                        sharedPreferences,
                        "isupdate",
                        false
                    )
                    view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi)
                        .setImageResource(R.drawable.img_switch_close)
                } else {
                    SharedPreferencesUtil.keepShared(
                        sharedPreferences,
                        "isupdate",
                        true
                    )
                    view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi)
                        .setImageResource(R.drawable.img_switch_open)
                }
            }
        })


        view5.findViewById<TextView>(R.id.tvyaochistatuset2).setOnClickListener(KeyModeClick(
            this
        ))
        //开关切换状态
        view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu2)
            .setOnClickListener(BalanceBoardSwitchClick(
                this
            ))
    }

    // 选择模式弹框
    fun deviceSelectMenuyaoshi(v: View) {
        // The list order must match the when below: picking index 3 writes 0xAA to address 229,
        // and updatePage5ByData reads it back as "00AA" and shows the same label.
        val list = ArrayList<String>()
        list.add(getString(R.string.jinzhi))
        list.add(getString(R.string.kong_fangdian_gen_xiumian))
        list.add(getString(R.string.kong_fangdian))
        list.add(getString(R.string.kong_chongdian_gen_fangdian))
        list.add(getString(R.string.kong_chongfangdian_gen_xiumian))

        val addMenuWindowDialog = AddMenuWindowDialog(
            mContext, R.style.dialog_style,
            list, getString(R.string.qing_xuanze_yaoshi_moshi)
        )

        addMenuWindowDialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(number: Int, strItem: String) {
                var arrIdx: Int
                when (number) {
                    0 -> arrIdx = 0x55
                    1 -> arrIdx = 0xA5
                    2 -> arrIdx = 0x5A
                    3 -> arrIdx = 0xAA
                    4 -> arrIdx = 0xA6
                    else -> arrIdx = 0x55
                }

                // Goes through the same password check and write path as the numeric settings.
                checkedPwd(229, arrIdx, v)
            }
        })
        addMenuWindowDialog.show()
    }

    /**
     * 协议类型和通讯方式初始化
     */
    private fun communicationModeProtocolTypeInit() {
        // Each entry's list index is its spinner position, and updatePage5ByData and
        // checkSetTheResult compare positions with the device's protocol number, so entries must
        // stay in this order with the placeholder at 0.
        protocolTypeData.add("NONE") //占位
        protocolTypeData.add("PYLON")
        protocolTypeData.add("GROWAT")
        protocolTypeData.add("SOFAR")
        protocolTypeData.add("VOLTRONICPOWER")
        protocolTypeData.add("GOODWE")
        protocolTypeData.add("SRNE")
        protocolTypeData.add("MUST")
        protocolTypeData.add("VICTRONENERGY")
        protocolTypeData.add("SMA")
        protocolTypeData.add("DEYE")
        protocolTypeData.add("AISWEI")
        protocolTypeData.add("SACOLAR")
        protocolTypeData.add("SOLARK")
        protocolTypeData.add("XMT")
        protocolTypeData.add("SOLIS")
        protocolTypeData.add("LUXPOWERTEK")
        protocolTypeData.add("STUDER")
        protocolTypeData.add("SOROTEC")
        selectProtocolTypeAdapter =
            SelectTypeAdapter(this, protocolTypeData)

        // Both spinners show a bordered background while open and a plain one when closed.
        view5.findViewById<CustomSpinner>(R.id.spiProtocolType).setAdapter(selectProtocolTypeAdapter)
        view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
            .setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
                override fun onSpinnerOpened() {
                    view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
                        .setBackgroundResource(R.drawable.spinner_bg_have_border)
                }

                override fun onSpinnerClosed() {
                    view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
                        .setBackgroundResource(R.drawable.spinner_bg_no_border)
                }
            })

        // RS485 is position 0 and CAN position 1, compared the same way against
        // strCommunicationMode.
        communicationModeData.add("RS485")
        communicationModeData.add("CAN")
        selectCommunicationModeAdapter =
            SelectTypeAdapter(this, communicationModeData)
        view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
            .setAdapter(selectCommunicationModeAdapter)
        view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
            .setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
                override fun onSpinnerOpened() {
                    view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
                        .setBackgroundResource(R.drawable.spinner_bg_have_border)
                }

                override fun onSpinnerClosed() {
                    view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode)
                        .setBackgroundResource(R.drawable.spinner_bg_no_border)
                }
            })

        view5.findViewById<TextView>(R.id.tvRedType).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //读逆变器协议类型和通讯方式的arrIdx为209,arrnum为2
                val readDataByLocNumber: String = CreateCtrDataHelper.getReadDataByLocNumber(209, 2)
                DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
                    HomeFragment.Companion.getInstance()
                        .nowCkDeviceInfoBean!!
                        .iotId, readDataByLocNumber
                )
                loadingDialog!!.show()
                handler!!.postDelayed(setOutTimeRunnable, (20 * 1000).toLong())
                isSetProtocolTypeCommunicationMode = true
            }
        })
        // Writing the selected protocol type and communication mode is handled by
        // WIFISetValueCommunicationModeClickListener.
        view5.findViewById<TextView>(R.id.tvSetType).setOnClickListener(WIFISetValueCommunicationModeClickListener(this))
        // Each time the main activity resumes, both spinner drop-downs are closed through
        // hideSpinnerDropDown.
        WIFIMainControlActivity.Companion.getInstance().OnResumeListener(
            object : WIFIMainControlActivity.OnLifeCycleListener {
                override fun OnResumeListener() {
                    hideSpinnerDropDown(view5.findViewById<CustomSpinner>(R.id.spiProtocolType))
                    hideSpinnerDropDown(view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode))
                }
            })
    }

    private fun noSuchFunction() {
        // Informational dialog whose confirm callback does nothing.
        val addWindowHintDialog = AreaAddWindowHint(
            mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
            object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(match: String?) {
                }
            },
            getString(R.string.ci_gongneng_zhanwei_kaifang), true
        )
        addWindowHintDialog.show()
    }

    /**
     * 设置相关数据的弹框提示
     */
    fun setDataWindow(data: String?, tip: String?, outTime: Boolean) {
        // Sends the raw data string on confirm, with no password check. outTime true posts the
        // timeout at 500 × 1000 = 500000 ms, false at 10000 ms.
        val addWindowHintDialog = AreaAddWindowHint(
            mContext, R.style.dialog_style, "",
            object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(match: String?) {
                    // The hint calls this only for its confirm button, which is choice 1.
                    when (1) {
                        1 -> {
                            //发送命令
                            loadingDialog!!.show()
                            DemoApplication.getInstance()
                                .StartSendDataByIotIdTimeOut(
                                    HomeFragment.Companion.getInstance()
                                        .nowCkDeviceInfoBean!!.iotId, data
                                )

                            handler!!.postDelayed(setOutTimeRunnable, if (outTime) (500 * 1000).toLong() else (10 * 1000).toLong())
                        }

                        2 -> {}
                    }
                }
            }, tip
        )
        addWindowHintDialog.show()
    }


    internal fun startOTA() {
        // On confirm, creates a fresh WriterOperation and a GetOTAAddrThread for the asset
        // "2118.bin", passing its length and this activity's handler. dispatchMessage then handles
        // the iUpdateLog, iUpdateStop, iRecvLog and iSendFile codes.
        AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.ota_shengji), object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(string: String) {
                woperation = WriterOperation()
                MiscUtil.getFileArrayFromAssetsByFileName("2118.bin", mContext)
                getOTAAddrThread = GetOTAAddrThread(handler, woperation,
                        HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
                        MiscUtil.getFileLength("2118.bin", mContext))
                if (getOTAAddrThread != null) {
                    getOTAAddrThread!!.start()
                }
            }
        }, getString(R.string.queding_shengji_gujian)).show()
    }

    private fun checkSetContent(content: Int): Boolean {
        // The inclusive range of an unsigned 16-bit value: 65535 passes, while 65536 and −1 show
        // "setting invalid" and stop the send.
        if (content in 0..65535) {
            return true
        } else {
            showToast(getString(R.string.shezhi_wuxiao))
            return false
        }
    }

    internal fun updatePage1ByData() {
        // Every value on page one is read from the cached set array at 138 plus an even offset,
        // minus 128.
        val tvDanGuoV1 = view1.findViewById<TextView>(R.id.tvDanGuoV1)
        // Index is 138 plus the field's offset minus iStartLication (0x80), so this reads
        // register 140. Millivolts scaled to volts: raw 3650 shows "3.65V". Locale.ENGLISH keeps a
        // dot as the decimal separator whatever the device language.
        tvDanGuoV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 2 - iStartLication)] * 0.001f)) + "V"
        val tvDanQianV1 = view1.findViewById<TextView>(R.id.tvDanQianV1)
        // Address 142 (index 14), scaled from millivolts the same way: raw 3000 shows "3.00V".
        tvDanQianV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 4 - iStartLication)] * 0.001f)) + "V"

        // A raw value of 65535 is shown as "--"
        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 6 - iStartLication)] != 65535) {
            // Address 144 (index 16), scaled by 0.1: raw 525 shows "52.50V".
            val tvZongGuoV1 = view1.findViewById<TextView>(R.id.tvZongGuoV1)
            tvZongGuoV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 6 - iStartLication)] * 0.1f)) + "V"
        } else {
            val tvZongGuoV1 = view1.findViewById<TextView>(R.id.tvZongGuoV1)
            tvZongGuoV1.text = "--"
        }
        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 8 - iStartLication)] != 65535) {
            // Address 146 (index 18), with the same 0.1 scale and 65535 check as the total above.
            val tvZongQianV1 = view1.findViewById<TextView>(R.id.tvZongQianV1)
            tvZongQianV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 8 - iStartLication)] * 0.1f)) + "V"
        } else {
            val tvZongQianV1 = view1.findViewById<TextView>(R.id.tvZongQianV1)
            tvZongQianV1.text = "--"
        }
        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 22 - iStartLication)] != 65535) {
            // Address 160 (index 32), in millivolts: raw 50 shows "0.05V".
            val tvYaChaV1 = view1.findViewById<TextView>(R.id.tvYaChaV1)
            tvYaChaV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 22 - iStartLication)] * 0.001f)) + "V"
        } else {
            val tvYaChaV1 = view1.findViewById<TextView>(R.id.tvYaChaV1)
            tvYaChaV1.text = "--"
        }

        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 10 - iStartLication)] != 65535) {
            // Address 148: abs(raw × 0.1 − 3000) undoes the setter's offset, so raw 29000 shows
            // "100.0A".
            val tvChongGuoV1 = view1.findViewById<TextView>(R.id.tvChongGuoV1)
            tvChongGuoV1.text = String.format(Locale.ENGLISH, "%.1f", (Math.abs((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 10 - iStartLication)] * 0.1f - 3000))) + "A"
        } else {
            val tvChongGuoV1 = view1.findViewById<TextView>(R.id.tvChongGuoV1)
            tvChongGuoV1.text = "--"
        }
        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 12 - iStartLication)] != 65535) {
            // Address 150 with the same decoding: raw 31000 gives abs(3100 − 3000), shown as
            // "100.0A".
            val tvFangGuoV1 = view1.findViewById<TextView>(R.id.tvFangGuoV1)
            tvFangGuoV1.text = String.format(Locale.ENGLISH, "%.1f", (Math.abs((DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 12 - iStartLication)] * 0.1f - 3000))) + "A"
        } else {
            val tvFangGuoV1 = view1.findViewById<TextView>(R.id.tvFangGuoV1)
            tvFangGuoV1.text = "--"
        }
    }


    lateinit var totalPages: MutableList<View>
    /**
     * Assigned in initUI; used by initUI2 and updatePage2ByData.
     */
    lateinit var view2: View
    fun updatePage2ByData() {
        // 0 磷酸铁锂  1 三元锂   2 钛酸锂
        val iBatterSelect = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[137 - iStartLication] as Int?
        if (iBatterSelect == 0) {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.linsuan_tieli)))
        } else if (iBatterSelect == 1) {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.san_yuan_li)))
        } else if (iBatterSelect == 2) {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.tai_suanli)))
        }

        if (iBatterSelect == 0 || iBatterSelect == 1 || iBatterSelect == 2) {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).visibility = View.VISIBLE
        } else {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).visibility = View.INVISIBLE
        }



        // Address 128 (index 0), scaled by 0.1: raw 1005 shows "100.5AH".
        view2.findViewById<TextView>(R.id.tvERongV2).setText("${
            String.format(
                Locale.ENGLISH,
                "%.1f",
                0.1f * DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[128 - iStartLication] as Int
            )
        }" +
                "AH")
        // Address 129 (index 1), in millivolts: raw 3400 shows "3.40V".
        view2.findViewById<TextView>(R.id.tvDanJiV2).setText("${
            String.format(
                Locale.ENGLISH,
                "%.2f",
                0.001f * DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[129 - iStartLication] as Int
            )
        }" +
                "V")
        // Address 138 (index 10) is shown as a whole number of seconds.
        view2.findViewById<TextView>(R.id.tvXiuDengV2).setText("${DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[138 - iStartLication] as Int * 1}S")

        // 0xFFFF means no SOC value is available
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[167 - iStartLication] as Int?==0xFFFF){
            view2.findViewById<TextView>(R.id.tvSOCV2).setText("--")
        }else {
            // Address 167 (index 39), scaled by 0.1: raw 555 shows "55.5%".
            view2.findViewById<TextView>(R.id.tvSOCV2).setText("${
                String.format(
                    Locale.ENGLISH,
                    "%.1f",
                    0.1f * DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[167 - iStartLication] as Int
                )
            }" +
                    "%")
        }
        // Addresses 163 and 164 (indices 35 and 36) are both shown in volts from millivolts.
        view2.findViewById<TextView>(R.id.tvJunYaV2).setText("${
            String.format(
                Locale.ENGLISH,
                "%.2f",
                0.001f * DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[163 - iStartLication] as Int
            )
        }" +
                "V")
        view2.findViewById<TextView>(R.id.tvJunChaV2).setText("${
            String.format(
                Locale.ENGLISH,
                "%.2f",
                0.001f * DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[164 - iStartLication] as Int
            )
        }" +
                "V")


    }


    /**
     * Assigned in initUI; page five and the spinner setup read it.
     */
    lateinit var view5:View
    /**
     * Shows addresses 130 to 136 (indices 2 to 8) as plain integers, matching the page-three
     * setter, which sends whole numbers.
     */
    @SuppressLint("SetTextI18n")

    fun updatePage3ByData(){
        view3.findViewById<TextView>(R.id.tvCaiDanV3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[130-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiDan1V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[131-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiDan2V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[132-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiDan3V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[133-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiWen1V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[134-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiWen2V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[135-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiWen3V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[136-iStartLication] as Int * 1)
    }

    /**
     * Shows the temperatures stored at even addresses 152 to 158 and at 168, plus the heating
     * start value; raw 85 shows "45℃" and raw 30 shows "-10℃".
     */
    @SuppressLint("SetTextI18n")

    fun updatePage4ByData(){
        // Temperatures are stored with an offset of 40
        view4.findViewById<TextView>(R.id.tvChongGaoV4).text = "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[152-iStartLication] as Int - 40) + "℃"
        view4.findViewById<TextView>(R.id.tvChongDiV4).text = "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[154-iStartLication] as Int - 40) + "℃"
        view4.findViewById<TextView>(R.id.tvFangGaoV4).text = "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[156-iStartLication] as Int - 40) + "℃"
        view4.findViewById<TextView>(R.id.tvFangDiV4).text = "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[158-iStartLication] as Int - 40) + "℃"
        // 0xFFFF means no value and is shown as --
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[162-iStartLication] as Int?
                == 0XFFFF
        ) {
            view4.findViewById<TextView>(R.id.tvWenChaV4).text = "--"
        } else {
            // Shown without the 40 offset, matching the page-four setter for this field.
            view4.findViewById<TextView>(R.id.tvWenChaV4).text =
                DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[162 - iStartLication]
                    .toString() + "℃"
        }
        // 0xFFFF means no value and is shown as --
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[168-iStartLication] as Int?
                == 0XFFFF
        ) {
            view4.findViewById<TextView>(R.id.tvGongWenV4).text = "--"
        } else {
            val iTmp = (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[168-iStartLication] as Int - 40)
            view4.findViewById<TextView>(R.id.tvGongWenV4).text = "" + (iTmp) + "℃"
        }
        // 0xFFFF means no value and is shown as --
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.jiarekaiqiwendu
                == 0XFFFF
        ) {
            view4.findViewById<TextView>(R.id.tvjiarekaiqiwendu).text = "--"
        } else {
            val iTmp = (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance()?.nowCkDeviceInfoBean!!.iotId]!!.jiarekaiqiwendu - 40)
            view4.findViewById<TextView>(R.id.tvjiarekaiqiwendu).text = "" + (iTmp) + "℃"
        }
    }


    private var a = 0
    private var b = 0
    /**
     * 根据查询数据更新界面
     */
    internal fun updatePage5ByData() {
        // Any non-zero value at address 165 counts as on. The Boolean tag stores that state next
        // to the icon so the switch's click handler has it without re-reading the cache.
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[165-iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).tag = false
        } else {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).tag = true
        }
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[165-iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).setImageResource(R.drawable.img_switch_close)//充电开关
        } else {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).setImageResource(R.drawable.img_switch_open)//充电开关
        }

        // Address 166 drives the discharge switch the same way: zero is off, anything else on.
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[166-iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).tag = false
        } else {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).tag = true
        }
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[166-iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).setImageResource(R.drawable.img_switch_close)//放电开关
        } else {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).setImageResource(R.drawable.img_switch_open)//放电开关
        }

        if (SharedPreferencesUtil.queryBooleanValue(sharedPreferences, "isupdate")) {
            view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi).setImageResource(R.drawable.img_switch_open)//手机升级使能
        } else {
            view5.findViewById<ImageView>(R.id.imgupdateSwitchwifi).setImageResource(R.drawable.img_switch_close)
        }


        // The device's numbers are used directly as spinner positions, so they must be valid
        // indices into the lists set in communicationModeProtocolTypeInit.
        view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode).setSelection(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strCommunicationMode)//通讯模式

        view5.findViewById<CustomSpinner>(R.id.spiProtocolType).setSelection(DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strProtocolType)//协议类型

        var value = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.yaochiluoji
        // The cached value is a four-digit hex string; these five values are the codes
        // deviceSelectMenuyaoshi writes, and any other value shows "--".
        if (value == "0055") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text = getString(R.string.jinzhi)
        } else if (value == "00A5") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text =
                getString(R.string.kong_fangdian_gen_xiumian)
        } else if (value == "005A") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text =
                getString(R.string.kong_fangdian)
        } else if (value == "00AA") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text =
                getString(R.string.kong_chongdian_gen_fangdian)
        } else if (value == "00A6") {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text =
                getString(R.string.kong_chongfangdian_gen_xiumian)
        } else {
            view5.findViewById<TextView>(R.id.tvyaochixianshi2).text = "--"
        }

        //均衡包版本启用开关
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.junhengbaobanbenqiyongkaiguan == 0) {
            view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu2)
                .setImageResource(R.drawable.img_switch_close)
        } else {
            view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu2)
                .setImageResource(R.drawable.img_switch_open)
        }

    }

    //region 其他控制方法
    //电池类型选择
    internal fun deviceSelectMenu(view: View) {
        // The chosen index 0, 1 or 2 is written as-is to address 137 (0x89), the same register
        // updatePage2ByData decodes.
        var listName: MutableList<String> = ArrayList()
        listName.add(getString(R.string.linsuan_tieli))//0x00
        listName.add(getString(R.string.san_yuan_li))//0x01
        listName.add(getString(R.string.tai_suanli))//0x02
        val mSelectMenuDialog =
            AddMenuWindowDialog(mContext, R.style.dialog_style, listName, getString(R.string.dianchi_leixing))
        mSelectMenuDialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(iValue: Int, strItem: String) {
                checkedPwd(137, iValue, view)//0x89

            }
        })
        mSelectMenuDialog.show()
    }

    /**
     * Public accessors for the pending write address and value that checkSetTheResult matches
     * replies against.
     */
    fun getSendLocation(): Int {
        return sendLocation
    }

    fun setSendLocation(sendLocation: Int) {
        this@WIFISetValueActivity.sendLocation = sendLocation
    }

    fun getSendValue(): Int {
        return sendValue
    }

    fun setSendValue(sendValue: Int) {
        this@WIFISetValueActivity.sendValue = sendValue
    }

    /**
     * 密码验证 如果验证通过则可以设置参数 如果未验证通过需要弹窗输入密码
     */
    private fun checkedPwd(iLocation: Int, iValue: Int, view: View) {
        // With the main activity already marked as password-checked, the write goes out at once.
        // Otherwise a dialog seeded with the cached control password collects an entry, and here
        // the entry is only checked for being empty before the same write is sent.
        if (WIFIMainControlActivity.getInstance().isCheckedPwd) {
            hideInputMethodManager(view)//首先隐藏弹出的键盘
            sendDataByValue(iLocation, iValue)
        } else {
            val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
            dialog.setOldPwd(
                DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strControlPwd
            )
            dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(strPwd: String?) {
                    if (TextUtils.isEmpty(strPwd)) {
                        showToast(resources.getString(R.string.mima_bunengweikong))
                        return
                    } else {
                        hideInputMethodManager(view)//当输入密码后就可以隐藏键盘了
                        sendDataByValue(iLocation, iValue)
                    }
                }
            })
            dialog.show()
        }
    }

    internal fun sendDataByValue(iLocation: Int, iValue: Int) {
        // The address and value are stored before sending so a reply that arrives quickly can
        // already be matched by checkSetTheResult.
        this@WIFISetValueActivity.sendLocation = iLocation
        this@WIFISetValueActivity.sendValue = iValue
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
        // The 25 × 1000 ms = 25000 ms timeout is posted before the send, and the main activity's
        // periodic send timer is paused while the write is pending.
        handler.postDelayed(setOutTimeRunnable, 25 * 1000.toLong())
        WIFIMainControlActivity.getInstance().startSendTimer(false)
        // The write frame for one register and one value comes from CreateCtrDataHelper and goes
        // out through the same timed send call as the reads.
        val json = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
            json
        )
    }

    /**
     * Accessors for a and b; nothing in this class reads those two fields itself.
     */
    fun getA(): Int {
        return a
    }

    fun setA(a: Int) {
        this@WIFISetValueActivity.a = a
    }

    fun getB(): Int {
        return b
    }

    fun setB(b: Int) {
        this@WIFISetValueActivity.b = b
    }

    /**
     * Accessors for the receiver and the D1/D2 query runnable; replacing the receiver after
     * bindReceiver leaves the registered one in place.
     */
    fun getBroadcastReceiver(): BroadcastReceiver {
        return broadcastReceiver
    }

    fun setBroadcastReceiver(broadcastReceiver: BroadcastReceiver) {
        this@WIFISetValueActivity.broadcastReceiver = broadcastReceiver
    }

    fun getD1D2Runnable(): Runnable {
        return D1D2Runnable
    }

    fun setD1D2Runnable(d1D2Runnable: Runnable) {
        D1D2Runnable = d1D2Runnable
    }

    /**
     * Runs on the UI thread and ignores messages for other devices. For code 0xFF11 the WiFi
     * version text is split on "=": "VER=1.2.3" stores "1.2.3" in the cache and shows "V1.2.3",
     * while text without "=" changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 在ui线程执行

    fun onReceiveMessageInfo(data: WIFIMessageInfo) {
        if (data.strIotID == HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId) {
            if (data.iCode == 0xFF11) {
                val versionBean = data.objects as CheckBLEVersion
                val bleVersionInfo: String = versionBean.items.version_WiFi_To_App.value
                val info = bleVersionInfo.split("=")
                if (info.size > 1) {//区分版本
                    DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.bleVersion = info[1]
                    view5.findViewById<TextView>(R.id.tvVersions)!!.text = "V" + info[1]
                }
            }
        }
    }

    /**
     * Accessors for writeReply, which must be true for checkSetTheResult to accept a reply.
     */
    fun getWriteReply(): Boolean {
        return writeReply
    }

    fun setWriteReply(writeReply: Boolean) {
        this@WIFISetValueActivity.writeReply = writeReply
    }


    internal fun checkSetTheResult(startLocation: Int, endLocation: Int, location: String) {
        // Acts only when a write is pending, a write reply has been flagged and the reply's
        // address range covers it; with write 140 pending, a reply range of 128..239 matches and
        // 0..127 is ignored.
        if (sendLocation != 0) {
            //如果等于0表示不关注这条消息的回复
            if (writeReply && startLocation <= sendLocation && sendLocation <= endLocation) {
                loadingDialog.dismiss()
                if (location == "BROADCAST_WRITE_FORCESTART") {
                    // 强制重启
                    Log.e(TAG, "checkSetTheResult: ${DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.forceStart}")
                    // For a forced-start reply, a cached forceStart of 0 means success; any other
                    // value shows the retry message.
                    if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.forceStart == 0){
                        showToast(getString(R.string.shezhi_chenggong))
                    }else{
                        showToast(getString(R.string.chongxing_chaoshi))
                    }
                }else if (location == "BROADCAST_BMS_ALI_DATA_80TOEF") {
                    // 80-ef
                    val i = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet80toEF[sendLocation - iStartLication]
                    if (sendValue == i) {
                        Log.e(TAG, "checkSetTheResult:    +++++++")
                        showToast(getString(R.string.shezhi_chenggong))
                    }else{
                        showToast(getString(R.string.chongxing_chaoshi))
                    }
                }

                // For a write to 209, success means both spinners' positions equal the cached
                // protocol type and communication mode; this check runs in addition to any branch
                // above.
                if (sendLocation == 209) {
                    //需要切换
                    if (view5.findViewById<CustomSpinner>(R.id.spiProtocolType).selectedItemPosition
                            == DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strProtocolType) {
                        if (view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode).selectedItemPosition
                                == DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strCommunicationMode) {
                            showToast(getString(R.string.shezhi_chenggong))
                            Log.e(TAG, "checkSetTheResult:    -------")
                        } else {
                            showToast(getString(R.string.chongxing_chaoshi))
                        }
                    } else {
                        showToast(getString(R.string.chongxing_chaoshi))
                    }
                }
                // Whatever the outcome, the timeout and the timer task are removed and the pending
                // state is reset to 0, 0 and false, so later replies are ignored until the next
                // write.
                handler.removeCallbacks(setOutTimeRunnable)
                sendLocation = 0
                sendValue = 0
                writeReply = false
                handler.removeCallbacks(timeRunnable)
            }
        }

    }

    internal fun sureCtrAction(iLocation: Int, iValue: Int, view: View, strMsg: String) {
        // The hint dialog is created once and reused; each call replaces its text and its
        // listener, so only the latest action runs on confirm.
        if (!this::areaAddWindowHint2.isInitialized)
            areaAddWindowHint2 = AreaAddWindowHint(mContext, R.style.dialog_style)
        areaAddWindowHint2.updateContent(strMsg)
        areaAddWindowHint2.setListener(object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(editText: String) {
                checkedPwd(iLocation, iValue, view)
                // For address 0xf0 the toast and the main activity's finish follow right after
                // checkedPwd returns, without waiting for a device reply.
                if (iLocation == 0xf0) {
                    showToast("重启成功")
                    val mainControlActivity = WIFIMainControlActivity.getInstance()
                    mainControlActivity?.finish()
                }
            }
        })
        areaAddWindowHint2.show()
    }

    private fun startSendFile(iStartAddr: Int) {
        // The flag is set before the thread starts; the asset is copied to a file path and sent
        // from iStartAddr, the address the handler got in the iSendFile message.
        isSendOTAFile = true
        val filePath = MiscUtil.copyAssetGetFilePath("2118.bin", mContext)
        val file = File(filePath)
        sendOTAAddrThread = SendOTAFileThread(
                handler, woperation,
                HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, file, iStartAddr, 500)
        sendOTAAddrThread?.start()
    }

    fun sendEmailWindow() {
        // A new hint window is built on each call and shown unless that instance is already
        // showing.
        sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang), SendEmailWindowHint.PeriodListener { })
        sendEmailWindowHint?.let {
            if (it.isShowing) {
                return
            }
            sendEmailWindowHint!!.show()
        }
    }

    fun hideInputMethodManager(view: View) {
        // Hides the soft keyboard for the window that holds the view passed in, so the view must
        // still be attached.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tear-down cancels every task this screen may have posted, unregisters from broadcasts
        // and EventBus, and stops both OTA threads by clearing isRun and interrupting them.
        unregisterReceiver(broadcastReceiver)
        OTASucceedHandler.removeCallbacks(OTASucceedRunnable)
        mHandler.removeCallbacks(historyTimeOut)
        mHandler.removeCallbacks(D7D8Runnable)
        EventBus.getDefault().unregister(this)
        if (getOTAAddrThread != null) {
            getOTAAddrThread!!.isRun = false
            getOTAAddrThread?.interrupt()
        }
        if (sendOTAAddrThread != null) {
            sendOTAAddrThread!!.isRun = false
            sendOTAAddrThread?.interrupt()
        }
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        // The countdown window is dismissed unconditionally; it is created in onCreate, so it is
        // always initialised by now.
        areaCountDownWindow.dismiss()
        handler.removeCallbacks(setOutTimeRunnable)
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        handler.removeCallbacks(timeRunnable)
    }

    //关闭spinner
    fun hideSpinnerDropDown(spinner: Spinner) {
        // Spinner's onDetachedFromWindow is not public, so it is reached by reflection with
        // isAccessible set; any failure, such as the method not being found, is printed and
        // ignored.
        try {
            val method = Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
            method.isAccessible = true
            method.invoke(spinner)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //历史版本
    fun getSecurityCode() {
        // Builds a new security-code window on each call. On confirm the entered code is sent to
        // getFirmwareInfo and then kept in safetyCode; cancel does nothing.
        areaSecurityCodeWindow = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
            override fun refreshListener(editText: String) {
                getFirmwareInfo(editText)
                safetyCode = editText
            }

            override fun cancelListener() {}
        }, getString(R.string.shuru_anquan_gujian))
        if (!areaSecurityCodeWindow.isShowing) {
            areaSecurityCodeWindow.show()
        }
    }

    private fun getFirmwareInfo(strCode: String) {
        // The loading dialog shown here is dismissed by both the success and the error callback,
        // so it does not stay up after the request ends.
        loadingDialog.show()
        HttpHelperByUser.getInstance().getFirmwareInfoByValue(DemoApplication.getInstance().getLanguage(), this,
                strCode, "", "", object : HttpHelperByUser.HttpHelperCallBack {
            override fun onSuccess(iCode: Int, result: Any?) {
                loadingDialog.dismiss()
            }

            override fun onError(iCode: Int, error: String?) {
                loadingDialog.dismiss()
            }
        })
    }

    internal fun sureUpgradeByNow(strUpgradeMsg: String, dataBean: ResultFirmwareInfo.DataBean) {
        // On confirm, asks DemoApplication to sync the given firmware record to the current device
        // and reports that the command was issued; cancel does nothing.
        areaDownloadFirmwareWindow = AreaDownloadFirmwareWindow(this@WIFISetValueActivity, R.style.ASlideDialog, strUpgradeMsg, object : AreaDownloadFirmwareWindow.PeriodListener {
            override fun refreshListener() {
                DemoApplication.getInstance().RequestSyncDataByIotId(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, dataBean)
                showToast("指令已发出")
            }

            override fun cancelListener() {}
        })
        areaDownloadFirmwareWindow.show()
    }

}

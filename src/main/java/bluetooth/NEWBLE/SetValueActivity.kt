/*
 * Hosts a five-page settings screen for the Bluetooth battery device chosen in
 * ConnectTypeActivity, showing register values read from it and writing new ones. Each Set button
 * on the first four pages turns its edit field into an integer through a scale or offset, checks
 * it against 0..65535, passes the control-password gate in checkedPwd and sends it with
 * sendDataByValue, which records sendLocation and sendValue and arms a 20-second timeout. When a
 * reply's action name is passed to checkSetTheResult, it compares the read-back register with
 * sendValue, reports the outcome, clears the pending write and schedules the send timer restart.
 * The updatePageNByData methods render DataAnalysisHelper.deviceStateMap for the selected address,
 * and initUI must inflate the pages before the later init steps touch view1..view5.
 */
package bluetooth.NEWBLE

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
import bluetooth.view.SendEmailWindowHint
import alterio.BaseActivity
import com.aliyun.iot.ilop.demo.DemoApplication
import java.util.ArrayList
import android.os.Message
import android.util.Log
import android.widget.EditText
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.library.search.SearchResult
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import bluetooth.adapter.MyPagerAdapter
import bluetooth.data.BluetoothRegulate
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import bluetooth.SharedPreferencesUtil
import util.Utils
import bluetooth.circleprogress.utils.MiscUtil
import bluetooth.view.CustomSpinner
import com.inuker.bluetooth.data.DeviceWorkInfo
import java.util.Locale
import kotlin.math.abs
import android.text.Editable
import bluetooth.view.AddMenuWindowDialog
import bluetooth.view.CheckPwdDialog
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import java.io.File

class SetValueActivity : BaseActivity() {

    /**
     * Holds the five inflated pager pages in display order; MyPagerAdapter receives this list, so
     * a page's index here is also its ViewPager position and its index in titleList and lineList.
     */
    private var pagerList = ArrayList<View>()
    private lateinit var ss: SpannableString
    private lateinit var sendEmailWindowHint: SendEmailWindowHint
    private lateinit var woperation: WriterOperation
    private lateinit var selectProtocolTypeAdapter: SelectTypeAdapter
    private lateinit var selectCommunicationModeAdapter: SelectTypeAdapter
    /**
     * Must be true, together with a nonzero sendLocation, before checkSetTheResult will judge a
     * reply; checkSetTheResult resets it to false after each judged write, and nothing shown in
     * this class sets it to true.
     */
    var writeReply = false
    internal lateinit var areaCountDownWindow: AreaCountDownWindow

    internal lateinit var view2: View
    internal lateinit var view4: View
    private lateinit var view1: View
    private lateinit var view3: View
    internal lateinit var view5: View

    internal lateinit var sharedPreferences: SharedPreferences
    /**
     * Set to true once the history read request has been sent from the tvHistory click; it stays
     * true from then on within this class.
     */
    internal var isnewactivity = false
    /**
     * Counts how many forced-start queries D7Runnable has sent; once it reaches 3 the runnable
     * stops rescheduling itself, so it must be reset through setD7SendSum before another round of
     * queries.
     */
    private var D7SendSum = 0

    internal var needOTA = false//判断是否有OTA升级

    lateinit var areaAddWindowHint2: AreaAddWindowHint

    private val protocolTypeData=ArrayList<String>()
    private val communicationModeData=ArrayList<String>()

    /**
     * Title and underline views kept in the same order as pagerList; pageChange indexes both lists
     * with the page position, so each needs one entry per page.
     */
    private var titleList = ArrayList<TextView>()
    private var lineList = ArrayList<TextView>()

    var getOTAAddrThread: GetOTAAddrThread? = null
    var sendOTAAddrThread: SendOTAFileThread? = null
    var isSendOTAFile = false

    /**
     * Remembers the last selected page; initUI applies it as the starting page, so it still reads
     * 0 when the pager is first built.
     */
    private var iNowSelectPager=0

    /**
     * Dismisses the shared loading dialog; onDestroy removes it from mHandler.
     */
    private val loadlingrunnabale= Runnable { loadingDialog.dismiss() }



    /**
     * Restores every title colour and hides every underline first, then highlights only the
     * selected index, so at most one tab stays white however the user reached that page.
     */
    private val pageChange= object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(p0: Int) {}

        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

        override fun onPageSelected(arg0: Int) {
            Log.e("界面切换", " 界面选择："+arg0)
            iNowSelectPager=arg0
            for (i in 0 until titleList.size) {
                titleList[i].setTextColor(mContext.resources.getColor(R.color.edit_border_color))
            }
            for (i in 0 until lineList.size) {
                lineList[i].setBackgroundColor(mContext.resources.getColor(R.color.transparent_background))
            }
            titleList[arg0].setTextColor(mContext.resources.getColor(R.color.color_white))
            lineList[arg0].setBackgroundColor(mContext.resources.getColor(R.color.color_white))

        }
    }


    // The button's tag holds the register location in hex
    private val onSetClickListener1= object : View.OnClickListener {
        // Page one's Set buttons all share this listener; the view id picks which EditText to read
        // and how to scale it, and an empty field returns before anything is checked or sent.
        override fun onClick(v: View?) {

        // The tag is parsed as base 16, so a tag of "8C" becomes register 140, the same location
        // updatePage1ByData reads for the single-cell value; a tag that is not hex makes toInt
        // throw.
        val iLocation=v?.tag.toString().toInt(16)
        var iValue=0
        var text: EditText? =null
        when (v?.id) {
            com.inuker.bluetooth.Fusion.R.id.tvDanGuoS1 -> {
                text = findViewById(R.id.tvDanGuoE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Volts are stored as thousandths: entering 3.65 gives 3650. A non-numeric entry
                // makes toFloat throw, because only the empty string is screened out.
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvDanQianS1 -> {
                text = findViewById(R.id.tvDanQianE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvZongGuoS1 -> {
                text = findViewById(R.id.tvZongGuoE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Total-pack values are stored in tenths: entering 58.4 gives 584.
                iValue = (s.toFloat()*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvZongQianS1 -> {
                text = findViewById(R.id.tvZongQianE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvYaChaS1 -> {
                text = findViewById(R.id.tvYaChaE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvChongGuoS1 -> {
                text = findViewById(R.id.tvChongGuoE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Charge current is stored as tenths below a 3000 offset: entering 100 gives (3000
                // - 100) * 10 = 29000, and updatePage1ByData reverses this as |29000 * 0.1 - 3000|
                // = 100.0 A. Entries above 3000 go negative and checkSetContent rejects them.
                iValue = ((3000-s.toFloat())*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvFangGuoS1 -> {
                text = findViewById(R.id.tvFangGuoE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Discharge current is stored as tenths above the 3000 offset: entering 100 gives
                // 31000. Entries above 3553.5 pass 65535 and are rejected by checkSetContent.
                iValue = ((3000+s.toFloat())*10).toInt()

            }
        }
        // checkSetContent shows a toast and returns false outside 0..65535, so only in-range
        // values reach the password check and the write; v is dereferenced with !! here because
        // any id matched above came from a non-null view.
        if (checkSetContent(iValue)) checkedPwd(iLocation, iValue, v!!)

        }
    }



    private val onSetClickListener2= object : View.OnClickListener {
        override fun onClick(v: View?) {

        // Same flow as page one: hex tag to register location, view id to EditText and scale,
        // empty input returns silently.
        val iLocation=v?.tag.toString().toInt(16)
        var iValue=0
        var text: EditText? =null
        when (v?.id) {
            com.inuker.bluetooth.Fusion.R.id.tvERongS2 -> {
                text = findViewById(R.id.tvERongE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Capacity is stored in tenths: 100.5 becomes 1005, shown again with a 0.1 factor
                // on page two.
                iValue = (s.toFloat()*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvDanJiS2 -> {
                text = findViewById(R.id.tvDanJiE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvXiuDengS2 -> {
                text = findViewById(R.id.tvXiuDengE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Sent as a whole number; the fraction of a decimal entry is dropped by toInt, so
                // 30.9 becomes 30.
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvSOCS2 -> {
                text = findViewById(R.id.tvSOCE2) as EditText
                val s = text.text.toString()
                if (s == "") return

                // SOC has its own upper bound of 100 here, before scaling; 100 becomes 1000, well
                // inside the 0..65535 window checked afterwards.
                if (s.toFloat() > 100) {
                    showToast(getString(R.string.qing_shuru)+":0~100")
                    return
                }

                iValue = (s.toFloat()*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvJunYaS2 -> {
                text = findViewById(R.id.tvJunYaE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvJunChaS2 -> {
                text = findViewById(R.id.tvJunChaE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
        }
        if (checkSetContent(iValue)) checkedPwd(iLocation, iValue, v!!)

        }
    }


    private val onSetClickListener3= object : View.OnClickListener {
        override fun onClick(v: View?) {

        // Page three's fields all send the entered number unscaled; toInt drops any fraction, so
        // 5.7 is sent as 5.
        val iLocation=v?.tag.toString().toInt(16)
        var iValue=0
        var text: EditText? =null
        when (v?.id) {
            com.inuker.bluetooth.Fusion.R.id.tvCaiDanS3 -> {
                text = findViewById(R.id.tvCaiDanE3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiDan1S3 -> {
                text = findViewById(R.id.tvCaiDan1E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiDan2S3 -> {
                text = findViewById(R.id.tvCaiDan2E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiDan3S3 -> {
                text = findViewById(R.id.tvCaiDan3E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiWen1S3 -> {
                text = findViewById(R.id.tvCaiWen1E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiWen2S3 -> {
                text = findViewById(R.id.tvCaiWen2E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiWen3S3 -> {
                text = findViewById(R.id.tvCaiWen3E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
        }
        if (checkSetContent(iValue)) checkedPwd(iLocation, iValue, v!!)

        }
    }



    private val onSetClickListener4= object : View.OnClickListener {
        override fun onClick(v: View?) {

        // Page four handles temperatures; all but the temperature difference add a 40 offset
        // before sending, matching the minus 40 in updatePage4ByData.
        val iLocation=v?.tag.toString().toInt(16)
        var iValue=0
        var text: EditText? =null
        when (v?.id) {
            com.inuker.bluetooth.Fusion.R.id.tvChongGaoS4 -> {
                text = findViewById(R.id.tvChongGaoE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Entering 45 gives 85; entries below -40 go negative and checkSetContent rejects
                // them.
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvChongDiS4 -> {
                text = findViewById(R.id.tvChongDiE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvFangGaoS4 -> {
                text = findViewById(R.id.tvFangGaoE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvFangDiS4 -> {
                text = findViewById(R.id.tvFangDiE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvWenChaS4 -> {
                text = findViewById(R.id.tvWenChaE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                // The difference field is sent without the 40 offset, and updatePage4ByData shows
                // its register raw as well.
                iValue = (s.toFloat()).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvGongWenS4 -> {
                text = findViewById(R.id.tvGongWenE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.btjiarekaiqiwendu -> {
                text = findViewById(R.id.edjiarekaiqiwendu) as EditText
                val s = text.text.toString()
                if (s == "") return
                // This field writes through the same +40 offset as the other temperature fields,
                // to the location given in its button's tag.
                iValue = (s.toFloat()+40).toInt()
            }
        }
        if (checkSetContent(iValue)) checkedPwd(iLocation, iValue, v!!)

        }
    }

    /**
     * Shared by the restart and zero-reset rows on page five; the handler class receives this
     * activity.
     */
    private val onSetClickListener5=RestartClearResetClick(this)

    /**
     * Registered in bindReceiver and unregistered in onDestroy; built with this activity so it can
     * reach its state.
     */
    private var broadcastReceiver: BroadcastReceiver=SetValueBroadcastReceiver(this)

    /**
     * First register location held in contentByteArrayByReadSet; every lookup subtracts it, so
     * location 140 reads index 140 - 0x80 = 12.
     */
    val iStartLication=0x80

    /**
     * Message codes understood by handler; the same handler is given to both OTA threads.
     */
    val iUpdateLog = 111
    val iUpdateStop = 222
    val iRecvLog = 333
    val iSendFile = 444

    /**
     * Runs on the thread that created the activity; overriding dispatchMessage and calling super
     * first still lets ordinary callbacks and handleMessage run before the codes below are
     * checked.
     */
    val handler= object : Handler() {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            val iFlags = msg.what
            if (iFlags == iUpdateLog) {
                val strProgress = msg.obj.toString()
                // msg.obj carries the progress text, and a percent sign is appended for display.
                loadingDialog.showAndMsg("$strProgress%")

            } else if (iFlags == iUpdateStop) {
                // Marks the upgrade finished: clears both thread references so onDestroy has
                // nothing to stop, and starts OTASucceedRunnable after five seconds on its own
                // handler.
                MainControlActivity.getInstance().isOTAing = true
                isSendOTAFile = false
                getOTAAddrThread = null
                sendOTAAddrThread = null
                Log.e("TAG", "dispatchMessage: 222" + msg.obj.toString())
                OTASucceedHandler.postDelayed(OTASucceedRunnable, 5000)
            } else if (iFlags == iRecvLog) {
                val strProgress = msg.obj.toString()
                Log.e("TAG", "dispatchMessage: 333" + strProgress)
                loadingDialog.showAndMsg(strProgress)
            } else if (iFlags == iSendFile) {
                // The start address arrives as a decimal string in msg.obj; toInt throws if it is
                // anything else.
                val strData = msg.obj.toString()
                val iStartAddr = strData.toInt()
                startSendFile(iStartAddr)
            }
        }
    }

    /**
     * Separate handler used only for OTASucceedRunnable, so onDestroy can remove that callback on
     * its own.
     */
    var OTASucceedHandler= Handler()
    var OTASucceedRunnable: Runnable=OnOTASucceedRunnable(this)

    /**
     * Posted on mHandler when history is requested and removed from mHandler in onDestroy;
     * setHistoryTimeOut can replace it, in which case onDestroy removes the replacement instead.
     */
    private var historyTimeOut: Runnable=HistoryTimeOutRunTask(HistoryTimeOutTask(this))

    /**
     * Maps iCount 0, 1 and 2 onto protocolTypeData entries 1, 2 and 3 (PYLON, GROWAT, SOFAR as
     * filled in communicationModeProtocolTypeInit); any other count returns an empty string, and
     * the list must already be filled.
     */
    fun getPreProtocolIdleString(iCount: Int): String? {
        var state = ""
        when (iCount) {
            0 -> state = protocolTypeData[1]
            1 -> state = protocolTypeData[2]
            2 -> state = protocolTypeData[3]
    }
        return state
    }

    /**
     * Maps iCount 0..2 through the same plus-one offset into communicationModeData; any other
     * count returns an empty string.
     */
    fun getPreCommuncationIdleString(iCount: Int): String? {
        var state = ""
        when (iCount) {
            0 -> state = communicationModeData[1]
            1 -> state = communicationModeData[2]
            2 -> state = communicationModeData[3]
        }
        return state
    }

    // Queries the forced-start state, retrying up to three times at one-second intervals
    private var D7Runnable: Runnable= object : Runnable {

        override fun run() {
            // The counter is shared with the getters and setters below, so it lives on the
            // activity rather than in the runnable.
            if (D7SendSum < 3) {
                // The flag is raised before each send; DataAnalysisHelper holds it globally.
                DataAnalysisHelper.isD7 = true
                // Reads one register at location 215 (0xD7).
                val pack = CreateCtrDataHelper.getReadDataByLocNumber(215, 1)
                Log.e("SetValieActivity", "run: 查询强启:$pack")
                val map = ConnectTypeActivity.getInstance().bleCombination
                val nowSelectDevice: SearchResult = ConnectTypeActivity.getInstance().nowSelectDevice
                val remoteBluetoothBattery = map[nowSelectDevice.address]
                remoteBluetoothBattery?.startSendData(pack)
                // Reposts itself on handler, so onDestroy removes it from handler and not from
                // mHandler.
                handler.postDelayed(this, 1000)
                D7SendSum++
            }
        }
    }

    /**
     * D8RunnableTask and D1D2RunnableTask are held as replaceable fields; onDestroy removes
     * D8Runnable from handler but D1D2Runnable from mHandler, so each must be posted on the
     * matching handler to be cancelled.
     */
    private var D8Runnable: Runnable= D8RunnableTask()

    private var D1D2Runnable: Runnable=D1D2RunnableTask()

    /**
     * Timeout for a pending read or write; posted for 20 s by sendDataByValue and 15 s by the
     * read-type button, and removed when checkSetTheResult finishes.
     */
    private var setOutTimeRunnable: Runnable=OnSetOutTimeRunnable(this)

    /**
     * Hops to the UI thread to run RestartSendTimer; checkSetTheResult posts it one second after
     * each judged write.
     */
    private var timeRunnable: Runnable = Runnable { runOnUiThread(RestartSendTimer) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initUI, which looks up the title, underline and pager
        // views in it.
        setContentView(R.layout.activity_set_value)
        this.sharedPreferences = getSharedPreferences(
            "XlinkOfficiaDemo", Context.MODE_PRIVATE
        )
        // A 12 dp copy of the "please enter" text, used as the hint for every edit field across
        // the pages.
        ss= SpannableString(getString(R.string.qing_shuru))
        ss.setSpan(AbsoluteSizeSpan(12,true),0,ss.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        areaCountDownWindow=AreaCountDownWindow(this,R.style.dialog_style,0)
        // initUI inflates view1..view5, so it has to run before initUI1..initUI5 and
        // communicationModeProtocolTypeInit, all of which dereference those lateinit views.
        initUI()
        initUI1()
        initUI2()
        initUI3()
        initUI4()
        initUI5()
        communicationModeProtocolTypeInit()
        // The receiver is registered before the first read is sent, so that read's reply can be
        // received.
        bindReceiver()

        // Reads two registers starting at 0xD1 (209), the same request the read-type button sends.
        var readData = CreateCtrDataHelper.getReadDataByLocNumber(0X000000d1,2)
        ConnectTypeActivity.getInstance().bleCombination.get(
            ConnectTypeActivity.getInstance().nowSelectDevice.address
        )?.startSendData(readData)
    }

    private fun bindReceiver() {

        // Every action name here is matched by SetValueBroadcastReceiver; an action left out of
        // this filter is never delivered to it.
        var intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        intentFilter.addAction("BROADCAST_OTA")
        intentFilter.addAction("BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE")
        intentFilter.addAction("BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE")
        intentFilter.addAction("BROADCAST_SEND_CHANGE_NAME")
        intentFilter.addAction("BROADCAST_READ_HISTORY_REPLY")
        intentFilter.addAction("BROADCAST_READ_FORCESTART_AND_CALEFACTION")
        intentFilter.addAction("BROADCAST_READ_FORCESTART")
        intentFilter.addAction("BROADCAST_READ_CALEFACTION")
        intentFilter.addAction("BROADCAST_WRITE_FORCESTART")
        intentFilter.addAction("BROADCAST_WRITE_CALEFACTION")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD")
        intentFilter.addAction("BROADCAST_BMS_WRITE_DATA")
        intentFilter.addAction("BROADCAST_READ_BLE_DF_EF")
        intentFilter.addAction("BROADCAST_READ_BLE_63_7E")
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, intentFilter)
    }

    private fun initUI(){
        // Five titles and five underlines are loaded in page order, the order pageChange indexes
        // them by.
        titleList.add(findViewById<TextView>(R.id.tvTitle1))
        titleList.add(findViewById<TextView>(R.id.tvTitle2))
        titleList.add(findViewById<TextView>(R.id.tvTitle3))
        titleList.add(findViewById<TextView>(R.id.tvTitle4))
        titleList.add(findViewById<TextView>(R.id.tvTitle5))

        lineList.add(findViewById<TextView>(R.id.line1))
        lineList.add(findViewById<TextView>(R.id.line2))
        lineList.add(findViewById<TextView>(R.id.line3))
        lineList.add(findViewById<TextView>(R.id.line4))
        lineList.add(findViewById<TextView>(R.id.line5))

        // Pages are inflated with a null parent and handed to MyPagerAdapter, which gets them in
        // this fixed order.
        view1=layoutInflater.inflate(R.layout.pager_1,null)
        view2=layoutInflater.inflate(R.layout.pager_2,null)
        view3=layoutInflater.inflate(R.layout.pager_3,null)
        view4=layoutInflater.inflate(R.layout.pager_4,null)
        view5=layoutInflater.inflate(R.layout.pager_5,null)
        pagerList.add(view1)
        pagerList.add(view2)
        pagerList.add(view3)
        pagerList.add(view4)
        pagerList.add(view5)

        findViewById<ViewPager>(R.id.viewPager).adapter=MyPagerAdapter(pagerList)
        findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(pageChange)
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(iNowSelectPager)
        // A title click moves the pager only; the colour change then comes from pageChange once
        // the page is selected.
        for (view in titleList) {
            view.setOnClickListener {
                // each title's tag holds the index of its pager page
                var position = view.tag.toString().toInt()
                findViewById<ViewPager>(R.id.viewPager).currentItem = position
            }
        }
    }
    private fun initUI1(){
        // Each Set button's hex tag gives the register location, and the paired EditText shares
        // its name with E in place of S.
        view1.findViewById<TextView>(R.id.tvDanGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvDanQianS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvZongGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvZongQianS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvYaChaS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvChongGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvFangGuoS1).setOnClickListener(onSetClickListener1)
        // A fresh SpannedString copy of ss is made for each hint.
        view1.findViewById<EditText>(R.id.tvDanGuoE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvDanQianE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvZongGuoE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvZongQianE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvYaChaE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvChongGuoE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvFangGuoE1).setHint(SpannedString(ss))
    }
    private fun initUI2(){
        /*************pag2*************************/
        //选择电池类型
        view2.findViewById<TextView>(R.id.tvSelectDianChi).setOnClickListener(BatteryTypeClick(this))
        // The battery-type row uses a separate BatteryTypeClick handler, while the remaining Set
        // buttons share onSetClickListener2.
        view2.findViewById<TextView>(R.id.tvERongS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvDanJiS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvXiuDengS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvSOCS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvJunYaS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvJunChaS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<EditText>(R.id.tvERongE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvDanJiE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvXiuDengE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvSOCE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvJunYaE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvJunChaE2).setHint(SpannedString(ss))
    }

    /**
     * 设置界面
     */
    private fun initUI3() {
        // Seven buttons share onSetClickListener3, which sends each entered value unscaled.
        view3.findViewById<TextView>(R.id.tvCaiDanS3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan1S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan2S3).setOnClickListener(onSetClickListener3)

        view3.findViewById<TextView>(R.id.tvCaiDan3S3).setOnClickListener(onSetClickListener3)

        view3.findViewById<TextView>(R.id.tvCaiWen1S3).setOnClickListener(onSetClickListener3)

        view3.findViewById<TextView>(R.id.tvCaiWen2S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiWen3S3).setOnClickListener(onSetClickListener3)



        view3.findViewById<EditText>(R.id.tvCaiDanE3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiDan1E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiDan2E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiDan3E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiWen1E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiWen2E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiWen3E3).setHint(SpannedString(ss))
    }



    /**
     * 设置界面
     */
    private fun initUI4() {
        // The heating-start button is wired to the same listener as the other temperature buttons,
        // so its entry gets the +40 offset too.
        view4.findViewById<TextView>(R.id.tvChongGaoS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvChongDiS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvFangGaoS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvFangDiS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvWenChaS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvGongWenS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.btjiarekaiqiwendu).setOnClickListener (onSetClickListener4)

        view4.findViewById<EditText>(R.id.tvChongGaoE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvChongDiE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvFangGaoE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvFangDiE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvWenChaE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvGongWenE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.edjiarekaiqiwendu).setHint(SpannedString(ss))

    }

    private fun transitionMode() {
        //选择模式

    }


    /**
     * Builds page five's controls from the selected device: version row and badge, switches,
     * rename, history and the other actions.
     */
    private fun initUI5() {

        // Looks up the device's regulator by address; a missing entry counts like a non-B40 device
        // and hides the version row.
        val regulate = ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())

        if (regulate != null && regulate.isB40) {
            val layout = view5.findViewById<RelativeLayout>(R.id.rlVersions)
            layout.visibility = View.VISIBLE
        }
        else {
            val layout = view5.findViewById<RelativeLayout>(R.id.rlVersions)
            layout.visibility = View.GONE
        }


        // The version string must be longer than 16 characters; characters 8..10 equal to "FF"
        // mark the format whose characters 10..16 hold three hex bytes major, minor and patch.
        if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.length>16){
            val substring = ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(8, 10)
            if (substring.equals("FF",ignoreCase = true)){
                val version = ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 16)
                val substring = version.substring(0, 2)
                // The first byte is the major number; below 2 counts as an old version.
                val toDecimal = substring.toInt(16)
                if (toDecimal < 2){
                    //旧版本 000001
                    needOTA = true

                }
                else if (version.substring(0,2).toInt(16) == 2){
                    val substring = version.substring(2, 4)
                    if (substring.toInt(16) < 3){

                        needOTA = true

                    }
                }

                else if (version.substring(0,2).toInt(16) == 2){
                    val substring = version.substring(2, 4)
                    if (substring.toInt(16) == 1){
                        val substring = version.substring(4, 6)

                        if (substring.toInt(16) < 22){
                            needOTA = true

                        }
                    }
                }

                //版本号 02 01 16
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 16).toInt(16) == 131350){
                    // 131350 is 0x020116, that is version 2.1.22.
                    needOTA = false
                }

                //版本号 02 02
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 514){
                    // 514 is 0x0202, that is major 2, minor 2, whatever the patch.
                    needOTA = false
                }

                // A major version of 3 shows the version row even when the device is not B40.
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16) == 3){
                    val layout = view5.findViewById<RelativeLayout>(R.id.rlVersions)
                    layout.visibility = View.VISIBLE
                }

                needOTA = false

                // Each byte is printed in decimal, so "020116" logs as 2.1.22.
                Log.e("TAG", "initUI5: 蓝牙版本号" + version.substring(0,2).toInt(16).toString() + "." +version.substring(2,4).toInt(16).toString() + "." + version.substring(4,6).toInt(16).toString())
                if (needOTA){
                    //需要升级
                    val textView = view5.findViewById<TextView>(R.id.tvVersions)
                    // When an upgrade is flagged, the version text gets the "can upgrade" suffix
                    // and the red marker is shown; otherwise the plain version is shown and the
                    // marker is hidden.
                    textView.text = version.substring(0,2).toInt(16).toString() + "." +version.substring(2,4).toInt(16).toString() + "." + version.substring(4,6).toInt(16).toString() + getString(R.string.ke_shengji)


                    val imageView = view5.findViewById<ImageView>(R.id.imgRed)
                    imageView.visibility = View.VISIBLE
                }
                else{
                    val textView = view5.findViewById<TextView>(R.id.tvVersions)
                    textView.text = version.substring(0,2).toInt(16).toString() + "." +version.substring(2,4).toInt(16).toString() + "." + version.substring(4,6).toInt(16).toString()
                    val imageView = view5.findViewById<ImageView>(R.id.imgRed)
                    imageView.visibility = View.GONE
                }

            }
        }






        val textView1 = view5.findViewById<TextView>(R.id.tvUpgrade)

        // Firmware upgrade, charge MOS and discharge MOS each get their own handler class built
        // with this activity.
        textView1.setOnClickListener(FirmwareUpgradeClick(this))



        val imageView1 = view5.findViewById<ImageView>(R.id.imgChongSwitch)
        imageView1.setOnClickListener(ChargeMosSwitchClick(this))


        val imageView2 = view5.findViewById<ImageView>(R.id.imgFangSwitch)
        imageView2.setOnClickListener(DischargeMosSwitchClick(this))



        val layout = view5.findViewById<LinearLayout>(R.id.llChongQi)
        // The restart row and the zero-reset row share onSetClickListener5, which tells them apart
        // by view.
        layout.setOnClickListener(onSetClickListener5)

        val layout1 = view5.findViewById<LinearLayout>(R.id.llHuiFu)
        layout1.setOnClickListener { v ->
            //功能未完成
            noSuchFunction()
        }

        val layout2 = view5.findViewById<LinearLayout>(R.id.llGuiLing)
        layout2.setOnClickListener(onSetClickListener5)

        val layout3 = view5.findViewById<LinearLayout>(R.id.llMiMa)
        layout3.setOnClickListener { v ->
            val intent = Intent(mContext, SetPwdActivity::class.java)
            startActivity(intent)
        }

        val layout4 = view5.findViewById<RelativeLayout>(R.id.rlVersions)
        // The version row opens the upgrade check through UpgradeCheckClick.
        layout4.setOnClickListener (UpgradeCheckClick)


        // The regulator is looked up with !! here, so it must exist for the selected address; the
        // rename row is visible only when the regulator has an mCharacterName.
        if (ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())!!.mCharacterName != null) {
            val layout = view5.findViewById<LinearLayout>(R.id.llChangeName)
            layout.visibility = View.VISIBLE
        }
        else {
            val layout = view5.findViewById<LinearLayout>(R.id.llChangeName)
            layout.visibility = View.GONE
        }

        val editText = view5.findViewById<EditText>(R.id.etChangeName)
        // The edit field starts with the device's long name.
        editText.setText(ConnectTypeActivity.getInstance().nowSelectDevice.getNameLong())



        val changeName = view5.findViewById<TextView>(R.id.tvChangeName)
        changeName.setOnClickListener { v ->
            val etChange = view5.findViewById<EditText>(R.id.etChangeName)

            val s = etChange.text.toString()
            val changeNameStr = s.trim()
            // The name limit is 19 for newer firmware, and measured with Utils.stringToByte rather
            // than by character count.
            var nameCount = 19
            if (ConnectTypeActivity.getInstance().nowSelectDevice.versions != null) {
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.length >= 16) {
                    // Characters 10..16 hold major, minor and patch, so comparing against 0x02010B
                    // means below 2.1.11.
                    val toDecimal = ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 16).toInt(16)
                    if (toDecimal < 0x02010B) {
                        //当版本号小于2.1.11 时限制修改名字不超过12个字节
                        nameCount = 12
                    }
                }
                else {
                    nameCount = 12
                }
            }

            // A name that is empty after trimming is refused before any limit check.
            if (changeNameStr.isEmpty()) {
                showToast(getString(R.string.mingcheng_buneng_weikong))
            } else if (Utils.stringToByte(changeNameStr) > nameCount) {
                showToast(getString(R.string.mingcheng_guochang))
            }
            else {
                loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                // Firmware 2.3 or any major 3 gets the trimmed name as typed; every other firmware
                // gets "DL-" prefixed to it, and that prefix is not counted against nameCount
                // above.
                if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 14).toInt(16) == 0x0203) {
                    ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())!!.sendChangeName(changeNameStr)
                }
                else if (ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(10, 12).toInt(16) == 3){
                    ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())!!.sendChangeName(changeNameStr)
                }
                else {
                    ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())!!.sendChangeName("DL-" + changeNameStr)

                }
            }
        }

        val textH = view5.findViewById<TextView>(R.id.tvHistory)
        // The loading dialog and a five-second historyTimeOut go up before the request is sent, so
        // a missing reply still closes the wait.
        textH.setOnClickListener { v ->
            loadingDialog.showAndMsg(getString(R.string.zhengzai_chaxun_lishi_jilu))
            // Posted on mHandler, the same handler onDestroy removes historyTimeOut from.
            mHandler.postDelayed(historyTimeOut, 5000)


            // Reads 0x7F registers starting at location 0x0100.
            val readDataByLocNumber = CreateCtrDataHelper.getReadDataByLocNumber(0x0100, 0x007F)

            ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())?.startSendData(readDataByLocNumber)

            isnewactivity = true
        }

        //加热开关
        val imgJiaReSwitch = view5.findViewById<ImageView>(R.id.imgJiaReSwitch)
        imgJiaReSwitch.setOnClickListener(HeatingSwitchClick(this))

        //强气
        val tvQiangQi = view5.findViewById<TextView>(R.id.tvQiangQi)
        tvQiangQi.setOnClickListener(ForceStartClick(this))


        //开关切换至机器
        val imgupdateSwitch = view5.findViewById<ImageView>(R.id.imgupdateSwitch)
        // Flips the stored "isupdate" flag and swaps the icon to match; updatePage5ByData reads
        // the same flag to set this icon on each refresh.
        imgupdateSwitch.setOnClickListener { v ->
            if (SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")){
                SharedPreferencesUtil.keepShared(sharedPreferences,"isupdate",false)
                imgupdateSwitch.setImageResource(R.drawable.img_switch_close)
            }
            else{
                SharedPreferencesUtil.keepShared(sharedPreferences, "isupdate", true)
                imgupdateSwitch.setImageResource(R.drawable.img_switch_open)
            }
        }


        //氧电池显示状态
        val tvKeyMode = view5.findViewById<TextView>(R.id.tvyaochistatuset)
        // Heating, forced start, key mode and balance-board switch each get their own handler
        // class built with this activity.
        tvKeyMode.setOnClickListener(KeyModeClick(this))



        val imgBalanceBoardSwitch = view5.findViewById<ImageView>(R.id.tvqiyongkaiguanstatu)

        imgBalanceBoardSwitch.setOnClickListener(BalanceBoardSwitchClick(this))

    }

    /**
     * 选择协议类型
     */
    private fun communicationModeProtocolTypeInit() {
        // The order of this list matters: getPreProtocolIdleString picks entries by position, and
        // the spinner shows them in this order.
        protocolTypeData.add("NONE")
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
        //init SelectTypeAdapter
        selectProtocolTypeAdapter = SelectTypeAdapter(
            this, protocolTypeData
        )
        view5.findViewById<CustomSpinner>(R.id.spiProtocolType)
            .setAdapter(selectProtocolTypeAdapter)
        // The border background is swapped in while the drop-down is open and swapped back when it
        // closes.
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


        // Only two modes are listed, RS485 at position 0 and CAN at position 1.
        communicationModeData.add("RS485")
        communicationModeData.add("CAN")
        //init SelectTypeAdapter
        selectCommunicationModeAdapter = SelectTypeAdapter(
            this, communicationModeData
        )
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



        //读取类型
        view5.findViewById<TextView>(R.id.tvRedType).setOnClickListener {
            // Reads two registers starting at 209 (0xD1), then waits up to 15 s;
            // setOutTimeRunnable fires if no reply clears it first.
            val byteArray = CreateCtrDataHelper.getReadDataByLocNumber(209, 2)
            val deviceRegulate = ConnectTypeActivity.getInstance().bleCombination
            val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice

            val bRegulate = deviceRegulate[nowSelectDevice.address]
            bRegulate?.startSendData(byteArray)

            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            handler.postDelayed(setOutTimeRunnable, 15000)

        }
        // Writing the chosen mode and protocol is handled by
        // CommunicationModeProtocolTypeInitClick.
        view5.findViewById<TextView>(R.id.tvSetType)
            .setOnClickListener(CommunicationModeProtocolTypeInitClick(this))



        // Whenever MainControlActivity resumes, both drop-downs are closed so no popup stays over
        // the page.
        MainControlActivity.getInstance().OnResumeListener(object : MainControlActivity.OnLifeCycleListener {
            override fun OnResumeListener() {
                hideSpinnerDropDown(view5.findViewById(R.id.spiProtocolType))
                hideSpinnerDropDown(view5.findViewById(R.id.spiCommunicationMode))
            }
        })

    }


    /**
     * Shows an information dialog with a listener that does nothing, used by the restore row.
     */
    private fun noSuchFunction() {
        AreaAddWindowHint(mContext
            , R.style.dialog_style, getString(R.string.xitong_tishi), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(string: String) {

                }

            }, getString(R.string.ci_gongneng_zhanwei_kaifang), true
        ).show()
    }


    /**
     * The confirm listener gets the data, the tip and the timeout flag, and runs only after the
     * user confirms.
     */
    internal fun setDataWindow(data: String, tip: String, outTime: Boolean) {
        //先调用设置界面
        //在回调进行修改
        val areaAddWindowHint =
            AreaAddWindowHint(mContext, R.style.dialog_style, "", SetDataConfirmListener(this, data, outTime), tip)
        areaAddWindowHint.show()
    }



    /**
     * Nothing is sent until the user confirms; the WriterOperation made on confirm is the same one
     * startSendFile later hands to SendOTAFileThread, so startSendFile depends on this confirm
     * having run.
     */
    internal fun startOTA() {
        AreaAddWindowHint(mContext
            , R.style.dialog_style, getString(R.string.ota_shengji), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(string: String) {
                    woperation = WriterOperation()
                    // The firmware file is named "2322.bin" in the app's assets here and in
                    // startSendFile; GetOTAAddrThread gets its length from getFileLength.
                    MiscUtil.getFileArrayFromAssetsByFileName("2322.bin", mContext)
                    getOTAAddrThread = GetOTAAddrThread(
                        handler,
                        woperation,
                        ConnectTypeActivity.getInstance().nowSelectDevice.address,
                        MiscUtil.getFileLength("2322.bin", mContext)
                    )
                    getOTAAddrThread?.start()
                }
            }, getString(R.string.queding_shengji_gujian)).show()
    }



    /**
     * Accepts 0..65535 inclusive; anything outside shows the "invalid setting" toast and returns
     * false, so the caller sends nothing.
     */
    private fun checkSetContent(content: Int): Boolean {
        return if (content > 65535 || content < 0) {
            showToast(getString(R.string.shezhi_wuxiao))
            false
        } else {
            true
        }


    }

    //根据工作数据刷新第1页的电压、电流显示，0xFFFF 显示为 "--"
    fun updatePage1ByData() {

        // Every register read here goes through contentByteArrayByReadSet at location minus
        // iStartLication.
        val tvDanGuoV = view1.findViewById<TextView>(R.id.tvDanGuoV1)
        //全局静态变量
        val deviceStateMap: Map<String, DeviceWorkInfo> =
            DataAnalysisHelper.deviceStateMap

        val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
        // The state entry for the selected address must exist, or the !! throws.
        val deviceWorkInfo = deviceStateMap[nowSelectDevice.address]!!


        // Cell values are thousandths of a volt: a raw 3650 shows as "3.65V". These two fields are
        // formatted without the 0xFFFF check the others get.
        var DanGuoV = deviceWorkInfo.contentByteArrayByReadSet[140-iStartLication].toFloat() * 0.001f
        tvDanGuoV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"
        val tvDanQianV = view1.findViewById<TextView>(R.id.tvDanQianV1)
        DanGuoV = deviceWorkInfo.contentByteArrayByReadSet[142-iStartLication].toFloat() * 0.001f
        tvDanQianV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"

        // 0xFFFF is shown as "--"; otherwise a raw 584 shows as "58.40V".
        if (deviceWorkInfo.contentByteArrayByReadSet[144-iStartLication] == 0xFFFF) {//0xFFFF
            val tvZongGuoV = view1.findViewById<TextView>(R.id.tvZongGuoV1)
            tvZongGuoV.text = "--"
        } else {
            val tvZongGuoV = view1.findViewById<TextView>(R.id.tvZongGuoV1)
            DanGuoV = deviceWorkInfo.contentByteArrayByReadSet[144-iStartLication].toFloat() * 0.1f
            tvZongGuoV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"
        }

        if (deviceWorkInfo.contentByteArrayByReadSet[146-iStartLication] == 0xFFFF) {//0xFFFF
            val tvZongQianV = view1.findViewById<TextView>(R.id.tvZongQianV1)
            tvZongQianV.text = "--"
        } else {
            val tvZongQianV = view1.findViewById<TextView>(R.id.tvZongQianV1)
            DanGuoV = deviceWorkInfo.contentByteArrayByReadSet[146-iStartLication].toFloat() * 0.1f
            tvZongQianV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"
        }

        if (deviceWorkInfo.contentByteArrayByReadSet[160-iStartLication] == 0xFFFF) {
            val tvYaChaV = view1.findViewById<TextView>(R.id.tvYaChaV1)
            tvYaChaV.text = "--"
        } else {
            val tvYaChaV = view1.findViewById<TextView>(R.id.tvYaChaV1)
            DanGuoV = deviceWorkInfo.contentByteArrayByReadSet[160-iStartLication].toFloat() * 0.001f
            tvYaChaV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"
        }
        //充电电流显示
        val tvChongGuoV = view1.findViewById<TextView>(R.id.tvChongGuoV1)
        if (deviceWorkInfo.contentByteArrayByReadSet[148-iStartLication] == 0xFFFF) {
            tvChongGuoV.text = "--"
        } else {
            // Undoes the offset applied on page one's Set: raw 29000 gives 2900.0, minus 3000
            // gives -100, shown as "100.0A". abs makes charge and discharge both display as
            // positive amps.
            var fDanGuoV = deviceWorkInfo.contentByteArrayByReadSet[148-iStartLication].toFloat() * 0.1f
            fDanGuoV= abs(fDanGuoV - 3000)
            tvChongGuoV.text = "${String.format(Locale.ENGLISH, "%.1f", fDanGuoV)}" + "A"
        }
        ///放电电流显示
        val tvFangGuoV = view1.findViewById<TextView>(R.id.tvFangGuoV1)
        if (deviceWorkInfo.contentByteArrayByReadSet[150-iStartLication] == 0xFFFF) {
            tvFangGuoV.text = "--"
        } else {
            var fDanGuoV = deviceWorkInfo.contentByteArrayByReadSet[150-iStartLication].toFloat() * 0.1f
            fDanGuoV= abs(fDanGuoV - 3000)
            tvFangGuoV.text = "${String.format(Locale.ENGLISH, "%.1f", fDanGuoV)}" + "A"
        }

    }

    /**
     * 刷新第二页的显示数据
     */
    fun updatePage2ByData(){
        //电池type
        var iBatteryType = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[137 - iStartLication]
        // Register 137 holds the battery type: 0, 1 and 2 map to the three names in the order
        // deviceSelectMenu lists them.
        if (iBatteryType == 0){
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.linsuan_tieli)))
        }else if (iBatteryType == 1){
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.san_yuan_li)))
        }else if (iBatteryType == 2){
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.tai_suanli)))
        }

        iBatteryType = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[137 - iStartLication]
        // Any other type value hides the type field instead of leaving the last text shown.
        if (iBatteryType!=0 && iBatteryType!=1 && iBatteryType!= 2){
            view2.findViewById<TextView>(R.id.tvDianLeiV2).visibility= View.INVISIBLE
        }else{
            view2.findViewById<TextView>(R.id.tvDianLeiV2).visibility= View.VISIBLE
        }

        //二次容量
        view2.findViewById<TextView>(R.id.tvERongV2).setText(String.format(Locale.ENGLISH,"%.1f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[128 - iStartLication].times(0.1f))+"AH")

        //单节电压
        view2.findViewById<TextView>(R.id.tvDanJiV2).setText(String.format(Locale.ENGLISH,"%.2f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[129 - iStartLication].times(0.001f))+"V")

        //休灯时间
        view2.findViewById<TextView>(R.id.tvXiuDengV2).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[138 - iStartLication] * 1).toString()+"S")

        // 65535 marks no SOC value and shows "--"; otherwise a raw 856 shows as "85.6%".
        if(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[167 - iStartLication] != 65535){
            //SOC
            view2.findViewById<TextView>(R.id.tvSOCV2).setText(String.format(Locale.ENGLISH,"%.1f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[167 - iStartLication].times(0.1f))+"%")
        }else{
            view2.findViewById<TextView>(R.id.tvSOCV2).setText("--")

        }
        //均压压差，均充充差
        view2.findViewById<TextView>(R.id.tvJunYaV2).setText(String.format(Locale.ENGLISH,"%.2f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[163 - iStartLication].times(0.001f))+"V")
        view2.findViewById<TextView>(R.id.tvJunChaV2).setText(String.format(Locale.ENGLISH,"%.2f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[164 - iStartLication].times(0.001f))+"V")

    }

    /**
     * 刷新第三页的显示数据
     */
    fun updatePage3ByData(){
        // Page three shows registers 130..136 unscaled, matching the unscaled writes in
        // onSetClickListener3.
        view3.findViewById<TextView>(R.id.tvCaiDanV3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[130 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiDan1V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[131 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiDan2V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[132 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiDan3V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[133 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiWen1V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[134 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiWen2V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[135 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiWen3V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[136 - iStartLication] * 1).toString())
    }
    /**
     * Location and value of the write in flight; sendDataByValue sets them and checkSetTheResult
     * compares against and then clears them, with location 0 meaning no write pending.
     */
    var sendLocation: Int = 0
    var sendValue: Int = 0

    internal fun updatePage4ByData() {
        // Temperatures are stored with a +40 offset: raw 85 shows as 45℃.
        view4.findViewById<TextView>(R.id.tvChongGaoV4).text = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[152 - iStartLication] - 40).toString() + "℃"
        view4.findViewById<TextView>(R.id.tvChongDiV4).text = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[154 - iStartLication] - 40).toString() + "℃"
        view4.findViewById<TextView>(R.id.tvFangGaoV4).text = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[156 - iStartLication] - 40).toString() + "℃"
        view4.findViewById<TextView>(R.id.tvFangDiV4).text = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[158 - iStartLication] - 40).toString() + "℃"
        // The 65535 check is made on the string form; the difference is shown without the offset.
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[162 - iStartLication].toString() !="65535") {
            view4.findViewById<TextView>(R.id.tvWenChaV4).text = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[162 - iStartLication].toString() + "℃"
        }else{
            view4.findViewById<TextView>(R.id.tvWenChaV4).text ="--"
        }

        // Register 168 gets the same 65535 check and then the -40 offset.
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[168 - iStartLication].toString() != "65535") {
            view4.findViewById<TextView>(R.id.tvGongWenV4).text =
                (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[168 - iStartLication] - 40).toString() + "℃"
        }else{
            view4.findViewById<TextView>(R.id.tvGongWenV4).text ="--"
        }
    }

    internal fun updatePage5ByData() {
        // The switch's tag holds true when the register is nonzero, and the icon is set from the
        // same value so both agree.
        view5.findViewById<ImageView>(R.id.imgChongSwitch).tag = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[165 - iStartLication] != 0
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[165 - iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgChongSwitch).setImageResource(R.drawable.img_switch_close)
        }else{
            view5.findViewById<ImageView>(R.id.imgChongSwitch).setImageResource(R.drawable.img_switch_open)
        }

        view5.findViewById<ImageView>(R.id.imgFangSwitch).tag = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[166 - iStartLication] != 0
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[166 - iStartLication] == 0) {
            view5.findViewById<ImageView>(R.id.imgFangSwitch).setImageResource(R.drawable.img_switch_close)
        }else{
            view5.findViewById<ImageView>(R.id.imgFangSwitch).setImageResource(R.drawable.img_switch_open)
        }

        // This icon comes from the stored "isupdate" preference, not from the device.
        if(SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")){
            view5.findViewById<ImageView>(R.id.imgupdateSwitch).setImageResource(R.drawable.img_switch_open)
        }else{
            view5.findViewById<ImageView>(R.id.imgupdateSwitch).setImageResource(R.drawable.img_switch_close)
        }

    }

    //电池类型
    internal fun deviceSelectMenu(view: View) {

        // The menu position is written as the value: picking the first entry writes 0 to register
        // 137, the value updatePage2ByData maps back to the same name.
        val listMenu = ArrayList<String>()
        listMenu.add(getString(R.string.linsuan_tieli))
        listMenu.add(getString(R.string.san_yuan_li))
        listMenu.add(getString(R.string.tai_suanli))

        val dialog = AddMenuWindowDialog(mContext, R.style.dialog_style, listMenu,getString(R.string.dianchi_leixing))
        dialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(number: Int, strItem: String) {
                checkedPwd(137, number,view)
            }
        })
        dialog.show()
    }
    //钥匙模式
    internal fun deviceSelectMenuyaoshi(view: View) {

        // Five key modes; each menu position is mapped to a fixed code before it is written.
        val listMenu = ArrayList<String>()
        listMenu.add(getString(R.string.jinzhi))
        listMenu.add(getString(R.string.kong_fangdian_gen_xiumian))
        listMenu.add(getString(R.string.kong_fangdian))
        listMenu.add(getString(R.string.kong_chongdian_gen_fangdian))
        listMenu.add(getString(R.string.kong_chongfangdian_gen_xiumian))

        val dialog =
            AddMenuWindowDialog(mContext, R.style.dialog_style, listMenu, getString(R.string.qing_xuanze_yaoshi_moshi))
        dialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(number: Int, strItem: String) {
                // Any position outside 0..4 falls back to the code for position 0.
                val iValue = when (number) {
                    0 -> 85
                    1 -> 165
                    2 -> 90
                    3 -> 170
                    4 -> 166
                    else -> 85
                }
                // Location 229 is 0xE5; its read-back is checked in the DF..EF branch of
                // checkSetTheResult at index 229 - 0xE2 = 3.
                checkedPwd(229, iValue,view)

            }
        })
        dialog.show()
    }


    /**
     * Once MainControlActivity records that the password was checked, writes go out at once;
     * otherwise the dialog is shown and the write is sent from its confirm callback.
     */
    private fun checkedPwd(iLocation: Int,iValue: Int,view: View) {
        if (MainControlActivity.getInstance().isCheckedPwd) {
            hideInputMethodManager(view)
            sendDataByValue(iLocation, iValue)
        } else {
            val checkPwdDialog = CheckPwdDialog(mContext, R.style.dialog_style)
            // The dialog is given the control password stored in the device state for the selected
            // address.
            checkPwdDialog.setOldPwd(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd)
            checkPwdDialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                override fun onClick(pwd: String) {
                    hideInputMethodManager(view)
                    sendDataByValue(iLocation, iValue)
                }
            })
            checkPwdDialog.show()
        }
    }


    /**
     * Stores location and value first so the reply can be checked, then shows the wait dialog,
     * arms the 20 s timeout and calls startSendTimer(false) before sending the write frame.
     */
    internal fun sendDataByValue(iLocation: Int, iValue: Int) {
        sendLocation = iLocation
        sendValue = iValue

        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
        handler.postDelayed(setOutTimeRunnable, 20000)
        MainControlActivity.getInstance().startSendTimer(false)
        // getWriteDataByLocNumber builds the frame for this location and value; nothing is sent if
        // no regulator exists for the selected address.
        val byteArraySet = CreateCtrDataHelper.getWriteDataByLocNumber(iLocation, iValue)
        ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(byteArraySet)
    }

    // Compares the value read back from the device with the value last written and reports the outcome.
    fun checkSetTheResult(startLocation: Int, endLocation: Int, location: String) {


        // Returns without action unless a write is pending and writeReply is set; replies outside
        // the startLocation..endLocation range leave the pending write untouched.
        if (sendLocation != 0 && writeReply) {
            if (startLocation <= sendLocation && sendLocation <= endLocation) {
                var sendResult = 0
                if(location == "BROADCAST_RECVPIPE_TYPE_SETINFO"){
                    // The read-back buffer starts at iStartLication (0x80), so a location past
                    // its end throws. The device state entry for the selected address must exist
                    // or the !! throws.
                    sendResult = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[sendLocation - iStartLication].toInt()
                    Log.e("checkSetTheResult", ":验证ef-ef $sendLocation///$sendResult")
                }else  if(location == "BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE"){
                    // Mode and protocol are each formatted as four hex digits and joined: mode 1
                    // and protocol 2 give "00010002", parsed as 65538. All F's is mapped to 65539
                    // rather than parsed.
                    var strvalue=String.format("%04X",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strCommunicationMode)+
                            String.format("%04X",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strProtocolType)
                    sendResult = if(strvalue.equals("FFFFFFFF",true)){
                        65539
                    }else{
                        strvalue.toInt(16)
                    }

                    Log.e("checkSetTheResult", ":验证ef-ef+++++++ $sendLocation///$sendResult")
                }else  if(location == "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET"){
                    Log.e("checkSetTheResult", ":验证ef-ef --------$sendLocation///0")
                    // This buffer starts at location 0xCC, so the lookup uses sendLocation - 0xcc.
                    sendResult = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSetCCtoD0[sendLocation - 0xcc].toInt()
                }else if(location == "BROADCAST_READ_CALEFACTION"){
                    Log.e("checkSetTheResult", ":验证ef-ef *******$sendLocation///0")
                    val strCalefaction = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strCalefaction
                    // An empty strCalefaction counts as 0; otherwise it is parsed as hex.
                    sendResult =if(strCalefaction!=""){
                        DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strCalefaction.toInt(16)
                    }else{
                        0
                    }
                }
                else if(location == "BROADCAST_READ_BLE_DF_EF"){
                    // The DF..EF reply keeps its values from 0xE2 on (DataAnalysisHelper passes
                    // them to analystarDFTOEF).
                    sendResult = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSetDFtoEF[sendLocation - 0xE2].toInt()
                    Log.e("checkSetTheResult", ":验证ef-ef ///////$sendValue///$sendResult")
                }

                // An action name not matched above leaves sendResult at 0, so it counts as success
                // only when 0 was written.
                loadingDialog.dismiss()
                // Success means the read-back equals the written value exactly, after the scaling
                // applied before sending.
                if (sendValue == sendResult) {
                    showToast(getString(com.aliyun.iot.demo.R.string.shezhi_chenggong))
                } else {
                    showToast(getString(com.aliyun.iot.demo.R.string.chongxing_chaoshi))
                }
                // The timeout and the pending state are cleared whatever the result, so a later
                // reply with the same location is ignored.
                handler.removeCallbacks(setOutTimeRunnable)
                sendLocation = 0
                sendValue = 0
                writeReply = false
                // Removing before posting keeps only one pending timeRunnable, which restarts the
                // send timer one second later.
                handler.removeCallbacks(timeRunnable)
                handler.postDelayed(timeRunnable, 1000)
            }
        }
    }

    /**
     * Reuses one confirmation dialog, created on first use and then given new content and a new
     * listener each time.
     */
    fun sureCtrAction(iLocation: Int, iValue: Int, view: View, strMsg: String) {

        if (!this@SetValueActivity::areaAddWindowHint2.isInitialized) {
            areaAddWindowHint2 = AreaAddWindowHint(mContext, R.style.dialog_style)
        }
        areaAddWindowHint2.updateContent(strMsg)

        areaAddWindowHint2.setListener(object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(string: String) {

                checkedPwd(iLocation, iValue, view)
                // After confirming location 0xf0, the toast is shown and MainControlActivity is
                // finished right after checkedPwd returns, without waiting for a reply.
                if (iLocation == 0xf0) {
                    showToast("重启成功")
                    MainControlActivity.getInstance()?.finish()
                }
            }
        })
        areaAddWindowHint2.show()

    }



    /**
     * Flags that the file transfer has started, copies the asset to a file path and starts
     * SendOTAFileThread from the address taken from the iSendFile message; woperation must already
     * be set by startOTA.
     */
    private fun startSendFile(iStartAddr: Int) {

        isSendOTAFile = true
        var sendOTAFile = MiscUtil.copyAssetGetFilePath("2322.bin", mContext);
        val file = File(sendOTAFile)
        sendOTAAddrThread = SendOTAFileThread(
            handler,
            woperation,
            ConnectTypeActivity.getInstance().nowSelectDevice.address,
            file, iStartAddr, 500
        );
        sendOTAAddrThread?.start();
    }

    /**
     * These getters and setters expose the timeout runnables to the handler classes built with
     * this activity; a replacement must be posted on the handler onDestroy removes it from.
     */
    fun getHistoryTimeOut(): Runnable {
        return this.historyTimeOut
    }

    fun setHistoryTimeOut(historyTimeOut: Runnable) {
        this.historyTimeOut = historyTimeOut
    }

    fun sendEmailWindow() {
        sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang), SendEmailWindowHint.PeriodListener {
        })
        if (sendEmailWindowHint!!.isShowing) {
            return
        }
        sendEmailWindowHint!!.show()
    }

    /**
     * Reading and resetting this counter decides whether D7Runnable sends again, since it stops at
     * 3.
     */
    fun getD7SendSum(): Int {
        return D7SendSum
    }

    fun setD7SendSum(D7SendSum: Int) {
        this.D7SendSum = D7SendSum
    }

    fun getD7Runnable(): Runnable {
        return D7Runnable
    }

    fun setD7Runnable(D7Runnable: Runnable) {
        this.D7Runnable = D7Runnable
    }

    fun getD8Runnable(): Runnable {
        return D8Runnable
    }

    fun setD8Runnable(D8Runnable: Runnable) {
        this.D8Runnable = D8Runnable
    }

    fun getD1D2Runnable(): Runnable {
        return D1D2Runnable
    }

    fun setD1D2Runnable(D1D2Runnable: Runnable) {
        this.D1D2Runnable = D1D2Runnable
    }

    fun getSetOutTimeRunnable(): Runnable {
        return this.setOutTimeRunnable
    }

    fun setSetOutTimeRunnable(setOutTimeRunnable: Runnable) {
        this.setOutTimeRunnable = setOutTimeRunnable
    }

    fun getTimeRunnable(): Runnable {
        return this.timeRunnable
    }

    fun setTimeRunnable(timeRunnable: Runnable) {
        this.timeRunnable = timeRunnable
    }

    /**
     * Uses the given view's window token, so the view must still be attached for the keyboard to
     * close.
     */
    fun hideInputMethodManager(view: View) {
        //隐藏软键盘
        var imm: InputMethodManager = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Cancels every callback on the handler it was posted to, stops both OTA threads by clearing
     * isRun and interrupting them, and closes the open dialogs.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration done in bindReceiver through
        // DemoApplication.registerAppReceiver.
        unregisterReceiver(broadcastReceiver)
        OTASucceedHandler.removeCallbacks(OTASucceedRunnable)
        mHandler.removeCallbacks(historyTimeOut)
        handler.removeCallbacks(D7Runnable)
        handler.removeCallbacks(D8Runnable)
        mHandler.removeCallbacks(D1D2Runnable)
        if (getOTAAddrThread != null) {
            getOTAAddrThread?.isRun = false;
            getOTAAddrThread?.interrupt();
        }
        if (sendOTAAddrThread != null) {
            sendOTAAddrThread?.isRun = false;
            sendOTAAddrThread?.interrupt();
        }
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        areaCountDownWindow.dismiss()
        handler.removeCallbacks(setOutTimeRunnable)
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        handler.removeCallbacks(timeRunnable)
        mHandler.removeCallbacks(loadlingrunnabale)
    }

    /**
     * Closes an open drop-down by calling Spinner's onDetachedFromWindow through reflection; any
     * failure of the lookup or the call is printed and ignored, leaving the spinner as it was.
     */
    fun hideSpinnerDropDown(spinner: Spinner) {

        try {
            val method = Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
            method.isAccessible = true
            method.invoke(spinner)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

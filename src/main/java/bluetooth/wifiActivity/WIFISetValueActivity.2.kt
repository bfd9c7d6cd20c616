package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import bluetooth.otaHelp.GetOTAAddrThread
import bluetooth.otaHelp.SendOTAFileThread
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.Fusion.R as FusionR
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.BaseActivity
import alterio.HomeFragment

/**
 * 云平台WiFi参数设置页面
 */
class WIFISetValueActivity : BaseActivity() {
    private var titleList: ArrayList<TextView> = ArrayList()
    private var lineList: ArrayList<TextView> = ArrayList()

    private var iNowSelectPager = 0

    private val iStartLication = 0x80

    var getOTAAddrThread: GetOTAAddrThread? = null
    var isSendOTAFile = false
    var sendOTAAddrThread: SendOTAFileThread? = null


    /**
     * 协议类型
     */
    private val protocolTypeData = ArrayList<String>()

    /**
     * 通讯方式数据
     */
    private val communicationModeData = ArrayList<String>()

    private var devicetype: String = ""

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

        override fun onPageSelected(position: Int) {
            Log.e("界面切换", " 界面选择：$position")
            // The selected index is kept so other code can tell which settings page is showing.
            iNowSelectPager = position

            for (tv in titleList) {
                tv.setTextColor(mContext.resources.getColor(R.color.edit_border_color))
            }
            for (tv in lineList) {
                tv.setBackgroundColor(mContext.resources.getColor(R.color.transparent_background))
            }
            // titleList and lineList must each have an entry for every page, or this indexing
            // throws.
            titleList[position].setTextColor(mContext.resources.getColor(R.color.color_white))
            lineList[position].setBackgroundColor(mContext.resources.getColor(R.color.color_white))
        }

    }


    var isSetProtocolTypeCommunicationMode = true

    /**
     * 设置监听1
     */
    private val onSetClickListener1 = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val edit: String
            var iSend = 0
            // The view's tag holds the register address as a hex string, so a tag of "1A" gives
            // address 26; a missing tag or a non-hex tag throws NumberFormatException.
            val address: Int = Integer.parseInt(v?.tag.toString(), 16)
            when (v?.id) {
                FusionR.id.tvDanGuoS1 -> {
                    edit = findViewById<EditText>(R.id.tvDanGuoE1).text.toString()
                    // An empty field cancels the whole click without sending; other non-numeric
                    // text throws from toFloat.
                    if ("" == edit) return
                    // Scaled by 1000 and truncated: 3.65 becomes 3650, and 3.6555 becomes 3655.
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
                    // Scaled by 10 and truncated: 54.3 becomes 543.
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
                    // The value is stored as an offset from 3000 in tenths: input 50 gives (3000 -
                    // 50) * 10 = 29500.
                    iSend = ((3000 - edit.toFloat()) * 10).toInt()
                }
                FusionR.id.tvFangGuoS1 -> {
                    edit = findViewById<EditText>(R.id.tvFangGuoE1).text.toString()
                    if ("" == edit) return
                    // The value is stored as an offset above 3000 in tenths: input 50 gives (3000
                    // + 50) * 10 = 30500, so it lands on the opposite side of 3000 from the entry
                    // above.
                    iSend = ((3000 + edit.toFloat()) * 10).toInt()
                }
            }
            // iSend stays 0 when the clicked id matches no branch, so checkSetContent still sees a
            // value for unknown views.
            if (checkSetContent(iSend)) {
                // v was already dereferenced through v?.tag above, so a null v would have thrown
                // before reaching this line.
                checkedPwd(address, iSend, v!!)
            }
        }

    }

    /**
     * 设置监听2
     */
    private val onSetClickListener2 = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val edit: String
            var iSend = 0
            val address: Int = Integer.parseInt(v?.tag.toString(), 16)
            when (v?.id) {
                FusionR.id.tvERongS2 -> {
                    edit = findViewById<EditText>(R.id.tvERongE2).text.toString()
                    if ("" == edit) return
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
                    iSend = (edit.toFloat() * 1).toInt()
                }
                FusionR.id.tvSOCS2 -> {
                    edit = findViewById<EditText>(R.id.tvSOCE2).text.toString()
                    if ("" == edit) return
                    // Integer.parseInt rejects input with a decimal point, so "50.5" throws here
                    // even though the next line would accept it as a float.
                    if (Integer.parseInt(edit) > 100) {
                        // Only values above 100 are refused here; negative numbers pass this
                        // check.
                        showToast(getString(R.string.qing_shuru) + ":0~100")
                        return
                    }
                    // Sent in tenths of a percent: 80 becomes 800.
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
        override fun onClick(v: View?) {
            val edit: String
            var iSend = 0
            val address: Int = Integer.parseInt(v?.tag.toString(), 16)
            when (v?.id) {
                FusionR.id.tvChongGaoS4 -> {
                    edit = findViewById<EditText>(R.id.tvChongGaoE4).text.toString()
                    if ("" == edit) return
                    // Temperatures are sent with an offset of 40, so -10 becomes 30 and 25 becomes
                    // 65; toInt truncates toward zero, so 25.7 sends 65.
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
                    // This entry is a difference, not an absolute temperature, so it gets no
                    // offset of 40.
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
                    iSend = (40 + edit.toFloat()).toInt()
                }
            }
            if (checkSetContent(iSend)) {
                checkedPwd(address, iSend, v!!)
            }
        }

    }

    private var historyTimeOut: Runnable = object : Runnable {
        override fun run() {
            LoadingDialog.getInstance().dismiss()
            ToastUtils.info(getString(R.string.setting_failed))
        }
    }

    private val onSetClickListener5 = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val address: Int = Integer.parseInt(v?.tag.toString(), 16)
            // The id goes through toString and back to Int; a null view gives "null" and throws
            // NumberFormatException.
            when (Integer.parseInt(v?.id.toString())) {
                // These entries are checked by checkInfo1; the ids ending in "H" below go to
                // checkInfo2 instead.
                R.id.tvDan_ChongS5, R.id.tvDan_FangS5, R.id.tvShuang_ChongS5, R.id.tvZheng_ChongS5, R.id.tvZheng_FangS5, R.id.tvChanDianS5, R.id.tvDan_FaRuS5, R.id.tvShuang_FaRuS5, R.id.tvChaRuS5, R.id.tvShuang_ChaRuS5, R.id.tvFeiXuShuang_FaRuS5, R.id.tvFeiXuChaRuS5 -> {
                    checkInfo1(address, v!!)
                }
                R.id.tvShuang_FaRuS5H, R.id.tvChaRuS5H, R.id.tvShuang_ChaRuS5H, R.id.tvFeiXuShuang_FaRuS5H, R.id.tvFeiXuChaRuS5H -> {
                    checkInfo2(address, v!!)
                }
            }
        }

    }

    private var iSetMode = 1
    private var broadcastReceiver: BroadcastReceiver? = ValueBroadcastReceiver(this)

    /**
     * 下发D1 D2查询命令
     */
    private var D1D2Runnable: Runnable = object : Runnable {
        override fun run() {
            if (spKV.getString("ModeChooseFragment") == "HomeMainControlFragment") {
                // The index runs 0 then 0xD2; at 0xD2 it stops, and any other value is incremented
                // by one, so a start of 0xD1 reaches 0xD2 after one run.
                when (SetInquireHomeStutasFragment.getInstance().iLocatioD1D2) {
                    0 -> SetInquireHomeStutasFragment.getInstance().iLocatioD1D2 = 0xD2
                    // Returning here sends nothing, so once the index reaches 0xD2, later runs do
                    // no work.
                    0xD2 -> return
                    else -> SetInquireHomeStutasFragment.getInstance().iLocatioD1D2++
                }

                // The query uses the index value after it has been advanced in the steps above.
                val str = CreateCtrDataHelper.getQueryEDataByLocNumber(
                    SetInquireHomeStutasFragment.getInstance().iLocatioD1D2.toLong(),
                    1
                )
                sendDataByIotId(str)
            } else {
                when (SetInquirePosVoltageMainControlFragment.getInstance().iLocatioD1D2) {
                    0 -> SetInquirePosVoltageMainControlFragment.getInstance().iLocatioD1D2 = 0xD2
                    0xD2 -> return
                    else -> SetInquirePosVoltageMainControlFragment.getInstance().iLocatioD1D2++
                }
                val str = CreateCtrDataHelper.getQueryEDataByLocNumber(
                    SetInquirePosVoltageMainControlFragment.getInstance().iLocatioD1D2.toLong(),
                    1
                )
                sendDataByIotId(str)
            }
        }
    }

    /**
     * 下发D7 D8查询命令
     */
    private var D7D8Runnable: Runnable = object : Runnable {
        override fun run() {
            // Steps -1 through 0xD7, then 0xD8, then 0xDD; each of 0xD7 and 0xD8 is queried once,
            // one second apart.
            if (mD7D8Index == -1) {
                mD7D8Index = 0xD7
            } else if (mD7D8Index == 0xD7) {
                mD7D8Index = 0xD8
            } else if (mD7D8Index == 0xD8) {
                mD7D8Index = 0xDd
            }

            // Reaching 0xDD ends the chain, because nothing reposts the runnable after that.
            if (mD7D8Index != 0xDd) {
                Log.e(
                    "AutoSendQueryRunnableTask",
                    "EE-" + Integer.toHexString(mD7D8Index) + "-状态查询"
                )
                val str = CreateCtrDataHelper.getQueryEDataByLocNumber(mD7D8Index.toLong(), 1)
                sendDataByIotId(str)
                handler.postDelayed(this, 1000)
            }
        }
    }

    private var setOutTimeRunnable: Runnable = object : Runnable {
        override fun run() {
        }
    }


    private var D7Runnable: Runnable? = object : Runnable {
        override fun run() {
            // Sends at most three queries, one second apart, while D7SendSum stays below 3; it has
            // to be reset before the series can run again.
            if (D7SendSum < 3) {
                DataAnalysisHelper.setD7(true)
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

    private var D8Runnable: Runnable = object : Runnable {
        override fun run() {
            // Polling continues only while at least one of the four stored modes equals "D6".
            if (spKV.getString("Mode1") == "D6" || spKV.getString("Mode2") == "D6"
                || spKV.getString("Mode3") == "D6" || spKV.getString("Mode4") == "D6"
            ) {
                getRuntimeRunnable1(0xD8)
            } else {
                //停止查询
                handler.removeCallbacks(this)
            }
        }
    }
    val iUpdateLog = 0x6f
    val iUpdateStop = 0xde
    val iRecvLog = 0x14d
    val iSendFile = 0x1bc
    /**
     * Messages are sorted by what: progress percent, OTA stop, received log text, and send-file
     * with a location parsed from obj.
     */
    val handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            // The superclass dispatch runs first, so handleMessage runs before the checks below.
            super.dispatchMessage(msg)
            val temp = msg.what
            if (temp == iUpdateLog) {
                // msg.obj carries the progress number; "%" is added to it for display.
                val szBecent = msg.obj.toString()
                getLoadingDialog().showAndMsg("$szBecent%")
            } else if (temp == iUpdateStop) {
                // Once the OTA transfer stops, the send flag is cleared and both worker threads
                // are released, so a new transfer can create fresh ones.
                WIFIMainControlActivity.getInstance().setOTAing( true)
                isSendOTAFile = false
                getOTAAddrThread = null
                sendOTAAddrThread = null
                Log.e("TAG", "dispatchMessage: 222" + msg.obj.toString())
                // The success message appears five seconds after the stop.
                OTASucceedHandler.postDelayed(OTASucceedRunnable, 5000)

            } else if (temp == iRecvLog) {
                val szRecv = msg.obj.toString()
                Log.e("TAG", "dispatchMessage: 333$szRecv")
                getLoadingDialog().showAndMsg( szRecv)
            } else if (temp == iSendFile) {
                // obj must hold a decimal integer string, or parseInt throws.
                var iLocationData = Integer.parseInt(msg.obj.toString())
                startSendFile(iLocationData)
            }
        }
    }

    var OTASucceedHandler = Handler()
    var OTASucceedRunnable: Runnable = object : Runnable {
        override fun run() {
            // The dialog is dismissed and shown again so the auto-dismissing success message
            // starts from a newly shown dialog.
            getLoadingDialog().dismiss()
            getLoadingDialog().show()
            getLoadingDialog().showAndMsgAutoDismiss(getString(R.string.set_sucess))
        }

    }

    private var timeRunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread { }
        }
    }
    private var safetyCode = ""

}

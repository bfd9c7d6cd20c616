/*
 * Displays live readings for the Bluetooth battery device selected in ConnectTypeActivity and runs
 * two firmware-upgrade flows over the same link. Every reply arrives through one broadcast
 * receiver, which looks up the decoded state in DataAnalysisHelper.deviceStateMap by the device
 * address, refreshes the views and then issues the next register read, so the status queries form
 * a chain in which one reply triggers the next request. The S19 upgrade is a step machine:
 * sendDataType holds the current step, runUpdateStep checks a reply of the matching type, and the
 * step is advanced before OTARetryRunnable is posted again. The bin upgrade splits the file into
 * 256-byte packets, and 0F01 to 0F05 replies start, continue, resend or end the transfer. HTTP
 * calls report device details, upgrade results and discharge-switch state, keyed by the SN code
 * when Utils.SNCodeCheck accepts it and by the MAC address otherwise.
 */
package bluetooth.NEWBLE

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import bluetooth.SharedPreferencesUtil
import bluetooth.adapter.AlarmListAdapter
import bluetooth.adapter.DianChiNumberAdapter
import bluetooth.adapter.TemperListAdapter
import bluetooth.bean.DeviceOtatimesBean
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.AreaCountDownWindow
import bluetooth.view.AreaDownloadFirmwareWindow
import bluetooth.view.AreaSecurityCodeWindow
import bluetooth.view.OtaFormweixinDailog
import bluetooth.view.SendEmailWindowHint
import bluetooth.view.code.ChaochutixingDailog
import bluetooth.view.code.ProhibitOtaDailog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smart.datalibrary.data.http.data.FirmwareInfoResult
import alterio.BaseActivity
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Timer
import android.content.IntentFilter
import android.os.Bundle
import bluetooth.data.BluetoothRegulate
import bluetooth.view.UpdateDevicedataDailog
import com.aliyun.iot.ilop.demo.DemoApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import bluetooth.adapter.MyGridView
import android.widget.ImageView
import bluetooth.view.AlarmInfoView
import com.aliyun.iot.ilop.demo.page.ilopmain.SelectControlModeActivity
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
import com.inuker.bluetooth.data.DeviceWorkInfo
import kotlin.text.Charsets
import bluetooth.circleprogress.utils.ExcelUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import com.inuker.bluetooth.data.MessageWrap
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import alterio.util.FileUtil

/**
 * Holds the upgrade and query state as plain fields shared by the receiver, the handler runnables,
 * the Timer tasks and the HTTP callbacks. onCreate publishes the instance through the companion so
 * that the helper task classes built with this, and other classes, reach the same fields through
 * getInstance.
 */
class LiveDataActivity : BaseActivity() {

    companion object {
        /**
         * Returns whichever instance last ran onCreate. Calling it before the first onCreate
         * throws, because the lateinit field is still unset. onDestroy does not reset it, so after
         * the screen closes it still returns the finished activity.
         */
        fun getInstance(): LiveDataActivity {
            return liveDataActivity
        }
        lateinit var liveDataActivity: LiveDataActivity // 单例
    }
    /**
     * Retry count for the S19 step in flight. Each step change, and each reply that passes the
     * check in onReceive, sets it back to 0 just before OTARetryRunnable is removed or posted
     * again.
     */
    var retrySum = 0
    /**
     * Throttle for sendSaveThingInfo: an upload is made only when at least 180000 ms have passed
     * since this value. It starts at 0, so the first call in an activity instance passes.
     */
    private var timeStamp: Long = 0//设备复位前时间戳(新包)
    /**
     * Throttle for getchosgingmos: the unlock-status request goes out only when 180 s have passed
     * since the last accepted call, and the starting value 0 lets the first call through. The
     * stamp is updated before the request, so a failed request still blocks the next one for 180
     * s.
     */
    private var dischostimeStamp: Long = 0//设备断开连接时间戳(新包)
    /**
     * Set to true when getchosgingmos writes register 226. checkSetTheResult compares the
     * read-back value only while this is true, and afterwards clears it together with sendLocation
     * and sendValue.
     */
    private var writeReply = false//写数据是否返回(新包)
    /**
     * Index of the S19 row to send next. fileSplit sets it to 0, and only a data reply whose
     * status byte is 0x01 advances it. It also drives the progress text: with row 50 of 200 the
     * dialog shows 50.0/200*100 = "25.00%".
     */
    var OTADataListRow = 0
    /**
     * Allows one re-split per activity instance when a data row is requested while OTADataList is
     * empty. The first time, the upgrade restarts from BOOT_REQUEST; the second time, it is
     * abandoned and BMSUpFail is shown.
     */
    private var retryResolutionFile = false//D6S19文件解析重试
    /**
     * Index into fileList of the bin packet being sent. The 0F02 frame carries its byte offset
     * 256*index as four hex digits, so index 2 gives "0200". sendOTAFileByBin sets it to the start
     * index, and each 0F02 reply that is not 0x55 increments it.
     */
    var binFileSendNumber: Int = 0//Bin文件发送次数
    /**
     * Set to true by a successful SaveThing upload, a successful SaveThingInfo upload and any
     * GetUnlockStatus success. Once it is true, sendSaveThing returns without sending for the rest
     * of this instance.
     */
    private var sended = false//Bin升级是否发送过一次
    /**
     * When true, a 0F05 reply stops the resend loop and parses the bin file: the local path if
     * ConnectTypeActivity.filePath is set, otherwise the downloaded firmware. A lead byte of 0xA5
     * then also shows the version-mismatch toast.
     */
    var isBinFileUp =
         false//当是bin升级时，收到的是12或者47都是有问题的，12的时候要隐藏恢复出厂设置的按钮  这个表明检测bin是否升级
    /**
     * While true, updateResult neither dismisses the loading dialog nor shows its message. Any
     * 0F02 reply and a successful 0F03 reply set it back to false.
     */
    var chonglianhouchaxun = false//在设置记录按钮点击之前，会进行SN码，日期，电压查询，再返回时候需要进行重连绑定等
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow//输入密码弹框
    private lateinit var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow//是否升级固件窗口
    private lateinit var sendEmailWindowHint:SendEmailWindowHint//邮件发送提示框
    private lateinit var otaFormweixinDailog: OtaFormweixinDailog   //OTA升级扫码弹框
    lateinit var prohibitOtaDailog: ProhibitOtaDailog
    lateinit var firmwareInfoResult: FirmwareInfoResult //查询BMS的固件接口返回
    /**
     * Checked by getEventMessage: a disconnect during an upgrade starts the reconnect only while
     * this is 0.
     */
    var loadprogress = 0   //OTA升级数据的进度条
    /**
     * Each failed S19 reply adds one, and a successful reply sets it back to 0.
     */
    private var upgradetimce: Int = 0//升级次数
    /**
     * Step index for checkDateManufactureAndSNCodeRunnable. At 0 it reads register 204, at 1
     * register 62, and at 2 register 87, after which it is set back to 0.
     */
    private var iSendNumber = 0//查询升级情况的次数
    //强制启动弹窗和加热丝弹窗管理
    private var checkD7D8=true//判断下强制启动和加热继电器
    private var iszongtiqianya=false//总体压差保护的标记
    private var isdantiqianya=false//单体压差保护的标记
    lateinit var chaochutixing:ChaochutixingDailog//发送信息时候需要超出提醒
    /**
     * getEventMessage reconnects only while this is 0.
     */
    var bletag=0//做个标记，记录点击的次数
    var isCheckOTAOrder = 0//当发送文件时候，开始查询全局变量等
    private var sendValue = 0//当前发送下标循环的次数
    /**
     * Created by startTimer. stopTimer cancels it, so stopTimer must not run before startTimer has
     * assigned it.
     */
    lateinit var timer: Timer   //当app发送文件没有回复时进行的一个定时提醒
    var timerTicks = 0

    /**
     * Limits the weak-password toast to one showing per activity instance: the first password
     * reply that matches the compared value shows it and clears this flag.
     */
    private var isPwdEasy = true
    /**
     * Counts consecutive BOOT_DATA replies with a bad status. Bad replies one to three each resend
     * the same row as the count goes 0→1→2→3. The fourth finds 3 > 2, shows BMSUpFail and stops,
     * and a good reply sets the count back to 0.
     */
    private var yiChang=0//收到  47  21  1D规则或者状态等

    /**
     * Name-change and e-mail replies are handled for any device. After them, every intent whose
     * BLE_MAC extra differs from the selected address, ignoring case, stops at the MAC check. The
     * if/else chain that follows handles one action, and the write-data check at the end runs for
     * every action that got past the MAC check.
     */
    private var broadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("BROADCAST_SEND_CHANGE_NAME", true)) { // 修改设备名称的广播	当前MAC地址；是否成功
                val mac = intent.getStringExtra("MAC")
                val state = intent.getBooleanExtra("STATE", false)
                // The title is updated only when the reply is for the selected device and STATE is
                // true. A missing STATE counts as failure.
                if (ConnectTypeActivity.getInstance().nowSelectDevice.address.equals(mac, true)) {
                    if (state) {
                        findViewById<TextView>(R.id.tvBLEName).setText(ConnectTypeActivity.getInstance().nowSelectDevice.nameLong)
                    }
                }
            }
            if (intent.action.equals("BROADCAST_SEND_E_MAIL_REPLY", true)) {//邮件弹窗回复的广播
                // Nothing is shown unless MainControlActivity reports itself as shown. A missing
                // REPLY extra defaults to true and is reported as success.
                if (MainControlActivity.getInstance().isShowActivity){
                    val result = intent.getBooleanExtra("REPLY", true)
                    if (result){
                        showToast(getString(R.string.fasong_chenggong))
                    }else{
                        showToast(getString(R.string.fasong_shibai2))
                    }
                }

            }
            val mac = intent.getStringExtra("BLE_MAC")
            // A null BLE_MAC does not match a non-null address, so intents without that extra end
            // here, including the name-change and e-mail intents handled above.
            if (!mac.equals(ConnectTypeActivity.getInstance().nowSelectDevice.address, true)) return
            // 运行信息第一包  实时数据
            if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", true)) {
                // Acted on only while MainControlActivity exists and shows page 1. The other query
                // replies below use the same guard.
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().NowShowViewNumber != 1) return
                // A run-info reply removes any pending upgrade-state check, including the one
                // onCreate posted.
                mHandler.removeCallbacks(checkOTAStateRunnable)
                updateUIByData()
                // Both version lines go back to "--" on each run-info reply and are filled again
                // by the version branch below.
                findViewById<TextView>(R.id.tvDianChiNumber).setText("${getString(R.string.dianchi_bianma)}--")
                findViewById<TextView>(R.id.tvAppVersion).setText("${getString(R.string.ruanjian_banben)}--")
                //查询功率数据
                val bArray =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xA9, 32)
                // Reads 32 registers from 0xA9. The version branch continues with either 0x47 or
                // 0xC9, and the extra-voltage branch ends with 0xC9, so both paths reach the same
                // 0xC9 read.
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
            } else if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_VERSION", true)) {
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().NowShowViewNumber != 1) return

                // The !! assumes DataAnalysisHelper has stored an entry for this address before
                // the broadcast arrives; the version texts are read from that entry.
                findViewById<TextView>(R.id.tvDianChiNumber).setText("${getString(R.string.dianchi_bianma)}${DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByMachine}")
                findViewById<TextView>(R.id.tvAppVersion).setText("${getString(R.string.ruanjian_banben)}${DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByApplication}")
                //查询最后一串电池电压
                if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x31] > 32) {
                    //大于32串电池，需要查询剩余电池的电压
                    Log.e("LiveDataActivity", "查询剩余电池的电压数据！！！")
                    // Reached when run-info value 0x31, the cell count, exceeds 32. The cells
                    // after the 32nd are read separately, as 16 registers from 0x47.
                    val bArray =
                        CreateCtrDataHelper.getReadDataByLocNumber(0x47, 16)
                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
                } else {
                    // With 32 cells or fewer, the chain goes straight to the 3-register read at
                    // 0xC9.
                    val bArray =
                        CreateCtrDataHelper.getReadDataByLocNumber(0xC9, 3)
                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
                }
            } else if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V", true)) {
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().NowShowViewNumber != 1) return
                // Copies the cells after the 32nd into the grid list by index: with 40 cells,
                // indexes 32..39 receive lastBatteryVArray[0..7]. The list must already hold that
                // many entries; updateUIByData sets one entry per cell on each run-info reply.
                for (i in 32 until DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x31])
                    graidAdapter.getmDataList()[i] = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.lastBatteryVArray[i - 32]
                //刷新电池列表数据
                graidAdapter.notifyDataSetChanged()
                // Continues the chain with the same 0xC9 read that the path for 32 cells or fewer
                // sends.
                val bArray =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xC9, 3)
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
            } else if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_PWD", true)) {
                Log.e(TAG, "onReceive:密码 ${DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd}")
                // The password reply shows the data panels that onCreate hid. This branch has no
                // page guard, so it runs whichever page MainControlActivity shows.
                showDataViewByCheck(true)
                // The toast needs both a matching decoded password and isPwdEasy still set.
                if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd.equals("123456") && isPwdEasy) {
                    isPwdEasy = false
                    Toast.makeText(
                        mContext,
                        R.string.pwd_easy,
                        Toast.LENGTH_LONG
                    ).show()
                }
                //密码回复后才能发送查询SN码的数据
                //读 0x63 设备生产日期
                val bArray =
                    CreateCtrDataHelper.getReadDataByLocNumber(0x63, 28)
                // Sends the 28-register read at 0x63 first. 100 ms later the three-step runnable
                // follows with registers 204, 62 and 87.
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
                // Removing before posting keeps a single pending copy. iSendNumber is not reset
                // here, so a sequence cut short resumes at its current step.
                mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
                mHandler.postDelayed(checkDateManufactureAndSNCodeRunnable, 100)
            } else if (intent.action.equals("BROADCAST_READ_COMMUNICATION_PRODUCT_DATE", true) ) {
                if ( MainControlActivity.getInstance() == null || MainControlActivity.getInstance().NowShowViewNumber != 1) return
                Log.e("LiveDataActivity", "收到设备生产日期的回复！")
            } else if (intent.action.equals("BROADCAST_READ_BLE_DF_EF", true)) {
                // Starts the 0xD7-then-0xD8 pair only until the first force-start reply clears
                // checkD7D8, and only while this activity is resumed.
                if (checkD7D8){
                    Log.e("LiveDataActivity", "强启开关和加热开关....")
                    if (!isshouwpage)return
                    // isD7 marks which of the 0xD7/0xD8 reads is in flight, so the shared
                    // force-start/heating reply can tell them apart; it is set to false before
                    // 0xD8 is sent.
                    DataAnalysisHelper.isD7 = true
                    //查询0xD7 强启开关状态
                    val bArray =
                        CreateCtrDataHelper.getReadDataByLocNumber(0xD7, 0x01)
                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
                }
            } else if (intent.action.equals("BROADCAST_READ_BLE_63_7E", true) ) {
                // While resumed, reads 17 registers at 0xDF.
                if (!isshouwpage)return
                //0xDF 设备状态
                val bArray =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xDF, 17)
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)

                //这个点查询一个本地的记录，主要是判断是否正在升级的标志
                SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")

            } else if (intent.action.equals("BROADCAST_BMS_OTA_DATA_SNCODE", true)) {
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().NowShowViewNumber != 1) return
                // isupdate comes from the first-run dialog in showsavedate, where choice "2"
                // stores true. When it is set, sendSaveThing uploads the device details now and
                // the periodic info upload runs one second later.
                val isupdate = SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")
                if ( isupdate)//是否正在升级
                {
                    sendSaveThing() //保存要发送的数据信息
                }
                Log.e("LiveDataActivity", "收到设备SN码的回复！")
                //收到设备生产日期和SN码的回复后，显示出来
                if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice!!.address]!!.SNCode.length > 1) {
                    // An SN code shorter than two characters leaves the SN row as it was.
                    findViewById<LinearLayout>(R.id.llSNCode).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tvSNCode).setText( getString(R.string.sn_ma) + DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice!!.address]!!.SNCode)


                }

                if ( isupdate) {//是否正在升级
                    // Both delays are counted from this reply. The info upload runs after 1 s, and
                    // only when isupdate is set; the discharge-switch sync runs after 2 s in every
                    // case.
                    mHandler.postDelayed(saveThingInfoRunnable,
                        1 * 1000.toLong())
                }
                mHandler.postDelayed( getchisgmosrunnable, 2 * 1000.toLong())
            } else if (intent.action.equals("BROADCAST_READ_FORCESTART", true)) {//强启开关和加热开关
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().NowShowViewNumber != 1) return
                // Cleared on the first reply, so later DF/EF broadcasts do not repeat the
                // 0xD7/0xD8 pair.
                checkD7D8=false
                //来判断当前是强制启动状态还是  加热状态，强制启动0x01-0xB4（1~180s）, 加热0xB5-0xFE（1—73）
                val buChang =
                    DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice!!.address]!!.forceStart
                // Values 1..0xB4 open the countdown with that many seconds, so 0x3C gives 60.
                // Values 0 and 0xB5 and above open nothing here, and a countdown already showing
                // is left alone.
                if (buChang in 0x01..0xB4 && !areaCountDownWindow.isShowing){
                    areaCountDownWindow.show()
                    areaCountDownWindow.setTime(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice!!.address]!!.forceStart)
                }
                // The 0xD8 read follows only while resumed. If the screen is paused here, heating
                // is not queried, and because checkD7D8 is already false, later DF/EF broadcasts
                // do not retry it.
                if (!isshouwpage)return
                DataAnalysisHelper.isD7 = false
                //0xD8 加热开关状态
                val bArray =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xD8, 0x01)
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
            } else if (intent.action.equals("BROADCAST_READ_HISTORY_REPLY", true)) {
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().NowShowViewNumber != 1) return
                // The history button sets isnewactivity, so only the first reply after a click
                // opens HistoryActivity, and later replies pass through. The alarm list sent along
                // is the one built by the latest updateUIByData.
                if (isnewactivity) {
                    isnewactivity = false
                    // historyTimeOut is an empty Runnable unless another class replaces it, so
                    // removing it only drops the pending post.
                    mHandler.removeCallbacks(historyTimeOut)
                    loadingDialog.dismiss()
                    startActivity(Intent(mContext, HistoryActivity::class.java).putExtra("alarmInfoList", alarmInfoList))
                }
            } else if (intent.action.equals("BROADCAST_BMS_OTA_DATA", true)) {//S19文件升级
                val bmsotadatastr = intent.getStringExtra("BMSOTADATA")
                // Frames are hex strings. Chars 0..24 are twelve bytes of content and chars 24..26
                // hold their check value from NetworkUtils.makeCheckSum, compared ignoring case. A
                // frame shorter than 26 chars, or one with a different check value, is dropped
                // without touching the retry state.
                if (bmsotadatastr!!.length < 26)return
                val originalStringCheck = bmsotadatastr.substring(24, 26)
                val originalStringSupport = bmsotadatastr.substring(0, 24)
                val checkSum = NetworkUtils.makeCheckSum(originalStringSupport)
                if (!originalStringCheck.equals(checkSum, true)){
                    Log.e("LiveDataActivity", "onReceive: 收到BMSOTA升级的指令，结果校验没通过")
                    return
                }
               // Progress text appears only from row 2 on. The percentage is
               // OTADataListRow/OTADataList.size*100 with two decimals, so row 3 of 400 gives
               // "0.75%".
               if (OTADataListRow>1){
                   val df = DecimalFormat("0.00")
                   val iPro = df.format(OTADataListRow.toDouble()/OTADataList.size * 100).toString()+"%"
                   loadingDialog.showAndMsg(iPro)
               }
                // A valid frame removes the pending retry and resets its counter before
                // runUpdateStep decides the next step.
                mHandler.removeCallbacks(OTARetryRunnable)
                retrySum = 0
                val strType=bmsotadatastr.substring(4, 6)
                // The frame type is chars 4..6 read as hex and compared with the SEND_TYPE
                // constants, so "04" selects the BOOT_DATA branch. Any value without a branch does
                // nothing.
                val iDecode = Integer.parseInt( strType, 16 )
                Log.e("判断回复的类型","判断回复的类型: S19")
                runUpdateStep(iDecode,bmsotadatastr)
            } else if (intent.action.equals("BROADCAST_BMS_BIN_UP_REPLY",true)){//Bin文件升级
               // A missing check flag defaults to true, so only an explicit false drops the reply.
               // Missing ID or result extras become the text "null" through toString.
               val checkPassed =intent.getBooleanExtra("BROADCAST_BMS_BIN_UP_CHECK_REPLY",true)
                if (!checkPassed)return
                val Id = intent.getStringExtra("BROADCAST_BMS_BIN_UP_ID_REPLY")
                val result = intent.getStringExtra("BROADCAST_BMS_BIN_UP_RESULT_REPLY")
                Log.e("判断回复的类型","判断回复的类型: bin")
                binFileOTAResult(Id.toString(), result.toString())
            } else if (intent.action.equals("BROADCAST_SEND_PID", true)) {
                // Stores the PID on the selected device object. An empty value shows "PID:--".
                ConnectTypeActivity.getInstance().nowSelectDevice!!.pid = intent.getStringExtra("PID")
                if (ConnectTypeActivity.getInstance().nowSelectDevice!!.pid.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvPID).setText("PID:${ConnectTypeActivity.getInstance().nowSelectDevice!!.pid}")
                } else {
                    findViewById<TextView>(R.id.tvPID).setText("PID:--")
                }
            }else if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE", true)) {//均衡状态查询，需要显示MOS管温度
                Log.e("TAG", "onReceive: 收到查询均衡状态的回复，修改温度的显示 ")
                // Shows the MOS temperature only when it is below 65495 and not exactly -40.
                // Either of those values hides the label and shows "--".
                if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.MOSTemperature < 65495){
                    if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.MOSTemperature != -40){
                        findViewById<TextView>(R.id.tvMOS).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tvMOSWenDu).setText(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.MOSTemperature.toString() + "℃")
                    }else{
                        findViewById<TextView>(R.id.tvMOS).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.tvMOSWenDu).setText("--")
                    }
                }else{
                    findViewById<TextView>(R.id.tvMOS).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.tvMOSWenDu).setText("--")
                }

            }
            else if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_SETINFO", true)) {// 收到参数设置的回复指令
                Log.e("TAG", "onReceive: 收到参数设置的回复live ++++++------")
            }

            // Runs for every action that got past the MAC check, after the chain above. While the
            // screen is resumed, it stops and restarts MainControlActivity's send timer so that
            // the next queued write goes out.
            if (intent.action.equals("BROADCAST_BMS_WRITE_DATA", true)) {// 收到参数设置的回复指令
                Log.e("TAG", "onReceive: 收到参数设置的回复live *****")
                if (isshouwpage){  //表示写入的返回成功
                    MainControlActivity.getInstance().startSendTimer(false)
                    MainControlActivity.getInstance().startSendTimer(true)//当前指令发送成功，就发送下一条指令
                }

            }
        }

    }
    // Simple name of the companion object's class
    val TAG = LiveDataActivity.javaClass.simpleName

    /**
     * Created in onCreate before initUI and bindReceiver, because the receiver's force-start
     * branch and onDestroy both use it.
     */
    private lateinit var areaCountDownWindow : AreaCountDownWindow  //倒计时等待框
    /**
     * Shown after repeated bad data replies or a second empty file split. Confirming it finishes
     * this activity.
     */
    lateinit var BMSUpFail : AreaAddWindowHint           //BMS升级失败提示框
    /**
     * Assigned in onCreate from a private preference file. SharedPreferencesUtil calls made before
     * that receive null.
     */
    private var sharedPreferences : SharedPreferences? = null

    /**
     * initUI fills these with placeholder values 0, 10, 20… (32 voltages, 8 temperatures) before
     * the first reply arrives.
     */
    var dcList: ArrayList<String> = arrayListOf() //电池电压
    var temperList: ArrayList<String> = arrayListOf() //电池温度
    /**
     * Rebuilt on each run-info reply. It also drives the low-voltage check in getSecurityCode and
     * fills the fault column of the spreadsheet.
     */
    var alarmInfoList: ArrayList<String> = arrayListOf() //报警信息
    internal var isnewactivity = false


    private val iStartLication :Int =128
    /**
     * Chosen from the BOOT_REQUEST reply. True sends each S19 row in 8-byte pieces over 13-byte
     * frames; false sends the whole row in one 53-byte frame. It starts true, so an upgrade
     * without a BOOT_REQUEST reply sends rows the old way.
     */
    private var oldDevice = true
    private var iSendUpgradeOverCount : Int = 0
    /**
     * Posted 5 s after the history button is pressed and removed when the history reply arrives.
     * As an empty Runnable, it does nothing when it fires.
     */
    var historyTimeOut: Runnable = Runnable { }
    /**
     * The code last entered in the security dialog. BMSOTAResult sends it with the upgrade result.
     */
    private var safetyCode =""

    /**
     * The S3 lines of the S19 file, in file order, kept as text. Each row is sent as its character
     * bytes.
     */
    private var OTADataList: ArrayList<String> = arrayListOf()

    /**
     * The sum of every byte of every S3 line as eight hex digits. fileSplit makes it, and the
     * BOOT_CHECK frame sends it as four bytes.
     */
    private var strFileCheckSum =""
    /**
     * Failure record for this device, loaded in onCreate from the preference stored under the MAC
     * address. timces counts failed upgrades, and adatatime holds the first failure time in ms as
     * text.
     */
    private lateinit var deviceOtatimesBean: DeviceOtatimesBean
    private var SEND_TYPE_DEFAULT = 0
    val SEND_TYPE_BOOT_REQUEST = 1
    private val SEND_TYPE_BOOT_CHECK = 2
    private val SEND_TYPE_FLASH_CLEAR = 3
    private val SEND_TYPE_BOOT_DATA = 4
    private val SEND_TYPE_BOOT_FINISH = 5
    /**
     * Current S19 step. fileSplit sets BOOT_CHECK, and accepted replies move it on to FLASH_CLEAR,
     * BOOT_DATA, BOOT_FINISH and back to DEFAULT. A failed reply or an abandoned split sets
     * DEFAULT. A BOOT_CHECK reply that arrives in DEFAULT is not treated as part of an upgrade.
     */
    var sendDataType = SEND_TYPE_DEFAULT
    /**
     * This runnable and the two below are built by helper classes that receive this activity. They
     * run on mHandler, and onDestroy removes them.
     */
    var OTARetryRunnable: Runnable = OTARetryTask(this)
    private var getchisgmosrunnable: Runnable = GetChisgmosRunnable(this)
    private var saveThingInfoRunnable: Runnable = SaveThingInfoTask(this)

    /**
     * True only between onResume and onPause. It gates the follow-up reads and the write-timer
     * restart in the receiver.
     */
    private var isshouwpage = false
    /**
     * Lets the BOOT_CHECK path show the unfinished-upgrade hint once per instance.
     */
    private var needShowHint = true
    lateinit var alarmListAdapter : AlarmListAdapter
    /**
     * Register address of the write awaiting a read-back check; getchosgingmos sets it to 226. The
     * value 0 means no write is pending, and checkSetTheResult skips while it is 0.
     */
    private var sendLocation = 0
    /**
     * Posted in onCreate. Run-info replies, some 0F05 outcomes and onDestroy remove it.
     */
    var checkOTAStateRunnable: Runnable = CheckOTAStateRunnable(this)
    lateinit var checkBMSOTAWindowHint : AreaAddWindowHint
    /**
     * Sends three reads 50 ms apart, one per run: 204 (2 registers), 62 (9 registers), then 87 (12
     * registers). Each run removes its own pending copy before posting again. The third run resets
     * iSendNumber to 0 without posting, which ends the sequence.
     */
    private var checkDateManufactureAndSNCodeRunnable: Runnable = object :Runnable{
        override fun run() {
            if (iSendNumber == 0){
                Log.e("LiveDataActivity", "查询设备生产日期....")
                var map: HashMap<String, BluetoothRegulate> = ConnectTypeActivity.getInstance().bleCombination
                var mDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                map[mDevice.address]?.startSendData(CreateCtrDataHelper.getReadDataByLocNumber(204, 2))
                iSendNumber++
                mHandler.removeCallbacks(this)
                mHandler.postDelayed(this, 50)
            }else if(iSendNumber == 1){
                Log.e("LiveDataActivity", "查询均衡状态！！！")
                var map: HashMap<String, BluetoothRegulate> = ConnectTypeActivity.getInstance().bleCombination
                var mDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                map[mDevice.address]?.startSendData(CreateCtrDataHelper.getReadDataByLocNumber(62, 9))
                iSendNumber++
                mHandler.removeCallbacks(this)
                mHandler.postDelayed(this, 50)
            }else if(iSendNumber == 2){
                Log.e("LiveDataActivity", "查询设备SN码....")
                var map: HashMap<String, BluetoothRegulate> = ConnectTypeActivity.getInstance().bleCombination
                var mDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                map[mDevice.address]?.startSendData(CreateCtrDataHelper.getReadDataByLocNumber(87, 12))
                iSendNumber = 0
                mHandler.removeCallbacks(this)
            }
        }

    }
    /**
     * The frame that runnableSendUpgradeOver resends. analysisBinFile sets it to the 0F01 upgrade
     * request.
     */
    var strSendData: String = ""

    /**
     * Label for the bin request, set in analysisBinFile. runnableSendUpgradeOver compares it with
     * the failure text once its three sends are used up.
     */
    var strUpdateResult: String = ""

    /**
     * The bin file as 256-byte packets, the last one padded with zeros. readySendFileList builds
     * the list, and binFileSendNumber indexes into it.
     */
    internal val fileList = arrayListOf<ByteArray>()
    /**
     * Timer that runs SendOtaFileByBinTask every 500 ms. sendOTAFileByBin cancels it and
     * sendOTABinTime2 before any new start, and a negative start index only cancels them.
     */
    private var sendOTABinTime: Timer? = null
    internal var sendOTABinTime2: Timer? = null

    // Resends the upgrade-finish command up to three times, 800 ms apart
    private val runnableSendUpgradeOver = object : Runnable {
        override fun run() {
            // On the fourth run the count is already 3, so nothing is resent or posted again. The
            // loop ends either by reporting failure, when strUpdateResult holds the failure text,
            // or by showing the wait dialog if it is not already up. informUpgradeOver sets the
            // count back to 0 before posting.
            if (iSendUpgradeOverCount < 3) {
                iSendUpgradeOverCount++
                val map: HashMap<String, BluetoothRegulate> = ConnectTypeActivity.getInstance().bleCombination
                val mDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                map[mDevice.address]?.startSendData(strSendData)
                Log.e("runnableSendUpgradeOver", "run: $strSendData")
                mHandler.postDelayed(this, 800)
            } else if (strUpdateResult.equals("升级结果:失败！")) {
                updateResult(false, strUpdateResult + "失败！")
            } else if (!loadingDialog.isShowing) {
                loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            }
        }
    }

    /**
     * Registers every action the receiver inspects. It runs after initUI because the handlers use
     * views, adapters and dialogs created there, and onDestroy unregisters it.
     */
    private fun bindReceiver() {
        val filter = IntentFilter()
        filter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        filter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V")
        filter.addAction("BROADCAST_RECVPIPE_TYPE_VERSION") //BMS版本号回传
        filter.addAction("BROADCAST_RECVPIPE_TYPE_PWD")  //蓝牙密码回传
        filter.addAction("BROADCAST_READ_HISTORY_REPLY")  //蓝牙历史数据回传
        filter.addAction("BROADCAST_SEND_CHANGE_NAME")  //修改BMS蓝牙广播名称回传
        filter.addAction("BROADCAST_BMS_OTA_DATA")  //BMS OTA升级
        filter.addAction("BROADCAST_BMS_OTA_DATA_FAILURE")  //BMS OTA升级
        filter.addAction("BROADCAST_BMS_OTA_DATA_SNCODE")  //BMS OTA后查询SN码
        filter.addAction("BROADCAST_SEND_E_MAIL_REPLY")  //发送邮箱信息回传
        filter.addAction("BROADCAST_READ_COMMUNICATION_PRODUCT_DATE")
        filter.addAction("BROADCAST_READ_FORCESTART")  //设备强启加温回传
        filter.addAction("BROADCAST_SEND_PID")  //设备PID
        filter.addAction("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE")  //查询均衡状态
        filter.addAction("BROADCAST_BMS_BIN_UP_REPLY")
        filter.addAction("BROADCAST_READ_BLE_DF_EF")  //单独蓝牙更新查询DF EF
        filter.addAction("BROADCAST_READ_BLE_63_7E")  //单独蓝牙更新查询63 7E
        filter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        filter.addAction("BROADCAST_BMS_WRITE_DATA")
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, filter)
    }

    lateinit var graidAdapter: DianChiNumberAdapter   //电池电压
    lateinit var graidTemperAdapter : TemperListAdapter   //电池温度


    var otaTimesJson = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_data)
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)
        liveDataActivity = this
        EventBus.getDefault().register(this)
        areaCountDownWindow = AreaCountDownWindow(this, R.style.dialog_style, 0)
        initUI()
        bindReceiver()
        Log.e(TAG, "onCreate: siqiceshi++++++")
        // The data panels stay hidden until the password reply calls showDataViewByCheck(true).
        showDataViewByCheck(false)
        // Posts the upgrade-state check at once; the first run-info reply removes it.
        mHandler.post(checkOTAStateRunnable)
        Log.e("TAG", "setOnItemStateClick: 测试连接速度，到达数据页面")
        val bleCombination: HashMap<String, BluetoothRegulate> = ConnectTypeActivity.getInstance().bleCombination
        val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
        // Sends the PID query text through the regulator for this address, if one exists.
        bleCombination[nowSelectDevice.address]?.sendCheckPID("AT+PRODUCTINFO=?")
        // The first-run dialog keeps appearing until a choice is made, because its listener stores
        // isshow true whatever the choice.
        if(!SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isshow")) {
            showsavedate()
        }
        otaTimesJson =  DemoApplication.getInstance().getValueBySharedPreferences(ConnectTypeActivity.getInstance().nowSelectDevice.address)
        // An empty stored value means there is no failure record; analysisBMSOTAReply also stores
        // an empty value after a success or after 30 minutes. Otherwise Gson rebuilds the bean
        // from its JSON.
        deviceOtatimesBean = if(otaTimesJson.equals("")){
             DeviceOtatimesBean()
        }else{
            Gson().fromJson(otaTimesJson,object  : TypeToken<DeviceOtatimesBean>() {}.type)
        }
        if (ConnectTypeActivity.getInstance().filePath != null){
            var filepath = ConnectTypeActivity.getInstance().filePath
            Log.e(TAG, "onCreate:+++++++++++ $filepath")
        }
        // Runs the discharge-switch sync right away; the SN-code reply posts it again 2 s later.
        mHandler.post(getchisgmosrunnable)
    }
    /**
     * A choice of "2" stores isupdate true, and any other value, null included, stores false.
     * isshow is stored true in both cases, so the dialog does not appear again.
     */
    private fun showsavedate() {
        UpdateDevicedataDailog(this,object :UpdateDevicedataDailog.PeriodListener{
            override fun refreshListener(string: String?) {
                if(string.equals("2")){
                    SharedPreferencesUtil.keepShared(sharedPreferences,"isupdate",true)
                }else{
                    SharedPreferencesUtil.keepShared(sharedPreferences,"isupdate",false)
                }
                SharedPreferencesUtil.keepShared(sharedPreferences,"isshow",true)
            }
        }).show()

    }


    private fun initUI() {

        findViewById<TextView>(R.id.tvBLEName).setText(ConnectTypeActivity.getInstance().nowSelectDevice.getNameLong())

        // The device name and the list link both return to the device list with CLEAR_TOP and
        // SINGLE_TOP and finish this screen. The connect-type link opens its screen without
        // finishing this one.
        findViewById<TextView>(R.id.tvBLEName).setOnClickListener {
            startActivity(
                Intent(mContext, MainBLEListActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            )
            finish()
        }

        findViewById<TextView>(R.id.tvBackList).setText(getString(R.string.lanya_lianjie))

        findViewById<TextView>(R.id.tvBackList).setOnClickListener {
            startActivity(
                Intent(mContext, MainBLEListActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            )
            finish()
        }

        findViewById<TextView>(R.id.tvBackType).setOnClickListener {
            startActivity(
                Intent(mContext, ConnectTypeActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            )
        }

        // Shows the loading dialog, arms the 5 s timeout, reads 0x7F registers from 0x100 and
        // marks the request, so that the first history reply opens HistoryActivity.
        findViewById<TextView>(R.id.tvHistory).setOnClickListener {

            loadingDialog.showAndMsg(getString(R.string.zhengzai_chaxun_lishi_jilu))
            mHandler.postDelayed(historyTimeOut,5*1000)
            val dataStr = CreateCtrDataHelper.getReadDataByLocNumber(0x100, 0x7F)
            val bleRegulate = ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]
                bleRegulate?.startSendData(dataStr)
            isnewactivity = true
        }

        // Placeholder cells give the grids content before data arrives: temperatures 0..70 and
        // voltages 0..310, both in steps of 10.
        for(i in 0 until 8){
            temperList.add((i*10).toString())
        }

        graidTemperAdapter= TemperListAdapter(mContext, temperList)
        findViewById<MyGridView>(R.id.gridViewTemper).setAdapter(graidTemperAdapter)

        for (i in 0 until 32) {
            dcList.add((i*10).toString())
        }

        graidAdapter = DianChiNumberAdapter(mContext, dcList)

        findViewById<MyGridView>(R.id.gridView).setAdapter(graidAdapter)


        // The empty listeners make the value labels clickable without any action.
        findViewById<TextView>(R.id.tvZuiGao).setOnClickListener { }

        findViewById<TextView>(R.id.tvZuiDi).setOnClickListener { }

        findViewById<TextView>(R.id.tvPingJun).setOnClickListener { }

        findViewById<TextView>(R.id.tvYaCha).setOnClickListener { }

        findViewById<TextView>(R.id.tvXunHuan).setOnClickListener { }

        findViewById<TextView>(R.id.tvGongLv).setOnClickListener { }


        findViewById<LinearLayout>(R.id.llOTA).setOnClickListener {
            getSecurityCode()
        }

        // Feeds a fixed reply to analysisBMSOTAReply. Its chars 8..10 are "00", so it takes the
        // failure path: it shows "error,code：0000", counts a failure in the stored record and
        // reports a failed upgrade.
        findViewById<LinearLayout>(R.id.llOTA22).setOnClickListener {
            analysisBMSOTAReply("00000000000000")
        }

        // Shown by the BOOT_CHECK branch, and by 0F05 result 0x5500, when no local file path is
        // set. Confirming it reopens the security-code flow.
        checkBMSOTAWindowHint =
            AreaAddWindowHint(
                mContext,
                R.style.dialog_style,
                mContext.getString(R.string.xitong_tishi),
                object :
                    AreaAddWindowHint.PeriodListener {
                    override fun refreshListener(string: String) {
                        getSecurityCode()
                    }
                },
                getString(R.string.dangqian_shebei_shengji_wei_wancheng)
            )


        // Confirming this dialog finishes the activity.
        BMSUpFail =
            AreaAddWindowHint(
                mContext, R.style.dialog_style,
                mContext.getString(R.string.xitong_tishi),
                object :
                    AreaAddWindowHint.PeriodListener {
                    override fun refreshListener(string: String) {
                        finish()
                    }
                }, getString(R.string.shengji_shibai_tuichu_yemian), true
            )




        findViewById<TextView>(R.id.tvDianChiNumber).setText(getString(R.string.dianchi_bianma)+"--")
        findViewById<TextView>(R.id.tvAppVersion).setText(getString(R.string.ruanjian_banben)+"--")


    }

    /**
     * Refreshes the dashboard from the run-info and set-info buffers of the selected device, then
     * rebuilds the alarm list and both cell grids.
     */
    private fun updateUIByData(){
        //总电压
        updateNowValue( (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[42] / 10f)
        )
        //总电流
        var dlValue = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[41] - 30000) * 0.1
        // Current is (raw 41 − 30000) × 0.1, so 30150 gives 15.0 A and 29900 gives −10.0 A. When
        // set values 12 and 14 print as 3.71 and 2.71, the current is scaled by 3.472 (15.0 → 52.1
        // A); for 3.72 and 2.72 it is scaled by 3.37.
        var batteryVer2 = String.format(Locale.ENGLISH, "%.2f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[12] * 0.001f )
        var batteryVer3 = String.format(Locale.ENGLISH, "%.2f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[14] * 0.001f )
        if(batteryVer2 == "3.71" && batteryVer3 == "2.71"){
            dlValue *= 3.472
        }else if(batteryVer2 == "3.72" && batteryVer3 == "2.72"){
            dlValue *= 3.37
        }
        // Formatted with the English locale, so the decimal separator is a dot whatever the device
        // language.
        findViewById<TextView>(R.id.tvDLValue).text = String.format(Locale.ENGLISH, "%.1f", dlValue) + "A"
        //电压
        findViewById<TextView>(R.id.tvDYValue).text = String.format(Locale.ENGLISH, "%.1f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[40] * 0.1) + "V"
        //容量
        findViewById<TextView>(R.id.tvRLValue).text = String.format(Locale.ENGLISH, "%.1f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[48] * 0.1) + "Ah"

        // "充电MOS管状态:" 0x35
        var mPowerOnOffState = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x35] as Int?
        if (mPowerOnOffState == null || mPowerOnOffState != 0x01) {
            // Only the value 1 shows the switch on; any other value, or a null from the cast,
            // shows it off. The same rule applies to 0x36 and 0x34.
            findViewById<ImageView>(R.id.imgCDMOS).setImageResource(R.drawable.img_switch_off)
        } else {
            findViewById<ImageView>(R.id.imgCDMOS).setImageResource(R.drawable.img_switch_on)
        }
        // "放电MOS管状态:"  0x36
        mPowerOnOffState = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x36] as Int?
        if (mPowerOnOffState == null || mPowerOnOffState != 0x01) {
            findViewById<ImageView>(R.id.imgFDMOS).setImageResource(R.drawable.img_switch_off)
        } else {
            findViewById<ImageView>(R.id.imgFDMOS).setImageResource(R.drawable.img_switch_on)
        }
        // "均衡状态:" 0x34
        mPowerOnOffState = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x34] as Int?
        if (mPowerOnOffState == null || mPowerOnOffState != 0x01) {
            findViewById<ImageView>(R.id.imgJH).setImageResource(R.drawable.img_switch_off)
        } else {
            findViewById<ImageView>(R.id.imgJH).setImageResource(R.drawable.img_switch_on)
        }
        // Millivolt values are shown in volts with three decimals, so 3312 becomes "3.312v". Power
        // uses the same division, so 1500 becomes "1.500kw".
        findViewById<TextView>(R.id.tvZuiGao).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[43] / 1000f) + "v"
        findViewById<TextView>(R.id.tvZuiDi).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[44] / 1000f) + "v"
        findViewById<TextView>(R.id.tvPingJun).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[55] / 1000f) + "v"
        findViewById<TextView>(R.id.tvYaCha).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[56] / 1000f) + "v"
        findViewById<TextView>(R.id.tvXunHuan).text = String.format(Locale.ENGLISH, "%d", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[51]) + getString(R.string.ci_shu)
        findViewById<TextView>(R.id.tvGongLv).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[57] / 1000f) + "kw"

        // Each alarm word is a text of '0'/'1' flags, read from the last character back. Position
        // i maps to code 15 − i, so in a 16-character word the last character is code 0 and a '1'
        // at position 10 gives code 5.
        alarmInfoList.clear()
        val alarmInfo1 = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.alarmInfo1
        for(i in alarmInfo1.length-1 downTo 0){
            alarmInfoList.addAll(alarmInfoByNumber1(alarmInfo1.substring(i,i+1), i))
        }
        val alarmInfo2 = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.alarmInfo2
        for(i in alarmInfo2.length-1 downTo 0){
            alarmInfoList.addAll(alarmInfoByNumber2(alarmInfo2.substring(i,i+1), i))
        }
        val alarmInfo3 = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.alarmInfo3
        for(i in alarmInfo3.length-1 downTo 0){
            alarmInfoList.addAll(alarmInfoByNumber3(alarmInfo3.substring(i,i+1), i))
        }
        val alarmInfo4 = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.alarmInfo4
        for(i in alarmInfo4.length-1 downTo 0){
            alarmInfoList.addAll(alarmInfoByNumber4(alarmInfo4.substring(i,i+1), i))
        }
        // The count shown is the number of active alarm texts, not the number of alarm words.
        findViewById<TextView>(R.id.tvAlarmMaxNumber).text = "${alarmInfoList.size}"

        // The view is cleared and refilled on each refresh, with one AlarmInfoView per text.
        findViewById<LinearLayout>(R.id.llAlarmInfo).removeAllViews()
        for(alarmInfo in alarmInfoList){
            val aiv = AlarmInfoView(mContext)
            aiv.setAlarmInfo(alarmInfo)
            findViewById<LinearLayout>(R.id.llAlarmInfo).addView(aiv)
        }

        //实时数据 温度
        var tempMax: Int = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x32]

        //温度个数上限
        var dianCiDataNumber = 16
        // The sensor count is capped at 16 before use.
        if(tempMax > dianCiDataNumber)
            tempMax = dianCiDataNumber
        findViewById<TextView>(R.id.tvTemperMaxNumber).text = "${tempMax}"
        var temperValues: ArrayList<Any> = ArrayList()
        //前 8 路取自设备数据，其余取自缓存
        if(tempMax > 8) {
            // With more than 8 sensors, the first 8 values come from the device array and the rest
            // from SelectControlModeActivity's cacheData, so 12 sensors take cacheData[0..3]. If
            // cacheData is empty, only the 8 device values are shown even though the label says
            // 12.
            for (i in 0..7) {
                temperValues.add(
                        DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.batteryTemperArray[i]
                )
            }
            if(SelectControlModeActivity.getInstance().cacheData.size > 0) {
                for (i in 0..tempMax - 1 - 8) {
                    temperValues.add(SelectControlModeActivity.getInstance().cacheData[i].toString())
                }
            }
        }else{
            // With 8 sensors or fewer, all values come from batteryTemperArray, and a count of 0
            // gives an empty list.
            for (i in 0..tempMax-1) {
                temperValues.add(
                        DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.batteryTemperArray[i]
                )
            }
        }
        graidTemperAdapter.setDataList(temperValues)

        //实时数据 电池V
        var DianCiMax: Int = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x31]
        findViewById<TextView>(R.id.tvDianChiMaxNumber).text = "${DianCiMax}"
        var voltageValues: ArrayList<Any> = ArrayList()
        //单体电池电压
        for (i in 0..DianCiMax -1) {
            // Each cell takes its value from batteryVArray if that array is long enough. Otherwise
            // it keeps the grid's current entry at that index, where the 0x47 reply stored cells
            // past 32, and failing that it shows "0.00V". This way the extra voltages survive each
            // refresh.
            if(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.batteryVArray.size > i) {
                voltageValues.add(
                        DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.batteryVArray[i]
                )
            }else{
                //缓存数据
                if(graidAdapter.getmDataList().size > i) {
                    voltageValues.add(graidAdapter.getmDataList()[i])
                }else{
                    voltageValues.add("0.00V")
                }
            }
        }
        graidAdapter.setDataList(voltageValues)
    }


    /*
   更新NowValue显示
    */
    private fun updateNowValue(iValue: Float) {

        // A value equal to 0xFFFF shows "--", sets both gauges to 0 and turns the needle to 45°.
        // Any other value turns the needle to 45 + v/100 × 270 degrees, so 50 gives 180° and 100
        // gives 315°.
        if (iValue == 0xFFFF.toFloat()) {
            findViewById<TextView>(R.id.tvNowValue).text =
                "--"
            findViewById<CircleProgress>(R.id.circle_progress_bar).setValue(0f)
            findViewById<DialProgress>(R.id.dial_progress_bar).setValue(0f)
            val view = findViewById<ImageView>(R.id.imgZhiZhen)
            startAnimator(view.rotation, 45f, 1000)

        } else {

            findViewById<TextView>(R.id.tvNowValue).text =
                "${MiscUtil.getSOCData(iValue)}" + "%"
            findViewById<CircleProgress>(R.id.circle_progress_bar).setValue(iValue)
            findViewById<DialProgress>(R.id.dial_progress_bar).setValue(iValue)

            val view = findViewById<ImageView>(R.id.imgZhiZhen)
            startAnimator(view.rotation, 45 + (iValue / 100) * 270, 1000)
        }

    }

    /**
     * 开始动画
     */
    private fun startAnimator(start: Float, end: Float, animTime: Long) {
        // Animates from the needle's current rotation, so each move starts where the last one left
        // off. Each frame parses the animated value and sets it as the rotation.
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.duration = animTime
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

            override fun onAnimationUpdate(animation: ValueAnimator) {
                val fValue = animation.animatedValue.toString().toFloat()
                findViewById<ImageView>(R.id.imgZhiZhen).setRotation(fValue)
            }
        })
        valueAnimator.start()
    }


    /**
     * isshouwpage is true only while the screen is resumed; the receiver's follow-up reads and the
     * write-timer restart check it.
     */
    override fun onResume() {
        super.onResume()
        isshouwpage = true
    }

    override fun onPause() {
        super.onPause()
        isshouwpage = false
    }

    /**
     * Sets the list height so that every row shows. Each child is measured and gets 10 px added;
     * then the dividers, 10 px per row and 20 px more are added. Three 50 px rows with 2 px
     * dividers give 3×60 + 2×2 + 30 + 20 = 234 px. A list without an adapter is left unchanged.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        // 获取ListView对应的Adapter
        val listAdapter: ListAdapter? = listView.adapter
        if (listAdapter == null) {
            return
        }
        var totalHeight = 0
        for (i in 0 until listAdapter.count) {
            val listItem: View = listAdapter.getView(i, null, listView)
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
            totalHeight += 10 //每个view的padding
        }

        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        val params: ViewGroup.LayoutParams = listView.layoutParams
        params.height =
            totalHeight + listView.dividerHeight * (listAdapter.count - 1) + listAdapter.count * 10 +
                    20
        //设置ListView的布局高度参数
        listView.layoutParams = params
    }

    /**
     * Checks a pending register write from getchosgingmos, but only when sendLocation lies within
     * [startLocation, endLocation]. For the SETINFO label it reads
     * contentByteArrayByReadSet[sendLocation − 128], so 226 reads index 98; any other label
     * compares against 0. In every such case it dismisses the loading dialog and clears the
     * pending state, whether or not the values agree.
     */
    private fun checkSetTheResult(startLocation: Int, endLocation: Int, location: String) {

        Log.e(TAG, "checkSetTheResult: 云端放电读取 设置本地后 读取校验 ")
        if (sendLocation != 0 && writeReply) {
            Log.e(TAG, "checkSetTheResult: 云端放电读取 设置本地后 读取校验++++++ ")
            if (startLocation <= sendLocation && sendLocation <= endLocation) {

                var readValue = 0
                if (location == "BROADCAST_RECVPIPE_TYPE_SETINFO") {
                    val deviceStateMap = DataAnalysisHelper.deviceStateMap
                    val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                    val deviceWorkInfo = deviceStateMap.get(nowSelectDevice.address)!!

                    val lReadByte = deviceWorkInfo.contentByteArrayByReadSet
                    // The buffer starts at iStartLication (0x80), so 0x80 is index 0.
                    // Byte.toInt sign-extends, so bytes above 0x7F read back as negative.
                    readValue = lReadByte.get(sendLocation - iStartLication).toInt()

                }
                loadingDialog.dismiss()

                Log.e(TAG, "checkSetTheResult: 云端放电读取 设置本地后 读取校验------ ")
                if (sendValue == readValue) {
                    Log.e(TAG, "checkSetTheResult: 云端放电读取 设置本地后 读取校验********* ")

                }
                sendLocation = 0
                sendValue = 0
                writeReply = false
            }
        }

    }

    /**
     * Advances the S19 upgrade for one checked reply; iStep is the frame type taken from chars
     * 4..6.
     */
    private fun runUpdateStep(iStep: Int, strData: String) {

        if (iStep == SEND_TYPE_BOOT_REQUEST) {

            //分析数据
            //0D 10 0C 01 00 00 00 05 DD 01 01 00 01 02 00 5A

            oldDevice = true
            // The byte just before the final byte tells new devices from old ones: "5A" selects
            // the 53-byte data frame. oldDevice is set to true first, so any other mark means an
            // old device.
            val strDeviceMark = strData.substring(strData.length - 4, strData.length - 2)

            var strResult: String = "旧设备"
            //------------ 增加设备特征，用来判断新旧设备------------
            if (strDeviceMark.equals("5A", ignoreCase = true)) {
                strResult = "新设备"

                oldDevice = false

            }
            Log.e(
                "TAG",
                "onReceive: 新旧设备特征值" + strData.substring(strData.length - 4, strData.length - 2) + "，" + strResult + ""
            )

            retrySum = 0
            mHandler.removeCallbacks(OTARetryRunnable)
            // Splits the file and moves straight on to BOOT_CHECK.
            fileSplit()

        } else if (iStep == SEND_TYPE_BOOT_CHECK) {


            // A BOOT_CHECK reply that arrives in DEFAULT means no S19 upgrade is running here. The
            // unfinished-upgrade hint is shown once, and only when no local file is set; otherwise
            // the reply is ignored.
            if (sendDataType == SEND_TYPE_DEFAULT) {
                if (needShowHint) {

                    if (!checkBMSOTAWindowHint.isShowing) {
                        if (ConnectTypeActivity.getInstance().filePath == null) {
                            checkBMSOTAWindowHint.show()
                        }
                    }
                    needShowHint = false
                }
                return
            }
            // On failure, analysisBMSOTAReply has already set DEFAULT and recorded the failure, so
            // nothing more happens here.
            if (!analysisBMSOTAReply(strData)) return

            sendDataType = SEND_TYPE_FLASH_CLEAR

            retrySum = 0
            mHandler.removeCallbacks(OTARetryRunnable)
            // The new step goes to OTARetryRunnable at once, with its retry count at 0.
            mHandler.post(OTARetryRunnable)

        } else if (iStep == SEND_TYPE_FLASH_CLEAR) {

            if (!analysisBMSOTAReply(strData)) return

            sendDataType = SEND_TYPE_BOOT_DATA
            retrySum = 0
            mHandler.removeCallbacks(OTARetryRunnable)
            mHandler.post(OTARetryRunnable)

        } else if (iStep == SEND_TYPE_BOOT_DATA) {

            //0D 20 07 0F 00 00 00 06 10 00 00 90 00 00 00 0B
            if (strData.substring(8, 10).toInt(16) != 0x01) {

                if (yiChang > 2) {
                    //弹窗提示并升级结束
                    if(!BMSUpFail.isShowing){
                        BMSUpFail.show()
                    }

                    return
                }
                yiChang++

                Log.e("TAG", "onReceive: 第" + OTADataListRow
                        + "行数据出现异常，需要重发！！！！")

                // The row index is unchanged, so the retry resends the same row.
                mHandler.removeCallbacks(OTARetryRunnable)
                mHandler.post(OTARetryRunnable)

            } else {

                //校验正确 发下一行
                OTADataListRow++
                yiChang = 0
                // After the last row the step becomes BOOT_FINISH, and the same post sends the
                // finish command instead of another row.
                if (OTADataListRow >= OTADataList.size) { //数据发完了
                    sendDataType = SEND_TYPE_BOOT_FINISH

                }

                retrySum = 0
                mHandler.removeCallbacks(OTARetryRunnable)
                mHandler.post(OTARetryRunnable)
            }

        } else if (iStep == SEND_TYPE_BOOT_FINISH) {

            // A good finish reply ends the upgrade: the step returns to DEFAULT, the retry stops,
            // success is reported and the dialog closes.
            if (!analysisBMSOTAReply(strData)) return

            sendDataType = SEND_TYPE_DEFAULT
            retrySum = 0
            mHandler.removeCallbacks(OTARetryRunnable)

            showToast(getString(R.string.shengji_jieshu))
            BMSOTAResult(true,"")
            loadingDialog.dismiss()
        }

    }

    /** 是否显示蓝牙页，数据显示面板的东西，还是蓝牙设置面板
     * */
    fun showDataViewByCheck(isShowAll: Boolean) {
        // Shows or hides the same seven views together. onCreate hides them, and the password
        // reply shows them.
        if (isShowAll) {

            findViewById<LinearLayout>(R.id.llTopIcon).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llTopName).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llTopValue).visibility = View.VISIBLE
            findViewById<View>(R.id.lineAlarmTop).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llAlarmView).visibility = View.VISIBLE
            findViewById<View>(R.id.lineBatteryTop).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBatteryView).visibility = View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.llTopIcon).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTopName).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTopValue).visibility = View.GONE
            findViewById<View>(R.id.lineAlarmTop).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llAlarmView).visibility = View.GONE
            findViewById<View>(R.id.lineBatteryTop).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBatteryView).visibility = View.GONE
        }

    }


    /**
     * Maps one flag of alarm word 1 to at most one alarm text, using code 15 − iNumber. A "0" flag
     * gives an empty list. All codes 0..15 have a text here.
     */
    private fun alarmInfoByNumber1(strState: String, iNumber: Int): ArrayList<String> {
        var listResult = ArrayList<String>()

        if (strState.equals("0")) {
            return listResult
        }

        //0 0 0 0 0 1 0 0 0 0 0 0 0 0 0 0
        //U8 usAlarmState1;
        //U8 usAlarmState2;
        when (15 - iNumber) {

            0 -> listResult.add(mContext.getString(R.string.alarm_dianya_guogao1))
            1 -> listResult.add(mContext.getString(R.string.alarm_dianya_guogao2))
            2 -> listResult.add(mContext.getString(R.string.alarm_dianya_guodi1))
            3 -> listResult.add(mContext.getString(R.string.alarm_dianya_guodi2))
            4 -> listResult.add(mContext.getString(R.string.alarm_zongya_guogao1))
            5 -> listResult.add(mContext.getString(R.string.alarm_zongya_guogao2))
            6 -> listResult.add(mContext.getString(R.string.alarm_zongya_guodi1))
            7 -> listResult.add(mContext.getString(R.string.alarm_zongya_guodi2))
            8 -> listResult.add(mContext.getString(R.string.alarm_chongwen_guogao1))
            9 -> listResult.add(mContext.getString(R.string.alarm_chongwen_guogao2))
            10 -> listResult.add(mContext.getString(R.string.alarm_chongwen_guodi1))
            11 -> listResult.add(mContext.getString(R.string.alarm_chongwen_guodi2))
            12 -> listResult.add(mContext.getString(R.string.alarm_fangwen_guogao1))
            13 -> listResult.add(mContext.getString(R.string.alarm_fangwen_guogao2))
            14 -> listResult.add(mContext.getString(R.string.alarm_fangwen_guodi1))
            15 -> listResult.add(mContext.getString(R.string.alarm_fangwen_guodi2))
        }

        return listResult
    }

    /**
     * Uses the same mapping for word 2. Codes 12..15 have no text, so those flags add nothing.
     */
    private fun alarmInfoByNumber2(strState: String, iNumber: Int): ArrayList<String> {
        var listResult = ArrayList<String>()

        if (strState.equals("0")) {
            return listResult
        }

        //0 0 0 0 0 1 0 0 0 0 0 0 0 0 0 0
        //U8 usAlarmState1;
        //U8 usAlarmState2;
        when (15 - iNumber) {

            0 -> listResult.add(mContext.getString(R.string.alarm_chongdian_guoliu1))
            1 -> listResult.add(mContext.getString(R.string.alarm_chongdian_guoliu2))
            2 -> listResult.add(mContext.getString(R.string.alarm_fangdian_guoliu1))
            3 -> listResult.add(mContext.getString(R.string.alarm_fangdian_guoliu2))
            4 -> listResult.add(mContext.getString(R.string.alarm_soc_guogao1))
            5 -> listResult.add(mContext.getString(R.string.alarm_soc_guogao2))
            6 -> listResult.add(mContext.getString(R.string.alarm_soc_guodi1))
            7 -> listResult.add(mContext.getString(R.string.alarm_soc_guodi2))
            8 -> listResult.add(mContext.getString(R.string.alarm_yacha_guoda1))
            9 -> listResult.add(mContext.getString(R.string.alarm_yacha_guoda2))
            10 -> listResult.add(mContext.getString(R.string.alarm_wencha_guoda1))
            11 -> listResult.add(mContext.getString(R.string.alarm_wencha_guoda2))
        }

        return listResult
    }

    //告警分析3
    private fun alarmInfoByNumber3(strState: String, iNumber: Int): ArrayList<String> {
        // Word 3 has a text for all sixteen codes.
        var iNumber = iNumber;
        val alarmInfoList3 = ArrayList<String>()
        if (strState.equals("0")) {
            return alarmInfoList3;
        }
        iNumber = (15 - iNumber);
        when (iNumber) {
            0 ->                 //充电MOS过温
                alarmInfoList3.add(mContext.getString(R.string.alarm_chongmos_guowen))

            1 ->                  //放电MOS过温
                alarmInfoList3.add(mContext.getString(R.string.alarm_fangmos_guowen))

            2 ->                  //充电MOS传感器故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_chongmos_chuangan))

            3 ->                  //放电MOS传感器故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_fangmos_chuangan))

            4 ->                  //充电MOS粘连故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_chongmos_zhanlian))

            5 ->                  //放电MOS粘连故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_fangmos_zhanlian))

            6 ->                  //充电MOS断路故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_chongmos_duanlu))

            7 ->                  //放电MOS断路故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_fangmos_duanlu))

            8 ->                  //AFE芯片故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_afe_xinpian))

            9 ->                  //采集线掉线
                alarmInfoList3.add(mContext.getString(R.string.alarm_canji_diaoxian))

            10 ->                  //单温传感器故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_danwen_guzhang))

            11 ->                  //EEPROM故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_eeprom_guzhang))

            12 ->                  //RTC时钟故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_rtc_guzhang))

            13 ->                  //预充电失败
                alarmInfoList3.add(mContext.getString(R.string.alarm_yuchong_shibai))

            14 ->                  //整车通讯故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_zhengche_tongxun))

            15 ->                  //电池内网通信故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_neiwang_tongxun))
        }
        return alarmInfoList3;
    }

    //告警分析4
    private fun alarmInfoByNumber4(strState: String, iNumber: Int): ArrayList<String> {
        // Word 4 maps codes 0..9. Code 7 gives the literal "Reserved", and codes 10..15 add
        // nothing.
        var iNumber = iNumber;
        val alarmInfoList4 = ArrayList<String>()
        if (strState.equals("0")) {
            return alarmInfoList4;
        }
        iNumber = (15 - iNumber);
        when (iNumber) {
            0 ->                 //电流模块故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_dianliu_mokuai))

            1 ->                  //内总压模块故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_neizongya_mokuai))

            2 ->                  //短路保护故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_duanlu_baohu))

            3 ->                  //低压禁充故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_diya_jinchong))

            4 ->
                alarmInfoList4.add(mContext.getString(R.string.alarm_gps_ruan_kaiguang))

            5 ->
                alarmInfoList4.add(mContext.getString(R.string.alarm_chongdian_gui_lixiang))

            6 ->                  //热失控
                alarmInfoList4.add(mContext.getString(R.string.alarm_reshikong))

            7 ->                  //保留位
                alarmInfoList4.add("Reserved")

            8 ->                  //均衡模块通信故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_junhengmokuaitongxunguzhang))

            9 ->                  //均衡条件不满足
                alarmInfoList4.add(mContext.getString(R.string.alarm_jiunhengtiaojianbumanzu))
        }
        return alarmInfoList4;
    }

    /**
     * Decides what the upgrade button opens. When alarms are present, a listed low-voltage alarm
     * or any positive current opens the prohibit dialog; raw 41 of 30010 gives 1.0 A and is
     * enough. With no alarms, the current is not checked. Otherwise, fewer than five recorded
     * failures open the security-code dialog, and five or more block it until 120 s after the
     * stored lockout time.
     */
    fun getSecurityCode() {
        if (alarmInfoList.size > 0) {
            val deviceStateMap = DataAnalysisHelper.deviceStateMap
            val dlValue = (deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!
                .contentByteArrayByReadRun[41] - 30000) * 0.1

            //是否存在电压过低
            val existVoltage =
                alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi1))
                        ||
                        alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi2))
                        ||
                        alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi1))
                        ||
                        alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi2))
                        ||
                        dlValue > 0
            // Any positive current counts the same as a listed low-voltage alarm and shows the prohibit
            // dialog.
            if (existVoltage) {
                prohibitOtaDailog = ProhibitOtaDailog(mContext);
                prohibitOtaDailog.show()
            } else {
                if (deviceOtatimesBean == null) {
                    areaSecurityCodeWindow =
                        AreaSecurityCodeWindow(
                            mContext,
                            R.style.dialog_style,
                            object : AreaSecurityCodeWindow.PeriodListener {
                                //提交安全密码，获取固件信息
                                override fun refreshListener(code: String) {
                                    getFirmwareInfo(code)
                                    safetyCode = code
                                }

                                override fun cancelListener() {
                                }
                            }, getString(R.string.shuru_anquan_gujian)
                        )
                    if (!areaSecurityCodeWindow.isShowing) {
                        areaSecurityCodeWindow.show()
                    }
                } else {
                    // timces <= 5 && timces != 5 is true only for counts below 5.
                    if (deviceOtatimesBean.timces <= 5 && deviceOtatimesBean.timces != 5) {
                        areaSecurityCodeWindow =
                            AreaSecurityCodeWindow(
                                mContext,
                                R.style.dialog_style,
                                object : AreaSecurityCodeWindow.PeriodListener {
                                    //提交安全密码，获取固件信息
                                    override fun refreshListener(code: String) {
                                        getFirmwareInfo(code)
                                        safetyCode = code
                                    }

                                    override fun cancelListener() {
                                    }
                                }, getString(R.string.shuru_anquan_gujian)
                            )
                        if (!areaSecurityCodeWindow.isShowing) {
                            areaSecurityCodeWindow.show()
                        }
                        return
                    }
                    val valueBySharedPreferences =
                        DemoApplication.getInstance()
                            .getValueBySharedPreferences(ConnectTypeActivity.getInstance().nowSelectDevice.address + "//time")

                    // Seconds since the lockout time stored at the fifth failure. Under 120 s, the
                    // dialog shows the time left, so 45 s elapsed shows 75 s.
                    if ((System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000 < 60 * 2) {
                        val msg =
                            mContext.resources.getString(R.string.shengjichaochutixing)
                        val format = String.format(
                            msg, 60 * 2 -
                                    (System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000
                        )
                        chaochutixing = ChaochutixingDailog(
                            mContext,
                            format
                        )
                        chaochutixing.show()
                    } else {
                        areaSecurityCodeWindow =
                            AreaSecurityCodeWindow(
                                mContext,
                                R.style.dialog_style,
                                object : AreaSecurityCodeWindow.PeriodListener {
                                    //提交安全密码，获取固件信息
                                    override fun refreshListener(code: String) {
                                        getFirmwareInfo(code)
                                        safetyCode = code
                                    }

                                    override fun cancelListener() {

                                    }
                                }, getString(R.string.shuru_anquan_gujian)
                            )
                        if (!areaSecurityCodeWindow.isShowing) {
                            areaSecurityCodeWindow.show()
                        }
                    }
                    Log.e(
                        "getSecurityCode",
                        "getSecurityCode: ++++++" + ((System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000)
                    )
                }
            }
        } else {
            if (deviceOtatimesBean == null) {
                areaSecurityCodeWindow =
                    AreaSecurityCodeWindow(
                        mContext,
                        R.style.dialog_style,
                        object : AreaSecurityCodeWindow.PeriodListener {
                            //提交安全密码，获取固件信息
                            override fun refreshListener(code: String) {
                                getFirmwareInfo(code)
                                safetyCode = code
                            }

                            override fun cancelListener() {

                            }
                        }, getString(R.string.shuru_anquan_gujian)
                    )
                if (!areaSecurityCodeWindow.isShowing) {
                    areaSecurityCodeWindow.show()
                }
            } else {
                if (deviceOtatimesBean.timces <= 5 && deviceOtatimesBean.timces != 5) {
                    areaSecurityCodeWindow =
                        AreaSecurityCodeWindow(
                            mContext,
                            R.style.dialog_style,
                            object : AreaSecurityCodeWindow.PeriodListener {
                                //提交安全密码，获取固件信息
                                override fun refreshListener(code: String) {
                                    getFirmwareInfo(code)
                                    safetyCode = code
                                }

                                override fun cancelListener() {

                                }
                            }, getString(R.string.shuru_anquan_gujian)
                        )
                    if (!areaSecurityCodeWindow.isShowing) {
                        areaSecurityCodeWindow.show()
                    }
                    return
                }

                val valueBySharedPreferences =
                    DemoApplication.getInstance()
                        .getValueBySharedPreferences(ConnectTypeActivity.getInstance().nowSelectDevice.address + "//time")
                if ((System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000 < 60 * 2) {
                    val msg = mContext.resources.getString(R.string.shengjichaochutixing)
                    val format = String.format(
                        msg, 60 * 2 -
                                (System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000
                    )
                    chaochutixing = ChaochutixingDailog(mContext, format)
                    chaochutixing.show()
                } else {
                    areaSecurityCodeWindow = AreaSecurityCodeWindow(
                        mContext, R.style.dialog_style,
                        object : AreaSecurityCodeWindow.PeriodListener {
                            //提交安全密码，获取固件信息
                            override fun refreshListener(code: String) {
                                getFirmwareInfo(code)
                                safetyCode = code
                            }

                            override fun cancelListener() {
                            }
                        }, getString(R.string.shuru_anquan_gujian)
                    )
                    if (!areaSecurityCodeWindow.isShowing) {
                        areaSecurityCodeWindow.show()
                    }
                }
                Log.e(
                    "getSecurityCode",
                    "getSecurityCode: ++++++" + ((System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000)
                )
            }
        }
    }

    /**
     * 获取远程固件信息
     */
    fun getFirmwareInfo(code:String){
        // Identifies the device by its SN code when one is stored and passes Utils.SNCodeCheck,
        // and by MAC address otherwise; BMSOTAResult uses the same rule.
        var snCode = ConnectTypeActivity.getInstance().nowSelectDevice.address
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address] != null){
            if (!Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode)){
                snCode = ConnectTypeActivity.getInstance().nowSelectDevice.address
            }else{
                snCode = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode
            }
        }

        // On success the result is cast to FirmwareInfoResult, kept for the download and split
        // steps, and shown. On error a toast appears and a failure is reported with the error
        // text.
        HttpHelper.getInstance().getFirmwareInfo(DemoApplication.getInstance().language,code, snCode, false, object : HttpHelper.HttpCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {

                firmwareInfoResult = strResultInfo as FirmwareInfoResult

                showFirmwareInfo(firmwareInfoResult)
            }

            override fun onError(iCode: Int, strErrorInfo: String?) {
                showToast(getString(R.string.chaxun_gujian_shibai)+strErrorInfo)
                BMSOTAResult(false,strErrorInfo!!)
            }
        })
    }

    /**展示固件信息*/
    fun showFirmwareInfo(firmwareInfoResult: FirmwareInfoResult){
        // Assumes getSecurityCode has already created areaSecurityCodeWindow. The size is fileSize
        // / 1024 with "KB" added, and the window is not shown while the loading dialog is up.
        areaSecurityCodeWindow.dismiss()

        areaDownloadFirmwareWindow = AreaDownloadFirmwareWindow(mContext,R.style.dialog_style,firmwareInfoResult.data.versions,(firmwareInfoResult.data.fileSize/1024).toString()+"KB",FirmwarePeriodListener(this))

        if (!loadingDialog.isShowing()){
            areaDownloadFirmwareWindow.show()
        }
    }

    /**
     * 点击更新，下载固件
     */
    fun downloadFile(){
        // The download name and URL come from the stored firmware result. fileSplit and the 0F05
        // handler later read cacheDir/originFileName.
        HttpHelper.getInstance().onDownloadFirmware(this,firmwareInfoResult.data.originFileName,firmwareInfoResult.data.fileUrl,false,DownloadFileCallback(this))
    }


    /**
     * BMS 升级结果返回接口
     * @param state true： 升级成功  false： 升级失败
     * @param msg  失败时需填写失败原因
     */
    fun BMSOTAResult(state:Boolean,msg:String){
        // Reports the result along with the security code last entered. An HTTP error hands
        // BmsOtaErrorRunnable to the UI thread, and success does nothing.
        val snCode: String
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address] != null){
            if (!Utils.SNCodeCheck(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode)){
                snCode = ConnectTypeActivity.getInstance().nowSelectDevice.address
            }else{
                snCode = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode
            }
        }else{
            snCode = ConnectTypeActivity.getInstance().nowSelectDevice.address
        }

        HttpHelper.getInstance().BMSOTAResult(DemoApplication.getInstance().language,snCode,safetyCode,msg,false,object : HttpHelper.HttpCallBack{
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {

            }
            override fun onError(iCode: Int, strErrorInfo: String?) {
                runOnUiThread(BmsOtaErrorRunnable)
            }
        },state)
    }

    /**
     * 拆包
     * 收集S3行并计算总校验和，从第0行开始发送
     */
    fun fileSplit() {
        // Clearing first means every early return leaves an empty list, which
        // sendFileDataByDevType treats as not yet split.
        OTADataList.clear()


        if (firmwareInfoResult == null){
            return
        }
        val s19File = File(cacheDir.path + "/"+firmwareInfoResult.data.originFileName)
        if (!s19File.exists()) {
            showToast(getString(R.string.wenjian_bu_cunzai))
            return
        }
        // Adds up every character byte of each S3 line, without the line end, as signed Ints. For
        // a line "S30D" that is 83+51+48+68 = 250, written as "000000FA".
        var i = 0  // S3行 校验和
        val sc = Scanner(FileReader(s19File.path))
        while (sc.hasNextLine()) {
            val nextline = sc.nextLine()
            val substring = nextline.substring(0, 2)
            // Only lines starting with S3, in either case, are kept; other record types add
            // nothing to the list or the sum.
            if (substring.equals("S3", ignoreCase = true)) {
                val byteLine = nextline.toByteArray()

                for (b1 in byteLine) {
                    i += b1.toInt()
                }
                OTADataList.add(nextline)
            }
        }
        strFileCheckSum = String.format(Locale.ENGLISH,"%08X",i)

        Log.e("LiveDataActivity","升级文件拆包完成，共"+OTADataList.size+"行，总的校验和："+strFileCheckSum+",fileSplit: s19File.path="+s19File.path)


        // Starts at row 0 with BOOT_CHECK and posts the retry runnable to begin that step.
        OTADataListRow = 0
        retrySum = 0
        sendDataType = SEND_TYPE_BOOT_CHECK
        mHandler.post(OTARetryRunnable)
    }


    /**
     * number
     * SEND_TYPE_BOOT_REQUEST = 0x01 boot请求
     * SEND_TYPE_BOOT_CHECK = 0x04 app向boot 发送校验和及是否升级指令
     * SEND_TYPE_FLASH_CLEAR = 0x05 flash 擦除指令
     * SEND_TYPE_BOOT_DATA = 0x06 bin文件数据转发(含程序和flash数据)
     */
    fun OTASendDataOrder(number: Int) {

        Log.e(TAG,"OTASendDataOrder: $number")
        // The default frame is 13 bytes: A5 40, the command number, length 0x08, eight payload
        // bytes and a checksum that sendOTADataInfo writes.
        var sendByteData = ByteArray(6 + 6 + 1)
        sendByteData[3] = 0x08 // len

        // A data row to a device that is not marked old goes in a 53-byte frame with a length
        // byte of 0x30 (48 payload bytes), while old devices keep the 13-byte frame.
        if (number == SEND_TYPE_BOOT_DATA && !oldDevice){
            // Layout of the larger frame: four header bytes, 48 row bytes at indexes 4..51 and the
            // checksum at index 52.
            sendByteData = ByteArray(19 + 27 + 7)
            sendByteData[3] = 0x30 // len
        }

        sendByteData[0] = 0xA5.toByte() // 包头
        sendByteData[1] = 0x40.toByte() // 包头
        sendByteData[2] = number.toByte() // 序号

        when (number) {
            SEND_TYPE_BOOT_REQUEST -> {
                for (i in 0..7) {
                    sendByteData[i + 4] = 0x00
                }
                sendOTADataInfo(sendByteData)
            }

            // The payload is the file checksum as four bytes, high byte first, followed by four
            // zeros, so "000000FA" gives 00 00 00 FA 00 00 00 00.
            SEND_TYPE_BOOT_CHECK -> {
                for (i in 0..3) {
                    sendByteData[i + 4] = strFileCheckSum.substring(i * 2, (i + 1) * 2).toInt(16).toByte()
                }
                for (i in 0..3) {
                    sendByteData[i + 8] = 0x00
                }
                sendOTADataInfo(sendByteData)
            }
            SEND_TYPE_FLASH_CLEAR -> {
                for (i in 0..7) {
                    sendByteData[i + 4] = 0x00
                }
                sendOTADataInfo(sendByteData)
            }
            SEND_TYPE_BOOT_DATA -> {
                // Data rows are filled and sent by sendFileDataByDevType.
                sendFileDataByDevType(sendByteData)
            }
            SEND_TYPE_BOOT_FINISH -> {
                for (i in 0..7) {
                    sendByteData[i + 4] = 0x00
                }
                sendOTADataInfo(sendByteData)
            }
            else -> {
            }
        }

    }




    /**
     * 查询放电mos状态
     */
    fun getchosgingmos(){
        // Syncs the discharge switch from the server. It is skipped without a decoded state,
        // without a valid SN code, or within 180 s of the last call. A result of 0, 1 or 2 stops
        // MainControlActivity's send timer and writes that value to register 226, recording the
        // address and value for checkSetTheResult. Other results write nothing, and every success
        // sets sended.
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!=null){
            var state = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address] as DeviceWorkInfo
            if(!Utils.SNCodeCheck(state.SNCode)){
                return;
            }


            var now = System.currentTimeMillis();
            if(now-dischostimeStamp>=180*1000)
            {
                dischostimeStamp= now;
            }else{
                return;
            }
            HttpHelper.getInstance().GetUnlockStatus(DemoApplication.getInstance().getLanguage(),
                state.SNCode,
                false,object : HttpHelper.HttpCallBack{
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                        Log.e("TAG", "onSuccess: 获取放电mos状态同步"+strResultInfo );
                        if(strResultInfo!=null){
                            if(strResultInfo == 0){
                                writeReply = true
                                sendLocation = 226
                                sendValue = 0
                                MainControlActivity.getInstance()!!.startSendTimer(false)
                                val byte = CreateCtrDataHelper.getWriteDataByLocNumber(226, 0)
                                val regulate =
                                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance()
                                        .nowSelectDevice.address]
                                regulate?.startSendData(byte!!)
                            } else if(strResultInfo == 1){
                                writeReply = true
                                sendLocation = 226
                                sendValue = 1
                                MainControlActivity.getInstance()!!.startSendTimer(false)
                                val byte = CreateCtrDataHelper.getWriteDataByLocNumber(226, 1)
                                val regulate =
                                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance()
                                        .nowSelectDevice.address]
                                regulate?.startSendData(byte!!)
                            }else if(strResultInfo == 2){
                                writeReply = true
                                sendLocation = 226
                                sendValue = 2
                                MainControlActivity.getInstance()!!.startSendTimer(false)
                                val byte = CreateCtrDataHelper.getWriteDataByLocNumber(226, 2)
                                val regulate =
                                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance()
                                        .nowSelectDevice.address]
                                regulate?.startSendData(byte!!)
                            }
                        }
                        sended = true
                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {
                    }

                });
        }

    }

    /**
     * 设置放电mos状态
     */
    fun setchosgingmos(){
        // Sends the SN code to setdischargemos. Both callbacks are empty, so the outcome is not
        // used.
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!=null){
            var state = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address] as DeviceWorkInfo
            if(!Utils.SNCodeCheck(state.SNCode)){
                return;
            }

            HttpHelper.getInstance().setdischargemos(DemoApplication.getInstance().getLanguage(),
                state.SNCode,
                false,object : HttpHelper.HttpCallBack{
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {
                    }

                });
        }

    }


    //发送文件数据
    private fun sendFileDataByDevType(sendByteData: ByteArray) {
        // An empty row list means the S19 file has not been split. The first time, the upgrade
        // goes back to BOOT_REQUEST and OTARetryRunnable is posted after 1 s; the second time, the
        // upgrade stops and BMSUpFail is shown.
        if (OTADataList.size < 1) {
            if (!retryResolutionFile) {
                mHandler.removeCallbacks(checkOTAStateRunnable)  // 先停止状态检查
                sendDataType = SEND_TYPE_BOOT_REQUEST            // 重置为开机请求状态
                retrySum = 0                                     // 重置重试次数
                mHandler.removeCallbacks(OTARetryRunnable)       // 移除之前的重试任务
                mHandler.postDelayed(OTARetryRunnable, 1000)     // 1秒后重试
                Log.e("LiveDataActivity", "sendFileDataByDevType: 文件还没有拆包，需要重新拆包")
                retryResolutionFile = true
            } else {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                    mHandler.removeCallbacks(OTARetryRunnable)
                }
                sendDataType = SEND_TYPE_DEFAULT
                if (!BMSUpFail.isShowing)
                    BMSUpFail.show()
            }
            return
        }
        // Rows are sent as their UTF-8 text bytes, starting from the row at OTADataListRow.
        val rowDataArray = OTADataList[OTADataListRow].toByteArray(Charsets.UTF_8)
        Log.e("LiveDataActivity", "OTASendDataOrder: 发送升级包：${OTADataList[OTADataListRow]}，第${OTADataListRow + 1}行...")
        if (oldDevice) {
            // Old devices get the row in 8-byte pieces: a 46-byte row gives 5 full pieces and a
            // sixth holding 6 bytes plus 2 zeros.
            val iMaxCount = rowDataArray.size / 8
            val iYu = rowDataArray.size % 8
            val iMaxCount2 = if (iYu > 0) iMaxCount + 1 else iMaxCount
            // The pieces go out from a background thread 50 ms apart, and all of them reuse the
            // same sendByteData array, overwritten before each send.
            object : Thread() {
                override fun run() {
                    super.run()
                    var iSendNumber = 0
                    while (iSendNumber < iMaxCount2) {          //每次发送8个字节
                        val bytes = ByteArray(8) { 0 }
                        if (iSendNumber == iMaxCount2 - 1 && iYu > 0) {
                            rowDataArray.copyInto(bytes, 0, iSendNumber * 8, iSendNumber * 8 + iYu)
                            //最后一包不足8字节，后面补0
                            for (j in 0 until 8 - iYu) {
                                bytes[j + iYu] = 0x00.toByte()
                            }
                        } else {
                            rowDataArray.copyInto(bytes, 0, iSendNumber * 8, iSendNumber * 8 + 8)
                        }
                        for (i in 4..11) {
                            sendByteData[i] = bytes[i - 4]
                        }
                        sendOTADataInfo(sendByteData)
                        iSendNumber++
                        sleep(50)
                    }
                }
            }.start()

        } else {
            // New devices get the whole row in one frame. A row must be at most 48 bytes, and a
            // 40-byte row leaves 8 zero bytes.
            val bytes = ByteArray(48) { 0 }
            rowDataArray.copyInto(bytes, 0, 0, rowDataArray.size)
            for (j in 0 until 48 - rowDataArray.size) {
                bytes[j + rowDataArray.size] = 0x00.toByte()
            }
            for (i in 4..51) {
                sendByteData[i] = bytes[i - 4]
            }
            sendOTADataInfo(sendByteData)
        }

    }

    //添加校验和并发送数据
    private fun sendOTADataInfo(sendByteData: ByteArray) {
        // Sums every byte except the last, writes the result into the last byte of the given array
        // in place, and then sends the array.
        val checkSumByteArray = ByteArray(sendByteData.size - 1) { 0 }
        sendByteData.copyInto(checkSumByteArray, 0, 0, sendByteData.size - 1)
        val checkSumByte: Byte = makeCheckSumByBytes(checkSumByteArray)
        sendByteData[sendByteData.size - 1] = checkSumByte
        Log.e("LiveDataActivity", "OTASendDataOrder:   转成字符串" + BaseVolume.bytesToHexString(sendByteData))
        ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(sendByteData)
    }

    //算出和校验
    fun makeCheckSumByBytes(bytes: ByteArray): Byte {
        // Unsigned byte sum modulo 256. For the BOOT_REQUEST frame A5 40 01 08 followed by zeros,
        // that is 165+64+1+8 = 238, or 0xEE.
        var checkSum = 0
        for (i in bytes.indices) {
            checkSum += (bytes[i].toInt() and 0xff)
        }
        val checknumber = checkSum % 0x100
        return (checknumber and 0xff).toByte()
    }

    //解析的数据纯十六进制字符串
    fun analysisBMSOTAReply(data: String): Boolean {
        var OTASuccess = false
        // The status is chars 8..10 of the reply, and only 0x01 counts as success. On failure the
        // error code shown is chars 8..12.
        val state = data.substring(8, 10).toInt(16)
        if (state == 1) {
            OTASuccess = true
        }
        if (deviceOtatimesBean == null) {
            deviceOtatimesBean = DeviceOtatimesBean()
            Log.e(TAG, "analysisBMSOTAReply: 00000000 ")
            //第一次升级
        }
        if (!OTASuccess) {
            val errorCode = data.substring(8, 12)
            showToast("error,code：$errorCode")
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
                mHandler.removeCallbacks(OTARetryRunnable)
            }

            //只要没升级成功或者失败就是执行默认类型
            sendDataType = SEND_TYPE_DEFAULT
            // The first failure stores the time and a count of 1. A later failure within 30
            // minutes of that time adds one, and the fifth also stores the lockout time under the
            // address plus "//time". After 30 minutes only the stored record is cleared, and the
            // bean in memory keeps its values. Failures at 0, 5, 10, 15 and 20 minutes give counts
            // 1 to 5.
            if (deviceOtatimesBean.adatatime == null) {
                //第一次升级失败，记录时间
                deviceOtatimesBean.adatatime = System.currentTimeMillis().toString()
                deviceOtatimesBean.timces = 1
                DemoApplication.getInstance().saveValueBySharedPreferences(
                    ConnectTypeActivity.getInstance().nowSelectDevice
                        .address,
                    Gson().toJson(deviceOtatimesBean)
                )
                Log.e(TAG, "analysisBMSOTAReply: 11111 ")
            } else {
                if (System.currentTimeMillis() - deviceOtatimesBean.adatatime.toLong() > 1000 * 60 * 30) {
                    DemoApplication.getInstance()
                        .saveValueBySharedPreferences(ConnectTypeActivity.getInstance().nowSelectDevice.address, "")
                    Log.e(TAG, "analysisBMSOTAReply: ++++++ ")
                    //首先判断是在半个小时之内的的两次升级
                } else {
                    deviceOtatimesBean.timces = deviceOtatimesBean.timces + 1
                    if (deviceOtatimesBean.timces == 5) {
                        DemoApplication.getInstance().saveValueBySharedPreferences(
                            ConnectTypeActivity.getInstance().nowSelectDevice.address
                                    + "//time",
                            System.currentTimeMillis().toString()
                        )
                        //记录的时间
                    }
                    //累计的升级次数
                    DemoApplication.getInstance().saveValueBySharedPreferences(
                        ConnectTypeActivity.getInstance().nowSelectDevice
                            .address, Gson().toJson(deviceOtatimesBean)
                    )
                    Log.e(TAG, "analysisBMSOTAReply: ----- " + deviceOtatimesBean.timces)
                }
            }
            // Every failure, whether counted or not, is reported to the server with an empty
            // message.
            upgradetimce += 1;
            BMSOTAResult(false, "")
        } else {
            // Success clears the stored failure record, so the next onCreate starts from a new
            // bean.
            upgradetimce = 0
            DemoApplication.getInstance().saveValueBySharedPreferences(
                ConnectTypeActivity.getInstance().nowSelectDevice
                    .address, ""
            )
            //升级失败次数成功清除
        }
        return OTASuccess
    }

    /**
     * Uploads the device details at most once per instance. It is skipped once sended is set, or
     * when there is no valid SN code.
     */
    fun sendSaveThing() {
        if (sended) return
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address] == null) return
        val SNCode = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode
        if (!Utils.SNCodeCheck(SNCode)) return
        // The model id, "b40" or "b20", comes from the connected regulator when one exists and
        // from the device entry otherwise.
        val id = if (ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address] != null) {
            if (ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.isB40) "b40" else "b20"
        } else {
            if (ConnectTypeActivity.getInstance().nowSelectDevice.isIsb40) "b40" else "b20"
        }
        // The MCU version is chars 10..16 of versions, read as three hex bytes and written in
        // decimal, so "0A0203" gives "10.2.3". An empty or null value sends "".
        val mcuVersion = if (ConnectTypeActivity.getInstance().nowSelectDevice.versions == null || ConnectTypeActivity.getInstance().nowSelectDevice.versions == "") ""
        else ConnectTypeActivity.getInstance().nowSelectDevice.versions.substring(
            10,
            16
        ).let { mcuVer -> mcuVer.substring(0, 2).toInt(16).toString() + "." + mcuVer.substring(2, 4).toInt(16) + "." + mcuVer.substring(4, 6).toInt(16) }

        HttpHelper.getInstance().SaveThing(
            DemoApplication.getInstance().getLanguage(),
            ConnectTypeActivity.getInstance().nowSelectDevice.nameLong,
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode,
            ConnectTypeActivity.getInstance().nowSelectDevice.address,
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByApplication,
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByMCU,
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByMachine,
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strProductionTime,
            ConnectTypeActivity.getInstance().nowSelectDevice.pid, 0,
            mcuVersion,
            id,
            false,
            object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any) {
                    Log.e("TAG", "onSuccess: 主动上报基本信息成功")
                    sended = true
                }

                override fun onError(iCode: Int, strErrorInfo: String) {}
            })
    }

    /**
     * Periodic upload of the full decoded state, at most once per 180 s. The time is stored before
     * the request, so a failed upload also has to wait.
     */
    fun sendSaveThingInfo() {
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address] == null) return
        val SNCode = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode
        if (!Utils.SNCodeCheck(SNCode)) return
        val currentTimeMillis = System.currentTimeMillis()
        //时间间隔
        if (currentTimeMillis - timeStamp < 1000 * 60 * 3) return
        //保存上次记录的时间戳
        timeStamp = currentTimeMillis

        HttpHelper.getInstance().SaveThingInfo(
            DemoApplication.getInstance().getLanguage(),
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode,
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address], false,
            object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any) {
                    sended = true
                }

                override fun onError(iCode: Int, strErrorInfo: String) {}
            })
    }

    /**
     * A new dialog is created on each call. On confirm, the address entered goes to sendXlsxFile.
     */
    fun sendEmailWindow() {
        sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang), object : SendEmailWindowHint.PeriodListener {
            override fun refreshListener(mail: String) {
                sendXlsxFile(mail)
            }
        })
        if (sendEmailWindowHint.isShowing) return
        sendEmailWindowHint.show()
    }

    /**
     * Writes a one-row spreadsheet in cacheDir and mails it to the given address, which fills both
     * recipient fields. The file name comes from a string resource, and path1.substring(1) drops
     * the leading slash to give the attachment name.
     */
    fun sendXlsxFile(mail: String) {
        val time = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(Date())
        val baseFilePath = cacheDir.path
        val file = File(baseFilePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        val path1 = "/" + getString(R.string.shebei_shuju_jilu) + ".xlsx"
        val headers = arrayOf(
            "DeviceName", getString(R.string.zong_ya), getString(R.string.dianliu_shuju), "SOC", getString(
                R.string.zuigao_danti_dianya
            ),
            getString(R.string.zuidi_danti_dianya), getString(R.string.zuigao_danti_wendu), getString(
                R.string.zuidi_danti_wendu
            ),
            getString(R.string.chongfang_dian_zhuangtai),
            getString(R.string.eding_ronglian), getString(R.string.dianchi_shengyu_ronglian), getString(
                R.string.dianchi_shulian
            ),
            getString(R.string.dianchi_wendu_chuangan_qi_shulian), getString(R.string.dianchi_shiyon_xunhuan),
            getString(R.string.junhen_zhuangtai), getString(R.string.chondian_mos_zhuangtai), getString(
                R.string.fangdian_mos_zhuangtai
            ),
            getString(R.string.ya_cha2),
            getString(R.string.gong_lv2),
            getString(R.string.shengyu_licheng),
            getString(R.string.junhen_dianliu),
            getString(R.string.dangti_dianchi_dianya),
            getString(R.string.dangti_dianchi_wendu),
            getString(R.string.guzhang_xinxi2)
        )

        val name = getString(R.string.shishi_shuju_xiangqing)
        val fullPath = baseFilePath + path1

        // initExcel creates the file with the header row. writeObjListToExcel2 then writes the
        // values from getDataList, which must follow the header order.
        ExcelUtil.initExcel(fullPath, null, null, name, headers, true)
        val list = getDataList()

        ExcelUtil.writeObjListToExcel2(list, fullPath, this, 0)

        val file1 = File("$baseFilePath/$path1")
        HttpHelper.getInstance().sendEmailFile(
            DemoApplication.getInstance().language,
            this,
            ConnectTypeActivity.getInstance().getString(R.string.shebei_shuju),
            ConnectTypeActivity.getInstance().getString(R.string.shebei_shuju_chakan_fujian),
            mail,
            mail,
            path1.substring(1),
            false,
            file1
        )
    }

    // Values for one spreadsheet row, in the order of the header columns.
    private fun getDataList(): List<String> {
        // Builds 24 values, one for each header in sendXlsxFile and in the same order. The !!
        // assumes the selected device has decoded state.
        val list = ArrayList<String>()
        val curDeviceAddress = ConnectTypeActivity.getInstance().nowSelectDevice.address
        val deviceStateMap: HashMap<String, DeviceWorkInfo> = DataAnalysisHelper.deviceStateMap
        val deviceWorkInfo = deviceStateMap[curDeviceAddress]
        list.add(ConnectTypeActivity.getInstance().nowSelectDevice.nameLong)
        list.add(String.format(
            Locale.ENGLISH,
            "%.1f",
            1.0 * deviceWorkInfo!!.contentByteArrayByReadRun[40] * 0.1
        ) + "V")
        // Uses the same current formula as updateUIByData, (raw − 30000) × 0.1, scaled by 3.472 or
        // 3.37 for the two matching version pairs. This copy reads values 12 and 14 from the
        // run-info buffer.
        var dlValue = (deviceWorkInfo.contentByteArrayByReadRun[41] - 30000) * 0.1 //电流
        val batteryVer2 = String.format(
            Locale.ENGLISH,
            "%.2f",
            deviceWorkInfo.contentByteArrayByReadRun[12] * 0.001f
        )
        val batteryVer3 = String.format(
            Locale.ENGLISH,
            "%.2f",
            deviceWorkInfo.contentByteArrayByReadRun[14] * 0.001f
        )

        if (batteryVer2 == "3.71" && batteryVer3 == "2.71") {
            dlValue *= 3.472
        } else if (batteryVer2 == "3.72" && batteryVer3 == "2.72") {
            dlValue *= 3.37
        }

        val current = String.format(Locale.ENGLISH, "%.1f", dlValue)

        list.add("$current" + "A")
        val soc = MiscUtil.getSOCData(deviceWorkInfo.contentByteArrayByReadRun[42] * 0.1f) + "%"
        list.add(soc)
        list.add(
            String.format(
                Locale.ENGLISH,
                "%.3f",
                ((deviceWorkInfo.contentByteArrayByReadRun[43] / 1000f))
            ) + "V"
        ) //单体最高电压
        list.add(
            String.format(
                Locale.ENGLISH,
                "%.3f",
                ((deviceWorkInfo.contentByteArrayByReadRun[44] / 1000f))
            ) + "V"
        ) //单体最低电压
        // Temperatures carry an offset of 40, so raw 65 gives "25℃".
        list.add((deviceWorkInfo.contentByteArrayByReadRun[45] - 40).toString() + "℃") //单体最高温度
        list.add((deviceWorkInfo.contentByteArrayByReadRun[46] - 40).toString() + "℃") //单体最低温度
        // Values 0, 1 and 2 give the three charge-state texts; any other value leaves the cell
        // empty.
        val chargeStatus = deviceWorkInfo.contentByteArrayByReadRun[47]
        var charge = ""
        if (chargeStatus?.let { it == 0 } == true) {
            charge = getString(R.string.jingzhi)
        } else if (chargeStatus?.let { it == 1 } == true) {
            charge = getString(R.string.chongdian)
        } else if (chargeStatus?.let { it == 2 } == true) {
            charge = getString(R.string.fangdian)
        }
        list.add(charge) //充放电状态

        // A rated capacity equal to 0xFFFF after the division by 10 is written as "--".
        if (deviceWorkInfo.contentByteArrayByReadSet[0] / 10.0f == 0xffff.toFloat()) {
            list.add("--") //额定容量
        } else {
            list.add(String.format(
                Locale.ENGLISH,
                "%.1f",
                (deviceWorkInfo.contentByteArrayByReadSet[0] / 10.0f)
            ) + "AH")
        }
        list.add(
            String.format(
                Locale.ENGLISH,
                "%.1f",
                (deviceWorkInfo.contentByteArrayByReadRun[48].toFloat() * 0.1)
            ) + "AH"
        ) //剩余容量
        list.add("" + deviceWorkInfo.contentByteArrayByReadRun[49].toString()) //电池串数
        // The sensor count is capped at 16, as on the screen.
        list.add("" + (deviceWorkInfo.contentByteArrayByReadRun[50].let { it: Int ->
            if (it > 16) {
                16
            } else {
                it
            }
        }).toString()) //温度传感器数
        list.add("" + deviceWorkInfo.contentByteArrayByReadRun[51].toString()) //循环次数

        val chargeMos = deviceWorkInfo.contentByteArrayByReadRun[52]
        var mosCharge = ""
        if (chargeMos?.let { it == 0 } == true ){
            mosCharge = getString(R.string.guangbi)
        } else if (chargeMos?.let { it == 1 } == true ){
            mosCharge = getString(R.string.kaiqi)
        }
        list.add(mosCharge)

        val outMos = deviceWorkInfo.contentByteArrayByReadRun[53]
        var mosOut = ""
        if (outMos?.let { it == 0 } == true ){
            mosOut = getString(R.string.guangbi)
        } else if (outMos?.let { it == 1 } == true ){
            mosOut = getString(R.string.kaiqi)
        }
        list.add(mosOut)

        val loadMos = deviceWorkInfo.contentByteArrayByReadRun[54]
        var mosLoad = ""
        if (loadMos?.let { it == 0 } == true ){
            mosLoad = getString(R.string.guangbi)
        } else if (loadMos?.let { it == 1 } == true ){
            mosLoad = getString(R.string.kaiqi)
        }
        list.add(mosLoad)

        list.add(String.format(
            Locale.ENGLISH,
            "%.3f",
            (deviceWorkInfo.contentByteArrayByReadRun[56] / 1000f)
        ) + "V") //压差
        list.add(String.format(
            Locale.ENGLISH,
            "%.3f",
            (deviceWorkInfo.contentByteArrayByReadRun[57] / 1000f)
        ) + "KW") //功率
        // Mileage is hex tenths of a kilometre, so "03E8" = 1000 gives "100.000KM". When there is
        // no mileage text, both mileage and balance current are written as "0".
        if (!deviceWorkInfo.strLiChengHex.equals("", ignoreCase = true)) {
            list.add(String.format(
                Locale.ENGLISH,
                "%.3f",
                ((deviceWorkInfo.strLiChengHex.toInt(16)) / 10f)
            ) + "KM") //里程
            list.add(deviceWorkInfo.fJunHengDianLiu.toString() + "A") //均衡电流
        } else {
            list.add("0")
            list.add("0")
        }

        // Joins one voltage per cell with " , ", using "0.00V" past the end of the decoded array.
        // Cutting 2 characters removes the trailing comma and space but keeps one space, so two
        // cells give "3.30V , 3.31V ".
        var strSingleCellVoltageList = ""
        repeat(deviceWorkInfo.contentByteArrayByReadRun[49]) {
            if (deviceWorkInfo.batteryVArray.size > it) {
                strSingleCellVoltageList += deviceWorkInfo.batteryVArray[it] + " , "
            } else {
                strSingleCellVoltageList += "0.00V , "
            }
        }
        if (strSingleCellVoltageList.length > 2) {
            strSingleCellVoltageList = strSingleCellVoltageList.substring(0, strSingleCellVoltageList.length - 2) //去掉最后一个逗号

            list.add(strSingleCellVoltageList) //单体电池电压列表
        } else {
            list.add("") //单体电池电压列表
        }

        var strList = ""
        // The same join for temperatures, over at most 16 sensors. The array is not length-checked
        // here, so it must hold that many entries.
        repeat(deviceWorkInfo.contentByteArrayByReadRun[50].coerceAtMost(16)) {
            strList += deviceWorkInfo.batteryTemperArray[it] + " , "
        }
        if (strList.length > 2) {
            strList = strList.substring(0, strList.length - 2) //去掉最后一个逗号

            list.add(strList) //单体温度列表
        } else {
            list.add("") //单体温度列表
        }

        var strGuZhangInfo = ""
        // The same join over the alarm texts from the latest refresh.
        repeat((alarmInfoList.size)) {
            strGuZhangInfo += alarmInfoList[it] + " , "
        }
        if (strGuZhangInfo.length > 2) {
            strGuZhangInfo = strGuZhangInfo.substring(0, strGuZhangInfo.length - 2) //去掉最后一个逗号

            list.add(strGuZhangInfo) //故障信息列表
        } else {
            list.add("") //故障信息列表
        }
        return list
    }

	/**
	 * True only for names longer than four characters that end in ".bin" in any case, so ".bin"
	 * alone gives false.
	 */
	fun checkBinFile(fileName: String): Boolean {
		var bResult = false
		if (fileName.length > 4) {
			val strEnd = fileName.substring(fileName.length - 4, fileName.length)
			bResult = strEnd.equals(".bin", ignoreCase = true)
		}

		return bResult
	}
	/**
	 * Handles one bin-upgrade reply by its ID: 0F05 state query, 0F01 request, 0F02 packet
	 * acknowledgement, 0F03 completion and 0F04 resend. result is hex text whose first byte is the
	 * outcome and second byte the failure code.
	 */
	fun binFileOTAResult(id: String, result: String) {
		//查询设备固件状态回复
		if (id.equals("0F05", true)) {
			Log.e("LiveDataActivity", "查询设备是否处于升级状态，0x0F05,回复：$result")
			// 0x5500 opens the unfinished-upgrade hint when no local file is set. Otherwise, a
			// lead byte of 0xA5 during a bin upgrade shows the mismatch toast, and any other value
			// stops the state check.
			if (result.toInt(16) == 0x5500) {
				if (!checkBMSOTAWindowHint.isShowing()) {
					if (ConnectTypeActivity.getInstance().filePath == null) {
						checkBMSOTAWindowHint.show()
					}

				}

			} else {
				val foreCodeResult = result.substring(0, 2).toInt(16)
				if (foreCodeResult == 0xA5 && isBinFileUp) {
					Toast.makeText(mContext, getString(R.string.gujianbanbenbupipei), Toast.LENGTH_SHORT).show()

				} else {
					mHandler.removeCallbacks(checkOTAStateRunnable)

				}
			}

			// When a bin upgrade is pending, this reply starts it. The state check and resend loop
			// stop, and a chosen local file is parsed and its path cleared in both activities;
			// with no local file, the downloaded firmware is used.
			if (isBinFileUp) {
				mHandler.removeCallbacks(checkOTAStateRunnable)
				mHandler.removeCallbacks(runnableSendUpgradeOver)//查询升级完成状态

				if (ConnectTypeActivity.getInstance().filePath != null) {
					val filepath = ConnectTypeActivity.getInstance().filePath
					val file = File(filepath)
					analysisBinFile(file)
					SelectControlModeActivity.getInstance().filePath = null
					ConnectTypeActivity.getInstance().filePath = null

				} else {
					//解析下载文件
					val file = File(this.cacheDir.path + "/" + firmwareInfoResult.data.originFileName)
					analysisBinFile(file)

				}

			}
		} else if (id.equals("0F01", true))//升级请求的处理
		{
			Log.e("LiveDataActivity", "升级请求的处理，0x0F01,回复：$result")
			mHandler.removeCallbacks(runnableSendUpgradeOver)
			val foreCodeResult = result.substring(0, 2).toInt(16)
			// 0xAA accepts the request, and packets start at index 0. Any other value fails with
			// the code in the second byte.
			if (foreCodeResult == 0xAA) {
				//开始升级
				sendOTAFileByBin(0)
			} else {
				val lastCode = result.substring(2, 4).toInt(16)
				updateResult(false, getFaileInfoByCode(lastCode))

			}
		} else if (id.equals("0F02", true))//升级文件传输的处理，0x0F02
		{
			Log.e("LiveDataActivity", "升级文件传输的处理，0x0F02,回复：$result")
			// Any 0F02 reply clears chonglianhouchaxun before its result is checked.
			chonglianhouchaxun = false
			val foreCodeResult = result.substring(0, 2).toInt(16)
			// Any lead byte except 0x55 acknowledges a packet and sends the next one. For index 3
			// the frame holds the offset "0300", then the packet as hex, then BaseVolume.getCRC of
			// that hex, under length "0083".
			if (foreCodeResult != 0x55) {
				//传输下一包
				binFileSendNumber++
				val blueRegulateObject = ConnectTypeActivity.getInstance().bleCombination
				val blueRegulate = blueRegulateObject[ConnectTypeActivity.getInstance().nowSelectDevice.address]
				if (blueRegulate != null) {
					val strIndex = String.format("%04X", 256 * binFileSendNumber)
					val strSend = CreateCtrDataHelper.getBinOTAData("0F02", "0083", strIndex + BaseVolume.bytesToHexString(fileList[binFileSendNumber])
							+ BaseVolume.getCRC(BaseVolume.bytesToHexString(fileList[binFileSendNumber])))

					// Nothing is sent when no regulator exists for the address, though the index
					// has already advanced.
					blueRegulate.startSendData(strSend)
				}
			} else {
				val lastCode = result.substring(2, 4).toInt(16)
				updateResult(false, getFaileInfoByCode(lastCode))

			}
		} else if (id.equals("0F03", true))//升级完成的处理，0x0F03
		{
			mHandler.removeCallbacks(runnableSendUpgradeOver)
			Log.e("LiveDataActivity", "升级完成的处理，0x0F03,回复：$result")
			val foreCodeResult = result.substring(0, 2).toInt(16)
			// 0xAA ends the upgrade as a success and clears the upgrade markers in preferences and
			// in MainControlActivity.
			if (foreCodeResult == 0xAA) {
				DemoApplication.getInstance().saveValueBySharedPreferences("isbleotaing", "no")
				MainControlActivity.getInstance().isOTAing = false
				chonglianhouchaxun = false
				updateResult(true, "升级成功！")
			} else {
				val lastCode = result.substring(2, 4).toInt(16)
				updateResult(false, getFaileInfoByCode(lastCode))

			}
		} else if (id.equals("0F04", true))//升级文件传输过程中，需要重发的处理
		{
			//根据回复来计算包位置，再发送升级数据
			Log.e("LiveDataActivity", "升级文件传输过程中需要重发的的处理,0x0F04，回复：重发第${result.toInt(16)}包，位置：${result.toInt(16) * 256}，Hex:$result")
			// result is the hex index of the packet to resend from, so "0010" gives 16, at offset
			// 4096, and sending restarts from there.
			sendOTAFileByBin(result.toInt(16))

		}
	}
	private fun analysisBinFile(file: File) {
		//依次检查0xB000、0xC000、0x4000偏移处是否有APPINTEG字符串

		val binDataAll = FileUtil.readFileStream(file)

		// The first of the three offsets whose 8-byte marker at +0x10 matches supplies the four
		// bytes at that offset as the version sent in the request. A file is checked at an offset
		// only if it extends past offset + 0x18.
		var oldMCUVersion = ByteArray(4)
		var hadFindStringFlage = false

		if (binDataAll.size > 0x000B000 + 0x18) {
			val bAPPINTEGString = ByteArray(8)
			System.arraycopy(binDataAll, 0x000B000 + 0x010, bAPPINTEGString, 0, 8)
			//String转Hex  应该是 41 50 50 49 4E 54 45 47
			val strTest = BaseVolume.bytesToHexString(bAPPINTEGString)
			if (strTest.equals("415050494E544547", true)) {
				System.arraycopy(binDataAll, 0x000B000, oldMCUVersion, 0, 4)
				hadFindStringFlage = true
			}


		}

		if (binDataAll.size > 0x000C000 + 0x18 && !hadFindStringFlage) {
			val bAPPINTEGString = ByteArray(8)
			System.arraycopy(binDataAll, 0x000C000 + 0x010, bAPPINTEGString, 0, 8)
			//String转Hex  应该是 41 50 50 49 4E 54 45 47
			val strTest = BaseVolume.bytesToHexString(bAPPINTEGString)
			if (strTest.equals("415050494E544547", true)) {
				System.arraycopy(binDataAll, 0x000C000, oldMCUVersion, 0, 4)
				hadFindStringFlage = true
			}

		}

		if (binDataAll.size > 0x4000 + 0x18 && !hadFindStringFlage) {
			val bAPPINTEGString = ByteArray(8)
			System.arraycopy(binDataAll, 0x4000 + 0x010, bAPPINTEGString, 0, 8)
			//String转Hex  应该是 41 50 50 49 4E 54 45 47
			val strTest = BaseVolume.bytesToHexString(bAPPINTEGString)
			if (strTest.equals("415050494E544547", true)) {
				System.arraycopy(binDataAll, 0x4000, oldMCUVersion, 0, 4)
				hadFindStringFlage = true
			}

		}
		// If no offset has the marker, the file is refused and nothing is sent.
		if (!hadFindStringFlage) {
			showToast(getString(R.string.shengji_wenjian_bu_hefa))
			return

		}

		// Packets are built before the request goes out, so they exist when the 0F01 acceptance
		// starts sending. The request carries the file checksum from NetworkUtils.SumCheck
		// followed by the version bytes, under length "0004".
		readySendFileList(binDataAll)

		//计算文件校验和
		val binCheckSum = NetworkUtils.SumCheck(binDataAll, 4)
		val strBinCRC32 = BaseVolume.bytesToHexString(binCheckSum)
		var mcuVersion = BaseVolume.bytesToHexString(oldMCUVersion)
		Log.e("LiveDataActivity", "analysisBinFile: " + "文件名：" + ",校验和：" + strBinCRC32 + ",MCU升级版本：" + mcuVersion)
		strSendData = CreateCtrDataHelper.getBinOTAData("0F01", "0004", strBinCRC32 + mcuVersion)
		strUpdateResult = "升级请求:"
		Log.e("LiveDataActivity", "发送升级请求，数据：$strSendData")
		// Sends the request through the resend loop, which repeats it up to three times until a
		// reply removes it.
		informUpgradeOver()


	}

	private fun readySendFileList(fileByte: ByteArray) {
		fileList.clear()
		val fileSize = fileByte.size
		// The packet count rounds up: 1000 bytes give 3 full packets and a fourth holding 232
		// bytes and 24 zero bytes.
		var p = fileSize / 256
		val plast = fileSize % 256
		if (plast > 0) {
			p += 1
		}
		val fillContent = BaseVolume.hexStringToBytes("00")
		for (i in 0 until p) {
			val bPackage = ByteArray(256)
			if (i == p - 1) {
				if (plast == 0) {
					System.arraycopy(fileByte, 256 * i, bPackage, 0, 256)
				} else {
					System.arraycopy(fileByte, 256 * i, bPackage, 0, plast)
					//填充00
					for (j in plast..255) {
						bPackage[j] = fillContent[0]
					}

				}
			} else {
				System.arraycopy(fileByte, 256 * i, bPackage, 0, 256)

			}
			fileList.add(bPackage)


		}

		val fileTotalNumber = fileList.size
		Log.e("LiveDataActivity", "analysisBinFile: " + "文件名：" + ",大小：" + fileSize + ",共：" + fileTotalNumber + "包,最后一包数据为：" + BaseVolume.bytesToHexString(fileList[fileList.size - 1]))

	}
	/**
	 * Stops both bin timers. A start index of 0 or more schedules SendOtaFileByBinTask from that
	 * packet every 500 ms after an initial 500 ms delay; a negative index only stops them.
	 */
	private fun sendOTAFileByBin(iStartCount: Int) {
		if (sendOTABinTime != null) {
			sendOTABinTime!!.cancel()
			sendOTABinTime = null
		}
		if (sendOTABinTime2 != null) {
			sendOTABinTime2!!.cancel()
			sendOTABinTime2 = null
		}

		if (iStartCount >= 0) {

			binFileSendNumber = iStartCount
			sendOTABinTime = Timer()
			sendOTABinTime!!.schedule(SendOtaFileByBinTask(this@LiveDataActivity), 500, 500)
		}
	}
	/**
	 * Stops packet sending and restarts the request resend loop from a count of 0.
	 */
	internal fun informUpgradeOver() {
		sendOTAFileByBin(-1)
		mHandler.removeCallbacks(runnableSendUpgradeOver)
		iSendUpgradeOverCount = 0
		mHandler.post(runnableSendUpgradeOver)

	}

	/**
	 * Runs on the UI thread. It stops the resend loop and packet timers, shows strMsg unless
	 * chonglianhouchaxun is set, and restarts MainControlActivity's send timer.
	 */
	private fun updateResult(isOK: Boolean, strMsg: String) {
		runOnUiThread(object : Runnable {
			override fun run() {
				mHandler.removeCallbacks(runnableSendUpgradeOver)
				sendOTAFileByBin(-1)
				if (!chonglianhouchaxun) {
					loadingDialog.dismiss()
					showToast(strMsg)

				}

				MainControlActivity.getInstance().startSendTimer(true)

			}
		})
	}

	/**
	 * Codes 1..10 map to fixed texts, and any other code is returned as its decimal text, so 11
	 * gives "11".
	 */
	private fun getFaileInfoByCode(iCode: Int): String {
		var strReturn = iCode.toString()
		if (iCode == 1) {
			strReturn = "帧数错误"
		} else if (iCode == 2) {
			strReturn = "校验错误"
		} else if (iCode == 3) {
			strReturn = "flash擦除失败"
		} else if (iCode == 4) {
			strReturn = "数据错误"
		} else if (iCode == 5) {
			strReturn = "flash program失败"
		} else if (iCode == 6) {
			strReturn = "校验和"
		} else if (iCode == 7) {
			strReturn = "mcu版本型号"
		} else if (iCode == 8) {
			strReturn = "地址越界"
		} else if (iCode == 9) {
			strReturn = "数据长度"
		} else if (iCode == 10) {
			strReturn = "升级顺序"
		}

		return strReturn
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun getEventMessage(messageWrap: MessageWrap) {
		val msgCode = messageWrap.getMsgCode()
		// Acts only on a disconnect (blState false) of the selected device, matched ignoring case,
		// while MainControlActivity reports an upgrade and both loadprogress and bletag are 0. It
		// then stops the resend loop, shows the wait dialog, starts the 30 s timer and reconnects.
		if (msgCode.equals(ConnectTypeActivity.getInstance().nowSelectDevice.address, ignoreCase = true) && !messageWrap.blState) {
			//判断是否为升级固件状态
			if (MainControlActivity.getInstance().isOTAing) {
				mHandler.removeCallbacks(runnableSendUpgradeOver)
				if (loadprogress == 0) {
					if (bletag == 0) {
						if (!loadingDialog.isShowing) {
							loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
						}

						startTimer()
						reconnectble(ConnectTypeActivity.getInstance().nowSelectDevice.address, true)
					}
				}
			}
		}
	}
/**
 * Replaces the whole connection map with one new regulator for this address, so entries for other
 * devices are dropped. isConnect is passed to the listener.
 */
internal	fun reconnectble(address: String, isConnect: Boolean) {
		val blueRegulate = BluetoothRegulate(address, mContext, ReconnectBluetoothRecordListener(this, isConnect))
		ConnectTypeActivity.getInstance().bleCombination.clear()
		val blueCombination = ConnectTypeActivity.getInstance().bleCombination
		blueCombination.put(address, blueRegulate)
	}
	private fun startTimer() {

		// Ticks once a second and stops on the 30th tick. timerTicks is not reset here, so a second call
		// continues from the old count.
		timer = Timer("", false)
		// The task runs on the Timer's own thread rather than the main thread, and it only logs
		// and counts.
		timer.scheduleAtFixedRate(object : TimerTask() {
			override fun run() {
				Log.d("MainActivity", "得瑟中。。。")
				timerTicks++
				if (timerTicks==30){
					stopTimer()
				}
			}
		}, 0, 1000)
	}
    private fun stopTimer() {
        timer.cancel()
        Log.d("MainActivity", "醒醒！！！")
    }
    /**
     * Undoes onCreate: unregisters from EventBus and the receiver, removes the handler runnables,
     * dismisses the countdown and cancels the first bin timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(broadcastReceiver)
        mHandler.removeCallbacks(historyTimeOut)
        mHandler.removeCallbacks(OTARetryRunnable)
        mHandler.removeCallbacks(checkOTAStateRunnable)
        mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
        mHandler.removeCallbacks(runnableSendUpgradeOver)
        areaCountDownWindow.dismiss()
        if (sendOTABinTime != null) {
            sendOTABinTime!!.cancel()
            sendOTABinTime = null
        }
        // Clear the cached SN code of the currently selected device
        if (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address] != null &&
                DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode.length > 1
        ) {
            DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.SNCode =
                ""
        }
        mHandler.removeCallbacks(getchisgmosrunnable)
    }
}

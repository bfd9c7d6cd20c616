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

class LiveDataActivity : BaseActivity() {
    val TAG = LiveDataActivity.javaClass.simpleName

    companion object {
        fun getInstance(): LiveDataActivity {
            return liveDataActivity
        }
        lateinit var liveDataActivity: LiveDataActivity // 单例
    }
    private lateinit var deviceOtatimesBean:DeviceOtatimesBean//设备升级完成和还未开始升级的次数(新包)
    var retrySum = 0
    private var timeStamp: Long = 0//设备复位前时间戳(新包)
    private var dischostimeStamp: Long = 0//设备断开连接时间戳(新包)
    private var writeReply = false//写数据是否返回(新包)
    var OTADataListRow = 0
    private var retryResolutionFile = false//D6S19文件解析重试
    var binFileSendNumber: Int = 0//Bin文件发送次数
    private var sended = false//Bin升级是否发送过一次
    private var isBinFileUp =
         false//当是bin升级时，收到的是12或者47都是有问题的，12的时候要隐藏恢复出厂设置的按钮  这个表明检测bin是否升级
    var chonglianhouchaxun = false//在设置记录按钮点击之前，会进行SN码，日期，电压查询，再返回时候需要进行重连绑定等
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow//输入密码弹框
    private lateinit var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow//是否升级固件窗口
    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint//查看OTA升级窗口提示
    lateinit var BMSUpFail: AreaAddWindowHint//升级失败提示
    private lateinit var sendEmailWindowHint:SendEmailWindowHint//邮件发送提示框
    private lateinit var otaFormweixinDailog: OtaFormweixinDailog   //OTA升级扫码弹框
    lateinit var prohibitOtaDailog: ProhibitOtaDailog
    lateinit var firmwareInfoResult: FirmwareInfoResult //查询BMS的固件接口返回
    private var isshouwpage = false
    private var loadprogress = 0   //OTA升级数据的进度条
    private var upgradetimce: Int = 0//升级次数
    private var iSendNumber = 0//查询升级情况的次数
    //强制启动弹窗和加热丝弹窗管理
    private var checkD7D8=true//判断下强制启动和加热继电器
    private lateinit var areaCountDownWindow: AreaCountDownWindow//强制启动倒计时弹窗
    private var iszongtiqianya=false//总体压差保护的标记
    private var isdantiqianya=false//单体压差保护的标记
    lateinit var chaochutixing:ChaochutixingDailog//发送信息时候需要超出提醒
    private var bletag=0//做个标记，记录点击的次数
    private var iSendUpgradeOverCount = 0//查询4.2g模块升级是否完成的次数
    private var isCheckOTAOrder = 0//当发送文件时候，开始查询全局变量等
    private var sendLocation = 0//当前发送数据的下标
    private var sendValue = 0//当前发送下标循环的次数
    lateinit var timer: Timer   //当app发送文件没有回复时进行的一个定时提醒
    lateinit var alarmListAdapter: AlarmListAdapter//报警信息
    lateinit var graidAdapter: DianChiNumberAdapter//电池相关的数据展示
    lateinit var  graidTemperAdapter:TemperListAdapter//加热、涡轮、MOS的温度数据

    private lateinit var sharedPreferences:SharedPreferences//记录一些标记

    private var SEND_TYPE_DEFAULT = 0
    private var tag = 0
    private var dcList = ArrayList<String>()
    private var temperList = ArrayList<String>()
    private var alarmInfoList = ArrayList<String>()

    private var isPwdEasy = true
    private var yiChang=0//收到  47  21  1D规则或者状态等
    private var testobject = ""

    private var broadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("BROADCAST_SEND_CHANGE_NAME", true)) { // 修改设备名称的广播	当前MAC地址；是否成功
                val mac = intent.getStringExtra("MAC")
                val state = intent.getBooleanExtra("STATE", false)
                if (ConnectTypeActivity.getInstance().nowSelectDevice.address.equals(mac, true)) {
                    if (state) {
                        findViewById<TextView>(R.id.tvBLEName).setText(ConnectTypeActivity.getInstance().nowSelectDevice.nameLong)
                    }
                }
            }
            if (intent.action.equals("BROADCAST_SEND_E_MAIL_REPLY", true)) {//邮件弹窗回复的广播
                if (MainControlActivity.getInstance().isShowActivity()){
                    val result = intent.getBooleanExtra("REPLY", true)
                    if (result){
                        showToast(getString(R.string.fasong_chenggong))
                    }else{
                        showToast(getString(R.string.fasong_shibai2))
                    }
                }

            }
            val mac = intent.getStringExtra("BLE_MAC")
            // Every action from here down is filtered by the "BLE_MAC" extra. Name-change and
            // e-mail broadcasts are handled above this check because they may not carry that
            // extra. A missing extra gives null, which never equals the address, so the broadcast
            // is ignored.
            if (!mac.equals(ConnectTypeActivity.getInstance().nowSelectDevice.address, true)) return
            // 运行信息第一包  实时数据
            if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", true)) {
                // The view-number check makes replies update this page only while view 1 is
                // showing; otherwise the follow-up query is not sent and the chain of reads stops
                // here.
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().getNowShowViewNumber() != 1) return
                // A fresh run-info packet means the device is answering normally, so any pending
                // OTA-state check is cancelled before the UI refresh.
                getMHandler().removeCallbacks(getCheckOTAStateRunnable())
                updateUIByData()
                findViewById<TextView>(R.id.tvDianChiNumber).setText("${getString(R.string.dianchi_bianma)}--")
                findViewById<TextView>(R.id.tvAppVersion).setText("${getString(R.string.ruanjian_banben)}--")
                //查询功率数据
                val bArray =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xA9, 32)
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
            } else if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_VERSION", true)) {
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().getNowShowViewNumber() != 1) return

                findViewById<TextView>(R.id.tvDianChiNumber).setText("${getString(R.string.dianchi_bianma)}${DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByMachine}")
                findViewById<TextView>(R.id.tvAppVersion).setText("${getString(R.string.ruanjian_banben)}${DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strVersionByApplication}")
                //查询最后一串电池电压
                if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x31] > 32) {
                    //大于32串电池，需要查询剩余电池的电压
                    Log.e("LiveDataActivity", "查询剩余电池的电压数据！！！")
                    val bArray =
                        CreateCtrDataHelper.getReadDataByLocNumber(0x47, 16)
                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
                } else {
                    val bArray =
                        CreateCtrDataHelper.getReadDataByLocNumber(0xC9, 3)
                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
                }
            } else if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V", true)) {
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().getNowShowViewNumber() != 1) return
                // Slots 32 up to the count are filled from lastBatteryVArray starting at index 0.
                // The adapter list must already hold at least as many entries as the string count.
                for (i in 32 until DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x31])
                    graidAdapter.getmDataList()[i] = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.lastBatteryVArray[i - 32]
                //刷新电池列表数据
                graidAdapter.notifyDataSetChanged()
                val bArray =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xC9, 3)
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
            } else if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_PWD", true)) {
                Log.e(TAG, "onReceive:密码 ${DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd}")
                showDataViewByCheck(true)
                // The weak-password warning appears at most once per activity instance, because
                // isPwdEasy is cleared and never set back here.
                if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strControlPwd.equals("123456") && isPwdEasy) {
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
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
                // Removing before posting keeps only one SN/date check queued, even when several
                // password replies arrive close together.
                getMHandler().removeCallbacks(getCheckDateManufactureAndSNCodeRunnable())
                getMHandler().postDelayed(getCheckDateManufactureAndSNCodeRunnable(), 100)
            } else if (intent.action.equals("BROADCAST_READ_COMMUNICATION_PRODUCT_DATE", true) ) {
                if ( MainControlActivity.getInstance() == null || MainControlActivity.getInstance().getNowShowViewNumber() != 1) return
                Log.e("LiveDataActivity", "收到设备生产日期的回复！")
            } else if (intent.action.equals("BROADCAST_READ_BLE_DF_EF", true)) {
                // checkD7D8 is cleared once the force-start reply arrives, so later DF/EF replies
                // no longer restart the D7/D8 query sequence.
                if (checkD7D8){
                    Log.e("LiveDataActivity", "强启开关和加热开关....")
                    if (!isshouwpage)return
                    // setD7 marks which of the 0xD7/0xD8 reads is in flight, so the shared
                    // force-start/heating reply can tell them apart; it is set to false before
                    // 0xD8 is sent.
                    DataAnalysisHelper.setD7(true)
                    //查询0xD7 强启开关状态
                    val bArray =
                        CreateCtrDataHelper.getReadDataByLocNumber(0xD7, 0x01)
                    ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
                }
            } else if (intent.action.equals("BROADCAST_READ_BLE_63_7E", true) ) {
                if (!isshouwpage)return
                //0xDF 设备状态
                val bArray =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xDF, 17)
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)

                //这个点查询一个本地的记录，主要是判断是否正在升级的标志
                SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")

            } else if (intent.action.equals("BROADCAST_BMS_OTA_DATA_SNCODE", true)) {
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().getNowShowViewNumber() != 1) return
                val isupdate = SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isupdate")
                // While an upgrade is marked in progress, the data to send is saved now and the
                // saved-info runnable runs one second later. The chis/MOS runnable is posted after
                // two seconds in every case.
                if ( isupdate)//是否正在升级
                {
                    sendSaveThing() //保存要发送的数据信息
                }
                Log.e("LiveDataActivity", "收到设备SN码的回复！")
                //收到设备生产日期和SN码的回复后，显示出来
                if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice!!.address]!!.sNCode.length > 1) {
                    findViewById<LinearLayout>(R.id.llSNCode).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tvSNCode).setText( getString(R.string.sn_ma) + DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice!!.address]!!.sNCode)


                }

                if ( isupdate) {//是否正在升级
                    getMHandler().postDelayed(getSavethinginforanble(),
                        1 * 1000.toLong())
                }
                getMHandler().postDelayed( getGetchisgmosrunnable(), 2 * 1000.toLong())
            } else if (intent.action.equals("BROADCAST_READ_FORCESTART_AND_CALEFACTION", true)) {//强启开关和加热开关
                if (MainControlActivity.getInstance() == null || MainControlActivity.getInstance().getNowShowViewNumber() != 1) return
                checkD7D8=false
                //来判断当前是强制启动状态还是  加热状态，强制启动0x01-0xB4（1~180s）, 加热0xB5-0xFE（1—73）
                val buChang =
                    DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice!!.address]!!.forceStart
                // Values 0x01–0xB4 (1–180 s) mean force start is active. The countdown is opened
                // only if it is not already showing, so repeated replies do not reset it. Heating
                // values 0xB5–0xFE are not handled here.
                if (buChang in 0x01..0xB4 && !areaCountDownWindow.isShowing){
                    areaCountDownWindow.show()
                    areaCountDownWindow.setTime(DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice!!.address]!!.forceStart)
                }
                // The countdown may still open while the page is hidden, but the 0xD8 read is sent
                // only while the page is shown.
                if (!isshouwpage)return
                DataAnalysisHelper.setD7(false)
                //0xD8 加热开关状态
                val bArray =
                    CreateCtrDataHelper.getReadDataByLocNumber(0xD8, 0x01)
                ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(bArray)
            } else if (intent.action.equals("BROADCAST_BMS_OTA_DATA", true)) {//S19文件升级
                val bmsotadatastr = intent.getStringExtra("BMSOTADATA")
                // The reply must be at least 26 hex characters: the first 24 are the payload and
                // characters 24–25 are its checksum, so shorter strings would make the substrings
                // below throw.
                if (bmsotadatastr!!.length < 26)return
                val originalStringCheck = bmsotadatastr.substring(24, 26)
                val originalStringSupport = bmsotadatastr.substring(0, 24)
                // The checksum is computed over the first 24 characters only and compared ignoring
                // case; a mismatch drops the reply without touching retry state, so the retry
                // runnable stays scheduled.
                val checkSum = NetworkUtils.makeCheckSum(originalStringSupport)
                if (!originalStringCheck.equals(checkSum, true)){
                    Log.e("LiveDataActivity", "onReceive: 收到BMSOTA升级的指令，结果校验没通过")
                    return
                }
               // Progress is shown only after the first row has gone out. For example, 50 of 200
               // rows gives 50 / 200 × 100 = "25.00%". This divides by the list size, so it relies
               // on the list being non-empty whenever the row counter is above 1.
               if (OTADataListRow>1){
                   val df = DecimalFormat("0.00")
                   val iPro = df.format(OTADataListRow.toDouble()/getOTADataList().size * 100).toString()+"%"
                   getLoadingDialog().showAndMsg(iPro)
               }
                // A valid reply cancels the pending retry and resets the retry count before the
                // next step is chosen, so a late retry cannot resend a row that was already
                // answered.
                getMHandler().removeCallbacks(getOTARetryRunnable())
                retrySum = 0
                // Characters 4–5 hold the reply type as one hex byte, for example "1D" gives 29;
                // runUpdateStep branches on this value.
                val dd=bmsotadatastr.substring(4, 6)
                val iDecode = Integer.parseInt( dd, 16 )
                Log.e("判断回复的类型","判断回复的类型: S19")
                runUpdateStep(iDecode,bmsotadatastr)
            } else if (intent.action.equals("BROADCAST_BMS_BIN_UP_REPLY",true)){//Bin文件升级
               val dd =intent.getBooleanExtra("BROADCAST_BMS_BIN_UP_CHECK_REPLY",true)
                // A failed check on the bin reply drops it before the ID and result are read.
                // Missing extras reach binFileOTAResult as the string "null" through toString().
                if (!dd)return
                val Id = intent.getStringExtra("BROADCAST_BMS_BIN_UP_ID_REPLY")
                val result = intent.getStringExtra("BROADCAST_BMS_BIN_UP_RESULT_REPLY")
                Log.e("判断回复的类型","判断回复的类型: bin")
                binFileOTAResult(Id.toString(), result.toString())
            } else if (intent.action.equals("BROADCAST_SEND_PID", true)) {
                ConnectTypeActivity.getInstance().nowSelectDevice!!.pid = intent.getStringExtra("PID")
                if (ConnectTypeActivity.getInstance().nowSelectDevice!!.pid.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvPID).setText("PID:${ConnectTypeActivity.getInstance().nowSelectDevice!!.pid}")
                } else {
                    findViewById<TextView>(R.id.tvPID).setText("PID:--")
                }
            }else if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE", true)) {//均衡状态查询，需要显示MOS管温度
                Log.e("TAG", "onReceive: 收到查询均衡状态的回复，修改温度的显示 ")
                // The MOS temperature is hidden when it is 65495 or more, or exactly -40; only
                // other values are shown with a unit.
                if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.mOSTemperature < 65495){
                    if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.mOSTemperature != -40){
                        findViewById<TextView>(R.id.tvMOS).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tvMOSWenDu).setText(DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.mOSTemperature.toString() + "℃")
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

            // This is a separate if, not part of the else-if chain, so a write reply is always
            // handled here. Stopping and then restarting the send timer moves on to the next
            // queued command, but only while the page is shown.
            if (intent.action.equals("BROADCAST_BMS_WRITE_DATA", true)) {// 收到参数设置的回复指令
                Log.e("TAG", "onReceive: 收到参数设置的回复live *****")
                if (isshouwpage){  //表示写入的返回成功
                    MainControlActivity.getInstance().startSendTimer(false)
                    MainControlActivity.getInstance().startSendTimer(true)//当前指令发送成功，就发送下一条指令
                }

            }
        }

    }

}

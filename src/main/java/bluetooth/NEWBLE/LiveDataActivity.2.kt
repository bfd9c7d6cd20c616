package bluetooth.NEWBLE

import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log

import bluetooth.SharedPreferencesUtil
import bluetooth.adapter.AlarmListAdapter
import bluetooth.adapter.DianChiNumberAdapter
import bluetooth.adapter.TemperListAdapter
import bluetooth.bean.DeviceOtatimesBean
import bluetooth.data.BluetoothRegulate
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.AreaCountDownWindow
import bluetooth.view.UpdateDevicedataDailog

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.inuker.bluetooth.data.CreateCtrDataHelper
import java.util.Timer
import alterio.BaseActivity

class LiveDataActivity : BaseActivity(){
    // Simple name of the companion object's class
    val TAG = LiveDataActivity.javaClass.simpleName

    private lateinit var areaCountDownWindow : AreaCountDownWindow  //倒计时等待框
    lateinit var BMSUpFail : AreaAddWindowHint           //BMS升级失败提示框
    private var sharedPreferences : SharedPreferences? = null

    var dcList: ArrayList<String> = arrayListOf() //电池电压
    var temperList: ArrayList<String> = arrayListOf() //电池温度
    var alarmInfoList: ArrayList<String> = arrayListOf() //报警信息

    companion object {
        /*********************获取BMS蓝牙 实例对象*********************/
        lateinit var liveDataActivity: LiveDataActivity

        fun getInstance(): LiveDataActivity {
            return liveDataActivity
        }
    }


    private val iStartLication :Int =128
    private var oldDevice = true
    private var iSendUpgradeOverCount : Int = 0
    private var historyTimeOut: Runnable = object : Runnable {
        override fun run() {
            try {
                Log.i(TAG, "历史查询超时3秒...")
                recyclerviewadapter!!.refreshList(mutableListOf())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
    private var safetyCode =""

    private var OTADataList: ArrayList<String> = arrayListOf()

    private var strFileCheckSum =""
    private lateinit var deviceOtatimesBean: DeviceOtatimesBean
    private var SEND_TYPE_DEFAULT = 0
    private val SEND_TYPE_BOOT_REQUEST = 1
    private val SEND_TYPE_BOOT_CHECK = 2
    private val SEND_TYPE_FLASH_CLEAR = 3
    private val SEND_TYPE_BOOT_DATA = 4
    private val SEND_TYPE_BOOT_FINISH = 5
    private var sendDataType = SEND_TYPE_DEFAULT
    private var OTARetryRunnable: Runnable = OTARetryTask(this)
    private var getchisgmosrunnable: Runnable = GetChisgmosTask(this)
    private var savethinginforanble: Runnable = SavethinginforanbleTask(this)

    private var isshouwpage = false
    private var needShowHint = true
    lateinit var alarmListAdapter : AlarmListAdapter
    private var sendLocation = 0
    private var checkOTAStateRunnable: Runnable = CheckOTAStateTask(this)
    lateinit var checkBMSOTAWindowHint : AreaAddWindowHint
    private var checkDateManufactureAndSNCodeRunnable: Runnable = object :Runnable{
        override fun run() {
            // Three reads are chained through one runnable: each step sends its read, advances
            // iSendNumber and reposts itself 50 ms later, so the next request goes out only after
            // the previous one was handed to the link.
            if (iSendNumber == 0){
                Log.e("LiveDataActivity", "查询设备生产日期....")
                var map: HashMap<String, BluetoothRegulate> = ConnectTypeActivity.getInstance().bleCombination
                var mDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                // If the selected device's address has no entry in bleCombination, the safe call
                // skips the send, yet iSendNumber still advances, so the sequence never stalls on
                // a missing device.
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
                // Resetting to 0 without reposting ends the chain; posting the runnable again
                // restarts it from the production-date read.
                iSendNumber = 0
                mHandler.removeCallbacks(this)
            }
        }

    }
    var strSendData: String = ""

    var strUpdateResult: String = ""

    internal val fileList = arrayListOf<ByteArray>()
    private var sendOTABinTime: Timer = Timer()
    internal var sendOTABinTime2: Timer = Timer()

    // Resends the upgrade-finish command up to three times, 800 ms apart
    private val runnableSendUpgradeOver = object : Runnable {
        override fun run() {
            // The send is repeated on every run while the counter is below 3; the run after the
            // third send only checks the result, so the final check comes 800 ms after the last
            // send.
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
        filter.addAction("BROADCAST_READ_FORCESTART_AND_CALEFACTION")  //设备强启加温回传
        filter.addAction("BROADCAST_SEND_PID")  //设备PID
        filter.addAction("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE")  //查询均衡状态
        filter.addAction("BROADCAST_BMS_BIN_UP_REPLY")
        filter.addAction("BROADCAST_READ_BLE_DF_EF")  //单独蓝牙更新查询DF EF
        filter.addAction("BROADCAST_READ_BLE_63_7E")  //单独蓝牙更新查询63 7E
        filter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        filter.addAction("BROADCAST_BMS_WRITE_DATA")
        // From API 26 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it; older versions take the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(broadcastReceiver, filter)
        }
    }

    lateinit var graidAdapter: DianChiNumberAdapter   //电池电压
    lateinit var graidTemperAdapter : TemperListAdapter   //电池温度


    var testobject = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_data)
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)
        // The static instance is set before the receiver is registered and the runnables are
        // posted, so code reached through getInstance sees this activity; until onCreate runs,
        // getInstance throws because the lateinit field is unset.
        liveDataActivity = this
        areaCountDownWindow = AreaCountDownWindow(this, R.style.dialog_style, 0)
        initUI()
        bindReceiver()
        Log.e(TAG, "onCreate: siqiceshi++++++")
        showDataViewByCheck(false)
        mHandler.post(checkOTAStateRunnable)
        Log.e("TAG", "setOnItemStateClick: 测试连接速度，到达数据页面")
        val mDevice: HashMap<String, BluetoothRegulate> = ConnectTypeActivity.getInstance().bleCombination
        val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
        mDevice[nowSelectDevice.address]?.sendCheckPID("AT+PRODUCTINFO=?")
        // The save-data dialog is shown only while "isshow" is false; its listener stores true
        // whatever the user picks, so it appears at most until a choice is made.
        if(!SharedPreferencesUtil.queryBooleanValue(sharedPreferences,"isshow")) {
            showsavedate()
        }
        testobject =  DemoApplication.getInstance().getValueBySharedPreferences(ConnectTypeActivity.getInstance().nowSelectDevice.address)
        // An empty stored value means nothing was saved for this address, so a fresh bean is used
        // instead of parsing.
        deviceOtatimesBean = if(testobject.equals("")){
             DeviceOtatimesBean()
        }else{
            Gson().fromJson(testobject,object  : TypeToken<DeviceOtatimesBean>() {}.type)
        }
        if (ConnectTypeActivity.getInstance().filePath != null){
            var filepath = ConnectTypeActivity.getInstance().filePath
            Log.e(TAG, "onCreate:+++++++++++ $filepath")
        }
        mHandler.post(getchisgmosrunnable)
    }
    private fun showsavedate() {
        UpdateDevicedataDailog(this,object :UpdateDevicedataDailog.PeriodListener{
            override fun refreshListener(string: String?) {
                // Only the answer "2" turns "isupdate" on; any other value, null included, stores
                // false.
                if(string.equals("2")){
                    SharedPreferencesUtil.keepShared(sharedPreferences,"isupdate",true)
                }else{
                    SharedPreferencesUtil.keepShared(sharedPreferences,"isupdate",false)
                }
                SharedPreferencesUtil.keepShared(sharedPreferences,"isshow",true)
            }
        }).show()

    }

}

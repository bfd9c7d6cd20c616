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

class WIFILiveDataActivity : BaseActivity() {
    var OTADataListRow = 0
    private var SEND_TYPE_DEFAULT = 0
    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint
    lateinit var BMSUpFail: AreaAddWindowHint
    lateinit var prohibitOtaDailog: ProhibitOtaDailog
    lateinit var chaochutixing: ChaochutixingDailog
    private lateinit var sharedPreferences: SharedPreferences
    var retrySum = 0
    private var timeStamp = 0L
    private lateinit var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow
    private lateinit var areaCountDownWindow: AreaCountDownWindow
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow
    lateinit var areaWIFIFirmwareWindow: AreaWIFIFirmwareWindow
    lateinit var firmwareInfoResult: FirmwareInfoResult
    private var deviceOtatimesBean: DeviceOtatimesBean? = null
    private var firsttag = 0
    lateinit var loading: LoadingDialog
    private var retryResolutionFile = false
    private var sended = false
    private var upgradetimce = 0
    private var yiChang = 0

    /**
     * 电池数量
     */
    lateinit var graidAdapter: DianChiNumberAdapter
    var dcList = arrayListOf<String>()

    /**
     * 电池温度
     */
    lateinit var graidTemperAdapter: TemperListAdapter
    var temperList = arrayListOf<String>()


    /**
     *  电池告警信息
     */
    lateinit var alarmListAdapter: AlarmListAdapter
    var alarmInfoList = arrayListOf<String>()

    companion object {
        // Holds the activity for getInstance(); reading it before it is assigned throws
        // UninitializedPropertyAccessException.
        lateinit var liveDataActivity: WIFILiveDataActivity
        fun getInstance(): WIFILiveDataActivity {
            return liveDataActivity
        }
    }


    private var checkD7D8 = true

    private var testobject = ""

    private var sendEmailWindowHint: SendEmailWindowHint? = null
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Any received broadcast closes the loading dialog, even one that is later ignored
            // because it belongs to another device.
            loadingDialog.dismiss()
            if (action.equals("BROADCAST_SEND_CHANGE_NAME", true)) {
                val mac = intent.getStringExtra("MAC")
                val state = intent.getBooleanExtra("STATE", false)
                // The rename result is applied only when the broadcast's MAC is the selected
                // device, and the title changes only when STATE is true.
                val nowCkDeviceInfoBean = HomeFragment.getInstance().nowCkDeviceInfoBean!!
                if (nowCkDeviceInfoBean.iotId.equals(mac, true)) {
                    if (state) {
                        findViewById<TextView>(R.id.tvBLEName).text =
                            HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName
                    }
                }
            }

            if (action.equals("BROADCAST_SEND_E_MAIL_REPLY", true)) {
                if (WIFIMainControlActivity.getInstance().isShowActivity) {
                    // A missing REPLY extra counts as success, since the default is true.
                    if (intent.getBooleanExtra("REPLY", true)) {
                        showToast(getString(R.string.fasong_chenggong))
                    } else {
                        showToast(getString(R.string.fasong_shibai2))
                    }
                }
            }

            // Everything below applies only to broadcasts whose BLE_MAC matches the current
            // device's iotId, compared case-insensitively; the rename and e-mail replies above are
            // handled for any device.
            val bleMac = intent.getStringExtra("BLE_MAC")
            val nowDevice = HomeFragment.getInstance().nowCkDeviceInfoBean!!
            if (!bleMac.equals(nowDevice.iotId, true)) {
                return
            }

            if (action.equals("BROADCAST_BMS_OTA_DATA", true)) {
                val toString = intent.getStringExtra("BMSOTADATA")!!
                // Frames shorter than 26 characters can't hold the 24-character body plus the
                // 2-character checksum, so they are ignored rather than letting substring throw.
                if (toString.length < 26) {
                    return
                }
                // The last two hex characters (24..25) are a checksum over the first 24; a frame
                // that doesn't match the value from NetworkUtils.makeCheckSum is dropped before
                // any OTA state changes.
                val checkCode = toString.substring(24, 26)
                val contentCode = toString.substring(0, 24)
                val string = NetworkUtils.makeCheckSum(contentCode)
                if (!checkCode.equals(string, true)) {
                    Log.e("LiveDataActivity", "onReceive: 收到BMSOTA升级的指令，结果校验没通过")
                    return
                }

                // Progress is the share of rows sent, e.g. row 50 of 200 shows "25.00%"; rows 0
                // and 1 show no percentage.
                if (OTADataListRow > 1) {
                    val df = DecimalFormat("0.00")
                    loadingDialog.showAndMsg("${df.format((OTADataListRow.toDouble() / OTADataList.size.toDouble() * 100))}%")
                }

                // A verified reply cancels the pending retry and resets the retry count, so
                // retries only accumulate while the device stays silent.
                mHandler.removeCallbacks(OTARetryRunnable)
                retrySum = 0

                // Characters 4..5 hold the step flag in hex, e.g. "0A" becomes 10, which selects
                // the next OTA step in runUpdateStep.
                val contentFlag = toString.substring(4, 6)
                val contentFlagInt = contentFlag.toInt(16)
                runUpdateStep(contentFlagInt, toString)
            }
            else if (action.equals("BROADCAST_SEND_PID", true)) {
            }
            else if (action.equals("BROADCAST_BMS_ALI_DATA_00TO7E", true)) {
                if (WIFIMainControlActivity.getInstance() != null) {
                    // Live data is drawn only while page 1 is the visible page of
                    // WIFIMainControlActivity.
                    if (WIFIMainControlActivity.getInstance().nowShowViewNumber != 1) {
                        return
                    }
                    // Fresh live data means the device is reachable, so the pending OTA state
                    // check is cancelled.
                    mHandler.removeCallbacks(getCheckOTAStateRunnable())

                    updateUIByData()
                    // Both labels are reset to "--" first, then overwritten with the versions from
                    // the device state map.
                    findViewById<TextView>(R.id.tvDianChiNumber).text = "${getString(R.string.dianchi_bianma)}--"
                    findViewById<TextView>(R.id.tvAppVersion).text = "${getString(R.string.ruanjian_banben)}--"

                    findViewById<TextView>(R.id.tvDianChiNumber).text =
                        "${getString(R.string.dianchi_bianma)}${DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.getStrVersionByMachine()}"
                    findViewById<TextView>(R.id.tvAppVersion).text = "${getString(R.string.ruanjian_banben)}${DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.getStrVersionByApplication()}"


                    /**
                     * 更新电池数量
                     */
                    if (DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[49] > 32) {
                        // Entries from index 32 up to the count in byte 49 are filled from
                        // getLastBatteryVArray starting at its index 0, so index 32 takes element
                        // 0.
                        for (i in 32 until DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[49]) {
                            graidAdapter.getmDataList()[i] =
                                DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.getLastBatteryVArray()[i - 32]
                        }
                    }

                    if (WIFIMainControlActivity.getInstance().isDeveloperMode) {
                        showDataViewByCheck(true)
                    } else {
                        // The detailed view is shown in developer mode, when the stored control
                        // password equals "123456", or once the password has been checked;
                        // otherwise it is hidden.
                        if (DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.strControlPwd
                                .equals("123456") || WIFIMainControlActivity.getInstance().isCheckedPwd
                        ) {
                            showDataViewByCheck(true)
                        } else {
                            showDataViewByCheck(false)
                        }

                    }

                    // The SN row is shown only when the code has more than one character; it is
                    // never hidden again here.
                    if (DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.snCode.length > 1) {
                        findViewById<LinearLayout>(R.id.llSNCode).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvSNCode).text =
                            "${getString(R.string.sn_ma)}${DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.snCode}"
                    }

                    // A forceStart value of 1 to 180 opens the countdown once; while it is
                    // showing, later frames don't restart the timer.
                    if (DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.forceStart in 1..180) {
                        if (!areaCountDownWindow.isShowing) {
                            areaCountDownWindow.show()
                            areaCountDownWindow.setTime(DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.forceStart)
                        }
                    }

                    // MOS temperature is shown only strictly between -40 and 65495; values outside
                    // that range display the no-function text and hide the label.
                    if (DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.mosTemperature < 65495 && DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.mosTemperature > -40) {
                        findViewById<TextView>(R.id.tvMOS).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvMOSWenDu).text =
                            "${DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.mosTemperature}℃"
                    } else {
                        findViewById<TextView>(R.id.tvMOS).visibility = View.GONE
                        findViewById<TextView>(R.id.tvMOSWenDu).text = getString(R.string.wuci_gongneng)
                    }

                    SharedPreferencesUtil.queryBooleanValue(sharedPreferences, "isupdate")


                    // Device info is saved after each live-data frame is drawn.
                    sendSaveThing()
                    sendSaveThingInfo()

                }
            }
        }
    }
    lateinit var areaSecurityCodeWindow2: AreaSecurityCodeWindow

    private var oldDevice = true
}

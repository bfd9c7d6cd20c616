package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import bluetooth.circleprogress.utils.MiscUtil
import bluetooth.otaHelp.GetOTAAddrThread
import bluetooth.otaHelp.SendOTAFileThread
import bluetooth.otaHelp.WriterOperation
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.AreaCountDownWindow
import bluetooth.view.AreaSecurityCodeWindow
import bluetooth.view.CustomSpinner
import bluetooth.view.SendEmailWindowHint

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.DataAnalysisHelper

import java.io.File

import org.greenrobot.eventbus.EventBus

import alterio.BaseActivity
import alterio.HomeFragment
import alterio.data.ResultFirmwareInfo
import alterio.http.HttpHelperByUser
import alterio.myView.AreaDownloadFirmwareWindow

class WIFISetValueActivity : BaseActivity() {
    private var sendLocation: Int = 0
    private var sendValue: Int = 0

    val TAG: String = WIFISetValueActivity::class.java.simpleName
    var D7SendSum : Int = 0
    private var writeReply = false

    private lateinit var broadcastReceiver: BroadcastReceiver

    val iUpdateLog: Int
    val iUpdateStop: Int
    val iRecvLog: Int
    val iSendFile: Int

    private lateinit var handler: Handler           //回主线程Handler
    lateinit var historyTimeOut: Runnable
    lateinit var OTASucceedHandler: Handler
    lateinit var OTASucceedRunnable: Runnable
    lateinit var D7D8Runnable: Runnable
    private lateinit var areaCountDownWindow: AreaCountDownWindow
    lateinit var setOutTimeRunnable: Runnable // 读参数项超时检测

    //===================================
    private lateinit var woperation: WriterOperation
    lateinit var D7Runnable: Runnable
    lateinit var D8Runnable: Runnable
    lateinit var timeRunnable: Runnable

    lateinit var areaAddWindowHint2: AreaAddWindowHint

    lateinit var safetyCode: String //历史输入安全密码
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow// 安全密码
    lateinit var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow

    //===================================
    private val iStartLication: Int            //读参数数据流起始地址
    private lateinit var view5: View

    private var isSendOTAFile = false
    private var getOTAAddrThread: GetOTAAddrThread? = null
    private var sendOTAAddrThread: SendOTAFileThread? = null



    internal fun checkSetTheResult(startLocation: Int, endLocation: Int, location: String) {
        if (sendLocation != 0) {
            //如果等于0表示不关注这条消息的回复
            if (writeReply && startLocation <= sendLocation && sendLocation <= endLocation) {
                getLoadingDialog().dismiss()
                if (location == "BROADCAST_WRITE_FORCESTART") {
                    // 强制重启
                    Log.e(TAG, "checkSetTheResult: ${DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().getNowCkDeviceInfoBean()!!.getIotId()]!!.getForceStart()}")
                    // A forced restart counts as done only when the device reports its force-start
                    // flag back as 0.
                    if (DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().getNowCkDeviceInfoBean()!!.getIotId()]!!.getForceStart() == 0){
                        showToast(getString(R.string.shezhi_chenggong))
                    }else{
                        showToast(getString(R.string.chongxing_chaoshi))
                    }
                }else if (location == "BROADCAST_BMS_ALI_DATA_80TOEF") {
                    // 80-ef
                    val i = DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().getNowCkDeviceInfoBean()!!.getIotId()]!!.getContentByteArrayByReadSet80toEF()[sendLocation - iStartLication]
                    // Success means the device now reports exactly the value that was written; any
                    // other value is shown as a timeout.
                    if (sendValue == i) {
                        Log.e(TAG, "checkSetTheResult:    +++++++")
                        showToast(getString(R.string.shezhi_chenggong))
                    }else{
                        showToast(getString(R.string.chongxing_chaoshi))
                    }
                }

                // Address 209 writes protocol type and communication mode together, so both
                // spinners must match the device state before success is shown.
                if (sendLocation == 209) {
                    //需要切换
                    if (view5.findViewById<CustomSpinner>(R.id.spiProtocolType).selectedItemPosition
                            == DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().getNowCkDeviceInfoBean()!!.getIotId()]!!.getStrProtocolType()) {
                        if (view5.findViewById<CustomSpinner>(R.id.spiCommunicationMode).selectedItemPosition
                                == DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().getNowCkDeviceInfoBean()!!.getIotId()]!!.getStrCommunicationMode()) {
                            showToast(getString(R.string.shezhi_chenggong))
                            Log.e(TAG, "checkSetTheResult:    -------")
                        } else {
                            showToast(getString(R.string.chongxing_chaoshi))
                        }
                    } else {
                        showToast(getString(R.string.chongxing_chaoshi))
                    }
                }
                // Clearing the timeout and the pending state here stops a late timeout toast, and
                // stops a second matching reply from being handled twice.
                handler.removeCallbacks(setOutTimeRunnable)
                sendLocation = 0
                sendValue = 0
                writeReply = false
                handler.removeCallbacks(timeRunnable)
            }
        }

    }

    /**
     * The password dialog is created once and reused; each call replaces its text and listener, so
     * only the latest location and value are sent.
     */
    internal fun sureCtrAction(iLocation: Int, iValue: Int, view: View, strMsg: String) {
        if (!this::areaAddWindowHint2.isInitialized)
            areaAddWindowHint2 = AreaAddWindowHint(getMContext(), R.style.dialog_style)
        areaAddWindowHint2.updateContent(strMsg)
        areaAddWindowHint2.setListener(object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(editText: String) {
                checkedPwd(iLocation, iValue, view)
                // Address 0xf0 restarts the device, so the main control screen is closed right
                // after the write is handed off.
                if (iLocation == 0xf0) {
                    showToast("重启成功")
                    val mainControlActivity = WIFIMainControlActivity.getInstance()
                    mainControlActivity?.finish()
                }
            }
        })
        areaAddWindowHint2.show()
    }

    /**
     * The firmware image is copied out of the assets to a file first, because the send thread
     * reads it from a File.
     */
    private fun startSendFile(iStartAddr: Int) {
        isSendOTAFile = true
        val filePath = MiscUtil.copyAssetGetFilePath("2118.bin", getMContext())
        val file = File(filePath)
        // Progress goes back through handler to the main thread; the last argument, 500, is passed
        // through to the send thread as given.
        sendOTAAddrThread = SendOTAFileThread(
                handler, woperation,
                HomeFragment.getInstance().getNowCkDeviceInfoBean()!!.getIotId(), file, iStartAddr, 500)
        sendOTAAddrThread?.start()
    }

    fun getHandler(): Handler {
        return handler
    }

    private var sendEmailWindowHint: SendEmailWindowHint? = null
    fun sendEmailWindow() {
        // A new dialog is built on every call, so the isShowing check below only sees this fresh
        // instance.
        sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang), SendEmailWindowHint.PeriodListener { })
        sendEmailWindowHint?.let {
            if (it.isShowing) {
                return
            }
            sendEmailWindowHint!!.show()
        }
    }

    fun hideInputMethodManager(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Pending runnables are removed so none fires on a destroyed activity; OTA threads are stopped
     * through both their run flag and an interrupt, in case they are blocked.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The receiver must have been registered before this point, or unregisterReceiver throws.
        unregisterReceiver(broadcastReceiver)
        OTASucceedHandler.removeCallbacks(OTASucceedRunnable)
        getMHandler().removeCallbacks(historyTimeOut)
        getMHandler().removeCallbacks(D7D8Runnable)
        EventBus.getDefault().unregister(this)
        if (getOTAAddrThread != null) {
            getOTAAddrThread!!.isRun = false
            getOTAAddrThread?.interrupt()
        }
        if (sendOTAAddrThread != null) {
            sendOTAAddrThread!!.isRun = false
            sendOTAAddrThread?.interrupt()
        }
        if (getLoadingDialog().isShowing) {
            getLoadingDialog().dismiss()
        }
        // areaCountDownWindow is lateinit; reaching this line before it is assigned throws.
        areaCountDownWindow.dismiss()
        handler.removeCallbacks(setOutTimeRunnable)
        if (getLoadingDialog().isShowing) {
            getLoadingDialog().dismiss()
        }
        handler.removeCallbacks(timeRunnable)
    }

    //关闭spinner
    fun hideSpinnerDropDown(spinner: Spinner) {
        try {
            // Spinner has no public call to close its drop-down, so the hidden
            // onDetachedFromWindow is invoked by reflection; any failure is only logged and the
            // drop-down stays open.
            val method = Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
            method.isAccessible = true
            method.invoke(spinner)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //历史版本
    fun getSecurityCode() {
        areaSecurityCodeWindow = AreaSecurityCodeWindow(getMContext(), R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
            override fun refreshListener(editText: String) {
                // The entered code is kept in safetyCode for later use once the firmware info
                // request has been sent.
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
        // The loading dialog is dismissed on both success and failure, so it never stays up after
        // the request ends.
        getLoadingDialog().show()
        HttpHelperByUser.getInstance().getFirmwareInfoByValue(DemoApplication.getInstance().getLanguage(), this,
                strCode, "", "", object : HttpHelperByUser.HttpHelperCallBack {
            override fun onSuccess(result: String) {
                getLoadingDialog().dismiss()
            }

            override fun onFailure(error: String) {
                getLoadingDialog().dismiss()
            }
        })
    }

    internal fun sureUpgradeByNow(strUpgradeMsg: String, dataBean: ResultFirmwareInfo.DataBean) {
        areaDownloadFirmwareWindow = AreaDownloadFirmwareWindow(this@WIFISetValueActivity, R.style.ASlideDialog, strUpgradeMsg, object : AreaDownloadFirmwareWindow.PeriodListener {
            override fun refreshListener() {
                // The sync request carries the chosen firmware data for the device currently
                // selected on the home screen; a null selection throws here.
                DemoApplication.getInstance().RequestSyncDataByIotId(HomeFragment.getInstance().getNowCkDeviceInfoBean()!!.getIotId(), dataBean)
                showToast("指令已发出")
            }

            override fun cancelListener() {}
        })
        areaDownloadFirmwareWindow.show()
    }
}

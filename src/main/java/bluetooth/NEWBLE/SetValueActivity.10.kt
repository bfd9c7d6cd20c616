package bluetooth.NEWBLE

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
import bluetooth.view.SendEmailWindowHint
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.BaseActivity
import java.io.File

class SetValueActivity : BaseActivity() {
    private var isSendOTAFile = false
    var getOTAAddrThread: GetOTAAddrThread? = null
    var sendOTAAddrThread: SendOTAFileThread? = null

    val iStartLication = 0

    private var sendValue = 0
    private var sendLocation = 0

    private var writeReply = false

    lateinit var areaAddWindowHint2: AreaAddWindowHint
    private lateinit var areaCountDownWindow: AreaCountDownWindow

    private val loadlingrunnabale = Runnable {
        if (getLoadingDialog().isShowing) {
            getLoadingDialog().dismiss()
        }
        // For locations 0xd7, 0xd8 and 0xfe the countdown window is dismissed and no timeout toast
        // is shown; all other locations report a timeout.
        if (sendLocation == 0xd7 || sendLocation == 0xd8 || sendLocation == 0xfe) {
            areaCountDownWindow.dismiss()
        } else {
            if (getLoadingDialog().isShowing) {
                getLoadingDialog().dismiss()
            }
            showToast("操作超时")
        }
    }

    private var broadcastReceiver: BroadcastReceiver? = null
    private val iUpdateLog = 0
    private val iUpdateStop = 0
    private val iRecvLog = 2
    private val iSendFile = 1


    /**
     * The callback returns false, so a message handled here is not treated as consumed.
     */
    private val handler = Handler(Handler.Callback {
        when (it.what) {
            // iUpdateLog and iUpdateStop are both 0, so a what of 0 always matches the first
            // branch; neither branch does anything.
            iUpdateLog -> {
            }
            iUpdateStop -> {
            }
            iRecvLog -> {
                getOTAVersion()
            }
            iSendFile -> {
                // An iSendFile message must carry an Int in obj, or the cast throws.
                val iLocation = it.obj as Int;
                sendBuData(iLocation, VALUE_MIN)
            }
        }
        false
    })
    private lateinit var woperation: WriterOperation

    private lateinit var OTASucceedHandler: Handler;
    private lateinit var OTASucceedRunnable: Runnable;
    private lateinit var historyTimeOut: Runnable

    private var D7SendSum: Int = 0

    private lateinit var D7Runnable: Runnable
    private lateinit var D8Runnable: Runnable
    private lateinit var D1D2Runnable: Runnable
    private lateinit var setOutTimeRunnable: Runnable
    private lateinit var timeRunnable: Runnable

    // Compares the value read back from the device with the value last written and reports the outcome.
    fun checkSetTheResult(startLocation: Int, endLocation: Int, location: String) {


        // Verification runs only while a write is pending: sendLocation must be nonzero and
        // writeReply set, so a read that arrives with no outstanding write is ignored.
        if (sendLocation != 0 && writeReply) {
            // The pending location must fall inside the range this read covers; otherwise the
            // reply belongs to another block and the pending write stays open.
            if (startLocation <= sendLocation && sendLocation <= endLocation) {
                var sendResult = 0
                if(location == "BROADCAST_RECVPIPE_TYPE_SETINFO"){
                    // The read-back buffer is indexed by the location itself because
                    // iStartLication is 0, so a location past the buffer length throws. The device
                    // state entry for the selected address must exist or the !! throws.
                    sendResult = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[sendLocation - iStartLication].toInt()
                    Log.e("checkSetTheResult", ":验证ef-ef $sendLocation///$sendResult")
                }else  if(location == "BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE"){
                    // Communication mode and protocol type are each formatted as four hex digits
                    // and joined, so both together form one 32-bit value to compare against
                    // sendValue.
                    var strvalue=String.format("%04X",DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strCommunicationMode)+
                            String.format("%04X",DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strProtocolType)
                    // An all-FFFFFFFF read is mapped to the fixed value 65539 instead of being
                    // parsed, so a write of 65539 counts as matching it.
                    sendResult = if(strvalue.equals("FFFFFFFF",true)){
                        65539
                    }else{
                        strvalue.toInt(16)
                    }

                    Log.e("checkSetTheResult", ":验证ef-ef+++++++ $sendLocation///$sendResult")
                }else  if(location == "BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET"){
                    Log.e("checkSetTheResult", ":验证ef-ef --------$sendLocation///0")
                    // This block starts at 0xcc, so location 0xce reads index 2 of
                    // contentByteArrayByReadSetCCtoD0.
                    sendResult = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSetCCtoD0[sendLocation - 0xcc].toInt()
                }else if(location == "BROADCAST_READ_CALEFACTION"){
                    Log.e("checkSetTheResult", ":验证ef-ef *******$sendLocation///0")
                    val strCalefaction = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strCalefaction
                    // An empty calefaction string is treated as 0 rather than parsed, since
                    // toInt(16) on an empty string throws.
                    sendResult =if(strCalefaction!=""){
                        DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.strCalefaction.toInt(16)
                    }else{
                        0
                    }
                }
                else if(location == "BROADCAST_READ_BLE_DF_EF"){
                    sendResult = DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[sendLocation - iStartLication].toInt()
                    Log.e("checkSetTheResult", ":验证ef-ef ///////$sendValue///$sendResult")
                }

                getLoadingDialog().dismiss()
                // A location whose read type matches none of the branches leaves sendResult at 0,
                // so only a written value of 0 reports success.
                if (sendValue == sendResult) {
                    showToast(getString(com.aliyun.iot.demo.R.string.shezhi_chenggong))
                } else {
                    showToast(getString(com.aliyun.iot.demo.R.string.chongxing_chaoshi))
                }
                // Clearing the timeout before resetting state keeps setOutTimeRunnable from
                // reporting a timeout for a write that already got its answer.
                handler.removeCallbacks(setOutTimeRunnable)
                sendLocation = 0
                sendValue = 0
                writeReply = false
                // timeRunnable is removed before being posted again, so repeated replies leave one
                // pending run, one second later.
                handler.removeCallbacks(timeRunnable)
                handler.postDelayed(timeRunnable, 1000)
            }
        }
    }

    fun sureCtrAction(iLocation: Int, iValue: Int, view: View, strMsg: String) {

        // The hint window is created once and reused; later calls only change its text and
        // listener.
        if (!this@SetValueActivity::areaAddWindowHint2.isInitialized) {
            areaAddWindowHint2 = AreaAddWindowHint(mContext, R.style.dialog_style)
        }
        areaAddWindowHint2.updateContent(strMsg)

        areaAddWindowHint2.setListener(object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(string: String) {

                checkedPwd(iLocation, iValue, view)
                // Location 0xf0 also finishes MainControlActivity after the password check, so
                // that screen is not left open after a restart.
                if (iLocation == 0xf0) {
                    showToast("重启成功")
                    MainControlActivity.getInstance()?.finish()
                }
            }
        })
        areaAddWindowHint2.show()

    }



    private fun startSendFile(iStartAddr: Int) {

        isSendOTAFile = true
        // The OTA image is copied from the assets to a file path before the send thread reads it;
        // 500 is passed to the thread together with the start address.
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


    fun getIUpdateLog(): Int {
        return iUpdateLog
    }

    fun getIUpdateStop(): Int {
        return iUpdateStop
    }

    fun getIRecvLog(): Int {
        return iRecvLog
    }

    fun getISendFile(): Int {
        return iSendFile
    }

    public fun getHandler(): Handler {
        return handler
    }




    fun getOTASucceedHandler(): Handler {
        return OTASucceedHandler
    }

    fun setOTASucceedHandler(OTASucceedHandler: Handler) {
        this.OTASucceedHandler = OTASucceedHandler
    }

    fun getOTASucceedRunnable(): Runnable {
        return OTASucceedRunnable
    }

    fun setOTASucceedRunnable(OTASucceedRunnable: Runnable) {
        this.OTASucceedRunnable = OTASucceedRunnable
    }

    fun getHistoryTimeOut(): Runnable {
        return this.historyTimeOut
    }

    fun setHistoryTimeOut(historyTimeOut: Runnable) {
        this.historyTimeOut = historyTimeOut
    }

    private var sendEmailWindowHint: SendEmailWindowHint? = null

    fun sendEmailWindow() {
        sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang), SendEmailWindowHint.PeriodListener {
        })
        // A new window is created on every call, so this check looks at the fresh instance and not
        // at one already showing.
        if (sendEmailWindowHint!!.isShowing) {
            return
        }
        sendEmailWindowHint!!.show()
    }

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

    fun hideInputMethodManager(view: View) {
        //隐藏软键盘
        var imm: InputMethodManager = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy expects every lateinit runnable, handler and areaCountDownWindow to be set and
        // a receiver to be registered; if any is missing, the teardown throws before reaching the
        // later steps.
        unregisterReceiver(broadcastReceiver)
        OTASucceedHandler.removeCallbacks(OTASucceedRunnable)
        mHandler.removeCallbacks(historyTimeOut)
        handler.removeCallbacks(D7Runnable)
        handler.removeCallbacks(D8Runnable)
        mHandler.removeCallbacks(D1D2Runnable)
        // The OTA threads are stopped through isRun as well as interrupt, so a thread that is not
        // blocked also ends its loop.
        if (getOTAAddrThread != null) {
            getOTAAddrThread?.isRun = false;
            getOTAAddrThread?.interrupt();
        }
        if (sendOTAAddrThread != null) {
            sendOTAAddrThread?.isRun = false;
            sendOTAAddrThread?.interrupt();
        }
        if (getLoadingDialog().isShowing) {
            getLoadingDialog().dismiss()
        }
        areaCountDownWindow.dismiss()
        handler.removeCallbacks(setOutTimeRunnable)
        if (getLoadingDialog().isShowing) {
            getLoadingDialog().dismiss()
        }
        handler.removeCallbacks(timeRunnable)
        mHandler.removeCallbacks(loadlingrunnabale)
    }

    fun hideSpinnerDropDown(spinner: Spinner) {

        try {
            // Spinner has no public method to close its drop-down, so its onDetachedFromWindow is
            // called through reflection. Any failure is only printed.
            val method = Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
            method.isAccessible = true
            method.invoke(spinner)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}

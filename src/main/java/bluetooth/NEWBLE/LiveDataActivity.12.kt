package bluetooth.NEWBLE

import android.util.Log
import bluetooth.view.AreaCountDownWindow
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.BaseActivity
import java.util.Timer

class LiveDataActivity : BaseActivity() {

    /**
     * Only dismissed in onDestroy; being lateinit, it must be assigned before the activity is
     * destroyed or dismiss() throws.
     */
    private lateinit var areaCountDownWindow: AreaCountDownWindow
    lateinit var timer: Timer
    private var historyTimeOut: Runnable? = null
    private var OTARetryRunnable: Runnable? = null
    private var getchisgmosrunnable: Runnable? = null
    private var checkOTAStateRunnable: Runnable? = null
    private var checkDateManufactureAndSNCodeRunnable: Runnable? = null
    private var sendOTABinTime: Timer? = null

    private lateinit var runnableSendUpgradeOver: Runnable

    companion object {
        /**
         * Holds the last created activity; instance throws until it is assigned and keeps
         * returning it after onDestroy.
         */
        lateinit var liveDataActivity: LiveDataActivity
        val instance: LiveDataActivity
            get() = liveDataActivity
    }
    private fun stopTimer() {
        timer.cancel()
        Log.d("MainActivity", "醒醒！！！")
    }
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
        mHandler.removeCallbacks(historyTimeOut)
        mHandler.removeCallbacks(OTARetryRunnable)
        mHandler.removeCallbacks(checkOTAStateRunnable)
        mHandler.removeCallbacks(checkDateManufactureAndSNCodeRunnable)
        // Being lateinit, this must be assigned before onDestroy or this line throws; the nullable
        // runnables above are passed as-is.
        mHandler.removeCallbacks(runnableSendUpgradeOver)
        areaCountDownWindow.dismiss()
        // The timer is nulled after cancel so a repeated onDestroy does not cancel it twice.
        if (sendOTABinTime != null) {
            sendOTABinTime!!.cancel()
            sendOTABinTime = null
        }
        // Clear the cached SN code of the currently selected device
        if (DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address] != null &&
                DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.sNCode.length > 1
        ) {
            // Blanked only when longer than one character; a missing entry or empty code is left
            // untouched.
            DataAnalysisHelper.getDeviceStateMap()[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.sNCode =
                ""
        }
        mHandler.removeCallbacks(getchisgmosrunnable)
    }

}

package bluetooth.wifiActivity

import android.util.Log
import bluetooth.bean.OTAReportInfo
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.LoadingDialog
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smart.datalibrary.data.http.HttpHelper
import com.smartIPandeInfo.data.WIFIMessageInfo
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import alterio.BaseActivity
import alterio.HomeFragment

/**
 * Screen for live data and OTA upgrade progress of the device currently selected in HomeFragment,
 * driven by WIFIMessageInfo events on the main thread.
 */
class WIFILiveDataActivity : BaseActivity() {
    private var firsttag = 0
    var loading: LoadingDialog? = null
    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint
    private val lTimeOut: Long = 0
    private var otaTimer: Timer = Timer()

    // 创建一个放电线程
    var getchisgmosrunnable: Runnable = Runnable {
        EventBus.getDefault().register(WIFILiveDataActivity::class.java)
        while (true) {
            if (isSendMos) {
                getchosgingmos()
            }
            try {
                Thread.sleep(8000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(wifiMessageInfo: WIFIMessageInfo) {
        val strIotID = wifiMessageInfo.strIotID
        // Messages from any other device are ignored, so one screen only tracks the selected
        // device; this throws if no device is selected.
        if (strIotID != HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId) {
            return
        }
        val iCode = wifiMessageInfo.iCode
        when (iCode) {
            // firsttag makes the send timer start only on the first such message for the life of
            // this instance.
            20752 -> if (firsttag == 0) {
                WIFIMainControlActivity.getInstance().startSendTimer(true)
                firsttag = 1
            }
            62976 -> {
                val iParam = wifiMessageInfo.iParam
                if (iParam == 1) {
                    loading!!.showAndMsg("升级中!")
                } else if (iParam == 3 || iParam == 4) {
                        if (!checkBMSOTAWindowHint.isShowing) {
                            checkBMSOTAWindowHint.show()
                        }
                    }
                // The same reply is sent for every iParam value, including values that open no
                // dialog.
                val strData: String? = CreateCtrDataHelper.getBinOTAData("0F05", "0002", "00000000")
                DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, strData)
                // This sleep blocks the main thread for 2 seconds, since the handler runs with
                // ThreadMode.MAIN.
                Thread.sleep(2000)
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
            65522 -> updateGradeState(wifiMessageInfo.objects as OTAReportInfo)
        }
    }

    private fun startOTATimeOut(isStart: Boolean) {
        // A cancelled Timer cannot be scheduled again, so a new Timer is created each time the
        // timeout is restarted.
        otaTimer.cancel()
        if (isStart) {
            otaTimer = Timer()
            otaTimer.schedule(object : TimerTask() {
                override fun run() {
                    // The upgrade stopped reporting in time: close the progress dialog
                    runOnUiThread {
                        if (loading!!.isShowing) {
                            loading!!.dismiss()
                        }
                        WIFIMainControlActivity.getInstance().startSendTimer(true)
                    }
                }
            }, lTimeOut)
        }
    }

    fun updateGradeState(otaReportInfo: OTAReportInfo) {
        val state = otaReportInfo.upgrade_state
        val step = otaReportInfo.step
        // The states map as follows: 0 preparing, 1 in progress with step as a percent, 2 success,
        // 3 upgrade failed, 4 download failed. Every end state cancels the timeout, closes the
        // dialog and restarts the send timer.
        when (state) {
            1 -> {
                startOTATimeOut(true)
                loading!!.showAndMsg("升级中：" + step + "%")
            }
            2 -> {
                startOTATimeOut(false)
                if (loading!!.isShowing) {
                    loading!!.dismiss()
                }
                showToast("恭喜你，升级成功！")
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
            3 -> {
                startOTATimeOut(false)
                if (loading!!.isShowing) {
                    loading!!.dismiss()
                }
                showToast("升级失败！" + otaReportInfo.desc)
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
            4 -> {
                startOTATimeOut(false)
                if (loading!!.isShowing) {
                    loading!!.dismiss()
                }
                showToast("下载失败！" + otaReportInfo.desc)
                WIFIMainControlActivity.getInstance().startSendTimer(true)
            }
            0 -> {
                startOTATimeOut(true)
                loading!!.showAndMsg("准备升级...")
            }
            else -> {}
        }
    }

    fun getchosgingmos() {
        HttpHelper.getInstance().getdischargemos(DemoApplication.getInstance().language, DataAnalysisHelper.getDeviceStateMap()[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.snCode, false,
            object : HttpHelper.HttpCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    Log.e("TAG", "onSuccess: 获取放电mos状态同步$strResultInfo")
                    // isSended is set only on success; errors are ignored, so the next try is the
                    // loop's next 8-second pass.
                    isSended = true
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {}
            })
    }

    companion object {
        /**
         * This must be assigned before getInstance is called, or it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var liveDataActivity: WIFILiveDataActivity
        fun getInstance(): WIFILiveDataActivity {
            return liveDataActivity
        }
    }
}

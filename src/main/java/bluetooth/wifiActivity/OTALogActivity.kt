/*
 * Shows firmware upgrade progress and the result for one device. The device ID, name and firmware
 * data arrive as intent extras and fill the info text. initListeners registers with EventBus, then
 * one second later resets the view and asks DemoApplication to send the upgrade request. Device
 * reports come in through onReceiveMessageInfo, are filtered by IoT ID, and drive
 * updateGradeState, which switches among the wait, fail and success panels. A 30 s timer shows a
 * timeout failure if no further report arrives; it is restarted by each prepare or progress report
 * and cancelled by success, failure or destroy.
 */
package bluetooth.wifiActivity

import android.view.View
import android.widget.LinearLayout

import bluetooth.bean.OTAReportInfo

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.smartIPandeInfo.data.WIFIMessageInfo

import java.util.Timer
import java.util.TimerTask

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import alterio.BaseActivity
import alterio.data.ResultFirmwareInfo

/**
 * 固件升级日志记录（添加进度，结果页面）
 */
class OTALogActivity : BaseActivity() {
    private val tvUpdateInfo by lazy { findViewById<TextView>(R.id.tvUpdateInfo) }
    private val tvConfirm by lazy { findViewById<TextView>(R.id.tvConfirm) }
    private val tvCancel by lazy { findViewById<TextView>(R.id.tvCancel) }
    private val tvRetry by lazy { findViewById<TextView>(R.id.tvRetry) }
    private val tvResult by lazy { findViewById<TextView>(R.id.tvResult) }
    private val tvFailInfo by lazy { findViewById<TextView>(R.id.tvFailInfo) }
    private val tvProgress by lazy { findViewById<TextView>(R.id.tvProgress) }
    private val llWaitHint by lazy { findViewById<LinearLayout>(R.id.llWaitHint) }
    private val llFail by lazy { findViewById<LinearLayout>(R.id.llFail) }
    private val llSuccess by lazy { findViewById<LinearLayout>(R.id.llSuccess) }
    private val progressBar1 by lazy { findViewById<ProgressBar>(R.id.progressBar1) }
    private val gifWait by lazy { findViewById<ImageView>(R.id.gifWait) }

    /**
     * This is reassigned on each restart because a cancelled java.util.Timer cannot schedule
     * again; only startOTATimeOut replaces it.
     */
    private var timer = Timer()
    /**
     * This is the timeout in milliseconds (30 s) allowed between reports before the timeout
     * failure view is shown.
     */
    private val lTimeOut: Long = 30000

    /**
     * It is set from the jsonFirmwareInfo extra in initDatum and must be set before the delayed
     * request in initListeners reads it.
     */
    private lateinit var dataBean: ResultFirmwareInfo.DataBean
    private var strNowDevIotId = ""
    private var strNowDevName = ""

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_otalog)
    }

    override fun initDatum() {
        super.initDatum()
        // The IoT ID both filters incoming EventBus messages and names the target of every upgrade
        // request.
        strNowDevIotId = intent.getStringExtra("strNowDevIotId").toString()
        strNowDevName = intent.getStringExtra("strNowDevName").toString()
        dataBean = intent.getSerializableExtra("jsonFirmwareInfo") as ResultFirmwareInfo.DataBean

        val fileSize = dataBean.fileSize
        var remarks = dataBean.remarks
        // Missing or empty remarks fall back to a default update-content text.
        if (remarks == null || remarks == "") {
            remarks = "修复已知bug"
        }
        // The size is converted from bytes to megabytes with two decimals; for example, 3145728
        // bytes gives "3.00MB".
        var strFileSize = String.format("%.2f", fileSize / 1024f / 1024f) + "MB"
        // The current version line always shows the fixed text V--; only the latest version comes
        // from the firmware data.
        var strInfo = "1.设备ID：$strNowDevName\n2.当前版本：V--" +
                "\n3.最新版本：V${dataBean.versions}\n4.文件大小：$strFileSize" +
                "\n5.更新内容：${remarks}"
        tvUpdateInfo.text = strInfo
    }

    override fun initListeners() {
        super.initListeners()
        // 接收设备回传参数
        EventBus.getDefault().register(this)

        // EventBus registration happens before this post, so reports for this device are already
        // received when the delayed request runs 1000 ms later.
        mHandler.postDelayed({
            otaLogInfo("请求升级...")

            // 升级进度重置
            updateGradeState(OTAReportInfo())
            DemoApplication.getInstance().RequestSyncDataByIotId(strNowDevIotId, dataBean)
        }, 1000)

        tvConfirm.setOnClickListener {
            finish()
        }

        tvCancel.setOnClickListener {
            finish()
        }

        // Retry repeats the same reset and request as the initial call, but runs at once, with no
        // delay.
        tvRetry.setOnClickListener {
            otaLogInfo("请求升级...")

            // 升级进度重置
            updateGradeState(OTAReportInfo())
            DemoApplication.getInstance().RequestSyncDataByIotId(strNowDevIotId, dataBean)
        }
    }

    /**
     * 固件升级日志记录
     */
    private fun otaLogInfo(strLogin: String) {
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread, so views are changed directly;
     * messages for other devices are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(wifiMessageInfo: WIFIMessageInfo) {
        if (wifiMessageInfo.strIotID != strNowDevIotId) {
            return
        }
        when (wifiMessageInfo.iCode) {
            // 设备上报的升级进度（Dev_Mcu_Ota_Report）
            65522 -> {
                val otaReportInfo = wifiMessageInfo.objects as OTAReportInfo
                updateGradeState(otaReportInfo)
            }

            // MCU 升级状态
            62976 -> {
                // For the MCU status code, iParam values 0 and 1 are only logged; any other value
                // does nothing.
                when (wifiMessageInfo.iParam) {
                    0 -> otaLogInfo("mcu状态：未升级")
                    1 -> otaLogInfo("mcu状态：升级中")
                }
            }
        }
    }

    /**
     * 升级超时定时器
     */
    private fun startOTATimeOut(isStart: Boolean) {
        // The pending timeout is always cancelled first, so at most one countdown is running;
        // passing true starts a fresh 30 s countdown.
        timer.cancel()
        if (isStart) {
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // A TimerTask runs on the timer's own thread, so the timeout view changes are
                    // posted to mHandler.
                    mHandler.post {
                        otaLogInfo("升级超时...")
                        findViewById<LinearLayout>(R.id.llWaitHint).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llFail).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llSuccess).visibility = View.GONE
                        tvResult.text = "升级超时！"
                        tvFailInfo.text = "超时未返回升级结果,该功能暂未开放"
                    }
                }
            }, lTimeOut)
        }
    }

    /**
     * 升级状态更新
     */
    private fun updateGradeState(otaReportInfo: OTAReportInfo) {
        // upgrade_state picks the view: 0 means prepare, 1 in progress, 2 success, 3 upgrade
        // failed and 4 download failed; any other value changes nothing.
        var upgrade_state = otaReportInfo.upgrade_state
        var step = otaReportInfo.step

        when (upgrade_state) {
            0 -> {
                // Prepare and progress reports restart the timeout, so the 30 s counts from the
                // latest report rather than from the first request.
                startOTATimeOut(true)
                otaLogInfo("准备升级...")
                llWaitHint.visibility = View.VISIBLE
                llFail.visibility = View.GONE
                llSuccess.visibility = View.GONE
                tvResult.text = "准备升级..."
                progressBar1.progress = 0
                tvProgress.text = "0%"
                gifWait.setImageResource(R.drawable.img_wait_animation4)
            }
            1 -> {
                startOTATimeOut(true)
                otaLogInfo("升级中：${step}%")
                llWaitHint.visibility = View.VISIBLE
                llFail.visibility = View.GONE
                llSuccess.visibility = View.GONE
                tvResult.text = "升级中..."
                // step is shown as the percentage; for example, step 45 sets the bar progress to
                // 45 and the text to "45%". step must be non-null here.
                progressBar1.progress = step!!
                tvProgress.text = step.toString() + "%"
            }
            2 -> {
                // The final states stop the timeout so it cannot later replace the result view
                // with the timeout failure.
                startOTATimeOut(false)
                otaLogInfo("恭喜你，升级成功！")
                llWaitHint.visibility = View.GONE
                llFail.visibility = View.GONE
                llSuccess.visibility = View.VISIBLE
                tvResult.text = "恭喜你，升级成功！"
                progressBar1.progress = 100
                tvProgress.text = "100%"
                gifWait.setImageResource(R.drawable.img_add_success)
            }
            3 -> {
                startOTATimeOut(false)
                otaLogInfo("升级失败！${otaReportInfo.desc}")
                llWaitHint.visibility = View.GONE
                llFail.visibility = View.VISIBLE
                llSuccess.visibility = View.GONE
                tvResult.text = "升级失败！"
                tvFailInfo.text = "${otaReportInfo.desc}"
                gifWait.setImageResource(R.drawable.img_add_fail)
            }
            4 -> {
                startOTATimeOut(false)
                otaLogInfo("下载失败！${otaReportInfo.desc}")
                llWaitHint.visibility = View.GONE
                llFail.visibility = View.VISIBLE
                llSuccess.visibility = View.GONE
                tvResult.text = "下载失败！"
                tvFailInfo.text = "${otaReportInfo.desc}"
                gifWait.setImageResource(R.drawable.img_add_fail)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled so it cannot fire after the activity is gone, and EventBus is
        // unregistered to match the register call in initListeners.
        startOTATimeOut(false)
        EventBus.getDefault().unregister(this)
    }
}

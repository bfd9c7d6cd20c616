/*
 * Hosts a bottom tab bar whose pages are child activities run inside a LocalActivityManager, with
 * each page's decor view cached in hashMapViews and swapped into one container. While the activity
 * is resumed, a Handler loop sends a read command to the selected BLE device every five seconds,
 * and a SETINFO broadcast triggers two more reads while the live-data page is shown. EventBus
 * MessageWrap events report the link state, and a drop for the selected device shows a disconnect
 * dialog unless an OTA upgrade is running. The third tab opens either a password page or the
 * balance page, depending on isPagePwdChecked, and checkPwdType records which page
 * openPageAfterPwd should open afterwards.
 */
package bluetooth.NEWBLE

import android.Manifest
import android.app.LocalActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import bluetooth.PermissionsActivity
import bluetooth.SharedPreferencesUtil
import bluetooth.view.AreaAddWindowHint

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.MessageWrap

import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import util.GetPermissions
import util.Utils

class MainControlActivity : BaseActivity() {

    var isDeveloperMode = false //是否开发者模式
    private var onLifeCycleListener: OnLifeCycleListener? = null
    /**
     * Page number last passed to switchActivityByNumber: 1 live data, 2 set value, 3 password
     * before balance, 4 balance, 5 password before set value. The SETINFO broadcast only sends
     * reads when this is 1.
     */
    var NowShowViewNumber = 1
    private var permissionsDialog: BlueWindowHint? =
        null// 权限提示弹窗
    var isOTAing = false // app是否正在远程升级

    /**
     * Assigned in onCreate before getPermissions is built, so checkPermissions and
     * startPermissionsActivity must not run before onCreate.
     */
    lateinit var PERMISSIONS: Array<String>
    private var REQUEST_CODE: Int = 0
    private var getPermissions: GetPermissions? = null
    var checkPwdType = 1 // 点击的密码按钮的类型，1是主动均衡，2是参数设置
    var powerManager: PowerManager? = null
    var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        Log.e("TAG", "setOnItemStateClick: 测试连接速度，到达下个页面，开始准备初始化页面")
        setContentView(R.layout.activity_main_control)
        // Registered first so getEventMessage can receive link events; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // 读取是否开启开发者模式
        val spm =
            getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE)
        isDeveloperMode = SharedPreferencesUtil.queryBooleanValue(spm, "IS_DEVELOPER_CHECKED")
        // The static instance is set before any child page is started below, so getInstance()
        // already returns this activity while those pages are created.
        mainControlActivity = this

        // singleMode is true, and the saved state is forwarded to the hosted children; onResume
        // and onDestroy dispatch the matching lifecycle calls to them.
        mactivityManager = LocalActivityManager(this, true)
        mactivityManager!!.dispatchCreate(savedInstanceState)
        // 获取PowerManager对象
        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // 创建一个WakeLock对象
        wakeLock =
            powerManager!!.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Lock"
            ).apply {
                // Not reference counted, so a single release undoes any number of acquires.
                setReferenceCounted(false)
            }
        initUI()
        switchActivityByNumber(1)
        bindReceiver()
        // On API 33 and above the list is empty, so GetPermissions has nothing to check; below 33
        // it asks for storage read/write and wake lock.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = arrayOf()
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = arrayOf()
        } else {
            PERMISSIONS = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK
            )
        }
        // Must follow the PERMISSIONS assignment, because GetPermissions is built from that array.
        getPermissions = GetPermissions(this, PERMISSIONS)
    }

    /**
     * Listens for the five actions that broadcastReceiver handles; onDestroy unregisters the
     * receiver.
     */
    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        intentFilter.addAction("BROADCAST_SEND_TIMEOUT")
        intentFilter.addAction("BROADCAST_SEND_RESULT")
        intentFilter.addAction("AutoDisconnectDevice")
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, intentFilter)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(messageWrap: MessageWrap) {
        //监听包含指定蓝牙返回值的messageWrap对象
        val msgCode = messageWrap.msgCode
        // msgCode is compared to the selected device's address case-insensitively, so events for
        // any other device are ignored; blState false is treated as a lost link.
        if (msgCode.equals(ConnectTypeActivity.getInstance().nowSelectDevice.address, true)) {
            if (!messageWrap.blState) {
                // 正在OTA升级时，即使断开蓝牙也不弹出断开提示
                if (isOTAing) return
                val blueWindowHint = BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
                    object : BlueWindowHint.PeriodListener{
                        // Both buttons do the same thing: they leave this screen and set
                        // isReconnect on ConnectTypeActivity.
                        override fun confirmListener() {
                            onBackPressed()
                            ConnectTypeActivity.getInstance().isReconnect = true
                        }

                        override fun cancelListener() {
                            onBackPressed()
                            ConnectTypeActivity.getInstance().isReconnect = true
                        }
                    }, getString(R.string.lianjie_duankai), true)
                // The dialog only appears while this activity is on top of the task.
                if (Utils.isActivityTop(MainControlActivity::class.java, mContext)) {
                    if (!blueWindowHint.isShowing)
                        blueWindowHint.show()
                }
            }
        }
    }
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // 处理接收到的广播事件
            val action: String? = intent.action
            // A null action matches no branch, because String?.equals returns false for a null
            // receiver. Only SETINFO does any work; the other branches accept their action and do
            // nothing.
            when {
                action.equals("BROADCAST_RECVPIPE_TYPE_RUNINFO", ignoreCase = true) -> {
                }

                action.equals("BROADCAST_RECVPIPE_TYPE_SETINFO", ignoreCase = true) -> {
                    if (NowShowViewNumber == 1) {
                        Log.e( "MainControlActivity",
                            "开始查询实时运行数据！！！"
                        )
                        // timerReadData is non-null only between startSendTimer(true) and
                        // startSendTimer(false), so these two reads go out only while the periodic
                        // loop is on. They are sent in this order, and nothing is sent if the
                        // selected address has no entry in bleCombination.
                        val ctrdata = CreateCtrDataHelper.getReadDataByLocNumber(231, 8)
                        val ctrdata2 = CreateCtrDataHelper.getReadDataByLocNumber(0, 62)
                        if (timerReadData != null) {
                            ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(
                                ctrdata
                            )
                            ConnectTypeActivity.getInstance().bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(
                                ctrdata2
                            )
                        }
                    }
                }

                action.equals("BROADCAST_RECVPIPE_TYPE_PWD", ignoreCase = true) -> {

                }

                action.equals("BROADCAST_SEND_TIMEOUT", ignoreCase = true) -> {

                }

                action.equals("BROADCAST_SEND_RESULT", ignoreCase = true) -> {

                }
            }
        }
    }

    /**
     * Tabs 1 and 2 switch pages and restart the send loop. Tab 3 goes through
     * checkCtrPwdToJunHeng, which decides between the password page and the balance page.
     */
    fun initUI() {
        findViewById<LinearLayout>(R.id.rlItem1).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (NowShowViewNumber != 1) {
                    switchActivityByNumber(1)
                    // Stopping before starting clears any pending timerRunnable, so only one loop
                    // runs, and the first send comes one second after the tap.
                    startSendTimer(false)
                    startSendTimer(true)
                }
            }
        })
        findViewById<LinearLayout>(R.id.rlItem2).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (NowShowViewNumber != 2) {
                    switchActivityByNumber(2)

                    startSendTimer(false)
                    startSendTimer(true)
                }
            }
        })

        findViewById<LinearLayout>(R.id.rlItem3).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The password or balance page is chosen by isPagePwdChecked.
                if (NowShowViewNumber != 3) {
                    checkCtrPwdToJunHeng()
                }
            }
        })
    }

    /**
     * Sets checkPwdType to 2 so that a later openPageAfterPwd opens the set-value page. When
     * password entry is skipped it opens page 2 at once and restarts the loop; otherwise it shows
     * password page 5.
     */
    private fun checkCtrPwdToSetValue() {
        checkPwdType = 2
        if (isPagePwdChecked) {
            if (isDeveloperMode) {
                switchActivityByNumber(2)
                startSendTimer(false)
                startSendTimer(true)
            } else {
                switchActivityByNumber(2)
                startSendTimer(false)

                startSendTimer(true)
            }
        } else {
            switchActivityByNumber(5)
        }
    }

    /**
     * Sets checkPwdType to 1. If isPagePwdChecked is true it goes straight to balance page 4; if
     * it is false it goes to password page 3.
     */
    private fun checkCtrPwdToJunHeng() {
        checkPwdType = 1
        if (isPagePwdChecked) {
            switchActivityByNumber(4)
        } else {
            switchActivityByNumber(3)
        }
    }

    /**
     * 控制密码校验通过：提示用户，本次连接内不再询问（isCheckedPwd 已置位）
     */
    fun sendPwdOk() {
        showToast(getString(R.string.mima_chenggong))
    }

    /**
     * 密码校验通过后，按点击的密码按钮类型跳转到主动均衡或参数设置页面
     */
    fun openPageAfterPwd() {
        // Example: after checkCtrPwdToJunHeng, checkPwdType is 1 and page 4 (balance) opens; any
        // other value opens page 2 (set value).
        if (checkPwdType == 1) {
            switchActivityByNumber(4)
        } else {
            switchActivityByNumber(2)
        }
    }

    private fun switchActivityByNumber(number: Int) {
        // Every tab is first reset to its inactive icon and grey text, and then only the tab for
        // the chosen page is highlighted.
        findViewById<ImageView>(R.id.imgIcon1).setImageResource(R.drawable.img_run_false)
        findViewById<ImageView>(R.id.imgIcon2).setImageResource(R.drawable.img_set_false)
        findViewById<ImageView>(R.id.imgIcon3).setImageResource(R.drawable.img_zhudong_junheng_false)
        findViewById<TextView>(R.id.tvItem1).setTextColor(mContext.resources.getColor(R.color.color_hui))
        findViewById<TextView>(R.id.tvItem2).setTextColor(mContext.resources.getColor(R.color.color_hui))
        findViewById<TextView>(R.id.tvItem3).setTextColor(mContext.resources.getColor(R.color.color_hui))
        NowShowViewNumber = number
        val intent = Intent()
        var activityName = ""
        when (number) {
            1 -> {
                intent.setClass(this, LiveDataActivity::class.java)
                findViewById<ImageView>(R.id.imgIcon1).setImageResource(R.drawable.img_run_true)
                findViewById<TextView>(R.id.tvItem1).setTextColor(mContext.resources.getColor(R.color.color_red))
                activityName = "LiveDataActivity"
            }

            2 -> {
                intent.setClass(this, SetValueActivity::class.java)
                findViewById<ImageView>(R.id.imgIcon2).setImageResource(R.drawable.img_set_true)
                findViewById<TextView>(R.id.tvItem2).setTextColor(mContext.resources.getColor(R.color.color_red))
                activityName = "SetValueActivity"
            }

            3 -> {
                // The extra goes on this activity's own intent, not on the child launch intent: 1
                // marks the balance flow and 2 (page 5) the set-value flow.
                this.intent.putExtra("checkedPwdType", 1)
                intent.setClass(this, MypasswordActivity::class.java)
                findViewById<ImageView>(R.id.imgIcon3).setImageResource(R.drawable.img_zhudong_junheng_true)
                findViewById<TextView>(R.id.tvItem3).setTextColor(mContext.resources.getColor(R.color.color_green))
                activityName = "MypasswordActivity"
            }

            4 -> {
                intent.setClass(this, ZhuDongJunHengActivity::class.java)
                findViewById<ImageView>(R.id.imgIcon3).setImageResource(R.drawable.img_zhudong_junheng_true)
                findViewById<TextView>(R.id.tvItem3).setTextColor(mContext.resources.getColor(R.color.color_green))
                activityName = "ZhuDongJunHengActivity"
            }

            5 -> {
                this.intent.putExtra("checkedPwdType", 2)
                intent.setClass(this, MypasswordActivity::class.java)
                findViewById<ImageView>(R.id.imgIcon2).setImageResource(R.drawable.img_set_true)
                findViewById<TextView>(R.id.tvItem2).setTextColor(mContext.resources.getColor(R.color.color_red))
                activityName = "MypasswordActivity"
            }
        }
        oldKeyList.clear()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // A cached view is reused; otherwise the child is started under the id activityName and
        // its window's decor view is taken.
        val pageView = hashMapViews[activityName]
            ?: mactivityManager?.startActivity(activityName, intent)?.decorView
        if (pageView != null) //缓存该页面的view，已缓存的直接复用
            hashMapViews[activityName] = pageView
        // Cached views are re-added on later switches, and a view that still has a parent cannot
        // be added again, so the container is emptied first.
        findViewById<RelativeLayout>(R.id.container).removeAllViews()// 清除掉上一个项目
        findViewById<RelativeLayout>(R.id.container).addView(
            hashMapViews[activityName],
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
    }

    // 提示弹窗，刷新时切换到主动均衡密码页面
    private fun toZhuDongJunHenWindow(tip: String) {
        val areaAddWindowHint = AreaAddWindowHint(
            mContext, R.style.dialog_style, "",
            object : AreaAddWindowHint.PeriodListener {
                // The entered text is ignored; any refresh simply opens password page 3.
                override fun refreshListener(text: String) {
                    switchActivityByNumber(3)
                }
            }, tip
        )
        areaAddWindowHint.show()
    }

    /**
     * 检查权限
     */
    fun checkPermissions() {
        // The dialog is built only when GetPermissions reports something missing. Confirm opens
        // PermissionsActivity and cancel does nothing, and the field is replaced on every call.
        if (!getPermissions!!.checkPermissions()) {
            permissionsDialog = BlueWindowHint(
                mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
                object : BlueWindowHint.PeriodListener {
                    override fun confirmListener() {
                        startPermissionsActivity()
                    }

                    override fun cancelListener() {
                    }
                },
                getString(R.string.wenjian_duxie_quanxian), false
            )
            if (!permissionsDialog!!.isShowing)
                permissionsDialog!!.show()
        }
    }

    /**
     * 启动权限申请页面
     */
    private fun startPermissionsActivity() {
        // The spread operator passes the array as the vararg permission list, with REQUEST_CODE 0.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, *PERMISSIONS)
    }

    /**
     * The no-argument Handler binds to the looper of the creating thread, here the main thread, so
     * timerRunnable runs on the UI thread.
     */
    private val handler = Handler()
    var timerReadData: Timer? = Timer()
    /**
     * The runnable rebuilds the read command on each run, sends it to the selected device if
     * bleCombination holds it, and posts itself again. Example: startSendTimer(true) at t=0 gives
     * sends at 1 s, 6 s, 11 s, and so on, until removeCallbacks runs.
     */
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            //实时参数设置数据！！
            nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(128, 41)
            Log.e( "MainControlActivity",
                "开始参数设置数据！！！" + ConnectTypeActivity.getInstance().nowSelectDevice.address
            )
            ConnectTypeActivity.getInstance()
                .bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(
                nowReadDataInfo
            )
            // 每隔五秒后再次执行
            handler.postDelayed(this, 5000)
        }
    }

    // 定时发送的读取数据指令
    var nowReadDataInfo: String = ""
    /**
     * Every call first stops the loop, and removeCallbacks drops every pending post of
     * timerRunnable, so repeated true calls never stack loops. The new Timer acts only as the
     * non-null flag checked by the SETINFO branch.
     */
    fun startSendTimer(isRun: Boolean) {
        // 取消定时发送数据
        timerReadData?.cancel()
        timerReadData = null
        handler.removeCallbacks(timerRunnable)
        if (isRun) {
            //实时参数设置数据！！
            nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(128, 41)
            if (timerReadData == null) {
                timerReadData = Timer()
            }
            //一秒后开始定时发送数据
            handler.postDelayed(timerRunnable, 1000)
        }
    }

    /**
     * Child pages are resumed first, then the send loop restarts and the listener is notified. The
     * permission check runs on every resume.
     */
    override fun onResume() {
        super.onResume()
        mactivityManager?.dispatchResume()
        startSendTimer(false)
        startSendTimer(true)
        onLifeCycleListener?.OnResumeListener()
        ConnectTypeActivity.getInstance().searchState(false)
        isShowActivity = true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            checkPermissions()
        }
        checkPermissions()
    }

    override fun onPause() {
        super.onPause()
        // Stopping here means no reads are sent while the screen is not in the foreground.
        startSendTimer(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        timerReadData?.cancel()
        timerReadData = null
        unregisterReceiver(broadcastReceiver)
        handler.removeCallbacks(timerRunnable)
        // Each cache key is also the child's id in the LocalActivityManager, and true makes
        // destroyActivity finish that child.
        hashMapViews.forEach {
            mactivityManager?.destroyActivity(it.key, true)//设置为true,真正意义的退出Activity
        }
        ConnectTypeActivity.getInstance().searchState(true)
        startSendTimer(false)
    }


    /**
     * Holds a single listener; OnResumeListener(...) replaces any earlier one, and it fires from
     * onResume after the child pages are resumed.
     */
    fun interface OnLifeCycleListener {
        fun OnResumeListener()
    }

    fun OnResumeListener(onLifeCycleListener: OnLifeCycleListener) {
        this.onLifeCycleListener = onLifeCycleListener
    }

    var isShowActivity = true // 页面是否显示中

    var isCheckedPwd = false //用于接收是否选择密码登录
    var isPagePwdChecked =false //判断免密开关选择情况，用于跳转主动均衡页面
    /**
     * Keyed by the activityName strings used in switchActivityByNumber.
     */
    var hashMapViews = hashMapOf<String, View>() // 储存页面切换时的view
    var mactivityManager: LocalActivityManager? = null
    var oldKeyList: MutableList<String> = mutableListOf()
    companion object {
        private lateinit var mainControlActivity: MainControlActivity
        // Returns the most recently created instance. Calling it before any onCreate throws
        // UninitializedPropertyAccessException, because the field is lateinit.
        fun getInstance(): MainControlActivity {
            return mainControlActivity
        }

    }

}

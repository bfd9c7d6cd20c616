/*
 * Hosts three child screens inside one container and switches between them with a tab row,
 * starting each child once through a LocalActivityManager and reusing its cached decor view after
 * that. onCreate must run first: it stores the static instance, builds the child manager, shows
 * tab 1, registers receivers, sends a clock-setting command to the selected device and installs
 * the handler that turns a UDP reply into a TCP connection. A Wi‑Fi connectivity change starts a
 * repeating UDP search, and the reply it produces opens the TCP link. LAN and overflow broadcasts
 * then switch the shared TCPClientS connection and DemoApplication's istcpmode and tcpdevicename
 * flags on or off. The timerReadData field is shared by the tab, lifecycle and receiver code as a
 * one-shot marker for a follow-up read.
 */
package bluetooth.wifiActivity

import android.app.LocalActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import bluetooth.NEWBLE.BaseActivity
import bluetooth.NEWBLE.BlueWindowHint
import bluetooth.PermissionsActivity
import bluetooth.SharedPreferencesUtil
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.CheckPwdDialog

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smartIPandeInfo.data.WIFIMessageInfo

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import alterio.HomeFragment
import alterio.util.FindDeviceIP
import alterio.util.TCPClientS

import util.GetPermissions
import util.Utils

//1:实时数据
//
//2:参数设置
//
//3:主动均衡
//
class WIFIMainControlActivity : BaseActivity() {
    /**
     * Passed unchanged as the request code when the permission screen is launched; nothing in this
     * class changes it from 0.
     */
    private var REQUEST_CODE = 0
   /**
    * Assigned in onCreate before GetPermissions is built, so checkPermissions and
    * startPermissionsActivity must not run before onCreate.
    */
   lateinit var PERMISSIONS:Array<String>
    private var getPermissions: GetPermissions? = null //获取权限的方法
    private var permissionsDialog: BlueWindowHint? = null //权限提示框
    companion object {
        /**
         * Set in onCreate; calling getInstance before any instance has been created throws,
         * because the lateinit field is still unset.
         */
        private lateinit var mainControlActivity: WIFIMainControlActivity

        fun getInstance(): WIFIMainControlActivity {
            return mainControlActivity
        }
    }
    /**
     * Order matters here: the layout must be set before initUI and switchActivityByNumber call
     * findViewById, and mactivityManager and devicetype must exist before switchActivityByNumber
     * starts the first child.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        Log.e(
            "TAG",
            "setOnItemStateClick: " + "测试连接速度，到达下个页面，开始准备初始化页面")
        setContentView(R.layout.activity_main_control)
        EventBus.getDefault().register(this)
        // Developer mode lets tabs 2 and 3 open without any control-password check; it is read
        // once per creation from the XlinkOfficiaDemo preferences.
        isDeveloperMode = SharedPreferencesUtil.queryBooleanValue(
            getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE), "IS_DEVELOPER_CHECKED")
        mainControlActivity = this
        mactivityManager = LocalActivityManager(this, true)
        // Forwards the saved state to the child manager so child activities can be restored along
        // with this one.
        mactivityManager!!.dispatchCreate(savedInstanceState)
        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager!!.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock")
        // With reference counting off, a single release undoes any number of acquires on this
        // lock.
        wakeLock!!.setReferenceCounted(false)
        // Read before the first tab switch because every child intent carries it; the non-null
        // assertion throws if the launching intent omits the extra.
        devicetype = intent.getStringExtra("devicetype")!!
        initUI()
        // Opens the live data tab, which matches the initial NowShowViewNumber of 1, so a tap on
        // tab 1 does nothing until another tab has been shown.
        switchActivityByNumber(1)
        bindReceiver()
        //申请权限 开始
        if (android.os.Build.VERSION.SDK_INT > 33) {
            PERMISSIONS = arrayOf<String>(
                android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_IMAGES
            )
        } else if (android.os.Build.VERSION.SDK_INT == 33) {
            PERMISSIONS = arrayOf<String>(
                android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_IMAGES
            )
        } else {
            PERMISSIONS = arrayOf<String>(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WAKE_LOCK
            )
        }
        getPermissions = GetPermissions(this, PERMISSIONS)
        //申请权限 结束
        var timeData = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1: on a 14:05:09 afternoon in March, the fields
        // passed are month 3, hour 14, minute 5 and second 9.
        var timeDataInfo = CreateCtrDataHelper.getWriteTime(
            0xD4,
            0x03,
            timeData[Calendar.YEAR],
            timeData[Calendar.MONTH] + 1,
            timeData[Calendar.DATE],
            timeData[Calendar.HOUR_OF_DAY],
            timeData[Calendar.MINUTE],
            timeData[Calendar.SECOND]
        )
        // Sent to the device currently selected in HomeFragment; the non-null assertion throws if
        // no device is selected.
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, timeDataInfo)
        Thread.sleep(500)
        var intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(myNetReceiver, intentFilter)
        // Receives the reply produced by the UDP search; udpRunnable passes this handler to
        // FindDeviceIP and also reposts itself on it.
        handler=object : Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Only this message code is treated as a device reply; its bundle supplies the
                // device IP and name under the keys IP and DeviceName.
                if (msg.what == 123321) {
                    var bData = msg.data
                    var deviceNameip = bData.getString("IP")
                    var deviceNameString = bData.getString("DeviceName")
                    Log.e("handleMessage","handleMessage: 收到UDP回复")
                    // Stops any further UDP sends once a reply has arrived.
                    removeCallbacks(udpRunnable)
                    // Connects only when no TCP link exists, so repeated replies do not open a
                    // second connection; 9999 is the port argument.
                    if (!TCPClientS.getInstance().isConnect()) {
                        Log.e("handleMessage","handleMessage: Tcplainjie")
                        TCPClientS.getInstance().setDeviceName(deviceNameString)
                        TCPClientS.getInstance().setDeviceID(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)
                        TCPClientS.getInstance().connect(deviceNameip, 9999)
                    }
                }

            }
        }



    }
    /**
     * Opens the parameter tab through a gate: nothing happens if the stored password is the
     * six-asterisk literal, developer mode skips the check, the literal 123456 skips the dialog,
     * and any other value needs the dialog once per activity instance.
     */
    private fun checkCtrPwdToSetValue() {
        if (DataAnalysisHelper.deviceState.strControlPwd.equals("******")) {

        } else {
            if (isDeveloperMode) {
                switchActivityByNumber(
                    2
                )
                // The false call cancels and clears the read marker, then the true call re-arms it
                // and sends a fresh read of the block at 0x80, length 112, for the newly shown
                // tab.
                startSendTimer(false)
                startSendTimer(true)
            } else {
                if (!isCheckedPwd) {
                    if (DataAnalysisHelper.deviceState.strControlPwd.equals("123456")) {
                        switchActivityByNumber(
                            2
                        )
                        startSendTimer(false)
                        startSendTimer(true)
                    } else {
                        val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                        dialog.oldPwd = DataAnalysisHelper.deviceState.strControlPwd
                        // The confirm callback only sets isCheckedPwd and refreshes the live data
                        // view; the tab does not change, so a second tap then takes the
                        // isCheckedPwd branch and switches.
                        dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                            override fun onClick(pwd: String?) {
                                isCheckedPwd = true
                                WIFILiveDataActivity.getInstance().showDataViewByCheck(true)
                            }

                            override fun onCancel() {}
                        })
                        dialog.show()
                    }
                } else {
                    switchActivityByNumber(
                        2
                    )
                    startSendTimer(false)
                    startSendTimer(true)
                }
            }
        }
    }

    /**
     * Same gate as checkCtrPwdToSetValue, except that outside developer mode the balancing tab
     * opens only after the confirmation dialog from toZhuDongJunHenWindow.
     */
    private fun checkCtrPwdToJunHeng() {
        if (DataAnalysisHelper.deviceState.strControlPwd.equals("******")) {
        } else {
            if (isDeveloperMode) {
                switchActivityByNumber(
                    3
                )
                startSendTimer(false)
                startSendTimer(true)
            } else {
                if (!isCheckedPwd) {
                    if (DataAnalysisHelper.deviceState.strControlPwd.equals("123456")) {
                        // The read is re-armed right away, but the tab switch waits until the
                        // dialog's refresh callback runs.
                        toZhuDongJunHenWindow(getString(R.string.xuanpei_gongneng))
                        startSendTimer(false)
                        startSendTimer(true)
                    } else {
                        val dialog = CheckPwdDialog(mContext, R.style.dialog_style)
                        dialog.oldPwd = DataAnalysisHelper.deviceState.strControlPwd
                        dialog.setOnClickListener(object : CheckPwdDialog.onClickListener {
                            override fun onClick(pwd: String?) {
                                isCheckedPwd = true
                                WIFILiveDataActivity.getInstance().showDataViewByCheck(true)
                            }

                            override fun onCancel() {}
                        })
                        dialog.show()
                    }
                } else {
                    toZhuDongJunHenWindow(getString(R.string.xuanpei_gongneng))
                    startSendTimer(false)
                    startSendTimer(true)
                }
            }
        }
    }

    /**
     * Manual refresh: it sets a new marker Timer and sends the 0x80/112 read, so the next 80TOEF
     * broadcast triggers the follow-up read in broadcastReceiver.
     */
    fun shoudongshuaxin() {
        timerReadData = Timer()
        nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(0x80, 112)
        Log.e(
            "MainControlActivity", "手动刷新参数设置数据?????！！！"
                    + HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
        )
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
            HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
            nowReadDataInfo
        )
    }

    /**
     * Passing false only cancels and clears the marker; passing true also creates a new marker and
     * sends the 0x80/112 read once, so pairing false then true always leaves exactly one fresh
     * marker.
     */
    fun startSendTimer(bIsrefresh: Boolean) {
        if (timerReadData != null) {
            timerReadData!!.cancel()
        }
        timerReadData = null
        if (bIsrefresh) {
            nowReadDataInfo = CreateCtrDataHelper.getReadDataByLocNumber(0x80, 112)
            timerReadData = Timer()
            nowReadDataInfo =
                CreateCtrDataHelper.getReadDataByLocNumber(0x80, 112)
                Log.e(
                    "MainControlActivity", "手动刷新参数设置数据！！！+++++++++++++"
                            + HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
                )
                DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
                    HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
                    nowReadDataInfo
                )
        }
    }

    /**
     * Every call first resets all three icons and labels to their inactive look, then highlights
     * only the chosen tab, so exactly one tab appears active afterwards.
     */
    private fun switchActivityByNumber(showNumber: Int) {
        findViewById<ImageView>(R.id.imgIcon1).setImageResource(R.drawable.img_run_false)
        findViewById<ImageView>(R.id.imgIcon2).setImageResource(R.drawable.img_set_false)
        findViewById<ImageView>(R.id.imgIcon3).setImageResource(R.drawable.img_zhudong_junheng_false)
        findViewById<TextView>(R.id.tvItem1).setTextColor(mContext.resources.getColor(R.color.color_hui))
        findViewById<TextView>(R.id.tvItem2).setTextColor(mContext.resources.getColor(R.color.color_hui))
        findViewById<TextView>(R.id.tvItem3).setTextColor(mContext.resources.getColor(R.color.color_hui))
        NowShowViewNumber = showNumber
        var windowsName = ""
        val intent = Intent()
        intent.putExtra("devicetype", devicetype)
        // The returned name is both the cache key in hashMapViews and the child id in
        // LocalActivityManager; any number other than 1 to 3 yields an empty name.
        windowsName = when (showNumber) {
            1 -> {
                intent.setClass(this, WIFILiveDataActivity::class.java)
                intent.putExtra("devicetype", devicetype)
                findViewById<ImageView>(R.id.imgIcon1).setImageResource(R.drawable.img_run_true)
                findViewById<TextView>(R.id.tvItem1).setTextColor(mContext.resources.getColor(R.color.color_red))
                "LiveDataActivity"
            }

            2 -> {
                intent.setClass(this, WIFISetValueActivity::class.java)
                intent.putExtra("devicetype", devicetype)
                findViewById<ImageView>(R.id.imgIcon2).setImageResource(R.drawable.img_set_true)
                findViewById<TextView>(R.id.tvItem2).setTextColor(mContext.resources.getColor(R.color.color_red))
                "SetValueActivity"
            }
            3 -> {
                intent.setClass(this, WIFIZhuDongJunHengActivity::class.java)
                intent.putExtra("devicetype", devicetype)
                findViewById<ImageView>(R.id.imgIcon3).setImageResource(R.drawable.img_zhudong_junheng_true)
                // The balancing tab is highlighted in green, while tabs 1 and 2 use red.
                findViewById<TextView>(R.id.tvItem3).setTextColor(mContext.resources.getColor(R.color.color_green))
                "ZhuDongJunHengActivity"
            }
            else -> ""
        }
        oldKeyList.clear()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // A child is started only when no view is cached for its name; for example, going 2, 1, 2
        // starts the parameter screen once and later only re-attaches its stored view.
        var childDecorView = hashMapViews[windowsName]
        if (childDecorView == null && mactivityManager != null) {
            childDecorView = mactivityManager!!.startActivity(windowsName, intent)?.decorView
        }
        if (childDecorView != null) {
            hashMapViews.put(windowsName, childDecorView)
        }
        // The container holds only one child view at a time; cached views stay alive in
        // hashMapViews while detached.
        findViewById<RelativeLayout>(R.id.container).removeAllViews()
        findViewById<RelativeLayout>(R.id.container).addView(
            hashMapViews[windowsName],
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }


    /**
     * Runs on the main thread, so it may create and show dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(messageInfo: WIFIMessageInfo) {
        when(messageInfo.iCode){
            // Only online-state events for the selected device count; the IoT id comparison
            // ignores case.
            0xF000-> {
                if (HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId.equals(
                        messageInfo.strIotID,
                        ignoreCase = true
                    )
                ) {
                    // A value of 1 means online and needs no action; any other value shows an
                    // offline dialog whose buttons both leave through onBackPressed.
                    if (messageInfo.iParam == 1) { //1设备在线，0设备离线
                    } else {
                        //显示设备不在线的对话框
                        val dialog = BlueWindowHint(
                            mContext,
                            R.style.dialog_style,
                            getString(R.string.xitong_tishi),
                            object : BlueWindowHint.PeriodListener {
                                override fun confirmListener() {
                                    onBackPressed()
                                }
                                override fun cancelListener() {
                                    onBackPressed()
                                }
                            },
                            getString(R.string.shebei_yi_lixian),
                            true)
                        // Shows the dialog only while this activity is on top, so an offline event
                        // received behind another screen shows nothing.
                        if (Utils.isActivityTop(WIFIMainControlActivity::class.java, mContext)
                            && !dialog.isShowing) {
                            dialog.show() //开始显示对话框
                        }
                    }
                }
            }
        }

    }


    /**
     * Tapping the tab already shown does nothing; tab 1 switches straight away, while tabs 2 and 3
     * go through the password gates.
     */
    fun initUI() {
        findViewById<LinearLayout>(R.id.rlItem1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (NowShowViewNumber != 1) {
                    switchActivityByNumber(
                        1
                    )
                    startSendTimer(false)
                    startSendTimer(true)
                }
            }
        })
        findViewById<LinearLayout>(R.id.rlItem2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (NowShowViewNumber != 2) {
                    checkCtrPwdToSetValue()
                }
            }
        })
        findViewById<LinearLayout>(R.id.rlItem3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (NowShowViewNumber != 3) {
                    checkCtrPwdToJunHeng()
                }
            }
        })
    }

    /**
     * The refresh callback is the only path to tab 3 outside developer mode; closing the dialog
     * another way leaves the current tab shown.
     */
    private fun toZhuDongJunHenWindow(msg : String ) {
        val dialog = AreaAddWindowHint(
            mContext,
            R.style.dialog_style,
            "",
            object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(str: String?) {
                    switchActivityByNumber(3)
                }

            },msg
        )
        dialog.show()
    }

    /**
     * Resumes the child activities, then sends a fresh read, notifies any registered lifecycle
     * listener and checks permissions.
     */
    public override fun onResume() {
        super.onResume()
        if (mactivityManager != null) {
            mactivityManager!!.dispatchResume()
        }
        // This pauses the calling thread for 1.5 s before the refresh read is sent.
        Thread.sleep(1500)
        startSendTimer(true)
        if (onLifeCycleListener != null) {
            onLifeCycleListener!!.OnResumeListener()
        }
        isShowActivity = true
        if (android.os.Build.VERSION.SDK_INT < 33) {
            checkPermissions()
        }

        checkPermissions()

        // After a further 1.5 s, reconnects only when TCP mode is on and the client reports state
        // -1; every other case is only logged.
        mHandler.postDelayed(
            object : Runnable {
                override fun run() {
                    if (DemoApplication.getInstance().istcpmode)
                    {
                        if (TCPClientS.getInstance().getConnectState() == -1) {
                            Log.e("onResume", "onResume: 局域网重连")
                            TCPClientS.getInstance().reconnect()
                            showToast("局域网重连")
                        } else {
                            Log.e("onResume", "onResume: 局域网没有重连")
                        }
                    } else {
                        Log.e("onResume", "onResume: 局域网没有重连")
                    }
                }
            },1500
        )

    }

    /**
     * Clearing the marker here means a data broadcast that arrives while paused does not trigger
     * the follow-up read.
     */
    override fun onPause() {
        super.onPause()
        startSendTimer(false)
    }


    /**
     * Tears down in the reverse order of setup: read marker, both receivers, the EventBus
     * subscription, then every child started through the manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timerReadData != null) {
            timerReadData!!.cancel()
        }
        timerReadData = null
        unregisterReceiver(broadcastReceiver)
        unregisterReceiver(myNetReceiver)
        EventBus.getDefault().unregister(this)
        // Destructuring a map entry takes its key, so each child is destroyed by the same name
        // used to start it.
        for ((windowsName) in hashMapViews) {
            if (mactivityManager != null) {
                mactivityManager!!.destroyActivity(windowsName, true)
            }
        }
        startSendTimer(false)
    }

    var mactivityManager: LocalActivityManager? = null
    /**
     * Holds the number of the tab on screen; the tab click handlers compare against it to ignore
     * taps on the current tab.
     */
    var NowShowViewNumber = 1
    private var onLifeCycleListener: OnLifeCycleListener? = null
    var wakeLock: PowerManager.WakeLock? = null
    var powerManager: PowerManager? = null
    /**
     * Maps each child name to its decor view so that a child activity is created only once per
     * instance of this activity.
     */
    var hashMapViews = HashMap<String, View>()
    var oldKeyList: MutableList<String> = ArrayList()
    /**
     * Only its null or non-null state matters to broadcastReceiver: non-null means one follow-up
     * read is still pending.
     */
    var timerReadData: Timer? = Timer()
    var nowReadDataInfo = ""
    var devicetype = ""
    private var isBackPressed = false
    /**
     * Once set by a confirmed password dialog, it stays true for the life of this instance, so
     * later taps skip the dialog.
     */
    var isCheckedPwd = false
    var isDeveloperMode = false
    var isOTAing = false
    var isShowActivity = true
    var handler: Handler? = null
    /**
     * Records whether the last connectivity change reported usable Wi‑Fi; the LAN failure path
     * reconnects in the foreground only when it is true.
     */
    private var nettype = false

    /**
     * Turns TCP mode on and records the device name 3 s after a successful LAN broadcast; an
     * overflow broadcast inside that window removes it first.
     */
    val tcpConnectCountTime: Runnable = object : Runnable {
        override fun run() {
            Log.e("控制页面","控制页面: 允许TCP连接,")
            DemoApplication.getInstance().istcpmode = true
            DemoApplication.getInstance().tcpdevicename=HomeFragment.getInstance().nowCkDeviceInfoBean!!.deviceName
            Log.e("控制页面","控制页面: 允许TCP连接,istcpmode"+DemoApplication.getInstance().istcpmode+"////"+DemoApplication.getInstance().tcpdevicename)
        }

    }

    /**
     * Lets another component run code each time this activity resumes.
     */
    interface OnLifeCycleListener {
        fun OnResumeListener()
    }

    /**
     * Stores one listener; a new call replaces the previous one, and passing null removes it.
     */
    fun OnResumeListener(onLifeCycleListener: OnLifeCycleListener?) {
        this.onLifeCycleListener = onLifeCycleListener
    }


    /**
     * Setting isBackPressed makes any later LAN failure broadcast take the plain disconnect branch
     * and skip reconnecting.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        loadingDialog.dismiss()
        isBackPressed = true
        Log.e("onBackPressed", "onBackPressed: 监听到退到主页面" )
        TCPClientS.getInstance().disconnect()
        finish()
    }

    /**
     * The two data actions, the LAN status action and the overflow action are handled in
     * broadcastReceiver.
     */
    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")
        intentFilter.addAction("BROADCAST_BMS_ALI_DATA_80TOEF")
        intentFilter.addAction("BROADCAST_SEND_TIMEOUT")
        intentFilter.addAction("BROADCAST_SEND_RESULT")
        intentFilter.addAction("BROADCAST_UPDATE_LAN")
        intentFilter.addAction("BROADCAST_TCP_DEVICE_OVER_FLOW")
        intentFilter.addAction("AutoDisconnectDevice")
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, intentFilter)
    }

    val findDeviceIP = FindDeviceIP()
    private var isForeground = true

    /**
     * On any usable Wi‑Fi change, the UDP search restarts with a count of 10; other network types
     * and loss of connection only clear nettype.
     */
    private val myNetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                var connectivityManager: ConnectivityManager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
                if (activeNetwork != null) { // connected to the internet
                    if (activeNetwork.isAvailable) {
                        // connected to wifi
                        if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                            Log.e("nyz","wifi++++++ 网络")
                            // Removing the pending run before posting keeps only one search chain
                            // running, even when connectivity changes arrive close together.
                            handler?.removeCallbacks(udpRunnable)
                            iFindCount = 10
                            handler?.post(udpRunnable)
                            nettype = true
                        } else {
                            nettype = false
                            Log.e("nyz","其他++++++ 网络")
                        }
                    } else {
                        nettype = false
                        Log.e("nyz","不可用++++++ 网络")
                    }
                } else { // not connected to the internet
                    nettype = false
                    Log.e("nyz","不可用++++++ 网络")
                }
            }
        }
    }

    /**
     * Remaining UDP sends; the Wi‑Fi branch of myNetReceiver resets it to 10 before each search.
     */
    var iFindCount = 5
    /**
     * Each run sends one query and reposts itself 300 ms later; starting from 10, ten sends go out
     * over about 2.7 s, and an eleventh run finds 0 and stops.
     */
    val udpRunnable: Runnable = object : Runnable {
        override fun run() {
            if (iFindCount > 0) {
                Log.e("udpRunnable","udpRunnable devie搜索次数: $iFindCount")
                //发UDP获取设备IP地址
                findDeviceIP.sendUdpCommand(mContext, HomeFragment.getInstance().nowCkDeviceInfoBean!!.deviceName,handler)
                iFindCount--
                if (handler != null) {
                    handler!!.postDelayed(this, 300)
                }
            } else {
                Log.e("udpRunnable","udpRunnable devie搜索次数: $iFindCount,meiyou")

            }
        }
    }


    /**
     * The 80TOEF check is independent of the LAN and overflow chain below it, so it is tested for
     * every action received.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action.equals("BROADCAST_BMS_ALI_DATA_80TOEF", ignoreCase = true)) {
                Log.e("MainControlActivity", "开始查询实时运行数据！！！")
                // One-shot follow-up: the first 80TOEF broadcast after a refresh sends a read of
                // the block at 0, length 126, then clears the marker so later broadcasts do not
                // repeat it.
                if (timerReadData != null) {
                    Thread.sleep(500)
                    val cmdData =
                        CreateCtrDataHelper.getReadDataByLocNumber(0, 126)
                    DemoApplication.getInstance().StartSendDataByIotIdTimeOut(
                        HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,
                        cmdData
                    )
                    timerReadData!!.cancel()
                    timerReadData = null
                }
            }
            if (intent.action.equals("BROADCAST_UPDATE_LAN")) {
                var bconnect  =
                    intent.getBooleanExtra("BROADCAST_UPDATE_LAN_STATUS", false)
                 var stringExtra =
                    intent.getStringExtra("BROADCAST_UPDATE_LAN_STATUS_INFO")
                Log.e("获取连接", "获取连接状态和连接提示: $bconnect,$stringExtra")
                // On success, a command is sent with code 1001 and TCP mode is enabled 3 s later
                // through tcpConnectCountTime.
                if (bconnect) {
                    val bytecmd = byteArrayOf(65, 80, 80)
                    TCPClientS.getInstance().sendByteCmd(bytecmd, 1001)
                    mHandler.postDelayed(tcpConnectCountTime, 3000)
                } else {
                    Log.e("onReceive","onReceive: error"+stringExtra+"////"+isBackPressed)
                    // Every failure path below clears istcpmode and tcpdevicename; only the branch
                    // that is foreground, not backed out, in state -1 and on Wi‑Fi tries to
                    // reconnect.
                    if (!isBackPressed) {
                        Log.e("onReceive","onReceive: 控制页面TCP断连")
                       if (TCPClientS.getInstance().getConnectState() == -1) {
                           if (isForeground) { //当前程序在前台
                               if(nettype)
                               {
                                   Log.e("onReceive","onReceive: 控制页面调用的断连和重连000000000000")
                                   TCPClientS.getInstance().reconnect()
                               }
                               DemoApplication.getInstance().istcpmode=false
                               DemoApplication.getInstance().tcpdevicename= ""
                           } else {   //当前程序在后台
                               TCPClientS.getInstance().disconnect()
                               DemoApplication.getInstance().istcpmode=false
                               DemoApplication.getInstance().tcpdevicename= ""
                               Log.e("onReceive","onReceive: 控制页面调用的断连和重连1111111111")
                           }
                       } else {
                            TCPClientS.getInstance().disconnect()
                           DemoApplication.getInstance().istcpmode=false
                           DemoApplication.getInstance().tcpdevicename= ""
                           Log.e("onReceive","onReceive: 控制页面调用的断连和重连2222222")
                        }
                    } else {
                        TCPClientS.getInstance().disconnect()
                        DemoApplication.getInstance().istcpmode=false
                        DemoApplication.getInstance().tcpdevicename= ""
                        Log.e("onReceive","onReceive: 控制页面调用的断连和重连33333333333")
                    }
                }
            } else if (intent.action.equals("BROADCAST_TCP_DEVICE_OVER_FLOW")) {
                Log.e("onReceive","MainOnReceive: 拒绝TCP连接,")
                mHandler.removeCallbacks(tcpConnectCountTime)
                TCPClientS.getInstance().disconnect()
                DemoApplication.getInstance().istcpmode = false
                DemoApplication.getInstance().tcpdevicename = ""
                loadingDialog.dismiss()
            }
        }
    }


    /**
     * Shows the permission prompt only when GetPermissions reports a missing permission and the
     * dialog is not already showing; confirming opens the permission screen.
     */
    fun checkPermissions() {
        if (!getPermissions!!.checkPermissions()) { //没有权限
            permissionsDialog = BlueWindowHint(mContext, R.style.dialog_style,
                    getString(R.string.xitong_tishi),
                    object : BlueWindowHint.PeriodListener {
                        override fun confirmListener() {
                            startPermissionsActivity() //跳到申请权限的页面

                        }
                        override fun cancelListener() {

                        }
                    }, getString(R.string.wenjian_duxie_quanxian),false)
            if (!permissionsDialog!!.isShowing) {
                permissionsDialog!!.show();
            }
        }


    }

    /**
     * 跳转到权限设置界面
     */
    private fun startPermissionsActivity() {
        // The spread operator passes the permission array as separate vararg arguments.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE,*PERMISSIONS)
    }
}

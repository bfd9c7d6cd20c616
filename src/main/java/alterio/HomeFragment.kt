/*
 * Runs the home screen for Wi-Fi devices. It lists the devices the user picked, keeps the chosen
 * connection mode (single, parallel or series) in shared preferences, shows a gauge of the latest
 * value, and opens the control screen for a tapped device. The picked devices are stored under
 * WIFI_IOTID_LIST as a ';'-joined string of iotIds, and UPIotList rebuilds
 * selectWIFIDeviceInfoBeanList from that string by matching against wifiDeviceInfoBeanList.
 * Tapping an online device runs up to ten UDP searches on tcphandler: a reply starts a TCP
 * connection, and running out of tries opens the control screen with TCP mode off. Cloud requests
 * go through the IoT API client, and updates come back as EventBus messages and through the
 * receiver registered in reciverBand.
 */
package alterio

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import bluetooth.NEWBLE.SelectTypeWindowHint
import bluetooth.adapter.WIFIDeviceRecordListAdapter
import bluetooth.circleprogress.CircleProgress
import bluetooth.circleprogress.DialProgress
import bluetooth.circleprogress.utils.MiscUtil
import bluetooth.wifiActivity.WIFIDeviceListActivity
import bluetooth.wifiActivity.WIFIMainControlActivity

import com.aliyun.alink.linksdk.tools.ThreadTools
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.log.ALog
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean
import com.aliyun.iot.ilop.demo.page.bean.SeletDevicetypeBean
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.library.utils.BluetoothUtils
import com.smartIPandeInfo.data.WIFIMessageInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import alterio.accountInfo.MyLoginActivity
import alterio.bleTool.MessageInfo
import alterio.data.RefushEvent
import alterio.http.HttpHelperByUser
import alterio.myView.AreaAddWindow
import alterio.myView.AreaAddWindowHint
import alterio.myView.AreaOTAProgressWindow
import alterio.myView.LoadingDialog
import alterio.myView.LoadingProgressDialog
import alterio.myView.SelectMenuWindowDialog
import alterio.util.FindDeviceIP
import alterio.util.TCPClientS

class HomeFragment : Fragment() {
    /**
     * Created in onViewCreated, this handler carries both the UDP search steps and the UDP reply
     * (message 123321). onDestroy sets it to null, and udpRunnable checks for null before it
     * reposts itself.
     */
    var tcphandler: Handler? = null
    var loading: LoadingDialog? = null
    lateinit var loadingDialog: bluetooth.view.LoadingDialog
    /**
     * Holds the device the user last tapped while it was online. The search sends its deviceName,
     * the UDP reply hands its iotId to TCPClientS, and strwifimianactivity reads its product key.
     */
    var nowCkDeviceInfoBean: CKDeviceInfoBean? = null
    /**
     * Inflated once and returned again by later onCreateView calls, so the adapter and listeners
     * set up by initUI on the first show stay attached.
     */
    lateinit var viewParent: View
    private var loadingProgressDialog: LoadingProgressDialog? = null
    private var areaOTAProgressWindow: AreaOTAProgressWindow? = null
    val TAG = "HomeFragment"
    var isFragmentVisible = false
    private var mAdapter: WIFIDeviceRecordListAdapter? = null
    /**
     * Holds the full device list that UPIotList filters and that the WIFIMessageInfo handler
     * updates. The entries UPIotList adds to selectWIFIDeviceInfoBeanList are these same objects,
     * so a status change here also shows in the picked list.
     */
    var wifiDeviceInfoBeanList = ArrayList<CKDeviceInfoBean>()
    /**
     * Backs mAdapter. Only UPIotList and the delete click change it, and both are followed by
     * notifyDataSetChanged.
     */
    var selectWIFIDeviceInfoBeanList = ArrayList<CKDeviceInfoBean>()
    /**
     * Guards the one-time setup in onViewCreated, so that initUI and the EventBus registration
     * don't run again when the view is recreated.
     */
    private var isFirstShow = true
    var mHandler: Handler = Handler()
    val findDeviceIP = FindDeviceIP()
    /**
     * Only onResume sets this back to 10. A tap made after it has reached 0 skips the search and
     * goes straight to the control screen with TCP mode off, until the next resume.
     */
    var iFindCount = 10//udp搜索10次，之后就用APP 网络连接方式。
    /**
     * Performs one UDP search step. While tries remain and the loading dialog is still showing, it
     * sends a search for the tapped device's name and reposts itself after 300 ms, so 10 tries
     * span about 3 seconds. When the tries run out or the dialog has closed, it turns TCP mode
     * off, clears the TCP device name, opens the control screen and closes the dialog.
     */
    val udpRunnable = object : Runnable {
        override fun run() {

            if (iFindCount > 0 && loadingDialog?.isShowing!!) {
                Log.e(
                    TAG,
                    "udpRunnable 搜索次数: " + iFindCount + "," + nowCkDeviceInfoBean?.deviceName + "," + nowCkDeviceInfoBean?.iotId
                )
                findDeviceIP.sendUdpCommand(
                    requireContext(),
                    nowCkDeviceInfoBean?.deviceName ?: null, tcphandler
                )

                iFindCount--
                if (tcphandler != null) {
                    tcphandler!!.postDelayed(this, 300)
                }

            } else {
                if (tcphandler != null) {
                    tcphandler!!.removeCallbacks(this)
                }
                Log.e(TAG, "udpRunnable 搜索次数: 没搜索到 ")

                DemoApplication.getInstance().istcpmode = false
                DemoApplication.getInstance().tcpdevicename=""
                strwifimianactivity()
                loadingDialog?.dismiss()
            }

        }
    }
    /**
     * Built by createBroadcastReceiver with this fragment, registered in reciverBand and
     * unregistered in onDestroy.
     */
    private val mBroadcastReceiver = createBroadcastReceiver(this)
    /**
     * Runs the last step of the TCP path: it sets TCP mode on with the name TCPClientS holds,
     * opens the control screen and closes the loading dialog. onDestroy removes it from mHandler.
     */
    val tcpConnectCountTime = object : Runnable {
        override fun run() {
            DemoApplication.getInstance().istcpmode = true
            DemoApplication.getInstance().tcpdevicename = TCPClientS.getInstance().deviceName
            strwifimianactivity()

            Log.e(
                TAG,
                "onReceive: HomeFragment连接成功且能发数据," + nowCkDeviceInfoBean?.iotId
            )

            loadingDialog?.dismiss()
        }

    }
    /**
     * This main-thread handler runs runnableSendTime. The task is posted in onResume and on a
     * RefushEvent, and removed in onPause and onDestroy.
     */
    var handler: Handler = createMainHandler()
    var timeSend = true
    /**
     * Performs one polling pass and does not repost itself, so each post gives exactly one pass.
     * Each picked device with status 1 gets a read request, sent by iotId with a timeout. When no
     * device is online, the gauge goes back to its start and the three readings are cleared.
     */
    internal val runnableSendTime = object : Runnable {
        override fun run() {
            var iCount = 0
            for (i in 0 until selectWIFIDeviceInfoBeanList.size) {
                if (selectWIFIDeviceInfoBeanList[i].status == 1) {
                    var data = CreateCtrDataHelper.getReadDataByLocNumber(
                        128,
                        112
                    )
                    DemoApplication.getInstance()
                        .StartSendDataByIotIdTimeOut(selectWIFIDeviceInfoBeanList[i].iotId, data)
                    iCount++
                }
            }
            if (iCount == 0) {

                // Stops when the layout has no pointer image. requireView itself throws if the
                // fragment has no view at this point.
                if (requireView().findViewById<ImageView>(R.id.imgZhiZhen) == null) {
                    return
                }
                updateNowValue(0f)
                requireView().findViewById<TextView>(R.id.tvDYValue).text = ""
                requireView().findViewById<TextView>(R.id.tvDLValue).text = ""
                requireView().findViewById<TextView>(R.id.tvGLValue).text = ""


            }
        }
    }

    companion object {
        /**
         * Assigned on the first onViewCreated. A getInstance call before that throws, because the
         * lateinit property is still unset; after that it keeps returning this first instance.
         */
        private lateinit var homeFragment: HomeFragment

        fun getInstance(): HomeFragment {
            return homeFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Passing null as the parent means the root's XML layout parameters are not resolved
        // against the container.
        if (!this::viewParent.isInitialized) {
            viewParent = inflater.inflate(R.layout.fragment_home, null)
        }
        return viewParent
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog and tcphandler are rebuilt on every onViewCreated, unlike the one-time setup
        // below.
        loadingDialog = bluetooth.view.LoadingDialog(getContext(), R.style.dialog_style)
        tcphandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Only message 123321 is handled. Its data bundle carries the found device's IP
                // and name.
                if (msg.what === 123321) {
                    val bundle = msg.getData()
                    val IP = bundle.getString("IP")
                    val DeviceName = bundle.getString("DeviceName")
                    Log.e(TAG, "handleMessage: 收到UDP回复")
                    // Removes the queued search step, so udpRunnable can't also fall back to the
                    // non-TCP path after a reply.
                    removeCallbacks(udpRunnable)
                    // An existing connection is kept. Otherwise the found name and the tapped
                    // device's iotId are set on TCPClientS before it connects to the reply's IP on
                    // port 9999.
                    if (!TCPClientS.getInstance().isConnect()) {
                        TCPClientS.getInstance().setDeviceName(DeviceName)
                        TCPClientS.getInstance().deviceID = nowCkDeviceInfoBean?.iotId
                        TCPClientS.getInstance().connect(IP, 9999)
                    }
                }
            }
        }
        if (isFirstShow) {
            loadingProgressDialog = LoadingProgressDialog(getContext(), R.style.dialog_style)
            areaOTAProgressWindow = AreaOTAProgressWindow(getContext(), R.style.ASlideDialog)

            homeFragment = this
            initUI()
            isFirstShow = false
            // Registered only once here and unregistered in onDestroy. Three @Subscribe handlers
            // receive the events.
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Wires the picked-device list and its clicks, restores the saved mode's look, sends the cloud
     * device-list request, registers the receiver and sets the mode and add buttons. It calls
     * requireView, so it can only run once the view exists.
     */
    private fun initUI() {
        mAdapter = WIFIDeviceRecordListAdapter(getContext(), selectWIFIDeviceInfoBeanList)
        mAdapter!!.setOnItemClick(object : WIFIDeviceRecordListAdapter.OnItemClick {
            override fun setOnItemStateClick(position: Int) {

                // Removes the entry, then writes the remaining ids back as "id1;id2;", each
                // followed by ';'. UPIotList then rebuilds the shown list from that string, so the
                // stored value and the list stay in step.
                selectWIFIDeviceInfoBeanList.removeAt(position)
                var strValue = ""
                for (i in 0 until selectWIFIDeviceInfoBeanList.size) {
                    strValue += selectWIFIDeviceInfoBeanList[i].iotId + ";"
                }
                DemoApplication.getInstance()
                    .saveValueBySharedPreferences("WIFI_IOTID_LIST", strValue)
                UPIotList()
            }

            override fun setOnItemClick(position: Int) {

                // Only status 1 counts as online; any other status only shows a toast.
                if (selectWIFIDeviceInfoBeanList[position].status != 1) {
                    val strMsg = getString(R.string.shebei_yi_lixian)

                    showToast(strMsg)
                } else {
                    // Must be set before udpRunnable is posted, because the search, the UDP reply
                    // and strwifimianactivity all read it.
                    nowCkDeviceInfoBean = selectWIFIDeviceInfoBeanList[position]
                    loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                    tcphandler?.post(udpRunnable)
                }
            }

            override fun setOnItemLongClick(position: Int) {
                deviceSelectMenu(selectWIFIDeviceInfoBeanList[position])
            }

        })
        requireView().findViewById<ListView>(R.id.listview).adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()
        loading = LoadingDialog(getContext(), R.style.dialog_style)
        var strType =
            DemoApplication.getInstance().getValueBySharedPreferences("WIFI_CONNECT_TYPE")
        // An empty value means no mode was ever saved, so no tile is highlighted. A stored value
        // that is not a number makes toInt throw.
        if (strType != "") {
            upConnectType(strType.toInt())//0单机模式  1并联模式  2串联模式
        }
        initDeviceList()
        reciverBand()
        requireView().findViewById<LinearLayout>(R.id.llSingleUnit).setOnClickListener {
            selectSingleUnit()
        }
        // Parallel and series go through selectTypeHintWindow, which asks for confirmation when
        // switching from another mode. Single unit switches at once.
        requireView().findViewById<LinearLayout>(R.id.llParallel).setOnClickListener {

            selectTypeHintWindow(getString(R.string.binglian_tishi), 1)
        }
        requireView().findViewById<LinearLayout>(R.id.llSeries).setOnClickListener {
            selectTypeHintWindow(getString(R.string.chuanlian_tishi), 2)
        }

        requireView().findViewById<ImageView>(R.id.imgAddDevice).setOnClickListener {
            var strType =
                DemoApplication.getInstance()
                    .getValueBySharedPreferences("WIFI_CONNECT_TYPE")
            // Mode 0 goes through selectSingleUnit, which keeps the list because the mode is
            // already 0, and then opens the device list. Modes 1 and 2 open the list directly, no
            // saved mode falls back to single unit, and any other number does nothing.
            if (strType != "") {
                when (strType.toInt()) {
                    0 -> {
                        selectSingleUnit()
                    }
                    1 -> {
                        startActivity(
                            Intent(
                                getContext(),
                                WIFIDeviceListActivity::class.java
                            )
                        )
                    }
                    2 -> {
                        startActivity(Intent(getContext(), WIFIDeviceListActivity::class.java))
                    }
                }

            } else {
                selectSingleUnit()
            }

        }

    }

    internal fun strwifimianactivity() {
        var stwifimian = Intent(activity, WIFIMainControlActivity::class.java)
        // The two 4G product keys open the control screen as "4g"; every other product opens
        // it as "wifi", the pure Wi-Fi key too (as in WIFIDeviceListActivity). nowCkDeviceInfoBean
        // has to be set before this is called, or the !! throws.
        if (nowCkDeviceInfoBean!!.getProductKey()
                .equals("a1tL1peZPEG")
        ) {
            stwifimian.putExtra("devicetype", "4g")
        } else if (nowCkDeviceInfoBean!!.getProductKey().equals("a1PJnUj04qD")) {
            stwifimian.putExtra("devicetype", "wifi")
        } else if (nowCkDeviceInfoBean!!.getProductKey().equals("a10TuehXbpg")) {
            stwifimian.putExtra("devicetype", "4g")
        } else {
            stwifimian.putExtra("devicetype", "wifi")
        }
        startActivity(stwifimian)
    }

    private fun reciverBand() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("SCAN_QR")
        intentFilter.addAction("BIND_DEV_SUCCESS")

//添加广播频道
        intentFilter.addAction("BROADCAST_BMS_ALI_DATA_80TOEF")
        intentFilter.addAction("BROADCAST_BMS_ALI_DATA_00TO7E")
        intentFilter.addAction("BROADCAST_UPDATE_LAN")
        //TCP 连接已达上限。
        intentFilter.addAction("BROADCAST_TCP_DEVICE_OVER_FLOW")
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(requireContext(), mBroadcastReceiver, intentFilter)

    }

    /**
     * Resets all three mode tiles to their default look, then gives only the chosen tile's header
     * a red background and white text; a type outside 0 to 2 leaves none highlighted. It also
     * returns the gauge to its start and clears the three readings.
     */
    private fun upConnectType(type: Int) {
        requireView().findViewById<LinearLayout>(R.id.llSingleUnit)
            .setBackgroundResource(R.drawable.bg_radius_white)
        requireView().findViewById<TextView>(R.id.tvSingleUnit)
            .setBackgroundResource(R.drawable.bg_radius_white_top)
        requireView().findViewById<TextView>(R.id.tvSingleUnit)
            .setTextColor(resources.getColor(R.color.color_black))
        requireView().findViewById<LinearLayout>(R.id.llParallel)
            .setBackgroundResource(R.drawable.bg_radius_grey1)
        requireView().findViewById<TextView>(R.id.tvParallel)
            .setBackgroundResource(R.drawable.bg_radius_grey1_top)
        requireView().findViewById<TextView>(R.id.tvParallel)
            .setTextColor(resources.getColor(R.color.color_black))
        requireView().findViewById<LinearLayout>(R.id.llSeries)
            .setBackgroundResource(R.drawable.bg_radius_grey2)
        requireView().findViewById<TextView>(R.id.tvSeries)
            .setBackgroundResource(R.drawable.bg_radius_grey2_top)
        requireView().findViewById<TextView>(R.id.tvSeries)
            .setTextColor(resources.getColor(R.color.color_black))
        when (type) {
            0 -> {//单机
                requireView().findViewById<TextView>(R.id.tvSingleUnit)
                    .setBackgroundResource(R.drawable.bg_radius_red_top)
                requireView().findViewById<TextView>(R.id.tvSingleUnit)
                    .setTextColor(resources.getColor(R.color.color_white))
            }
            1 -> {//并联
                requireView().findViewById<TextView>(R.id.tvParallel)
                    .setBackgroundResource(R.drawable.bg_radius_red_top)
                requireView().findViewById<TextView>(R.id.tvParallel)
                    .setTextColor(resources.getColor(R.color.color_white))
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tvSeries)
                    .setBackgroundResource(R.drawable.bg_radius_red_top)
                requireView().findViewById<TextView>(R.id.tvSeries)
                    .setTextColor(resources.getColor(R.color.color_white))
            }
        }

        updateNowValue(0F)
        requireView().findViewById<TextView>(R.id.tvDYValue).text = ""
        requireView().findViewById<TextView>(R.id.tvDLValue).text = ""
        requireView().findViewById<TextView>(R.id.tvGLValue).text = ""

    }

    /**
     * Any previous mode other than "0", including no saved mode, clears the stored iotId list and
     * the shown list before mode 0 is saved. Staying in mode 0 keeps the list. The device list
     * screen is opened in every case.
     */
    private fun selectSingleUnit() {
        var strType =
            DemoApplication.getInstance().getValueBySharedPreferences("WIFI_CONNECT_TYPE")
        //切换模式是,都清空设备列表

        if (strType != "0") {
            DemoApplication.getInstance()
                .saveValueBySharedPreferences("WIFI_IOTID_LIST", "")
            UPIotList()
        }
        DemoApplication.getInstance()
            .saveValueBySharedPreferences("WIFI_CONNECT_TYPE", "0")
        upConnectType(0)

        startActivity(Intent(getContext(), WIFIDeviceListActivity::class.java))
    }

    /**
     * Saves mode 1 without touching the stored list. When the mode actually changes, the
     * confirmation in selectTypeHintWindow has already cleared the list.
     */
    private fun selectParallelConnection() {
        DemoApplication.getInstance()
            .saveValueBySharedPreferences("WIFI_CONNECT_TYPE", "1")
        upConnectType(1)
        startActivity(Intent(getContext(), WIFIDeviceListActivity::class.java))
    }

    private fun selectSeriesConnection() {
        DemoApplication.getInstance()
            .saveValueBySharedPreferences("WIFI_CONNECT_TYPE", "2")
        upConnectType(2)
        startActivity(Intent(getContext(), WIFIDeviceListActivity::class.java))
    }

    /**
     * If the mode is already saved, it goes straight to that mode. Otherwise it shows str in a
     * hint dialog: only confirming clears the stored list and switches, and cancelling changes
     * nothing. For example, with mode 1 saved, tapping series shows the hint, and confirming
     * clears the list, saves 2 and opens the device list.
     */
    private fun selectTypeHintWindow(str: String, iType: Int) {
        var strType =
            DemoApplication.getInstance().getValueBySharedPreferences("WIFI_CONNECT_TYPE")
        if (strType == "$iType") {
            when (iType) {
                0 -> {
                    selectSingleUnit()
                }
                1 -> {
                    selectParallelConnection()
                }
                2 -> {
                    selectSeriesConnection()
                }
            }
        } else {
            SelectTypeWindowHint(
                getContext(),
                R.style.dialog_style,
                object : SelectTypeWindowHint.PeriodListener {
                    override fun cancelListener() {

                    }

                    override fun confirmListener() {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("WIFI_IOTID_LIST", "")
                        UPIotList()
                        when (iType) {
                            0 -> {
                                selectSingleUnit()
                            }
                            1 -> {
                                selectParallelConnection()
                            }
                            2 -> {
                                selectSeriesConnection()
                            }
                        }
                    }
                },
                str, true
            ).show()
        }
    }

    /**
     * 设备列表。
     */
    fun initDeviceList() {

        // Sends a request with no parameters for the devices bound to the account. The reply is
        // handled by DeviceListCallback with this fragment. The request is re-sent when a
        // MessageInfo with code 1 arrives.
        Log.e(TAG, "获取设备列表。。。。。。。。。")
        val params: MutableMap<String, Any> = HashMap()
        val request =
            IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build()
        IoTAPIClientFactory().client.send(request, DeviceListCallback(this))
    }

    /**
     * 刷新列表，将需要的设置列表刷出来。
     */
    fun UPIotList() {
        // First unmarks every device. Then every device whose iotId matches a stored piece,
        // ignoring case, is marked and added, in the order of the full list rather than the stored
        // order. For example, "B;A;" splits into "B", "A" and an empty last piece, and with the
        // full list [A, B, C] the result is [A, B]. An id stored twice adds that device twice.
        // mAdapter must already exist.
        var strDeviceList =
            DemoApplication.getInstance().getValueBySharedPreferences("WIFI_IOTID_LIST")
        var strLs = strDeviceList.split(";")
        selectWIFIDeviceInfoBeanList.clear()

        for (i in 0 until wifiDeviceInfoBeanList.size) {
            wifiDeviceInfoBeanList[i].setSetGrouping(false)
        }

        for (i in 0 until wifiDeviceInfoBeanList.size) {
            for (j in 0 until strLs.size) {
                if (wifiDeviceInfoBeanList[i].iotId.equals(strLs[j], ignoreCase = true)) {
                    wifiDeviceInfoBeanList[i].setSetGrouping(true)
                    selectWIFIDeviceInfoBeanList.add(wifiDeviceInfoBeanList[i])
                }
            }
        }
        mAdapter!!.notifyDataSetChanged()
        // Shows the size of the picked list, duplicates included.
        requireView().findViewById<TextView>(R.id.tvAddSum).text =
            "" + selectWIFIDeviceInfoBeanList.size.toString()
    }

    /**
     * The pointer angle is iValue / 100 * 270 + 45, so 0 gives 45 degrees, 50 gives 180 and 100
     * gives 315. The 65535 case returns the pointer to the same 45-degree start and zeroes both
     * progress views. Each move animates over 1000 ms from the pointer's current rotation.
     */
    internal fun updateNowValue(iValue: Float) {

        if (iValue == 65535f) {
            //如果是65535 说明没有电池数据。
            requireView().findViewById<TextView>(R.id.tvNowValue).text = "--"
            requireView().findViewById<CircleProgress>(R.id.circle_progress_bar).value = 0f
            requireView().findViewById<DialProgress>(R.id.dial_progress_bar).value = 0f
            startAnimator(requireView().findViewById<ImageView>(R.id.imgZhiZhen).rotation, 45f, 1000)
        } else {
            requireView().findViewById<TextView>(R.id.tvNowValue).text = "" +MiscUtil.getSOCData(iValue) + "%"
            requireView().findViewById<CircleProgress>(R.id.circle_progress_bar).value = iValue
            requireView().findViewById<DialProgress>(R.id.dial_progress_bar).value = iValue
            //指针动画
            startAnimator(
                requireView().findViewById<ImageView>(R.id.imgZhiZhen).rotation,
                iValue / 100 * 270 + 45, 1000
            )
        }


    }

    //传值 , 执行动画时间
    private fun startAnimator(start: Float, end: Float, animTime: Long) {
        // Each call creates a new animator that starts from the value passed in. Callers read that
        // value from the pointer at the moment of the call.
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.duration = animTime
        valueAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val f = animation.animatedValue.toString().toFloat()
            // Each frame reads the view again; once the fragment's view is gone the frame is skipped.
            if (view?.findViewById<ImageView>(R.id.imgZhiZhen) != null) {
                requireView().findViewById<ImageView>(R.id.imgZhiZhen).rotation = f
            }

        })
        valueAnimator.start()
    }



    /**
     * On success, turns auto login off, opens the login screen in a new task that clears the old
     * one, and finishes the host activity; on error it only shows the code and message. The host
     * must be a BaseActivity, or the cast throws.
     */
    internal fun logoutHttp() {
        HttpHelperByUser.getInstance().logoutUser(DemoApplication.getInstance().language, activity as BaseActivity, object : HttpHelperByUser.HttpHelperCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any) {
                DemoApplication.getInstance()
                    .saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN", false)
                val intent = Intent(context, MyLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                requireActivity().finish()
            }

            override fun onError(iCode: Int, strErrorInfo: String) {
                this@HomeFragment.showToast("$iCode : $strErrorInfo")
            }
        })
    }
    /**
     * Only code 1 is handled, by requesting the cloud device list again; all other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(messageInfo: MessageInfo) {

        when (messageInfo.iCode) {
            1 -> {//刷新设备列表

                initDeviceList()

            }
        }
    }
    /**
     * Shows the refresh message on the loading dialog and posts one polling pass at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(refushEvent: RefushEvent) {
        loadingDialog.showAndMsg(getString(R.string.shuaxin))
        Log.e(TAG, "onReceiveMessageInfo: 首页刷新数据" )
        timeSend = true
        handler.post(runnableSendTime)
    }
    /**
     * Each code acts on the first device in the full list whose iotId matches strIotID, ignoring
     * case. 61440 copies iParam into its status, which decides whether polling reads it and
     * whether a tap opens it. 61952 with blParam false removes it from the full list only; the
     * picked list drops it at the next UPIotList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(wifiMessageInfo: WIFIMessageInfo) {
        when (wifiMessageInfo.iCode) {
            61440 -> {
                for (i in 0 until wifiDeviceInfoBeanList.size) {
                    if (wifiDeviceInfoBeanList[i].iotId.equals(
                            wifiMessageInfo.strIotID,
                            ignoreCase = true
                        )
                    ) {

                        wifiDeviceInfoBeanList[i].status = wifiMessageInfo.iParam
                        mAdapter!!.notifyDataSetChanged()
                        break
                    }
                }
            }
            61952 -> {//刷新数据
                if (!wifiMessageInfo.blParam) {
                    for (i in 0 until wifiDeviceInfoBeanList.size) {
                        if (wifiDeviceInfoBeanList[i].iotId.equals(
                                wifiMessageInfo.strIotID,
                                ignoreCase = true
                            )
                        ) {
                            wifiDeviceInfoBeanList.removeAt(i)
                            mAdapter!!.notifyDataSetChanged()
                            break
                        }
                    }
                    mAdapter!!.notifyDataSetChanged()
                    // Sent even when no entry matched.
                    BluetoothUtils.sendBroadcast(Intent("GET_BIND_DEV_LIST"))
                }
            }
        }
    }
    /**
     * The dialog receives the device's owned flag and reports the chosen row: 0 renames, 1 creates
     * a share code, 2 shows a fixed toast, and 3 removes the device after confirmation.
     */
    private fun deviceSelectMenu(deviceInfoBean: CKDeviceInfoBean) {
        SelectMenuWindowDialog(
            context,
            R.style.BottomDialog,
            deviceInfoBean.owned, object : SelectMenuWindowDialog.PeriodListener {
                override fun refreshListener(number: Int) {
                    when (number) {
                        0 -> {
                            reSetName(deviceInfoBean)
                        }
                        1 -> {
                            CreateShareCode(deviceInfoBean)
                        }
                        2 -> {
                            showToast("管理按钮")
                        }
                        3 -> {
                            removeDeviceByIotID(deviceInfoBean.iotId)
                        }

                    }
                }
            }).show()
    }
    /**
     * The name dialog opens prefilled with the current nickname. The listener from
     * createReSetNameListener handles the result.
     */
    private fun reSetName(deviceInfoBean: CKDeviceInfoBean) {
        var strName = deviceInfoBean.nickName
        AreaAddWindow(context, R.style.ASlideDialog, getString(R.string.chong_mingming),
            createReSetNameListener(this, deviceInfoBean), strName, false).show()
    }

    /**
     * Shows the loading dialog, then requests a share QR code for this one device with an empty
     * scene list. createShareCodeCallback receives the reply together with the device.
     */
    private fun CreateShareCode(deviceInfoBean: CKDeviceInfoBean) {
        loading!!.show()
        val param: MutableMap<String, Any> = java.util.HashMap()
        val iotIdList = mutableListOf<String>()
        val sceneIdList = mutableListOf<String>()
        val strIotId = deviceInfoBean.iotId
        iotIdList.add(strIotId)

        param.put("iotIdList", iotIdList)
        param.put("sceneIdList", sceneIdList)
        val request = IoTRequestBuilder()
            .setPath("/uc/generateShareQrCode")
            .setApiVersion("1.0.6")
            .setAuthType("iotAuth")
            .setParams(param).build()
        IoTAPIClientFactory().client.send(request, createShareCodeCallback(this, deviceInfoBean))
    }

    /**
     * Unbinding happens only on confirm. The dialog's text value is ignored, and cancelling does
     * nothing.
     */
    private fun removeDeviceByIotID(strIotID: String) {
        AreaAddWindowHint(context, R.style.ASlideDialog, getString(R.string.xitong_tishi), object :
            AreaAddWindowHint.PeriodListener {
            override fun refreshListener(strValue: String) {
                unBindEwayInfoByALi(strIotID)
            }

            override fun cancelListener() {

            }
        }, getString(R.string.shanchu_shebei_tishi), false).show()
    }

    /**
     * The reply to the unbind request goes to createUnBindCallback with this fragment.
     */
    private fun unBindEwayInfoByALi(strIotID: String) {
        val params: MutableMap<String, Any> = HashMap()
        //设备的唯一标识
        params["iotId"] = strIotID
        val request = IoTRequestBuilder()
            .setPath("/uc/unbindAccountAndDev")
            .setScheme(Scheme.HTTPS)
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(params)
            .build()
        //解绑
        IoTAPIClientFactory().client.send(request, createUnBindCallback(this))
    }

    /**
     * Sends the order of the full list: each device's fromOrder is its getiNowPosition value and
     * its toOrder is its index plus one. For example, a device at index 2 whose position was 5 is
     * sent with fromOrder 5 and toOrder 3. The reply goes to createSetDrayWIFICallback.
     */
    private fun setDrayWIFI() {
        val mapBeans = ArrayList<HashMap<String, Any?>>()

        for (i in 0 until wifiDeviceInfoBeanList.size) {
            val map: HashMap<String, Any?> = HashMap<String, Any?>()
            var strIotId: String = wifiDeviceInfoBeanList[i].getIotId()
            map.put("iotId", strIotId)
            map.put("fromOrder", wifiDeviceInfoBeanList[i].getiNowPosition())
            map.put("toOrder", i + 1)
            mapBeans.add(map)
        }
        for (i in mapBeans.indices) {
            Log.e(
                TAG, "setDrayWIFI: " + mapBeans[i]["iotId"] + ",fromOrder:" + mapBeans[i]["fromOrder"]
                        + ",toOrder:" + mapBeans[i]["toOrder"]
            )
        }
        val params: MutableMap<String, Any?> = java.util.HashMap()
        params["sortDeviceDTOList"] = mapBeans
        val request = IoTRequestBuilder()
            .setPath("/uc/sortDevices")
            .setApiVersion("1.0.6")
            .setScheme(Scheme.HTTPS)
            .setAuthType("iotAuth")
            .setParams(params)
            .build()
        IoTAPIClientFactory().client.send(request, createSetDrayWIFICallback(this))
    }

    /**
     * Records the bean in DemoApplication.seletDevicetypeBeans after the request. A failure adds
     * it without a version. A 200 reply with a readable firmwareVersion sets the version first,
     * while other codes or a JSONException add it unchanged. aligujianbanben ends up holding the
     * version from whichever reply arrives last.
     */
    internal fun getdeviceinfo(seletDevicetypeBean: SeletDevicetypeBean) {
        val strIotId: String = seletDevicetypeBean.IotId
        val params: MutableMap<String, Any?> = java.util.HashMap()
        params["iotId"] = strIotId
        val request = IoTRequestBuilder()
            .setPath("/thing/info/get")
            .setApiVersion("1.0.4")
            .setAuthType("iotAuth")
            .setParams(params).build()
        IoTAPIClientFactory().client.send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                DemoApplication.getInstance().seletDevicetypeBeans.add(seletDevicetypeBean)
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                ALog.d(TAG, "onResponse registerVirtualDevice")
                val code = response.code
                val localizedMsg = response.localizedMsg
                if (code == 200) {
                    try {
                        val data: JSONObject = response.data as JSONObject
                        val firmwareVersion = data.getString("firmwareVersion")
                        // Takes the part after the last '-' and removes the dots, so "x-1.2.3"
                        // gives "123". Without a '-', the whole string is used.
                        val a = firmwareVersion.split("-".toRegex())
                        val version = a[a.size - 1].replace(".", "")
                        Log.e(TAG, "onResponse: ++++////$version")
                        DemoApplication.getInstance().aligujianbanben = version
                        seletDevicetypeBean.version = version
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                DemoApplication.getInstance().seletDevicetypeBeans.add(seletDevicetypeBean)
            }
        })
    }

    /**
     * Rebuilds the firmware list from scratch by clearing it and requesting info for each picked
     * device, so entries arrive in reply order. It then posts one polling pass, drops any TCP
     * connection and sets the UDP tries back to 10 for the next tap.
     */
    override fun onResume() {
        super.onResume()
        timeSend = true
        Log.e(TAG, "onResume:++++++ " + selectWIFIDeviceInfoBeanList.size)
        DemoApplication.getInstance().seletDevicetypeBeans.clear()
        for (i in 0 until selectWIFIDeviceInfoBeanList.size) {
            var seletDevicetypeBean = SeletDevicetypeBean()
            seletDevicetypeBean.IotId = selectWIFIDeviceInfoBeanList.get(i).iotId
            seletDevicetypeBean.DeviceName = selectWIFIDeviceInfoBeanList.get(i).deviceName
            getdeviceinfo(seletDevicetypeBean)
        }
        handler.post(runnableSendTime)
        TCPClientS.getInstance().disconnect()
        iFindCount = 10
        isFragmentVisible = true
    }

    /**
     * Removes any polling pass still queued, so none runs while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        timeSend = false
        handler.removeCallbacks(runnableSendTime)
        isFragmentVisible = false
    }

    /**
     * Undoes what onViewCreated and initUI set up: the EventBus registration, the receiver and the
     * pending work on all three handlers. With tcphandler set to null, udpRunnable also skips its
     * repost.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        requireContext().unregisterReceiver(mBroadcastReceiver)
        handler!!.removeCallbacks(runnableSendTime)
        mHandler.removeCallbacks(tcpConnectCountTime)
        tcphandler!!.removeCallbacks(udpRunnable)
        tcphandler = null
    }

    /**
     * Posts to the UI thread, so callbacks running on network threads can call it.
     */
    internal fun showToast(strMsg: String) {
        ThreadTools.runOnUiThread(object : Runnable {
            override fun run() {
                Toast.makeText(getContext(), strMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }
}

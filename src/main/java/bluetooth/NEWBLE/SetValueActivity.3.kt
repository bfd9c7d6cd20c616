package bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import bluetooth.adapter.MyPagerAdapter
import bluetooth.data.BluetoothRegulate
import bluetooth.otaHelp.WriterOperation
import bluetooth.view.AreaCountDownWindow
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import alterio.BaseActivity

class SetValueActivity : BaseActivity() {
    private lateinit var ss:SpannableString
    private var pagerList =ArrayList<View>()
    private var titleList =ArrayList<TextView>()
    private var lineList=ArrayList<TextView>()
    lateinit var sharedPreferences: SharedPreferences
    private var iNowSelectPager=0

    private lateinit var woperation: WriterOperation

    lateinit var areaCountDownWindow:AreaCountDownWindow
    var needOTA = false

    private lateinit var view1:View
    lateinit var view2:View
    private lateinit var view3:View
    lateinit var view4:View
    lateinit var view5:View

    private val pageChange: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    private val onSetClickListener1 = object : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    private val onSetClickListener2 = object : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_value)
        this.sharedPreferences = getSharedPreferences(
            "XlinkOfficiaDemo", Context.MODE_PRIVATE
        )
        // The hint text is built once at 12 dp (the true flag means dip) and shared as the hint
        // source for every input field on pages 1 and 2.
        ss= SpannableString(getString(R.string.qing_shuru))
        ss.setSpan(AbsoluteSizeSpan(12,true),0,ss.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Created before the initUI calls so the dialog exists before any click handler can use
        // it.
        areaCountDownWindow=AreaCountDownWindow(this,R.style.dialog_style,0)
        // initUI must run before initUI1 and initUI2, because it inflates view1 to view5; the
        // lateinit views would throw if used earlier.
        initUI()
        initUI1()
        initUI2()
        initUI3()
        initUI4()
        initUI5()
        communicationModeProtocolTypeInit()
        bindReceiver()

        // Asks the connected device for a read at location 0xd1 with a count of 2; sent only after
        // bindReceiver so the reply broadcast has a registered receiver. If no device is mapped
        // for the current address, the safe call skips the send and nothing is requested.
        var readData = CreateCtrDataHelper.getReadDataByLocNumber(0X000000d1,2)
        ConnectTypeActivity.getInstance().bleCombination.get(
            ConnectTypeActivity.getInstance().nowSelectDevice.address
        )?.startSendData(readData)
    }

    private fun bindReceiver() {

        var intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO")
        intentFilter.addAction("BROADCAST_OTA")
        intentFilter.addAction("BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE")
        intentFilter.addAction("BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE")
        intentFilter.addAction("BROADCAST_SEND_CHANGE_NAME")
        intentFilter.addAction("BROADCAST_READ_HISTORY_REPLY")
        intentFilter.addAction("BROADCAST_READ_FORCESTART_AND_CALEFACTION")
        intentFilter.addAction("BROADCAST_READ_FORCESTART")
        intentFilter.addAction("BROADCAST_READ_CALEFACTION")
        intentFilter.addAction("BROADCAST_WRITE_FORCESTART")
        intentFilter.addAction("BROADCAST_WRITE_CALEFACTION")
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD")
        intentFilter.addAction("BROADCAST_BMS_WRITE_DATA")
        intentFilter.addAction("BROADCAST_READ_BLE_DF_EF")
        intentFilter.addAction("BROADCAST_READ_BLE_63_7E")
        // From API 26 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(broadcastReceiver, intentFilter)
        }
    }

    /**监听广播*/
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The non-null assertion throws if onReceive is ever handed a null intent. Actions
            // registered in bindReceiver but not listed here (such as the history, forcestart and
            // calefaction read/write ones) fall through and are ignored.
            when (intent!!.action) {
                // This branch and BROADCAST_OTA run the same steps: a missing extra or an
                // unrecognised protocol payload is dropped silently, and an OTA send happens only
                // when destWriteData reports a need and destforcescontinuation is false.
                BluetoothRegulate.BROADCAST_READ_FORCESTART_AND_CALEFACTION->{
                    val value = intent.getStringExtra(WriterOperation.send_data)
                    if(value==null) return
                    val data = FindDataDefine.findProtocolData(value)
                    if(data==null) return
                    // The message id is set on woperation before getWPlusData and destWriteData
                    // use the same id, so the OTA state matches the payload being written.
                    woperation.SetOTAMsgId(FindDataDefine.GetMsgId(data))
                    val destExcel = woperation.getWPlusData(FindDataDefine.GetMsgId(data))
                    // needOTA keeps the result of the last processed broadcast, overwriting any
                    // earlier value.
                    needOTA = woperation.destWriteData(data,destExcel,false)
                    if(!woperation.destforcescontinuation&&needOTA)
                        woperation.sendOTAData()
                }
                BluetoothRegulate.BROADCAST_RECVPIPE_TYPE_SETINFO -> {
                    // Unlike the OTA branches, the payload is read under the action name itself
                    // rather than WriterOperation.send_data, and the write is called with true.
                    val value = intent.getStringExtra(BluetoothRegulate.BROADCAST_RECVPIPE_TYPE_SETINFO)
                    var data = FindDataDefine.findProtocolData(value)
                    if (null == data) return
                    woperation.SetOTAMsgId(FindDataDefine.GetMsgId(data))
                    val destExcel = woperation.getWPlusData(FindDataDefine.GetMsgId(data))
                    needOTA = woperation.destWriteData(data,destExcel,true)
                    // Here the send does not depend on destforcescontinuation, and life() runs
                    // whether or not data was sent.
                    if (needOTA) {
                        woperation.sendOTAData()
                    }
                    life()
                }
                BluetoothRegulate.BROADCAST_OTA->{
                    val value = intent.getStringExtra(WriterOperation.send_data)
                    if(value==null) return
                    val data = FindDataDefine.findProtocolData(value)
                    if(data==null) return
                    woperation.SetOTAMsgId(FindDataDefine.GetMsgId(data))
                    val destExcel = woperation.getWPlusData(FindDataDefine.GetMsgId(data))
                    needOTA = woperation.destWriteData(data,destExcel,false)
                    if(!woperation.destforcescontinuation&&needOTA)
                        woperation.sendOTAData()
                }
                BluetoothRegulate.BROADCAST_RECVPIPE_TYPE_PWD -> {
                }
                BluetoothRegulate.BROADCAST_BMS_WRITE_DATA->{
                }

                BluetoothRegulate.BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE->{
                    back()
                }
                BluetoothRegulate.BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE->{
                    back()
                }
                BluetoothRegulate.BROADCAST_SEND_CHANGE_NAME->{
                    // The position is read from MMKV and falls back to "0" when nothing is stored;
                    // the pushed map is keyed by the read-protocol-type action.
                    innerServicePushData.put("positionindex", MmkvUtils.INSTANCE!!.getString(BaseActivity.BaseadapterPosition,"0"))
                    bleServicePushPipe?.put(BluetoothRegulate.BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE, innerServicePushData)
                }
            }
        }
    }

    private fun initUI(){
        titleList.add(findViewById<TextView>(R.id.tvTitle1))
        titleList.add(findViewById<TextView>(R.id.tvTitle2))
        titleList.add(findViewById<TextView>(R.id.tvTitle3))
        titleList.add(findViewById<TextView>(R.id.tvTitle4))
        titleList.add(findViewById<TextView>(R.id.tvTitle5))

        lineList.add(findViewById<TextView>(R.id.line1))
        lineList.add(findViewById<TextView>(R.id.line2))
        lineList.add(findViewById<TextView>(R.id.line3))
        lineList.add(findViewById<TextView>(R.id.line4))
        lineList.add(findViewById<TextView>(R.id.line5))

        // Pages are inflated with a null parent, so their root layout parameters are not applied
        // until the adapter attaches them.
        view1=layoutInflater.inflate(R.layout.pager_1,null)
        view2=layoutInflater.inflate(R.layout.pager_2,null)
        view3=layoutInflater.inflate(R.layout.pager_3,null)
        view4=layoutInflater.inflate(R.layout.pager_4,null)
        view5=layoutInflater.inflate(R.layout.pager_5,null)
        pagerList.add(view1)
        pagerList.add(view2)
        pagerList.add(view3)
        pagerList.add(view4)
        pagerList.add(view5)

        // The adapter shows pages in list order, so page index n is pagerList[n], from view1 to
        // view5.
        findViewById<ViewPager>(R.id.viewPager).adapter=MyPagerAdapter(pagerList)
        findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(pageChange)
        // iNowSelectPager starts at 0, so the first page is shown initially.
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(iNowSelectPager)
        for (view in titleList) {
            view.setOnClickListener {
                // each title's tag holds the index of its pager page
                var position = view.tag.toString().toInt()
                findViewById<ViewPager>(R.id.viewPager).currentItem = position
            }
        }
    }
    private fun initUI1(){
        view1.findViewById<TextView>(R.id.tvDanGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvDanQianS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvZongGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvZongQianS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvYaChaS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvChongGuoS1).setOnClickListener(onSetClickListener1)
        view1.findViewById<TextView>(R.id.tvFangGuoS1).setOnClickListener(onSetClickListener1)
        // Each field gets its own SpannedString copy of ss, wrapping the same sized text.
        view1.findViewById<EditText>(R.id.tvDanGuoE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvDanQianE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvZongGuoE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvZongQianE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvYaChaE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvChongGuoE1).setHint(SpannedString(ss))
        view1.findViewById<EditText>(R.id.tvFangGuoE1).setHint(SpannedString(ss))
    }
    private fun initUI2(){
        /*************pag2*************************/
        //选择电池类型
        view2.findViewById<TextView>(R.id.tvSelectDianChi).setOnClickListener(SelectDianChiListener(this))
        view2.findViewById<TextView>(R.id.tvERongS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvDanJiS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvXiuDengS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvSOCS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvJunYaS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<TextView>(R.id.tvJunChaS2).setOnClickListener(onSetClickListener2)
        view2.findViewById<EditText>(R.id.tvERongE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvDanJiE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvXiuDengE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvSOCE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvJunYaE2).setHint(SpannedString(ss))
        view2.findViewById<EditText>(R.id.tvJunChaE2).setHint(SpannedString(ss))
    }
}

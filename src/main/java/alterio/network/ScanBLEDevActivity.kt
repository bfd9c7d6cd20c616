/*
 * Lets the user enter a router SSID and password, lists nearby Bluetooth devices and hands the
 * chosen one on to WaitConfigActivity. Scanning runs between onResume and onPause through
 * DemoApplication, and each found device arrives as a MessageInfo on EventBus.
 * onReceiveMessageInfo appends it to devList and to the adapter in the same order, so a tapped
 * row's position indexes devList directly. The chosen device stays in nowSelectBLEDev on the
 * activity kept in the companion instance, while SSID and password travel as Intent extras.
 */
package alterio.network

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import alterio.BaseActivity
import alterio.bleTool.MessageInfo

/**
 * 蓝牙辅助配网第一步：输入路由器的 SSID 和密码，扫描并选择要配网的设备，进入 WaitConfigActivity
 */
class ScanBLEDevActivity : BaseActivity() {

    /** 选中的蓝牙设备 */
    class BLEDevInfo(val bluetoothDevice: BluetoothDevice, val strMac: String, val strName: String)

    /**
     * Set only when a list row is tapped; because it is lateinit, reading it before any tap
     * throws.
     */
    lateinit var nowSelectBLEDev: BLEDevInfo
    private val devList = ArrayList<BLEDevInfo>()
    private lateinit var adapter: ArrayAdapter<String>

    /** DemoApplication 扫描到的蓝牙设备（24576，objects 为 BluetoothDevice） */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(messageInfo: MessageInfo) {
        // Every other MessageInfo code posted on the bus is ignored here.
        if (messageInfo.iCode != 24576) return
        val device = messageInfo.objects as BluetoothDevice
        // 同一设备只列一次
        if (devList.any { it.strMac == device.address }) return
        // devList and the adapter must grow in step, because the item click uses the row position
        // as a devList index.
        devList.add(BLEDevInfo(device, device.address, device.name))
        adapter.add(device.name + "  " + device.address)
    }

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_scan_ble_dev)
        // Assigned before registering on the bus, so it always points to the most recently created
        // screen.
        instance = this
        EventBus.getDefault().register(this)
    }

    override fun initDatum() {
        super.initDatum()
        adapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_1, ArrayList())
        findViewById<ListView>(R.id.lvDevice).adapter = adapter
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        findViewById<ListView>(R.id.lvDevice).setOnItemClickListener { _, _, position, _ ->
            val strSSID = findViewById<EditText>(R.id.edSSID).text.toString()
            if (strSSID.isEmpty()) {
                showToast(getString(R.string.shuru_wifi_mingcheng))
                return@setOnItemClickListener
            }
            // Only reached with a non-empty SSID; an empty password is still passed on as is.
            nowSelectBLEDev = devList[position]
            startActivity(Intent(mContext, WaitConfigActivity::class.java)
                .putExtra("strSSID", strSSID)
                .putExtra("strPWD", findViewById<EditText>(R.id.edPWD).text.toString()))
        }
    }

    override fun onResume() {
        super.onResume()
        DemoApplication.getInstance().initBLEClass(BluetoothAdapter.getDefaultAdapter())
        // Bluetooth is set up again and scanning restarts each time the screen comes back to the
        // front. onPause stops the scan, so it does not run while WaitConfigActivity is showing.
        DemoApplication.getInstance().startScanBLEDev()
    }

    override fun onPause() {
        super.onPause()
        DemoApplication.getInstance().stopScanBLEDev()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews, so bus events stop reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        lateinit var instance: ScanBLEDevActivity
    }
}

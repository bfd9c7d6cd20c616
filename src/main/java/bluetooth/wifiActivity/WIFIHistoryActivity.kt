/*
 * Reads the selected device's history from the device, block by block, and lists it. Each upData
 * call asks for the block that follows the records already held. Every matching reply either asks
 * for the next block, until the current page of loadSum × 28 records is full or the device total
 * is reached, or closes the loading dialog. This class never adds to the list; it reads its size
 * and refreshes the adapter after each reply.
 */
package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bluetooth.NEWBLE.HistoryDetailsActivity
import bluetooth.adapter.HistoryAdapter

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.smart.datalibrary.data.HistoryInfo

import alterio.BaseActivity
import alterio.HomeFragment

/**
 * 历史告警记录（WIFI）：按页从设备读取当前设备的历史记录（每页28条），点击一条打开详情
 */
class WIFIHistoryActivity : BaseActivity() {
    private lateinit var iotId: String
    private lateinit var historyInfoArrayList: ArrayList<HistoryInfo>
    private lateinit var historyAdapter: HistoryAdapter
    /**
     * Pages requested so far; the target record count is loadSum × 28, so 1 means the first 28.
     */
    private var loadSum = 1

    /** 历史数据读取的回复：本页未满28条且设备还有记录时继续读取 */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Replies for other devices are dropped. The id is compared with the BLE_MAC extra
            // without regard to case.
            if (!iotId.equals(intent.getStringExtra("BLE_MAC"), true)) return
            // For example, with a device total of 40, 14 held and loadSum 1: 40 > 14 and 14 < 28,
            // so the next block is read. At 28 held the page is full, and the dialog closes
            // instead.
            if (DataAnalysisHelper.deviceStateMap[iotId]!!.historyLengthSum > historyInfoArrayList.size && historyInfoArrayList.size < loadSum * 28) {
                upData()
            } else if (loadingDialog.isShowing) {
                loadingDialog.dismissAndTime()
            }
            // Refreshes after every matching reply, including the partial steps of a page.
            historyAdapter.notifyDataSetChanged()
        }
    }

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_wifi_history)
    }

    override fun initDatum() {
        super.initDatum()
        // Requires a selected device whose state entry exists; otherwise the !! calls throw.
        iotId = HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId
        // The same list as the device state's history, so clearing it here also empties that store.
        historyInfoArrayList = DataAnalysisHelper.deviceStateMap[iotId]!!.historyInfoList
        historyAdapter = HistoryAdapter(this, historyInfoArrayList)
        // The details screen gets the row index and the device id, not the record itself.
        historyAdapter.setOnItemClick { _, position ->
            startActivity(Intent(mContext, HistoryDetailsActivity::class.java).putExtra("Position", position).putExtra("iotID", iotId))
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = historyAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The check runs only on downward scrolls that reach the bottom. The size test stops a
            // partial page, or a page still loading, from asking again.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 上拉到底且本页已满时读取下一页
                if (dy > 0 && !recyclerView.canScrollVertically(1) && historyInfoArrayList.size == loadSum * 28) {
                    upData()
                    // For example, with 28 held, upData asks for block 4 and loadSum becomes 2.
                    // The receiver then keeps reading until 56 records are held or the total is
                    // reached. The order does not matter, because upData uses only the list size.
                    loadSum++
                    loadingDialog.showAndTime(5)
                }
            }
        })
        val filter = IntentFilter("BROADCAST_READ_HISTORY_REPLY")
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, filter)
        // The receiver closes this dialog once the page is complete or the device has no more
        // records.
        loadingDialog.showAndTime(5)
        upData()
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
    }

    /** 读取下一块历史记录：每块7条，从0x100起 */
    private fun upData() {
        // The address is 0x100 plus records held / 7, using integer division. With 14 or 15 held
        // it is 0x102. 0x7F is passed as the read's second argument.
        val data = CreateCtrDataHelper.getReadDataByLocNumber(historyInfoArrayList.size / 7 + 0x100, 0x7F)
        // Sent to the selected device by its iotId, the same id the receiver filters on.
        DemoApplication.getInstance().StartSendDataByIotIdTimeOut(iotId, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registerAppReceiver call made in initDatum.
        unregisterReceiver(broadcastReceiver)
        // The next visit reads from the beginning.
        historyInfoArrayList.clear()
    }
}

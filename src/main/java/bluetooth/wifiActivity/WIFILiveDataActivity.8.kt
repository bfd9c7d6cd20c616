package bluetooth.wifiActivity

import bluetooth.circleprogress.utils.MiscUtil
import bluetooth.view.AreaCountDownWindow
import bluetooth.view.AreaSecurityCodeWindow
import bluetooth.view.code.ChaochutixingDailog
import bluetooth.view.code.ProhibitOtaDailog
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import alterio.BaseActivity
import alterio.HomeFragment

/**
 * 实时数据界面(WIFI)
 */
class WIFILiveDataActivity : BaseActivity() {
    private val alarmInfoList = ArrayList<String>()//故障信息列表

    private val historyTimeOut = HistoryTimeOutRunnable(this)

    private var OTARetryRunnable: Runnable? = null
    private var checkOTAStateRunnable: Runnable? = null
    private var getchisgmosrunnable: Runnable? = null

    private lateinit var areaCountDownWindow: AreaCountDownWindow
    lateinit var areaSecurityCodeWindow2: AreaSecurityCodeWindow
    /**
     * Builds the display rows in a fixed order from the selected device's state. Callers must
     * match rows by position, so adding, removing or reordering an add shifts every later row.
     */
    private fun getDataList(): MutableList<String> {
        val dataList1 = ArrayList<String>()
        val deviceWorkInfo = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!
            .iotId]
        dataList1.add(HomeFragment.getInstance().nowCkDeviceInfoBean!!.nickName)
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH,
                "%.1f",
                (deviceWorkInfo!!.contentByteArrayByReadRun[40] as Number).toDouble() * 0.1
            ) + "V"
        )

        // Raw current is stored with an offset of 30000 in units of 0.1 A. For example, a raw
        // 30150 gives (30150 - 30000) * 0.1 = 15.0 A, and a raw 29900 gives -10.0 A.
        var cur1: Double =
            ((deviceWorkInfo.contentByteArrayByReadRun[41] as Number).toInt() - 30000) * 0.1
        // Certain hardware variants (identified by these two voltage readings) need a current correction factor
        if ((String.format(
                java.util.Locale.ENGLISH,
                "%.2f",
                0.001f * (deviceWorkInfo.contentByteArrayByReadRun[12] as Number).toFloat()
            ) == "3.71") && (String.format(
                java.util.Locale.ENGLISH,
                "%.2f",
                0.001f * (deviceWorkInfo.contentByteArrayByReadRun[14] as Number).toFloat()
            ) == "2.71")
        ) {
            cur1 *= 3.472
        } else if ((String.format(
                java.util.Locale.ENGLISH,
                "%.2f",
                0.001f * (deviceWorkInfo.contentByteArrayByReadRun[12] as Number).toFloat()
            ) == "3.72") && (String.format(
                java.util.Locale.ENGLISH,
                "%.2f",
                0.001f * (deviceWorkInfo.contentByteArrayByReadRun[14] as Number).toFloat()
            ) == "2.72")
        ) {
            cur1 *= 3.37
        }


        dataList1.add(
            String.format(java.util.Locale.ENGLISH, "%.1f", cur1) + "A"
        )
        dataList1.add(
            MiscUtil.getSOCData( (0.1f * (deviceWorkInfo.contentByteArrayByReadRun[42] as Number).toFloat()).toFloat())
                    + "%"
        )
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH, "%.3f",
                (deviceWorkInfo.contentByteArrayByReadRun[43] as Number).toInt() / 1000f
            ) + "V"
        )
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH, "%.3f",
                (deviceWorkInfo.contentByteArrayByReadRun[44] as Number).toInt() / 1000f
            ) + "V"
        )
        dataList1.add(
            "" + ((deviceWorkInfo.contentByteArrayByReadRun[45] as Number).toInt() - 40) + "\u2103"
        )
        dataList1.add(
            "" + ((deviceWorkInfo.contentByteArrayByReadRun[46] as Number).toInt() - 40) + "\u2103"
        )
        var tmp = deviceWorkInfo.contentByteArrayByReadRun[47]
        var status = ""
        if (tmp == 0) {
            status = getString(R.string.jingzhi)
        } else if (tmp == 1) {
            status = getString(R.string.chongdian)
        } else if (tmp == 2) {
            status = getString(R.string.fangdian)
        }
        dataList1.add("" + status)
        // A raw 655350 divides to exactly 65535.0 and is shown as "--" instead of a capacity.
        // Every other value is shown in tenths of AH.
        if (((deviceWorkInfo.contentByteArrayByReadSet[0] as Number).toInt() /10.0f)==65535f){
            dataList1.add("--")
        }else{
            dataList1.add(
                String.format(
                    java.util.Locale.ENGLISH, "%.1f",
                    (deviceWorkInfo.contentByteArrayByReadSet[0] as Number).toInt() / 10.0f
                ) + "AH"
            )
        }
        dataList1.add(
            "" + String.format(
                java.util.Locale.ENGLISH,
                "%.1f",
                (0.1 * (deviceWorkInfo.contentByteArrayByReadRun[48] as Number).toInt().toFloat())
            ) + "AH"
        )
        dataList1.add("" + (deviceWorkInfo.contentByteArrayByReadRun[49] as Number).toInt().toString())
        dataList1.add(
            "" + kotlin.run {
                var b = (deviceWorkInfo.contentByteArrayByReadRun[50] as Number).toInt()
                // The count is capped at 8 here and in the temperature loop below. This keeps the
                // displayed count consistent with the number of temperatures listed.
                if (b > 8) {
                    b = 8
                }
                b
            }.toString()
        )
        dataList1.add("" + (deviceWorkInfo.contentByteArrayByReadRun[51] as Number).toInt().toString())
        dataList1.add(
            when (deviceWorkInfo.contentByteArrayByReadRun[52]) {
                0 -> getString(R.string.guangbi)
                1 -> getString(R.string.kaiqi)
                else -> ""
            }
        )
        dataList1.add(
            when (deviceWorkInfo.contentByteArrayByReadRun[53]) {
                0 -> getString(R.string.guangbi)
                1 -> getString(R.string.kaiqi)
                else -> ""
            }
        )
        dataList1.add(
            when (deviceWorkInfo.contentByteArrayByReadRun[54]) {
                0 -> getString(R.string.guangbi)
                1 -> getString(R.string.kaiqi)
                else -> ""
            }
        )
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH, "%.3f",
                (deviceWorkInfo.contentByteArrayByReadRun[56] as Number).toInt() / 1000f
            ) + "V"
        )
        dataList1.add(
            String.format(
                java.util.Locale.ENGLISH, "%.3f",
                (deviceWorkInfo.contentByteArrayByReadRun[57] as Number).toInt() / 1000f
            ) + "KW"
        )
        // An empty hex string adds two "0" rows so the row count stays the same as in the else
        // branch. The else branch adds distance and balancing current.
        if (deviceWorkInfo!!.strLiChengHex.equals("", ignoreCase = true)) {
            dataList1.add("0")
            dataList1.add("0")
        } else {
            dataList1.add(
                String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    Integer.parseInt(deviceWorkInfo.strLiChengHex, 16) / 10f
                ) + "KM"
            )
            dataList1.add(deviceWorkInfo.fJunHengDianLiu.toString() + "A")
        }

        var cellVoltages = ""
        // The loop runs over the reported cell count, not the array size. Missing entries are
        // padded with "0.00V" so the list always has that many cells.
        for (i in 0 until (deviceWorkInfo.contentByteArrayByReadRun[49] as Number).toInt()) {
            if (deviceWorkInfo.batteryVArray.size > i) {
                cellVoltages += deviceWorkInfo.batteryVArray[i] as String + " , "
            } else {
                cellVoltages += "0.00V , "
            }
        }
        // Removes the trailing " ," of the last separator, leaving one trailing space. When there
        // are no cells the row is empty.
        if (cellVoltages.length > 2) {
            val v = cellVoltages.substring(0, cellVoltages.length - 2)
            dataList1.add(v)
        } else {
            dataList1.add("")
        }
        var t = ""
        // There is no size check on batteryTemperArray, unlike the voltage loop. This loop relies
        // on the array holding at least min(count, 8) entries.
        for (i in 0 until minOf((deviceWorkInfo.contentByteArrayByReadRun[50] as Number).toInt(), 8)) {
            t += deviceWorkInfo.batteryTemperArray[i] as String + " , "
        }
        if (t.length > 2) {
            val v = t.substring(0, t.length - 2)
            dataList1.add(v)
        } else {
            dataList1.add("")
        }
        var trouble = ""
        val len = alarmInfoList.size
        for (i in 0 until len) {
            trouble += alarmInfoList[i] + " , "
        }
        if (trouble.length > 2) {
            val v = trouble.substring(0, trouble.length - 2)
            dataList1.add(v)
        } else {
            dataList1.add("")
        }
        return dataList1
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering and removing the callbacks comes first so that no queued runnable or
        // broadcast touches the window after it is dismissed. removeCallbacks accepts the nullable
        // runnables without failing.
        unregisterReceiver(broadcastReceiver)
        mHandler.removeCallbacks(historyTimeOut)
        mHandler.removeCallbacks(OTARetryRunnable)
        mHandler.removeCallbacks(checkOTAStateRunnable)
        areaCountDownWindow.dismiss()
        // Only a serial code longer than one character is cleared. Each lookup repeats the map
        // access by the current device's iotId.
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId] != null && DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!
                .sNCode.length > 1
        ) {
            DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!.sNCode = ""
        }
        // Passing false to startOTATimeOut runs before EventBus unregistration, so any events it
        // triggers are still delivered to this activity.
        startOTATimeOut(false)
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacks(getchisgmosrunnable)
    }


    lateinit var chaochutixing: ChaochutixingDailog


    lateinit var prohibitOtaDailog: ProhibitOtaDailog
}

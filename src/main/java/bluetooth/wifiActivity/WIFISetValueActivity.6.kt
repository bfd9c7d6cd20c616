package bluetooth.wifiActivity

import android.view.View
import android.widget.TextView
import bluetooth.circleprogress.utils.MiscUtil
import bluetooth.otaHelp.GetOTAAddrThread
import bluetooth.otaHelp.WriterOperation
import bluetooth.view.AreaAddWindowHint
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import java.util.Locale
import alterio.BaseActivity
import alterio.HomeFragment

class WIFISetValueActivity : BaseActivity() {


    private var woperation: WriterOperation? = null
    internal var getOTAAddrThread: GetOTAAddrThread? = null
    private lateinit var view1: View
    private lateinit var view3: View
    private val iStartLication = 0

    internal fun startOTA() {
        AreaAddWindowHint(mContext, R.style.dialog_style, getString(R.string.ota_shengji), object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(string: String) {
                woperation = WriterOperation()
                // The return value is discarded; only the call's side effects matter here, and the
                // same asset name is used for the length below.
                MiscUtil.getFileArrayFromAssetsByFileName("2118.bin", mContext)
                // The thread reports through the activity's handler; it needs the selected
                // device's iotId, so a null device selection throws here.
                getOTAAddrThread = GetOTAAddrThread(handler, woperation,
                        HomeFragment.instance.nowCkDeviceInfoBean!!.iotId,
                        MiscUtil.getFileLength("2118.bin", mContext))
                if (getOTAAddrThread != null) {
                    getOTAAddrThread!!.start()
                }
            }
        }, getString(R.string.queding_shengji_gujian)).show()
    }

    /**
     * Accepts only values that fit an unsigned 16-bit register, 0 to 65535 inclusive; anything
     * else shows a toast and returns false.
     */
    private fun checkSetContent(content: Int): Boolean {
        if (content in 0..65535) {
            return true
        } else {
            showToast(getString(R.string.shezhi_wuxiao))
            return false
        }
    }



    /**
     * Every read looks the device state up again by the current iotId and casts it, so a missing
     * entry throws rather than showing stale values. view1 must be initialised before this runs.
     */
    internal fun updatePage1ByData() {
        val tvDanGuoV1 = view1.findViewById<TextView>(R.id.tvDanGuoV1)
        // Index is 138 plus the field's offset minus iStartLication, which is 0, so this reads
        // element 140. Millivolts scaled to volts: raw 3650 shows "3.65V". Locale.ENGLISH keeps a
        // dot as the decimal separator whatever the device language.
        tvDanGuoV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 2 - iStartLication)] * 0.001f)) + "V"
        val tvDanQianV1 = view1.findViewById<TextView>(R.id.tvDanQianV1)
        tvDanQianV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 4 - iStartLication)] * 0.001f)) + "V"

        // A raw value of 65535 is shown as "--"
        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 6 - iStartLication)] != 65535) {
            val tvZongGuoV1 = view1.findViewById<TextView>(R.id.tvZongGuoV1)
            tvZongGuoV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 6 - iStartLication)] * 0.1f)) + "V"
        } else {
            val tvZongGuoV1 = view1.findViewById<TextView>(R.id.tvZongGuoV1)
            tvZongGuoV1.text = "--"
        }
        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 8 - iStartLication)] != 65535) {
            val tvZongQianV1 = view1.findViewById<TextView>(R.id.tvZongQianV1)
            tvZongQianV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 8 - iStartLication)] * 0.1f)) + "V"
        } else {
            val tvZongQianV1 = view1.findViewById<TextView>(R.id.tvZongQianV1)
            tvZongQianV1.text = "--"
        }
        // Voltage difference is in millivolts like the single-cell values, so raw 25 shows "0.03V"
        // after rounding to two places.
        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 22 - iStartLication)] != 65535) {
            val tvYaChaV1 = view1.findViewById<TextView>(R.id.tvYaChaV1)
            tvYaChaV1.text = String.format(Locale.ENGLISH, "%.2f", ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 22 - iStartLication)] * 0.001f)) + "V"
        } else {
            val tvYaChaV1 = view1.findViewById<TextView>(R.id.tvYaChaV1)
            tvYaChaV1.text = "--"
        }

        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 10 - iStartLication)] != 65535) {
            val tvChongGuoV1 = view1.findViewById<TextView>(R.id.tvChongGuoV1)
            // Raw value is an offset current in tenths of an amp centred on 3000 A, shown as
            // magnitude only, so charge and discharge directions look the same. Example: raw 31500
            // gives |3150.0 - 3000| = 150.0A.
            tvChongGuoV1.text = String.format(Locale.ENGLISH, "%.1f", (Math.abs((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 10 - iStartLication)] * 0.1f - 3000))) + "A"
        } else {
            val tvChongGuoV1 = view1.findViewById<TextView>(R.id.tvChongGuoV1)
            tvChongGuoV1.text = "--"
        }
        // Same offset encoding as the charge field above, read two elements further on.
        if ((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 12 - iStartLication)] != 65535) {
            val tvFangGuoV1 = view1.findViewById<TextView>(R.id.tvFangGuoV1)
            tvFangGuoV1.text = String.format(Locale.ENGLISH, "%.1f", (Math.abs((DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId] as DeviceWorkInfo).contentByteArrayByReadSet[(138 + 12 - iStartLication)] * 0.1f - 3000))) + "A"
        } else {
            val tvFangGuoV1 = view1.findViewById<TextView>(R.id.tvFangGuoV1)
            tvFangGuoV1.text = "--"
        }
    }


}

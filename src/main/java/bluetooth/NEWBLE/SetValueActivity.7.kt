package bluetooth.NEWBLE

import android.view.View
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import alterio.BaseActivity
import java.util.Locale
import kotlin.math.abs

class SetValueActivity : BaseActivity() {

    private lateinit var view1: View
    /**
     * Subtracted from every absolute index below, so all fields shift together. It stays 0 here,
     * so the indexes read as written.
     */
    private var iStartLication = 0//数据偏移起始

    //根据工作数据刷新第1页的电压、电流显示，0xFFFF 显示为 "--"
    fun updatePage1ByData() {

        val tvDanGuoV = view1.findViewById<TextView>(R.id.tvDanGuoV1)
        //全局静态变量
        val deviceStateMap: Map<String, DeviceWorkInfo> =
            DataAnalysisHelper.getDeviceStateMap()

        val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
        // Throws NullPointerException if the map has no entry for the selected device's address,
        // so work data must be stored before this page refreshes.
        val deviceWorkInfo = deviceStateMap[nowSelectDevice.address]!!


        // The single-cell values use 0.001 per unit: raw 3650 shows "3.65V". Unlike the fields
        // below, these two have no 0xFFFF check, so that value would print as a number.
        var DanGuoV = deviceWorkInfo.getContentByteArrayByReadSet()[140-iStartLication].toFloat() * 0.001f
        tvDanGuoV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"
        val tvDanQianV = view1.findViewById<TextView>(R.id.tvDanQianV1)
        DanGuoV = deviceWorkInfo.getContentByteArrayByReadSet()[142-iStartLication].toFloat() * 0.001f
        tvDanQianV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"

        // 0xFFFF marks a field with no value, shown as "--" instead of a scaled number.
        if (deviceWorkInfo.getContentByteArrayByReadSet()[144-iStartLication] == 0xFFFF) {//0xFFFF
            val tvZongGuoV = view1.findViewById<TextView>(R.id.tvZongGuoV1)
            tvZongGuoV.text = "--"
        } else {
            val tvZongGuoV = view1.findViewById<TextView>(R.id.tvZongGuoV1)
            // The total voltages use 0.1 per unit, not 0.001: raw 5120 shows "512.00V".
            DanGuoV = deviceWorkInfo.getContentByteArrayByReadSet()[144-iStartLication].toFloat() * 0.1f
            tvZongGuoV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"
        }

        if (deviceWorkInfo.getContentByteArrayByReadSet()[146-iStartLication] == 0xFFFF) {//0xFFFF
            val tvZongQianV = view1.findViewById<TextView>(R.id.tvZongQianV1)
            tvZongQianV.text = "--"
        } else {
            val tvZongQianV = view1.findViewById<TextView>(R.id.tvZongQianV1)
            DanGuoV = deviceWorkInfo.getContentByteArrayByReadSet()[146-iStartLication].toFloat() * 0.1f
            tvZongQianV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"
        }

        if (deviceWorkInfo.getContentByteArrayByReadSet()[160-iStartLication] == 0xFFFF) {
            val tvYaChaV = view1.findViewById<TextView>(R.id.tvYaChaV1)
            tvYaChaV.text = "--"
        } else {
            val tvYaChaV = view1.findViewById<TextView>(R.id.tvYaChaV1)
            DanGuoV = deviceWorkInfo.getContentByteArrayByReadSet()[160-iStartLication].toFloat() * 0.001f
            tvYaChaV.text = "${String.format(Locale.ENGLISH, "%.2f", DanGuoV)}" + "V"
        }
        //充电电流显示
        val tvChongGuoV = view1.findViewById<TextView>(R.id.tvChongGuoV1)
        if (deviceWorkInfo.getContentByteArrayByReadSet()[148-iStartLication] == 0xFFFF) {
            tvChongGuoV.text = "--"
        } else {
            var fDanGuoV = deviceWorkInfo.getContentByteArrayByReadSet()[148-iStartLication].toFloat() * 0.1f
            // The reading is offset by 3000 after scaling, and abs drops the sign, so values on
            // either side of the offset show the same magnitude. For example, raw 31000 gives 3100
            // − 3000 = 100.0A, and raw 29000 gives 2900 − 3000 = −100, also shown as 100.0A.
            fDanGuoV= abs(fDanGuoV - 3000)
            tvChongGuoV.text = "${String.format(Locale.ENGLISH, "%.1f", fDanGuoV)}" + "A"
        }
        ///放电电流显示
        val tvFangGuoV = view1.findViewById<TextView>(R.id.tvFangGuoV1)
        if (deviceWorkInfo.getContentByteArrayByReadSet()[150-iStartLication] == 0xFFFF) {
            tvFangGuoV.text = "--"
        } else {
            var fDanGuoV = deviceWorkInfo.getContentByteArrayByReadSet()[150-iStartLication].toFloat() * 0.1f
            fDanGuoV= abs(fDanGuoV - 3000)
            tvFangGuoV.text = "${String.format(Locale.ENGLISH, "%.1f", fDanGuoV)}" + "A"
        }

    }

}

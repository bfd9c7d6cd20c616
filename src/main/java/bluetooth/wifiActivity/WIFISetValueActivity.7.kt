package bluetooth.wifiActivity

import android.text.Editable
import android.view.View
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import java.util.Locale
import alterio.BaseActivity
import alterio.HomeFragment

class WIFISetValueActivity : BaseActivity() {





    lateinit var totalPages: MutableList<View>
    lateinit var view2: View
    private lateinit var view4: View


    /**
     * Always 0, so every index below reads the absolute position in contentByteArrayByReadSet,
     * e.g. 137 - 0 = 137.
     */
    private val iStartLication: Int = 0




    /**
     * Throws if no device is selected or its iotId has no entry in the state map. Every read goes
     * through the map again, so all values come from the same entry only if it is not replaced
     * meanwhile.
     */
    fun updatePage2ByData() {
        // 0 磷酸铁锂  1 三元锂   2 钛酸锂
        val iBatterSelect = DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[137 - iStartLication] as Int?
        if (iBatterSelect == 0) {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.linsuan_tieli)))
        } else if (iBatterSelect == 1) {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.san_yuan_li)))
        } else if (iBatterSelect == 2) {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.tai_suanli)))
        }

        // Values outside 0..2 keep any earlier text but hide the view; INVISIBLE keeps its layout
        // space.
        if (iBatterSelect == 0 || iBatterSelect == 1 || iBatterSelect == 2) {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).visibility = View.VISIBLE
        } else {
            view2.findViewById<TextView>(R.id.tvDianLeiV2).visibility = View.INVISIBLE
        }



        // The raw value is in tenths of an amp-hour: 1000 shows "100.0AH". Locale.ENGLISH keeps
        // the decimal point regardless of device locale.
        view2.findViewById<TextView>(R.id.tvERongV2).setText("${
            String.format(
                Locale.ENGLISH,
                "%.1f",
                0.1f * DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[128 - iStartLication] as Int
            )
        }" +
                "AH")
        // The raw value is in millivolts: 3200 shows "3.20V".
        view2.findViewById<TextView>(R.id.tvDanJiV2).setText("${
            String.format(
                Locale.ENGLISH,
                "%.2f",
                0.001f * DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[129 - iStartLication] as Int
            )
        }" +
                "V")
        // Shown as whole seconds with no scaling, e.g. 30 shows "30S".
        view2.findViewById<TextView>(R.id.tvXiuDengV2).setText("${DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[138 - iStartLication] as Int * 1}S")

        // 0xFFFF means no SOC value is available
        if (DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[167 - iStartLication] as Int?==0xFFFF){
            view2.findViewById<TextView>(R.id.tvSOCV2).setText("--")
        }else {
            view2.findViewById<TextView>(R.id.tvSOCV2).setText("${
                String.format(
                    Locale.ENGLISH,
                    "%.1f",
                    0.1f * DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[167 - iStartLication] as Int
                )
            }" +
                    "%")
        }
        view2.findViewById<TextView>(R.id.tvJunYaV2).setText("${
            String.format(
                Locale.ENGLISH,
                "%.2f",
                0.001f * DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[163 - iStartLication] as Int
            )
        }" +
                "V")
        view2.findViewById<TextView>(R.id.tvJunChaV2).setText("${
            String.format(
                Locale.ENGLISH,
                "%.2f",
                0.001f * DataAnalysisHelper.getDeviceStateMap()[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[164 - iStartLication] as Int
            )
        }" +
                "V")


    }

}

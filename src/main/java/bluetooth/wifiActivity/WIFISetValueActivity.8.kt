package bluetooth.wifiActivity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.BaseActivity
import alterio.HomeFragment

/**
 * Shows values from the read-set contents of the device currently selected on the home screen,
 * looked up by its iotId in DataAnalysisHelper.deviceStateMap.
 */
class WIFISetValueActivity:BaseActivity() {

    // Offset subtracted from the register addresses when indexing the read-set contents
    private  val iStartLication = 0

    /**
     * The page views must be set before the update methods run, or lateinit throws.
     */
    private lateinit var view3:View
    private lateinit var view4:View
    lateinit var view5:View

    /**
     * Reads slots 130 to 136 into the page 3 fields in order; the page must already be built.
     */
    @SuppressLint("SetTextI18n")
    fun updatePage3ByData(){
        // Each value is cast to Int and times 1 leaves it unchanged. A missing device entry, a
        // null current device or a non-Int value throws instead of showing a default.
        view3.findViewById<TextView>(R.id.tvCaiDanV3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[130-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiDan1V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[131-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiDan2V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[132-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiDan3V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[133-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiWen1V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[134-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiWen2V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[135-iStartLication] as Int * 1)
        view3.findViewById<TextView>(R.id.tvCaiWen3V3).text =
            "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[136-iStartLication] as Int * 1)
    }

    @SuppressLint("SetTextI18n")
    fun updatePage4ByData(){
        // Temperatures are stored with an offset of 40
        view4.findViewById<TextView>(R.id.tvChongGaoV4).text = "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[152-iStartLication] as Int - 40) + "℃"
        // Only even slots from 152 to 158 are read, so each value takes two places in the read-set
        // contents.
        view4.findViewById<TextView>(R.id.tvChongDiV4).text = "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[154-iStartLication] as Int - 40) + "℃"
        view4.findViewById<TextView>(R.id.tvFangGaoV4).text = "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[156-iStartLication] as Int - 40) + "℃"
        view4.findViewById<TextView>(R.id.tvFangDiV4).text = "" + (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[158-iStartLication] as Int - 40) + "℃"
        // 0xFFFF means no value and is shown as --
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[162-iStartLication] as Int?
                == 0XFFFF
        ) {
            view4.findViewById<TextView>(R.id.tvWenChaV4).text = "--"
        } else {
            // Unlike the other temperatures, this one is shown as stored, with no offset of 40
            // taken off.
            view4.findViewById<TextView>(R.id.tvWenChaV4).text =
                DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[162 - iStartLication]
                    .toString() + "℃"
        }
        // 0xFFFF means no value and is shown as --
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[168-iStartLication] as Int?
                == 0XFFFF
        ) {
            view4.findViewById<TextView>(R.id.tvGongWenV4).text = "--"
        } else {
            // Only values other than 0xFFFF reach here, so the offset of 40 is applied to real
            // readings only; a stored 65 is shown as 25℃.
            val iTmp = (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.contentByteArrayByReadSet[168-iStartLication] as Int - 40)
            view4.findViewById<TextView>(R.id.tvGongWenV4).text = "" + (iTmp) + "℃"
        }
        // 0xFFFF means no value and is shown as --
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.jiarekaiqiwendu
                == 0XFFFF
        ) {
            view4.findViewById<TextView>(R.id.tvjiarekaiqiwendu).text = "--"
        } else {
            // jiarekaiqiwendu uses the same offset of 40 as the read-set temperatures; a stored 40
            // is shown as 0℃.
            val iTmp = (DataAnalysisHelper.deviceStateMap[HomeFragment.instance?.nowCkDeviceInfoBean!!.iotId]!!.jiarekaiqiwendu - 40)
            view4.findViewById<TextView>(R.id.tvjiarekaiqiwendu).text = "" + (iTmp) + "℃"
        }
    }
}

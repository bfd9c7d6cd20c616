package bluetooth.NEWBLE

import android.text.Editable
import android.view.View
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.BaseActivity
import java.util.Locale

/**
 * Fills pages 2 and 3 from the device's read-settings array. Every read looks up the selected
 * device's address in DataAnalysisHelper.deviceStateMap with !!, so it throws if that device has
 * no entry yet. view2 and view3 must be assigned before either update method runs.
 */
class SetValueActivity : BaseActivity() {

    lateinit var view2: View
    private lateinit var view3: View
    lateinit var view4: View

    //变量，从那个位置开始读取
    val iStartLication = 0

    /**
     * 刷新第二页的显示数据
     */
    fun updatePage2ByData(){
        //电池type
        var iBianckuang = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[137 - iStartLication]
        // Battery type code: 0, 1 and 2 each pick a different string resource. Any other value
        // leaves the previous text in place, and the next block then hides the field.
        if (iBianckuang == 0){
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.linsuan_tieli)))
        }else if (iBianckuang == 1){
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.san_yuan_li)))
        }else if (iBianckuang == 2){
            view2.findViewById<TextView>(R.id.tvDianLeiV2).setText(Editable.Factory.getInstance().newEditable(getString(R.string.tai_suanli)))
        }

        // Reads the same slot again, so the hide/show check sees the same code as the text choice
        // above.
        iBianckuang = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[137 - iStartLication]
        if (iBianckuang!=0 && iBianckuang!=1 && iBianckuang!= 2){
            view2.findViewById<TextView>(R.id.tvDianLeiV2).visibility= View.INVISIBLE
        }else{
            view2.findViewById<TextView>(R.id.tvDianLeiV2).visibility= View.VISIBLE
        }

        //二次容量
        view2.findViewById<TextView>(R.id.tvERongV2).setText(String.format(Locale.ENGLISH,"%.1f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[128 - iStartLication].times(0.1f))+"AH")

        //单节电压
        view2.findViewById<TextView>(R.id.tvDanJiV2).setText(String.format(Locale.ENGLISH,"%.2f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[129 - iStartLication].times(0.001f))+"V")

        //休灯时间
        view2.findViewById<TextView>(R.id.tvXiuDengV2).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[138 - iStartLication] * 1).toString()+"S")

        // 65535 means no SOC reading is available, so "--" is shown instead of a percentage.
        // Otherwise the raw value is in tenths, e.g. 856 shows as "85.6%".
        if(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[167 - iStartLication] != 65535){
            //SOC
            view2.findViewById<TextView>(R.id.tvSOCV2).setText(String.format(Locale.ENGLISH,"%.1f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[167 - iStartLication].times(0.1f))+"%")
        }else{
            view2.findViewById<TextView>(R.id.tvSOCV2).setText("--")

        }
        //均压压差，均充充差
        view2.findViewById<TextView>(R.id.tvJunYaV2).setText(String.format(Locale.ENGLISH,"%.2f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[163 - iStartLication].times(0.001f))+"V")
        // Both balancing values are raw millivolts shown in volts to two decimals, e.g. 30 shows
        // as "0.03V". Locale.ENGLISH keeps the decimal point a dot on every device locale.
        view2.findViewById<TextView>(R.id.tvJunChaV2).setText(String.format(Locale.ENGLISH,"%.2f",DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[164 - iStartLication].times(0.001f))+"V")

    }

    /**
     * 刷新第三页的显示数据
     */
    fun updatePage3ByData(){
        // Indices 130 to 136 are shown as raw integers with no scaling or unit. The "* 1" does not
        // change the value.
        view3.findViewById<TextView>(R.id.tvCaiDanV3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[130 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiDan1V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[131 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiDan2V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[132 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiDan3V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[133 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiWen1V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[134 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiWen2V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[135 - iStartLication] * 1).toString())
        view3.findViewById<TextView>(R.id.tvCaiWen3V3).setText((DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[136 - iStartLication] * 1).toString())
    }
}

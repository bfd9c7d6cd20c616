package bluetooth.NEWBLE

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import bluetooth.adapter.DianChiNumberAdapter
import bluetooth.adapter.TemperListAdapter
import bluetooth.view.AlarmInfoView
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.page.ilopmain.SelectControlModeActivity
import com.inuker.bluetooth.data.DataAnalysisHelper
import java.util.Locale

// This file shows one part of the LiveDataActivity class. This part refreshes the live
// battery, temperature and alarm readings on screen from the connected device's data.
// Members used here but declared in other parts of the class:
//   private fun updateNowValue(iValue: Float)
//   private fun alarmInfoByNumber1(strState: String, iNumber: Int): ArrayList<String>
//   private fun alarmInfoByNumber2(strState: String, iNumber: Int): ArrayList<String>
//   private fun alarmInfoByNumber3(strState: String, iNumber: Int): ArrayList<String>
//   private fun alarmInfoByNumber4(strState: String, iNumber: Int): ArrayList<String>
class LiveDataActivity : alterio.BaseActivity() {

    lateinit var graidAdapter: DianChiNumberAdapter
    lateinit var graidTemperAdapter: TemperListAdapter

    private var alarmInfoList: ArrayList<String> = ArrayList()

    private fun updateUIByData(){
        //总电压
        updateNowValue( (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[42] as Int / 10f)
        )
        //总电流
        var dlValue = (DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[41] as Int - 30000) * 0.1
        var batteryVer2 = String.format(Locale.ENGLISH, "%.2f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[12] as Int * 0.001f )
        var batteryVer3 = String.format(Locale.ENGLISH, "%.2f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadSet[14] as Int * 0.001f )
        // Both setting registers go through the same "%.2f" formatting before this check, so it
        // compares exact two-decimal text. For example, a raw value of 3710 becomes "3.71".
        if(batteryVer2 == "3.71" && batteryVer3 == "2.71"){
            // This factor only applies to the two version pairs named here. With any other pair,
            // the current stays (raw - 30000) * 0.1; for example, a raw 30250 gives 25.0A.
            dlValue *= 3.472
        }else if(batteryVer2 == "3.72" && batteryVer3 == "2.72"){
            dlValue *= 3.37
        }
        // The current can be negative because it is measured from an offset of 30000. A raw value
        // below 30000, such as 29900, shows as -10.0A.
        findViewById<TextView>(R.id.tvDLValue).text = String.format(Locale.ENGLISH, "%.1f", dlValue) + "A"
        //电压
        findViewById<TextView>(R.id.tvDYValue).text = String.format(Locale.ENGLISH, "%.1f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[40] as Int * 0.1) + "V"
        //容量
        findViewById<TextView>(R.id.tvRLValue).text = String.format(Locale.ENGLISH, "%.1f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[48] as Int * 0.1) + "Ah"

        // "充电MOS管状态:" 0x35
        var mPowerOnOffState = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x35] as Int?
        if (mPowerOnOffState == null || mPowerOnOffState != 0x01) {
            // Both a missing register and any value other than 0x01 show the switch as off. Only
            // an exact 0x01 turns it on.
            findViewById<ImageView>(R.id.imgCDMOS).setImageResource(R.drawable.img_switch_off)
        } else {
            findViewById<ImageView>(R.id.imgCDMOS).setImageResource(R.drawable.img_switch_on)
        }
        // "放电MOS管状态:"  0x36
        mPowerOnOffState = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x36] as Int?
        if (mPowerOnOffState == null || mPowerOnOffState != 0x01) {
            findViewById<ImageView>(R.id.imgFDMOS).setImageResource(R.drawable.img_switch_off)
        } else {
            findViewById<ImageView>(R.id.imgFDMOS).setImageResource(R.drawable.img_switch_on)
        }
        // "均衡状态:" 0x34
        mPowerOnOffState = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x34] as Int?
        if (mPowerOnOffState == null || mPowerOnOffState != 0x01) {
            findViewById<ImageView>(R.id.imgJH).setImageResource(R.drawable.img_switch_off)
        } else {
            findViewById<ImageView>(R.id.imgJH).setImageResource(R.drawable.img_switch_on)
        }
        // The readings here are stored in millivolts, so dividing by 1000f and printing with three
        // decimals turns a raw 3456 into 3.456v.
        findViewById<TextView>(R.id.tvZuiGao).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[43] as Int / 1000f) + "v"
        findViewById<TextView>(R.id.tvZuiDi).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[44] as Int / 1000f) + "v"
        findViewById<TextView>(R.id.tvPingJun).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[55] as Int / 1000f) + "v"
        findViewById<TextView>(R.id.tvYaCha).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[56] as Int / 1000f) + "v"
        // This value is formatted with %d and no cast, so the register must hold an integer type.
        // Any other type makes the format call throw.
        findViewById<TextView>(R.id.tvXunHuan).text = String.format(Locale.ENGLISH, "%d", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[51]) + getString(R.string.ci_shu)
        findViewById<TextView>(R.id.tvGongLv).text = String.format(Locale.ENGLISH, "%.3f", DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[57] as Int / 1000f) + "kw"

        // The list is rebuilt from scratch on every refresh so that alarms from an earlier reading
        // do not pile up.
        alarmInfoList.clear()
        val alarmInfo1 = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.alarmInfo1
        // Each alarm string is read one character at a time from the last index down to 0. The
        // index i is passed along, so i matches the character position and not the loop step.
        for(i in alarmInfo1.length-1 downTo 0){
            alarmInfoList.addAll(alarmInfoByNumber1(alarmInfo1.substring(i,i+1), i))
        }
        val alarmInfo2 = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.alarmInfo2
        for(i in alarmInfo2.length-1 downTo 0){
            alarmInfoList.addAll(alarmInfoByNumber2(alarmInfo2.substring(i,i+1), i))
        }
        val alarmInfo3 = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.alarmInfo3
        for(i in alarmInfo3.length-1 downTo 0){
            alarmInfoList.addAll(alarmInfoByNumber3(alarmInfo3.substring(i,i+1), i))
        }
        val alarmInfo4 = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.alarmInfo4
        for(i in alarmInfo4.length-1 downTo 0){
            alarmInfoList.addAll(alarmInfoByNumber4(alarmInfo4.substring(i,i+1), i))
        }
        // The count shown here is the total across all four alarm groups, collected just above.
        findViewById<TextView>(R.id.tvAlarmMaxNumber).text = "${alarmInfoList.size}"

        // Old views are removed first so the panel always matches the list that was just rebuilt.
        findViewById<LinearLayout>(R.id.llAlarmInfo).removeAllViews()
        for(alarmInfo in alarmInfoList){
            val aiv = AlarmInfoView(mContext)
            aiv.setAlarmInfo(alarmInfo)
            findViewById<LinearLayout>(R.id.llAlarmInfo).addView(aiv)
        }

        //实时数据 温度
        var tempMax: Int = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x32] as Int

        //温度个数上限
        var dianCiDataNumber = 16
        // The number of temperature channels shown is capped at 16, whatever the device reports.
        if(tempMax > dianCiDataNumber)
            tempMax = dianCiDataNumber
        findViewById<TextView>(R.id.tvTemperMaxNumber).text = "${tempMax}"
        var array1: ArrayList<Any> = ArrayList()
        //前 8 路取自设备数据，其余取自缓存
        if(tempMax > 8) {
            // When there are more than 8 channels, only the first 8 come from the live array.
            // Channels 9 through tempMax are taken from the cache instead.
            for (i in 0..7) {
                array1.add(
                        DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.batteryTemperArray[i]
                )
            }
            // If the cache is empty, the list stops at 8 entries, even though the label above
            // still shows tempMax. Indexes 0..tempMax-9 assume the cache holds at least tempMax-8
            // entries.
            if(SelectControlModeActivity.getInstance().cacheData.size > 0) {
                for (i in 0..tempMax - 1 - 8) {
                    array1.add(SelectControlModeActivity.getInstance().cacheData[i].toString())
                }
            }
        }else{
            // With tempMax at 0 or below, this range is empty and the grid gets no entries.
            for (i in 0..tempMax-1) {
                array1.add(
                        DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.batteryTemperArray[i]
                )
            }
        }
        // The grid always receives a new list, which replaces what was shown before.
        graidTemperAdapter.setDataList(array1)

        //实时数据 电池V
        var DianCiMax: Int = DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.contentByteArrayByReadRun[0x31] as Int
        // This cell count is shown as is, with no cap like the one used for temperatures.
        findViewById<TextView>(R.id.tvDianChiMaxNumber).text = "${DianCiMax}"
        var array2: ArrayList<Any> = ArrayList()
        //单体电池电压
        for (i in 0..DianCiMax -1) {
            // Cells not yet present in the live array keep the value from the last refresh. If
            // there is none, they fall back to "0.00V", so the grid always gets DianCiMax entries.
            if(DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.batteryVArray.size > i) {
                array2.add(
                        DataAnalysisHelper.deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!.batteryVArray[i]
                )
            }else{
                //缓存数据
                if(graidAdapter.getmDataList().size > i) {
                    // This reads from the adapter's current list before that list is replaced, so
                    // each cell keeps its previously shown value.
                    array2.add(graidAdapter.getmDataList()[i])
                }else{
                    array2.add("0.00V")
                }
            }
        }
        // Setting this list becomes the cache used by the next refresh.
        graidAdapter.setDataList(array2)
    }

}

package bluetooth.wifiActivity

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import bluetooth.adapter.DianChiNumberAdapter
import bluetooth.adapter.TemperListAdapter
import bluetooth.view.AlarmInfoView
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import java.util.Locale
import alterio.BaseActivity
import alterio.HomeFragment

class WIFILiveDataActivity : BaseActivity() {

    lateinit var graidTemperAdapter: TemperListAdapter
    lateinit var graidAdapter: DianChiNumberAdapter
    private var alarmInfoList = ArrayList<String>()//报警信息

    private fun updateUIByData() {

        // An empty set array means parameters have not arrived yet, so nothing is redrawn; the run
        // array is still indexed up to 57 below without its own size check.
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadSet().size < 1) //设备参数
            return

        // Run value 42 is in tenths, so a raw 125 shows as 12.5.
        var nowDianLiu = DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[42]!! / 10f
        updateNowValue(nowDianLiu)

        var dianYa = DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[41]!!
        // Run value 41 is offset by 30000 and scaled by 0.1, so a raw 30500 gives 50.0 before any
        // factor and a raw below 30000 gives a negative result.
        var dianRongLeiJi = (dianYa - 30000) * 0.1

        var strAMax = "${String.format(Locale.ENGLISH, "%.2f", (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadSet()[12]!!) * 0.001f)}"
        var strAMin = "${String.format(Locale.ENGLISH, "%.2f", (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadSet()[14]!!) * 0.001f)}"

        // The capacity scale depends on the formatted two-decimal strings of set values 12 and 14,
        // so a raw reading of 3712 formats as "3.71" and still matches; only these two exact pairs
        // change the factor, and any other pair leaves it at 1.
        if (strAMax == "3.71" && strAMin == "2.71") {
            dianRongLeiJi *= 3.472
        } else if (strAMax == "3.72" && strAMin == "2.72") {
            dianRongLeiJi *= 3.37
        }

        findViewById<TextView>(R.id.tvDLValue).text = "${String.format(Locale.ENGLISH, "%.1f", (dianRongLeiJi))}A"
        //动态电压
        findViewById<TextView>(R.id.tvDYValue).text = "${String.format(Locale.ENGLISH, "%.1f", DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[40]!! * 0.1)}V"
        //容量
        findViewById<TextView>(R.id.tvRLValue).text = "${String.format(Locale.ENGLISH, "%.1f", DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[48]!! * 0.1)}Ah"

        //充放电MOS状态
        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[53] == 1)
            // Only a value of exactly 1 shows the switch as on; any other value shows it off.
            findViewById<ImageView>(R.id.imgCDMOS).setImageResource(R.drawable.img_switch_on)
        else
            findViewById<ImageView>(R.id.imgCDMOS).setImageResource(R.drawable.img_switch_off)

        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[54] == 1)
            findViewById<ImageView>(R.id.imgFDMOS).setImageResource(R.drawable.img_switch_on)
        else
            findViewById<ImageView>(R.id.imgFDMOS).setImageResource(R.drawable.img_switch_off)

        if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[52] == 1)
            findViewById<ImageView>(R.id.imgJH).setImageResource(R.drawable.img_switch_on)
        else
            findViewById<ImageView>(R.id.imgJH).setImageResource(R.drawable.img_switch_off)

        //最高/最低电压
        findViewById<TextView>(R.id.tvZuiGao).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[43]!!) / 1000f)}v"
        // Cell voltages at run values 43 and 44 are in millivolts, so 3312 shows as 3.312v.
        findViewById<TextView>(R.id.tvZuiDi).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[44]!!) / 1000f)}v"

        findViewById<TextView>(R.id.tvPingJun).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[55]!!) / 1000f)}v"
        // Run values 55 and 56 use the same millivolt scale, so 15 shows as 0.015v.
        findViewById<TextView>(R.id.tvYaCha).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[56]!!) / 1000f)}v"

        //循环次数
        findViewById<TextView>(R.id.tvXunHuan).text = "${String.format(Locale.ENGLISH, "%d", DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[51]!!)}${getString(R.string.ci_shu)}"
        //功率
        findViewById<TextView>(R.id.tvGongLv).text = "${String.format(Locale.ENGLISH, "%.3f", (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[57]!!) / 1000f)}kw"

        //报警信息
        alarmInfoList.clear()
        //第一组
        DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getAlarmInfo1().let {
            // Characters are read from the last index down to 0, so index i is passed with each
            // single character and the alarms are listed from the end of the string first.
            for (i in it.length - 1 downTo 0) {
                val item = it.substring(i, i + 1)
                alarmInfoList.addAll(alarmInfoByNumber1(item, i))
            }
        }
        //第二组
        DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getAlarmInfo2().let {
            for (i in it.length - 1 downTo 0) {
                val item = it.substring(i, i + 1)
                alarmInfoList.addAll(alarmInfoByNumber2(item, i))
            }
        }
        //第三组
        DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getAlarmInfo3().let {
            for (i in it.length - 1 downTo 0) {
                val item = it.substring(i, i + 1)
                alarmInfoList.addAll(alarmInfoByNumber3(item, i))
            }
        }
        //第四组
        DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getAlarmInfo4().let {
            for (i in it.length - 1 downTo 0) {
                val item = it.substring(i, i + 1)
                alarmInfoList.addAll(alarmInfoByNumber4(item, i))
            }
        }


        // The count shows every alarm collected from all four groups, and the list is cleared
        // first so repeated refreshes do not pile up entries.
        findViewById<TextView>(R.id.tvAlarmMaxNumber).text = alarmInfoList.size.toString()
        // Old alarm views are removed before adding, so the layout always matches the current
        // list.
        findViewById<LinearLayout>(R.id.llAlarmInfo).removeAllViews()
        for (item in alarmInfoList) {
            val alarmInfoView = AlarmInfoView(getMContext())
            alarmInfoView.setAlarmInfo(item)
            findViewById<LinearLayout>(R.id.llAlarmInfo).addView(alarmInfoView)
        }

        //温度
        var temCount = DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[50]!!
        var iCount = temCount
        // At most eight temperatures are shown, even when the device reports more; the first
        // iCount entries of the temperature array must exist.
        if (temCount > 8)
            iCount = 8

        findViewById<TextView>(R.id.tvTemperMaxNumber).text = iCount.toString()
        var dianChiList = ArrayList<Any>()
        for (i in 0 until iCount) {
            dianChiList.add(DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getBatteryTemperArray()[i])
        }


        graidTemperAdapter.setDataList(dianChiList)
        //电池电压
        var dianChiCount = DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getContentByteArrayByReadRun()[49]!!
        findViewById<TextView>(R.id.tvDianChiMaxNumber).text = dianChiCount.toString()
        var dianChiYaList = ArrayList<Any>()
        // When the voltage array is shorter than the reported cell count, the value already shown
        // at that position is kept, and "0.00V" fills any position never shown before.
        for (i in 0 until dianChiCount) {
            if (DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getBatteryVArray().size > i)
                dianChiYaList.add(DataAnalysisHelper.deviceStateMap[HomeFragment.instance.nowCkDeviceInfoBean!!.iotId]!!.getBatteryVArray()[i])
            else {
                if (graidAdapter.getmDataList().size > i)
                    dianChiYaList.add(graidAdapter.getmDataList()[i])
                else
                    dianChiYaList.add("0.00V")
            }
        }
        // The list passed here always has exactly dianChiCount entries.
        graidAdapter.setDataList(dianChiYaList)
    }
}

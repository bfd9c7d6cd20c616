package bluetooth.NEWBLE

import bluetooth.circleprogress.utils.ExcelUtil
import bluetooth.circleprogress.utils.MiscUtil
import bluetooth.view.SendEmailWindowHint
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo
import com.smart.datalibrary.data.http.HttpHelper
import alterio.BaseActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class LiveDataActivity : BaseActivity() {

    var iSendNumber = 0
    var isBinFileUp = false
    private val alarmInfoList = ArrayList<String>()
    lateinit var checkOTAStateRunnable: Runnable
    lateinit var checkDateManufactureAndSNCodeRunnable: Runnable

//region Email
    private var sendEmailWindowHint: SendEmailWindowHint? = null

    fun sendEmailWindow() {
        // A new dialog is built on every call, and its callback sends the sheet to the address
        // that was entered.
        sendEmailWindowHint = SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang), object : SendEmailWindowHint.PeriodListener {
            override fun refreshListener(mail: String) {
                sendXlsxFile(mail)
            }
        })
        if (sendEmailWindowHint!!.isShowing) return
        sendEmailWindowHint!!.show()
    }

    fun sendXlsxFile(mail: String) {
        val time = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(Date())
        val cacheDir = cacheDir
        val baseFilePath = cacheDir.path
        val file = File(baseFilePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        // The file name is fixed, so each export overwrites the previous one in the cache
        // directory.
        val path1 = "/" + getString(R.string.shebei_shuju_jilu) + ".xlsx"
        val headers = arrayOf(
            "DeviceName", getString(R.string.zong_ya), getString(R.string.dianliu_shuju), "SOC", getString(
                R.string.zuigao_danti_dianya
            ),
            getString(R.string.zuidi_danti_dianya), getString(R.string.zuigao_danti_wendu), getString(
                R.string.zuidi_danti_wendu
            ),
            getString(R.string.chongfang_dian_zhuangtai),
            getString(R.string.eding_ronglian), getString(R.string.dianchi_shengyu_ronglian), getString(
                R.string.dianchi_shulian
            ),
            getString(R.string.dianchi_wendu_chuangan_qi_shulian), getString(R.string.dianchi_shiyon_xunhuan),
            getString(R.string.junhen_zhuangtai), getString(R.string.chondian_mos_zhuangtai), getString(
                R.string.fangdian_mos_zhuangtai
            ),
            getString(R.string.ya_cha2),
            getString(R.string.gong_lv2),
            getString(R.string.shengyu_licheng),
            getString(R.string.junhen_dianliu),
            getString(R.string.dangti_dianchi_dianya),
            getString(R.string.dangti_dianchi_wendu),
            getString(R.string.guzhang_xinxi2)
        )

        val name = getString(R.string.shishi_shuju_xiangqing)
        val fullPath = baseFilePath + path1

        // The workbook is created with its header row before the data row is written to the same
        // path.
        ExcelUtil.initExcel(fullPath, null, null, name, headers, true)
        val list = getDataList()

        ExcelUtil.writeObjListToExcel2(list, fullPath, this, 0)

        val file1 = File("$baseFilePath/$path1")
        HttpHelper.getInstance().sendEmailFile(
            DemoApplication.getInstance().language,
            this,
            ConnectTypeActivity.getInstance().getString(R.string.shebei_shuju),
            ConnectTypeActivity.getInstance().getString(R.string.shebei_shuju_chakan_fujian),
            mail,
            mail,
            path1.substring(1),
            false,
            file1
        )
    }

    // Values for one spreadsheet row, in the order of the header columns.
    private fun getDataList(): List<String> {
        val list = ArrayList<String>()
        val curDeviceAddress = ConnectTypeActivity.getInstance().nowSelectDevice.address
        val deviceStateMap: HashMap<String, DeviceWorkInfo> = DataAnalysisHelper.getDeviceStateMap()
        // The device must already have an entry in the state map, because the !! on the next use
        // throws when it is absent.
        val deviceWorkInfo = deviceStateMap[curDeviceAddress]
        list.add(ConnectTypeActivity.getInstance().nowSelectDevice.nameLong)
        // Total voltage is in tenths of a volt, so raw 532 gives 53.2V.
        list.add(String.format(
            Locale.ENGLISH,
            "%.1f",
            1.0 * deviceWorkInfo!!.contentByteArrayByReadRun[40] * 0.1
        ) + "V")
        // Current is stored with an offset of 30000 in tenths of an amp, so raw 30150 gives 15.0 A
        // and raw 29900 gives -10.0 A.
        var temp1 = (deviceWorkInfo.contentByteArrayByReadRun[41] - 30000) * 0.1 //电流
        val t1 = String.format(
            Locale.ENGLISH,
            "%.2f",
            deviceWorkInfo.contentByteArrayByReadRun[12] * 0.001f
        )
        val t2 = String.format(
            Locale.ENGLISH,
            "%.2f",
            deviceWorkInfo.contentByteArrayByReadRun[14] * 0.001f
        )

        // Under these two cell-reading pairs the current is scaled by a fixed factor before it is
        // formatted.
        if (t1 === "3.71" && t2 === "2.71") {
            temp1 *= 3.472
        } else if (t1 === "3.72" && t2 === "2.72") {
            temp1 *= 3.37
        }

        val current = String.format(Locale.ENGLISH, "%.1f", temp1)

        list.add("$current" + "A")
        val soc = MiscUtil.getSOCData(deviceWorkInfo.contentByteArrayByReadRun[42] * 0.1f) + "%"
        list.add(soc)
        // Cell voltages are in millivolts, so raw 3305 gives 3.305V.
        list.add(
            String.format(
                Locale.ENGLISH,
                "%.3f",
                ((deviceWorkInfo.contentByteArrayByReadRun[43] / 1000f))
            ) + "V"
        ) //单体最高电压
        list.add(
            String.format(
                Locale.ENGLISH,
                "%.3f",
                ((deviceWorkInfo.contentByteArrayByReadRun[44] / 1000f))
            ) + "V"
        ) //单体最低电压
        // Temperatures are stored with a +40 offset, so raw 65 gives 25℃.
        list.add((deviceWorkInfo.contentByteArrayByReadRun[45] - 40).toString() + "℃") //单体最高温度
        list.add((deviceWorkInfo.contentByteArrayByReadRun[46] - 40).toString() + "℃") //单体最低温度
        val chargeStatus = deviceWorkInfo.contentByteArrayByReadRun[47]
        // Any status other than 0, 1 or 2 leaves this cell empty.
        var charge = ""
        if (chargeStatus?.let { it == 0 } == true) {
            charge = getString(R.string.jingzhi)
        } else if (chargeStatus?.let { it == 1 } == true) {
            charge = getString(R.string.chongdian)
        } else if (chargeStatus?.let { it == 2 } == true) {
            charge = getString(R.string.fangdian)
        }
        list.add(charge) //充放电状态

        // The rated capacity is shown as "--" when the raw value divided by ten equals 0xffff.
        // Otherwise it is in tenths, so raw 1000 gives 100.0AH.
        if (deviceWorkInfo.contentByteArrayByReadSet[0] / 10.0f == 0xffff.toFloat()) {
            list.add("--") //额定容量
        } else {
            list.add(String.format(
                Locale.ENGLISH,
                "%.1f",
                (deviceWorkInfo.contentByteArrayByReadSet[0] / 10.0f)
            ) + "AH")
        }
        list.add(
            String.format(
                Locale.ENGLISH,
                "%.1f",
                (deviceWorkInfo.contentByteArrayByReadRun[48].toFloat() * 0.1)
            ) + "AH"
        ) //剩余容量
        list.add("" + deviceWorkInfo.contentByteArrayByReadRun[49].toString()) //电池串数
        list.add("" + (deviceWorkInfo.contentByteArrayByReadRun[50].let { it: Int ->
            if (it > 16) {
                16
            } else {
                it
            }
        }).toString()) //温度传感器数
        list.add("" + deviceWorkInfo.contentByteArrayByReadRun[51].toString()) //循环次数

        val chargeMos = deviceWorkInfo.contentByteArrayByReadRun[52]
        // Only 0 and 1 map to text, and any other value writes an empty cell.
        var mosCharge = ""
        if (chargeMos?.let { it == 0 } == true ){
            mosCharge = getString(R.string.guangbi)
        } else if (chargeMos?.let { it == 1 } == true ){
            mosCharge = getString(R.string.kaiqi)
        }
        list.add(mosCharge)

        val outMos = deviceWorkInfo.contentByteArrayByReadRun[53]
        var mosOut = ""
        if (outMos?.let { it == 0 } == true ){
            mosOut = getString(R.string.guangbi)
        } else if (outMos?.let { it == 1 } == true ){
            mosOut = getString(R.string.kaiqi)
        }
        list.add(mosOut)

        val loadMos = deviceWorkInfo.contentByteArrayByReadRun[54]
        var mosLoad = ""
        if (loadMos?.let { it == 0 } == true ){
            mosLoad = getString(R.string.guangbi)
        } else if (loadMos?.let { it == 1 } == true ){
            mosLoad = getString(R.string.kaiqi)
        }
        list.add(mosLoad)

        list.add(String.format(
            Locale.ENGLISH,
            "%.3f",
            (deviceWorkInfo.contentByteArrayByReadRun[56] / 1000f)
        ) + "V") //压差
        list.add(String.format(
            Locale.ENGLISH,
            "%.3f",
            (deviceWorkInfo.contentByteArrayByReadRun[57] / 1000f)
        ) + "KW") //功率
        // When the mileage hex is empty, both the mileage and the balance current cells get "0",
        // so the row keeps one value per header column.
        if (!deviceWorkInfo.strLiChengHex.equals("", ignoreCase = true)) {
            list.add(String.format(
                Locale.ENGLISH,
                "%.3f",
                ((deviceWorkInfo.strLiChengHex.toInt(16)) / 10f)
            ) + "KM") //里程
            list.add(deviceWorkInfo.fJunHengDianLiu.toString() + "A") //均衡电流
        } else {
            list.add("0")
            list.add("0")
        }

        var strSingleCellVoltageList = ""
        // The string count at index 49 sets how many voltages are listed. Cells missing from
        // batteryVArray are padded with "0.00V" so the count still matches.
        repeat(deviceWorkInfo.contentByteArrayByReadRun[49]) {
            if (deviceWorkInfo.batteryVArray.size > it) {
                strSingleCellVoltageList += deviceWorkInfo.batteryVArray[it] + " , "
            } else {
                strSingleCellVoltageList += "0.00V , "
            }
        }
        // A list that never got an entry stays shorter than the separator, and an empty cell is
        // added in its place.
        if (strSingleCellVoltageList.length > 2) {
            strSingleCellVoltageList = strSingleCellVoltageList.substring(0, strSingleCellVoltageList.length - 2) //去掉最后一个逗号

            list.add(strSingleCellVoltageList) //单体电池电压列表
        } else {
            list.add("") //单体电池电压列表
        }

        var strList = ""
        // The sensor count is capped at 16, the same as the sensor-count cell. batteryTemperArray
        // needs at least that many entries, or the indexing throws.
        repeat(deviceWorkInfo.contentByteArrayByReadRun[50].coerceAtMost(16)) {
            strList += deviceWorkInfo.batteryTemperArray[it] + " , "
        }
        if (strList.length > 2) {
            strList = strList.substring(0, strList.length - 2) //去掉最后一个逗号

            list.add(strList) //单体温度列表
        } else {
            list.add("") //单体温度列表
        }

        var strGuZhangInfo = ""
        repeat((alarmInfoList.size)) {
            strGuZhangInfo += alarmInfoList[it] + " , "
        }
        if (strGuZhangInfo.length > 2) {
            strGuZhangInfo = strGuZhangInfo.substring(0, strGuZhangInfo.length - 2) //去掉最后一个逗号

            list.add(strGuZhangInfo) //故障信息列表
        } else {
            list.add("") //故障信息列表
        }
        return list
    }
//endregion
}

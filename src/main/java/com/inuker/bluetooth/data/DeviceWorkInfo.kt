/*
 * Holds the latest known state of one Bluetooth device, identified by its MAC, and fills that
 * state by parsing hex strings from the device. Most parsers cut the text into fixed fields,
 * usually 4 hex characters (one 16-bit register) each, read them with Integer.parseInt radix 16,
 * and apply fixed offsets or scales. analyAliData00To7E and analyAliData80ToEF take a whole block,
 * store every register, and pass fixed slices to the narrower parsers, so their offsets must match
 * the widths those parsers read. Results go into public mutable fields that callers read after a
 * parse; most list parsers clear their list first, but analyHistoryInfo appends across calls.
 */
package com.inuker.bluetooth.data

import android.util.Log
import com.smart.datalibrary.data.HistoryInfo

/**
 * The constructor MAC is copied into strMac by init; every other field keeps its default until
 * some parse method writes it.
 */
class DeviceWorkInfo(strMac: String) {
    private val TAG = DeviceWorkInfo::class.java.simpleName

    var strMac: String = "" //蓝牙mac
    /**
     * Written only by analyCommunicationModeProtocolTypeInfo, which skips a field sent as FFFF, so
     * the previous value, 0 at start, stays.
     */
    var strProtocolType = 0 // 采用的协议类型
    var strCommunicationMode = 0 // 采用的通讯模式

    // 运行数据
    var contentByteArrayByReadRun: ArrayList<Int> = arrayListOf() // 运行数据内容（数字）
    /**
     * The exact hex text last passed to analysisRunDataInfo, kept before it is split into
     * registers.
     */
    var primaryData: String = "" // 运行数据原始数据
    /**
     * Overwritten by each history record that passes the duplicate check, and then used as the
     * upper bound for accepted record numbers.
     */
    var historyLengthSum: Int = 0 // 历史数据总条数
    /**
     * No method in this class clears this list, so records accumulate across calls to
     * analyHistoryInfo, and duplicates are detected by historyNumber.
     */
    var historyInfoList: ArrayList<HistoryInfo> = arrayListOf() // 历史数据集合
    /**
     * Rebuilt by analysisRunDataInfo with exactly 32 entries, registers 0 to 31 shown as volts,
     * e.g. "3.300V".
     */
    var batteryVArray: ArrayList<String> = arrayListOf() // 电池电压数组
    /**
     * Rebuilt with exactly 8 entries from registers 32 to 39, as text degrees with the 40 offset
     * removed.
     */
    var batteryTemperArray: ArrayList<String> = arrayListOf() // 电池温度数组
    /**
     * alarmInfo1 to alarmInfo4 hold the text from BaseVolume.intToBinary for run registers 58 to
     * 61, in that order.
     */
    var alarmInfo1 = ""
    var alarmInfo2 = ""
    var alarmInfo3 = ""
    var alarmInfo4 = ""


    //设置数据
    var contentByteArrayByReadSet: ArrayList<Int> = arrayListOf() // 读取设置数据内容（数字）变量
    var contentByteArrayByWrite: ArrayList<Int> = arrayListOf() // 写入数据内容（数字）变量
    /**
     * Filled by analyAliData80ToEF with every 16-bit register of its input, one Int per 4 hex
     * characters.
     */
    var contentByteArrayByReadSet80toEF: ArrayList<Int> = arrayListOf() // 读取设置数据内容（数字）变量(从上往下，地址为80到EF)
    var contentByteArrayByReadSet3Eto46: ArrayList<Int> = arrayListOf() // 读取设置数据内容（数字）变量(从上往下，地址为3E到46)
    var contentByteArrayByReadSetCCtoD0: ArrayList<Int> = arrayListOf() // 读取设置数据内容（数字）变量(从上往下，地址为CC到D0)
    var contentByteArrayByReadSetDFtoEF: ArrayList<Int> = arrayListOf() // 读取设置数据内容（数字）变量(从上往下，地址为DF到EF)
    /**
     * Filled by analyAliData00To7E with every 16-bit register of its input, including ranges that
     * no narrower parser reads.
     */
    var contentByteArrayByReadSet00to7D: ArrayList<Int> = arrayListOf() // 读取设置数据内容（数字）变量(从上往下，地址为00到7D)
    /**
     * Holds the 16 registers from characters 284 to 348 of the 00to7E block, each a raw millivolt
     * count.
     */
    var contentByteArrayByReadRunLastBatteryInfo: ArrayList<Int> = arrayListOf() // 读取上次充电电池电压信息

    // 设置数据原始数据
    var junhengPrimaryData: String = ""  //均衡数据读取
    var strVersionByApplication: String = "" // APP版本号
    var strVersionByMCU: String = "" // MCU固件版本号
    var strVersionByMachine: String = "" // 控制机器固件版本号
    var strProductionTime: String = "" // 生产日期
    /**
     * Kept as the masked default until analyPwdDataInfo decodes a password from the device.
     */
    var strControlPwd: String = "******" // 控制密码
    var SNCode = ""
    /**
     * The first register of analyJunHengStateInfo input, stored as 4 raw hex characters without
     * conversion.
     */
    var strLiChengHex = ""
    /**
     * Both time fields use the text form "20YY-MM-DD  HH:MM:SS", with two spaces between date and
     * time.
     */
    var lastchongdiantime = ""
    var lastfangdiandiantime = ""

    var strJunHengOpenHex = "" // 均衡开启状态（0是关；1是开）
    var strJunHengDianLiuHex = "" // 均衡电流
    var strJunHengWeiZhiHex = "" // 均衡位置（bit位置）
    /**
     * True only when the open register equals exactly 1.
     */
    var isJunHengOpen: Boolean = false // 均衡开关状态(false：关，true：开)
    /**
     * Raw register minus 30000, times 0.1, so 0x753A (30010) gives 1.0 and values below 30000 are
     * negative.
     */
    var fJunHengDianLiu: Float = 0f // 均衡电流(A)
    var iJunHengWeiZhi = 0 // 均衡位置
    /**
     * Raw register minus 40, set by analyMOSTemperature and, if its input holds a fifth register,
     * by analyJunHengStateInfo.
     */
    var MOSTemperature = 0
    /**
     * Replaced by analystarDFTOEF with 4 hex characters kept as text, not a number.
     */
    var yaochiluoji = "55"    //摇匙逻辑
    var jiesuozhuangtaikongzhi = 0  //解锁状态控制
    var junhengjiezhidianya = 0   //均衡截止电压
    var jiarekaiqiwendu = 0   //加热开启温度
    var jiarezhuangtai = 0  //加热状态
    var fangdaozhuangtai = 0 //防盗状态
    var junhengbaobanbenqiyongkaiguan = 0   //均衡与保板本起用开关
    var calefaction = false  //加热开关状态（值为1时为true）

    /**
     * Raw register value, not reduced to a flag, unlike calefaction.
     */
    var forceStart = 0 // 是否强制启用

    /**
     * The first 8 hex characters of the balance settings input, kept raw; analyProductDate reads
     * the same characters in analyAliData80ToEF.
     */
    var strShengChanRiQiHex = ""
    var strChuanShuValueHex = ""
    var strJunHengKaiGuanValueHex = ""
    var strJunHengDianLiuValueHex = ""

    /**
     * The raw 4 hex characters behind calefaction.
     */
    var strCalefaction = ""
    var bleVersion = ""      //蓝牙版本

    var iChuanShuValue = 0 // 串数设置
    var isJunHengKaiGuanValue = false // 均衡开关设置
    /**
     * Raw register times 0.1 with no 30000 offset, so 0x0032 (50) gives 5.0, unlike
     * fJunHengDianLiu.
     */
    var fJunHengDianLiuValue: Float = 0f // 均衡电流设置
    /**
     * Rebuilt by analysisRunDataInfoByLastBatteryValue with one volt string per register it was
     * given.
     */
    var lastBatteryVArray= arrayListOf<String>()

    init {
        this.strMac = strMac
    }

    /**
     * 解析运行数据
     */
    fun analysisRunDataInfo(strData: String) {
        // Cleared first so the list holds only registers from this frame.
        contentByteArrayByReadRun.clear()
        primaryData = strData
        // 数据拆分重组
        var len: Int = strData.length / 4
        for (i in 0 until len) {
            var item = strData.substring(i * 4, (i * 4 + 4))
            var value: Int = Integer.parseInt(item, 16)
            contentByteArrayByReadRun.add(value)
        }

        // The reads below need at least 62 registers (248 hex characters, the slice
        // analyAliData00To7E passes); fewer make get throw IndexOutOfBoundsException.
        batteryVArray.clear()
        for (i in 0..31) {
            // Millivolts to volts with three decimals: 3300 * 0.001 gives "3.300V"; String.format
            // uses the default locale, which chooses the decimal separator.
            var value = String.format("%.3f", contentByteArrayByReadRun.get(i) * 0.001f) + "V"
            batteryVArray.add(value)
        }

        batteryTemperArray.clear()
        for (i in 32..39) {
            // Temperature registers carry a +40 offset: 65 becomes "25".
            var value = (contentByteArrayByReadRun.get(i) - 40).toString()
            batteryTemperArray.add(value)
        }

        alarmInfo1 = BaseVolume.intToBinary(contentByteArrayByReadRun.get(58), 2)
        alarmInfo2 = BaseVolume.intToBinary(contentByteArrayByReadRun.get(59), 2)
        alarmInfo3 = BaseVolume.intToBinary(contentByteArrayByReadRun.get(60), 2)
        alarmInfo4 = BaseVolume.intToBinary(contentByteArrayByReadRun.get(61), 2)
    }

    /**
     * Splits like analysisRunDataInfo, but converts every register to volts instead of a fixed 32,
     * and keeps no raw copy.
     */
    fun analysisRunDataInfoByLastBatteryValue(strData: String) {
        contentByteArrayByReadRunLastBatteryInfo.clear()

        var len: Int = strData.length / 4
        for (i in 0 until len) {
            var item = strData.substring(i * 4, (i * 4 + 4))
            var value: Int = Integer.parseInt(item, 16)
            contentByteArrayByReadRunLastBatteryInfo.add(value)
        }
        lastBatteryVArray.clear()
        for (i in 0..contentByteArrayByReadRunLastBatteryInfo.size-1) {
            var value = String.format("%.3f", contentByteArrayByReadRunLastBatteryInfo.get(i) * 0.001f) + "V"
            lastBatteryVArray.add(value)
        }
    }


    /**
     * 解析版本信息数据
     */
    fun analyVersionDataInfo(strData: String) {
        // Needs at least 128 hex characters: 32 for the app version, 32 for the MCU, 64 for the
        // machine, each holding character bytes padded with 00.
        var strAppVersionHex = strData.substring(0, 32)
        // Trailing 00 pairs are removed so the decoded text has no NUL characters at its end.
        var strAppVersion = delectZero(strAppVersionHex) // 去除APP版本Hex后面的00
        var strMCUVersionHex = strData.substring(32, 64)
        var strMCUVersion = delectZero(strMCUVersionHex) // 去除MCU固件版本Hex后面的00
        var strMachineVersionHex = strData.substring(64, 128)
        var strMachineVersion = delectZero(strMachineVersionHex) // 去除控制机器固件版本Hex后面的00

        Log.e(TAG, "analyVersionDataInfo: 机器编码" + strMachineVersion)
        // Each trimmed hex field becomes bytes through BaseVolume.hexStringToBytes and is decoded
        // as UTF-8.
        var byteArray = BaseVolume.hexStringToBytes(strAppVersion)
        var strAppV = String(byteArray, Charsets.UTF_8)

        byteArray = BaseVolume.hexStringToBytes(strMCUVersion)
        var strMCUV = String(byteArray, Charsets.UTF_8)

        byteArray = BaseVolume.hexStringToBytes(strMachineVersion)
        var strMachineV = String(byteArray, Charsets.UTF_8)
        Log.e(TAG, "analyVersionDataInfo: 机器编码//////" + strMachineV)
        if (strMachineV.contains("?"))
            strMachineV.replace("?", "")
        var appVersion = ""
        // Builds the app version with its characters in reverse order: decoded "01V" becomes
        // "V10".
        for(i in strAppV.indices){
            appVersion =strAppV.get(i).toString()+ appVersion
        }
        strVersionByApplication = appVersion
        strVersionByMCU = strMCUV
        // The machine version is stored only when the decoded text has no '?'; otherwise the
        // previous value stays.
        if (!strMachineV.contains("?")) {
            strVersionByMachine = strMachineV
        }
        Log.e(TAG, "analyVersionDataInfo: 机器编码//////++++" +strVersionByMachine )
    }

    /**
     * 解析生产日期信息
     */
    fun analyProductDate(strData0: String) {
        // Reads three bytes, year, month and day, from the first 6 hex characters; the callers'
        // extra characters are ignored.
        var strYearHex = strData0.substring(0, 2)
        var year = ""
        // A year above 99 becomes "00"; otherwise it is two digits, so 0x18 gives "24".
        if (Integer.parseInt(strYearHex, 16) > 99) {
            year = "00"
        } else {
            var strYearHex = strData0.substring(0, 2)
            year = String.format("%02d", Integer.parseInt(strYearHex, 16))
        }

        var month = ""
        var strMonthHex = strData0.substring(2, 4)
        // A month outside 1 to 12 becomes "01", so 0x00 and 0x0D both give "01".
        if (Integer.parseInt(strMonthHex, 16) > 12) {
            month = "01"
        } else {

            var strMonthHex = strData0.substring(2, 4)
            if (Integer.parseInt(strMonthHex, 16) < 1) {
                month = "01"
            } else {
                var strMonthHex = strData0.substring(2, 4)
                month = String.format("%02d", Integer.parseInt(strMonthHex, 16))
            }
        }

        var day = ""
        var strDayHex = strData0.substring(4, 6)
        // A day outside 1 to 31 becomes "01".
        if (Integer.parseInt(strDayHex, 16) > 31) {
            day = "01"
        } else {
            var strDayHex = strData0.substring(4, 6)
            if (Integer.parseInt(strDayHex, 16) < 1) {
                day = "01"
            } else {
                var strDayHex = strData0.substring(4, 6)
                day = String.format("%02d", Integer.parseInt(strDayHex, 16))
            }

        }

        // The century is fixed: "180A1F" gives "2024-10-31".
        var productDate = "20" + year + "-" + month + "-" + day
        Log.e("TAG", "生产日期：" + productDate)
        strProductionTime = productDate
    }

    /**
     * 解析最近放电时间
     */
    fun analylastfangtime(strData0: String) {
        // Reads six bytes, year, month, day, hour, minute and second, from 12 hex characters;
        // year, month and day are checked like analyProductDate.
        var strYearHex = strData0.substring(0, 2)
        var year = ""
        if (Integer.parseInt(strYearHex, 16) > 99) {
            year = "00"
        } else {
            var strYearHex = strData0.substring(0, 2)
            year = String.format("%02d", Integer.parseInt(strYearHex, 16))
        }

        var month = ""
        var strMonthHex = strData0.substring(2, 4)
        if (Integer.parseInt(strMonthHex, 16) > 12) {
            month = "01"
        } else {

            var strMonthHex = strData0.substring(2, 4)
            if (Integer.parseInt(strMonthHex, 16) < 1) {
                month = "01"
            } else {
                var strMonthHex = strData0.substring(2, 4)
                month = String.format("%02d", Integer.parseInt(strMonthHex, 16))
            }
        }

        var day = ""
        var strDayHex = strData0.substring(4, 6)
        if (Integer.parseInt(strDayHex, 16) > 31) {
            day = "01"
        } else {
            var strDayHex = strData0.substring(4, 6)
            if (Integer.parseInt(strDayHex, 16) < 1) {
                day = "01"
            } else {
                var strDayHex = strData0.substring(4, 6)
                day = String.format("%02d", Integer.parseInt(strDayHex, 16))
            }

        }
        var hour = ""
        var strhourHex = strData0.substring(6, 8)
        // An hour above 24 becomes "01".
        if (Integer.parseInt(strhourHex, 16) > 24) {
            hour = "01"
        } else {

            var strhourHex = strData0.substring(4, 6)
            if (Integer.parseInt(strhourHex, 16) < 0) {
                hour = "01"
            } else {
                var strhourHex = strData0.substring(6, 8)
                hour = String.format("%02d", Integer.parseInt(strhourHex, 16))
            }
        }
        var minute = ""
        var strminuteHex = strData0.substring(8, 10)
        // A minute above 60 becomes "01".
        if (Integer.parseInt(strminuteHex, 16) > 60) {
            minute = "01"
        } else {

            var strminuteHex = strData0.substring(4, 6)
            if (Integer.parseInt(strminuteHex, 16) < 1) {
                minute = "01"
            } else {
                var strminuteHex = strData0.substring(8, 10)
                minute = String.format("%02d", Integer.parseInt(strminuteHex, 16))
            }
        }
        var second = ""
        var strsecondHex = strData0.substring(10, 12)
        // A second above 60 becomes "01".
        if (Integer.parseInt(strsecondHex, 16) > 60) {
            second = "01"
        } else {

            var strsecondHex = strData0.substring(4, 6)
            if (Integer.parseInt(strsecondHex, 16) < 1) {
                second = "01"
            } else {
                var strsecondHex = strData0.substring(10, 12)
                second = String.format("%02d", Integer.parseInt(strsecondHex, 16))
            }

        }
        // Example: "180A1F0C1E2D" gives "2024-10-31  12:30:45".
        var lastfangtime = "20" + year + "-" + month + "-" + day + "  " + hour + ":" + minute + ":" + second
        Log.e("TAG", "最近放电时间：" + lastfangtime)
        lastfangdiandiantime = lastfangtime
    }

    /**
     * 解析最近充电时间
     */
    fun analylastchongtime(strData0: String) {
        // Same layout and range rules as analylastfangtime; the result goes to lastchongdiantime.
        var strYearHex = strData0.substring(0, 2)
        var year = ""
        if (Integer.parseInt(strYearHex, 16) > 99) {
            year = "00"
        } else {
            var strYearHex = strData0.substring(0, 2)
            year = String.format("%02d", Integer.parseInt(strYearHex, 16))
        }

        var month = ""
        var strMonthHex = strData0.substring(2, 4)
        if (Integer.parseInt(strMonthHex, 16) > 12) {
            month = "01"
        } else {

            var strMonthHex = strData0.substring(2, 4)
            if (Integer.parseInt(strMonthHex, 16) < 1) {
                month = "01"
            } else {
                var strMonthHex = strData0.substring(2, 4)
                month = String.format("%02d", Integer.parseInt(strMonthHex, 16))
            }
        }

        var day = ""
        var strDayHex = strData0.substring(4, 6)
        if (Integer.parseInt(strDayHex, 16) > 31) {
            day = "01"
        } else {
            var strDayHex = strData0.substring(4, 6)
            if (Integer.parseInt(strDayHex, 16) < 1) {
                day = "01"
            } else {
                var strDayHex = strData0.substring(4, 6)
                day = String.format("%02d", Integer.parseInt(strDayHex, 16))
            }

        }
        var hour = ""
        var strhourHex = strData0.substring(6, 8)
        if (Integer.parseInt(strhourHex, 16) > 24) {
            hour = "01"
        } else {

            var strhourHex = strData0.substring(4, 6)
            if (Integer.parseInt(strhourHex, 16) < 0) {
                hour = "01"
            } else {
                var strhourHex = strData0.substring(6, 8)
                hour = String.format("%02d", Integer.parseInt(strhourHex, 16))
            }

        }
        var minute = ""
        var strminuteHex = strData0.substring(8, 10)
        if (Integer.parseInt(strminuteHex, 16) > 60) {
            minute = "01"
        } else {
            var strminuteHex = strData0.substring(4, 6)
            if (Integer.parseInt(strminuteHex, 16) < 1) {
                minute = "01"
            } else {
                var strminuteHex = strData0.substring(8, 10)
                minute = String.format("%02d", Integer.parseInt(strminuteHex, 16))
            }

        }
        var second = ""
        var strsecondHex = strData0.substring(10, 12)
        if (Integer.parseInt(strsecondHex, 16) > 60) {
            second = "01"
        } else {
            var strsecondHex = strData0.substring(4, 6)
            if (Integer.parseInt(strsecondHex, 16) < 1) {
                second = "01"
            } else {
                var strsecondHex = strData0.substring(10, 12)
                second = String.format("%02d", Integer.parseInt(strsecondHex, 16))
            }

        }
        var lastchongtime = "20" + year + "-" + month + "-" + day + "  " + hour + ":" + minute + ":" + second
        Log.e("TAG", "最近充电时间：" + lastchongtime)
        lastchongdiantime = lastchongtime
    }


    /**
     * 解析密码信息数据
     */
    fun analyPwdDataInfo(strData0: String) {
        // Decodes the whole input as UTF-8 without trimming trailing 00, unlike the version and SN
        // parsers; analyAliData80ToEF passes 12 hex characters (6 bytes).
        var byteArray = BaseVolume.hexStringToBytes(strData0)
        strControlPwd = String(byteArray, Charsets.UTF_8)
    }

    /**
     * 解析均衡信息数据
     */
    fun analyJunHengStateInfo(strData0: String) {
        // Needs at least 16 hex characters: mileage text, open flag, current and position, one
        // register each.
        contentByteArrayByReadSet3Eto46.clear()
        var len: Int = strData0.length / 4
        for (i in 0 until len) {
            var item = strData0.substring(i * 4, (i * 4 + 4))
            var value: Int = Integer.parseInt(item, 16)
            contentByteArrayByReadSet3Eto46.add(value)
        }
        strLiChengHex = strData0.substring(0, 4)
        strJunHengOpenHex = strData0.substring(4, 8)
        strJunHengDianLiuHex = strData0.substring(8, 12)
        strJunHengWeiZhiHex = strData0.substring(12, 16)
        // The fifth register is read only when at least 20 characters are present;
        // analyAliData00To7E passes 16, so there MOSTemperature comes from analyMOSTemperature.
        if (strData0.length > 19) {
            MOSTemperature = Integer.parseInt(strData0.substring(16, 20), 16) - 40
        }
        // Only the exact value 1 counts as open; 0, 2 or any other value give false.
        isJunHengOpen = Integer.parseInt(strJunHengOpenHex, 16) == 1
        fJunHengDianLiu = (Integer.parseInt(strJunHengDianLiuHex, 16) - 30000) * 0.1f
        iJunHengWeiZhi = Integer.parseInt(strJunHengWeiZhiHex, 16)
        // Keeps the full raw input for later reads.
        junhengPrimaryData = strData0
    }

    /**
     * 解析均衡设置信息数据
     */
    fun analyJunHengSetValueInfo(strData0: String) {
        // Needs at least 20 hex characters: an 8-character date, then string count, switch and
        // current, one register each.
        contentByteArrayByReadSetCCtoD0.clear()
        var len: Int = strData0.length / 4
        for (i in 0 until len) {
            var item = strData0.substring(i * 4, (i * 4 + 4))
            var value: Int = Integer.parseInt(item, 16)
            contentByteArrayByReadSetCCtoD0.add(value)
        }
        strShengChanRiQiHex = strData0.substring(0, 8)
        strChuanShuValueHex = strData0.substring(8, 12)
        strJunHengKaiGuanValueHex = strData0.substring(12, 16)
        strJunHengDianLiuValueHex = strData0.substring(16, 20)

        iChuanShuValue = Integer.parseInt(strChuanShuValueHex, 16)
        // Only an exact 1 counts as switched on.
        isJunHengKaiGuanValue = Integer.parseInt(strJunHengKaiGuanValueHex, 16) == 1
        fJunHengDianLiuValue = Integer.parseInt(strJunHengDianLiuValueHex, 16) * 0.1f
    }

    /**
     * 解析设置数据
     */
    fun analysisSetDataInfo(strData: String) {
        // Stores registers only; analyAliData80ToEF passes 164 characters, so there are 41
        // entries, at addresses 0x80 to 0xA8.
        contentByteArrayByReadSet.clear()
        // 数据拆分重组
        var len: Int = strData.length / 4
        for (i in 0 until len) {
            var item = strData.substring(i * 4, (i * 4 + 4))
            var value: Int = Integer.parseInt(item, 16)
            contentByteArrayByReadSet.add(value)
        }
    }

    fun setDataInfoResult(strData: String) {
        // The first register is an address and the rest a value: "0085000A" sets index 5 to 10.
        // contentByteArrayByReadSet must already hold that index; an address below 0x80 or past
        // the list end makes set throw.
        var index = Integer.parseInt(strData.substring(0, 4), 16) - 128
        var value = Integer.parseInt(strData.substring(4), 16)
        contentByteArrayByReadSet.set(index, value)
    }

    /**
     * 解析通讯模式协议类型
     */
    fun analyCommunicationModeProtocolTypeInfo(strData: String) {
        // FFFF in either case means no value; the field then keeps its old value.
        if (!strData.substring(0, 4).equals("FFFF", true)) {
            strCommunicationMode = Integer.parseInt(strData.substring(0, 4), 16)
        }
        if (!strData.substring(4, 8).equals("FFFF", true)) {
            strProtocolType = Integer.parseInt(strData.substring(4, 8), 16)
        }
    }

    /**
     * Each history record is 68 hex characters (34 bytes), and a tail shorter than one record is
     * ignored.
     */
    fun analyHistoryInfo(strData: String) {
        var len: Int = strData.length
        Log.e("TAG", "analyHistoryInfo: 原始数据长：" + strData.length + "    一共拆成" + (Math.floor((strData.length / 68.0).toDouble())).toInt() + "份")
        for (i in 0 until len / 68) {
            var item = strData.substring(i * 68, (i * 68 + 68))
            var historyNumber: Int = Integer.parseInt(item.substring(0, 4), 16)
            Log.e("TAG", "analyHistoryInfo: " + " 分拆的数据长：" + item.length + "   " + item)
            // Record number 0 ends the whole call, so later records in the same string are not
            // read.
            if (historyNumber == 0) {
                return
            } else {
                var isContinue = true // 防止重复解析
                // A record number already in historyInfoList also ends the whole call, not just
                // this record.
                for (j in 0 until historyInfoList.size) {
                    if (historyInfoList[j].historyNumber == historyNumber) { // 解析去重
                        isContinue = false
                        return
                    }
                }
                if (isContinue) {
                    // The total count is taken from every record that gets here, even one rejected
                    // by the date check below.
                    historyLengthSum = Integer.parseInt(item.substring(4, 8), 16) // 历史数据总条数
                    var historyInfo = HistoryInfo()
                    historyInfo.historyNumber = historyNumber //历史数据序号
                    historyInfo.historyLength = Integer.parseInt(item.substring(8, 12), 16) // 历史条数
                    // Takes 2 * historyLength hex characters from offset 12; a historyLength above
                    // 28 runs past the record and substring throws.
                    historyInfo.FaultInfo =
                        item.substring(12, 12 + 2 * historyInfo.historyLength)  //故障信息
                    // The year byte counts from 2000: 0x18 gives "2024".
                    historyInfo.years = (Integer.parseInt(
                        item.substring(12, 14),
                        16
                    ) + 2000).toString() //年
                    historyInfo.month = Integer.parseInt(
                        item.substring(14, 16),
                        16
                    ).toString() //月
                    historyInfo.day = Integer.parseInt(
                        item.substring(16, 18),
                        16
                    ).toString() //  日
                    historyInfo.hours = Integer.parseInt(
                        item.substring(18, 20),
                        16
                    ).toString() //  时
                    historyInfo.minutes = Integer.parseInt(
                        item.substring(20, 22),
                        16
                    ).toString() //   分
                    historyInfo.seconds = Integer.parseInt(
                        item.substring(22, 24),
                        16
                    ).toString() //   秒
                    historyInfo.historyID = item.substring(24, 26) // 故障ID
                    historyInfo.produceOrVanish =
                        Integer.parseInt(item.substring(26, 28), 16) // 故障产生、消失
                    // Total voltage in 0.1 steps: 0x0200 (512) gives 51.2.
                    historyInfo.voltage =
                        Integer.parseInt(item.substring(28, 32), 16) * 0.1f // 总电压
                    // Same 30000 offset as the balance current, so 30000 is zero and smaller raw
                    // values are negative.
                    historyInfo.electricity =
                        (Integer.parseInt(
                            item.substring(32, 36),
                            16
                        ) - 30000) * 0.1f // 电流
                    historyInfo.SOC =
                        (Integer.parseInt(
                            item.substring(36, 40),
                            16
                        ) * 0.1f).toString() // SOC
                    historyInfo.MOSState = item.substring(40, 42) // MOS状态
                    historyInfo.highVoltage =
                        Integer.parseInt(item.substring(42, 46), 16) //最高单体电压
                    historyInfo.highVoltageNumber =
                        Integer.parseInt(item.substring(46, 48), 16) //高单体位置
                    historyInfo.lowVoltage =
                        Integer.parseInt(item.substring(48, 52), 16) //最低单体电压
                    historyInfo.lowVoltageNumber =
                        Integer.parseInt(item.substring(52, 54), 16) //低单体位置
                    // Both temperatures carry the +40 offset, like the run data temperatures.
                    historyInfo.highTemperature =
                        (Integer.parseInt(item.substring(54, 56), 16) - 40) //最高温度
                    historyInfo.highTemperatureNumber =
                        Integer.parseInt(item.substring(56, 58), 16) //高温度位置
                    historyInfo.lowTemperature =
                        (Integer.parseInt(item.substring(58, 60), 16) - 40) //最低温度
                    historyInfo.lowTemperatureNumber =
                        Integer.parseInt(item.substring(60, 62), 16) //低温度位置
                    historyInfo.faultCode = item.substring(62, 64) //故障码
                    historyInfo.CRC = item.substring(64, 66) //校验值
                    // The record is added only when month ≤ 12, day ≤ 31 and its number ≤
                    // historyLengthSum; otherwise the call ends and later records are skipped.
                    if ((Integer.parseInt(item.substring(14, 16), 16) <= 12 && Integer.parseInt(
                            item.substring(16, 18), 16
                        ) <= 31) && (historyNumber <= historyLengthSum)
                    ) {
                        historyInfoList.add(historyInfo)
                    } else {
                        return
                    }
                }
            }
        }
    }

    /**
     * 解析SN码
     */
    fun analySNCode(strData: String) {
        // The SN is 48 hex characters (24 bytes); trailing 00 padding is trimmed before UTF-8
        // decoding.
        var strSNCodeHex = strData.substring(0, 48)
        var strSNCodeHex2 = delectZero(strSNCodeHex) // 去除SN码Hex后面的00
        var byteArray = BaseVolume.hexStringToBytes(strSNCodeHex2)
        SNCode = String(byteArray, Charsets.UTF_8)
    }

    /**
     * 解析强制启用状态与加热状态
     */
    fun analyForceStartAndCalefaction(strData: String) {
        // The first register is kept raw; calefaction is true only when the second equals exactly
        // 1, and its raw text goes to strCalefaction.
        forceStart = Integer.parseInt(strData.substring(0, 4), 16) // 强制启用状态
        Log.e(TAG, "查询强制启动: " + forceStart)
        calefaction = Integer.parseInt(strData.substring(4, 8), 16) == 1
        strCalefaction = strData.substring(4, 8)
    }

    /**
     * 解析防盗状态与加热状态
     */
    fun analystar63(strData: String) {
        // Two registers, both kept as raw integers without flag conversion.
        fangdaozhuangtai = Integer.parseInt(strData.substring(0, 4), 16)
        jiarezhuangtai = Integer.parseInt(strData.substring(4, 8), 16)
    }

    /**
     * 解析DFTOEF数据
     */
    fun analystarDFTOEF(strData: String) {
        // Needs at least 20 hex characters; every register is stored, then the first five are
        // copied into named fields.
        contentByteArrayByReadSetDFtoEF.clear()
        var len: Int = strData.length / 4
        for (i in 0 until len) {
            var item = strData.substring(i * 4, (i * 4 + 4))
            var value: Int = Integer.parseInt(item, 16)
            contentByteArrayByReadSetDFtoEF.add(value)
        }
        jiesuozhuangtaikongzhi = Integer.parseInt(strData.substring(0, 4), 16)
        junhengjiezhidianya = Integer.parseInt(strData.substring(4, 8), 16)
        jiarekaiqiwendu = Integer.parseInt(strData.substring(8, 12), 16)
        // The fourth register is kept as 4 hex characters, not a number.
        yaochiluoji = strData.substring(12, 16)
        junhengbaobanbenqiyongkaiguan = Integer.parseInt(strData.substring(16, 20), 16)

    }

    /**
     * 解析温板MOS管温度
     */
    fun analyMOSTemperature(strData: String) {
        // Only the first register is read: 0x0041 (65) minus the 40 offset gives 25.
        var strValueHex = strData.substring(0, 4)
        MOSTemperature = Integer.parseInt(strValueHex, 16) - 40
    }

    /**
     * 解析00to7D数据
     */
    fun analyAliData00To7E(strData: String) {
        // Needs at least 428 hex characters. Layout: 0–248 run data, 248–264 balance state,
        // 264–268 MOS, 284–348 last charge voltages, 348–396 SN, 396–404 anti-theft and heating,
        // 404–416 last charge time, 416–428 last discharge time; 268–284 is kept only in the
        // register list.
        contentByteArrayByReadSet00to7D.clear()
        var len: Int = strData.length / 4
        for (i in 0 until len) {
            var item = strData.substring(i * 4, (i * 4 + 4))
            var value: Int = Integer.parseInt(item, 16)
            contentByteArrayByReadSet00to7D.add(value)
        }
        // Each sub-parser only reads its slice and writes its own fields, so the order of these
        // calls does not change the result.
        analysisRunDataInfo(strData.substring(0, 248)) // 实时数据
        analyJunHengStateInfo(strData.substring(248, 248 + 16)) // 均衡信息
        analyMOSTemperature(strData.substring(248 + 16, 248 + 16 + 4)) // MOS管温度
        analysisRunDataInfoByLastBatteryValue(strData.substring(284,348))   //上次充电电池信息
        analySNCode(strData.substring(348, 348 + 48)) //SN码
        analystar63(strData.substring(348 + 48, 348 + 48 + 8))  //防盗状态与加热状态
        analylastchongtime(strData.substring(348 + 48 + 8, 348 + 48 + 8 + 12))  //最近充电时间
        analylastfangtime(strData.substring(348 + 48 + 8 + 12, 348 + 48 + 8 + 12 + 12))  //最近放电时间

    }


    /**
     * 解析80toEF数据
     */
    fun analyAliData80ToEF(strData: String) {
        // Needs at least 356 hex characters. Layout: 0–164 settings, 164–292 versions, 292–304
        // password, 304–324 date and balance settings, 324–332 mode and protocol, 348–356 force
        // start and heating.
        contentByteArrayByReadSet80toEF.clear()
        var len: Int = strData.length / 4
        for (i in 0 until len) {
            var item = strData.substring(i * 4, (i * 4 + 4))
            var value: Int = Integer.parseInt(item, 16)
            contentByteArrayByReadSet80toEF.add(value)
        }
        analysisSetDataInfo(strData.substring(0, 164)) // 设置数据
        analyVersionDataInfo(strData.substring(164, 164 + 128)) // 固件版本信息
        analyPwdDataInfo(strData.substring(164 + 128, 164 + 128 + 12)) // 密码信息
        // The date parser gets 8 characters but reads only the first 6.
        analyProductDate(strData.substring(164 + 128 + 12, 164 + 128 + 12 + 8)) // 生产日期信息
        // This slice starts where the date slice starts, so its first 8 characters are the date,
        // stored raw in strShengChanRiQiHex.
        analyJunHengSetValueInfo(strData.substring(164 + 128 + 12, 164 + 128 + 12 + 20)) // 均衡设置信息
        analyCommunicationModeProtocolTypeInfo(strData.substring(164 + 128 + 12 + 20, 164 + 128 + 12 + 20 + 8)) // 通讯模式和协议类型信息
        // The extra 24 characters skip 332 to 348, which only reach
        // contentByteArrayByReadSet80toEF.
        analyForceStartAndCalefaction(strData.substring(164 + 128 + 12 + 20+24, 164 + 128 + 12 + 20 + 8+24)) // 强制启用状态和加热状态
    }

    /**
     * 去除字符串后面的00
     */
    fun delectZero(data: String): String {
        // Strips every trailing "00" pair: "41420000" gives "4142"; an even-length input stays
        // even-length, because each removed pair is two characters.
        var result = data.replace(Regex("(00)+$"), "")
        return result
    }

}

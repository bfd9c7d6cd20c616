/*
 * Decodes hex-string replies from a device into per-device DeviceWorkInfo records, keyed by MAC,
 * and announces each decoded reply with an Android broadcast that carries the MAC. initDataInfo
 * must run before any parsing, or analysisPressValueByCan kills the process. getInstance keeps one
 * shared helper, and its context sends every broadcast. Each reply is cut into a four-character
 * function code, a two-character byte count and a payload with its last four characters dropped.
 * The function code, then the byte count or register address, picks the DeviceWorkInfo method and
 * the broadcast action, and all parsed state lives in companion fields shared across the process.
 */
package com.inuker.bluetooth.data

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import com.smart.datalibrary.data.http.HttpHelper
import com.smart.datalibrary.data.http.InitSDK

import java.util.HashMap

/**
 * Holds only the context used for broadcasting; device state is kept in the companion so every
 * caller of getInstance sees the same data.
 */
class DataAnalysisHelper(context: Context) {
    /**
     * The tag resolves to the companion object's simple class name, "Companion", not to this
     * class's name.
     */
    private val TAG = Companion.javaClass.simpleName
    /**
     * Taken from the constructor; because getInstance builds the helper once, this is the first
     * context passed to it.
     */
    lateinit var mContext: Context
    private var strData: String? = null

    init {
        mContext = context
    }

    companion object {
        /**
         * Set by initDataInfo; while it is null, analysisPressValueByCan ends the process before
         * parsing.
         */
        private var dataApplication: Application? = null     //数据存储器
        var nowReadLocaction = 0//当前读历史的位置
        /**
         * Reassigned on every parse to the record for the MAC being decoded, so it holds the most
         * recently parsed device.
         */
        var deviceState = DeviceWorkInfo("")
        /**
         * One record per MAC, created the first time a MAC is seen and reused afterwards so fields
         * from different replies accumulate.
         */
        var deviceStateMap = HashMap<String, DeviceWorkInfo>()
        /**
         * Chooses how a D203 reply with byte count 02 is read: true stores forced start, false
         * (the default) stores heating state.
         */
        var isD7 = false//默认是d8
        lateinit var dataAnalysisHelper: DataAnalysisHelper
        @JvmStatic
        fun getInstance(con: Context): DataAnalysisHelper {
            if (!Companion::dataAnalysisHelper.isInitialized) {
                dataAnalysisHelper = DataAnalysisHelper(con)
            }
            return dataAnalysisHelper
        }

        /**
         * 初始化数据来源信息
         */
        fun initDataInfo(con: Context, application: Application) {
            // The application is stored after InitSDK runs; parsing checks only that this
            // reference is set.
            InitSDK(con, application)
            dataApplication = application
            // Only the property getter runs here; its value is not kept.
            HttpHelper.getInstance().aPPStateLink
        }

    }


    /**
     * Parses one reply for the device at mac and updates its DeviceWorkInfo in place; a reply with
     * an unknown function code, byte count or address changes nothing and sends no broadcast.
     */
    fun analysisPressValueByCan(mac: String, strData: String) {
        // Parsing needs initDataInfo to have run; without it the whole process is killed rather
        // than the reply skipped.
        if (dataApplication == null) {
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        // Picks or creates the record first, so even a reply rejected below leaves deviceState
        // pointing at this MAC.
        if (deviceStateMap[mac] == null) {
            deviceState = DeviceWorkInfo(mac)
            deviceStateMap[mac] = deviceState
        } else {
            deviceState = deviceStateMap[mac]!!
        }


        Log.e(TAG, "analysisPressValueByCan: ")
        // Ten characters is the least that lets the cuts below succeed; at exactly 10 the payload
        // from index 6 to length-4 is empty.
        if (strData.length < 10) {
            Log.e(TAG, "analysisPressValueByCan: invalid length $strData")
            return
        }
        // Example: "D20302" + "0001" + "ABCD" gives code "D203", byte count "02", payload "0001";
        // the trailing four characters are not parsed.
        var strFunctionCode: String = strData.substring(0, 4)
        var strByteCount: String = strData.substring(4, 6)
        var strBuffer03: String = strData.substring(6, strData.length - 4)
        // Function codes are matched case-sensitively, while byte counts and addresses below
        // ignore case.
        if (strFunctionCode.equals("D203", ignoreCase = false)) {
            Log.e(TAG, "analysisPressValueByCan:11111111 ")
            // Each byte count selects one DeviceWorkInfo parser and one broadcast action; the
            // payload is passed whole, so each parser owns its layout.
            if (strByteCount.equals("7C", ignoreCase = true)) {
                deviceState.analysisRunDataInfo(strBuffer03)
                var intent = Intent("BROADCAST_RECVPIPE_TYPE_RUNINFO")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("20", ignoreCase = true)) {
                deviceState.analysisRunDataInfoByLastBatteryValue(strBuffer03)
                var intent = Intent("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("52", ignoreCase = true)) {
                deviceState.analysisSetDataInfo(strBuffer03)
                var intent = Intent("BROADCAST_RECVPIPE_TYPE_SETINFO")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("40", ignoreCase = true)) {
                deviceState.analyVersionDataInfo(strBuffer03)
                var intent = Intent("BROADCAST_RECVPIPE_TYPE_VERSION")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("06", ignoreCase = true)) {
                deviceState.analyPwdDataInfo(strBuffer03)
                var intent = Intent("BROADCAST_RECVPIPE_TYPE_PWD")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("12", ignoreCase = true)) {
                deviceState.analyJunHengStateInfo(strBuffer03)
                var intent = Intent("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_STATE")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("0A", ignoreCase = true)) {
                deviceState.analyJunHengSetValueInfo(strBuffer03)
                var intent = Intent("BROADCAST_RECVPIPE_TYPE_QUERY_JUNHENG_SET")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("04", ignoreCase = true)) {
                // The check below reads characters 0-2 and 4-6, so six characters are required.
                if (strBuffer03.length < 6) {
                    Log.e(TAG, "analysisPressValueByCan: invalid length $strData")
                    return
                }
                // Both bytes "00" mean communication mode and protocol type; e.g. payload
                // "00010002" takes this path, while any other value is read as a production date.
                if ((strBuffer03.substring(0, 2) == "00") && strBuffer03.substring(4, 6) == "00") {
                    deviceState.analyCommunicationModeProtocolTypeInfo(strBuffer03)//处理通讯方式和协议类型
                    Log.e(TAG, "analysisPressValueByCan: 查询通讯方式和协议类型")
                    var intent = Intent("BROADCAST_READ_COMMUNICATION_MODE_PROTOCOL_TYPE")
                    mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
                } else {//生产日期
                    deviceState.analyProductDate(strBuffer03)//处理产品生产日期
                    var intent = Intent("BROADCAST_READ_COMMUNICATION_PRODUCT_DATE")
                    mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
                }

            } else if (strByteCount.equals("FE", ignoreCase = true)) {
                deviceState.analyHistoryInfo(strBuffer03)
                var intent = Intent("BROADCAST_READ_HISTORY_REPLY")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("18", ignoreCase = true)) {
                deviceState.analySNCode(strBuffer03)
                var intent = Intent("BROADCAST_BMS_OTA_DATA_SNCODE")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("02", ignoreCase = true)) {
                if (strBuffer03.length < 4) {
                    Log.e(TAG, "analysisPressValueByCan: invalid length $strData")
                    return
                }
                // Example: payload "0001" sets forceStart to 1 when isD7 is true, otherwise
                // calefaction true and strCalefaction "0001".
                if (isD7 == true) {
                    var forcestart =
                        strBuffer03.substring(0, 4)//强启
                    // toInt(16) throws NumberFormatException on non-hex characters, and nothing
                    // here catches it; the same holds for every hex field below.
                    deviceState.forceStart = forcestart.toInt(16)
                    Log.e(TAG, "查询强启0xD7: " + deviceState.forceStart)
                    var intent = Intent("BROADCAST_READ_FORCESTART")
                    mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
                } else {
                    //加热
                    deviceState.calefaction =
                        strBuffer03.substring(0, 4).toInt(16) == 1
                    // The raw four characters are kept beside the boolean, so any value other than
                    // 1 still shows as set here.
                    var strCalefaction =
                        strBuffer03.substring(0, 4)
                    deviceState.strCalefaction = strCalefaction
                    var intent = Intent("BROADCAST_READ_CALEFACTION")
                    mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
                }

            } else if (strByteCount.equals("FC", ignoreCase = true)) {
                deviceState.analyAliData00To7E(strBuffer03)
                Log.e(TAG, "查询0x00~0x7D的回复: $strData")
                var intent = Intent("BROADCAST_BMS_ALI_DATA_00TO7E")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strByteCount.equals("E0", ignoreCase = true)) {

                deviceState.analyAliData80ToEF(strBuffer03)
                Log.e(TAG, "查询0x36~0x7E的回复: $strData")
                var intent = Intent("BROADCAST_BMS_ALI_DATA_80TOEF")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            }
            else if (strByteCount.equals("38", ignoreCase = true)) {
                // Fields end at index 32: 4 chars anti-theft state, 4 chars heating state, 12
                // chars last charge time, 12 chars last discharge time.
                if (strBuffer03.length < 32) {
                    Log.e(TAG, "analysisPressValueByCan: invalid length $strData")
                    return
                }
                var strFangdaozhuangtai = strBuffer03.substring(0, 4)
                deviceState.fangdaozhuangtai = strFangdaozhuangtai.toInt(16)
                var strJiarezhuangtai = strBuffer03.substring(4, 8)
                deviceState.jiarezhuangtai = strJiarezhuangtai.toInt(16)//加热状态
                var lastchongtime = strBuffer03.substring(8, 20)
                deviceState.analylastchongtime(lastchongtime)
                var lastfangtime = strBuffer03.substring(20, 32)
                deviceState.analylastfangtime(lastfangtime)
                Log.e(TAG, "查询0x63~0x7e的回复: $strData")
                var intent = Intent("BROADCAST_READ_BLE_63_7E")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            }
            else if (strByteCount.equals("22", ignoreCase = true)) {
                Log.e(TAG, "查询0xDF~0xEF的回复: $strData")
                // Only characters 12 to 32 are read; the first 12 payload characters are skipped.
                if (strBuffer03.length < 32) {
                    Log.e(TAG, "analysisPressValueByCan: invalid length $strData")
                    return
                }
                // Each four-character field is stored as an integer except yaochiluoji, which is
                // kept as its raw string.
                var junhengkongzhi= strBuffer03.substring(12, 16)
                deviceState.jiesuozhuangtaikongzhi =junhengkongzhi.toInt(16)

                var junhengjiezhidianya= strBuffer03.substring(16, 20)
                deviceState.junhengjiezhidianya=junhengjiezhidianya.toInt(16)
                var jiarekaiqiwendu= strBuffer03.substring(20, 24)
                deviceState.jiarekaiqiwendu=jiarekaiqiwendu.toInt(16)//加热开启温度
                var yaochiluoji= strBuffer03.substring(24, 28)
                deviceState.yaochiluoji=yaochiluoji
                var junhengbaobanbenqiyongkaiguan= strBuffer03.substring(28, 32)
                deviceState.junhengbaobanbenqiyongkaiguan =  junhengbaobanbenqiyongkaiguan.toInt(16)
                // The same 20-character slice that fed the fields above is also handed to
                // analystarDFTOEF.
                var  strbuffer04 = strBuffer03.substring(12, 32)
                deviceState.analystarDFTOEF(strbuffer04)
                Log.e(TAG, "查询0xDF~0xEF的回复: $strData")
                var intent = Intent("BROADCAST_READ_BLE_DF_EF")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            }
        } else if (strFunctionCode.equals("D206", ignoreCase = false)) {

            // A write reply has no byte count, so the payload is cut again from index 4: four
            // characters of register address, then four of value.
            strBuffer03 = strData.substring(4, strData.length - 4)
            // Address and value need eight characters; e.g. "D20600D70001ABCD" yields payload
            // "00D70001".
            if (strBuffer03.length < 8) {
                Log.e(TAG, "analysisPressValueByCan: invalid length $strData")
                return
            }
            if (strBuffer03.length > 3) {
                // Example: address "00D7" with value "0001" sets forceStart to 1 and sends
                // BROADCAST_WRITE_FORCESTART with the value "0001".
                var strAddress = strBuffer03.substring(0, 4)
                if (strAddress.equals("00D1", ignoreCase = true)) {
                    var communicationMode = strBuffer03.substring(4, 8)//通讯模式
                    deviceState.strCommunicationMode = communicationMode.toInt(16)
                    var intent = Intent("BROADCAST_READ_COMMUNICATION_MODE")
                    mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
                } else {
                    // A protocol-type write updates state but sends no broadcast of its own, only
                    // the general write broadcast below.
                    if (strAddress.equals("00D2", ignoreCase = true)) {
                        var protocolType = strBuffer03.substring(4, 8)//协议类型
                        deviceState.strProtocolType = protocolType.toInt(16)
                    } else {
                        if (strAddress.equals("00D7", ignoreCase = true)) {//强启
                            var strForcestart = strBuffer03.substring(4, 8)
                            deviceState.forceStart = strForcestart.toInt(16)
                            var intent = Intent("BROADCAST_WRITE_FORCESTART").putExtra("BLE_MAC", mac)

                            mContext.sendBroadcast(
                                intent.putExtra(
                                    "BROADCAST_BMS_WRITE_DATA_VALUE",
                                    strBuffer03.substring(4, 8)
                                )
                            )
                            Log.e(
                                "验证D7D8",
                                "写D7的回复 $strData,${deviceState.forceStart}"
                            )
                        } else {
                            if (strAddress.equals("00D8", ignoreCase = true)) {//加热
                                var strCalefaction = strBuffer03.substring(4, 8)

                                // The heating flag is true only for the value 1; any other value,
                                // e.g. "0002", makes it false.
                                deviceState.calefaction = strCalefaction.toInt(16) == 1

                                var intent = Intent("BROADCAST_WRITE_CALEFACTION")
                                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))

                                Log.e(
                                    "验证D7D8",
                                    "写D8的回复 $strData"
                                )
                            }else{

                                // Writes to E3 through E6 are only logged; their values are not
                                // stored.
                                if (strAddress.equals("00E4", ignoreCase = true)) {
                                    Log.e(
                                        "验证e4",
                                        "写e4的回复 $strData"
                                    )
                                }
                                if (strAddress.equals("00E3", ignoreCase = true)) {
                                    Log.e(
                                        "验证00E3",
                                        "写00E3的回复 $strData"
                                    )
                                }
                                if (strAddress.equals("00E5", ignoreCase = true)) {
                                    Log.e(
                                        "00E5",
                                        "写00E5的回复 $strData"
                                    )
                                }
                                if (strAddress.equals("00E6", ignoreCase = true)) {
                                    Log.e(
                                        "00E6",
                                        "写00E6的回复 $strData"
                                    )
                                }
                            }
                        }
                    }
                }
            }
            Log.e("TAG", "analysisPressValueByCan: $strBuffer03")
            // Every D206 reply that passed the length check ends here; the "D206" extra is the low
            // byte of the address, e.g. "D7" for "00D7".
            var intent =
                Intent("BROADCAST_BMS_WRITE_DATA").putExtra("BLE_MAC", mac).putExtra(
                    "D206",
                    strBuffer03.subSequence(2, 4)
                )
            mContext.sendBroadcast(
                intent.putExtra(
                    "BROADCAST_BMS_WRITE_DATA_VALUE",
                    strBuffer03.substring(4, 8)
                )
            )
        } else if (strFunctionCode.equals("D210", ignoreCase = false)) {

            // As for D206, the payload is re-cut from position 4; its first 4 characters are the
            // register address the checks below read.
            strBuffer03 = strData.substring(4, strData.length - 4)
            Log.e(TAG, "analysisPressValueByCan: 写多个的回复$strBuffer03")
            // Only the address is read, so four characters are enough.
            if (strBuffer03.length < 4) {
                Log.e(TAG, "analysisPressValueByCan: invalid length $strData")
                return
            }

            // Only addresses 00D1 and 00C9 are acted on; replies for other addresses are logged
            // above and dropped.
            var strAddress = strBuffer03.substring(0, 4)
            if (strAddress.equals("00D1", ignoreCase = true)) {
                var intent = Intent("BROADCAST_READ_COMMUNICATION_MODE_AND_PROTOCOL_TYPE")
                mContext.sendBroadcast(intent.putExtra("BLE_MAC", mac))
            } else if (strAddress.equals("00C9", ignoreCase = true)) {
                // Unlike the other broadcasts, this one carries the whole raw reply instead of the
                // MAC.
                mContext.sendBroadcast(Intent("BROADCAST_RECVPIPE_TYPE_SETI_PWD").putExtra("BROADCAST_RECVPIPE_TYPE_SETI_PWD", strData))
            }

        }


    }

}

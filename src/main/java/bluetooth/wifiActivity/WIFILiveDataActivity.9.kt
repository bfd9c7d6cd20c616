package bluetooth.wifiActivity

import android.util.Log
import bluetooth.bean.DeviceOtatimesBean
import bluetooth.view.AreaSecurityCodeWindow
import bluetooth.view.AreaWIFIFirmwareWindow
import bluetooth.view.LoadingDialog
import bluetooth.view.code.ChaochutixingDailog
import bluetooth.view.code.ProhibitOtaDailog

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo

import alterio.BaseActivity
import alterio.HomeFragment
import alterio.data.ResultFirmwareInfo
import alterio.http.HttpHelperByUser

/**
 * WIFI设备，状态实时数据
 */
class WIFILiveDataActivity : BaseActivity() {
    internal var loading: LoadingDialog? = null
    lateinit var areaWIFIFirmwareWindow: AreaWIFIFirmwareWindow
    private lateinit var deviceOtatimesBean: DeviceOtatimesBean
    lateinit var chaochutixing: ChaochutixingDailog
    private val alarmInfoList = ArrayList<String>()
    lateinit var prohibitOtaDailog: ProhibitOtaDailog
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow
    lateinit var areaSecurityCodeWindow2: AreaSecurityCodeWindow

    /**
     * 固件升级===============================================================================================
     */

    fun getSecurityCode2() {
        // Both lookups use !!, so this throws if no device is selected or no state has been
        // received for its iotId yet.
        val workInfo: DeviceWorkInfo = DataAnalysisHelper.deviceStateMap[HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId]!!
        // Raw register value is offset by 30000 and scaled by 0.1, so a reading of 30500 gives
        // (30500 - 30000) * 0.1 = 50.0. Any reading at or below 30000 yields zero or less, which
        // is the only case where the upgrade flow may continue.
        val zongyazhi = (workInfo.contentByteArrayByReadRun[41] - 30000) * 0.1 //总压.在读信息里
        // With alarms present, the upgrade is refused if any voltage or total-pressure alarm
        // string is listed or the total pressure is above zero; otherwise the same security-code
        // flow as the no-alarm branch runs.
        if (alarmInfoList.size > 0) {
            //弹窗提示
            if (!alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi1)) &&
                    !alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi2)) &&
                    !alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi1)) &&
                    !alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi2)) &&
                    !(zongyazhi > 0)) {
                    if (deviceOtatimesBean == null) {
                        areaSecurityCodeWindow2 = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                            override fun refreshListener(code: String) {
                                getFirmwareInfo2(code)
                            }

                            override fun cancelListener() {}
                        },getString(R.string.shuru_anquan_gujian))
                        if (!areaSecurityCodeWindow2.isShowing) {
                            areaSecurityCodeWindow2.show()
                        }
                    } else if (deviceOtatimesBean.timces > 5) { //超过5次，调接口等120s再请求，
                        val recodtime = DemoApplication.getInstance().getValueBySharedPreferences(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId +
                                "//time")
                        // recodtime.toLong() throws if the stored value is not numeric, and the
                        // elapsed time is truncated to whole seconds.
                        if ((System.currentTimeMillis() - recodtime.toLong()) / 1000 < 120) {
                            chaochutixing = ChaochutixingDailog(mContext,
                                    String.format(mContext.resources.getString(R.string.shengjichaochutixing),
                                            120 - (System.currentTimeMillis() - recodtime.toLong()) / 1000))
                            chaochutixing.show()
                        } else {
                            areaSecurityCodeWindow = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                                override fun refreshListener(code: String) {
                                    getFirmwareInfo2(code)
                                    // Only this lockout-expired path records the entered code
                                    // through setSafetyCode; the other paths just request firmware
                                    // info.
                                    setSafetyCode(code)
                                }

                                override fun cancelListener() {}
                            },getString(R.string.shuru_anquan_gujian))
                            if (!areaSecurityCodeWindow.isShowing) {
                                areaSecurityCodeWindow.show()
                            }
                        }
                        Log.e("getSecurityCode", "getSecurityCode: ++++++" + (System.currentTimeMillis() - recodtime.toLong()) / 1000)
                    }else {
                        areaSecurityCodeWindow2 = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                            override fun refreshListener(code: String) {
                                getFirmwareInfo2(code)
                            }

                            override fun cancelListener() {}
                        },getString(R.string.shuru_anquan_gujian))
                        if (!areaSecurityCodeWindow2.isShowing) {
                            areaSecurityCodeWindow2.show()
                        }
                    }
                } else {
                    prohibitOtaDailog = ProhibitOtaDailog(mContext)
                    prohibitOtaDailog.show()
                }

            } else {//没有报警内容，总压是否在0
            // With no alarms, only the computed total pressure decides whether the upgrade is
            // refused.
            if (zongyazhi > 0) {
                prohibitOtaDailog = ProhibitOtaDailog(mContext)
                prohibitOtaDailog.show()
            } else {
                if (deviceOtatimesBean == null) {
                    areaSecurityCodeWindow2 = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                        override fun refreshListener(code: String) {
                            getFirmwareInfo2(code)
                        }

                        override fun cancelListener() {}
                    },getString(R.string.shuru_anquan_gujian))
                    if (!areaSecurityCodeWindow2.isShowing) {
                        areaSecurityCodeWindow2.show()
                    }
                } else if (deviceOtatimesBean.timces > 5) { //超过5次，调接口等120s再请求，
                    val recodtime = DemoApplication.getInstance().getValueBySharedPreferences(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId +
                            "//time")
                    if ((System.currentTimeMillis() - recodtime.toLong()) / 1000 < 120) {
                        chaochutixing = ChaochutixingDailog(mContext,
                                String.format(mContext.resources.getString(R.string.shengjichaochutixing),
                                        120 - (System.currentTimeMillis() - recodtime.toLong()) / 1000))
                        chaochutixing.show()
                    } else {
                        areaSecurityCodeWindow = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                            override fun refreshListener(code: String) {
                                getFirmwareInfo2(code)
                                setSafetyCode(code)
                            }

                            override fun cancelListener() {}
                        },getString(R.string.shuru_anquan_gujian))
                        if (!areaSecurityCodeWindow.isShowing) {
                            areaSecurityCodeWindow.show()
                        }
                    }
                    Log.e("getSecurityCode", "getSecurityCode: ++++++" + (System.currentTimeMillis() - recodtime.toLong()) / 1000)
                }else {
                    areaSecurityCodeWindow2 = AreaSecurityCodeWindow(mContext, R.style.dialog_style, object : AreaSecurityCodeWindow.PeriodListener {
                        override fun refreshListener(code: String) {
                            getFirmwareInfo2(code)
                        }

                        override fun cancelListener() {}
                    },getString(R.string.shuru_anquan_gujian))
                    if (!areaSecurityCodeWindow2.isShowing) {
                        areaSecurityCodeWindow2.show()
                    }
                }

            }
        }
    }

    /**
     * 固件信息
     *
     * @param strCode 验证码
     */
    private fun getFirmwareInfo2(strCode: String) {
        loading!!.show()
        HttpHelperByUser.getInstance().getFirmwareInfoByValue(DemoApplication.getInstance().language
                , this, strCode, "", "", FirmwareInfo2CallBack(this@WIFILiveDataActivity))
    }

    /**
     * Asks for confirmation before sending the upgrade command for dataBean with the given version
     * and size text.
     */
    internal fun sureUpgradeByNow(versions: String, size: String, dataBean: ResultFirmwareInfo.DataBean) {
        areaWIFIFirmwareWindow = AreaWIFIFirmwareWindow(mContext, R.style.dialog_style, versions, size, object : AreaWIFIFirmwareWindow.PeriodListener {
            // Order matters here: the wake lock is taken and the periodic send timer and OTA
            // timeout are set up before the sync request goes out, so the upgrade is covered from
            // the moment the command is sent.
            override fun refreshListener() {
                // Throws if WIFIMainControlActivity has no wakeLock.
                WIFIMainControlActivity.getInstance().wakeLock!!.acquire()
                WIFIMainControlActivity.getInstance().startSendTimer(false)
                startOTATimeOut(true)
                DemoApplication.getInstance().RequestSyncDataByIotId(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId,dataBean)
                showToast("指令已发出")

            }

            override fun cancelListener() {
            }
        })
        areaWIFIFirmwareWindow.show()
    }

    companion object {
        /**
         * Holds a single activity reference; getInstance throws
         * UninitializedPropertyAccessException until it is assigned.
         */
        lateinit var liveDataActivity: WIFILiveDataActivity
        fun getInstance(): WIFILiveDataActivity {
            return liveDataActivity
        }
    }
}

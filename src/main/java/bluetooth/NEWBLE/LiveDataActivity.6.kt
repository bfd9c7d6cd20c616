package bluetooth.NEWBLE

import android.util.Log
import bluetooth.bean.DeviceOtatimesBean
import bluetooth.view.AreaSecurityCodeWindow
import bluetooth.view.code.ChaochutixingDailog
import bluetooth.view.code.ProhibitOtaDailog
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.BaseActivity
import java.util.ArrayList

/**
 * Holds the latest code-entry dialog. Each branch below builds a new one and assigns it here
 * before showing it.
 */
class LiveDataActivity : BaseActivity() {
    lateinit var areaSecurityCodeWindow: AreaSecurityCodeWindow

    /**
     * Alarm strings collected elsewhere. getSecurityCode tests it for the low-voltage entries by
     * comparing against the same localized resource strings, so the two must come from the same
     * resources.
     */
    private val alarmInfoList = ArrayList<String>()//告警信息

    lateinit var chaochutixing: ChaochutixingDailog

    private lateinit var deviceOtatimesBean: DeviceOtatimesBean

    lateinit var prohibitOtaDailog: ProhibitOtaDailog

    /**
     * Defaults to a no-op so it can be posted or removed before a real timeout is assigned.
     */
    var historyTimeOut: Runnable = Runnable { }

    /**
     * Set only after getFirmwareInfo returns, so during that call it still holds the previous
     * code.
     */
    var safetyCode: String = ""

    //告警分析3
    private fun alarmInfoByNumber3(strState: String, iNumber: Int): ArrayList<String> {
        // Input bit positions run 15..0 and are reversed here, so iNumber 15 maps to case 0 and
        // iNumber 0 maps to case 15.
        var iNumber = iNumber;
        val alarmInfoList3 = ArrayList<String>()
        // State "0" means the bit is clear. The result is then an empty list, not null.
        if (strState.equals("0")) {
            return alarmInfoList3;
        }
        // Values outside 0..15 fall through the when and add nothing.
        iNumber = (15 - iNumber);
        when (iNumber) {
            0 ->                 //充电MOS过温
                alarmInfoList3.add(mContext.getString(R.string.alarm_chongmos_guowen))

            1 ->                  //放电MOS过温
                alarmInfoList3.add(mContext.getString(R.string.alarm_fangmos_guowen))

            2 ->                  //充电MOS传感器故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_chongmos_chuangan))

            3 ->                  //放电MOS传感器故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_fangmos_chuangan))

            4 ->                  //充电MOS粘连故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_chongmos_zhanlian))

            5 ->                  //放电MOS粘连故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_fangmos_zhanlian))

            6 ->                  //充电MOS断路故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_chongmos_duanlu))

            7 ->                  //放电MOS断路故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_fangmos_duanlu))

            8 ->                  //AFE芯片故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_afe_xinpian))

            9 ->                  //采集线掉线
                alarmInfoList3.add(mContext.getString(R.string.alarm_canji_diaoxian))

            10 ->                  //单温传感器故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_danwen_guzhang))

            11 ->                  //EEPROM故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_eeprom_guzhang))

            12 ->                  //RTC时钟故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_rtc_guzhang))

            13 ->                  //预充电失败
                alarmInfoList3.add(mContext.getString(R.string.alarm_yuchong_shibai))

            14 ->                  //整车通讯故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_zhengche_tongxun))

            15 ->                  //电池内网通信故障
                alarmInfoList3.add(mContext.getString(R.string.alarm_neiwang_tongxun))
        }
        return alarmInfoList3;
    }

    //告警分析4
    private fun alarmInfoByNumber4(strState: String, iNumber: Int): ArrayList<String> {
        var iNumber = iNumber;
        val alarmInfoList4 = ArrayList<String>()
        if (strState.equals("0")) {
            return alarmInfoList4;
        }
        // Same reversal as alarmInfoByNumber3. Only cases 0..9 exist, so iNumber 0..5 (cases
        // 10..15) produce an empty list.
        iNumber = (15 - iNumber);
        when (iNumber) {
            0 ->                 //电流模块故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_dianliu_mokuai))

            1 ->                  //内总压模块故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_neizongya_mokuai))

            2 ->                  //短路保护故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_duanlu_baohu))

            3 ->                  //低压禁充故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_diya_jinchong))

            4 ->
                alarmInfoList4.add(mContext.getString(R.string.alarm_gps_ruan_kaiguang))

            5 ->
                alarmInfoList4.add(mContext.getString(R.string.alarm_chongdian_gui_lixiang))

            6 ->                  //热失控
                alarmInfoList4.add(mContext.getString(R.string.alarm_reshikong))

            // A literal, not a resource, so this entry is not localized.
            7 ->                  //保留位
                alarmInfoList4.add("Reserved")

            8 ->                  //均衡模块通信故障
                alarmInfoList4.add(mContext.getString(R.string.alarm_junhengmokuaitongxunguzhang))

            9 ->                  //均衡条件不满足
                alarmInfoList4.add(mContext.getString(R.string.alarm_jiunhengtiaojianbumanzu))
        }
        return alarmInfoList4;
    }

    /**
     * Decides which dialog to show before an upgrade. Any low-voltage alarm, or a positive
     * reading, blocks it. Otherwise the entry count and a 120-second cooldown choose between the
     * code-entry window and a countdown notice.
     */
    fun getSecurityCode() {
        if (alarmInfoList.size > 0) {
            val deviceStateMap = DataAnalysisHelper.getDeviceStateMap()
            // Raw word 41, offset by 30000 and scaled by 0.1; for example raw 30250 gives 25.0.
            // Throws if the selected device has no entry in the state map.
            val mV = (deviceStateMap[ConnectTypeActivity.getInstance().nowSelectDevice.address]!!
                .contentByteArrayByReadRun[41] - 30000) * 0.1

            //是否存在电压过低
            val existVoltage =
                alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi1))
                        ||
                        alarmInfoList.contains(mContext.getString(R.string.alarm_dianya_guodi2))
                        ||
                        alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi1))
                        ||
                        alarmInfoList.contains(mContext.getString(R.string.alarm_zongya_guodi2))
                        ||
                        mV > 0
            // Any positive mV counts the same as a listed low-voltage alarm and shows the prohibit
            // dialog.
            if (existVoltage) {
                prohibitOtaDailog = ProhibitOtaDailog(mContext);
                prohibitOtaDailog.show()
            } else {
                if (deviceOtatimesBean == null) {
                    areaSecurityCodeWindow =
                        AreaSecurityCodeWindow(
                            mContext,
                            R.style.dialog_style,
                            object : AreaSecurityCodeWindow.PeriodListener {
                                //提交安全密码，获取固件信息
                                override fun refreshListener(code: String) {
                                    getFirmwareInfo(code)
                                    safetyCode = code
                                }

                                override fun cancelListener() {
                                }
                            }, getString(R.string.shuru_anquan_gujian)
                        )
                    if (!areaSecurityCodeWindow.isShowing) {
                        areaSecurityCodeWindow.show()
                    }
                } else {
                    // True only for counts below 5. In that case the window is shown with no
                    // cooldown check and the method returns early.
                    if (deviceOtatimesBean.timces <= 5 && deviceOtatimesBean.timces != 5) {
                        areaSecurityCodeWindow =
                            AreaSecurityCodeWindow(
                                mContext,
                                R.style.dialog_style,
                                object : AreaSecurityCodeWindow.PeriodListener {
                                    //提交安全密码，获取固件信息
                                    override fun refreshListener(code: String) {
                                        getFirmwareInfo(code)
                                        safetyCode = code
                                    }

                                    override fun cancelListener() {
                                    }
                                }, getString(R.string.shuru_anquan_gujian)
                            )
                        if (!areaSecurityCodeWindow.isShowing) {
                            areaSecurityCodeWindow.show()
                        }
                        return
                    }
                    // Timestamp in milliseconds, stored under the device address plus "//time".
                    // toLong throws if the stored value is not numeric.
                    val valueBySharedPreferences =
                        DemoApplication.getInstance()
                            .getValueBySharedPreferences(ConnectTypeActivity.getInstance().nowSelectDevice.address + "//time")

                    // Elapsed seconds under 120 means the cooldown is still running. For example,
                    // a time stored 45 s ago gives 45 < 120.
                    if ((System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000 < 60 * 2) {
                        val msg =
                            mContext.resources.getString(R.string.shengjichaochutixing)
                        // The remaining seconds fill the message. In the example, 120 - 45 = 75.
                        // The clock is read again here, so it can differ by a second from the
                        // check above.
                        val format = String.format(
                            msg, 60 * 2 -
                                    (System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000
                        )
                        chaochutixing = ChaochutixingDailog(
                            mContext,
                            format
                        )
                        chaochutixing.show()
                    } else {
                        // The cooldown has passed, so code entry is allowed again.
                        areaSecurityCodeWindow =
                            AreaSecurityCodeWindow(
                                mContext,
                                R.style.dialog_style,
                                object : AreaSecurityCodeWindow.PeriodListener {
                                    //提交安全密码，获取固件信息
                                    override fun refreshListener(code: String) {
                                        getFirmwareInfo(code)
                                        safetyCode = code
                                    }

                                    override fun cancelListener() {

                                    }
                                }, getString(R.string.shuru_anquan_gujian)
                            )
                        if (!areaSecurityCodeWindow.isShowing) {
                            areaSecurityCodeWindow.show()
                        }
                    }
                    // Logged on both the cooldown and the window path, with elapsed seconds
                    // computed again from the clock.
                    Log.e(
                        "getSecurityCode",
                        "getSecurityCode: ++++++" + ((System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000)
                    )
                }
            }
        } else {
            // No alarms: same count and cooldown flow as above, without the voltage check.
            if (deviceOtatimesBean == null) {
                areaSecurityCodeWindow =
                    AreaSecurityCodeWindow(
                        mContext,
                        R.style.dialog_style,
                        object : AreaSecurityCodeWindow.PeriodListener {
                            //提交安全密码，获取固件信息
                            override fun refreshListener(code: String) {
                                getFirmwareInfo(code)
                                safetyCode = code
                            }

                            override fun cancelListener() {

                            }
                        }, getString(R.string.shuru_anquan_gujian)
                    )
                if (!areaSecurityCodeWindow.isShowing) {
                    areaSecurityCodeWindow.show()
                }
            } else {
                // Same below-5 rule as the alarm branch: show the window and return before the
                // cooldown lookup.
                if (deviceOtatimesBean.timces <= 5 && deviceOtatimesBean.timces != 5) {
                    areaSecurityCodeWindow =
                        AreaSecurityCodeWindow(
                            mContext,
                            R.style.dialog_style,
                            object : AreaSecurityCodeWindow.PeriodListener {
                                //提交安全密码，获取固件信息
                                override fun refreshListener(code: String) {
                                    getFirmwareInfo(code)
                                    safetyCode = code
                                }

                                override fun cancelListener() {

                                }
                            }, getString(R.string.shuru_anquan_gujian)
                        )
                    if (!areaSecurityCodeWindow.isShowing) {
                        areaSecurityCodeWindow.show()
                    }
                    return
                }

                val valueBySharedPreferences =
                    DemoApplication.getInstance()
                        .getValueBySharedPreferences(ConnectTypeActivity.getInstance().nowSelectDevice.address + "//time")
                // Same 120-second cooldown rule. The remaining seconds go into the countdown
                // message.
                if ((System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000 < 60 * 2) {
                    val msg = mContext.resources.getString(R.string.shengjichaochutixing)
                    val format = String.format(
                        msg, 60 * 2 -
                                (System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000
                    )
                    chaochutixing = ChaochutixingDailog(mContext, format)
                    chaochutixing.show()
                } else {
                    areaSecurityCodeWindow = AreaSecurityCodeWindow(
                        mContext, R.style.dialog_style,
                        object : AreaSecurityCodeWindow.PeriodListener {
                            //提交安全密码，获取固件信息
                            override fun refreshListener(code: String) {
                                getFirmwareInfo(code)
                                safetyCode = code
                            }

                            override fun cancelListener() {
                            }
                        }, getString(R.string.shuru_anquan_gujian)
                    )
                    if (!areaSecurityCodeWindow.isShowing) {
                        areaSecurityCodeWindow.show()
                    }
                }
                Log.e(
                    "getSecurityCode",
                    "getSecurityCode: ++++++" + ((System.currentTimeMillis() - valueBySharedPreferences.toLong()) / 1000)
                )
            }
        }
    }

    /**
     * Static handle to an activity instance. It must be assigned before getInstance is called.
     */
    companion object {
        lateinit var liveDataActivity: LiveDataActivity

        /**
         * Throws UninitializedPropertyAccessException if liveDataActivity was never assigned.
         */
        fun getInstance(): LiveDataActivity {
            return liveDataActivity
        }
    }
}

package bluetooth.wifiActivity

import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.ListView
import bluetooth.circleprogress.utils.MiscUtil
import bluetooth.view.AreaAddWindowHint
import com.aliyun.iot.demo.R
import alterio.BaseActivity

/**
 * Shows live battery data over WIFI and drives a BMS firmware upgrade as a step machine: boot
 * request, boot check, flash clear, row-by-row data, then finish.
 */
public class WIFILiveDataActivity : BaseActivity() {
    //是否是老设备
    var oldDevice: Boolean = true

    private var needShowHint: Boolean = false

    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint

    private var OTADataList: ArrayList<String> = ArrayList<String>()

    private var OTADataListRow: Int = 0

    private val SEND_TYPE_BOOT_REQUEST: Int = 0

    private val SEND_TYPE_BOOT_CHECK: Int = 1

    private val SEND_TYPE_FLASH_CLEAR: Int = 2

    private val SEND_TYPE_BOOT_DATA: Int = 3

    private val SEND_TYPE_BOOT_FINISH: Int = 4

    private var SEND_TYPE_DEFAULT: Int = 0

    private var sendDataType: Int = SEND_TYPE_DEFAULT

    private var retrySum: Int = 0

    private var OTARetryRunnable: Runnable? = null

    lateinit var BMSUpFail: AreaAddWindowHint

    var yiChang: Int = 0

    private fun updateNowValue(iValue: Float) {
        // The value 65535 shows "--", empties both bars and swings the pointer to -110 degrees.
        if (iValue == 65535f) {
            tvNowValue.setText("--")
            circle_progress_bar.setValue(0f)
            dial_progress_bar.setValue(0f)
            startAnimator(
                imgZhiZhen.getRotation(),
                -110f,
                1000
            )
        } else {
            tvNowValue.setText("" + MiscUtil.getSOCData(iValue) + "%")
            circle_progress_bar.setValue(iValue)
            dial_progress_bar.setValue(iValue)
            // Maps 0..100 onto a 220-degree sweep that starts at -110. For example, 50 gives 0
            // degrees and 100 gives 110.
            startAnimator(
                imgZhiZhen.getRotation(),
                (iValue / 100f * 220) - 110f,
                1000
            )
        }
        // These lines run for every value, the 65535 case included. They map 0..100 onto 270
        // degrees starting at 45, so 0 gives 45, 50 gives 180 and 100 gives 315.
        tvNowValue.setText("" + MiscUtil.getSOCData(iValue) + "%")
        circle_progress_bar.setValue(iValue)
        dial_progress_bar.setValue(iValue)
        startAnimator(
            imgZhiZhen.getRotation(),
            (iValue / 100f * 270) + 45f,
            1000
        )
    }

    private fun startAnimator(
        iCurrent: Float,
        iEnd: Float,
        animTime: Long
    ) {
        // Starts from the pointer's current rotation, so a new reading animates smoothly from
        // wherever the last animation left it.
        var valueAnimator: ValueAnimator = ValueAnimator.ofFloat(iCurrent, iEnd)
        valueAnimator.setDuration(animTime)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // The animated value is parsed from its string form into a Float before it is
                // applied as rotation.
                val value: Float = java.lang.Float.parseFloat(animation.getAnimatedValue().toString())
                imgZhiZhen.setRotation(value)
            }
        })
        valueAnimator.start()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Sizes a ListView to its full content so it does not scroll on its own, for example inside an
     * outer scroll view. It does nothing when there is no adapter.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        // 获取ListView对应的Adapter
        val listAdapter: ListAdapter? = listView.getAdapter()
        if (listAdapter == null) {
            // pre-condition
            return
        }
        var totalHeight: Int = 0
        for (i in 0 until listAdapter.getCount()) {
            // listAdapter.getCount()返回数据项的数目
            val listItem: View = listAdapter.getView(i, null, listView)
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += (listItem.getMeasuredHeight() + 10);
        }
        val `params`: ViewGroup.LayoutParams = listView.getLayoutParams()
        // The 10 px per item is added twice, once in the loop and once here, plus the dividers
        // between items and 20 px overall. For example, 3 items of 40 px with a 2 px divider give
        // 150 + 4 + 30 + 20 = 204.
        `params`.height =((totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1)))
        +(listAdapter.getCount() * 10) + 20)

        listView.setLayoutParams(`params`)
    }

    private fun runUpdateStep(iStep: Int, strData: String) {
        if (iStep == SEND_TYPE_BOOT_REQUEST) {
            oldDevice = true;
            // Reads the two characters just before the last two, so strData must be at least 4
            // characters long or substring throws. A value of "5A" (any case) marks a new device,
            // and anything else leaves oldDevice true.
            var checkStr: String = strData.substring(strData.length - 4, strData.length - 2)
            var modelStr: String = if(checkStr.equals("5A", ignoreCase = true)) {
                oldDevice = false;
                "新设备";
            } else {
                "旧设备";
            }
            Log.e("TAG", "onReceive: 新旧设备特征值" + strData.substring(strData.length - 4, strData.length - 2) + '，' + modelStr)

            retrySum = 0;
            // Cancels any pending retry before the file is split, so the boot request is not
            // re-sent once its reply has arrived.
            getMHandler().removeCallbacks(OTARetryRunnable)
            fileSplit()
        } else if (iStep == SEND_TYPE_BOOT_CHECK) {
            // SEND_TYPE_DEFAULT is a var that starts at 0, the same value as
            // SEND_TYPE_BOOT_REQUEST. In this state no upgrade is running, and the check reply
            // only shows the hint once per needShowHint request.
            if (sendDataType == SEND_TYPE_DEFAULT) {
                if (needShowHint) {
                    if (!checkBMSOTAWindowHint.isShowing()) {
                        checkBMSOTAWindowHint.show()
                    }
                    needShowHint = false
                }
                return
            }
            if (!analysisBMSOTAReply(strData)) {
                return
            }
            sendDataType = SEND_TYPE_FLASH_CLEAR;
            retrySum = 0;
            // Every step change removes the pending retry before posting it again, so only one
            // OTARetryRunnable is queued and the next frame goes out right away.
            getMHandler().removeCallbacks(OTARetryRunnable);
            getMHandler().post(OTARetryRunnable);
        } else if (iStep == SEND_TYPE_FLASH_CLEAR) {
            if (!analysisBMSOTAReply(strData)) {
                return
            }
            sendDataType = SEND_TYPE_BOOT_DATA;
            retrySum = 0;
            getMHandler().removeCallbacks(OTARetryRunnable);
            getMHandler().post(OTARetryRunnable);
        } else if (iStep == SEND_TYPE_BOOT_DATA) {
            // 回复中的状态字节，0x01 表示本行数据写入成功
            var state: Int = strData.substring(8, 10).toInt(16);
            if (state != 0x01) {
                // yiChang counts resends of the current row. Rows fail 0, 1 and 2 are resent, and
                // on the fourth failure (yiChang is 3) the failure window is shown with no further
                // resend.
                if (yiChang > 2) {
                    if (!BMSUpFail.isShowing()) {
                        BMSUpFail.show()
                    }
                } else {
                    yiChang++
                    Log.e("TAG", "onReceive: 第" + OTADataListRow + "行数据出现异常，需要重发！！！！");
                    getMHandler().removeCallbacks(OTARetryRunnable)
                    getMHandler().post(OTARetryRunnable)
                }
                return
            }
            // The row only advances on success, and yiChang is reset so each row gets its own
            // resend allowance. Once every row of OTADataList is acknowledged, the next posted
            // frame is the finish step.
            OTADataListRow++;
            yiChang = 0
            if (OTADataListRow >= OTADataList.size) {
                sendDataType = SEND_TYPE_BOOT_FINISH;
            }
            retrySum = 0;
            getMHandler().removeCallbacks(OTARetryRunnable)
            getMHandler().post(OTARetryRunnable)
        } else if (iStep == SEND_TYPE_BOOT_FINISH) {
            if (!analysisBMSOTAReply(strData)) {
                return
            }
            // Back to the default state, which stops further retries and lets a later boot check
            // show the hint again.
            sendDataType = SEND_TYPE_DEFAULT;
            retrySum = 0;
            getMHandler().removeCallbacks(OTARetryRunnable)

            showToast(getString(R.string.shengji_jieshu))

            BMSOTAResult(true, "")
            getLoadingDialog().dismiss()
        }
    }

    /**
     * Shows or hides the top rows together with the alarm and battery sections, dividers included,
     * as one group.
     */
    fun showDataViewByCheck(isShowAll:Boolean) {
        if (isShowAll) {
            llTopIcon.setVisibility(View.VISIBLE);
            llTopName.setVisibility(View.VISIBLE);
            llTopValue.setVisibility(View.VISIBLE);

            lineAlarmTop.setVisibility(View.VISIBLE);
            llAlarmView.setVisibility(View.VISIBLE);

            lineBatteryTop.setVisibility(View.VISIBLE);
            llBatteryView.setVisibility(View.VISIBLE);
        } else {
            llTopIcon.setVisibility(View.GONE);
            llTopName.setVisibility(View.GONE);
            llTopValue.setVisibility(View.GONE);

            lineAlarmTop.setVisibility(View.GONE);
            llAlarmView.setVisibility(View.GONE);

            lineBatteryTop.setVisibility(View.GONE);
            llBatteryView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns one alarm bit into at most one message. A state of "0" gives an empty list, and any
     * other string counts as set. The bit index is reversed, so iNumber 15 maps to case 0 and
     * iNumber 0 to case 15.
     */
    private fun alarmInfoByNumber1(strState: String, iNumber: Int): ArrayList<String> {
        var strInfo: ArrayList<String> = ArrayList<String>()
        if (strState.equals("0")) {
            return strInfo
        }
        when (15 - iNumber) {
            0 -> {
                strInfo.add(getMContext().getString(R.string.alarm_dianya_guogao1))
            }
            1 -> {
                strInfo.add(getMContext().getString(R.string.alarm_dianya_guogao2))
            }
            2 -> {
                strInfo.add(getMContext().getString(R.string.alarm_dianya_guodi1))
            }
            3 -> {
                strInfo.add(getMContext().getString(R.string.alarm_dianya_guodi2))
            }
            4 -> {
                strInfo.add(getMContext().getString(R.string.alarm_zongya_guogao1))
            }
            5 -> {
                strInfo.add(getMContext().getString(R.string.alarm_zongya_guogao2))
            }
            6 -> {
                strInfo.add(getMContext().getString(R.string.alarm_zongya_guodi1))
            }
            7 -> {
                strInfo.add(getMContext().getString(R.string.alarm_zongya_guodi2))
            }
            8 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongwen_guogao1))
            }
            9 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongwen_guogao2))
            }
            10 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongwen_guodi1))
            }
            11 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongwen_guodi2))
            }
            12 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangwen_guogao1))
            }
            13 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangwen_guogao2))
            }
            14 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangwen_guodi1))
            }
            15 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangwen_guodi2))
            }
        }
        return strInfo
    }

    /**
     * Same reversal as alarmInfoByNumber1, but only cases 0..11 have messages, so iNumber 0..3
     * always give an empty list.
     */
    private fun alarmInfoByNumber2(strState: String, iNumber: Int): ArrayList<String> {
        var strInfo: ArrayList<String> = ArrayList<String>()
        if (strState.equals("0")) {
            return strInfo
        }
        when (15 - iNumber) {
            0 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongdian_guoliu1))
            }
            1 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongdian_guoliu2))
            }
            2 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangdian_guoliu1))
            }
            3 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangdian_guoliu2))
            }
            4 -> {
                strInfo.add(getMContext().getString(R.string.alarm_soc_guogao1))
            }
            5 -> {
                strInfo.add(getMContext().getString(R.string.alarm_soc_guogao2))
            }
            6 -> {
                strInfo.add(getMContext().getString(R.string.alarm_soc_guodi1))
            }
            7 -> {
                strInfo.add(getMContext().getString(R.string.alarm_soc_guodi2))
            }
            8 -> {
                strInfo.add(getMContext().getString(R.string.alarm_yacha_guoda1))
            }
            9 -> {
                strInfo.add(getMContext().getString(R.string.alarm_yacha_guoda2))
            }
            10 -> {
                strInfo.add(getMContext().getString(R.string.alarm_wencha_guoda1))
            }
            11 -> {
                strInfo.add(getMContext().getString(R.string.alarm_wencha_guoda2))
            }
        }
        return strInfo
    }

    /**
     * Same reversal again, with all 16 bits mapped to device fault messages.
     */
    private fun alarmInfoByNumber3(strState: String, iNumber: Int): ArrayList<String> {
        var strInfo: ArrayList<String> = ArrayList<String>()
        if (strState.equals("0")) {
            return strInfo
        }
        when (15 - iNumber) {
            0 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongmos_guowen))
            }
            1 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangmos_guowen))
            }
            2 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongmos_chuangan))
            }
            3 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangmos_chuangan))
            }
            4 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongmos_zhanlian))
            }
            5 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangmos_zhanlian))
            }
            6 -> {
                strInfo.add(getMContext().getString(R.string.alarm_chongmos_duanlu))
            }
            7 -> {
                strInfo.add(getMContext().getString(R.string.alarm_fangmos_duanlu))
            }
            8 -> {
                strInfo.add(getMContext().getString(R.string.alarm_afe_xinpian))
            }
            9 -> {
                strInfo.add(getMContext().getString(R.string.alarm_canji_diaoxian))
            }
            10 -> {
                strInfo.add(getMContext().getString(R.string.alarm_danwen_guzhang))
            }
            11 -> {
                strInfo.add(getMContext().getString(R.string.alarm_eeprom_guzhang))
            }
            12 -> {
                strInfo.add(getMContext().getString(R.string.alarm_rtc_guzhang))
            }
            13 -> {
                strInfo.add(getMContext().getString(R.string.alarm_yuchong_shibai))
            }
            14 -> {
                strInfo.add(getMContext().getString(R.string.alarm_zhengche_tongxun))
            }
            15 -> {
                strInfo.add(getMContext().getString(R.string.alarm_neiwang_tongxun))
            }
        }
        return strInfo
    }

}

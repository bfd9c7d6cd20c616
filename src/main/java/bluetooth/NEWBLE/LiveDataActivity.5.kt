package bluetooth.NEWBLE

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import bluetooth.circleprogress.CircleProgress
import bluetooth.circleprogress.DialProgress
import bluetooth.circleprogress.utils.MiscUtil
import bluetooth.view.AreaAddWindowHint
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper
import alterio.BaseActivity
import java.util.ArrayList

class LiveDataActivity : BaseActivity() {

    private val TAG = LiveDataActivity.javaClass.simpleName

    private var SEND_TYPE_DEFAULT = 0

    lateinit var checkBMSOTAWindowHint: AreaAddWindowHint
    private var retrySum = 0

    private var isshouwpage = false;


    private var sendLocation = 0
    val iStartLication = 0
    private var sendValue = 0


    /*
   更新NowValue显示
    */
    private fun updateNowValue(iValue: Float) {

        // 0xFFFF is the "no reading" value: the text shows "--", both progress bars drop to 0 and
        // the needle returns to its 45 degree rest position.
        if (iValue == 0xFFFF.toFloat()) {
            findViewById<TextView>(R.id.tvNowValue).text =
                "--"
            findViewById<CircleProgress>(R.id.circle_progress_bar).setValue(0f)
            findViewById<DialProgress>(R.id.dial_progress_bar).setValue(0f)
            val view = findViewById<ImageView>(R.id.imgZhiZhen)
            startAnimator(view.rotation, 45f, 1000)

        } else {

            findViewById<TextView>(R.id.tvNowValue).text =
                "${MiscUtil.getSOCData(iValue)}" + "%"
            findViewById<CircleProgress>(R.id.circle_progress_bar).setValue(iValue)
            findViewById<DialProgress>(R.id.dial_progress_bar).setValue(iValue)

            val view = findViewById<ImageView>(R.id.imgZhiZhen)
            // The needle sweeps 270 degrees from a 45 degree start, so 0 gives 45, 50 gives 180
            // and 100 gives 315. Starting from the current rotation keeps the needle from jumping.
            startAnimator(view.rotation, 45 + (iValue / 100) * 270, 1000)
        }

    }

    /**
     * 开始动画
     */
    private fun startAnimator(start: Float, end: Float, animTime: Long) {
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.duration = animTime
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

            override fun onAnimationUpdate(animation: ValueAnimator) {
                // The animated value is turned into a string and parsed back to a Float before it
                // is applied as the rotation.
                val fValue = animation.animatedValue.toString().toFloat()
                findViewById<ImageView>(R.id.imgZhiZhen).setRotation(fValue)
            }
        })
        valueAnimator.start()
    }


    override fun onResume() {
        super.onResume()
        // This flag tracks whether the page is in the foreground. It is set on resume and cleared
        // on pause.
        isshouwpage = true
    }

    override fun onPause() {
        super.onPause()
        isshouwpage = false
    }

    fun setListViewHeightBasedOnChildren(listView: ListView) {
        // 获取ListView对应的Adapter
        val listAdapter: ListAdapter? = listView.adapter
        if (listAdapter == null) {
            return
        }
        var totalHeight = 0
        for (i in 0 until listAdapter.count) {
            val listItem: View = listAdapter.getView(i, null, listView)
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
            totalHeight += 10 //每个view的padding
        }

        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        val params: ViewGroup.LayoutParams = listView.layoutParams
        // With 3 rows of 40 and a divider of 2, the loop gives 150 and the final height is 150 + 4
        // + 30 + 20 = 204.
        params.height =
            totalHeight + listView.dividerHeight * (listAdapter.count - 1) + listAdapter.count * 10 +
                    20
        //设置ListView的布局高度参数
        listView.layoutParams = params
    }

    /**
     * 收到蓝牙的反馈
     */

    lateinit var broadcastReceiver: BroadcastReceiver

    private fun checkSetTheResult(startLocation: Int, endLocation: Int, location: String) {

        Log.e(TAG, "checkSetTheResult: 云端放电读取 设置本地后 读取校验 ")
        // A sendLocation of 0 means no write is waiting for its read-back check. writeReply marks
        // that a read-back is expected.
        if (sendLocation != 0 && writeReply) {
            Log.e(TAG, "checkSetTheResult: 云端放电读取 设置本地后 读取校验++++++ ")
            if (startLocation <= sendLocation && sendLocation <= endLocation) {

                var readValue = 0
                if (location == "BROADCAST_RECVPIPE_TYPE_SETINFO") {
                    val deviceStateMap = DataAnalysisHelper.getDeviceStateMap()
                    val nowSelectDevice = ConnectTypeActivity.getInstance().nowSelectDevice
                    // This throws if the state map has no entry for the selected device's address.
                    val deviceWorkInfo = deviceStateMap.get(nowSelectDevice.address)!!

                    val lReadByte = deviceWorkInfo.contentByteArrayByReadSet
                    // iStartLication is 0, so sendLocation is used directly as the byte index.
                    // Byte.toInt sign-extends, so bytes above 0x7F read back as negative.
                    readValue = lReadByte.get(sendLocation - iStartLication).toInt()

                }
                // The dialog closes for any read-back in range, whether or not the value matches.
                loadingDialog.dismiss()

                Log.e(TAG, "checkSetTheResult: 云端放电读取 设置本地后 读取校验------ ")
                if (sendValue == readValue) {
                    Log.e(TAG, "checkSetTheResult: 云端放电读取 设置本地后 读取校验********* ")

                }
                // Clearing the pending state stops later broadcasts from checking the same write
                // again.
                sendLocation = 0
                sendValue = 0
                writeReply = false
            }
        }

    }

    //------------------------升级代码------------------------

    /*
   OTA升级状态值
    */
    private val SEND_TYPE_BOOT_REQUEST = 0 //请求OTA
    private val SEND_TYPE_BOOT_CHECK = 0
    private val SEND_TYPE_FLASH_CLEAR = 0
    private val SEND_TYPE_BOOT_DATA = 0
    private val SEND_TYPE_BOOT_FINISH = 0 // 完成

    /*
    状态标记
     */
    private var sendDataType = SEND_TYPE_DEFAULT

    /*
       升级文件分包数据
        */
    private lateinit var OTADataList: ArrayList<String>

    /*
    行数标记
     */
    private var OTADataListRow = 0;
    var writeReply = false //增加设置后的读取校验

    private fun runUpdateStep(iStep: Int, strData: String) {

        if (iStep == SEND_TYPE_BOOT_REQUEST) {

            //分析数据
            //0D 10 0C 01 00 00 00 05 DD 01 01 00 01 02 00 5A

            oldDevice = true
            // This takes the two hex characters just before the last byte. It throws if strData is
            // shorter than 4 characters.
            val strDog = strData.substring(strData.length - 4, strData.length - 2)

            var strResult: String = "旧设备"
            //------------ 增加设备特征，用来判断新旧设备------------
            if (strDog.equals("5A", ignoreCase = true)) {
                strResult = "新设备"

                oldDevice = false

            }
            Log.e(
                "TAG",
                "onReceive: 新旧设备特征值" + strData.substring(strData.length - 4, strData.length - 2) + "，" + strResult + ""
            )

            retrySum = 0
            // Removing callbacks before fileSplit stops a retry queued earlier from firing during
            // the next step.
            mHandler.removeCallbacks(OTARetryRunnable)
            fileSplit()

        } else if (iStep == SEND_TYPE_BOOT_CHECK) {


            // A reply that arrives while idle means no upgrade is running. The hint is shown at
            // most once, and only when no file path has been chosen.
            if (sendDataType == SEND_TYPE_DEFAULT) {
                if (needShowHint) {

                    if (!checkBMSOTAWindowHint.isShowing) {
                        if (ConnectTypeActivity.getInstance().filePath == null) {
                            checkBMSOTAWindowHint.show()
                        }
                    }
                    needShowHint = false
                }
                return
            }
            // A failed reply returns without changing the state, so the step stays the same.
            if (!analysisBMSOTAReply(strData)) return

            sendDataType = SEND_TYPE_FLASH_CLEAR

            retrySum = 0
            mHandler.removeCallbacks(OTARetryRunnable)
            // Removing before posting keeps only one retry runnable queued on the handler.
            mHandler.post(OTARetryRunnable)

        } else if (iStep == SEND_TYPE_FLASH_CLEAR) {

            if (!analysisBMSOTAReply(strData)) return

            sendDataType = SEND_TYPE_BOOT_DATA
            retrySum = 0
            mHandler.removeCallbacks(OTARetryRunnable)
            mHandler.post(OTARetryRunnable)

        } else if (iStep == SEND_TYPE_BOOT_DATA) {

            //0D 20 07 0F 00 00 00 06 10 00 00 90 00 00 00 0B
            if (strData.substring(8, 10).toInt(16) != 0x01) {

                // yiChang counts consecutive rejected rows. Three resends happen, and the fourth
                // rejection shows the failure dialog and stops without posting a retry.
                if (yiChang > 2) {
                    //弹窗提示并升级结束
                    if(!BMSUpFail.isShowing){
                        BMSUpFail.show()
                    }

                    return
                }
                // retrySum is not reset here, unlike the success path.
                yiChang++

                Log.e("TAG", "onReceive: 第" + OTADataListRow
                        + "行数据出现异常，需要重发！！！！")

                mHandler.removeCallbacks(OTARetryRunnable)
                mHandler.post(OTARetryRunnable)

            } else {

                //校验正确 发下一行
                OTADataListRow++
                yiChang = 0
                // Once the row index passes the last row, the next post sends the finish step
                // instead of data.
                if (OTADataListRow >= OTADataList.size) { //数据发完了
                    sendDataType = SEND_TYPE_BOOT_FINISH

                }

                retrySum = 0
                mHandler.removeCallbacks(OTARetryRunnable)
                mHandler.post(OTARetryRunnable)
            }

        } else if (iStep == SEND_TYPE_BOOT_FINISH) {

            if (!analysisBMSOTAReply(strData)) return

            // Returning to the default state makes any later reply fall into the idle branch.
            sendDataType = SEND_TYPE_DEFAULT
            retrySum = 0
            mHandler.removeCallbacks(OTARetryRunnable)

            showToast(getString(R.string.shengji_jieshu))
            BMSOTAResult(true,"")
            loadingDialog.dismiss()
        }

    }

    /** 是否显示蓝牙页，数据显示面板的东西，还是蓝牙设置面板
     * */
    fun showDataViewByCheck(isShowAll: Boolean) {
        if (isShowAll) {

            findViewById<LinearLayout>(R.id.llTopIcon).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llTopName).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llTopValue).visibility = View.VISIBLE
            findViewById<View>(R.id.lineAlarmTop).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llAlarmView).visibility = View.VISIBLE
            findViewById<View>(R.id.lineBatteryTop).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBatteryView).visibility = View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.llTopIcon).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTopName).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTopValue).visibility = View.GONE
            findViewById<View>(R.id.lineAlarmTop).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llAlarmView).visibility = View.GONE
            findViewById<View>(R.id.lineBatteryTop).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBatteryView).visibility = View.GONE
        }

    }


    private fun alarmInfoByNumber1(strState: String, iNumber: Int): ArrayList<String> {
        var listResult = ArrayList<String>()

        // A state of "0" means the flag is not set and yields an empty list.
        if (strState.equals("0")) {
            return listResult
        }

        //0 0 0 0 0 1 0 0 0 0 0 0 0 0 0 0
        //U8 usAlarmState1;
        //U8 usAlarmState2;
        when (15 - iNumber) {

            0 -> listResult.add(mContext.getString(R.string.alarm_dianya_guogao1))
            1 -> listResult.add(mContext.getString(R.string.alarm_dianya_guogao2))
            2 -> listResult.add(mContext.getString(R.string.alarm_dianya_guodi1))
            3 -> listResult.add(mContext.getString(R.string.alarm_dianya_guodi2))
            4 -> listResult.add(mContext.getString(R.string.alarm_zongya_guogao1))
            5 -> listResult.add(mContext.getString(R.string.alarm_zongya_guogao2))
            6 -> listResult.add(mContext.getString(R.string.alarm_zongya_guodi1))
            7 -> listResult.add(mContext.getString(R.string.alarm_zongya_guodi2))
            8 -> listResult.add(mContext.getString(R.string.alarm_chongwen_guogao1))
            9 -> listResult.add(mContext.getString(R.string.alarm_chongwen_guogao2))
            10 -> listResult.add(mContext.getString(R.string.alarm_chongwen_guodi1))
            11 -> listResult.add(mContext.getString(R.string.alarm_chongwen_guodi2))
            12 -> listResult.add(mContext.getString(R.string.alarm_fangwen_guogao1))
            13 -> listResult.add(mContext.getString(R.string.alarm_fangwen_guogao2))
            14 -> listResult.add(mContext.getString(R.string.alarm_fangwen_guodi1))
            15 -> listResult.add(mContext.getString(R.string.alarm_fangwen_guodi2))
        }

        return listResult
    }

    private fun alarmInfoByNumber2(strState: String, iNumber: Int): ArrayList<String> {
        var listResult = ArrayList<String>()

        if (strState.equals("0")) {
            return listResult
        }

        //0 0 0 0 0 1 0 0 0 0 0 0 0 0 0 0
        //U8 usAlarmState1;
        //U8 usAlarmState2;
        when (15 - iNumber) {

            0 -> listResult.add(mContext.getString(R.string.alarm_chongdian_guoliu1))
            1 -> listResult.add(mContext.getString(R.string.alarm_chongdian_guoliu2))
            2 -> listResult.add(mContext.getString(R.string.alarm_fangdian_guoliu1))
            3 -> listResult.add(mContext.getString(R.string.alarm_fangdian_guoliu2))
            4 -> listResult.add(mContext.getString(R.string.alarm_soc_guogao1))
            5 -> listResult.add(mContext.getString(R.string.alarm_soc_guogao2))
            6 -> listResult.add(mContext.getString(R.string.alarm_soc_guodi1))
            7 -> listResult.add(mContext.getString(R.string.alarm_soc_guodi2))
            8 -> listResult.add(mContext.getString(R.string.alarm_yacha_guoda1))
            9 -> listResult.add(mContext.getString(R.string.alarm_yacha_guoda2))
            10 -> listResult.add(mContext.getString(R.string.alarm_wencha_guoda1))
            11 -> listResult.add(mContext.getString(R.string.alarm_wencha_guoda2))
        }

        return listResult
    }


    private lateinit var OTARetryRunnable: Runnable
    var yiChang = 0
    lateinit var BMSUpFail:AreaAddWindowHint

    var oldDevice = false

    private var needShowHint = false


}

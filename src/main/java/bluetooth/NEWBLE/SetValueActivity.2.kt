package bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import bluetooth.otaHelp.GetOTAAddrThread
import bluetooth.otaHelp.SendOTAFileThread
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.library.search.SearchResult
import alterio.BaseActivity
import java.util.ArrayList

class SetValueActivity : BaseActivity() {

    private val protocolTypeData=ArrayList<String>()
    private val communicationModeData=ArrayList<String>()

    private var titleList = ArrayList<TextView>()
    private var lineList = ArrayList<TextView>()

    var getOTAAddrThread: GetOTAAddrThread? = null
    var sendOTAAddrThread: SendOTAFileThread? = null
    var isSendOTAFile = false

    private var iNowSelectPager=0

    /**
     * Dismisses the loading dialog when posted, so it can close the dialog after a delay.
     */
    private val loadlingrunnabale= Runnable { loadingDialog.dismiss() }



    private val pageChange= object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(p0: Int) {}

        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

        override fun onPageSelected(arg0: Int) {
            Log.e("界面切换", " 界面选择："+arg0)
            iNowSelectPager=arg0
            // Every title and underline is reset first so that only the newly selected page stays
            // highlighted.
            for (i in 0 until titleList.size) {
                titleList[i].setTextColor(mContext.resources.getColor(R.color.edit_border_color))
            }
            for (i in 0 until lineList.size) {
                lineList[i].setBackgroundColor(mContext.resources.getColor(R.color.transparent_background))
            }
            // The selected index must be within both titleList and lineList, so the two lists have
            // to hold one entry per page in the same order.
            titleList[arg0].setTextColor(mContext.resources.getColor(R.color.color_white))
            lineList[arg0].setBackgroundColor(mContext.resources.getColor(R.color.color_white))

        }
    }


    // The button's tag holds the register location in hex
    private val onSetClickListener1= object : View.OnClickListener {
        override fun onClick(v: View?) {

        // The tag is read as hex, so a tag of "2A" addresses location 42. A view without a tag
        // yields the text "null", which fails to parse and throws.
        val iLocation=v?.tag.toString().toInt(16)
        var iValue=0
        var text: EditText? =null
        when (v?.id) {
            com.inuker.bluetooth.Fusion.R.id.tvDanGuoS1 -> {
                text = findViewById(R.id.tvDanGuoE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Entered values are scaled by 1000 and truncated toward zero; for example 3.65 is
                // sent as 3650.
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvDanQianS1 -> {
                text = findViewById(R.id.tvDanQianE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvZongGuoS1 -> {
                text = findViewById(R.id.tvZongGuoE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                // This field uses a scale of 10 rather than 1000; for example 12.5 is sent as 125.
                iValue = (s.toFloat()*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvZongQianS1 -> {
                text = findViewById(R.id.tvZongQianE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvYaChaS1 -> {
                text = findViewById(R.id.tvYaChaE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvChongGuoS1 -> {
                text = findViewById(R.id.tvChongGuoE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                // The field is entered as an offset below 3000 and sent as (3000 - input) * 10;
                // for example 5 gives (3000 - 5) * 10 = 29950.
                iValue = ((3000-s.toFloat())*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvFangGuoS1 -> {
                text = findViewById(R.id.tvFangGuoE1) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Mirror of the charge case, sent as (3000 + input) * 10; for example 5 gives
                // 30050.
                iValue = ((3000+s.toFloat())*10).toInt()

            }
        }
        // If the clicked id matches no branch, iValue stays 0 and is still passed to
        // checkSetContent.
        if (checkSetContent(iValue)) checkedPwd(iLocation, iValue, v!!)

        }
    }



    private val onSetClickListener2= object : View.OnClickListener {
        override fun onClick(v: View?) {

        val iLocation=v?.tag.toString().toInt(16)
        var iValue=0
        var text: EditText? =null
        when (v?.id) {
            com.inuker.bluetooth.Fusion.R.id.tvERongS2 -> {
                text = findViewById(R.id.tvERongE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvDanJiS2 -> {
                text = findViewById(R.id.tvDanJiE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvXiuDengS2 -> {
                text = findViewById(R.id.tvXiuDengE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvSOCS2 -> {
                text = findViewById(R.id.tvSOCE2) as EditText
                val s = text.text.toString()
                if (s == "") return

                // The range check parses the text as an Int, so a decimal entry such as 50.5
                // throws here before the scaling below is reached.
                if (s.toInt() > 100) {
                    showToast(getString(R.string.qing_shuru)+":0~100")
                    return
                }

                // The percentage is sent in tenths; for example 80 is sent as 800.
                iValue = (s.toFloat()*10).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvJunYaS2 -> {
                text = findViewById(R.id.tvJunYaE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvJunChaS2 -> {
                text = findViewById(R.id.tvJunChaE2) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1000).toInt()

            }
        }
        // The same validation and password step as the first listener; only the fields and scale
        // factors differ.
        if (checkSetContent(iValue)) checkedPwd(iLocation, iValue, v!!)

        }
    }


    private val onSetClickListener3= object : View.OnClickListener {
        override fun onClick(v: View?) {

        val iLocation=v?.tag.toString().toInt(16)
        var iValue=0
        var text: EditText? =null
        when (v?.id) {
            com.inuker.bluetooth.Fusion.R.id.tvCaiDanS3 -> {
                text = findViewById(R.id.tvCaiDanE3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiDan1S3 -> {
                text = findViewById(R.id.tvCaiDan1E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiDan2S3 -> {
                text = findViewById(R.id.tvCaiDan2E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiDan3S3 -> {
                text = findViewById(R.id.tvCaiDan3E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiWen1S3 -> {
                text = findViewById(R.id.tvCaiWen1E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiWen2S3 -> {
                text = findViewById(R.id.tvCaiWen2E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvCaiWen3S3 -> {
                text = findViewById(R.id.tvCaiWen3E3) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()*1).toInt()

            }
        }
        if (checkSetContent(iValue)) checkedPwd(iLocation, iValue, v!!)

        }
    }



    private val onSetClickListener4= object : View.OnClickListener {
        override fun onClick(v: View?) {

        val iLocation=v?.tag.toString().toInt(16)
        var iValue=0
        var text: EditText? =null
        when (v?.id) {
            com.inuker.bluetooth.Fusion.R.id.tvChongGaoS4 -> {
                text = findViewById(R.id.tvChongGaoE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Temperatures are sent with a +40 offset so that values down to -40 become
                // non-negative; for example -10 is sent as 30 and 25 as 65. Only truncation toward
                // zero is applied, so -10.5 becomes 29.
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvChongDiS4 -> {
                text = findViewById(R.id.tvChongDiE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvFangGaoS4 -> {
                text = findViewById(R.id.tvFangGaoE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvFangDiS4 -> {
                text = findViewById(R.id.tvFangDiE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvWenChaS4 -> {
                text = findViewById(R.id.tvWenChaE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                // Unlike the other temperature fields this one is a difference, so it is sent
                // without the +40 offset.
                iValue = (s.toFloat()).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.tvGongWenS4 -> {
                text = findViewById(R.id.tvGongWenE4) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()+40).toInt()

            }
            com.inuker.bluetooth.Fusion.R.id.btjiarekaiqiwendu -> {
                text = findViewById(R.id.edjiarekaiqiwendu) as EditText
                val s = text.text.toString()
                if (s == "") return
                iValue = (s.toFloat()+40).toInt()
            }
        }
        if (checkSetContent(iValue)) checkedPwd(iLocation, iValue, v!!)

        }
    }

    private val onSetClickListener5=OnSetClickListener5()

    private var broadcastReceiver: BroadcastReceiver=OnBroadcastReceiver()

    private val iStartLication=0x80

    val iUpdateLog = 111
    val iUpdateStop = 222
    val iRecvLog = 333
    val iSendFile = 444

    val handler= object : Handler() {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            val iFlags = msg.what
            if (iFlags == iUpdateLog) {
                val strProgress = msg.obj.toString()
                // msg.obj carries the progress number without a sign, so the percent sign is added
                // here.
                loadingDialog.showAndMsg("$strProgress%")

            } else if (iFlags == iUpdateStop) {
                // Sets isOTAing on the shared MainControlActivity instance, clears the local OTA
                // state and thread references, then runs OTASucceedRunnable five seconds later.
                MainControlActivity.getInstance().isOTAing = true
                isSendOTAFile = false
                getOTAAddrThread = null
                sendOTAAddrThread = null
                Log.e("TAG", "dispatchMessage: 222" + msg.obj.toString())
                OTASucceedHandler.postDelayed(OTASucceedRunnable, 5000)
            } else if (iFlags == iRecvLog) {
                val strProgress = msg.obj.toString()
                Log.e("TAG", "dispatchMessage: 333" + strProgress)
                loadingDialog.showAndMsg(strProgress)
            } else if (iFlags == iSendFile) {
                val strData = msg.obj.toString()
                // The start address arrives as decimal text in msg.obj and is parsed before the
                // file transfer starts; non-numeric text throws here.
                val iStartAddr = strData.toInt()
                startSendFile(iStartAddr)
            }
        }
    }

    var OTASucceedHandler= Handler()
    var OTASucceedRunnable: Runnable=OnOTASucceedRunnable()

    private var historyTimeOut: Runnable=OnHistoryTimeOut()

    fun getPreProtocolIdleString(iCount: Int): String? {
        var state = ""
        // The index is shifted by one, so 0 maps to element 1. Any other value returns the empty
        // string, and the list must hold at least four entries for indices 0 to 2.
        when (iCount) {
            0 -> state = protocolTypeData[1]
            1 -> state = protocolTypeData[2]
            2 -> state = protocolTypeData[3]
    }
        return state
    }

    fun getPreCommuncationIdleString(iCount: Int): String? {
        var state = ""
        // Same one-step shift as the protocol lookup above, applied to communicationModeData.
        when (iCount) {
            0 -> state = communicationModeData[1]
            1 -> state = communicationModeData[2]
            2 -> state = communicationModeData[3]
        }
        return state
    }

    // Queries the forced-start state, retrying up to three times at one-second intervals
    private var D7Runnable: Runnable= object : Runnable {

        override fun run() {
            // D7SendSum caps the number of reposts; each run reposts itself one second later until
            // the count reaches 3. The counter has to be reset elsewhere before a new query round
            // can start.
            if (D7SendSum < 3) {
                DataAnalysisHelper.isD7 = true
                // Reads one value starting at location 215.
                val pack = CreateCtrDataHelper.getReadDataByLocNumber(215, 1)
                Log.e("SetValieActivity", "run: 查询强启:$pack")
                val map = ConnectTypeActivity.getInstance().bleCombination
                val nowSelectDevice: SearchResult = ConnectTypeActivity.getInstance().nowSelectDevice
                // If the selected device has no entry in bleCombination, nothing is sent, but the
                // repost and the count still go ahead.
                val remoteBluetoothBattery = map[nowSelectDevice.address]
                remoteBluetoothBattery?.startSendData(pack)
                handler.postDelayed(this, 1000)
                D7SendSum++
            }
        }
    }

    private var D8Runnable: Runnable= OnD8Runnable()

    private var D1D2Runnable: Runnable=OnD1D2Runnable()

    private  var setOutTimeRunnable: Runnable=OnSetOutTimeRunnable()

    /**
     * The timer body is handed to runOnUiThread so that it runs on the main thread wherever the
     * runnable is posted from.
     */
    private  var timeRunnable: Runnable = Runnable { runOnUiThread(TimeRunnableRun) }

}

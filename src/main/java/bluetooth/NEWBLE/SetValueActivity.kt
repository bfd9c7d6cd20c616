package bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.SharedPreferences
import android.os.Handler
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import bluetooth.adapter.SelectTypeAdapter
import bluetooth.otaHelp.GetOTAAddrThread
import bluetooth.otaHelp.SendOTAFileThread
import bluetooth.otaHelp.WriterOperation
import bluetooth.view.AreaAddWindowHint
import bluetooth.view.AreaCountDownWindow
import bluetooth.view.SendEmailWindowHint
import alterio.BaseActivity
import java.util.ArrayList

class SetValueActivity : BaseActivity() {

    /**
     * The list starts empty, so indexing it before views are added throws
     * IndexOutOfBoundsException.
     */
    private var pagerList = ArrayList<View>()
    private var titleList = ArrayList<TextView>()
    private var lineList = ArrayList<TextView>()
    private lateinit var ss: SpannableString
    private lateinit var sendEmailWindowHint: SendEmailWindowHint
    private lateinit var woperation: WriterOperation
    /**
     * Both values start at 0 until assigned.
     */
    private var sendValue = 0
    private var sendLocation = 0
    private lateinit var selectProtocolTypeAdapter: SelectTypeAdapter
    private lateinit var selectCommunicationModeAdapter: SelectTypeAdapter
    private lateinit var protocolTypeData: ArrayList<String>
    private lateinit var communicationModeData: ArrayList<String>
    private var writeReply = false
    private var iNowSelectPager = 0
    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so the setup code must assign it first.
     */
    private lateinit var loadlingrunnabale: Runnable
    internal lateinit var areaCountDownWindow: AreaCountDownWindow

    internal lateinit var view2: View
    internal lateinit var view4: View
    private lateinit var view1: View
    private lateinit var view3: View
    internal lateinit var view5: View
    private lateinit var pageChange: ViewPager.OnPageChangeListener
    private lateinit var onSetClickListener1: View.OnClickListener
    private lateinit var onSetClickListener2: View.OnClickListener
    private lateinit var onSetClickListener3: View.OnClickListener
    private lateinit var onSetClickListener4: View.OnClickListener
    private lateinit var onSetClickListener5: View.OnClickListener

    internal lateinit var sharedPreferences: SharedPreferences
    internal var isnewactivity = false

    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * iUpdateLog, iUpdateStop, iRecvLog and iSendFile all hold 0, so code comparing against any
     * one of them cannot tell the four apart.
     */
    private val iUpdateLog = 0
    private val iUpdateStop = 0
    private val iRecvLog = 0
    private val iSendFile = 0
    /**
     * Starts at 0 with each new activity instance; the count is not carried across recreation.
     */
    private var D7SendSum = 0

    internal val iStartLication = 0

    private lateinit var handler: Handler
    /**
     * Nullable, unlike handler, so calls through it need a null check or safe call.
     */
    private var OTASucceedHandler: Handler? = null
    private var OTASucceedRunnable: Runnable? = null

    /**
     * Each of these runnables starts as null, so it must be checked before it is posted or
     * removed.
     */
    private var historyTimeOut: Runnable? = null
    private var D7Runnable: Runnable? = null
    private var D8Runnable: Runnable? = null
    private var D1D2Runnable: Runnable? = null
    private var setOutTimeRunnable: Runnable? = null
    private var timeRunnable: Runnable? = null

    internal var needOTA = false//判断是否有OTA升级
    internal var isSendOTAFile = false//判断是否开始OTA发送文件
    /**
     * lateinit, so reading it before the thread is created throws.
     */
    internal lateinit var getOTAAddrThread: GetOTAAddrThread//获取OTA升级地址的线程
    internal lateinit var sendOTAAddrThread: SendOTAFileThread//发送OTA升级文件的线程

    /**
     * Starts as null; callers must check it before use.
     */
    var areaAddWindowHint2: AreaAddWindowHint? = null

}

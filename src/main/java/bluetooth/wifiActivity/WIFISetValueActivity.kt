package bluetooth.wifiActivity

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
import bluetooth.view.AreaSecurityCodeWindow
import bluetooth.view.SendEmailWindowHint
import alterio.BaseActivity
import alterio.myView.AreaDownloadFirmwareWindow

class WIFISetValueActivity : BaseActivity() {
    var sharedPreferences: SharedPreferences? = null
    private var view4: View? = null
    var view5: View? = null
    private var view3: View? = null
    private var view1: View? = null
    var view2: View? = null
    val TAG = WIFISetValueActivity::class.java.simpleName
    /**
     * Starts as an empty list, never null, so callers can iterate it before anything is added.
     */
    private var pagerList: ArrayList<View> = ArrayList()

    private var titleList: ArrayList<TextView> = ArrayList()

    private var lineList: ArrayList<TextView> = ArrayList()

    private var isnewactivity: Boolean = false

    private var iStartLication: Int = 0
    private var woperation: WriterOperation? = null
    /**
     * Declared lateinit, so reading it before it is assigned throws
     * UninitializedPropertyAccessException rather than yielding null or an empty list.
     */
    private lateinit var protocolTypeData: ArrayList<String>

    private var selectProtocolTypeAdapter: SelectTypeAdapter? = null

    /**
     * Same lateinit rule as protocolTypeData: assign it before the first read, or the read throws.
     */
    private lateinit var communicationModeData: ArrayList<String>

    private var selectCommunicationModeAdapter: SelectTypeAdapter? = null

    private var devicetype: String? = null

    private var iNowSelectPager: Int = 0

    /**
     * lateinit, so it must be assigned before it is read; a read before assignment throws instead
     * of returning null.
     */
    private lateinit var pageChange: ViewPager.OnPageChangeListener

    var isSetProtocolTypeCommunicationMode = false

    private var ss: SpannableString? = null
    /**
     * These five listeners are all lateinit, so each must be assigned before any code reads it.
     */
    private lateinit var onSetClickListener1: OnSetClickListener1
    private lateinit var onSetClickListener2: OnSetClickListener2
    private lateinit var onSetClickListener3: OnSetClickListener3
    private lateinit var onSetClickListener4: OnSetClickListener4
    private lateinit var onSetClickListener5: OnSetClickListener5
    private var counterA: Int = 0
    /**
     * Null until it is assigned, so callers must check for null before using it.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    private var writeReply: Boolean = false
    private var D1D2Runnable: Runnable? = null
    private var iUpdateLog: Int = 0
    private var iUpdateStop: Int = 0
    private var iRecvLog: Int = 0

    var areaAddWindowHint2: AreaAddWindowHint? = null
    private var sendEmailWindowHint: SendEmailWindowHint? = null
    private var iSendFile: Int = 0
    /**
     * lateinit, so it must be assigned before any read; code that reads it earlier throws instead
     * of seeing null.
     */
    private lateinit var handler: Handler
    private var D7SendSum: Int = 0
    var needOTA = false
    var isSendOTAFile = false
    var areaDownloadFirmwareWindow: AreaDownloadFirmwareWindow? = null
    var getOTAAddrThread: GetOTAAddrThread? = null
    var sendOTAAddrThread: SendOTAFileThread? = null
    private var OTASucceedHandler: Handler? = null
    private var OTASucceedRunnable: Runnable? = null
    private var historyTimeOut: Runnable? = null
    private var D7D8Runnable: Runnable? = null
    private var setOutTimeRunnable: Runnable? = null
    private var D7Runnable: Runnable? = null
    private var D8Runnable: Runnable? = null
    private var sendLocation: Int = 0
    private var sendValue: Int = 0
    private var counterB: Int = 0
    private var timeRunnable: Runnable? = null
    var areaSecurityCodeWindow: AreaSecurityCodeWindow? = null
    private var safetyCode: String? = null
    private var areaCountDownWindow: AreaCountDownWindow? = null

}

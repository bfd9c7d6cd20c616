/*
 * Gives every activity that extends it a shared setup and common UI helpers. onCreate applies a
 * theme, creates a main-thread Handler, a loading dialog and a yes/no hint dialog, and registers a
 * receiver for three command-send actions. It then calls the initViews, initDatum and
 * initListeners hooks in that order for subclasses to override. Dialog and toast helpers wrap the
 * shared dialogs, touch dispatch hides the keyboard when the user taps outside a focused EditText,
 * and onDestroy unregisters the receiver.
 */
package alterio

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import bluetooth.view.LoadingDialog

import com.aliyun.iot.demo.R

import alterio.myView.AreaAddWindowHint
import com.aliyun.iot.ilop.demo.DemoApplication

/**
 * 基础类显示 输出适配邻域的所有功能
 */
open class BaseActivity : FragmentActivity() {

    /**
     * 上下文获取共请外部访问
     */
    lateinit var mContext: Context
        protected set

    /**
     * 主线程Handler
     */
    lateinit var mHandler: Handler
        protected set

    /**对话框 */
    lateinit var loadingDialog: LoadingDialog

    /** 系统提示对话框 */
    protected lateinit var areaAddWindowHint: AreaAddWindowHint

    /**临时缓冲区采集数据 */
    protected var resultDataBufferArray: ArrayList<String>? = null

    /**记录发送的时间戳 */
    protected var strNowCtrSendTimeStamp: String = ""


    /**
     * Built with this activity when the object is constructed, registered in onCreate and
     * unregistered in onDestroy.
     */
    private val mBroadcastReceiver: BroadcastReceiver = BaseActivityBroadcastReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before initViews runs, so views that subclasses create there use this
        // theme.
        setTheme(com.aliyun.iot.demo.R.style.Normal_Blue_Theme)
        // mContext must be set before the dialogs and the receiver registration below, because
        // both use it.
        mContext = this
        // The no-argument Handler binds to the calling thread's looper, which in onCreate is the
        // main thread.
        mHandler = Handler()
        loadingDialog = LoadingDialog(mContext, R.style.dialog_style)
        areaAddWindowHint = AreaAddWindowHint(
            mContext,
            R.style.ASlideDialog,
            "系统提示",
            null,
            "是否"
        )
        // 接收广播:
        registerBroadcast();

        // The hooks run only after every base field is initialised, so overrides may use mHandler
        // and both dialogs.
        initViews();
        initDatum();
        initListeners();

    }

    /**
     * 初始化 控件
     */
    protected open fun initViews() {
        // print writes to standard output.
        print("Base---initViews")
    }

    /**
     * 初始化 数据
     */
    open protected fun initDatum() {


    }

    /**
     * 初始化 监听器
     */
    open protected fun initListeners() = Unit

    /**
     * 注册指令发送状态广播
     */
    private fun registerBroadcast() {
        // The filter matches only these three action strings.
        val filter = IntentFilter()
        filter.addAction("COMMAND_SEND_START")
        filter.addAction("COMMAND_SEND_TIMEOUT")
        filter.addAction("COMMAND_SEND_STOP")

        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, mBroadcastReceiver, filter)
    }


    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Posting through mHandler lets this be called from any thread, because the toast is shown on
     * the main thread.
     */
    fun showToast(str: String?) {
        mHandler.post(object : Runnable {
            override fun run() {
                Toast.makeText(applicationContext, str, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Unlike showToast and dismissDialog, this shows the dialog on the caller's thread without
     * posting.
     */
    protected fun showDialog(strMsg: String) {
        loadingDialog.showAndMsg(strMsg)
    }

    protected open fun showDialog(
        strMsg: String?,
        periodListener: AreaAddWindowHint.PeriodListener?,
        isToast:Boolean
    ) {
        // If the hint is already visible, the new message, listener and flag are dropped and do
        // not replace what is shown.
        if (areaAddWindowHint.isShowing) {
            return
        }
        areaAddWindowHint.updateContent(strMsg)
        areaAddWindowHint.setShowTost(isToast)
        areaAddWindowHint.setListener(periodListener)
        areaAddWindowHint.show()
    }

    /**
     * Works like the three-argument form but also sets both button labels; the three-argument form
     * never sets them.
     */
    protected open fun showDialog(
        strMsg: String?,
        periodListener: AreaAddWindowHint.PeriodListener?,
        isToast: Boolean,
        strCancel: String,
        strConfirm: String
    ) {

        if (areaAddWindowHint.isShowing) {
            return
        }
        areaAddWindowHint.updateContent(strMsg)
        areaAddWindowHint.setShowTost(isToast)
        areaAddWindowHint.setListener(periodListener)
        areaAddWindowHint.setCancelText(strCancel)
        areaAddWindowHint.setConfirmText(strConfirm)
        areaAddWindowHint.setListener(periodListener)
        areaAddWindowHint.show()
    }


    fun dismissDialog() {
        //子线程无法取消进度框，因此投递到UI线程执行
        mHandler.post(object : Runnable {
            override fun run() {
                loadingDialog.dismiss()
            }
        })
    }

    //在点击编辑框以外的区域时，隐藏键盘
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The check runs only on ACTION_DOWN, once per gesture, and every event still reaches
        // super.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            hideKeyboard(ev, v, this);//调用方法判断是否需要隐藏键盘
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Acts only when the focused view is an EditText. Its bounds come from getLocationInWindow
     * plus its size. For example, a field at (100, 200) that is 300 by 80 gives left 100, right
     * 400, top 200 and bottom 280, so a touch at raw x 450 hides the keyboard.
     */
    fun hideKeyboard(event: MotionEvent, view: View?, activity: Activity) {
        if (view != null && view is EditText) {
            try {


                val location = intArrayOf(0, 0);
                view.getLocationInWindow(location);
                val left = location[0];
                val top = location[1];
                val right = left + view.getWidth();
                val bottom = top + view.getHeight();
                // 判断焦点位置坐标是否在空间内，如果位置在控件外，则隐藏键盘
                if (event.rawX < left || event.rawX > right || event.y < top
                    || event.rawY > bottom
                ) {
                    // 隐藏键盘
                    val token = view.getWindowToken();
                    val inputMethodManager = activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
                    // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays up.
                    inputMethodManager.hideSoftInputFromWindow(
                        token,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    );

                }
            } catch (ex: Exception) {
                // Exceptions are printed and swallowed, so touch dispatch always continues.
                ex.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with registerBroadcast in onCreate.
        mContext.unregisterReceiver(mBroadcastReceiver)
    }


}

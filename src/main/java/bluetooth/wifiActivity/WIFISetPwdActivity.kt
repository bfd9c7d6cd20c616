/*
 * Lets the user change the selected device's control password. A confirm tap checks three fields
 * against the password cached in DataAnalysisHelper for the device chosen in HomeFragment, then
 * sends a write command and opens a loading dialog. The reply comes back later as a broadcast. If
 * the reply holds a fixed marker, the receiver closes the dialog and stores strNewPwd, which is
 * the state the click handler and the receiver share. The receiver is registered at the end of
 * onCreate and unregistered in onDestroy.
 */
package bluetooth.wifiActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.View

import bluetooth.NEWBLE.BaseActivity
import bluetooth.view.TostWindowHintDialog

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import alterio.HomeFragment

class WIFISetPwdActivity : BaseActivity() {
    private val edOldPwd by lazy { findViewById<EditText>(R.id.edOldPwd) }
    private val edNewPwd by lazy { findViewById<EditText>(R.id.edNewPwd) }
    private val edReNewPwd by lazy { findViewById<EditText>(R.id.edReNewPwd) }
    private val btnConfirm by lazy { findViewById<Button>(R.id.btnConfirm) }
    private val imgBack by lazy { findViewById<ImageView>(R.id.imgBack) }

    /**
     * Set on each confirm tap that sends, and read only when the reply arrives, so a second tap
     * before the reply changes the password that gets stored.
     */
    var strNewPwd = ""

    lateinit var tostWindowHintDialog: TostWindowHintDialog

    val listerDialog: TostWindowHintDialog.PeriodListener = TostWindowHintDialog.PeriodListener { }
    //广播接收器
    var broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_SETI_PWD", true)) {
                // The `!!` throws if a broadcast with this action carries no string under the same
                // key.
                val decodeStr = intent.getStringExtra("BROADCAST_RECVPIPE_TYPE_SETI_PWD")!!
                // The marker counts wherever it appears in the reply; replies without it are
                // ignored here, so the loading dialog stays open.
                val index = decodeStr.indexOf("D21000C9", startIndex = 0, ignoreCase = false)
                if (index >= 0) {
                    //更新密码
                    loadingDialog.dismiss()
                    showToast(getString(R.string.mima_chenggong))
                    // Both the main screen's flag and the cached password are updated, so a later
                    // change on this screen compares the old password against the new one.
                    WIFIMainControlActivity.getInstance().isCheckedPwd = true
                    DataAnalysisHelper.deviceState.strControlPwd = strNewPwd
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pwd)

        tostWindowHintDialog = TostWindowHintDialog(mContext, R.style.dialog_style, listerDialog, "密码设置失败！")

        // One 12-unit, dip-scaled size span is shared by all three hints, so placeholder text is
        // smaller while typed text keeps the layout's size.
        val ass = AbsoluteSizeSpan(12, true)

        val oldPwdStr = SpannableString(getString(R.string.shuru_jiu_mima))
        oldPwdStr.setSpan(ass, 0, oldPwdStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.edOldPwd.setHint(SpannedString(oldPwdStr))

        val newPwdStr = SpannableString(getString(R.string.shuru_xin_mima))
        newPwdStr.setSpan(ass, 0, newPwdStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.edNewPwd.setHint(SpannedString(newPwdStr))

        val reNewPwdStr = SpannableString(getString(R.string.zaici_shuru))
        reNewPwdStr.setSpan(ass, 0, reNewPwdStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.edReNewPwd.setHint(SpannedString(reNewPwdStr))

        //确认设置密码按钮事件
        this.btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val oldPwd = edOldPwd.getText().toString()
                val newPwd = edNewPwd.getText().toString()
                val reNewPwd = edReNewPwd.getText().toString()

                // Throws if no device is selected or no state is cached for its iotId.
                val nowDeviceState = DataAnalysisHelper.deviceStateMap.get(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId)!!
                val ctrPwdStr = nowDeviceState.strControlPwd

                // Checks run in order: none empty, old matches cached, new equals repeat; e.g.
                // cached "1234", old "1234", new "5678", repeat "5679" shows the mismatch toast
                // and sends nothing.
                if(oldPwd.equals("") || newPwd.equals("") || reNewPwd.equals("")) {
                    showToast(getString(R.string.mima_weikong))
                }else {
                    if(oldPwd.equals(ctrPwdStr)) {
                        if(newPwd.equals(reNewPwd)) {
                            strNewPwd = newPwd
                            //发送更改密码的通信数据
                            val sendPwd = CreateCtrDataHelper.getWritePwd(strNewPwd)
                            // The send returns at once; success is only learned through the
                            // broadcast receiver.
                            DemoApplication.getInstance().StartSendDataByIotIdTimeOut(HomeFragment.getInstance().nowCkDeviceInfoBean!!.iotId, sendPwd)
                            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                        }else {
                            showToast(getString(R.string.mima_buyizhi))
                        }
                    }else {
                        showToast(getString(R.string.mima_cuowu))
                    }
                }
            }

        })

        //返回按钮点击事件
        this.imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Registered once per onCreate, which pairs with the single unregister in onDestroy.
        bindReceiver()
    }

    //注册广播
    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETI_PWD")
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        mContext.unregisterReceiver(broadcastReceiver)
    }
}

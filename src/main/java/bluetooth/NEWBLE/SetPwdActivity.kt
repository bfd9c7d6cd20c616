/*
 * Lets the user change the device control password in two steps. The confirm button checks the
 * three fields against the password stored for the selected device, remembers the new value and
 * sends a password-write command through that device's Bluetooth connection. The device's reply
 * arrives later as a broadcast. The receiver, registered in onCreate and removed in onDestroy,
 * checks that reply and, on success, copies the remembered value into the shared device state and
 * flags the password as checked.
 */
package bluetooth.NEWBLE

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import bluetooth.view.TostWindowHintDialog
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.data.CreateCtrDataHelper
import com.inuker.bluetooth.data.DataAnalysisHelper
import com.inuker.bluetooth.data.DeviceWorkInfo

class SetPwdActivity : BaseActivity() {
	
	lateinit var tostWindowHintDialog: TostWindowHintDialog
	/**
	 * Holds the new password between sending the command and the reply broadcast, which reads it.
	 */
	var strNewPwd = ""
	val listerDialog: TostWindowHintDialog.PeriodListener = TostWindowHintDialog.PeriodListener { }
	
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_set_pwd)
		
		tostWindowHintDialog = TostWindowHintDialog(
			mContext,
			R.style.dialog_style, listerDialog, "密码设置失败！"
		)
		
		// One size span of 12 dp, applied over the whole text of each hint, makes the three hints
		// the same small size.
		val absoluteSizeSpan1 = AbsoluteSizeSpan(12, true)
		val span1 = SpannableString(getString(R.string.shuru_jiu_mima))
		span1.setSpan(absoluteSizeSpan1, 0, span1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		findViewById<EditText>(R.id.edOldPwd).setHint(SpannedString(span1))
		
		val span2 = SpannableString(getString(R.string.shuru_xin_mima))
		span2.setSpan(absoluteSizeSpan1, 0, span2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		findViewById<EditText>(R.id.edNewPwd).setHint(SpannedString(span2))
		
		val span3 = SpannableString(getString(R.string.zaici_shuru))
		span3.setSpan(absoluteSizeSpan1, 0, span3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		findViewById<EditText>(R.id.edReNewPwd).setHint(SpannedString(span3))
		
		
		findViewById<Button>(R.id.btnConfirm).setOnClickListener {
			val oldPwd = findViewById<EditText>(R.id.edOldPwd).text.toString()
			val newPwd = findViewById<EditText>(R.id.edNewPwd).text.toString()
			val reNewPwd = findViewById<EditText>(R.id.edReNewPwd).text.toString()
			
			val deviceStateMap = DataAnalysisHelper.deviceStateMap
			val result = ConnectTypeActivity.getInstance().nowSelectDevice
			val deviceState: DeviceWorkInfo? = deviceStateMap[result.address]
			// The selected device must already have an entry in the state map; the double-bang
			// throws otherwise.
			val strControlPwd = deviceState!!.strControlPwd
			
			/*************密码校验*************/
			if (oldPwd == "" || newPwd == "" || reNewPwd == "") {
				showToast(getString(R.string.mima_weikong))
				return@setOnClickListener
			}
			
			// Reached only when all three fields are filled; a wrong old password stops here
			// before the repeat is compared, so only one message shows.
			if (oldPwd != strControlPwd) {
				showToast(getString(R.string.mima_cuowu))
				return@setOnClickListener
			}
			
			if (newPwd != reNewPwd) {
				showToast(getString(R.string.mima_buyizhi))
				return@setOnClickListener
			}
			
			strNewPwd = newPwd
			
			val writePwd = CreateCtrDataHelper.getWritePwd(strNewPwd)
			
			val bleCombination = ConnectTypeActivity.getInstance()
				.bleCombination
			// The ?. operator means nothing is sent when no connection is stored for the address,
			// and no message is shown then.
			bleCombination[ConnectTypeActivity.getInstance().nowSelectDevice.address]?.startSendData(
				writePwd
			)
		}
		
		findViewById<ImageView>(R.id.imgBack).setOnClickListener {
			finish()
		}
		
		bindReceiver()
	}
	
	
	var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			if (intent.action.equals("BROADCAST_RECVPIPE_TYPE_SETI_PWD", ignoreCase = true)) {
				val type = intent.getStringExtra("BROADCAST_RECVPIPE_TYPE_SETI_PWD")
				
				// Success is recognised only when the reply text contains this marker; any other
				// reply produces no message.
				if (type!!.indexOf("D21000C9", 0) >= 0) {
					showToast(getString(R.string.mima_chenggong))
					MainControlActivity.getInstance().isCheckedPwd = true
					
					DataAnalysisHelper.deviceState.strControlPwd = strNewPwd
				}
			}
		}
	}
	
	private fun bindReceiver() {
		val filter = IntentFilter()
		filter.addAction("BROADCAST_RECVPIPE_TYPE_SETI_PWD")
		
		// Only broadcasts from this app reach it, on every API level.
		DemoApplication.registerAppReceiver(mContext, broadcastReceiver, filter)
	}
	
	override fun onDestroy() {
		super.onDestroy()
		mContext.unregisterReceiver(broadcastReceiver)
	}
	
}

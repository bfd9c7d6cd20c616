/*
 * First step of a password reset: it takes a phone number, requests an SMS code for it through
 * getSmsCode and, on success, opens ForgotCodeActivity with the number as "strPhone". Errors are
 * shown as "code:message" toasts, and the screen stays open so the user can try again.
 */
package alterio.accountInfo

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import alterio.BaseActivity
import alterio.http.HttpHelperByUser

class ForgotPhoneActivity : BaseActivity() {
    private val TAG = "ForgotPhoneActivity"
    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_forgot_phone)
    }
    override fun initDatum() {
        super.initDatum()
    }
    override fun initListeners() {
        super.initListeners()

        //后退
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnSendCode).setOnClickListener {
            val strPhone = findViewById<EditText>(R.id.edPhone).text.toString() //得到用户的电话
            // Only an empty field is rejected here; any other text is sent as it is.
            if (strPhone.isEmpty()) {
                showToast(getString(R.string.shuru_zhengque_youxiang_hao));
            } else {
                // The same false argument is passed when ForgotCodeActivity resends a code.
                HttpHelperByUser.getInstance().getSmsCode(//得到验证码
                    DemoApplication.getInstance().language,//用户选择的语言
                    this,
                    strPhone, //当前手机号
                    false,
                    object : HttpHelperByUser.HttpHelperCallBack/* 得到验证码 */ {
                        override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                            showToast(strResultInfo.toString())
                            startActivity(
                                Intent(
                                    mContext,
                                    ForgotCodeActivity().javaClass
                                ).putExtra("strPhone", strPhone)
                            )//将电话号码进行传递带下一界面
                            // This screen is closed, so going back from the code screen skips past
                            // it.
                            finish()
                        }
                        override fun onError(iCode: Int, strErrorInfo: String?) {
                            showToast("$iCode:$strErrorInfo")
                        }
                    })
            }
        }
    }
}

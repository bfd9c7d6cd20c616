/*
 * Final step of a password reset: it takes the phone number and the verified SMS code from the
 * intent, checks the new password and its repetition, then submits all of them through
 * findUserPwd. Each failed check reveals its own error TextView. The two text watchers hide that
 * view again as soon as the matching field is edited, so a message stays up only until the user
 * reacts. On success the server message is toasted and the screen closes.
 */
package alterio.accountInfo

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import alterio.BaseActivity
import alterio.http.HttpHelperByUser

class ForgotPwdActivity : BaseActivity() {
    var strNowPhone = ""
    var strSmsCode = ""
    var strPwd = ""
    var strAgainPwd = ""


    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_forgot_pwd)
    }

    override fun initDatum() {
        super.initDatum()
        // A missing extra turns into the text "null" through toString().
        strNowPhone = intent.getStringExtra("strPhone").toString()
        strSmsCode = intent.getStringExtra("strSmsCode").toString()
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<EditText>(R.id.edPwd).addTextChangedListener(edPwdChange)
        findViewById<EditText>(R.id.edAgainPwd).addTextChangedListener(edAgainPwdChange)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            strPwd = findViewById<EditText>(R.id.edPwd).text.toString()
            strAgainPwd = findViewById<EditText>(R.id.edAgainPwd).text.toString()
            // Length is checked first, so a password that is both too short and unmatched only
            // shows tvPwdError. Only the lower bound of 8 is checked here; for example, a
            // 7-character entry fails and an 8-character one passes.
            if (strPwd.isEmpty() || strPwd.length < 8) {
                findViewById<TextView>(R.id.tvPwdError).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPwdError).text =
                    getString(R.string.shuru_8_32_mima)
            } else if (strPwd != strAgainPwd) {
                findViewById<TextView>(R.id.tvAgainPwdError).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAgainPwdError).text =
                    getString(R.string.mima_buyizhi)
            } else {
                // The arguments go in this order: phone, new password, SMS code, repeated
                // password.
                HttpHelperByUser.getInstance().findUserPwd(
                    DemoApplication.getInstance().language,
                    this,
                    strNowPhone,
                    strPwd,
                    strSmsCode,
                    strAgainPwd,
                    object : HttpHelperByUser.HttpHelperCallBack {
                        override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                            showToast(strResultInfo.toString())
                            finish()
                        }

                        override fun onError(iCode: Int, strErrorInfo: String?) {
                            showToast("$iCode:$strErrorInfo")
                        }

                    }
                )
            }
        }
    }
//密码
    private val edPwdChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // INVISIBLE, unlike GONE, keeps the view's space in the layout, so the form does not
            // shift when the error hides.
            findViewById<TextView>(R.id.tvPwdError).visibility = View.INVISIBLE
        }
    }
//确认密码
    private val edAgainPwdChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // This clears only the repeat-field error; tvPwdError is left as it was.
            findViewById<TextView>(R.id.tvAgainPwdError).visibility = View.INVISIBLE
        }
    }
}

/*
 * Registration screen: get code requests an SMS code for the entered phone, and register validates
 * the form and creates the account. On success, loginNewUser logs in with the same phone and
 * password and uses the returned result as an auth code for LoginBusiness. strPhone and strPwd are
 * filled at click time and read later by loginNewUser and the 888 result. Success ends with
 * setResult(888) and finish. Back and the login failure paths go through backToLogin, which
 * returns 999 with the phone currently typed.
 */
package alterio.accountInfo

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import alterio.BaseActivity
import alterio.http.HttpHelperByUser

/**
 * 注册：在选好的国家/地区下用手机号、短信验证码和密码注册。
 * 注册并登录成功返回 888（strPhone, strPwd）；其余返回 999（strPhone），由登录页继续。
 */
class MyRegisterActivity : BaseActivity() {

    /**
     * Rewritten from the fields on each button click, so loginNewUser sees the values that were
     * submitted rather than later edits.
     */
    var strPhone = ""
    var strPwd = ""

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_my_register)
    }

    override fun initDatum() {
        super.initDatum()
        // The country line is the saved SELECT_AREA_INFO preference text.
        findViewById<TextView>(R.id.tvCountry).text =
            DemoApplication.getInstance().getValueBySharedPreferences("SELECT_AREA_INFO")
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { backToLogin() }
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            strPhone = findViewById<EditText>(R.id.edPhone).text.toString()
            if (strPhone.isEmpty()) {
                showToast(getString(R.string.shuru_shouji_hao))
                return@setOnClickListener
            }
            HttpHelperByUser.getInstance().getSmsCode(DemoApplication.getInstance().language, this, strPhone, true,
                object : HttpHelperByUser.HttpHelperCallBack {
                    // Only shows the server's message; the screen state does not change.
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                        showToast(strResultInfo.toString())
                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {
                        showToast("$iCode:$strErrorInfo")
                    }
                })
        }
        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            strPhone = findViewById<EditText>(R.id.edPhone).text.toString()
            strPwd = findViewById<EditText>(R.id.edPwd).text.toString()
            val strCode = findViewById<EditText>(R.id.edCode).text.toString()
            // Checks run in order and only the first failure is shown. For example, with phone and
            // code filled and password "abc12345" (8 characters), the length check passes and the
            // password is then compared with the repeat field.
            if (strPhone.isEmpty() || strCode.isEmpty()) {
                showToast(getString(R.string.shuru_yanzheng_ma))
            } else if (strPwd.length < 8) {
                showToast(getString(R.string.shuru_8_32_mima))
            } else if (strPwd != findViewById<EditText>(R.id.edAgainPwd).text.toString()) {
                showToast(getString(R.string.mima_buyizhi))
            } else {
                HttpHelperByUser.getInstance().registerNewUser(DemoApplication.getInstance().language, this, strPhone, strPwd, strCode,
                    object : HttpHelperByUser.HttpHelperCallBack {
                        override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                            // A successful registration immediately logs in with the same strPhone
                            // and strPwd.
                            showToast(strResultInfo.toString())
                            loginNewUser()
                        }

                        override fun onError(iCode: Int, strErrorInfo: String?) {
                            showToast("$iCode:$strErrorInfo")
                        }
                    })
            }
        }
    }

    /** 新账号直接登录，云端授权成功后回到登录页进入首页 */
    private fun loginNewUser() {
        HttpHelperByUser.getInstance().loginUser(DemoApplication.getInstance().language, true, this, strPhone, strPwd,
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    // The login result is passed as the auth code to LoginBusiness.authCodeLogin.
                    LoginBusiness.authCodeLogin(strResultInfo.toString(), object : ILoginCallback {
                        override fun onLoginSuccess() {
                            // Result 888 carries both phone and password back to the caller.
                            setResult(888, Intent().putExtra("strPhone", strPhone).putExtra("strPwd", strPwd))
                            finish()
                        }

                        override fun onLoginFailed(code: Int, error: String?) {
                            showToast("authCodeLogin,code: $code, str: $error")
                            backToLogin()
                        }
                    })
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast("$iCode:$strErrorInfo")
                    // The account may already exist, but a failed login still returns 999 with the
                    // phone.
                    backToLogin()
                }
            })
    }

    private fun backToLogin() {
        // Reads the phone from the field, not strPhone, so it returns whatever is typed even if no
        // button was pressed.
        setResult(999, Intent().putExtra("strPhone", findViewById<EditText>(R.id.edPhone).text.toString()))
        finish()
    }

    override fun onBackPressed() {
        // The back key goes through the same 999 result instead of the default finish with no
        // result set.
        backToLogin()
    }
}

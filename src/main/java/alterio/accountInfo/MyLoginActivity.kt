/*
 * Drives the sign-in screen. It pre-fills the phone field from shared preferences, checks that
 * phone and password are not empty, and sends them to the account server. The auth code that comes
 * back is then passed to LoginBusiness.authCodeLogin, and only when that second step succeeds are
 * the auto-login flag and credentials saved and MainActivity opened. Registration runs as a chain
 * of activity results: request 777 leads to the registration screen under request 999, whose
 * result either fills in the phone or, with result 888, logs in directly.
 */
package alterio.accountInfo

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import bluetooth.NEWBLE.BlueWindowHint

import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.ilopmain.SelectControlModeActivity

import alterio.BaseActivity
import alterio.MainActivity
import alterio.http.HttpHelperByUser

import util.GetPermissions

class MyLoginActivity : BaseActivity() {

    var PERMISSIONS: Array<String>? = null

    private var permissionsDialog: BlueWindowHint? = null
    private lateinit var getPermissions: GetPermissions
    var strPhone: String = ""
    var strPwd: String = ""
    /**
     * The layout must be set here before initDatum and initListeners call findViewById, or those
     * lookups find no views.
     */
    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_my_login)
    }

    @SuppressLint("SetTextI18n")
    override fun initDatum() {
        super.initDatum()
        //动态权限申请
        PERMISSIONS = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

        } else {
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }

        getPermissions = GetPermissions(application, PERMISSIONS)

        // Restores the phone saved after the last successful login or registration, so a returning
        // user only types the password.
        strPhone = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_USER_PHONE")
        (findViewById<EditText>(R.id.edPhone)).setText(strPhone)
    }

    override fun initListeners() {
        super.initListeners()

        (findViewById<TextView>(R.id.tvRegister)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MyLoginActivity, SelectCountryListActivity::class.java)
                // Request 777 is matched in onActivityResult, and only a result code of 777 goes
                // on to the registration screen.
                startActivityForResult(intent, 777)

            }
        })

        (findViewById<TextView>(R.id.tvForgotPwd)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val intent = Intent(mContext, ForgotPhoneActivity().javaClass)
                startActivity(intent)

            }
        })

        (findViewById<Button>(R.id.btnLogin)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                strPhone = (findViewById<EditText>(R.id.edPhone)).text.toString()
                strPwd = (findViewById<EditText>(R.id.edPwd)).text.toString()
                // The length check does not trim, so input made only of spaces passes and is sent
                // to the server.
                if (strPhone.length == 0 || strPwd.length == 0) {
                    showToast(getString(R.string.zhanghao_mima_buneng_weikong))
                    return
                }

                // First stage of a two-stage login: the server call's success value is treated as
                // an auth code for the SDK login below.
                HttpHelperByUser.getInstance().loginUser(DemoApplication.getInstance().language, true, this@MyLoginActivity, strPhone, strPwd, object : HttpHelperByUser.HttpHelperCallBack {
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                        //登陆成功
                        //获取authCode并且调用SDK提供的授权码登录接口 {@link LoginBusiness#authCodeLogin}
                        var authCode = strResultInfo.toString()
                        loadingDialog.showAndMsg(getString(R.string.zhengzai_yanzheng))
                        LoginBusiness.authCodeLogin(authCode,object:ILoginCallback{
                            override fun onLoginSuccess() {
                                loadingDialog.dismiss()
                                // Values are saved only after the SDK login succeeds. If the
                                // server accepts the login but the SDK step fails, the stored
                                // phone, password and auto-login flag stay as they were.
                                DemoApplication.getInstance().saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN",true)
                                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_USER_PHONE", strPhone)
                                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_USER_PWD", strPwd)

                                val intent = Intent(mContext, MainActivity::class.java);
                                startActivity(intent)
                                // Finishing removes the login screen from the back stack, so Back
                                // from MainActivity does not return here.
                                finish()
                            }

                            override fun onLoginFailed(code: Int, info: String?) {
                                loadingDialog.dismiss()
                                Log.e("MyLoginActivity", "onLoginFailed,code: $code, str: $info");
                                // The raw SDK code and message are shown to the user without
                                // translation.
                                showToast("authCodeLogin,code: $code, str: $info")
                            }

                        })
                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {

                        var errorInfo = strErrorInfo
                        // A null server message falls back to a resource string. The toast then
                        // reads as the code, a colon and that text, for example 500 followed by
                        // the fallback.
                        if (errorInfo == null) {
                            errorInfo = getString(R.string.wangluo_yichang)
                        }
                        showToast("$iCode:$errorInfo")
                    }
                })

            }
        })

        // 返回
        (findViewById<ImageView>(R.id.img_left)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }


    private fun selectBLE() {
        // The hint dialog appears only when the stored "location" value is not exactly "1".
        if (DemoApplication.getInstance().getValueBySharedPreferences("location") != "1") {
            permissionsDialog = BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
                object : BlueWindowHint.PeriodListener {
                    override fun confirmListener() {
                    }

                    override fun cancelListener() {
                    }
                }, getString(R.string.zhuce_dingwei_quanxian), false)
            // Checking isShowing keeps a second show call from stacking the same dialog.
            if (!permissionsDialog!!.isShowing) {
                permissionsDialog!!.show()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 999 is the registration screen started from the 777 branch below.
        if (requestCode == 999) {

            if (resultCode == 999) {
                // The !! on data throws if the result has no Intent, and a missing extra becomes
                // the text "null".
                strPhone = data!!.getStringExtra("strPhone").toString()
                findViewById<EditText>(R.id.edPhone).setText(strPhone)

            } else if (resultCode == 888) {
                strPhone = data!!.getStringExtra("strPhone").toString()
                strPwd = data.getStringExtra("strPwd").toString()


                // Saves the same values as a successful password login but skips the auth-code
                // step and goes straight to MainActivity.
                DemoApplication.getInstance().saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN",true)

                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_USER_PHONE", strPhone)
                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_USER_PWD", strPwd)

                val intent = Intent(mContext, MainActivity::class.java);
                startActivity(intent)
                finish()
            }

        }


        // Returning from the country list with result 777 chains into registration, and its answer
        // comes back under request 999.
        if (requestCode == 777) {
            if (resultCode == 777) {
                val intent = Intent(mContext, MyRegisterActivity().javaClass)
                startActivityForResult(intent, 999)
            }
        }


    }

    private fun gotoLoginActivity() {
        // An existing SDK session skips the login UI. Otherwise LoginBusiness.login handles the
        // sign-in, and only success opens the main screen.
        if (LoginBusiness.isLogin()) {
            startActivity(Intent(this@MyLoginActivity, MainActivity::class.java));
            finish()
            // Passing zero for both animations suppresses the transition when switching screens.
            overridePendingTransition(0, 0)
        } else {
            LoginBusiness.login(object: ILoginCallback {
                override fun onLoginSuccess() {
                    MainActivity.start(mContext)
                    finish()
                    overridePendingTransition(0, 0)
                }

                override fun onLoginFailed(i: Int, s: String) {
                    showToast(getString(R.string.denglu_shibai_qing_chongxin_denglu) + s)
                }
            })
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // After the default back handling, SelectControlModeActivity is started if its getInstance
        // returns null, so the user does not leave the app with no screen behind.
        if (SelectControlModeActivity.getInstance() == null) {
            var mainIntent = Intent(mContext, SelectControlModeActivity().javaClass);
            this.startActivity(mainIntent)

        }

    }

}

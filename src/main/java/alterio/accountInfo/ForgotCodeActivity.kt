/*
 * Second step of a password reset: it shows the phone number passed from the previous screen,
 * counts down before a new code may be requested, mirrors the typed code into four boxes and
 * checks it with the server. initDatum reads the "strPhone" extra, starts the countdown and fills
 * pwdListView. initListeners wires the resend control to getCode, the confirm button to
 * checkSmsCode and the watcher to the code field. runnableGetCode reposts itself on mHandler once
 * a second while iTimeOut is positive, and getCode resets iTimeOut after each successful send. A
 * code the server accepts is passed on to ForgotPwdActivity together with the phone number.
 */
package alterio.accountInfo

import android.content.Intent
import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import alterio.BaseActivity
import alterio.http.HttpHelperByUser

class ForgotCodeActivity : BaseActivity() {

    var strNowPhone = ""

    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_forgot_code)
    }

    override fun initDatum() {
        super.initDatum()
        // If the extra is absent, toString() on the null gives the text "null", and that text is
        // both shown and sent to the server.
        strNowPhone = intent.getStringExtra("strPhone").toString()
        findViewById<TextView>(R.id.tvPhone).text = strNowPhone
        findViewById<TextView>(R.id.tvGetCode).text =
            getString(R.string.chongxing_fasong) + "(300s)"
        iTimeOut = 30
        // The countdown starts at once because this screen is only opened after
        // ForgotPhoneActivity has sent a code successfully.
        mHandler.post(runnableGetCode)
        // The order of adding sets which box shows which character: index 0 is tvPwd1, index 3 is
        // tvPwd4.
        pwdListView.add(findViewById(R.id.tvPwd1))
        pwdListView.add(findViewById(R.id.tvPwd2))
        pwdListView.add(findViewById(R.id.tvPwd3))
        pwdListView.add(findViewById(R.id.tvPwd4))
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            getCode()
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            val strCode = findViewById<EditText>(R.id.edCode).text.toString()
            // Only a code of exactly four characters goes on to the server; for example "123" or
            // "12345" only shows the toast.
            if (strCode.isEmpty() || strCode.length != 4) {
                showToast(getString(R.string.shuru_yanzheng_ma))
            } else {
                HttpHelperByUser.getInstance().checkSmsCode(
                    DemoApplication.getInstance().language,
                    this,
                    strNowPhone,
                    strCode,
                    object : HttpHelperByUser.HttpHelperCallBack {
                        override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                            // Both the phone and the checked code are forwarded, because
                            // ForgotPwdActivity sends them again with the new password.
                            startActivity(
                                Intent(mContext, ForgotPwdActivity().javaClass)
                                    .putExtra("strPhone", strNowPhone)
                                    .putExtra("strSmsCode", strCode)
                            )
                            // The screen is closed so that going back from the password screen
                            // does not return to this code entry.
                            finish()
                        }

                        override fun onError(iCode: Int, strErrorInfo: String?) {
                            showToast("$iCode:$strErrorInfo")
                        }
                    }
                )
            }
        }

        findViewById<EditText>(R.id.edCode).addTextChangedListener(watcher)
    }

    /**
     * The four code boxes in display order. afterTextChanged indexes this list by character
     * position.
     */
    private var pwdListView = ArrayList<TextView>()

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        // Every box is cleared before refilling so that deleted characters disappear; for example,
        // with "12" the first two boxes show "1" and "2" and the last two are empty.
        override fun afterTextChanged(s: Editable) {
            val content = findViewById<EditText>(R.id.edCode).text.toString()
            for (textView in pwdListView) {
                textView.text = ""
            }
            // show one typed digit per box
            for (i in content.indices) {
                content.substring(i, i + 1).also {
                    pwdListView[i].text = it
                }
            }
            if (content.length == 4) {

            }
        }
    }

    private fun getCode() {
        HttpHelperByUser.getInstance().getSmsCode(
            DemoApplication.getInstance().language,
            this,
            strNowPhone,
            false,
            object : HttpHelperByUser.HttpHelperCallBack {
                // A successful resend sets the countdown back to 30 and starts it again, which
                // locks the control for another round.
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    showToast(strResultInfo.toString())
                    iTimeOut = 30
                    mHandler.post(runnableGetCode)
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast("$iCode:$strErrorInfo")
                }
            })
    }

    /**
     * Seconds left before a resend is allowed. It is shared by initDatum, getCode and
     * runnableGetCode.
     */
    var iTimeOut = 0
    val runnableGetCode = object : Runnable {
        override fun run() {
            // Each tick while time remains disables the control, shows the seconds left,
            // decrements the counter and reposts itself after 1000 ms. Starting from 30, the
            // labels run from 30s down to 1s, and the tick about 30 seconds later takes the else
            // branch.
            if (iTimeOut > 0) {
                findViewById<TextView>(R.id.tvGetCode).isClickable = false
                findViewById<TextView>(R.id.tvGetCode).text =
                    getString(R.string.chongxing_fasong) +
                            "(" + iTimeOut + "s)"
                // Assigning the flags replaces all of them, so the underline set in the else
                // branch is removed while counting.
                findViewById<TextView>(R.id.tvGetCode).paint.flags = Paint.ANTI_ALIAS_FLAG
                findViewById<TextView>(R.id.tvGetCode).setTextColor(resources.getColor(R.color.color_black_hui))
                iTimeOut--
                mHandler.postDelayed(this, 1000)
            } else {
                // When the count runs out, the control becomes clickable again and is drawn
                // underlined in red.
                findViewById<TextView>(R.id.tvGetCode).isClickable = true
                findViewById<TextView>(R.id.tvGetCode).text = getString(R.string.huoqu_yanzheng_ma)
                findViewById<TextView>(R.id.tvGetCode).paint.flags = Paint.UNDERLINE_TEXT_FLAG
                findViewById<TextView>(R.id.tvGetCode).setTextColor(resources.getColor(R.color.red))
            }
        }
    }

}

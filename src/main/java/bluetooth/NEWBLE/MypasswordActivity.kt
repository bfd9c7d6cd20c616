/*
 * Unlocks a page behind a six-character password: a text watcher on the input field compares the
 * typed text with the control password held in the shared device state. A match asks the main
 * control activity to open the next page and then marks the page password as checked there. A
 * mismatch shows an alert, and nothing happens for any other length.
 */
package bluetooth.NEWBLE

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.data.DataAnalysisHelper

class MypasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pwdview)

        val et = findViewById<EditText>(R.id.shurumima)
        et.addTextChangedListener(textWatcher)
    }

    var ischeckpwd  = false

    /**
     * Runs after every edit, so the check fires as soon as the text reaches exactly six
     * characters; typing a seventh character or deleting back below six does nothing.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            val inputpwd = editable.toString()
            val devicepwd = DataAnalysisHelper.deviceState.strControlPwd
        if(inputpwd.length == 6){
            if(inputpwd.equals(devicepwd)){
                openNextActivity()
                MainControlActivity.getInstance().isPagePwdChecked = true
            }else{
                val title = getString(R.string.mimatishi)
                val ok = getString(R.string.queren)
                // Both buttons have empty listeners, so either one only closes the dialog and the
                // field keeps its text.
                val dialog: AlertDialog = AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(getString(R.string.mima_cuowu))
                    .setPositiveButton(ok, object :
                        DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                        }
                    })
                    .setNegativeButton("取消", object :
                        DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {

                        }
                    })
                    .create()

                dialog.show()
                // The dialog buttons exist only after show(), so the colour is set after that
                // call.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(mContext, R.color.black)
                )

            }
        }
        }
    }

    private fun openNextActivity() {
        MainControlActivity.getInstance().openPageAfterPwd()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}

package bluetooth.wifiActivity

import android.text.SpannableString
import android.text.SpannedString
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aliyun.iot.demo.R
import alterio.BaseActivity

class WIFISetValueActivity : BaseActivity() {

    private lateinit var view4: View

    private lateinit var view3: View

    // Hint text shared by the input fields
    private lateinit var ss: SpannableString
    
    /**
     * Requires view4 to be assigned first; reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    private fun initUI4(){
        // Every setter button on this page shares onSetClickListener4, so that listener has to
        // tell buttons apart by view id.
        view4.findViewById<TextView>(R.id.tvChongGaoS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvChongDiS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvFangGaoS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvFangDiS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvWenChaS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvGongWenS4).setOnClickListener(onSetClickListener4)
        // This button and its input field use a separate naming scheme from the S4/E4 pairs but go
        // through the same listener and hint.
        view4.findViewById<TextView>(R.id.btjiarekaiqiwendu).setOnClickListener(onSetClickListener4)

        // Each hint gets its own SpannedString copy of ss, so no field shares a mutable spannable;
        // ss must be initialised before initUI4 runs or lateinit throws.
        view4.findViewById<EditText>(R.id.tvChongGaoE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvChongDiE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvFangGaoE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvFangDiE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvWenChaE4).hint = SpannedString(ss)
        view4.findViewById<EditText>(R.id.tvGongWenE4).hint = SpannedString(ss)

        view4.findViewById<EditText>(R.id.edjiarekaiqiwendu).hint = SpannedString(ss)
    }
    
    /**
     * Requires view3 and ss to be assigned before it is called.
     */
    private fun initUI3(){
        // All seven setter buttons share onSetClickListener3, which must dispatch on the clicked
        // view's id.
        view3.findViewById<TextView>(R.id.tvCaiDanS3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan1S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan2S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan3S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiWen1S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiWen2S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiWen3S3).setOnClickListener(onSetClickListener3)

        view3.findViewById<EditText>(R.id.tvCaiDanE3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiDan1E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiDan2E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiDan3E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiWen1E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiWen2E3).hint = SpannedString(ss)
        view3.findViewById<EditText>(R.id.tvCaiWen3E3).hint = SpannedString(ss)
    }

}

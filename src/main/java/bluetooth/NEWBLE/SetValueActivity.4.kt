package bluetooth.NEWBLE

import android.text.SpannableString
import android.text.SpannedString
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aliyun.iot.demo.R
import alterio.BaseActivity

class SetValueActivity : BaseActivity() {

    private lateinit var view3: View

    lateinit var view4: View

    /**
     * Both listeners are empty for now, so tapping any set button does nothing.
     */
    private val onSetClickListener3 = object : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }
    private val onSetClickListener4 = object : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }


    /**
     * Shared hint text for every EditText in both pages; it has to be set before initUI3 or
     * initUI4 is called.
     */
    private lateinit var ss : SpannableString;

    /**
     * 设置界面
     */
    private fun initUI3() {
        // All seven buttons share onSetClickListener3, so a handler that needs to know which field
        // was set must branch on v.id; view3 must be initialized before this runs, or lateinit
        // throws.
        view3.findViewById<TextView>(R.id.tvCaiDanS3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan1S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiDan2S3).setOnClickListener(onSetClickListener3)

        view3.findViewById<TextView>(R.id.tvCaiDan3S3).setOnClickListener(onSetClickListener3)

        view3.findViewById<TextView>(R.id.tvCaiWen1S3).setOnClickListener(onSetClickListener3)

        view3.findViewById<TextView>(R.id.tvCaiWen2S3).setOnClickListener(onSetClickListener3)
        view3.findViewById<TextView>(R.id.tvCaiWen3S3).setOnClickListener(onSetClickListener3)



        // ss must be assigned first, since reading an unset lateinit throws; each field gets its
        // own SpannedString copy of the same hint text and styling, so no two EditTexts hold one
        // instance.
        view3.findViewById<EditText>(R.id.tvCaiDanE3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiDan1E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiDan2E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiDan3E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiWen1E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiWen2E3).setHint(SpannedString(ss))
        view3.findViewById<EditText>(R.id.tvCaiWen3E3).setHint(SpannedString(ss))
    }



    /**
     * 设置界面
     */
    private fun initUI4() {
        // Same pattern as initUI3: onSetClickListener4 serves all seven buttons, and view4 must be
        // set before this call.
        view4.findViewById<TextView>(R.id.tvChongGaoS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvChongDiS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvFangGaoS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvFangDiS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvWenChaS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.tvGongWenS4).setOnClickListener(onSetClickListener4)
        view4.findViewById<TextView>(R.id.btjiarekaiqiwendu).setOnClickListener (onSetClickListener4)

        view4.findViewById<EditText>(R.id.tvChongGaoE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvChongDiE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvFangGaoE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvFangDiE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvWenChaE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.tvGongWenE4).setHint(SpannedString(ss))
        view4.findViewById<EditText>(R.id.edjiarekaiqiwendu).setHint(SpannedString(ss))

    }
}

/*
 * Shows the policy text and returns the user's choice to the calling screen. Agreeing stores the
 * flag in shared preferences and returns RESULT_OK. Refusing returns 1000 and stores nothing.
 */
package bluetooth.NEWBLE

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.aliyun.iot.demo.R

/**
 * 隐私政策：同意后保存 "yinsitongyi" = "ok"（WelcomeActivity 读取），拒绝时返回 1000 让欢迎页关闭
 */
class ServicePolicyInfoActivity : BaseActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setContentView(R.layout.activity_service_policy)
        findViewById<TextView>(R.id.tvPolicy).setText(R.string.policy_text)
    }

    override fun initListeners(savedInstanceState: Bundle?) {
        super.initListeners(savedInstanceState)
        findViewById<Button>(R.id.btnAgree).setOnClickListener {
            saveValueBySharedPreferences("yinsitongyi", "ok")
            setResult(RESULT_OK)
            finish()
        }
        findViewById<Button>(R.id.btnRefuse).setOnClickListener {
            // 1000 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can tell a
            // refusal apart from leaving with Back.
            setResult(1000)
            finish()
        }
    }
}

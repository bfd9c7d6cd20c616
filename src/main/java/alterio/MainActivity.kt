/*
 * Hosts HomeFragment in the flHome container after the main layout is set; start launches the
 * screen from a given Context.
 */
package alterio

import android.content.Context
import android.content.Intent

import com.aliyun.iot.demo.R

/**
 * 登录后的主页面，承载首页 HomeFragment
 */
class MainActivity : BaseActivity() {

    /**
     * setContentView must run before the fragment lookup, because flHome exists only once this
     * layout is inflated.
     */
    override fun initViews() {
        super.initViews()
        setContentView(R.layout.activity_main)
        // 重建时 FragmentManager 已恢复首页，不再重复添加
        if (supportFragmentManager.findFragmentById(R.id.flHome) == null) {
            supportFragmentManager.beginTransaction().add(R.id.flHome, HomeFragment()).commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}

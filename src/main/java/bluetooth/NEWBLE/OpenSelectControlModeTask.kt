/*
 * A TimerTask runs on the timer's thread, so the screen switch is posted to the UI thread. The
 * welcome screen finishes right after starting the next one.
 */
package bluetooth.NEWBLE

import android.content.Intent
import com.aliyun.iot.ilop.demo.page.ilopmain.SelectControlModeActivity
import java.util.TimerTask

/**
 * 欢迎页检查完成后进入连接方式选择页（带上打开的文件路径）
 */
internal class OpenSelectControlModeTask(private val activity: WelcomeActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.startActivity(Intent(activity, SelectControlModeActivity::class.java).putExtra("filepath", activity.filePath))
            activity.finish()
        }
    }
}

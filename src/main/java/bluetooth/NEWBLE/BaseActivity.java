/*
 * Base screen that prepares shared helpers in onCreate (context, a main-thread handler, a loading
 * dialog and a private preferences file), writes default mail settings when none are stored, then
 * calls the initViews, initDatum and initListeners hooks in that order for subclasses to override.
 * It also offers a short toast helper and string save and read helpers over the preferences file.
 */
package bluetooth.NEWBLE;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bluetooth.mail.ShareUtils;
import bluetooth.view.LoadingDialog;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;

public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    protected Handler mHandler;
    public LoadingDialog loadingDialog;//加载对话框

    private SharedPreferences pref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 进入页面时始终隐藏软键盘
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.mContext = this;
        mHandler = new Handler();
        loadingDialog = new LoadingDialog(mContext, R.style.dialog_style);

        // Stays null until this line runs, so the preference helpers below must not be called
        // before onCreate.
        pref = getSharedPreferences("SharedPreferencesInfo", MODE_PRIVATE);

        // Defaults only: mail settings already stored under these keys are kept.
        if (!ShareUtils.contains(DemoApplication.getInstance(), "FROM_ADD")) {
            ShareUtils.putString(DemoApplication.getInstance(),"FROM_ADD","sender@mail.example");
            ShareUtils.putString(DemoApplication.getInstance(),"FROM_PSW","YOUR_SMTP_PASSWORD");
            ShareUtils.putString(DemoApplication.getInstance(),"HOST","smtp.163.com");
            ShareUtils.putString(DemoApplication.getInstance(),"PORT","25");
        }


        // The hooks run after every field above is set, so overrides may use mContext, mHandler
        // and loadingDialog.
        initViews(savedInstanceState);
        initDatum(savedInstanceState);
        initListeners(savedInstanceState);
    }
    protected void initListeners(Bundle savedInstanceState) {

    }

    protected void initDatum(Bundle savedInstanceState) {
    }

    protected void initViews(Bundle savedInstanceState) {
    }


    /**
     * 显示 Toast
     */
    public void showToast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 使用 SharedPreferences 保存值
     */
    public void saveValueBySharedPreferences(String key, String str) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, str);
        // commit writes synchronously before returning, so a read right after it sees the new
        // value.
        editor.commit();
    }

    /**
     * 取出 key 对应的 SharedPreferences 值
     */
    public String getValueBySharedPreferences(String key) {
        // Returns an empty string when the key was never saved.
        return pref.getString(key, "");
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

}

/*
 * Entry screen that forwards straight to the welcome screen, carrying along the path of a file
 * another app handed over. onCreate runs a usage-window check against a fixed start time, then
 * reads the launching intent for a viewed or shared file. onResume, which the platform calls after
 * onCreate, starts WelcomeActivity with that path and finishes, so the path must be resolved
 * before the first resume. The remaining members hold a permission-request path and an auto-login
 * path; once either proceeds, it ends by starting another screen and finishing this one.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import bluetooth.NEWBLE.WelcomeActivity;
import bluetooth.PermissionsActivity;
import bluetooth.PermissionsChecker;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.DemoApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import alterio.BaseActivity;
import alterio.MainActivity;
import alterio.accountInfo.MyLoginActivity;
import alterio.http.HttpHelperByUser;

import util.UriUtils;

/**
 * 首次进入的第一个Activity.
 *
 */
public class FirstActivity extends BaseActivity {

    private static final int REQUEST_CODE = 0; // 请求码
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private String filePath;
    /**
     * Fixed start of the usage window, parsed by checkVaild with the pattern yyyy-MM-dd HH:mm:ss
     * in the device's default time zone.
     */
    private String StartTime = "2021-02-05 00:00:00";

    /**
     * Largest number of whole days after StartTime for which checkVaild returns true.
     */
    private int iUseDays = 50;

    /**
     * Guards gotoLoginActivity so that one instance starts the login flow at most once, even if it
     * is triggered again while the network request is pending.
     */
    private boolean isCheckLogin = false;

    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_MEDIA_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkVaild();
        Log.e("TAG", "onNewIntent: 0000000");
        // Resolves filePath from the launching intent before onResume forwards it.
        receiveActionSend(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("TAG", "onNewIntent: 111111111");
    }

    /**
     * 功能：获取到其他APP跳转过来的文件路径
     */
    public void receiveActionSend(Intent inte) {
        //获取媒体解析出来的类型 应用类型
        String action = inte.getAction();
        String mimeType = inte.getType();
        Log.e("TAG", "onNewIntent: 2222222");

        //有类型值 并且来源方式是点击文件查看或者其他方式调哟用自己
        if (mimeType != null && (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action))) {
            Uri data = inte.getData();
            Log.e("TAG", "onNewIntent: 4444444");
            // ACTION_VIEW normally carries the file in the data URI and ACTION_SEND carries it in
            // EXTRA_STREAM, so the extra is the fallback when getData returns null.
            Uri fileUri = data == null ? inte.getParcelableExtra(Intent.EXTRA_STREAM) : data;
            filePath = UriUtils.getFileFromUri(FirstActivity.this, fileUri);
            Log.e("TAG", "onNewIntent: 555555");
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
        } else {
            Log.e("TAG", "onNewIntent: 3333333");
        }

    }


    private boolean checkVaild() {
        boolean result = false;
        int minusDay = 0;
        SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The parsed start is passed as the earlier date, so the result is positive after the
            // start and zero or negative before it; both count as valid under the <= test.
            // Example: 24.5 days after the start gives diff/86400000 = 24, and 24 <= 50 yields
            // true.
            minusDay = (int) getDatePoor(myFmt2.parse(StartTime), new Date(System.currentTimeMillis()));

            if (minusDay <= iUseDays) {
                result = true;
            }
        } catch (ParseException e) {
            // A parse failure leaves result false.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns whole days from endDate to nowDate; integer division truncates toward zero, so 1.9
     * days gives 1 and -0.5 days gives 0.
     */
    private long getDatePoor(Date endDate, Date nowDate) {

        long diff = nowDate.getTime() - endDate.getTime();
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        return day;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, and filePath may be null when no file was
        // handed over; finishing right after keeps this screen out of the back stack.
        startActivity(new Intent(FirstActivity.this, WelcomeActivity.class).putExtra("filepath", filePath));
        finish();
    }

    /**
     * 请求所需权限
     *
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    /**
     * A resultCode of 1 from the permission screen is treated as refusal; every other outcome,
     * including other request codes, moves on to SelectControlModeActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拒绝时, 关闭页面, 缺少主要权限, 无法运行
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        } else {
            startActivity(new Intent(FirstActivity.this, SelectControlModeActivity.class));
            finish();
        }
    }

    /**
     * 自动登录, 失败时跳转登录页面
     *
     */
    private void gotoLoginActivity() {
        if (isCheckLogin) {
            return;
        }
        isCheckLogin = true;
        // Auto-login proceeds only when the stored flag is set and both stored credentials are
        // non-empty; otherwise the user goes to the login screen.
        Boolean autoLogin = DemoApplication.getInstance().getBooleanBySharedPreferences("SHARED_AUTO_LOGIN");
        String userName = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_USER_PHONE");
        String userPsw = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_USER_PWD");
        if (!autoLogin || userName.isEmpty() || userPsw.isEmpty()) {
            startActivity(new Intent(FirstActivity.this, MyLoginActivity.class));
            finish();
            return;
        }


        // Two steps: the app server login returns data whose string form is used as the auth code
        // for LoginBusiness.authCodeLogin. Only success in both steps reaches MainActivity, and
        // each failure returns to the login screen.
        HttpHelperByUser.getInstance().loginUser(DemoApplication.getInstance().getLanguage(), false, FirstActivity.this, userName, userPsw, new HttpHelperByUser.HttpHelperCallBack() {
            @Override
            public void onSuccess(int code, Object data) {

                LoginBusiness.authCodeLogin(data.toString(), new ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        startActivity(new Intent(mContext, MainActivity.class));
                        finish();

                    }

                    @Override
                    public void onLoginFailed(int result, String message) {
                        Log.e("MyLoginActivity", "authCodeLogin,code: " + result + ", str: " + message);
                        showToast("authCodeLogin,code: " + result + ", str: " + message);
                        startActivity(new Intent(mContext, MyLoginActivity.class));
                        finish();
                    }
                });

            }

            @Override
            public void onError(int erroCode, String errorMessage) {

                String s = errorMessage;
                // A null message is replaced by a fixed network-error text, so the toast always
                // shows code:text.
                if (s == null) {
                    s = "网络异常！";
                }
                showToast(erroCode + ":" + s);
                startActivity(new Intent(mContext, MyLoginActivity.class));
                finish();

            }
        });
    }
}

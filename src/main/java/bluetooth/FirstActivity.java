/*
 * Gates app start on a consent flag kept in SharedPreferences, then routes either to the
 * permission request screen or straight to WelcomeActivity. onCreate reads the flag: 0 shows a
 * consent dialog, 1 re-checks permissions, and any other value skips both. Declining the first
 * dialog opens a second one through onSecondInquiry; agreeing in either dialog stores 1, while
 * declining the second stores 2. Permission requests go through PermissionsActivity with
 * REQUEST_CODE, and each path that moves on to WelcomeActivity also calls finish.
 */
package bluetooth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import bluetooth.NEWBLE.WelcomeActivity;
import bluetooth.view.AreaAddWindowPermission;

import com.aliyun.iot.demo.R;

public class FirstActivity extends Activity {
    /**
     * Checked before skipping the permission screen, and passed to PermissionsActivity so that it
     * asks for this same set.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK,
    };

    private static final int REQUEST_CODE = 0; // 请求码
    private PermissionsChecker mPermissionsChecker;
    public static SharedPreferences sharedPreferences;
    /**
     * Consent state from the "IS_FIRST_POLICY" key: 0 means not yet answered, 1 means agreed and 2
     * means declined twice.
     */
    private int IS_FIRST_POLICY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE);
        mPermissionsChecker = new PermissionsChecker(this);
        IS_FIRST_POLICY = SharedPreferencesUtil.queryIntValue(sharedPreferences, "IS_FIRST_POLICY");
        if (IS_FIRST_POLICY == 0) {
            AreaAddWindowPermission areaAddWindowPermission = new AreaAddWindowPermission(this,
                    R.style.dialog_style, getString(R.string.xitong_tishi), new AreaAddWindowPermission.PeriodListener() {
                @Override
                public void refreshListener(String confirm) {
                    // Stored before the permission check so that the next launch skips the dialog
                    // even when this one goes on to the permission screen.
                    SharedPreferencesUtil.keepShared(sharedPreferences, "IS_FIRST_POLICY", 1);
                    if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                        startPermissionsActivity();
                    } else {
                        startActivity(new Intent(MyApplication.getInstance(), WelcomeActivity.class));
                        finish();
                    }
                }

                @Override
                public void cancelListener(String cancel) {
                    // Declining the first prompt stores nothing; the second prompt settles the
                    // choice.
                    onSecondInquiry();
                }
            }, getString(R.string.shouci_yuedu), false, getString(R.string.butong_yi), getString(R.string.tong_yi));
            // Back presses and outside taps cannot dismiss the dialog, so the user has to pick one
            // of its two buttons.
            areaAddWindowPermission.setCancelable(false);
            areaAddWindowPermission.setCanceledOnTouchOutside(false);
            areaAddWindowPermission.show();
        } else if (IS_FIRST_POLICY == 1) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                startPermissionsActivity();
            } else {
                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
            }
        }else{
            // Value 2, declined twice, lands here: the app continues without asking for any
            // permissions.
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Second consent prompt, shown only after the first one is declined, with a different message
     * explaining what refusing means.
     */
    public void onSecondInquiry(){
        AreaAddWindowPermission areaAddWindowPermission = new AreaAddWindowPermission(this,
                R.style.dialog_style, getString(R.string.xitong_tishi), new AreaAddWindowPermission.PeriodListener() {
            @Override
            public void refreshListener(String confirm) {
                SharedPreferencesUtil.keepShared(sharedPreferences, "IS_FIRST_POLICY", 1);
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();
                } else {
                    startActivity(new Intent(FirstActivity.this, WelcomeActivity.class));
                    finish();
                }
            }

            @Override
            public void cancelListener(String cancel) {
                // Storing 2 sends later launches down the last branch of onCreate, skipping both
                // dialogs and the permission check.
                SharedPreferencesUtil.keepShared(sharedPreferences, "IS_FIRST_POLICY", 2);
                startActivity(new Intent(FirstActivity.this, WelcomeActivity.class));
                finish();
            }
        }, getString(R.string.jujue_houguo), false, getString(R.string.butong_yi), getString(R.string.tong_yi));
        areaAddWindowPermission.setCancelable(false);
        areaAddWindowPermission.setCanceledOnTouchOutside(false);
        areaAddWindowPermission.show();
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 1: permissions were denied
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

}

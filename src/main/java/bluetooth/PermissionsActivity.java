/*
 * A screen with no layout that asks for the permissions passed to startActivityForResult and
 * reports back through its result code. When nothing is asked, or every permission is already
 * held, it finishes at once with PERMISSIONS_GRANTED. Otherwise the system dialog decides, and
 * onRequestPermissionsResult returns PERMISSIONS_DENIED if any single permission was refused.
 */
package bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * 权限获取页面：申请传入的权限，全部授予返回 PERMISSIONS_GRANTED(0)，否则返回 PERMISSIONS_DENIED(1)
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    /**
     * Separate from the caller's requestCode; it only ties the request to
     * onRequestPermissionsResult in this class.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "bluetooth.permission.extra_permission";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // The caller receives the outcome in onActivityResult under its own requestCode.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing or empty permission list counts as granted.
        if (permissions == null || permissions.length == 0) {
            allPermissionsGranted();
            return;
        }
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            allPermissionsGranted();
        }
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            // One refusal is enough: with three permissions where only the second is denied, the
            // result is PERMISSIONS_DENIED.
            if (result == PackageManager.PERMISSION_DENIED) {
                setResult(PERMISSIONS_DENIED);
                finish();
                return;
            }
        }
        // Reached only when no result was PERMISSION_DENIED.
        if (requestCode == PERMISSION_REQUEST_CODE) allPermissionsGranted();
    }
}

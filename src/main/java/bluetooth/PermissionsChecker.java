/*
 * Reports whether any of the given runtime permissions is denied, checking them one at a time
 * against the application context.
 */
package bluetooth;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检测器
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context rather than the one passed in, so a checker held for a
        // long time does not keep an Activity alive.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合，缺少任何一个返回 true
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission. Calling it with no arguments returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}

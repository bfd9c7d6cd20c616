/*
 * Checks a fixed set of runtime permissions against a context. Both are set at construction, and
 * checkPermissions can be called again as grants change.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检查：给定的权限是否都已授予
 */
public class GetPermissions {
    private final Context context;
    private final String[] permissions;

    public GetPermissions(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    /**
     * true when every permission given is granted (also for none).
     */
    public boolean checkPermissions() {
        for (String permission : permissions) {
            // Stops at the first permission that is not granted, so the rest are not queried.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

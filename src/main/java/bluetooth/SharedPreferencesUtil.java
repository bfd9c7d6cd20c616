/*
 * Static wrappers that write int and boolean flags with apply() and read them back with fixed
 * defaults.
 */
package bluetooth;

import android.content.SharedPreferences;

/**
 * 本地标记的读写（开发者模式、隐私政策、升级标记等）
 */
public class SharedPreferencesUtil {

    public static void keepShared(SharedPreferences sp, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read straight afterwards sees the new value.
        sp.edit().putInt(key, value).apply();
    }

    public static void keepShared(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static int queryIntValue(SharedPreferences sp, String key) {
        // A missing key reads as 0 (false in the boolean reader), the same as a stored 0.
        return sp.getInt(key, 0);
    }

    public static boolean queryBooleanValue(SharedPreferences sp, String key) {
        return sp.getBoolean(key, false);
    }
}

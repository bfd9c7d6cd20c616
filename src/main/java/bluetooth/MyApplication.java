/*
 * Keeps a static reference to the running Application and wraps a private SharedPreferences file
 * for storing string values by key.
 */
package bluetooth;

import android.app.Application;
import android.content.SharedPreferences;

public class MyApplication extends Application {
    private static MyApplication instance;
    private SharedPreferences pref = null;

    public MyApplication() {
    }

    /**
     * Returns null until onCreate has run, because instance is only set there.
     */
    public static MyApplication getInstance() {
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        pref = getSharedPreferences("com.inuker.bluetooth.library", 0);
    }
    public String getValueByKey(String key) {
        // A missing key reads as an empty string, and pref stays null until onCreate runs.
        return pref.getString(key, "");
    }

    public void saveValueByKey(String key, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored by the time this returns.
        editor.commit();
    }
}

package bluetooth.mail;

import android.content.Context;

/**
 * Mail settings (sender, password, SMTP host and port) kept in SharedPreferences.
 */
public class ShareUtils {
    /**
     * All keys share one private preferences file.
     */
    private static final String FILE_NAME = "share_data";

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background, and a read right after already sees the new
        // value.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean contains(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }
}

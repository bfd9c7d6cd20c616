/*
 * Stand-in for BluetoothContext of the BLE library com.inuker.bluetooth.library (not served by
 * Maven Central): holds the application context the library works with.
 */
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothContext {
    private static Context mContext;

    public static void set(Context context) {
        mContext = context;
    }

    public static Context get() {
        return mContext;
    }
}

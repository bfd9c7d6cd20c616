// Replaces the BLE library com.inuker.bluetooth.library (not served by any registry): only the members the app calls.
package com.inuker.bluetooth.library.utils;

import android.util.Log;

public class BluetoothLog {
    public static void e(String msg) {
        Log.e("miio-bluetooth", msg);
    }
}

// Replaces the BLE library com.inuker.bluetooth.library (not served by any registry): only the members the app calls.
package com.inuker.bluetooth.library.utils;

import android.content.Intent;

import com.inuker.bluetooth.library.BluetoothContext;

public class BluetoothUtils {
    /** Sends the broadcast from the context the application gave BluetoothContext. */
    public static void sendBroadcast(Intent intent) {
        BluetoothContext.get().sendBroadcast(intent);
    }
}

// Replaces the BLE library's BluetoothUtils (com.inuker.bluetooth.library, not served by any
// registry): only the broadcast helper the app calls, sent through the library's context.
package com.inuker.bluetooth.library.utils;

import android.content.Intent;

import com.inuker.bluetooth.library.BluetoothContext;

public class BluetoothUtils {

    public static void sendBroadcast(Intent intent) {
        BluetoothContext.get().sendBroadcast(intent);
    }
}

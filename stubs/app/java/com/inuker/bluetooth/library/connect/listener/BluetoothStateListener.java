// Replaces the BLE library com.inuker.bluetooth.library (not served by any registry): only the members the app calls.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}

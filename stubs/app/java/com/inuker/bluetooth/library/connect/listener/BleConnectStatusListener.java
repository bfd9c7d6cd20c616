// Replaces the BLE library com.inuker.bluetooth.library (not served by any registry): only the members the app calls.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    /** status: Constants.STATUS_CONNECTED or STATUS_DISCONNECTED */
    public abstract void onConnectStatusChanged(String mac, int status);
}

// Replaces the BLE library com.inuker.bluetooth.library (not served by any registry): only the members the app calls.
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer mtu);
}

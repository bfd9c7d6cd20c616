// Replaces the BLE library com.inuker.bluetooth.library (not served by any registry): only the members the app calls.
package com.inuker.bluetooth.library;

public class Code {
    public static String toString(int code) {
        // Names only these three codes; the library's Code names more.
        switch (code) {
            case Constants.REQUEST_SUCCESS: return "REQUEST_SUCCESS";
            case Constants.REQUEST_FAILED: return "REQUEST_FAILED";
            case Constants.REQUEST_TIMEDOUT: return "REQUEST_TIMEDOUT";
            default: return "unknown code: " + code;
        }
    }
}

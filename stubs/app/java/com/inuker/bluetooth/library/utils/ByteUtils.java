/*
 * Stand-in for ByteUtils of the BLE library com.inuker.bluetooth.library (not served by Maven
 * Central): hex text to bytes.
 */
package com.inuker.bluetooth.library.utils;

public class ByteUtils {
    public static byte[] toByteArray(String hexString) {
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

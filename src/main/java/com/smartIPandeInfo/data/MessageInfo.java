package com.smartIPandeInfo.data;

/**
 * EventBus event to the home screen, by code (1: refresh the device list).
 */
public class MessageInfo {
    private int iCode;

    public MessageInfo(int iCode) {
        this.iCode = iCode;
    }

    public int getICode() {
        return iCode;
    }
}

package com.inuker.bluetooth.data;

/**
 * EventBus event about a Bluetooth link: a code (the posters give the broadcast name, the
 * subscribers compare it with a device address) and its state (false: closed/disconnected).
 */
public class MessageWrap {
    private final String msgCode;
    private final boolean blState;

    /**
     * Both fields are final, so every subscriber sees the same code and state.
     */
    public MessageWrap(String msgCode, boolean blState) {
        this.msgCode = msgCode;
        this.blState = blState;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public boolean getBlState() {
        return blState;
    }
}

/*
 * Carries one cloud-side event. The code and device id are fixed at construction, and the poster
 * fills the optional int, boolean, long and object values through setters. Values left unset keep
 * the Java defaults (0, false, 0L, null), so a receiver should read only the values its code uses.
 */
package com.smartIPandeInfo.data;

/**
 * EventBus event from the cloud side to the Wi-Fi screens: a code, the device (iotId) and its
 * values.
 */
public class WIFIMessageInfo {
    private int iCode;
    private String strIotID;
    private int iParam;
    private boolean blParam;
    private long lParam;
    /**
     * An untyped payload: receivers must cast it to whatever type the poster stored.
     */
    private Object objects;

    public WIFIMessageInfo(int iCode, String strIotID) {
        this.iCode = iCode;
        this.strIotID = strIotID;
    }

    public int getICode() {
        return iCode;
    }

    public String getStrIotID() {
        return strIotID;
    }

    public int getIParam() {
        return iParam;
    }

    public void setIParam(int iParam) {
        this.iParam = iParam;
    }

    public boolean getBlParam() {
        return blParam;
    }

    public void setBlParam(boolean blParam) {
        this.blParam = blParam;
    }

    public long getLParam() {
        return lParam;
    }

    public void setLParam(long lParam) {
        this.lParam = lParam;
    }

    public Object getObjects() {
        return objects;
    }

    public void setObjects(Object objects) {
        this.objects = objects;
    }
}

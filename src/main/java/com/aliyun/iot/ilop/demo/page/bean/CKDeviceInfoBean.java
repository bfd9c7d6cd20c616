/*
 * A plain bean: every field has an unchecked getter and setter, and no value is derived from
 * another. Cloud values and the list's own state are kept side by side and stay exactly as callers
 * set them.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * A device bound to the account, as listed by the cloud (/uc/listBindingByAccount), plus the
 * list's own state: chosen for the home group, and its position in the list.
 */
public class CKDeviceInfoBean {
    private String iotId;
    private String deviceName;
    private String nickName;
    private String productKey;
    private int status;
    private int owned;
    /**
     * False until a caller sets it.
     */
    private boolean setGrouping;
    /**
     * An unset bean reads as position 0.
     */
    private int iNowPosition;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public boolean isSetGrouping() {
        return setGrouping;
    }

    public void setSetGrouping(boolean setGrouping) {
        this.setGrouping = setGrouping;
    }

    public int getiNowPosition() {
        return iNowPosition;
    }

    public void setiNowPosition(int iNowPosition) {
        this.iNowPosition = iNowPosition;
    }
}

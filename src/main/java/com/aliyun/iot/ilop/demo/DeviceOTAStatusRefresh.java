package com.aliyun.iot.ilop.demo;

/**
 * Downstream upgrade status of a device's own firmware (message holding "upgradeStatus").
 */
public class DeviceOTAStatusRefresh {
    private String iotId;
    /**
     * Kept as Object, so the status is held in whatever type it was parsed as.
     */
    private Object upgradeStatus;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public Object getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(Object upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }
}

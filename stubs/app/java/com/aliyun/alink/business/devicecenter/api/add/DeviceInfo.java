// Stand-in for the cloud IoT SDK's found-device record (com.aliyun.alink.business.devicecenter.api.add.DeviceInfo).
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;

    @Override
    public String toString() {
        return "DeviceInfo{productKey=" + productKey + ", deviceName=" + deviceName + "}";
    }
}

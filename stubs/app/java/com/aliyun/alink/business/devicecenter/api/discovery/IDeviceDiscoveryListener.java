// Stand-in for the cloud IoT SDK's discovery listener (com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener).
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.List;

public interface IDeviceDiscoveryListener {
    void onDeviceFound(DiscoveryType type, List<DeviceInfo> devices);
}

// Stand-in for the cloud IoT SDK's local discovery kinds (com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType).
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    LOCAL_ONLINE_DEVICE, CLOUD_ENROLLEE_DEVICE, BLE_ENROLLEE_DEVICE
}

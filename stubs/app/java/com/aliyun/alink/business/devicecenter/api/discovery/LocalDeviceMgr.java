// Stand-in for the cloud IoT SDK's local-network device discovery
// (com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr). Nothing here starts a
// discovery, so stopping one has nothing to stop.
package com.aliyun.alink.business.devicecenter.api.discovery;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void stopDiscovery() {
    }
}

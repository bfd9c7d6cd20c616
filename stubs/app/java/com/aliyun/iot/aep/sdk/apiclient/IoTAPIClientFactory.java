// Stand-in for the cloud IoT SDK's client factory (com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory).
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {
    private static final IoTAPIClient CLIENT = new IoTAPIClient();

    public IoTAPIClient getClient() {
        return CLIENT;
    }
}

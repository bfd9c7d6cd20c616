// Stand-in for the cloud IoT SDK's API callback (com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback).
package com.aliyun.iot.aep.sdk.apiclient.callback;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public interface IoTCallback {
    void onFailure(IoTRequest request, Exception e);

    void onResponse(IoTRequest request, IoTResponse response);
}

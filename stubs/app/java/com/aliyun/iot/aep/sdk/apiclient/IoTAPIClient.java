// Stand-in for the cloud IoT SDK's API client (com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient):
// requests go to the in-memory cloud (IoTCloud); the answer comes back on the main thread.
package com.aliyun.iot.aep.sdk.apiclient;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public class IoTAPIClient {

    public void send(IoTRequest request, IoTCallback callback) {
        IoTResponse response = IoTCloud.get().handle(request.getPath(), request.getParams());
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(request, response));
    }
}

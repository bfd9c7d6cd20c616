// Stand-in for the cloud IoT SDK's API request (com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest).
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public class IoTRequest {
    final Scheme scheme;
    final String path;
    final Map<String, Object> params;

    IoTRequest(Scheme scheme, String path, Map<String, Object> params) {
        this.scheme = scheme;
        this.path = path;
        this.params = params;
    }

    public Scheme getScheme() { return scheme; }

    public String getPath() { return path; }

    public Map<String, Object> getParams() { return params; }
}

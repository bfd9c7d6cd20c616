// Stand-in for the cloud IoT SDK's request builder (com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder).
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.HashMap;
import java.util.Map;

public class IoTRequestBuilder {
    private Scheme scheme = Scheme.HTTPS;
    private String path;
    private Map<String, Object> params = new HashMap<>();

    public IoTRequestBuilder setScheme(Scheme scheme) { this.scheme = scheme; return this; }

    public IoTRequestBuilder setPath(String path) { this.path = path; return this; }

    /** The in-memory cloud answers every API version and auth type alike. */
    public IoTRequestBuilder setApiVersion(String apiVersion) { return this; }

    public IoTRequestBuilder setAuthType(String authType) { return this; }

    public IoTRequestBuilder setParams(Map<String, ?> params) {
        this.params = new HashMap<>(params);
        return this;
    }

    public IoTRequest build() {
        return new IoTRequest(scheme, path, params);
    }
}

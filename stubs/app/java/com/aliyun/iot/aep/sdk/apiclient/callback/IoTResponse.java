// Stand-in for the cloud IoT SDK's API response (com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse).
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {
    private final int code;
    private final String localizedMsg;
    private final Object data;

    public IoTResponse(int code, String localizedMsg, Object data) {
        this.code = code;
        this.localizedMsg = localizedMsg;
        this.data = data;
    }

    public int getCode() { return code; }

    public String getMessage() { return localizedMsg; }

    public String getLocalizedMsg() { return localizedMsg; }

    public Object getData() { return data; }
}

// Stand-in for the cloud IoT SDK's request scheme enum (com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme).
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP, HTTPS
}

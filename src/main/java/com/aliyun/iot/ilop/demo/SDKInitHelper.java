package com.aliyun.iot.ilop.demo;

import android.app.Application;

import com.aliyun.iot.aep.sdk.IoTSmart;

/**
 * Starts the cloud IoT SDK for the application.
 */
public class SDKInitHelper {
    /**
     * Takes the Application, so the SDK is tied to the app context rather than an activity.
     */
    public static void init(Application application) {
        IoTSmart.init(application);
    }
}

/*
 * Stand-in for the BMS data library's InitSDK (com.smart.datalibrary, the maker's own library,
 * not served): hands the application to HttpHelper.
 */
package com.smart.datalibrary.data.http;

import android.app.Application;
import android.content.Context;

public class InitSDK {
    public InitSDK(Context context, Application application) {
        HttpHelper.getInstance().application = application;
    }
}

/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * IoTSmart keeps the language and country chosen; changing the country needs no restart here.
 */
package com.aliyun.iot.aep.sdk;

import android.app.Application;

public class IoTSmart {
    private static String language;
    private static Country country;

    public static class Country {
        public String areaName;
        public String code;
        public String domainAbbreviation;
        public String isoCode;
        public String pinyin;
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean needRestartApp);
    }

    public static void init(Application application) {
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static void setCountry(Country value, ICountrySetCallBack callBack) {
        country = value;
        callBack.onCountrySet(false);
    }
}

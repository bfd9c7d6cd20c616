/*
 * Stand-in for the Aliyun IoT cloud SDK (not served by Maven Central): the cloud and its sign-in are not rebuilt; this plain stand-in lets the app run without them.
 * IoTSmart keeps the language and country chosen (changing the country needs no restart here) and
 * lists the countries the cloud serves.
 */
package com.aliyun.iot.aep.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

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

    public interface ICountryListGetCallBack {
        void onSucess(List<Country> countryList);

        void onFail(String s, int i, String s1);
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean needRestartApp);
    }

    /**
     * Does nothing in this stub, unlike the SDK's init, which sets up its services.
     */
    public static void init(Application application) {
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    /** The countries/regions the cloud serves, each with its calling code. */
    public static void getCountryList(ICountryListGetCallBack callBack) {
        List<Country> list = new ArrayList<>();
        String[][] rows = {{"中国大陆", "86", "CN", "CHN", "ZhongGuoDaLu"}, {"United States", "1", "US", "USA", "MeiGuo"},
                {"United Kingdom", "44", "GB", "GBR", "YingGuo"}, {"Deutschland", "49", "DE", "DEU", "DeGuo"},
                {"日本", "81", "JP", "JPN", "RiBen"}, {"Australia", "61", "AU", "AUS", "AoDaLiYa"}};
        for (String[] row : rows) {
            Country country = new Country();
            country.areaName = row[0];
            country.code = row[1];
            country.domainAbbreviation = row[2];
            country.isoCode = row[3];
            country.pinyin = row[4];
            list.add(country);
        }
        callBack.onSucess(list);
    }

    public static void setCountry(Country value, ICountrySetCallBack callBack) {
        country = value;
        callBack.onCountrySet(false);
    }
}

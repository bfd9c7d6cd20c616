/*
 * Stand-in for the BMS data library's HttpHelper (com.smart.datalibrary, the maker's own
 * library, not served): the same calls, made for real over okhttp3 to the BMS data server.
 *
 * Server: BASE_URL below; the system property bms.server.url (e.g. http://127.0.0.1:8080), when
 * set, replaces its scheme, host and port (and those of download URLs), see OkGo.serverUrl.
 * Every call is a form POST with the field "lang" and answers JSON
 * {"code":200,"message":"..","data":..}; code 200 is success, any other code goes to onError
 * with the message. Paths (under /bms/):
 *   firmware/info       code, sn                      data: {versions,fileSize,originFileName,fileUrl}
 *   ota/result          sn, safetyCode, msg, state    (state true: upgrade succeeded)
 *   thing/save          name, sn, mac, appVersion, mcuVersion, machineVersion, productionDate,
 *                       pid, productType, bleVersion, model
 *   thing/info          sn, data (JSON of the device's state)
 *   history             sn, data (JSON array of the history records)
 *   unlock/status       sn                            data: 0, 1 or 2 (value for register 226)
 *   dischargemos/set    sn
 *   dischargemos/get    sn                            data: the stored state
 *   email               title, content, toMail, ccMail, fileName, file (multipart)
 * Downloads (onDownloadFirmware) GET the fileUrl the server gave into the cache folder.
 */
package com.smart.datalibrary.data.http;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.smart.datalibrary.data.HistoryInfo;
import com.smart.datalibrary.data.http.data.FirmwareInfoResult;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {
    private static final String TAG = "HttpHelper";
    private static final String BASE_URL = "https://bms-data.service-host.example/bms/";
    private static final HttpHelper INSTANCE = new HttpHelper();

    /** Page of the app's state on the server. */
    public String aPPStateLink = BASE_URL + "app/state";

    Application application;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public interface HttpCallBack {
        void onSuccess(int iCode, Object strResultInfo);

        void onError(int iCode, String strErrorInfo);
    }

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    public void getFirmwareInfo(String lang, String code, String sn, boolean isLog, HttpCallBack callBack) {
        post("firmware/info", form(lang).add("code", code).add("sn", sn).build(), isLog, new HttpCallBack() {
            @Override
            public void onSuccess(int iCode, Object body) {
                callBack.onSuccess(iCode, gson.fromJson((String) body, FirmwareInfoResult.class));
            }

            @Override
            public void onError(int iCode, String strErrorInfo) {
                callBack.onError(iCode, strErrorInfo);
            }
        }, true);
    }

    public void onDownloadFirmware(Context context, String fileName, String fileUrl, boolean isLog, HttpCallBack callBack) {
        Request request = new Request.Builder().url(OkGo.serverUrl(fileUrl)).build();
        new Thread(() -> {
            File file = new File(context.getCacheDir(), fileName);
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    deliverError(callBack, response.code(), response.message());
                    return;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (isLog) Log.e(TAG, "onDownloadFirmware: " + file + ", " + file.length());
                mainHandler.post(() -> callBack.onSuccess(response.code(), file.getPath()));
            } catch (IOException e) {
                deliverError(callBack, -1, String.valueOf(e.getMessage()));
            }
        }).start();
    }

    public void BMSOTAResult(String lang, String sn, String safetyCode, String msg, boolean isLog, HttpCallBack callBack, boolean state) {
        post("ota/result", form(lang).add("sn", sn).add("safetyCode", text(safetyCode)).add("msg", text(msg))
                .add("state", String.valueOf(state)).build(), isLog, callBack, false);
    }

    public void SaveThing(String lang, String name, String sn, String mac, String appVersion, String mcuVersion,
                          String machineVersion, String productionDate, String pid, int productType,
                          String bleVersion, String model, boolean isLog, HttpCallBack callBack) {
        post("thing/save", form(lang).add("name", text(name)).add("sn", sn).add("mac", text(mac))
                .add("appVersion", text(appVersion)).add("mcuVersion", text(mcuVersion))
                .add("machineVersion", text(machineVersion)).add("productionDate", text(productionDate))
                .add("pid", text(pid)).add("productType", String.valueOf(productType))
                .add("bleVersion", text(bleVersion)).add("model", text(model)).build(), isLog, callBack, false);
    }

    public void SaveThingInfo(String lang, String sn, Object deviceState, boolean isLog, HttpCallBack callBack) {
        post("thing/info", form(lang).add("sn", sn).add("data", gson.toJson(deviceState)).build(), isLog, callBack, false);
    }

    public void sendHistoryInfo(String lang, String sn, List<HistoryInfo> historyInfoList, boolean isLog, HttpCallBack callBack) {
        post("history", form(lang).add("sn", sn).add("data", gson.toJson(historyInfoList)).build(), isLog, callBack, false);
    }

    public void GetUnlockStatus(String lang, String sn, boolean isLog, HttpCallBack callBack) {
        post("unlock/status", form(lang).add("sn", sn).build(), isLog, callBack, false);
    }

    public void setdischargemos(String lang, String sn, boolean isLog, HttpCallBack callBack) {
        post("dischargemos/set", form(lang).add("sn", sn).build(), isLog, callBack, false);
    }

    public void getdischargemos(String lang, String sn, boolean isLog, HttpCallBack callBack) {
        post("dischargemos/get", form(lang).add("sn", sn).build(), isLog, callBack, false);
    }

    /**
     * Sends the file by e-mail through the server; the result goes out as the broadcast
     * BROADCAST_SEND_E_MAIL_REPLY with the boolean extra REPLY.
     */
    public void sendEmailFile(String lang, Context context, String title, String content, String toMail,
                              String ccMail, String fileName, boolean isLog, File file) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("lang", text(lang)).addFormDataPart("title", text(title))
                .addFormDataPart("content", text(content)).addFormDataPart("toMail", text(toMail))
                .addFormDataPart("ccMail", text(ccMail)).addFormDataPart("fileName", text(fileName))
                .addFormDataPart("file", fileName, RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        post("email", body, isLog, new HttpCallBack() {
            @Override
            public void onSuccess(int iCode, Object strResultInfo) {
                context.sendBroadcast(new Intent("BROADCAST_SEND_E_MAIL_REPLY").putExtra("REPLY", true));
            }

            @Override
            public void onError(int iCode, String strErrorInfo) {
                context.sendBroadcast(new Intent("BROADCAST_SEND_E_MAIL_REPLY").putExtra("REPLY", false));
            }
        }, false);
    }

    /** Whether date (length characters) is a real date written exactly in format. */
    public static boolean isLegalDate(int length, String date, String format) {
        if (date == null || length != format.length()) return false;
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        formatter.setLenient(false);
        try {
            return date.equals(formatter.format(formatter.parse(date)));
        } catch (ParseException e) {
            return false;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static FormBody.Builder form(String lang) {
        return new FormBody.Builder().add("lang", text(lang));
    }

    /**
     * POSTs to BASE_URL + path; on code 200 hands over "data" (an Integer when it is a whole
     * number), or the whole body when wholeBody is set.
     */
    private void post(String path, RequestBody body, boolean isLog, HttpCallBack callBack, boolean wholeBody) {
        Request request = new Request.Builder().url(OkGo.serverUrl(BASE_URL + path)).post(body).build();
        new Thread(() -> {
            try (Response response = client.newCall(request).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (isLog) Log.e(TAG, path + ": " + response.code() + " " + text);
                if (!response.isSuccessful()) {
                    deliverError(callBack, response.code(), response.message());
                    return;
                }
                JSONObject json = new JSONObject(text);
                int code = json.optInt("code");
                if (code != 200) {
                    deliverError(callBack, code, json.optString("message"));
                    return;
                }
                Object data = wholeBody ? text : json.opt("data");
                if (data instanceof Long) {
                    data = ((Long) data).intValue();
                }
                final Object result = data == JSONObject.NULL ? null : data;
                mainHandler.post(() -> callBack.onSuccess(code, result));
            } catch (Exception e) {
                deliverError(callBack, -1, String.valueOf(e.getMessage()));
            }
        }).start();
    }

    private void deliverError(HttpCallBack callBack, int code, String message) {
        mainHandler.post(() -> callBack.onError(code, message));
    }
}

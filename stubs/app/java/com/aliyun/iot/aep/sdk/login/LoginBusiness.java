// Stand-in for the cloud IoT SDK's account login (com.aliyun.iot.aep.sdk.login.LoginBusiness):
// the session lives in the in-memory cloud (IoTCloud), which takes the auth codes the maker
// server's login handed out.
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;

public class LoginBusiness {

    public static void authCodeLogin(String authCode, ILoginCallback callback) {
        boolean ok = IoTCloud.get().loginByAuthCode(authCode);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) callback.onLoginSuccess();
            else callback.onLoginFailed(401, "invalid authCode");
        });
    }

    public static boolean isLogin() {
        return IoTCloud.get().account() != null;
    }

    /** The SDK's own login page: without one here, it succeeds only for an open session. */
    public static void login(ILoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isLogin()) callback.onLoginSuccess();
            else callback.onLoginFailed(401, "not logged in");
        });
    }

    public static void logout() {
        IoTCloud.get().logout();
    }
}

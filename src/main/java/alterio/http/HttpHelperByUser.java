/*
 * Wraps the user, profile, project, firmware, app-version and GPS endpoints of a remote HTTP
 * service behind a lazily created singleton. Each public method builds one OkGo POST and reports
 * back through a callback interface. Every request carries a nonce, signature and timestamp from
 * HttpVolume.getHttpParameter, and session calls add a Bearer header built from
 * HttpVolume.Access_Token. Most of those session calls first test HttpVolume.isTimeOutByToken; if
 * the token has expired they refresh it through HttpVolume.getNewToken and then re-enter
 * themselves with the same arguments. loginUser is the only method here that writes the shared
 * HttpVolume token, phone, login-type and user-id fields that later calls read, so it must succeed
 * before any Bearer request means anything. Replies are read either as the service's Code and
 * Message or as Gson-parsed beans, and failures carry the service Code or the HTTP status.
 */
package alterio.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import alterio.BaseActivity;
import alterio.data.ChackappversionBean;
import alterio.data.CurrentPosition;
import alterio.data.GPSMotionTrajectory;
import alterio.data.ResultBindProjectInfo;
import alterio.data.ResultFirmwareInfo;
import alterio.data.ResultProjectInfoByFamily;
import alterio.data.UserInfo;
import alterio.util.BaseVolume;

/**
 * 用户功能接口，包含：注册、登陆、等等.....
 */
public class HttpHelperByUser {

    /**
     * Base for every endpoint except firmware lookup. Each method appends its path segment
     * directly to it, so the trailing slash is the only separator: "register" yields
     * ".../Http2/register".
     */
    private static final String URL_Zhiying = "https://www.service-host.example/api/v1/Http2/";                    //用户接口地址
    /**
     * Base used only by getFirmwareInfoByValue; every other method builds its address from
     * URL_Zhiying.
     */
    private static final String URL_Zhiying_OTA_Server = "https://www.service-host.example/api/v1/OTAServer/";     //固件升级接口地址
    /**
     * Header names for the three values returned by HttpVolume.getHttpParameter. Index 0 goes
     * under Nonce, 1 under Signature and 2 under TimeStamp on every request in this class.
     */
    private static final String HTTPNonceName = "Nonce";
    private static final String HTTPSignatureName = "Signature";
    private static final String HTTPTimeStampName = "TimeStamp";
    /**
     * The Authorization value is HTTPBearer followed by HttpVolume.Access_Token. The trailing
     * space in HTTPBearer is the separator, so a token "abc" is sent as "Bearer abc".
     */
    private static final String HTTPAuthorization = "Authorization";
    private static final String HTTPBearer = "Bearer ";

    /**
     * Log tag for every Log.e in this class, including those inside the anonymous OkGo and
     * token-refresh callbacks.
     */
    private String TAG = HttpHelperByUser.class.getSimpleName();                  //TAG

    /**
     * helper and gsonInfo are created together in getInstance and nowhere else. The Gson-parsing
     * methods therefore depend on this class having been reached through getInstance at least once
     * before they run.
     */
    private static HttpHelperByUser helper = null;
    private static Gson gsonInfo = null;

    /**
     * Creates the instance and the shared Gson parser on the first call and returns that same
     * instance on every later call. The Gson object is shared by all parsing handlers.
     */
    public static HttpHelperByUser getInstance() {            //单例
        if (helper == null) {
            helper = new HttpHelperByUser();
            gsonInfo = new Gson();
        }
        return helper;
    }

    /**
     * 注册用户信息
     *
     * @param baseActivity        路由activity
     * @param Mobile              手机号
     * @param Password            密码
     * @param SmsCode             验证码
     * @param httpHelperCallBack： 回调函数
     */
    public void registerNewUser(final String lng, final BaseActivity baseActivity, String Mobile, String Password, String SmsCode, final HttpHelperCallBack httpHelperCallBack) {

        // The dialog shown here is dismissed in both OkGo callbacks, so every reply or transport
        // failure closes it before the caller's callback runs.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        // Registration runs before any session exists, so there is no token check and no
        // Authorization header. Only the signed nonce, signature and timestamp headers accompany
        // the form fields.
        String strMethodUrl = "register";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        // A fresh parameter triple is fetched for each request, so each POST carries its own nonce
        // and timestamp. Reusing an earlier array would resend the same values.
        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // Tagging with the singleton means one OkGo cancel-by-tag call on this instance cancels
        // every pending request started by any method of this class. Lng travels as a header;
        // Mobile, Password and SmsCode are form fields.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng)
                .params("Mobile", Mobile)
                .params("Password", Password)
                .params("SmsCode", SmsCode);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // OkGo delivers StringCallback results on the main thread, so the dialog can be
                // dismissed directly here. It is dismissed before the outcome is examined, so no
                // branch below leaves it showing.
                baseActivity.loadingDialog.dismiss();
                // Only HTTP 200 is treated as a reply to parse. Any other status that OkGo still
                // delivers as a success is passed to onError with that status and its reason
                // phrase.
                if (response.code() == 200) {
                    try {
                        // The body must be a JSON object. An array, HTML or plain text throws
                        // JSONException and ends in the catch below.
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        // optInt yields 0 when Code is missing or not numeric. Such a reply
                        // therefore falls to the onError branch with code 0 and whatever Message
                        // holds, or "" if Message is absent.
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        // Code 1 is the service's success value. The entity handed to onSuccess is
                        // the Message string, not the Data payload.
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not a JSON object lands here. The callback sees code 200
                        // together with the parser's message, so a 200 arriving in onError means
                        // the reply was unreadable rather than rejected.
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network failures and statuses OkGo rejects arrive here. When no HTTP response
                // was received at all, OkGo's Response reports code -1, and the callback gets that
                // value.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 找回密码
     *
     * @param baseActivity        路由activity
     * @param Mobile              手机号
     * @param Password            密码
     * @param SmsCode             验证码
     * @param ConfimPassword      确认密码
     * @param httpHelperCallBack： 回调函数
     */
    public void findUserPwd(final String lng, final BaseActivity baseActivity, String Mobile, String Password, String SmsCode, String ConfimPassword, final HttpHelperCallBack httpHelperCallBack) {

        // Same flow as registerNewUser: a dialog shown now and closed in either callback, and no
        // Authorization header because the user is not logged in.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        String strMethodUrl = "retrievepassword";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // The confirmation is sent under the key ComfimPassword and the code under smsCode with a
        // lower-case s, unlike registerNewUser's SmsCode. Keys go out exactly as spelled, so
        // renaming one changes what the server receives.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng)
                .params("Mobile", Mobile)
                .params("Password", Password)
                .params("ComfimPassword", ConfimPassword)
                .params("smsCode", SmsCode);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                // The outcome mapping matches registerNewUser. HTTP 200 with Code 1 is the only
                // success, and the callback then receives the server Message as its entity.
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the body is not a JSON object. The callback gets 200 and
                        // the parser's message rather than a service code.
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A transport failure dismisses the dialog and reports the HTTP status, or -1 when
                // none was received, with its message.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 修改密码
     *
     * @param baseActivity        路由activity
     * @param strOldPwd           旧密码
     * @param strNewPwd           新密码
     * @param strConfirmPwd       确认密码
     * @param httpHelperCallBack： 回调函数
     */
    public void changePwd(final String lng, final BaseActivity baseActivity, String strOldPwd, String strNewPwd, String strConfirmPwd, final HttpHelperCallBack httpHelperCallBack) {

        // The dialog is shown before the token check, so the refresh path below must dismiss it
        // itself. The retried call then shows it again before sending.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        // When the access token has expired, nothing is sent on this pass. A refresh is started
        // and the method returns. The refresh callback re-enters changePwd, where the expiry check
        // runs again against the refreshed token.
        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                // Refresh code 1 means a new token is in place. For any other code, data is cast
                // to String, so the refresh path must pass its failure message as a String in that
                // case.
                public void onSuccess(final int iHttpCode, Object data) {
                    baseActivity.loadingDialog.dismiss();
                    if (iHttpCode == 1) {
                        // The captured arguments are reused unchanged, so the retry sends exactly
                        // the passwords and language the caller first passed.
                        changePwd(lng, baseActivity, strOldPwd, strNewPwd, strConfirmPwd, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(iHttpCode, (String) data);
                    }
                }

                // A failed refresh ends the operation here: the dialog is closed and the refresh
                // error code and message go to the caller unchanged.
                public void onError(int iHttpCode, String strHttpMsg) {
                    baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                }
            });
            // Without this return, the POST below would be sent with the expired token while the
            // refresh is still running.
            return;
        }

        String strMethodUrl = "changepassword";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // The Bearer header is read from HttpVolume.Access_Token when the request is built, which
        // on the retry path is after the refresh has completed. The confirmation again uses the
        // key ComfimPassword.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng)
                .params("OldPassword", strOldPwd)
                .params("NewPassword", strNewPwd)
                .params("ComfimPassword", strConfirmPwd);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                // HTTP 200 with Code 1 reports success with the server Message; every other
                // combination goes to onError.
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the 200 body is not a JSON object; the callback sees 200
                        // with the parser's message.
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failure: the dialog closes and the HTTP status, or -1 when none was
                // received, is passed on.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param baseActivity        路由activity
     * @param Mobile              手机号
     * @param isRegister           是否为注册的验证码，false 为修改密码的验证码
     * @param httpHelperCallBack： 回调函数
     */
    public void getSmsCode(final String lng, final BaseActivity baseActivity, String Mobile, Boolean isRegister, final HttpHelperCallBack httpHelperCallBack) {

        // Requesting a code needs no session, so there is no token check and no Bearer header; the
        // dialog is closed in both callbacks.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        String strMethodUrl = "sendsms";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        // SmsType is "register" when isRegister is true and "findpwd" otherwise. Passing a null
        // Boolean throws when it is unboxed.
        String strType = "register";
        if (!isRegister)
            strType = "findpwd";

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // SmsType is the only field that differs between the registration and password-recovery
        // flows. Mobile is sent as given, without any formatting here.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng)
                .params("Mobile", Mobile)
                .params("SmsType", strType);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                // Code 1 is reported as success with the Message text as entity; any other Code
                // reaches onError with the server's Message.
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable 200 body is reported with code 200 and the JSON parser's
                        // message.
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 检验验证码
     *
     * @param baseActivity        路由activity
     * @param Mobile              手机号
     * @param smsCode             验证码
     * @param httpHelperCallBack： 回调函数
     */
    public void checkSmsCode(final String lng, final BaseActivity baseActivity, String Mobile, String smsCode, final HttpHelperCallBack httpHelperCallBack) {

        // Posts the mobile number and the code the user entered to the getsmscode path. Like the
        // other pre-login calls, it is signed but carries no Bearer header.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        String strMethodUrl = "getsmscode";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng)
                .params("Mobile", Mobile)
                .params("smsCode", smsCode);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                // The result of the check is read only from Code: 1 goes to onSuccess and any
                // other value goes to onError with the server's Message. The HTTP status only
                // matters when it is not 200.
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A 200 reply that cannot be parsed as a JSON object surfaces as onError
                        // with code 200 and the parser's message.
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 登录
     *
     * @param baseActivity        路由activity
     * @param strPhone            手机号
     * @param Password            密码
     * @param httpHelperCallBack： 回调函数
     */
    public void loginUser(final String lng, Boolean isLoading, final BaseActivity baseActivity, String strPhone, String Password, final HttpHelperCallBack httpHelperCallBack) {

        // isLoading is a Boolean and is unboxed here, so passing null throws. Passing false skips
        // showing the dialog, yet both callbacks still call dismiss.
        if (isLoading)
            baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        // Login has no token check because it is the call that obtains the tokens. No
        // Authorization header is sent.
        String strMethodUrl = "login";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址


        // The logged registration id is the OS release and the device model joined by "///"; for
        // example, release 12 and model X give "12///X". The request itself sends the two values
        // as separate OsVersion and OsType fields.
        Log.e(TAG, httpUrl + ",账号：" + strPhone + "，开始登录，传入注册ID：" + (Build.VERSION.RELEASE + "///" + Build.MODEL));
        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // BoundId is the application's package name and AppVersion comes from
        // BaseVolume.getVersion. Both are read from the application instance rather than the
        // activity passed in.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng)
                .params("Mobile", strPhone)
                .params("Password", Password)
                .params("BoundId", DemoApplication.getInstance().getPackageName())
                .params("AppVersion", BaseVolume.INSTANCE.getVersion(DemoApplication.getInstance()))
                .params("OsVersion", android.os.Build.VERSION.RELEASE)
                .params("OsType", Build.MODEL);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        // Unlike the other handlers, only Code is logged here, not the whole body,
                        // so the token values inside Data stay out of the log output.
                        Log.e(TAG, httpUrl + ",onSuccess，Code:" + MainObject.optInt("Code"));
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        if (iHttpCode == 1) {

                            // Data is read as a string and parsed again as a JSON object. If Data
                            // is missing, optString gives "" and parsing "" throws JSONException,
                            // which ends in onError with code 200.
                            JSONObject DataObject = new JSONObject(strHttpData);
                            String strAuthCode = DataObject.optString("AuthCode");                          //登陆附加信息
                            // The Token object holds both tokens and their expiry values. optLong
                            // gives 0 for a missing expiry, and optString gives "" for a missing
                            // token.
                            JSONObject TokenObject = DataObject.optJSONObject("Token");
                            String strAccessToken = TokenObject.optString("AccessToken");                   //AccessToken
                            Long lAccessTokenTime = TokenObject.optLong("AccessTokenUtcExpires");           //AccessTokenUtcExpires
                            String strRefreshToken = TokenObject.optString("RefreshToken");                 //RefreshToken
                            Long lRefreshTokenTime = TokenObject.optLong("RefreshUtcExpires");              //RefreshUtcExpires
                            int iUType = DataObject.optInt("UType");                                        //UType              //登陆类型
                            int iAppSkin = DataObject.optInt("AppSkin");                                    //AppSkin            //APP App皮肤
                            String strDownUrl = DataObject.optString("DownUrl");                            //最新APP地址
                            int iUID = DataObject.optInt("UId");                                            //UId                //用户ID

                            // Stores DownUrl through the application's shared-preferences helper
                            // under the key Push_APP_Upgradle_Url. An empty string is stored when
                            // the reply has no DownUrl.
                            DemoApplication.getInstance().saveValueBySharedPreferences("Push_APP_Upgradle_Url", strDownUrl);

                            //本地缓存
                            HttpVolume.NowLogin_Phone = strPhone;
                            // These static fields are what later calls in this class read: the
                            // Bearer header on every session request, and the accessToken,
                            // refreshToken and mobile fields in logoutUser. They are written
                            // before onSuccess fires, so the callback can make authenticated calls
                            // at once.
                            HttpVolume.Access_Token = strAccessToken;
                            HttpVolume.Access_Token_Time = lAccessTokenTime;
                            HttpVolume.Refresh_Toek = strRefreshToken;
                            HttpVolume.Refresh_Toek_Time = lRefreshTokenTime;
                            HttpVolume.iNowLoginType = iUType;
                            HttpVolume.iUID = iUID;
                            Log.e(TAG, "onSuccess: 登录返回数据，UserTokenInfo:" + "\nAccess_Token_Time:" + HttpVolume.Access_Token_Time + "\nRefresh_Toek_Time:" + HttpVolume.Refresh_Toek_Time + "\niNowLoginType:" + HttpVolume.iNowLoginType + "\nUId:" + HttpVolume.iUID);
                            // The entity handed to onSuccess is the AuthCode string from Data, not
                            // the Message. A Code other than 1 leaves every HttpVolume field as it
                            // was.
                            httpHelperCallBack.onSuccess(iHttpCode, strAuthCode);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached for an unreadable body, or for a Data value that is not a JSON
                        // object. Either case is reported with code 200 and the parser's message.
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On transport failure nothing is cached; the previous HttpVolume session values,
                // if any, remain.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 登出
     *
     * @param baseActivity        路由activity
     * @param httpHelperCallBack： 回调函数
     */
    public void logoutUser(final String lng, final BaseActivity baseActivity, final HttpHelperCallBack httpHelperCallBack) {

        // Logout needs no token check. It sends the current token in the Authorization header and
        // again as form fields.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        String strMethodUrl = "logout";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址


        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // accessToken, refreshToken and mobile come from the HttpVolume fields that loginUser
        // filled. This method leaves those fields as they are, whichever way the call ends.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng)
                .params("accessToken", HttpVolume.Access_Token)
                .params("refreshToken", HttpVolume.Refresh_Toek)
                .params("mobile", HttpVolume.NowLogin_Phone);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        // Code 1 reports success with the server Message; any other Code goes to
                        // onError. Neither branch changes local session state.
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failure: the dialog closes and the status, or -1, goes to the
                // callback.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 注销用户
     *
     * @param baseActivity        路由activity
     * @param httpHelperCallBack： 回调函数
     */
    public void DeleteUser(final String lng, final BaseActivity baseActivity, final HttpHelperCallBack httpHelperCallBack) {

        // Account deletion sends no form fields. The only value that identifies the account is the
        // Bearer token in the header.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        String strMethodUrl = "DeleteUser";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址


        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        // Code 1 is reported as success with the Message text. As in logoutUser,
                        // no HttpVolume field is touched on any path.
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The dialog is closed and the transport error is forwarded unchanged.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 通知服务器，用户解绑定
     *
     * @param httpHelperCallBack： 回调函数
     */
    public void notifyServerUnbindUser(Boolean isLoading, final BaseActivity baseActivity, final String strDeviceName, final HttpHelperCallBack httpHelperCallBack) {

        // isLoading only controls whether the dialog is shown; both callbacks dismiss it
        // regardless. Passing null throws on unboxing.
        if (isLoading)
            baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        // There is no expiry check here, so the Bearer token is sent as it currently stands. No
        // Lng header is sent either.
        String strMethodUrl = "UnBound";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // The device is identified by the DeviceName form field, spelled with a capital D here.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .params("DeviceName", strDeviceName);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        // Code 1 reports success with the Message string; any other Code,
                        // including 0 for a missing field, goes to onError.
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failure: the dialog closes and the status, or -1, is forwarded.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 查询设备绑定项目
     *
     * @param strDeviceName：         互联网 DeviceName
     * @param httpHelperCallBack：回调函数
     */
    public void getProjectByDN(final BaseActivity baseActivity, final String strDeviceName, final HttpHelperByUser.HttpHelperCallBack httpHelperCallBack) {

        // This method never shows a dialog, so the refresh callbacks report straight to the caller
        // without dismissing anything.
        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(int iHttpCode, Object data) {
                    if (iHttpCode == 1) {
                        // The retry repeats the call with the same device name once the refreshed
                        // token is in place; the expiry check runs again on entry.
                        getProjectByDN(baseActivity, strDeviceName, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(iHttpCode, (String) data);
                    }
                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "GetProject";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // The device name is sent under the lower-case key deviceName, whereas
        // notifyServerUnbindUser uses DeviceName. Keys go out exactly as written.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .params("deviceName", strDeviceName);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // dismiss is called even though this method never showed the dialog. Whatever
                // dialog the caller opened on baseActivity is closed when the reply arrives.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",response:" + response.body());
                if (response.code() == 200) {
                    //数据解析
                    ResultBindProjectInfo mResultBindProjectInfo = gsonInfo.fromJson(response.body(), ResultBindProjectInfo.class);
                    // On Code 1, the Object passed to onSuccess is the parsed
                    // ResultBindProjectInfo itself.
                    if (mResultBindProjectInfo.getCode() == 1)                    //判断结果是否成功
                        httpHelperCallBack.onSuccess(mResultBindProjectInfo.getCode(), mResultBindProjectInfo);
                    else {                                                       //数据出错
                        // Message may be absent from the reply. The null check turns that case
                        // into an empty message instead of calling toString on null.
                        String strMsg = "";
                        if (mResultBindProjectInfo.getMessage() != null)
                            strMsg = mResultBindProjectInfo.getMessage().toString();
                        httpHelperCallBack.onError(mResultBindProjectInfo.getCode(), strMsg);
                    }
                } else {                                     //服务器异常
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {       //未请求到服务器导致的异常
                // Transport failure: the dialog closes and the status, or -1 when no response
                // arrived, is passed on.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 获取查询个人信息
     *
     * @param httpHelperCallBack：
     */
    public void getUserInfo(final BaseActivity baseActivity, final HttpHelperCallBack httpHelperCallBack) {

        // The refresh path touches no dialog, but both OkGo callbacks below dismiss the activity's
        // dialog when the reply comes back.
        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(int iHttpCode, Object data) {
                    if (iHttpCode == 1) {
                        // The retry passes the same activity and callback, so the eventual success
                        // or failure reaches the original caller.
                        getUserInfo(baseActivity, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(iHttpCode, (String) data);
                    }
                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "usercenter";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // Only the authentication headers are sent. The user whose profile is returned is
        // identified by the Bearer token.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2]);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    // The current profile is cleared as soon as a 200 arrives, before parsing.
                    // After a failed Code or an unreadable body, HttpVolume.nowUserInfo is
                    // therefore left in its cleared state rather than holding the previous
                    // profile.
                    HttpVolume.nowUserInfo.clearData();                //清空数据
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        String strHttpData = MainObject.optString("Data");
                        if (iHttpCode == 1) {
                            // The cleared object is then replaced by a new UserInfo parsed from
                            // Data. Code that kept a reference to the old object still sees the
                            // cleared copy.
                            HttpVolume.nowUserInfo = gsonInfo.fromJson(strHttpData, UserInfo.class);   //数据解析
                            // Success is not reported from this handler. loadBitmap first fetches
                            // the avatar and then calls onSuccess from its own thread, with the
                            // Code and Message captured here.
                            loadBitmap(HttpVolume.nowUserInfo.getAvatar(), httpHelperCallBack, iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the 200 body is not a JSON object; the callback gets 200
                        // and the parser's message.
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failure: the dialog closes and nowUserInfo is left untouched, since
                // clearing happens only after a 200.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * Downloads the avatar on a new thread, stores it on HttpVolume.nowUserInfo and then invokes
     * the callback on that same worker thread. Unlike the OkGo results, this onSuccess does not
     * run on the main thread, so a caller must switch threads before touching views. It never
     * calls onError: a bad URL, an I/O failure or an undecodable image all fall back to the
     * bundled user_logo drawable.
     */
    private void loadBitmap(final String Avatar, final HttpHelperByUser.HttpHelperCallBack httpHelperCallBack, final int iHttpCode, final String strHttpMsg) {
        Thread mThread = new Thread() {
            public void run() {
                super.run();
                Bitmap bitmap = null;
                try {
                    // A null or unparseable Avatar makes the URL constructor throw
                    // MalformedURLException, which takes the fallback branch below.
                    URL imgUrl = new URL(Avatar);                                          //加载网络图片
                    HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                    conn.setDoInput(true);
                    // connect performs the request. An HTTP error status makes getInputStream
                    // throw an IOException, which also ends in the fallback.
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null rather than throwing when the bytes are not an
                    // image; the null check below covers that case.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    bitmap = BitmapFactory.decodeResource(DemoApplication.getInstance().getResources(), R.drawable.user_logo);
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap = BitmapFactory.decodeResource(DemoApplication.getInstance().getResources(), R.drawable.user_logo);
                }

                // Covers the undecodable-image case, so setBitmap receives the fallback drawable
                // whenever nothing usable was downloaded.
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(DemoApplication.getInstance().getResources(), R.drawable.user_logo);
                // The bitmap is written after getUserInfo replaced nowUserInfo, so it lands on the
                // freshly parsed profile that the callback's caller will read.
                HttpVolume.nowUserInfo.setBitmap(bitmap);                              //更新后的头像数据保存
                httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);                 //执行回调函数
            }
        };
        // start returns immediately, so getUserInfo's OkGo handler finishes before the download
        // does. The caller learns of success only when the thread reaches the callback.
        mThread.start();
    }

    /**
     * 上传个人头像
     *
     * @param baseActivity：
     * @param httpHelperCallBack：
     */
    public void edUserInfo(final BaseActivity baseActivity, File nowfile, String strDisplayName, String strRemark, final HttpHelperCallBack httpHelperCallBack) {

        // Shown before the token check. The refresh callbacks dismiss it, and a successful refresh
        // re-enters the method, which shows it again.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(final int iHttpCode, Object data) {
                    baseActivity.loadingDialog.dismiss();
                    if (iHttpCode == 1) {
                        // The same file, display name and remark are resent on the retry, which
                        // repeats the token check on entry.
                        edUserInfo(baseActivity, nowfile, strDisplayName, strRemark, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(iHttpCode, (String) data);
                    }
                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "useredition";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // Passing a File as a param makes OkGo send a multipart body. DisplayName and Remark
        // travel as text parts beside the file part named file.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .params("file", nowfile)
                .params("DisplayName", strDisplayName)
                .params("Remark", strRemark);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        // Only Code and Message are read from this reply. On Code 1 the callback
                        // receives the Message string.
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A 200 body that is not a JSON object is reported with code 200 and the
                        // parser's message.
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failure: the dialog closes and the status, or -1, is forwarded.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 服务器获取已绑定项目
     *
     * @param baseActivity
     * @param httpHelperCallBack
     */
    public void getAllProjectListByFamily(final BaseActivity baseActivity, final HttpHelperBySchool.HttpHelperCallBack httpHelperCallBack) {

        // The callback parameter is HttpHelperBySchool's HttpHelperCallBack rather than this
        // class's interface, so callers must pass that type.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(final int iHttpCode, Object data) {
                    baseActivity.loadingDialog.dismiss();
                    if (iHttpCode == 1) {
                        // The retry keeps the same callback, so the final project list or error
                        // still reaches the original caller.
                        getAllProjectListByFamily(baseActivity, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(iHttpCode, (String) data);
                    }
                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "GetFamilyItems";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // No form fields are sent. The only value that identifies the requester is the Bearer
        // token.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2]);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    Log.e(TAG, httpUrl + ",onSuccess，Info:" + response.body());
                    // Gson maps the full reply onto ResultProjectInfoByFamily. On Code 1, that
                    // bean is the entity passed to onSuccess.
                    ResultProjectInfoByFamily mResultProject = gsonInfo.fromJson(response.body(), ResultProjectInfoByFamily.class);
                    if (mResultProject.getCode() == 1)                              //判断项目返回数据
                        httpHelperCallBack.onSuccess(mResultProject.getCode(), mResultProject);
                    else {                                                         //数据出错
                        // A missing Message becomes an empty string rather than a null
                        // dereference; the Code from the bean is forwarded as is.
                        String strMsg = "";
                        if (mResultProject.getMessage() != null)
                            strMsg = mResultProject.getMessage().toString();
                        httpHelperCallBack.onError(mResultProject.getCode(), strMsg);
                    }
                } else {                                     //服务器异常
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failure: the dialog closes and the status, or -1, goes to the
                // callback.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 设置推送开关
     *
     * @param baseActivity
     * @param httpHelperCallBack
     */
    public void changePushEnable(final BaseActivity baseActivity, boolean isEnable, final HttpHelperCallBack httpHelperCallBack) {

        // Shown before the token check and dismissed either by the refresh callbacks or by the
        // OkGo callbacks.
        baseActivity.loadingDialog.showAndMsg(baseActivity.getString(R.string.qing_shaohou));            //等待提示

        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(final int iHttpCode, Object data) {
                    baseActivity.loadingDialog.dismiss();
                    if (iHttpCode == 1) {
                        // isEnable is captured by the refresh callback, so the retry sends the
                        // same switch state the caller asked for.
                        changePushEnable(baseActivity, isEnable, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(iHttpCode, (String) data);
                    }

                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "ChangePush";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // AllowPush carries the boolean. OkGo stores a boolean param in its string form, so the
        // form field reads true or false.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .params("AllowPush", isEnable);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    try {
                        JSONObject MainObject = new JSONObject(response.body());
                        Log.e(TAG, httpUrl + ",onSuccess，Info:" + MainObject);
                        int iHttpCode = MainObject.optInt("Code");
                        String strHttpMsg = MainObject.optString("Message");
                        // Code 1 reports success with the Message string. Any other Code,
                        // including 0 when Code is missing, goes to onError.
                        if (iHttpCode == 1) {
                            httpHelperCallBack.onSuccess(iHttpCode, strHttpMsg);
                        } else {
                            httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failure: the dialog closes and the status, or -1, is passed on.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 获取最新APP版本
     *
     * @param baseActivity
     * @param httpHelperCallBack
     */
    public void getAPPVersionByService(final BaseActivity baseActivity, final HttpHelperCallBack httpHelperCallBack) {

        // This method shows no dialog of its own, yet the refresh callbacks and both response
        // callbacks dismiss the activity's dialog.
        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(final int iHttpCode, Object data) {
                    baseActivity.loadingDialog.dismiss();
                    if (iHttpCode == 1) {
                        getAPPVersionByService(baseActivity, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(iHttpCode, (String) data);
                    }
                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "GetAppVersions";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // Only authentication headers are sent. The installed version is not part of this request,
        // unlike CheckAppVersions.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2]);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    Log.e(TAG, httpUrl + ",onSuccess，Info:" + response.body());
                    // NewAppInfoCache is parsed from the whole body, and on Code 1 the bean itself
                    // is the onSuccess entity.
                    NewAppInfoCache mNewAppInfoCache = gsonInfo.fromJson(response.body(), NewAppInfoCache.class);
                    if (mNewAppInfoCache.getCode() == 1)                     //判断APP返回数据
                        httpHelperCallBack.onSuccess(mNewAppInfoCache.getCode(), mNewAppInfoCache);
                    else {                                                  //数据出错
                        // A missing Message becomes "", so onError always receives a non-null
                        // message on this path.
                        String strMsg = "";
                        if (mNewAppInfoCache.getMessage() != null)
                            strMsg = mNewAppInfoCache.getMessage().toString();
                        httpHelperCallBack.onError(mNewAppInfoCache.getCode(), strMsg);
                    }
                } else {                                     //服务器异常
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failure: the dialog closes and the status, or -1, is forwarded.
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * 获取最新固件升级信息
     *
     * @param context
     * @param strCode
     * @param strMCUVer
     * @param httpHelperCallBack
     */
    public void getFirmwareInfoByValue(final String lng, Context context, String strCode, String ProductType, String strMCUVer, final HttpHelperCallBack httpHelperCallBack) {

        // Neither the refresh path nor the response handlers touch a dialog; results go only to
        // the callback.
        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(int iHttpCode, Object data) {
                    if (iHttpCode == 1) {
                        // The retry forwards every argument, including lng and context, so the
                        // refreshed call sends the same firmware query.
                        getFirmwareInfoByValue(lng,context, strCode, ProductType, strMCUVer, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(iHttpCode, (String) data);
                    }
                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    httpHelperCallBack.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "GetFirmwareInfo";                                        //服务器访问路径
        // Built on the OTA base; this is the only method that uses it.
        final String httpUrl = URL_Zhiying_OTA_Server + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // Code, ProductType and McuVer are form fields and Lng is a header. All four are sent as
        // the caller passed them.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng",lng)
                .params("Code", strCode)
                .params("ProductType", ProductType)
                .params("McuVer", strMCUVer);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e(TAG, httpUrl + ",response:" + response.body());
                if (response.code() == 200) {
                    //数据解析
                    ResultFirmwareInfo mResultVersionInfo = gsonInfo.fromJson(response.body(), ResultFirmwareInfo.class);
                    if (mResultVersionInfo.getCode() == 1)                    //判断结果是否成功
                        httpHelperCallBack.onSuccess(mResultVersionInfo.getCode(), mResultVersionInfo);
                    else {                                                       //数据出错
                        // A null Message becomes "" before the error is passed on.
                        String strMsg = "";
                        if (mResultVersionInfo.getMessage() != null)
                            strMsg = mResultVersionInfo.getMessage().toString();
                        httpHelperCallBack.onError(mResultVersionInfo.getCode(), strMsg);
                    }
                } else {                                     //服务器异常
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {       //未请求到服务器导致的异常
                // Transport failure: only logged and forwarded, since this method manages no
                // dialog.
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }


    /**
     * 协调器_足点日历获取
     *
     * @param iotID
     * @param date
     * @param listener
     */
    public void GPSCalendar(final String lng, final String iotID, final String date, final HttpHelperByUser.HttpHelperCallBack listener) {

        // The callback is named listener here, but it is the same HttpHelperCallBack type; a
        // failed refresh goes straight to it.
        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(int iHttpCode, Object data) {
                    if (iHttpCode == 1) {
                        // Retries with the same lng, iotID and date once the token has been
                        // refreshed.
                        GPSCalendar(lng,iotID, date, listener);
                    } else {
                        listener.onError(iHttpCode, (String) data);
                    }
                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    listener.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "Calendar";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        Log.e(TAG, httpUrl + ", httpRequest...");
        // IotId and Date are form fields and Lng is a header. Date is sent exactly as the caller
        // formatted it.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng)
                .params("IotId", iotID)
                .params("Date", date);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e(TAG, httpUrl + ",onSuccess，Info:" + response.body());
                // A parse failure here only prints a stack trace. The outcome below depends solely
                // on the HTTP status.
                try {
                    JSONObject MainObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any HTTP 200 counts as success, whatever Code the body holds. The listener
                // receives the fixed string 调用成功 rather than data from the body.
                if (response.code() == 200) {
                    Log.e(TAG, httpUrl + ",onSuccess，Info:" + response.body());
                    listener.onSuccess(response.code(), "调用成功");
                } else {                                     //服务器异常
                    listener.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {       //未请求到服务器导致的异常
                // Transport failures go straight to the listener with the status, or -1 when no
                // response arrived; nothing is logged on this path.
                listener.onError(response.code(), response.message());
            }

        });
    }


    /**
     * 指令下发_GPS轨迹获取
     *
     * @param strLng
     * @param iotID
     * @param startDate
     * @param endDate
     * @param listener
     */
    public void GPSTrack(final String strLng, final String iotID, final String startDate, final String endDate, final HttpHelperByUser.HttpHelperCallBack listener) {

        // A failed refresh reaches the listener directly. A successful one re-enters GPSTrack with
        // the same range and device.
        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(int iHttpCode, Object data) {
                    if (iHttpCode == 1) {
                        GPSTrack(strLng, iotID, startDate, endDate, listener);
                    } else {
                        listener.onError(iHttpCode, (String) data);
                    }
                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    listener.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "Track";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        Log.e(TAG, httpUrl + ", httpRequest...");
        // Lng is sent as a form field here rather than as a header. Stime and Etime bound the
        // requested period, and Sn carries iotID.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .params("Lng", strLng)
                .params("Stime", startDate)
                .params("Etime", endDate)
                .params("Sn", iotID);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e(TAG, httpUrl + ",onSuccess，Info:" + response.body());
                if (response.code() == 200) {
                    // The whole body is mapped onto GPSMotionTrajectory and passed on with the
                    // HTTP status, 200, as the code. No service Code is checked here, so any
                    // service-level status is left in the bean's own fields.
                    GPSMotionTrajectory allPositionArr = gsonInfo.fromJson(response.body(), GPSMotionTrajectory.class);
                    Log.e(TAG, httpUrl + ",onSuccess，Info:" + response.body());
                    listener.onSuccess(response.code(), allPositionArr);
                } else {                                     //服务器异常
                    // A non-200 status delivered as success goes to onError with that status and
                    // its reason phrase.
                    listener.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {       //未请求到服务器导致的异常
                // Transport failures are forwarded without logging.
                listener.onError(response.code(), response.message());
            }

        });
    }


    /**
     * 指令下发_当前位置获取
     *
     * @param strLng
     * @param iotID
     * @param listener
     */
    public void GPSThinglocation(final String strLng, final String iotID, final HttpHelperByUser.HttpHelperCallBack listener) {

        // As in GPSTrack, the refresh path reports failures to the listener and re-enters on
        // success.
        if (HttpVolume.isTimeOutByToken()) {                                  //判断Token是否过期
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {        //刷新token
                public void onSuccess(int iHttpCode, Object data) {
                    if (iHttpCode == 1) {
                        GPSThinglocation(strLng, iotID, listener);
                    } else {
                        listener.onError(iHttpCode, (String) data);
                    }
                }

                public void onError(int iHttpCode, String strHttpMsg) {
                    listener.onError(iHttpCode, strHttpMsg);
                }
            });
            return;
        }

        String strMethodUrl = "Thinglocation";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        Log.e(TAG, httpUrl + ", httpRequest...");
        // Lng is a header here, while the device goes under Sn as in GPSTrack.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", strLng)
                .params("Sn", iotID);
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e(TAG, httpUrl + ",onSuccess，Info:" + response.body());
                if (response.code() == 200) {
                    // The body is parsed into CurrentPosition and handed to onSuccess with code
                    // 200. The service's own status is left on the bean for the caller to inspect.
                    CurrentPosition currentPosition = gsonInfo.fromJson(response.body(), CurrentPosition.class);
                    Log.e(TAG, httpUrl + ",onSuccess，Info:" + response.body());
                    listener.onSuccess(response.code(), currentPosition);
                } else {                                     //服务器异常
                    // Any other status OkGo delivers as a success is forwarded as an error with
                    // its reason phrase.
                    listener.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {       //未请求到服务器导致的异常
                listener.onError(response.code(), response.message());
            }

        });
    }

    /**
     * 执行http请求，让服务器检测最新APP版本信息
     *
     * @param baseActivity
     * @param lng
     * @param httpHelperCallBack
     */
    public void CheckAppVersions(final BaseActivity baseActivity, String lng,final HttpHelperCallBack httpHelperCallBack) {

        // Runs without a token check, so the current Bearer token is sent as it stands. No dialog
        // is shown here, though the callbacks dismiss one.
        String strMethodUrl = "CheckAppVersions";                                        //服务器访问路径
        final String httpUrl = URL_Zhiying + strMethodUrl;                     //获取完整访问地址

        String[] strParameter = HttpVolume.getHttpParameter();                                                          //接口参数（随机数，数字签名，时间戳）
        // Versions is the running app's version from BaseVolume.getVersion, and Os is the literal
        // string android. Lng is a header.
        PostRequest post = OkGo.<String>post(httpUrl)                                                                    //请求方式和请求url
                .tag(this)                                                                                                     //请求的 tag, 主要用于取消对应的请求
                .cacheMode(CacheMode.DEFAULT)
                .headers(HTTPAuthorization, HTTPBearer + HttpVolume.Access_Token)
                .headers(HTTPNonceName, strParameter[0])
                .headers(HTTPSignatureName, strParameter[1])
                .headers(HTTPTimeStampName, strParameter[2])
                .headers("Lng", lng)
                .params("Versions",BaseVolume.INSTANCE.getVersion(DemoApplication.getInstance()))
                .params("Os","android");
        //请求服务器数据
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                if (response.code() == 200) {
                    Log.e(TAG, httpUrl + ",onSuccess，Info:" + response.body());
                    // ChackappversionBean is parsed from the full reply. On Code 1 the bean
                    // becomes the onSuccess entity.
                    ChackappversionBean chackappversionBean = gsonInfo.fromJson(response.body(), ChackappversionBean.class);
                    if (chackappversionBean.getCode() == 1)                     //判断APP返回数据
                        httpHelperCallBack.onSuccess(chackappversionBean.getCode(), chackappversionBean);
                    else {                                                  //数据出错
                        // A null Message becomes "" before onError is called with the bean's Code.
                        String strMsg = "";
                        if (chackappversionBean.getMessage() != null)
                            strMsg = chackappversionBean.getMessage().toString();
                        httpHelperCallBack.onError(chackappversionBean.getCode(), strMsg);
                    }
                } else {                                     //服务器异常
                    Log.e(TAG, httpUrl + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                baseActivity.loadingDialog.dismiss();
                Log.e(TAG, httpUrl + ",onError,code:" + response.code() + "，Info:" + response.message());
            }
        });
    }
    /**
     * 网络访问回调
     */
    public interface HttpHelperCallBack {

        /**
         * iHttpCode is either the service's Code from the reply body or an HTTP status, with -1
         * when no response arrived. strHttpMsg may be the server Message, the HTTP reason phrase,
         * an exception message or a refresh error string.
         */
        public void onError(int iHttpCode, String strHttpMsg);

        /**
         * iHttpCode is 1 for replies judged by the service Code, and 200 for the GPS calls that
         * only check the HTTP status. entity is a String for the simple calls and a parsed bean
         * for the query calls, so its type depends on which method was called.
         */
        public void onSuccess(int iHttpCode, Object entity);
    }

}

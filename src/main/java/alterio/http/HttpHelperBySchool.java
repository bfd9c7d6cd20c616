/*
 * Wraps the app's signed POST calls to two remote API hosts behind one shared instance. Each
 * public method sends one request and turns the reply into a single call on the caller's
 * HttpHelperCallBack. Most methods follow the same path: optionally show the given activity's
 * loading dialog, and ask HttpVolume whether the access token has timed out. If it has, they fetch
 * a new token and re-run themselves; otherwise they take a fresh Nonce/Signature/TimeStamp triple
 * from HttpVolume.getHttpParameter and post with a Bearer header built from
 * HttpVolume.Access_Token. Replies with HTTP 200 are read either into a Gson model (list and
 * detail queries) or as a plain JSONObject (create, edit, delete, upload, download and command
 * calls), and a server Code of 1 is the only value treated as success. Every other outcome goes to
 * onError: a non-1 Code, a non-200 status, a transport failure, a JSON error or a failed token
 * refresh.
 */
package alterio.http;

import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import alterio.BaseActivity;
import alterio.data.EwayInfo;
import alterio.data.ResultBuildFloorInfo;
import alterio.data.ResultDevNetInfo;
import alterio.data.ResultEwayList;
import alterio.data.ResultModelList;
import alterio.data.ResultProjectInfo;
import alterio.data.ResultUnitInfo;
import alterio.data.ResultUnitList;

/**
 * Keeps no per-request state of its own. Everything a request needs is passed in as parameters,
 * read from HttpVolume at call time, or captured by the anonymous callbacks, so one request's
 * values never leak into another through fields.
 */
public class HttpHelperBySchool
{
    /**
     * Created on the first getInstance call and returned by every later one. Because each request
     * passes `this` to OkGo as its tag, every request made through this helper carries the same
     * tag object.
     */
    private static HttpHelperBySchool helper;
    /**
     * Shared parser for the Result* reply models. It is set only inside getInstance, in the same
     * branch as helper, so it is ready whenever code holds an instance obtained from getInstance.
     */
    private static Gson gsonInfo;      // Gson 解析

    /**
     * Used as the log tag for every Log.e line below, including successful replies, which log the
     * whole response body.
     */
    private String TAG = "HttpHelperBySchool";

    /**
     * Lazily builds the single helper and the Gson parser on first use; later calls return the
     * same object. Both statics are assigned together, so once an instance has been handed out,
     * gsonInfo is no longer null.
     */
    public static HttpHelperBySchool getInstance(){
        if (helper == null) {
            helper = new HttpHelperBySchool();
            gsonInfo = new Gson();
        }
        return helper;
    }

    /**  获取项目列表     */
    public void getAllProjectList( BaseActivity baseActivity , final HttpHelperCallBack httpHelperCallBack ){

        // baseActivity is optional: when it is null no dialog is shown, and every later dismiss is
        // guarded by the same null check, so callers without a screen can pass null and still get
        // callbacks.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // The expiry check runs before anything is built, so a stale token is replaced first. In
        // that case the actual request is made by the re-entered call, not by this one.
        if (HttpVolume.isTimeOutByToken()) {
            // The refresh is asynchronous. This call returns at the return statement below, and
            // the outcome arrives later in one of the two overrides.
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                // Called when the refresh finishes; code decides whether the original request is
                // retried or abandoned.
                @Override
                public void onSuccess(int code, Object result) {
                    // The dialog is closed before retrying because the re-entered call shows it
                    // again at its start, so each show is matched by one dismiss.
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    // Only code 1 from the refresh counts as success. For example, a refresh
                    // reporting code 1 re-runs getAllProjectList with the same activity and
                    // callback; that call checks expiry again and, if the new token is current,
                    // goes on to post.
                    if (code == 1) {
                        getAllProjectList( baseActivity, httpHelperCallBack );
                    } else {
                        // Any other refresh code ends the request: the caller gets that code, and
                        // result is cast to String to serve as the error text, so the refresh
                        // result must be a String on this path.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                // Reached when the refresh itself fails; no project list request is sent in that
                // case.
                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    // The caller sees the refresh failure's own code and text, which can differ
                    // from the server Codes and HTTP statuses that other paths report.
                    httpHelperCallBack.onError(code, result);
                }
            });
            // Ends this call; whatever request follows is made by the retry inside the refresh
            // callback.
            return;
        }

        // Fetched fresh for each request and used as three positional values: index 0 goes to
        // Nonce, 1 to Signature and 2 to TimeStamp. The array must therefore hold at least three
        // entries.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Posts with no request parameters; the reply is scoped only by the Bearer token and the
        // signed headers. The Authorization value is read from HttpVolume.Access_Token at this
        // moment, so a token refreshed just before is the one sent.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/projectlist" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .execute( new StringCallback() {

                    // OkGo calls this once a response arrives, with the body already read as a
                    // String.
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog is dismissed first on every reply path, so it is already
                        // closed before the caller's handler runs, even if that handler throws.
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // A reply reaching onSuccess is checked for status 200 again. Any other
                        // status is sent to onError with the HTTP code and reason phrase, so
                        // callers see HTTP codes as well as server Codes in onError.
                        if( response.code() == 200) {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/projectlist" + ",onSuccess，Info:"+ response.body() );

                            // The whole body is mapped into ResultProjectInfo. Its Code and
                            // Message decide the outcome, and the parsed object itself is what
                            // onSuccess receives.
                            ResultProjectInfo postInfo = gsonInfo.fromJson(response.body(), ResultProjectInfo.class);
                            // Server Code 1 is success. onSuccess then gets 1 and the
                            // ResultProjectInfo, so the caller casts result back to that type.
                            if (postInfo.getCode() == 1) {
                                httpHelperCallBack.onSuccess(postInfo.getCode(), postInfo);
                            } else {
                                // The error text starts empty and is replaced only when Message is
                                // present, so onError never receives a null message from this
                                // branch. For example, a reply with Code 3 and no Message gives
                                // onError(3, "").
                                String strError = "";
                                // toString is applied to the message, so whatever type the model
                                // holds for Message is turned into text before it reaches the
                                // caller.
                                if ( postInfo.getMessage() != null )
                                    strError = postInfo.getMessage().toString();
                                httpHelperCallBack.onError(postInfo.getCode(), strError);
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/projectlist" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Here onError carries the HTTP status, for example 500 with its
                            // reason phrase, rather than a server Code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    // OkGo's failure path. The caller gets whatever code and message OkGo's
                    // Response reports, after the dialog has been closed.
                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/projectlist" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // This is the last exit of the method; each path above ends in exactly one
                        // onSuccess or onError call.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  获取网关列表     */
    public void getAllEwayListByProjectID( BaseActivity baseActivity,int iProjectID, final HttpHelperCallBack httpHelperCallBack ){

        // Same dialog rule as the other calls: nothing is shown when baseActivity is null.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Same refresh-then-retry gate as getAllProjectList; no gateway request is made while the
        // token is timed out.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // The retry passes iProjectID unchanged. The anonymous callback can read
                        // it because it is an effectively final parameter.
                        getAllEwayListByProjectID( baseActivity, iProjectID, httpHelperCallBack );
                    } else {
                        // A refresh code other than 1 ends the request with that code and the
                        // refresh result as text.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Returns without posting; the retry above posts once the token is renewed.
            return;
        }

        // The signing triple is taken only after the token check, so a retried call signs with
        // fresh values rather than ones from the abandoned attempt.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Same signed-header pattern as getAllProjectList, with the project id added as the
        // ProjectId parameter.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/gatewaylist" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("ProjectId", iProjectID )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Only status 200 is parsed; other statuses go to onError with the HTTP
                        // code.
                        if( response.code() == 200) {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/gatewaylist" + ",onSuccess，Info:"+ response.body() );

                            // Parsed into ResultEwayList; on Code 1 the caller receives this
                            // object as result.
                            ResultEwayList postInfo = gsonInfo.fromJson(response.body(), ResultEwayList.class);
                            // Code 1 is success, exactly as for the project list; any other value
                            // goes to the else branch.
                            if (postInfo.getCode() == 1) {
                                httpHelperCallBack.onSuccess(postInfo.getCode(), postInfo);
                            } else {
                                String strError = "";
                                // Missing Message leaves the error text empty rather than null.
                                if ( postInfo.getMessage() != null )
                                    strError = postInfo.getMessage().toString();
                                httpHelperCallBack.onError(postInfo.getCode(), strError);
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/gatewaylist" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // A non-200 status is reported with the HTTP code and reason phrase.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/gatewaylist" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failures reach the caller after the dialog has been closed.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  获取楼栋列表     */
    public void getAllBuildListByProjectID( BaseActivity baseActivity,int iProjectID, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog shown only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate as above: if the token has timed out, a refresh runs first and the request is
        // made by the retry.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // Retries with the same project id once the refresh reports code 1.
                        getAllBuildListByProjectID( baseActivity, iProjectID, httpHelperCallBack );
                    } else {
                        // The cast requires the refresh result to be a String whenever the refresh
                        // code is not 1.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Nothing is posted in this call when a refresh was needed.
            return;
        }

        // Fresh Nonce, Signature and TimeStamp for this request.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Sends the same ProjectId parameter as the gateway list but to a different endpoint; the
        // reply is read as ResultBuildFloorInfo.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/buildingfloorslist" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("ProjectId", iProjectID )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Non-200 statuses bypass parsing and go straight to onError.
                        if( response.code() == 200) {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/buildingfloorslist" + ",onSuccess，Info:"+ response.body() );

                            // The parsed ResultBuildFloorInfo is handed to onSuccess whole; any
                            // selection from it is left to the caller.
                            ResultBuildFloorInfo postInfo = gsonInfo.fromJson(response.body(), ResultBuildFloorInfo.class);
                            if (postInfo.getCode() == 1) {
                                httpHelperCallBack.onSuccess(postInfo.getCode(), postInfo);
                            } else {
                                String strError = "";
                                // Empty text is used when the server gives no Message.
                                if ( postInfo.getMessage() != null )
                                    strError = postInfo.getMessage().toString();
                                httpHelperCallBack.onError(postInfo.getCode(), strError);
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/buildingfloorslist" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // HTTP status and reason phrase go to the caller on this branch.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/buildingfloorslist" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // Transport failures report OkGo's code and message.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  获取楼栋下的房间单元列表     */
    public void getAllUnitInfoListByBuildID( BaseActivity baseActivity, int iFloorID, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only with a non-null activity.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // A timed-out token is renewed before the unit list is requested.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();
                    if (code == 1) {
                        // Retries with the same iFloorID after a successful refresh.
                        getAllUnitInfoListByBuildID( baseActivity, iFloorID, httpHelperCallBack );
                    } else {
                        // A refresh code other than 1 is passed on with the result cast to String.
                        httpHelperCallBack.onError(code, (String) result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();
                    httpHelperCallBack.onError(code, result);
                }
            });
            // Returns so that only the retry posts.
            return;
        }

        // Signing values are taken per request.
        String[] strParameter = HttpVolume.getHttpParameter();

        // The id taken from the caller as iFloorID is sent under the parameter name ElemenId; the
        // name must stay exactly as the server expects it.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/elementrelationlist" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("ElemenId", iFloorID )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Anything but 200 goes to onError with the HTTP status.
                        if( response.code() == 200) {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/elementrelationlist" + ",onSuccess，Info:"+ response.body() );

                            // Parsed into ResultUnitList; onSuccess hands that object to the
                            // caller on Code 1.
                            ResultUnitList postInfo = gsonInfo.fromJson(response.body(), ResultUnitList.class);
                            if (postInfo.getCode() == 1) {
                                httpHelperCallBack.onSuccess(postInfo.getCode(), postInfo);
                            } else {
                                String strError = "";
                                // Missing Message leaves an empty error text.
                                if ( postInfo.getMessage() != null )
                                    strError = postInfo.getMessage().toString();
                                httpHelperCallBack.onError(postInfo.getCode(), strError);
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/elementrelationlist" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // HTTP failure details are forwarded unchanged.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/elementrelationlist" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure is reported after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  根据房间单元ID获取详情     */
    public void queryUnitInfoByID( BaseActivity baseActivity, int iUnitId, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only if an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate before the detail lookup.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // The retry carries the same iUnitId.
                        queryUnitInfoByID( baseActivity, iUnitId, httpHelperCallBack );
                    } else {
                        // Non-1 refresh codes abort the lookup.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Fresh signing triple for this request.
        String[] strParameter = HttpVolume.getHttpParameter();

        // The unit is chosen by the single Id parameter, unlike removeNowUnitInfo, which sends a
        // unit id under DYId.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/elementdetails" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("Id", iUnitId )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Only status 200 is parsed.
                        if( response.code() == 200) {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/elementdetails" + ",onSuccess，Info:"+ response.body() );

                            // Parsed into ResultUnitInfo, which is what onSuccess returns on Code
                            // 1.
                            ResultUnitInfo postInfo = gsonInfo.fromJson(response.body(), ResultUnitInfo.class);
                            if (postInfo.getCode() == 1) {
                                httpHelperCallBack.onSuccess(postInfo.getCode(), postInfo);
                            } else {
                                String strError = "";
                                // toString turns the model's Message into the error text; without
                                // a Message the text stays empty.
                                if ( postInfo.getMessage() != null )
                                    strError = postInfo.getMessage().toString();
                                httpHelperCallBack.onError(postInfo.getCode(), strError);
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/elementdetails" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // HTTP code and reason phrase on a non-200 reply.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/elementdetails" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure reported to the caller.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  新建房间/单元     */
    public void createNewUnitInfo( BaseActivity baseActivity, String strCreateName, int iProjectId, int iParentID, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only if an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate: a write is never sent with a timed-out token from this method.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // All four inputs, name, project, parent and callback, are replayed after
                        // the refresh.
                        createNewUnitInfo( baseActivity, strCreateName, iProjectId, iParentID, httpHelperCallBack );
                    } else {
                        // Refresh failure with a non-1 code ends the create without posting.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Returns so the create is sent at most once per successful refresh path.
            return;
        }

        // Signing values for this create request.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Sends Name, PId (the project id), ParentId and Type, with Type fixed at 2.
        // editNowUnitInfo sends the same constant.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/createelementrelation" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("Name", strCreateName )
                .params("PId", iProjectId )
                .params("ParentId", iParentID )
                .params("Type", 2 )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Non-200 replies skip parsing and go to the else branch.
                        if( response.code() == 200) {
                            // This and the other write calls skip Gson and read the reply as a
                            // plain JSONObject, since only Code and Message decide the outcome.
                            try {
                                // Throws JSONException when the body is not a JSON object, for
                                // example an HTML error page; that case lands in the catch below.
                                JSONObject jsonObject = new JSONObject(response.body());

                                Log.e(TAG, "https://api.main-host.example/api/v1/Http2/createelementrelation" + ",onSuccess，Info:"+ jsonObject );

                                // optInt returns 0 when Code is missing or not numeric, so such a
                                // reply is reported as onError(0, Message).
                                int iCode = jsonObject.optInt("Code");
                                // optString returns an empty string when Message is missing, so
                                // the text passed on is never null.
                                String strMessage = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");

                                if (iCode == 1) {
                                    // On success the caller gets the server's Message text, not a
                                    // parsed object; result is a String here.
                                    httpHelperCallBack.onSuccess(iCode, strMessage);
                                } else {
                                    // A rejected create reports the server Code and its Message.
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse failures are reported with the HTTP status, which is
                                // always 200 on this path, together with the parser's message.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/createelementrelation" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses report the HTTP code and reason phrase.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/createelementrelation" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failures go to the caller after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  更改房间/单元     */
    public void editNowUnitInfo( BaseActivity baseActivity, String strCreateName, int iProjectId, int iParentId, int iTId, int iUnitId, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate before the edit is sent.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // All six inputs are passed again after a refresh, so the retried request
                        // carries the same parameters; only the signing values are new.
                        editNowUnitInfo( baseActivity, strCreateName, iProjectId, iParentId, iTId, iUnitId, httpHelperCallBack );
                    } else {
                        // Refresh codes other than 1 abandon the edit.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Nothing is sent from this call once a refresh has started.
            return;
        }

        // Fresh signing triple for the edit.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Sends the same Name, PId, ParentId and fixed Type 2 as createNewUnitInfo, plus TId and
        // Id; Id carries iUnitId.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/editelementrelation" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("Name", strCreateName )
                .params("PId", iProjectId )
                .params("ParentId", iParentId )
                .params("Type", 2 )
                .params("TId", iTId )
                .params("Id", iUnitId )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        if( response.code() == 200) {
                            // The reply is read as a plain JSONObject, as with the create call.
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                Log.e(TAG, "https://api.main-host.example/api/v1/Http2/editelementrelation" + ",onSuccess，Info:"+ jsonObject );

                                // A missing or non-numeric Code becomes 0 and is reported through
                                // onError.
                                int iCode = jsonObject.optInt("Code");
                                String strMessage = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");

                                // Code 1 passes the server Message to onSuccess as a String.
                                if (iCode == 1) {
                                    httpHelperCallBack.onSuccess(iCode, strMessage);
                                } else {
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed body is reported with status 200 and the parser's
                                // message.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/editelementrelation" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses are reported with the HTTP code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/editelementrelation" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failures are reported after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  删除房间/单元     */
    public void removeNowUnitInfo( BaseActivity baseActivity, int iUnitId, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate before the delete is sent.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // The retry deletes the same iUnitId.
                        removeNowUnitInfo( baseActivity, iUnitId, httpHelperCallBack );
                    } else {
                        // A non-1 refresh code ends the delete.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Signing values for the delete.
        String[] strParameter = HttpVolume.getHttpParameter();

        // The unit id goes out under DYId, the name addNewEwayInfo and saveModelInfoByUnitID also
        // use for a unit id, not under Id as in queryUnitInfoByID.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/deletedelement" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("DYId", iUnitId )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Only status 200 replies are parsed.
                        if( response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                Log.e(TAG, "https://api.main-host.example/api/v1/Http2/deletedelement" + ",onSuccess，Info:"+ jsonObject );

                                // Code decides success; a missing Code reads as 0 and counts as a
                                // failure.
                                int iCode = jsonObject.optInt("Code");
                                String strMessage = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");

                                if (iCode == 1) {
                                    // On success the Message text is returned as result.
                                    httpHelperCallBack.onSuccess(iCode, strMessage);
                                } else {
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed body gives onError(200, parser message).
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/deletedelement" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses are reported with the HTTP code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/deletedelement" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure forwarded after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  新建网关     */
    public void addNewEwayInfo( BaseActivity baseActivity, EwayInfo ewayInfo, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate before the gateway is created.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // The retry is given the same EwayInfo object, so its fields are read
                        // again when the retried request is built; changes made to that object in
                        // the meantime are what gets sent.
                        addNewEwayInfo( baseActivity, ewayInfo, httpHelperCallBack );
                    } else {
                        // A non-1 refresh code ends the create.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Signing values for the gateway create.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Every field is read from ewayInfo while the request is built, so ewayInfo must be
        // non-null. Its project, LDId, LCId, DYId, name, Mac, IP and IotId values are sent as
        // separate parameters.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/creategateway" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("ProjectId", ewayInfo.getProjectId() )
                .params("LDId", ewayInfo.getLDId() )
                .params("LCId", ewayInfo.getLCId() )
                .params("DYId", ewayInfo.getDYId() )
                .params("Name", ewayInfo.getName() )
                .params("Mac", ewayInfo.getMac() )
                .params("IP", ewayInfo.getIP() )
                .params("IotId", ewayInfo.getIotId() )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Non-200 replies skip parsing.
                        if( response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                Log.e(TAG, "https://api.main-host.example/api/v1/Http2/creategateway" + ",onSuccess，Info:"+ jsonObject );

                                // Only Code and Message are used; a missing Code reads as 0, which
                                // counts as a failure.
                                int iCode = jsonObject.optInt("Code");
                                String strMessage = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");

                                if (iCode == 1) {
                                    // Success returns the server Message as a String.
                                    httpHelperCallBack.onSuccess(iCode, strMessage);
                                } else {
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed bodies are reported with status 200 and the parser's
                                // message.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/creategateway" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses are reported with the HTTP code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/creategateway" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure forwarded after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  删除当前网关     */
    public void removeNowEwayInfo( BaseActivity baseActivity, String strIotId, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate before the gateway delete.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // The retry uses the same strIotId.
                        removeNowEwayInfo( baseActivity, strIotId, httpHelperCallBack );
                    } else {
                        // Non-1 refresh codes end the delete.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Signing values for the gateway delete.
        String[] strParameter = HttpVolume.getHttpParameter();

        // The gateway is named by IotId alone, the same parameter name sendCmdToService uses for
        // its target.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/deletedgateway" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("IotId", strIotId )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Only status 200 is parsed.
                        if( response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                Log.e(TAG, "https://api.main-host.example/api/v1/Http2/deletedgateway" + ",onSuccess，Info:"+ jsonObject );

                                // Code 1 is the only success value; a missing Code reads as 0.
                                int iCode = jsonObject.optInt("Code");
                                String strMessage = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");

                                if (iCode == 1) {
                                    // Success returns the Message text.
                                    httpHelperCallBack.onSuccess(iCode, strMessage);
                                } else {
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse errors are reported with status 200.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/deletedgateway" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses are reported with the HTTP code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/deletedgateway" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure forwarded after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }


    /**  获取模型列表     */
    public void getAllModelListByProjectID( BaseActivity baseActivity,int iProjectId, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate before the model list query.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // Retries with the same iProjectId.
                        getAllModelListByProjectID( baseActivity, iProjectId, httpHelperCallBack );
                    } else {
                        // A non-1 refresh code ends the query.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Signing values for the model list.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Scoped by ProjectId; the endpoint path is used exactly as spelled, and the reply is read
        // into ResultModelList.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/GatPIdByTemplate" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("ProjectId", iProjectId )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Only status 200 is parsed.
                        if( response.code() == 200) {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/GatPIdByTemplate" + ",onSuccess，Info:"+ response.body() );

                            // On Code 1 the parsed ResultModelList itself is handed to the caller.
                            ResultModelList postInfo = gsonInfo.fromJson(response.body(), ResultModelList.class);
                            if (postInfo.getCode() == 1) {
                                httpHelperCallBack.onSuccess(postInfo.getCode(), postInfo);
                            } else {
                                String strError = "";
                                // Without a Message the error text stays empty.
                                if ( postInfo.getMessage() != null )
                                    strError = postInfo.getMessage().toString();
                                httpHelperCallBack.onError(postInfo.getCode(), strError);
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/GatPIdByTemplate" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses are reported with the HTTP code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/GatPIdByTemplate" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure forwarded after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  保存当前模型     */
    public void saveModelInfoByUnitID( BaseActivity baseActivity, int iProjectID, int iUnitID, String strModelName, String strModelContent, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate before the save.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // All four values and the callback are replayed after a refresh.
                        saveModelInfoByUnitID( baseActivity, iProjectID, iUnitID, strModelName, strModelContent, httpHelperCallBack );
                    } else {
                        // A non-1 refresh code ends the save.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Signing values for the save.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Sent to a different host from the list calls, yet still signed with the same token and
        // HttpVolume values. strModelContent goes out unchanged as the single Content parameter;
        // any structure inside it is up to the caller.
        OkGo.<String>post( "https://api.second-host.example/api/v1/Http2/CreateSceneTemplate" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("ProjectId", iProjectID )
                .params("DYId", iUnitID )
                .params("Name", strModelName )
                .params("Content", strModelContent )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Only status 200 is parsed.
                        if( response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                Log.e(TAG, "https://api.second-host.example/api/v1/Http2/CreateSceneTemplate" + ",onSuccess，Info:"+ jsonObject );

                                // Code decides the outcome; a missing Code reads as 0 and counts
                                // as a failure.
                                int iCode = jsonObject.optInt("Code");
                                String strMessage = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");

                                if (iCode == 1) {
                                    // Success returns the server Message as a String, not the
                                    // stored model.
                                    httpHelperCallBack.onSuccess(iCode, strMessage);
                                } else {
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed bodies are reported with status 200 and the parser's
                                // message.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.second-host.example/api/v1/Http2/CreateSceneTemplate" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses are reported with the HTTP code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.second-host.example/api/v1/Http2/CreateSceneTemplate" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure forwarded after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  上传数据至服务器     */
    public void pushDataToServer( BaseActivity baseActivity, String strKey, String strDataType, String data, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Unlike the other dialog-showing calls, this one goes straight to signing with no
        // token-expiry check. The request below carries no Authorization header, so only Nonce,
        // Signature and TimeStamp accompany it.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Key, Data and Type are sent exactly as given; data travels as one string parameter.
        OkGo.<String>post( "https://api.second-host.example/api/v1/Http2/UploadDataPackage" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("Key", strKey )
                .params("Data", data )
                .params("Type", strDataType )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Only status 200 is parsed.
                        if( response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                Log.e(TAG, "https://api.second-host.example/api/v1/Http2/UploadDataPackage" + ",onSuccess，Info:"+ jsonObject );

                                // A missing Code reads as 0 and is reported as a failure.
                                int iCode = jsonObject.optInt("Code");
                                String strMessage = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");

                                if (iCode == 1) {
                                    // Success returns the server Message text.
                                    httpHelperCallBack.onSuccess(iCode, strMessage);
                                } else {
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed bodies are reported with status 200.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.second-host.example/api/v1/Http2/UploadDataPackage" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses are reported with the HTTP code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.second-host.example/api/v1/Http2/UploadDataPackage" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure forwarded after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  从服务器获取数据     */
    public void downDataByServer( BaseActivity baseActivity, String strKey, String strType, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Unlike pushDataToServer, the download checks token expiry first.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // The retry uses the same Key and Type.
                        downDataByServer( baseActivity, strKey, strType, httpHelperCallBack );
                    } else {
                        // A non-1 refresh code ends the download.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Signing values for the download.
        String[] strParameter = HttpVolume.getHttpParameter();

        // Takes the same Key and Type parameter names as pushDataToServer, but is sent to the main
        // host with the Bearer header.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/TransferDataPackage" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("Key", strKey )
                .params("Type", strType )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Only status 200 is parsed.
                        if( response.code() == 200) {
                            try {
                                String resultInfo = response.body();

                                // A body that is not a JSON object throws and is reported through
                                // the catch below.
                                JSONObject jsonObject = new JSONObject(resultInfo);

                                Log.e(TAG, "https://api.main-host.example/api/v1/Http2/TransferDataPackage" + ",onSuccess，Info:"+ jsonObject );

                                // The outer Code decides the outcome; a missing Code reads as 0
                                // and goes to onError.
                                int iCode = jsonObject.optInt("Code");
                                String strMessage = jsonObject.optString("Message");

                                if (iCode == 1) {
                                    // Only the nested "Data" field of the outer "Data" object is
                                    // returned. For example, {"Code":1,"Data":{"Data":"a^b"}}
                                    // gives onSuccess(1, "a b"); an outer "Data" that is no object
                                    // throws into the JSONException path.
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    // optString returns an empty string when the inner Data is
                                    // missing, so the replace below never sees null.
                                    String strData = data.optString("Data");
                                    strData = strData.replace("^", " ");
                                    httpHelperCallBack.onSuccess(iCode, strData);
                                } else {
                                    // Failures return the outer Message; the nested Data is not
                                    // read on this branch.
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Also catches a Code-1 reply whose outer Data is not an object,
                                // reporting status 200 and the parser's message.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/TransferDataPackage" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses are reported with the HTTP code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/TransferDataPackage" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure forwarded after the dialog closes.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  根据模型ID获取模型的数据信息     */
    public void getModelInfoByID( BaseActivity baseActivity, int iModelID, final HttpHelperCallBack httpHelperCallBack ){

        // Dialog only when an activity is given.
        if ( baseActivity != null  )
            baseActivity.loadingDialog.showAndMsg("请稍后...");

        // Token gate before the model detail request.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    if (code == 1) {
                        // The retry uses the same iModelID.
                        getModelInfoByID( baseActivity, iModelID, httpHelperCallBack );
                    } else {
                        // A non-1 refresh code ends the request.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if ( baseActivity != null  )
                        baseActivity.loadingDialog.dismiss();

                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Signing values for the detail request.
        String[] strParameter = HttpVolume.getHttpParameter();

        // The model is chosen by the Id parameter on the same host used by saveModelInfoByUnitID.
        OkGo.<String>post( "https://api.second-host.example/api/v1/Http2/SceneTemplateDetails" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("Id", iModelID )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();

                        // Only status 200 is parsed.
                        if( response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                Log.e(TAG, "https://api.second-host.example/api/v1/Http2/SceneTemplateDetails" + ",onSuccess，Info:"+ jsonObject );

                                int iCode = jsonObject.optInt("Code");
                                String strMessage = jsonObject.optString("Message");
                                // optString turns a Data object or array into its JSON text, so
                                // the caller gets one String whatever shape Data has; a missing
                                // Data gives an empty string.
                                String strData = jsonObject.optString("Data");

                                // On success the model's "Data" is handed to the callback.
                                if (iCode == 1) {
                                    httpHelperCallBack.onSuccess(iCode, strData);
                                } else {
                                    // A rejected request returns the server Message, not Data.
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed bodies are reported with status 200.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.second-host.example/api/v1/Http2/SceneTemplateDetails" + ",response,code:" + response.code()+ "，Info:"+ response.message());
                            // Non-200 statuses are reported with the HTTP code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if ( baseActivity != null  )
                            baseActivity.loadingDialog.dismiss();
                        Log.e(TAG, "https://api.second-host.example/api/v1/Http2/SceneTemplateDetails" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure forwarded to the caller.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }


    /**  发送指令至服务器     */
    public void sendCmdToService( String strIotID, String strSendData, final HttpHelperCallBack httpHelperCallBack ){

        // Takes no activity, so no loading dialog is shown on any path; the refresh-and-retry flow
        // is otherwise the same as in the methods above.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if (code == 1) {
                        // The retry sends the same IotId and data.
                        sendCmdToService( strIotID, strSendData, httpHelperCallBack );
                    } else {
                        // A non-1 refresh code ends the command.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Signing values for the command.
        String[] strParameter = HttpVolume.getHttpParameter();

        JSONObject jsonItems = new JSONObject();
        try
        {
            jsonItems.put("WIFI_AP_BSSID",strSendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Items carries strSendData exactly as passed, and IotId comes from the caller unchanged.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/SetThingAttribute" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("IotId", strIotID )
                .params("Items", strSendData )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // With no dialog to close, handling starts straight at the status check.
                        if( response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                // The log line adds the IotId and the data sent, so a reply can be
                                // matched to its command.
                                Log.e(TAG, "https://api.main-host.example/api/v1/Http2/SetThingAttribute" + ",onSuccess，Info:"+ jsonObject +
                                        "\niotid："+strIotID+",data："+strSendData);

                                // Code 1 is success; a missing Code reads as 0 and goes to
                                // onError.
                                int iCode = jsonObject.optInt("Code");
                                String strMessage = jsonObject.optString("Message");
                                String strData = jsonObject.optString("Data");

                                if (iCode == 1) {
                                    // Success returns the server Message as a String.
                                    httpHelperCallBack.onSuccess(iCode, strMessage);
                                } else {
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed bodies are reported with status 200 and the parser's
                                // message.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/SetThingAttribute" + ",response,code:" + response.code()+ "，Info:"+ response.message()+
                                    "\niotid："+strIotID+",data："+strSendData );
                            // Non-200 statuses are reported with the HTTP code; the log line
                            // repeats the IotId and data.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/SetThingAttribute" + ",onError,code:" + response.code()+ "，Info:"+ response.message()+
                                "\niotid："+strIotID+",data："+strSendData );
                        // OkGo failures are logged with the command's IotId and data, then
                        // forwarded.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**  通过设备名称获取设备网络信息     */
    public void queryDevNetInfoByDevName( String strDevName, final HttpHelperCallBack httpHelperCallBack ){

        // No activity parameter and no dialog; the token gate and retry still apply.
        if (HttpVolume.isTimeOutByToken()) {
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object result) {
                    if (code == 1) {
                        // The retry looks up the same device name.
                        queryDevNetInfoByDevName( strDevName, httpHelperCallBack );
                    } else {
                        // A non-1 refresh code ends the lookup.
                        httpHelperCallBack.onError(code, (String)result);
                    }
                }

                @Override
                public void onError(int code, String result) {
                    httpHelperCallBack.onError(code, result);
                }
            });
            // Only the retry posts.
            return;
        }

        // Signing values for the lookup.
        String[] strParameter = HttpVolume.getHttpParameter();

        // The device is looked up through the deviceName parameter taken from the caller.
        OkGo.<String>post( "https://api.main-host.example/api/v1/Http2/GetThingInfo" )
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization",  "Bearer " + HttpVolume.Access_Token )
                .headers("Nonce", strParameter[0] )
                .headers("Signature", strParameter[1] )
                .headers("TimeStamp", strParameter[2] )
                .params("IotId", "" )
                .params("deviceName", strDevName )
                .execute( new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only status 200 is parsed.
                        if( response.code() == 200) {
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/GetThingInfo" + ",onSuccess，Info:"+ response.body() );

                            // Parsed into ResultDevNetInfo; on Code 1 that object is the result.
                            ResultDevNetInfo postInfo = gsonInfo.fromJson(response.body(), ResultDevNetInfo.class);
                            if (postInfo.getCode() == 1) {
                                httpHelperCallBack.onSuccess(postInfo.getCode(), postInfo);
                            } else {
                                String strError = "";
                                // Missing Message leaves an empty error text.
                                if ( postInfo.getMessage() != null )
                                    strError = postInfo.getMessage().toString();
                                httpHelperCallBack.onError(postInfo.getCode(), strError);
                            }
                        } else {
                            // A non-200 status uses the same log label as the failure path below
                            // but is still reported with its HTTP code.
                            Log.e(TAG, "https://api.main-host.example/api/v1/Http2/GetThingInfo" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG, "https://api.main-host.example/api/v1/Http2/GetThingInfo" + ",onError,code:" + response.code()+ "，Info:"+ response.message());
                        // OkGo failure forwarded to the caller.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**
     * The single reply channel for every method here; each request ends in exactly one of its two
     * calls. The code passed to onError may be a server Code, an HTTP status or a token-refresh
     * code, so the number alone does not show which step failed.
     */
    public interface HttpHelperCallBack{
        /**
         * code is always 1. result is a parsed Result* object for the list and detail queries, the
         * server Message for write and command calls, and a Data string for downDataByServer and
         * getModelInfoByID.
         */
        void onSuccess(int code, Object result);
        /**
         * result is the error text: the server Message, an HTTP reason phrase, a JSON parser
         * message or the token-refresh text, depending on where the failure happened.
         */
        void onError(int code, String result);
    }
}

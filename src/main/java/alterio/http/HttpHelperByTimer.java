/*
 * Sends the app's timer and scene requests to the server and hands each outcome to a
 * caller-supplied HttpHelperCallBack. Every public request method follows the same path. It shows
 * the activity's loading dialog and asks HttpVolume whether the access token has expired; if it
 * has, it fetches a new token and calls itself again with the same arguments. Otherwise it reads a
 * nonce, signature and timestamp from HttpVolume, posts form parameters through OkGo with those
 * values and the bearer token as headers, dismisses the dialog and reports the result. The two
 * list calls parse the reply into data classes with a shared Gson instance, while the four write
 * calls read only the Code and Message fields with JSONObject.
 */
package alterio.http;

import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import alterio.BaseActivity;
import alterio.data.ResultSceneByGrade;
import alterio.data.ResultTimerListInfo;

/**
 * Keeps no per-request fields; each call's arguments live only in the anonymous callbacks it
 * creates, so one shared instance serves every caller.
 */
public class HttpHelperByTimer {
    /**
     * Created lazily by getInstance and reused afterwards; because it is also the OkGo tag of
     * every request below, all requests started here carry one and the same tag.
     */
    private static HttpHelperByTimer helper;
    /**
     * Assigned only inside getInstance, in the same step as the singleton, so the two list
     * methods, which parse with it, rely on the instance having been obtained through getInstance.
     */
    private static Gson gsonInfo;
    /**
     * Log tag; every log line in this class goes out at error level, whether the call succeeded or
     * failed.
     */
    private String TAG = HttpHelperByTimer.class.getSimpleName();

    /**
     * Builds the helper and the Gson parser on the first call only; later calls skip the block and
     * return the same object, so the parser is built once.
     */
    public static HttpHelperByTimer getInstance() {
        if (helper == null) {
            //单例
            helper = new HttpHelperByTimer();
            //Gson解析
            gsonInfo = new Gson();
        }
        return helper;
    }

    /**
     * 获取定时器列表，只保留类型与SType相同的定时器
     *
     * @param baseActivity
     * @param SType
     * @param PId
     * @param LDId
     * @param LCId
     * @param DYId
     */
    public void getTimerListByValue(final BaseActivity baseActivity, final int SType, final int PId, final int LDId, final int LCId, final int DYId, final HttpHelperCallBack httpHelperCallBack) {
        // The dialog belongs to the caller's activity; a null activity is allowed and means no
        // dialog is shown or dismissed on any of the paths below.
        if (baseActivity != null) {
            baseActivity.loadingDialog.showAndMsg("请稍后...");
        }
        //检查令牌是否有效
        if (HttpVolume.isTimeOutByToken()) {
            // An expired token is renewed before anything is sent; the request itself is not
            // started on this pass, and the retry below starts it once renewal reports code 1.
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object message) {
                    // The dialog is dismissed before retrying because the retried call shows it
                    // again at its start, which keeps each show paired with one dismiss.
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    if (code == 1) {
                        // Re-enters with the original arguments, so the filter value SType and all
                        // four ids reach the retried request unchanged; the retry checks the token
                        // again before posting.
                        getTimerListByValue(baseActivity, SType, PId, LDId, LCId, DYId, httpHelperCallBack);
                    } else {
                        // Any renewal code other than 1 reaches the caller as a failure carrying
                        // that code, with the renewal message cast to String.
                        httpHelperCallBack.onError(code, (String) message);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    // A renewal failure ends the call here; no timer request is posted at all.
                    httpHelperCallBack.onError(code, message);
                }
            });
            // Returning keeps the request from going out with the expired token while renewal is
            // still pending.
            return;
        }
        String httpKey = "https://www.service-host.example/api/v1/Http2/GetScenarioPlanningTask";//定时器
        // Read at index 0, 1 and 2 for the Nonce, Signature and TimeStamp headers, so the array
        // must hold at least three entries.
        String[] httpParameter = HttpVolume.getHttpParameter();
        // Posts all five values as form parameters, zeros included, so every key reaches the
        // server on each call; the reply arrives in one of the two callback methods below.
        OkGo.<String>post(httpKey)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", httpParameter[0])
                .headers("Signature", httpParameter[1])
                .headers("TimeStamp", httpParameter[2])
                .params("SType", SType)
                .params("PId", PId)
                .params("LDId", LDId)
                .params("LCId", LCId)
                .params("DYId", DYId)
                .execute(new StringCallback() {
                    // Even on this path the HTTP status is checked below; any status other than
                    // 200 is reported through onError with that status instead of being parsed.
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dismissed before any outcome is reported, so the caller's callback
                        // always runs with the dialog already closed.
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求成功获取返回体
                        if (response.code() == 200) {
                            // The whole reply body is logged before it is parsed.
                            Log.e(TAG, httpKey + ",onSuccess，Info:" + response.body());
                            //返回信息
                            ResultTimerListInfo timerListInfo = gsonInfo.fromJson(response.body(), ResultTimerListInfo.class);
                            // Only entries whose SType equals the requested SType are kept. For
                            // example, asking for SType 2 when the server returns types 1, 2 and 2
                            // passes on a list of two items.
                            // A failure reply may carry no list at all.
                            List<ResultTimerListInfo.DataBean> timerList = new ArrayList<>();
                            if (timerListInfo.getData() != null) for (ResultTimerListInfo.DataBean dataBean : timerListInfo.getData()) {
                                if (dataBean.getSType() == SType) {
                                    timerList.add(dataBean);
                                }
                            }
                            // The filter has already run by this point, but its list is used only
                            // when the server's Code is 1; any other Code discards the list and
                            // reports the server message instead.
                            if (timerListInfo.getCode() == 1) {
                                // The caller receives the filtered List as the Object argument and
                                // has to cast it back to a list of DataBean; the code passed along
                                // is always 1 on this branch.
                                httpHelperCallBack.onSuccess(timerListInfo.getCode(), timerList);
                            } else {
                                // Starts empty so onError gets an empty string rather than null
                                // when the reply omits Message; a present value is turned into
                                // text with toString, whatever its declared type.
                                String message = "";
                                if (timerListInfo.getMessage() != null) {
                                    message = timerListInfo.getMessage().toString();
                                }
                                httpHelperCallBack.onError(timerListInfo.getCode(), message);
                            }
                        } else {
                            // A status other than 200 is reported with the HTTP status and reason
                            // phrase, so the int passed to onError may be an HTTP status rather
                            // than the server's Code.
                            Log.e(TAG, httpKey + ",onError,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求失败
                        Log.e(TAG, httpKey + ",onError,code:" + response.code() + "，Info:" + response.message());
                        // The failed response's code and message are handed to the caller as they
                        // are.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**
     * 获取到某类场景-查找
     *
     * @param baseActivity
     * @param SType
     * @param PId
     * @param LDId
     * @param LCId
     * @param DYId
     */
    public void getSceneListByValue(final BaseActivity baseActivity, final int SType, final int PId, final int LDId, final int LCId, final int DYId, final HttpHelperCallBack httpHelperCallBack) {
        // Takes the same token and dialog steps as getTimerListByValue; only the endpoint and what
        // is handed to the caller differ.
        if (baseActivity != null) {
            baseActivity.loadingDialog.showAndMsg("请稍后...");
        }
        //检查令牌是否有效
        if (HttpVolume.isTimeOutByToken()) {
            // Renews the token first; on renewal code 1 the method reruns itself with the same
            // five values, otherwise the caller receives the renewal failure.
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    if (code == 1) {
                        getSceneListByValue(baseActivity, SType, PId, LDId, LCId, DYId, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(code, (String) message);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    httpHelperCallBack.onError(code, message);
                }
            });
            // Nothing is posted on this pass; the retry posts once a new token is in place.
            return;
        }
        // The same five form values as the timer list call are posted, SType included, but the
        // reply is not filtered here; whatever the server returns is passed on whole.
        String httpKey = "https://www.service-host.example/api/v1/Http2/GetSmartSceneList";//场景列表
        String[] httpParameter = HttpVolume.getHttpParameter();
        OkGo.<String>post(httpKey)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", httpParameter[0])
                .headers("Signature", httpParameter[1])
                .headers("TimeStamp", httpParameter[2])
                .params("SType", SType)
                .params("PId", PId)
                .params("LDId", LDId)
                .params("LCId", LCId)
                .params("DYId", DYId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求成功获取返回体
                        if (response.code() == 200) {
                            Log.e(TAG, httpKey + ",onSuccess，Info:" + response.body());
                            //返回信息
                            ResultSceneByGrade sceneByTypes = gsonInfo.fromJson(response.body(), ResultSceneByGrade.class);
                            // Only the server's Code decides success; a 200 reply with any Code
                            // other than 1 becomes an onError carrying that Code.
                            if (sceneByTypes.getCode() == 1) {
                                // Hands over the whole parsed ResultSceneByGrade rather than its
                                // inner data, so the caller casts the Object to that class.
                                httpHelperCallBack.onSuccess(sceneByTypes.getCode(), sceneByTypes);
                            } else {
                                // Empty when the reply has no Message, so the caller always gets a
                                // non-null string on this branch.
                                String message = "";
                                if (sceneByTypes.getMessage() != null) {
                                    message = sceneByTypes.getMessage().toString();
                                }
                                httpHelperCallBack.onError(sceneByTypes.getCode(), message);
                            }
                        } else {
                            Log.e(TAG, httpKey + ",onError,code:" + response.code() + "，Info:" + response.message());
                            // Non-200 status: reported with the HTTP status in place of a server
                            // Code.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求失败
                        Log.e(TAG, httpKey + ",onError,code:" + response.code() + "，Info:" + response.message());
                        // The failed response's code and message go to the caller unchanged.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**
     * 新增 定时器
     *
     * @param baseActivity
     */
    public void setTimerInfoByValue(final BaseActivity baseActivity, final ResultTimerListInfo.DataBean timerInfoCache, final HttpHelperCallBack httpHelperCallBack) {
        // Creates a timer on the server from the fields of timerInfoCache; the bean must be
        // non-null because its getters are read when the request is built.
        if (baseActivity != null) {
            baseActivity.loadingDialog.showAndMsg("请稍后...");
        }
        //检查令牌是否有效
        if (HttpVolume.isTimeOutByToken()) {
            // On renewal code 1 the same bean is resent through a fresh call; its fields are read
            // only when the request is built, so changes made to it while the token renews are
            // what gets posted.
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    if (code == 1) {
                        setTimerInfoByValue(baseActivity, timerInfoCache, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(code, (String) message);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    httpHelperCallBack.onError(code, message);
                }
            });
            // Returning here means the create request is sent only by the retry, never with the
            // expired token.
            return;
        }
        // Sends SType, Cron, the four ids, Enabled and SceneName; no Id is included, unlike the
        // update, delete and switch calls below, which each send one.
        String httpKey = "https://www.service-host.example/api/v1/Http2/SetScenarioPlanningTask";//新增定时器
        String[] httpParameter = HttpVolume.getHttpParameter();
        // Cron takes its value from getCronContent, and Enabled is posted from the bean's boolean.
        OkGo.<String>post(httpKey)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", httpParameter[0])
                .headers("Signature", httpParameter[1])
                .headers("TimeStamp", httpParameter[2])
                .params("SType", timerInfoCache.getSType())
                .params("Cron", timerInfoCache.getCronContent())
                .params("PId", timerInfoCache.getPId())
                .params("LDId", timerInfoCache.getLDId())
                .params("LCId", timerInfoCache.getLCId())
                .params("DYId", timerInfoCache.getDYId())
                .params("Enabled", timerInfoCache.isEnabled())
                .params("SceneName", timerInfoCache.getSceneName())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求成功获取返回体
                        if (response.code() == 200) {
                            // The reply is read as a raw JSON object instead of through Gson; a
                            // body that is not a JSON object throws JSONException and is reported
                            // in the catch below.
                            try {
                                JSONObject object = new JSONObject(response.body());
                                Log.e(TAG, httpKey + ",onSuccess，Info:" + object);
                                // optInt gives 0 when Code is missing or not a number, so such a
                                // reply falls to onError with code 0; optString likewise gives an
                                // empty string for a missing Message.
                                int code = object.optInt("Code");
                                String message = object.optString("Message");
                                object.optString("Data");
                                if (code == 1) {
                                    // On success the caller receives the server's Message string
                                    // as the Object, not any created record.
                                    httpHelperCallBack.onSuccess(code, message);
                                } else {
                                    httpHelperCallBack.onError(code, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure is reported with the HTTP status, which is 200
                                // on this path, and the exception text as the message.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, httpKey + ",response,code:" + response.code() + "，Info:" + response.message());
                            // Statuses other than 200 reach the caller with the HTTP status and
                            // reason phrase.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求失败
                        Log.e(TAG, httpKey + ",onError,code:" + response.code() + "，Info:" + response.message());
                        // The failed response's code and message go to the caller unchanged.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**
     * 删除定时器
     *
     * @param baseActivity
     * @param timerInfoCache
     */
    public void deleteTimerInfoByValue(final BaseActivity baseActivity, final ResultTimerListInfo.DataBean timerInfoCache, final HttpHelperCallBack httpHelperCallBack) {
        // Deletes the timer identified by timerInfoCache; only its Id is read, so the bean's other
        // fields play no part in this call.
        if (baseActivity != null) {
            baseActivity.loadingDialog.showAndMsg("请稍后...");
        }
        //检查令牌是否有效
        if (HttpVolume.isTimeOutByToken()) {
            // On renewal code 1 the delete is retried with the same bean and callback; any other
            // outcome ends with onError.
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    if (code == 1) {
                        deleteTimerInfoByValue(baseActivity, timerInfoCache, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(code, (String) message);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    httpHelperCallBack.onError(code, message);
                }
            });
            // No delete is sent until the token has been renewed.
            return;
        }
        // Only Id is posted, and the reply is handled exactly like the create call, so success
        // hands the caller the server's Message.
        String httpKey = "https://www.service-host.example/api/v1/Http2/DelScenarioPlanningTask";//删除定时器
        String[] httpParameter = HttpVolume.getHttpParameter();
        OkGo.<String>post(httpKey)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", httpParameter[0])
                .headers("Signature", httpParameter[1])
                .headers("TimeStamp", httpParameter[2])
                .params("Id", timerInfoCache.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求成功获取返回体
                        if (response.code() == 200) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                Log.e(TAG, httpKey + ",onSuccess，Info:" + object);
                                // A missing Code reads as 0 and is treated as failure, as in the
                                // create call.
                                int code = object.optInt("Code");
                                String message = object.optString("Message");
                                object.optString("Data");
                                if (code == 1) {
                                    httpHelperCallBack.onSuccess(code, message);
                                } else {
                                    httpHelperCallBack.onError(code, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Reported with the HTTP status, 200 here, and the parse error
                                // text.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, httpKey + ",response,code:" + response.code() + "，Info:" + response.message());
                            // A non-200 status reaches the caller with its reason phrase.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求失败
                        Log.e(TAG, httpKey + ",onError,code:" + response.code() + "，Info:" + response.message());
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**
     * 更新定时器
     *
     * @param baseActivity
     * @param timerInfoCache
     * @param httpHelperCallBack
     */
    public void updateTimerInfoByValue(final BaseActivity baseActivity, final ResultTimerListInfo.DataBean timerInfoCache, final HttpHelperCallBack httpHelperCallBack) {
        // Changes an existing timer from the bean; only Cron, Enabled, SceneName and Id are read,
        // so SType and the four ids held in the bean are not posted.
        if (baseActivity != null) {
            baseActivity.loadingDialog.showAndMsg("请稍后...");
        }
        //检查令牌是否有效
        if (HttpVolume.isTimeOutByToken()) {
            // On renewal code 1 the update reruns with the same bean, whose fields are read only
            // when that retry builds its request.
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    if (code == 1) {
                        updateTimerInfoByValue(baseActivity, timerInfoCache, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(code, (String) message);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    httpHelperCallBack.onError(code, message);
                }
            });
            // The update is posted only by the retry, after renewal.
            return;
        }
        // Four form values are posted: Cron, Enabled, SceneName and Id.
        String httpKey = "https://www.service-host.example/api/v1/Http2/UpdateScenarioPlanningTask";//定时器-数据更新
        String[] httpParameter = HttpVolume.getHttpParameter();
        OkGo.<String>post(httpKey)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", httpParameter[0])
                .headers("Signature", httpParameter[1])
                .headers("TimeStamp", httpParameter[2])
                .params("Cron", timerInfoCache.getCronContent())
                .params("Enabled", timerInfoCache.isEnabled())
                .params("SceneName", timerInfoCache.getSceneName())
                .params("Id", timerInfoCache.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求成功获取返回体
                        if (response.code() == 200) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                Log.e(TAG, httpKey + ",onSuccess，Info:" + object);
                                // A missing or non-numeric Code becomes 0 and goes to onError.
                                int code = object.optInt("Code");
                                String message = object.optString("Message");
                                object.optString("Data");
                                if (code == 1) {
                                    // Success hands the caller the server's Message string as the
                                    // Object.
                                    httpHelperCallBack.onSuccess(code, message);
                                } else {
                                    httpHelperCallBack.onError(code, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not a JSON object is reported with HTTP status
                                // 200 and the exception text.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, httpKey + ",response,code:" + response.code() + "，Info:" + response.message());
                            // A non-200 status reaches the caller with its reason phrase.
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求失败
                        Log.e(TAG, httpKey + ",onError,code:" + response.code() + "，Info:" + response.message());
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**
     * 定时器开关
     *
     * @param baseActivity
     * @param iCtrType          控制类型
     * @param iSType            定时器类型
     * @param iGradeID          ID
     * @param iTimerEnable      打开或关闭
     * @param httpHelperCallBack
     */
    public void updateTimerEnableByGrade(final BaseActivity baseActivity, final int iCtrType, final int iSType, final int iGradeID, final boolean iTimerEnable, final HttpHelperCallBack httpHelperCallBack) {
        // Switches timers on or off from plain values instead of a bean, posting iCtrType as
        // CType, iSType as SType, iGradeID as Id and iTimerEnable as Enabled.
        if (baseActivity != null) {
            baseActivity.loadingDialog.showAndMsg("请稍后...");
        }
        //检查令牌是否有效
        if (HttpVolume.isTimeOutByToken()) {
            // On renewal code 1 the same four values and callback are passed to a fresh call,
            // which checks the token again before posting.
            HttpVolume.getNewToken(new HttpVolume.GetNewTokenCallBack() {
                @Override
                public void onSuccess(int code, Object message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    if (code == 1) {
                        updateTimerEnableByGrade(baseActivity, iCtrType, iSType, iGradeID, iTimerEnable, httpHelperCallBack);
                    } else {
                        httpHelperCallBack.onError(code, (String) message);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (baseActivity != null) {
                        baseActivity.loadingDialog.dismiss();
                    }
                    httpHelperCallBack.onError(code, message);
                }
            });
            // Nothing is sent until renewal completes.
            return;
        }
        // The reply is handled like the other write calls: Code 1 means success and the server's
        // Message is passed on.
        String httpKey = "https://www.service-host.example/api/v1/Http2/ChangeScenarioPlanningStatus";//定时器开关
        String[] httpParameter = HttpVolume.getHttpParameter();
        OkGo.<String>post(httpKey)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Authorization", "Bearer " + HttpVolume.Access_Token)
                .headers("Nonce", httpParameter[0])
                .headers("Signature", httpParameter[1])
                .headers("TimeStamp", httpParameter[2])
                .params("CType", iCtrType)
                .params("SType", iSType)
                .params("Id", iGradeID)
                .params("Enabled", iTimerEnable)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求成功获取返回体
                        if (response.code() == 200) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                Log.e(TAG, httpKey + ",onSuccess，Info:" + object);
                                // optInt gives 0 for a missing Code, which lands in onError.
                                int code = object.optInt("Code");
                                String message = object.optString("Message");
                                object.optString("Data");
                                if (code == 1) {
                                    httpHelperCallBack.onSuccess(code, message);
                                } else {
                                    httpHelperCallBack.onError(code, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The parse error text is reported along with HTTP status 200.
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, httpKey + ",response,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (baseActivity != null) {
                            baseActivity.loadingDialog.dismiss();
                        }
                        //请求失败
                        Log.e(TAG, httpKey + ",onError,code:" + response.code() + "，Info:" + response.message());
                        // The failed response's code and message go to the caller unchanged.
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }

    /**
     * The Object given to onSuccess depends on the call: the filtered List of DataBean for the
     * timer list, the whole ResultSceneByGrade for the scene list, and the server's Message string
     * for the four write calls.
     */
    public interface HttpHelperCallBack {
        void onSuccess(int code, Object object);

        /**
         * The code may be a server Code, a token-renewal code or an HTTP status, depending on
         * where the failure happened; the message is the matching text, or an empty string when
         * the server reply had no Message.
         */
        void onError(int code, String message);
    }
}

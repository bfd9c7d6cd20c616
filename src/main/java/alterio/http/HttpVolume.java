/*
 * Holds the app's HTTP endpoint addresses and its login state, which is shared as static fields,
 * along with helpers for signing requests and refreshing the token. getHttpParameter, or its
 * variant with a different salt, builds a nonce, a SHA-1 signature and a timestamp that requests
 * carry as form parameters. getSha1 and bytesToHexString turn bytes into lowercase hex.
 * isTimeOutByToken compares the clock with Access_Token_Time. getNewToken posts the stored refresh
 * token, writes the new tokens and their expiry values back into the statics, and reports through
 * GetNewTokenCallBack.
 */
package alterio.http;

import android.util.Log;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import alterio.data.UserInfo;

public class HttpVolume {
    /**
     * Most endpoint constants below append a path to BASE_URL; only PushData_Server, GetMode_ByID
     * and SaveMode_ByID are built on BASE_URL_HTTP, so changing either base moves exactly its own
     * group.
     */
    public static final String BASE_URL = "https://www.api-cloud.example/api/v1/Http2/";
    public static final String BASE_URL_HTTP = "https://demo-cloud.example/api/v1/Http2/";
    public static final String HTTPS_URL = "https://downloads.example/";

    /**
     * Process-wide login state kept in mutable statics; getNewToken overwrites the four token
     * fields below whenever a refresh succeeds.
     */
    public static UserInfo nowUserInfo = new UserInfo();
    public static String NowLogin_Phone = "";
    public static int iNowLoginType = 0;   //当前登录成功的用户类型！
    public static int iUID = 0;
    public static String Access_Token="";
    /**
     * Compared directly with System.currentTimeMillis(), so it acts as an epoch-millisecond
     * expiry; the initial 0 makes every check report the token as expired until a refresh stores a
     * server value.
     */
    public static long Access_Token_Time=0;
    /**
     * Sent as refreshToken by getNewToken; a null or empty value makes the refresh fail with -999
     * before any request is built.
     */
    public static String Refresh_Toek="";
    public static long Refresh_Toek_Time=0;


    public static final boolean isLocalNetWork = false;//切换本地IP方便使用！

    public static String strKeyTest = "";   //初始数据为空：

    public static final String productKey = "YOUR_PRODUCT_KEY";
    public static final String pureproductKey = "YOUR_PURE_PRODUCT_KEY";

    public static final String Query_DevNet_Info = BASE_URL + "GetThingInfo";

    /***
     * TODO：获取当前APP最新版本固件版本号
     */
    public static final String Get_APP_Version = BASE_URL + "GetAppVersions";

    /***
     * TODO：系统提交客户的反馈信息
     */
    public static final String PushData_Server = BASE_URL_HTTP + "UploadDataPackage";

    /***
     * TODO：APP下载服务器更新包
     */
    public static final String DownData_Server = BASE_URL + "TransferDataPackage";

    public static final String CheckAppVersions = BASE_URL + "CheckAppVersions";




    /***
     * TODO：APP获取最新固件版本号
     */
    public static final String Get_Firmware_Info = BASE_URL + "GetFirmwareInfo";

    /***
     * TODO：发送命令到服务器
     */
    public static final String SendCMD_To_Server = BASE_URL + "SetThingAttribute";

    /***
     * TODO：从服务器获取房间列表或联动列表
     */
    public static final String Get_Scene_List = BASE_URL + "GetSmartSceneList";

    /***
     * TODO：从服务器获取定时任务列表或定时任务参数
     */
    public static final String Get_Timer_List = BASE_URL + "GetScenarioPlanningTask";

    /***
     * TODO：把新的定时任务添加到服务器
     */
    public static final String Set_Timer = BASE_URL + "SetScenarioPlanningTask";

    /***
     * TODO：删除一个定时任务
     */
    public static final String Delete_Timer = BASE_URL + "DelScenarioPlanningTask";

    /***
     * TODO：修改一个已经存在的定时任务
     */
    public static final String Update_Timer = BASE_URL + "UpdateScenarioPlanningTask";

    /***
     * TODO：修改一个定时器是否可用
     */
    public static final String Update_Timer_Enable_Grade = BASE_URL + "ChangeScenarioPlanningStatus";

    /***
     * TODO：用户退出登录
     */
    public static final String Logout_User = BASE_URL + "logout";

    /***
     * TODO：开放免登陆更改密码功能
     */
    public static final String Find_Pwd = BASE_URL + "retrievepassword";

    /***
     * TODO：发送短信验证码
     */
    public static final String Get_Code_SMS = BASE_URL + "sendsms";
    /***
     * TODO：注册New_User
     */
    public static final String Register_User = BASE_URL + "register";
    /***
     * TODO：登录Login_User
     */
    public static final String Login_User = BASE_URL + "login";
    /***
     * TODO：登录授权码是否有效！跟刷新用户信息相同！
     */
    public static final String User_Info = BASE_URL + "usercenter";


/**********************************************以下是IOT项目的所有分区URL地址***************************************************************************************/

    /***
     * TODO：电费：2.1 获取项目进度列表
     */
    public static final String GetProject = BASE_URL + "GetProject";

    /***
     * TODO：获取楼栋（根据项目ID）
     */
    public static final String GetBuildList_ByProjectID = BASE_URL + "buildingfloorslist";

    /***
     * TODO：单元信息：4.1 获取单元信息（根据楼栋ID）
     */
    public static final String GetUnitInfoList_ByBuildID = BASE_URL + "elementrelationlist";

    /***
     * TODO：修改单元/楼栋信息
     */
    public static final String Edit_UnitInfo = BASE_URL + "editelementrelation";

    /***
     * TODO：添加新的单元信息（楼栋和单元）
     */
    public static final String Add_New_UnitInfo = BASE_URL + "createelementrelation";

    /***
     * TODO：删除楼栋或单元
     */
    public static final String Remove_UnitInfo = BASE_URL + "deletedelement";

    /***
     * TODO：根据编号获取楼栋或单元的详情
     */
    public static final String QueryUnitInfo_ByID = BASE_URL + "elementdetails";

    /***
     * TODO：5.2 获取网关（根据项目id与单元ID）
     */
    public static final String GetEwayList_ByProjectID = BASE_URL + "gatewaylist";

    /***
     * TODO：创建网关或修改网关信息
     */
    public static final String Add_New_Eway = BASE_URL + "creategateway";

    /***
     * TODO：删除网关
     */
    public static final String Remove_EwayInfo = BASE_URL + "deletedgateway";

    /***
     * TODO：获取项目模板（节能模板与校园模板）
     */
    public static final String GetModelList_ByProjectID = BASE_URL + "GatPIdByTemplate";

    /***
     * TODO：根据模板ID获取模板信息
     */
    public static final String GetMode_ByID = BASE_URL_HTTP + "SceneTemplateDetails";

    /***
     * TODO：保存模板信息，创建节能与校园模板
     */
    public static final String SaveMode_ByID = BASE_URL_HTTP + "CreateSceneTemplate";

    /***
     * TODO：admin: 2.1 获取项目列表（学校项目含所有项目）
     */
    public static final String GetSchool_AllProject = BASE_URL + "projectlist";
    /***
     * TODO：family: 3.2 获取所有的项目
     */
    public static final String GetFamily_AllProject = BASE_URL + "GetFamilyItems";

    /***
     * TODO：refresh the access token
     */
    public static final String Get_New_Token = BASE_URL + "refreshtoken";

    /***
     * TODO：delete the user
     */
    public static final String Delete_User = BASE_URL + "DeleteUser";

    /***
     * TODO：unbind the user
     */
    public static final String Unbind_User = BASE_URL + "UnBound";

    /***
     * TODO：to change current user password
     */
    public static final String Change_Pwd = BASE_URL + "changepassword";

    /***
     * TODO：to edit user type and user name info
     */
    public static final String User_Info_Edit = BASE_URL + "useredition";

    /***
     * TODO：to change current user push enable
     */
    public static final String Change_Push_Enable = BASE_URL + "ChangePush";



/***********************************HTTP请求常用方法汇总***********************************************/

    //TODO：标准签名算法：
    public static String[] getHttpParameter() {
        // Returns {nonce, signature, timestamp} in that order, which is the order getNewToken
        // reads as indexes 0, 1 and 2.
        String[] NonceAndSignature = new String[3];
        Random r = new SecureRandom();
        // nextInt(9999) yields 0 to 9998, written as plain decimal without padding, so the nonce
        // has one to four digits.
        int i = r.nextInt(9999);
        String strNonce = "" + i;
        String strSignature = "";
        String strTimeStamp = "" + System.currentTimeMillis();
        String[] sortTmp = new String[3];
        sortTmp[0] = strTimeStamp;
        sortTmp[1] = strNonce;
        sortTmp[2] = "YOUR_SIGNATURE_SALT";
        // Arrays.sort orders the three strings lexicographically, not numerically; for example a
        // timestamp "1234567890123" sorts before a nonce "42" because '1' precedes '4', so the
        // hashed text depends on the string order and not on the order of assignment.
        Arrays.sort(sortTmp);
        for (int n = 0; n < 3; n++)
            strSignature = strSignature + sortTmp[n];
        try {
            // If SHA-1 is unavailable, the exception is only printed and strSignature keeps the
            // unhashed concatenation, which is then returned as the signature.
            strSignature = getSha1(strSignature.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        NonceAndSignature[0] = strNonce;
        NonceAndSignature[1] = strSignature;
        NonceAndSignature[2] = strTimeStamp;
        // Logs all three values, including the signature, at error level on every call.
        for (String s : NonceAndSignature) {
            Log.e(TAG, "getHttpParameter: " + s);
        }
        return NonceAndSignature;   //Nonce、Hash后的Signature和时间戳
    }

    /**
     * Uses the same algorithm as getHttpParameter with only the salt string changed, so any change
     * to the signing steps has to be made in both methods.
     */
    public static String[] getHttpParameterpure() {
        String[] NonceAndSignature = new String[3];
        Random r = new SecureRandom();
        int i = r.nextInt(9999);
        String strNonce = "" + i;
        String strSignature = "";
        String strTimeStamp = "" + System.currentTimeMillis();
        String[] sortTmp = new String[3];
        sortTmp[0] = strTimeStamp;
        sortTmp[1] = strNonce;
        sortTmp[2] = "YOUR_PURE_SIGNATURE_SALT";
        Arrays.sort(sortTmp);
        for (int n = 0; n < 3; n++)
            strSignature = strSignature + sortTmp[n];
        try {
            strSignature = getSha1(strSignature.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        NonceAndSignature[0] = strNonce;
        NonceAndSignature[1] = strSignature;
        NonceAndSignature[2] = strTimeStamp;
        for (String s : NonceAndSignature) {
            Log.e(TAG, "getHttpParameter: " + s);
        }
        return NonceAndSignature;   //Nonce、Hash后的Signature和时间戳
    }


    public static String getSha1(byte[] str) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = null;

        // getInstance throws NoSuchAlgorithmException when no provider offers this name; the
        // signing methods catch it.
        messageDigest = MessageDigest.getInstance("SHA1");
        messageDigest.reset();

        messageDigest.update(str);

        byte[] d = messageDigest.digest();
        //按字节输出小写十六进制
        StringBuffer sha1 = new StringBuffer();
        for (int i = 0; i < d.length; i++) {
            // Adding 0x100 forces a three-digit hex string so substring(1) keeps exactly two
            // digits: byte 0x0a gives 10+256=266, "10a", then "0a"; byte -1 masks to 255, gives
            // 511, "1ff", then "ff". The 20 digest bytes therefore always give 40 characters.
            sha1.append(Integer.toString((d[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sha1.toString();

    }

    //检查当前时间是否超出Access_Token的时间：
    public static boolean isTimeOutByToken() {
        // True once the current time reaches or passes Access_Token_Time, and so true from startup
        // until getNewToken stores an expiry.
        boolean bNeedGetNewToken = false;
        long lCurrentTime = System.currentTimeMillis();
        if (lCurrentTime >= Access_Token_Time) {
            bNeedGetNewToken = true;
            Log.e(TAG, "需要刷新token！");
        }

        return bNeedGetNewToken;
    }


    public static void getNewToken(GetNewTokenCallBack callBack) {
        String[] strParameter = getHttpParameter();
        long lCurrentTime = System.currentTimeMillis();
        // Same expiry test as isTimeOutByToken; while the token is still valid the method returns
        // without sending anything and without calling either callback method, so callers get no
        // reply in that case.
        if (lCurrentTime >= Access_Token_Time) {
            Log.e(TAG, "正在获取新的token！");
            // A missing refresh token is reported synchronously as -999 before any network work.
            if (Refresh_Toek == null || Refresh_Toek.equals("")) {
                callBack.onError(-999, "Refresh_Toek 为空！");
                return;
            }

            // Sent as form parameters of a POST; the tag is the application instance, so
            // cancelling OkGo requests by that tag also cancels this one.
            PostRequest postRequest = OkGo.<String>post(Get_New_Token).tag(DemoApplication.getInstance())
                    .cacheMode(CacheMode.DEFAULT)
                    .params("Nonce", strParameter[0])
                    .params("Signature", strParameter[1])
                    .params("TimeStamp", strParameter[2])
                    .params("refreshToken", Refresh_Toek);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Only HTTP 200 is parsed; any other status that reaches onSuccess is passed
                    // on as onError with that status and its message.
                    if (response.code() == 200) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body());
                            Log.e(TAG, "getNewToken,onSuccess");
                            //返回格式：{"Code":1,"Message":null,"Data":"{\"AuthCode\":...,\"Token\":{\"AccessToken\":...,\"AccessTokenUtcExpires\":...,\"RefreshToken\":...,\"RefreshUtcExpires\":...},\"UType\":0,\"AppSkin\":0}"}
                            final int Code = jsonObject.optInt("Code");
                            // The opt readers turn missing keys into 0 or empty strings instead of
                            // throwing; only an unparsable body itself reaches the JSONException
                            // branch.
                            final String Message = jsonObject.optString("Message");
                            final String Data = jsonObject.optString("Data");

                            // Any other Code with HTTP 200 becomes onError(200, "Code,Message");
                            // for example Code 0 with Message "x" gives "0,x".
                            if (Code == 1) {
                                // Data arrives as JSON text inside a string, as the format example
                                // shows, so it is parsed a second time; invalid text here also
                                // lands in the JSONException branch.
                                final JSONObject Data_Json = new JSONObject(Data);
                                String AuthCode = Data_Json.optString("AuthCode");
                                JSONObject token_Json = Data_Json.optJSONObject("Token");
                                String AccessToken = token_Json.optString("AccessToken");
                                //由服务器返回的时间戳
                                Long AccessTokenUtcExpires = token_Json.optLong("AccessTokenUtcExpires");
                                String RefreshToken = token_Json.optString("RefreshToken");
                                Long RefreshUtcExpires = token_Json.optLong("RefreshUtcExpires");
                                int UType = Data_Json.optInt("UType");
                                int AppSkin = Data_Json.optInt("AppSkin");

                                // All four token fields are replaced before onSuccess runs, so the
                                // callback already sees the new Access_Token and its expiry.
                                Access_Token = AccessToken;
                                Access_Token_Time = AccessTokenUtcExpires;
                                Refresh_Toek = RefreshToken;
                                Refresh_Toek_Time = RefreshUtcExpires;
                                Log.e(TAG, "onSuccess: 刷新token返回数据，UserTokenInfo:\n"+
                                        "Access_Token_Time:"+Access_Token_Time+"\n"
                                        +"Refresh_Toek_Time:"+Refresh_Toek_Time);

                                // Code is 1 on this path, so success is always reported as (1,
                                // "").
                                callBack.onSuccess(Code,"");


                            } else {
                                //http code = 200 but data return error.
                                callBack.onError(response.code(), Code+","+Message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onError(response.code(), e.getMessage().toString());
                        }
                    } else {
                        Log.e(TAG, "queryTempbyWeek,response,code:" + response.code() + "，Info:" + response.message());
                        callBack.onError(response.code(), response.message());
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // Failures reported by OkGo itself are forwarded with the response's code and
                    // message unchanged.
                    Log.e(TAG, "queryTempbyWeek,onError,code:" + response.code() + "，Info:" + response.message());
                    callBack.onError(response.code(), response.message());
                }
            });
        }
    }

    /**
     * onSuccess receives Code 1 and an empty string; onError receives either -999 for a missing
     * refresh token or an HTTP status with text, where status 200 means the body had a Code other
     * than 1 or could not be parsed.
     */
    public interface GetNewTokenCallBack {
        void onSuccess(int code, Object object);  //Code == 1为成功

        void onError(int errorCode, String error);    //所有非Code==1的状态都是错误！
    }

    public static String bytesToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        // Returns null rather than an empty string for a null or empty array.
        if (bArray == null || bArray.length <= 0) {
            return null;
        }
        for (int i = 0; i < bArray.length; i++) {
            int v = bArray[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops leading zeros, so a value below 16 is padded: 5 gives "5",
            // written out as "05".
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);

        }
        return sb.toString();
    }

    /**
     * Static and set during class initialization, so it is ready before any static method above
     * runs even though it is declared after them.
     */
    private static String TAG = "HttpVolume";

    //建筑类型：0 楼栋，1 楼层，2 单元
    public static final int TYPE_LOUDONG=0;
    public static final int TYPE_LOUCENG=1;
    public static final int TYPE_DANYUAN=2;
}

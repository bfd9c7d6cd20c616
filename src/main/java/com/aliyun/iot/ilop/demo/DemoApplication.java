/*
 * Starts the device-cloud stack once per main process, then acts as a process-wide singleton that
 * screens use to talk to devices. Cloud downstream messages and panel device events are matched by
 * substring, parsed with fastjson and re-posted on EventBus as WIFIMessageInfo objects tagged with
 * numeric codes. Raw hex payloads pass through SyncData, which reassembles frames for each device.
 * Outgoing commands go through a shared PanelDevice via the setProperties family;
 * StartSendDataByIotIdTimeOut retries a cloud send every 10 seconds up to three times, or sends
 * once over TCP in local mode. Offline reports are held back 10 seconds so a quick online report
 * can cancel them, and onCreate must run before anything that touches pref or gson.
 */
package com.aliyun.iot.ilop.demo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import bluetooth.bean.OTAReportInfo;
import bluetooth.data.AliResultData;
import bluetooth.data.DevModelInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.BundleManager;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.bean.AliDevicedataBean;
import com.aliyun.iot.ilop.demo.page.bean.CheckBLEVersion;
import com.aliyun.iot.ilop.demo.page.bean.RequestPropertiesBean;
import com.aliyun.iot.ilop.demo.page.bean.RequestPropertiesBean2;
import com.aliyun.iot.ilop.demo.page.bean.RequestPropertiesVarBean;
import com.aliyun.iot.ilop.demo.page.bean.ResultStatus;
import com.aliyun.iot.ilop.demo.page.bean.SeletDevicetypeBean;
import com.aliyun.iot.ilop.demo.page.bean.SyncViewBean;
import com.aliyun.iot.ilop.demo.page.bean.SyncViewList;
import com.aliyun.iot.ilop.demo.page.device.scan.BoneMobileScanPlugin;
import com.aliyun.iot.ilop.page.scan.ScanPageInitHelper;
import com.amap.api.services.core.ServiceSettings;
import com.google.gson.Gson;
import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.DeviceWorkInfo;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.mx.logcollect.crashlog.CrashHelper;
import com.mx.logcollect.logcat.LogcatHelper;
import com.smartIPandeInfo.data.WIFIMessageInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import alterio.bleTool.MessageInfo;
import alterio.data.ResultFirmwareInfo;
import alterio.http.HttpVolume;
import alterio.util.TCPClientS;

/**
 * Holds mutable public state shared by screens and by its own callbacks. Its Handler work runs on
 * the thread that built the instance, which for an Application is the main thread.
 */
public class DemoApplication extends AApplication {
    private static final String TAG = "DemoApplication";

    /**
     * Set in onCreate, so getInstance returns null until the framework has created the application
     * object.
     */
    private static DemoApplication demoApplication;// 将Application当作单例模式来使用
    public static DemoApplication getInstance() {
        return demoApplication;
    }
    private Context context;

    public String aligujianbanben="";
    /**
     * Device name recorded by getProperties. The send runnable compares it with tcpdevicename to
     * decide between local TCP and the cloud.
     */
    public String alidevicename="";
    /**
     * Only read in this class. When true and tcpdevicename equals alidevicename, runnableSendData
     * writes the frame over TCP instead of the cloud.
     */
    public boolean istcpmode=false;
    public String tcpdevicename="";
    /**
     * Filled by other code. An entry whose DeviceName matches a seletDevicetypeBeans entry lets
     * the send runnable set that entry's flag.
     */
    public List<AliDevicedataBean> aliDevicedataBeanList = new ArrayList<>();
    /**
     * Each send attempt sets isweiawang on entries with a matching device and a high enough
     * version. The flag is never cleared here, so once set it stays set for the life of the entry.
     */
    public List<SeletDevicetypeBean> seletDevicetypeBeans = new ArrayList<>();

    /**
     * One bean reused by every cloud send. StartSendDataByIotId and runnableSendData overwrite its
     * iotId and items each time, and setProperties serializes it at once, so nothing carries over
     * between sends.
     */
    private RequestPropertiesBean requestPropertiesBean = new RequestPropertiesBean();
    private RequestPropertiesBean2 requestPropertiesBean2 = new RequestPropertiesBean2();
    /**
     * Attempts left for the current timed send. StartSendDataByIotIdTimeOut resets it to 3, and
     * each cloud attempt takes one.
     */
    int iSendCount=3;
    /**
     * Target device and hex payload of the current timed send. They are stored by
     * StartSendDataByIotIdTimeOut and read again on every retry.
     */
    String strSendIotID="";
    String strSendData="";
    /**
     * Built while the application object is constructed on the main thread, so the retry runnable
     * and its 10 second delays run on the main looper.
     */
    Handler mHandler = new Handler();
    /**
     * One attempt of a timed send. While attempts remain, it refreshes the isweiawang flags and
     * then either writes the frame once over TCP, with no retry and no timeout broadcast, or sends
     * through the cloud and queues itself again 10 seconds later. A successful cloud reply removes
     * the queued retry. Example: with a count of 3 and no success, sends go out at 0, 10 and 20
     * seconds; the run at 30 seconds finds the count at 0 and broadcasts COMMAND_SEND_TIMEOUT.
     */
    Runnable runnableSendData = new Runnable() {
        @Override
        public void run() {
            if(iSendCount > 0) {
                // 对比类型，是否开启
                for(int i=0; i<seletDevicetypeBeans.size(); i++) {
                    // 版本号不低于该版本时标记为isweiawang
                    for (int j = 0; j < aliDevicedataBeanList.size(); j++) {
                        // The version is parsed as a decimal long and compared with a fixed
                        // threshold; null versions are skipped by the test just before the parse.
                        // A non-numeric version throws NumberFormatException, which ends this
                        // attempt before anything is sent.
                        if (aliDevicedataBeanList.get(j).DeviceName.equals(seletDevicetypeBeans.get(i).DeviceName)
                                && seletDevicetypeBeans.get(i).version != null
                                && Long.parseLong(seletDevicetypeBeans.get(i).version) - 20240620161518L >= 0) {
                            seletDevicetypeBeans.get(i).isweiawang = true;
                        }
                    }
                }

                if(aliDevicedataBeanList.size() != 0) {
                    for (int i = 0; i < seletDevicetypeBeans.size(); i++) {
                        // Logs every selected entry with its id, name, version and flag for each
                        // attempt.
                        Log.e(TAG, "run: //////"+seletDevicetypeBeans.get(i).IotId+"//////name"+seletDevicetypeBeans.get(i).DeviceName+"////version"+seletDevicetypeBeans.get(i).version+"/////iswaiwang"+seletDevicetypeBeans.get(i).isweiawang);
                        if (strSendIotID.equals(seletDevicetypeBeans.get(i).IotId)) {
                            if (seletDevicetypeBeans.get(i).isweiawang) {
                            } else {
                            }
                        }
                    }
                }
                Log.e(TAG, "startSendDataByID 控制: istcpmode"+istcpmode+"///devicename//"+tcpdevicename+"///alidevice/////"+alidevicename );
                // Local mode needs both the flag and a name match with the device last read
                // through getProperties. tcpdevicename must stay non-null, because equals is
                // called on it.
                if(istcpmode && tcpdevicename.equals(alidevicename)){
                    Log.e(TAG, "startSendDataByID 走本地控制: "+strSendData );
                    // The payload is hex text. ByteUtils turns it into raw bytes for the socket,
                    // and 1001 is passed to sendByteCmd as given.
                    byte[] frame = ByteUtils.toByteArray(strSendData);
                    TCPClientS.getInstance().sendByteCmd(frame , 1001);
                }else {
                    // Builds the cloud request by writing the hex payload into the WIFI_AP_BSSID
                    // item of the shared bean.
                    requestPropertiesBean.setIotId(strSendIotID);
                    RequestPropertiesBean.ItemsBean itemsBean = new RequestPropertiesBean.ItemsBean();
                    itemsBean.setWIFI_AP_BSSID(strSendData);
                    requestPropertiesBean.setItems(itemsBean);
                    Log.e(TAG, strSendIotID + "，发送外网数据：" + strSendData);
                    setProperties(strSendIotID, requestPropertiesBean, new Function1<Boolean, Boolean>() {
                        @Override
                        public Boolean invoke(Boolean value) {
                            // If the reply comes after the next attempt has been queued below,
                            // removing callbacks cancels that retry. A false result leaves the
                            // retry queued.
                            if (value) {
                                mHandler.removeCallbacks(runnableSendData);
                            }
                            return null;
                        }
                    });

                    // Only the cloud path uses up an attempt and reschedules; the TCP branch ends
                    // the sequence after one write.
                    iSendCount -= 1;
                    mHandler.postDelayed(this, 10 * 1000);
                }
            }else{
                // Reached on the run after the last attempt, when no success reply has removed it.
                sendBroadcast(new Intent("COMMAND_SEND_TIMEOUT").putExtra("DEVICE_ID", strSendIotID));
            }
        }
    };

    /**
     * Request bean reused by checkVat for the Version_App_To_WiFi item.
     */
    private RequestPropertiesVarBean requestPropertiesVarBean = new RequestPropertiesVarBean();
    /**
     * Single panel device handle shared by all read and write methods. getProperties and
     * setProperties2 always replace it. setProperties, setPropertiesVar and both
     * RequestSyncDataByIotId overloads create one only when it is null, and otherwise reuse the
     * current handle whatever iotId they are given.
     */
    PanelDevice panelDevice;
    /**
     * Passed to every PanelDevice.init call. A failure is only logged, so the request that follows
     * each init is still sent.
     */
    private IPanelCallback initCallback = new IPanelCallback() {
        @Override
        public void onComplete(boolean result, Object o) {
            if (!result) {
                ALog.e(TAG, "initSdk fail");
            }

            if (TextUtils.isEmpty(String.valueOf(o))) {
                ALog.e(TAG, "initCallback Object is null");
            }
        }
    };

    /**
     * Created in onCreate. The setProperties methods serialize request beans with it, so they fail
     * if called earlier.
     */
    private Gson gson;
    @Override
    public void onCreate() {
        super.onCreate();
        gson = new Gson();
        demoApplication = this;
        // 初始化 SharedPreferences
        pref = this.getSharedPreferences("SharedPreferencesInfo", 0);
        initSdk(true);
        context = getApplicationContext();
        //日志收集崩溃捕获
        CrashHelper.getInstance().init(context);//捕获错误日志
        LogcatHelper.getInstance().init(context);//收集日志
        LogcatHelper.getInstance().start();//开始收集
    }

    //自己加的初始化sdk函数，统一管理
    public void initSdk(boolean enabled){
        if (!enabled){
            return;
        }

        String processName = ThreadTools.getProcessName(DemoApplication.this, android.os.Process.myPid());
        if (!getPackageName().equals(processName)) {
            return;
        }



        // 绑定BundleName
        ConfigManager.getInstance().setBundleName("com.inuker.bluetooth.Fusion");
        // SDK初始化
        SDKInitHelper.init(this);
        // 页面管理容器
        BundleManager.init(this, (application, pageConfigure) -> {
            // Registers each native page that has both a navigation code and an intent URL;
            // entries missing either are skipped. Each registered entry is copied into a fresh
            // NavigationConfigure and gets its own NativeUrlHandler, which later builds the launch
            // intent from that copy.
            if (pageConfigure != null && pageConfigure.navigationConfigures != null) {
                ArrayList<String> urls = new ArrayList<>();
                List<PageConfigure.NavigationConfigure> copies = new ArrayList<>();
                for (PageConfigure.NavigationConfigure configure : pageConfigure.navigationConfigures) {
                    if (configure.navigationCode != null
                            && !configure.navigationCode.isEmpty()) {
                        if (configure.navigationIntentUrl != null
                                && !configure.navigationIntentUrl.isEmpty()) {
                            PageConfigure.NavigationConfigure copy = new PageConfigure.NavigationConfigure();
                            copy.navigationCode = configure.navigationCode;
                            copy.navigationIntentUrl = configure.navigationIntentUrl;
                            copy.navigationIntentAction = configure.navigationIntentAction;
                            copy.navigationIntentCategory = configure.navigationIntentCategory;
                            copies.add(copy);
                            urls.add(copy.navigationIntentUrl);
                            ALog.d("BundleManager", "register-native-page: " + configure.navigationCode + ", " + configure.navigationIntentUrl);
                            // Maps the navigation code to its URL so the router can resolve a code
                            // into a page URL.
                            RouterExternal.getInstance().registerNativeCodeUrl(copy.navigationCode, copy.navigationIntentUrl);
                            NativeUrlHandler nativeUrlHandler = new NativeUrlHandler(copy);
                            RouterExternal.getInstance().registerNativePages(urls, nativeUrlHandler);
                        }
                    }
                }
            }
        });

        //扫码
        ScanManager.getInstance().registerPlugin("boneMobile",new BoneMobileScanPlugin());
        //扫码路由配置
        ScanPageInitHelper.initPageScanRouterConfig();

        // 根据系统语言设置SDK语言，中文以外均为英文
        String language = this.getResources().getConfiguration().locale.getLanguage();
        // Any language code containing "zh" selects zh-CN for the SDK. Every other locale, for
        // example "fr", falls back to en-US.
        if (language.contains("zh")) {
            IoTSmart.setLanguage("zh-CN");
        }else {
            IoTSmart.setLanguage("en-US");
        }

        //StrictMode VM策略
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        //长连接跟阿里云通信相关
        bindChannel();

        //网络框架
        initOkGo();

        //未选择地区时设置默认地区
        if (getValueBySharedPreferences("SELECT_AREA_INFO").equals("")){
            registerByCountry(null);
        }

        //蓝牙SDK初始化
        BluetoothContext.set(this);

        //BLE数据解析初始化
        DataAnalysisHelper.Companion.initDataInfo(this,this);

        // 设置隐私政策已展示
        ServiceSettings.updatePrivacyShow(this, true, true);
        // 设置用户已同意隐私政策
        ServiceSettings.updatePrivacyAgree(this, true);

        //异常日志收集
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

    //退出应用程序
    public void exit() {
        // Ends the process at once with status 0. No activity or application lifecycle callbacks
        // run first.
        System.exit(0);
    }

    //获取语言/cn中文/en英文
    public String getLanguage(){
        // Returns "cn" for any language code containing "zh" and "en" for everything else. For
        // example, "fr" gives "en" because the English branch keeps the default.
        String locale = getResources().getConfiguration().locale.getLanguage();
        String str = "en";
        if (locale.contains("zh")){
            //是中文
            str = "cn";
        }else if (locale.contains("en")){
            //英语
        }
        return str;
    }

    /**
     * 设置云平台所在国家并保存所选地区名称，country为空时使用中国大陆
     *
     * @param country 要设置的国家，可为null
     */
    public void registerByCountry(IoTSmart.Country country) {
        // The area name is saved before setCountry is called, so the first-launch check in initSdk
        // finds a value even if the SDK callback never arrives.
        if (country == null) {
            country = new IoTSmart.Country();
            //{"pinyin":"ZhongGuoDaLu","code":"86","domainAbbreviation":"CN","areaName":"中国大陆","isoCode":"CHN"}
            country.areaName = "中国大陆";
            country.code = "86";
            country.domainAbbreviation = "CN";
            country.isoCode = "CHN";
            country.pinyin = "ZhongGuoDaLu";
        }

        saveValueBySharedPreferences("SELECT_AREA_INFO", country.areaName);

        // The callback only logs whether the SDK asks for a restart; the app is not restarted
        // here.
        IoTSmart.setCountry(country, b -> {

            //建议用户重启，或者自己实现APP重启

            if (b){
                Log.e("registerByCountry","registerByCountry,需要重启APP！！！");
            }else{
                Log.e("registerByCountry","registerByCountry,不需要重启！！！");
            }
        });
    }

    /**
     * Registers two listeners on the mobile channel. One receives downstream data on every topic,
     * because shouldHandle always returns true; the other only logs connection state changes.
     */
    public void bindChannel(){
        MobileChannel.getInstance().registerDownstreamListener(false, new IMobileDownstreamListener() {
            @Override
            public void onCommand(String topic, String data) {
                // Dispatches by plain substring search in a fixed order, and the first matching
                // keyword wins. For example, a message holding both WIFI_Band and status is
                // handled only as WIFI_Band. Messages with none of the keywords are only logged.
                ALog.e(TAG, "数据下行记录，Topic = " + topic + ", data=" + data);
                int iPos = data.indexOf("WIFI_Band");
                if (iPos >= 0) {
                    // The WIFI_Band value is hex text made of device frames. A DeviceWorkInfo is
                    // put in the shared state map before SyncData runs, so the parser finds an
                    // entry for this iotId.
                    AliResultData aliResultData = JSON.parseObject(data, AliResultData.class);
                    String strData = aliResultData.getItems().getWIFI_Band().getValue();
                    if(DataAnalysisHelper.Companion.getDeviceStateMap().get(aliResultData.getIotId())==null){
                        DataAnalysisHelper.Companion.getDeviceStateMap().put(aliResultData.getIotId(), new DeviceWorkInfo(aliResultData.getIotId()));
                    }
                    SyncData(aliResultData.getIotId(), strData);
                    // Values starting with this 8-character prefix are also posted raw under code
                    // 20752. A value shorter than 8 characters makes substring throw
                    // StringIndexOutOfBoundsException after SyncData has already run.
                    if (strData.substring(0, 8).equals("51100F05")) {
                        WIFIMessageInfo wifiMessageInfo = new WIFIMessageInfo(20752, aliResultData.getIotId());
                        wifiMessageInfo.setObjects(strData);
                        EventBus.getDefault().post(wifiMessageInfo);
                    }
                } else if (data.indexOf("SYNC_DATA_DOWN") >= 0) {//同步数据
                    SyncViewBean syncViewBean = JSON.parseObject(data, SyncViewBean.class);
                    String iotId = syncViewBean.getIotId();
                    // The SYNC_DATA_DOWN value is itself a JSON string, so it is parsed a second
                    // time into SyncViewList before being posted under 62464.
                    SyncViewList syncViewList = JSON.parseObject(syncViewBean.getItems().getSYNC_DATA_DOWN().getValue(), SyncViewList.class);
                    WIFIMessageInfo wifiMessageInfo = new WIFIMessageInfo(62464, iotId);
                    wifiMessageInfo.setObjects(syncViewList);
                    EventBus.getDefault().post(wifiMessageInfo);
                } else if (data.indexOf("status") >= 0) {//设备在线状态
                    ResultStatus resultStatus = JSON.parseObject(data, ResultStatus.class);
                    String iotId = resultStatus.getIotId();
                    int iStatus = resultStatus.getStatus().getValue();
                    // Status 1 is posted at once under 61440 and cancels any offline report for
                    // that device still waiting in deviceState. Any other value goes through
                    // deviceState and is posted only if no online report arrives within 10
                    // seconds.
                    if (iStatus == 1) {
                        WIFIMessageInfo wifi_cloud_to_app = new WIFIMessageInfo(61440, iotId);
                        wifi_cloud_to_app.setBlParam(iStatus == 1);
                        wifi_cloud_to_app.setIParam(iStatus);
                        EventBus.getDefault().post(wifi_cloud_to_app);
                        if(deviceState.get(iotId)!=null) {
                            handler.removeCallbacks(deviceState.get(iotId));
                            deviceState.remove(iotId);
                        }
                    } else {
                        deviceState(iotId, iStatus);
                    }
                } else if (data.indexOf("Version_WiFi_To_App") >= 0) {//Version_WiFi_To_App
                    CheckBLEVersion checkBLEVersion = JSON.parseObject(data, CheckBLEVersion.class);
                    String iotId = checkBLEVersion.getIotId();
                    // The whole parsed version bean is posted under 65297 for listeners to read.
                    WIFIMessageInfo version_wifi_to_app_message_info = new WIFIMessageInfo(65297, iotId);
                    version_wifi_to_app_message_info.setObjects(checkBLEVersion);
                    EventBus.getDefault().post(version_wifi_to_app_message_info);
                } else if (data.indexOf("\"operation\":\"Bind\"") >= 0) {//绑定
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        JSONObject object = jsonObj.optJSONObject("value");
                        String iotId = object.optString("iotId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (data.indexOf("\"operation\":\"Unbind\"") >= 0) {//解绑
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        JSONObject object = jsonObj.optJSONObject("value");
                        String iotId = object.optString("iotId");
                        String deviceName = object.optString("deviceName");
                        // An unbind is posted under 61952 with its boolean flag false. Malformed
                        // JSON is only printed, so no event is posted for it.
                        WIFIMessageInfo messageInfo = new WIFIMessageInfo(61952, iotId);
                        messageInfo.setBlParam(false);
                        EventBus.getDefault().post(messageInfo);
                        ALog.e(TAG, "解绑设备 " + deviceName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (data.indexOf("upgradeStatus") >= 0) {//原厂App升级进度
                    // OTA progress is posted under 65521 with the whole parsed
                    // DeviceOTAStatusRefresh.
                    DeviceOTAStatusRefresh deviceOTAStatusRefresh = JSON.parseObject(data, DeviceOTAStatusRefresh.class);
                    String iotId = deviceOTAStatusRefresh.getIotId();

                    WIFIMessageInfo productOTAMessageInfo = new WIFIMessageInfo(65521, iotId);
                    productOTAMessageInfo.setObjects(deviceOTAStatusRefresh);
                    EventBus.getDefault().post(productOTAMessageInfo);
                } else if (data.indexOf("Dev_Mcu_Ota_Report") >= 0) {//MCU升级进度
                    Log.e(TAG, "服务器上报：mcu升级进度");
                    DevModelInfo devModelInfo = JSON.parseObject(data, DevModelInfo.class);
                    String iotId = devModelInfo.getIotId();
                    // The Dev_Mcu_Ota_Report value is a JSON string, so it is parsed again into
                    // OTAReportInfo and posted under 65522.
                    String strMcuUpdateStatus = devModelInfo.getItems().getDev_Mcu_Ota_Report().getValue();
                    OTAReportInfo otaReportInfo=JSON.parseObject(strMcuUpdateStatus,OTAReportInfo.class);
                    WIFIMessageInfo productOTAMessageInfo = new WIFIMessageInfo(65522, iotId);
                    productOTAMessageInfo.setObjects(otaReportInfo);
                    EventBus.getDefault().post(productOTAMessageInfo);
                }


            }

            @Override
            public boolean shouldHandle(String topic) {
                return true;
            }
        });

        // Connection changes are only logged; this listener does not reconnect or notify screens.
        MobileChannel.getInstance().registerConnectListener(true, new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState state) {
                ALog.e(TAG, "通道状态变化，state=" + state);
            }
        });
    }

    /**
     * Builds one OkHttp client whose cookies are kept in a database-backed store, then gives it to
     * OkGo with caching off and a retry count of 3. OkGo.init must run before any OkGo request.
     */
    private void initOkGo() {
        //必须调用初始化
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //使用数据库持久化cookie
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));
        //最后以链式调用的初始化
        OkGo.getInstance().init(this)                            //必须调用初始化
                .setOkHttpClient(builder.build())               //设置OkHttpClient
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，不使用缓存
                .setCacheTime(-1)            //全局统一缓存时间
                .setRetryCount(3)                               //全局统一超时重连次数
        ;
    }

    /**
     * Stores deviceName for the TCP check in runnableSendData, then points panelDevice at a new
     * handle for iotID and requests its properties. The reply's "data" field is a JSON string
     * parsed into DevModelInfo.ItemsBean. Only when it mentions Dev_Mcu_Ota_State is anything
     * posted, as code 62976 carrying the state value and its time.
     */
    public void getProperties(String iotID,String deviceName){
        alidevicename=deviceName;
        panelDevice = new PanelDevice(iotID);
        panelDevice.init(this, initCallback);
        panelDevice.getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean result, Object o) {
                Log.e(TAG, panelDevice.getIotId() + "，获取物的属性，结果：" + result+",o:"+o);
                try {
                    // Malformed reply JSON is caught and printed, and no event is posted in that
                    // case.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    String strJSon = jsonObject.optString("data");
                    DevModelInfo.ItemsBean itemsBean = JSON.parseObject(strJSon, DevModelInfo.ItemsBean.class);
                    String IotId = panelDevice.getIotId();
                    if (strJSon.indexOf("Dev_Mcu_Ota_State") >= 0){
                        int iMcuUpdateStatus =itemsBean.getDev_Mcu_Ota_State().getValue();
                        WIFIMessageInfo wifiMessageInfo = new WIFIMessageInfo(62976,IotId);
                        wifiMessageInfo.setIParam(iMcuUpdateStatus);
                        wifiMessageInfo.setLParam(itemsBean.getDev_Mcu_Ota_State().getTime());
                        EventBus.getDefault().post(wifiMessageInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Subscribes to all events of the given panel device, but handles only those whose iotId
     * equals strIotId and whose topic is the property-push topic. Those payloads go through the
     * same keyword dispatch as the cloud downstream listener, plus a WiFi_To_APP branch checked
     * right after WIFI_Band. The subscription's completion callback ignores its result.
     */
    public void regiestneiwangdata(PanelDevice panelDevice,String strIotId){
        panelDevice.subAllEvents(new IPanelEventCallback() {

            @Override
            public void onNotify(String notifyIotId, String topic, Object data) {
                Log.e(TAG, "onNotify: "+notifyIotId+"+++++"+topic +"//////"+data);
                if (notifyIotId.equals(strIotId)) {
                    // Only property pushes are handled. Other topics are logged above and then
                    // dropped.
                    final String NOTIFY_PROPERTY_METHOD = "/app/down/thing/properties";
                    if (NOTIFY_PROPERTY_METHOD.equals(topic)) {
                        String dataJson = data.toString();
                        int iPos = dataJson.indexOf("WIFI_Band");
                        // Unlike the cloud listener, a WIFI_Band value here is only reassembled by
                        // SyncData and never posted raw under 20752.
                        if (iPos >= 0) {
                            AliResultData aliResultData = JSON.parseObject(dataJson, AliResultData.class);
                            String strData = aliResultData.getItems().getWIFI_Band().getValue();
                            if(DataAnalysisHelper.Companion.getDeviceStateMap().get(aliResultData.getIotId())==null){
                                DataAnalysisHelper.Companion.getDeviceStateMap().put(aliResultData.getIotId(), new DeviceWorkInfo(aliResultData.getIotId()));
                            }
                            SyncData(aliResultData.getIotId(), strData);
                        }else if(dataJson.indexOf("WiFi_To_APP")>=0){
                            Log.e(TAG, "服务器上报内网：透传数据WiFi_To_APP");
                            AliResultData aliResultData = JSON.parseObject(dataJson, AliResultData.class);
                            // The WiFi_To_APP value is hex frame text handled like WIFI_Band in
                            // the cloud listener: it is reassembled by SyncData and also posted
                            // under 20752 when it starts with the same prefix.
                            String strData = aliResultData.getItems().getWiFi_To_APP().getValue();
                            if(DataAnalysisHelper.Companion.getDeviceStateMap().get(aliResultData.getIotId())==null){
                                DataAnalysisHelper.Companion.getDeviceStateMap().put(aliResultData.getIotId(), new DeviceWorkInfo(aliResultData.getIotId()));
                            }
                            SyncData(aliResultData.getIotId(), strData);
                            if (strData.substring(0, 8).equals("51100F05")) {
                                WIFIMessageInfo wifiMessageInfo = new WIFIMessageInfo(20752, aliResultData.getIotId());
                                wifiMessageInfo.setObjects(strData);
                                EventBus.getDefault().post(wifiMessageInfo);
                            }
                        }else if (dataJson.indexOf("SYNC_DATA_DOWN") >= 0) {//同步数据
                            SyncViewBean syncViewBean = JSON.parseObject(dataJson, SyncViewBean.class);
                            String iotId = syncViewBean.getIotId();
                            SyncViewList syncViewList = JSON.parseObject(syncViewBean.getItems().getSYNC_DATA_DOWN().getValue(), SyncViewList.class);
                            WIFIMessageInfo wifiMessageInfo = new WIFIMessageInfo(62464, iotId);
                            wifiMessageInfo.setObjects(syncViewList);
                            EventBus.getDefault().post(wifiMessageInfo);
                        } else if (dataJson.indexOf("status") >= 0) {//设备在线状态
                            ResultStatus resultStatus = JSON.parseObject(dataJson, ResultStatus.class);
                            String iotId = resultStatus.getIotId();
                            int iStatus = resultStatus.getStatus().getValue();
                            // Same online and offline handling as the cloud listener, sharing the
                            // deviceState map, so a report from either source can cancel a pending
                            // offline report from the other.
                            if (iStatus == 1) {
                                WIFIMessageInfo wifi_cloud_to_app = new WIFIMessageInfo(61440, iotId);
                                wifi_cloud_to_app.setBlParam(iStatus == 1);
                                wifi_cloud_to_app.setIParam(iStatus);
                                EventBus.getDefault().post(wifi_cloud_to_app);
                                if(deviceState.get(iotId)!=null) {
                                    handler.removeCallbacks(deviceState.get(iotId));
                                    deviceState.remove(iotId);
                                }
                            } else {
                                deviceState(iotId, iStatus);
                            }
                        } else if (dataJson.indexOf("Version_WiFi_To_App") >= 0) {//Version_WiFi_To_App
                            CheckBLEVersion checkBLEVersion = JSON.parseObject(dataJson, CheckBLEVersion.class);
                            String iotId = checkBLEVersion.getIotId();
                            WIFIMessageInfo version_wifi_to_app_message_info = new WIFIMessageInfo(65297, iotId);
                            version_wifi_to_app_message_info.setObjects(checkBLEVersion);
                            EventBus.getDefault().post(version_wifi_to_app_message_info);
                        } else if (dataJson.indexOf("\"operation\":\"Bind\"") >= 0) {//绑定
                            try {
                                JSONObject jsonObj = new JSONObject(dataJson);
                                JSONObject object = jsonObj.optJSONObject("value");
                                String iotId = object.optString("iotId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (dataJson.indexOf("\"operation\":\"Unbind\"") >= 0) {//解绑
                            try {
                                JSONObject jsonObj = new JSONObject(dataJson);
                                JSONObject object = jsonObj.optJSONObject("value");
                                String iotId = object.optString("iotId");
                                String deviceName = object.optString("deviceName");
                                WIFIMessageInfo messageInfo = new WIFIMessageInfo(61952, iotId);
                                messageInfo.setBlParam(false);
                                EventBus.getDefault().post(messageInfo);
                                ALog.e(TAG, "解绑设备 " + deviceName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }  else if (dataJson.indexOf("upgradeStatus") >= 0) {//原厂App升级进度
                            DeviceOTAStatusRefresh deviceOTAStatusRefresh = JSON.parseObject(dataJson, DeviceOTAStatusRefresh.class);
                            String iotId = deviceOTAStatusRefresh.getIotId();

                            WIFIMessageInfo productOTAMessageInfo = new WIFIMessageInfo(65521, iotId);
                            productOTAMessageInfo.setObjects(deviceOTAStatusRefresh);
                            EventBus.getDefault().post(productOTAMessageInfo);
                        } else if (dataJson.indexOf("Dev_Mcu_Ota_Report") >= 0) {//MCU升级进度
                            Log.e(TAG, "服务器上报：mcu升级进度");
                            DevModelInfo devModelInfo = JSON.parseObject(dataJson, DevModelInfo.class);
                            String iotId = devModelInfo.getIotId();
                            String strMcuUpdateStatus = devModelInfo.getItems().getDev_Mcu_Ota_Report().getValue();
                            OTAReportInfo otaReportInfo=JSON.parseObject(strMcuUpdateStatus,OTAReportInfo.class);
                            WIFIMessageInfo productOTAMessageInfo = new WIFIMessageInfo(65522, iotId);
                            productOTAMessageInfo.setObjects(otaReportInfo);
                            EventBus.getDefault().post(productOTAMessageInfo);
                        }
                    }
                }
            }


        }, new IPanelCallback() {
            @Override
            public void onComplete(boolean result, Object o) {

            }
        });
    }

    /**
     * One cloud send with no retry, no timeout and no result callback. The hex payload goes into
     * the WIFI_AP_BSSID item of the shared request bean.
     */
    public void StartSendDataByIotId(String strIotID, String strData){
        requestPropertiesBean.setIotId(strIotID);
        RequestPropertiesBean.ItemsBean itemsBean = new RequestPropertiesBean.ItemsBean();
        itemsBean.setWIFI_AP_BSSID(strData);
        requestPropertiesBean.setItems(itemsBean);
        Log.e(TAG, strIotID + "，发送数据：" + strData);
        setProperties(strIotID, requestPropertiesBean, null);
    }

    /**
     * Asks the device for a data sync by setting SYNC_DATA_UP to "1" in a request shaped as
     * {"iotId":..., "items":{...}}. The write result is only logged.
     */
    public void RequestSyncDataByIotId(String strIotID){
        JSONObject PUBLIC_DATA = new JSONObject();
        JSONObject PUBLIC_ITEM = new JSONObject();
        try {
            PUBLIC_DATA.put("SYNC_DATA_UP", "1");
            PUBLIC_ITEM.put("iotId", strIotID);
            PUBLIC_ITEM.put("items", PUBLIC_DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, strIotID + "，发送数据：" + PUBLIC_ITEM.toString());
        if (panelDevice == null)
            panelDevice = new PanelDevice(strIotID);

        panelDevice.init(this, initCallback);
        panelDevice.setProperties(PUBLIC_ITEM.toString(), new IPanelCallback() {

            @Override
            public void onComplete(boolean result, Object o) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + result);
            }
        });
    }

    /**
     * Builds an MCU OTA request and returns at once when dataBean is null. The OTA fields are
     * turned into a string first, so Dev_Mcu_Ota_Request carries JSON text rather than a nested
     * object. Nonce, signature and timestamp come from HttpVolume.getHttpParameter at indexes 0, 1
     * and 2; ResultDelay and ResultCount are fixed at 500 and 3.
     */
    public void RequestSyncDataByIotId(String strIotID, ResultFirmwareInfo.DataBean dataBean){
        if (dataBean == null) return;

        JSONObject PUBLIC_DATA = new JSONObject();
        JSONObject PUBLIC_ITEM = new JSONObject();
        JSONObject OTADATA = new JSONObject();
        String[] strNon = HttpVolume.getHttpParameter();
        try {
            OTADATA.put("Code", dataBean.getCode());
            OTADATA.put("FileUrl", dataBean.getFileUrl());
            OTADATA.put("OtaSpareUrl", dataBean.getOtaSpareUrl());
            OTADATA.put("FileCrc", dataBean.getCrc());
            OTADATA.put("FileSize", dataBean.getFileSize());
            OTADATA.put("Nonce", strNon[0]);
            OTADATA.put("TimeStamp", strNon[2]);
            OTADATA.put("Signature", strNon[1]);
            OTADATA.put("MsgId", dataBean.getMsgId());
            OTADATA.put("ResultDelay", 500);
            OTADATA.put("ResultCount", 3);
            OTADATA.put("Versions", dataBean.getVersions());
            PUBLIC_DATA.put("Dev_Mcu_Ota_Request", OTADATA.toString());
            PUBLIC_ITEM.put("iotId", strIotID);
            PUBLIC_ITEM.put("items", PUBLIC_DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, strIotID + "，发送数据：" + PUBLIC_ITEM.toString());
        if (panelDevice == null)
            panelDevice = new PanelDevice(strIotID);

        panelDevice.init(DemoApplication.this, initCallback);
        panelDevice.setProperties(PUBLIC_ITEM.toString(), new IPanelCallback() {

            @Override
            public void onComplete(boolean result, Object o) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + result);
            }
        });
    }

    /**
     * Starts a timed send. Any queued retry of an earlier send is cancelled and a start broadcast
     * goes out. Then the target, payload and a fresh count of 3 are stored, and the runnable is
     * posted to run on the next main-loop pass. Calling this again while a send is pending
     * therefore replaces that send.
     */
    public void StartSendDataByIotIdTimeOut(String strIotID, String strData){
        mHandler.removeCallbacks(runnableSendData);

        sendBroadcast(new Intent("COMMAND_SEND_START").putExtra("DEVICE_ID", this.strSendIotID));

        strSendIotID=strIotID;
        strSendData=strData;
        iSendCount=3;
        mHandler.post(runnableSendData);
    }

    /**
     * Writes strData into the Version_App_To_WiFi item for strIotID and sends it without retry.
     * setPropertiesVar uses its iotId argument only when no panel device exists yet.
     */
    public void checkVat(String strIotID, String strData){
        requestPropertiesVarBean.setIotId(strIotID);
        RequestPropertiesVarBean.ItemsBean itemsBean = new RequestPropertiesVarBean.ItemsBean();
        itemsBean.setVersion_App_To_WiFi(strData);
        requestPropertiesVarBean.setItems(itemsBean);
        Log.e(TAG, strSendIotID + "，发送数据：" + strData);
        setPropertiesVar(strSendIotID, requestPropertiesVarBean);
    }

    /**
     * Cancels any queued retry and broadcasts COMMAND_SEND_STOP with the current target. The
     * attempt count is left unchanged.
     */
    public void stopSend(){
        mHandler.removeCallbacks(runnableSendData);

        sendBroadcast(new Intent("COMMAND_SEND_STOP").putExtra("DEVICE_ID", this.strSendIotID));
    }

    /**
     * Serializes the bean with Gson and writes it to the device. init runs before every write, and
     * initCallback only logs failures. callback may be null; otherwise it receives the SDK's
     * boolean result.
     */
    public void setProperties(String iotId, RequestPropertiesBean properties, Function1<Boolean, Boolean> callback){
        String json = gson.toJson(properties, RequestPropertiesBean.class);
        Log.e(TAG, "==params==" + json);
        if (panelDevice == null)
            panelDevice = new PanelDevice(iotId);

        panelDevice.init(DemoApplication.this, initCallback);
        panelDevice.setProperties(json, new IPanelCallback() {

            @Override
            public void onComplete(boolean result, Object o) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + result);
                if (callback != null){
                    callback.invoke(result);
                }

            }
        });
    }
    /**
     * Works like setProperties for the second bean type, but always builds a new PanelDevice for
     * iotId. That handle then becomes the shared one that later methods reuse.
     */
    public void setProperties2(String iotId, RequestPropertiesBean2 properties, Function1<Boolean, Boolean> callback){
        String json = gson.toJson(properties, RequestPropertiesBean2.class);
        Log.e(TAG, "==params==" + json);
        panelDevice = new PanelDevice(iotId);

        panelDevice.init(DemoApplication.this, initCallback);
        panelDevice.setProperties(json, new IPanelCallback() {

            @Override
            public void onComplete(boolean result, Object o) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + result);
                if (callback != null){
                    callback.invoke(result);
                }

            }
        });
    }
    /**
     * Same write path as setProperties without a result callback; checkVat sends through it.
     */
    public void setPropertiesVar(String iotId, RequestPropertiesVarBean properties){
        String json = gson.toJson(properties, RequestPropertiesVarBean.class);
        Log.e(TAG, "==params==" + json);
        if (panelDevice == null)
            panelDevice = new PanelDevice(iotId);

        panelDevice.init(DemoApplication.this, initCallback);
        panelDevice.setProperties(json, new IPanelCallback() {

            @Override
            public void onComplete(boolean result, Object o) {
                Log.e(TAG, panelDevice.getIotId() + "，发送数据，结果：" + result);
            }
        });
    }
    /**
     * Opened in onCreate. Each helper below throws NullPointerException if called before that.
     */
    private SharedPreferences pref = null;
    /**
     * commit writes to disk synchronously, so the value is stored by the time these save helpers
     * return.
     */
    public void saveBooleanBySharedPreferences(String keyString,Boolean boolValue){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(keyString, boolValue);
        editor.commit();
    }

    /**
     * Missing keys read as false.
     */
    public Boolean getBooleanBySharedPreferences(String keyString){
        return  pref.getBoolean(keyString, false);
    }

    public void saveValueBySharedPreferences(String keyString,String strValue){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(keyString, strValue);
        editor.commit();
    }

    public void removeValueBySharedPreferences(String keyString){
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(keyString);
        editor.commit();
    }

    /**
     * Missing keys read as an empty string, which the area check in initSdk relies on.
     */
    public String getValueBySharedPreferences(String keyString){
        return pref.getString(keyString, "");
    }

    public void saveStyleBySharedPreferences(String keyString, int iStyle){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(keyString, iStyle);
        editor.commit();
    }

    /**
     * Missing keys read as 0.
     */
    public int getStyleBySharedPreferences(String keyString){
        return pref.getInt(keyString, 0);
    }

    /**
     * Must be set through initBLEClass before startScanBLEDev or stopScanBLEDev, because both call
     * the adapter directly.
     */
    private BluetoothAdapter bluetoothAdapter;
    private boolean isScanning = false;
    public void initBLEClass(BluetoothAdapter bluetoothAdapter){
        this.bluetoothAdapter = bluetoothAdapter;
    }
    /**
     * Marks scanning and starts a legacy LE scan whose results go to leScanCallback. From API 31
     * without BLUETOOTH_CONNECT, a toast is shown and no scan starts.
     */
    public void startScanBLEDev() {
        isScanning = true;
        Log.e(TAG, "startScanBLEDev: 开始搜索...");
        if (!checkBluetoothConnectPermission())
            return;
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    /**
     * Stops the scan under the same permission gate as the start.
     */
    public void stopScanBLEDev() {
        isScanning = false;
        if (!checkBluetoothConnectPermission())
            return;
        bluetoothAdapter.stopLeScan(leScanCallback);
        Log.e(TAG, "startScanBLEDev: 停止搜索...");
    }

    // 扫描回调
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        // 扫描回调
        @Override
        public void onLeScan(BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            if (!checkBluetoothConnectPermission())
                return;
            if (device.getName() != null && device.getName().length() != 0) {
                MessageInfo messageInfo = new MessageInfo(24576, device.getAddress());
                messageInfo.setObjects(device);
                messageInfo.setIParam(rssi);
                messageInfo.setByteArray(scanRecord);
                EventBus.getDefault().post(messageInfo);
            }
        }
    };

    /**
     * Registers a receiver that only this app's own broadcasts reach: not exported from API 33,
     * and before that (where the flag does not exist) behind the app's signature permission.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Below API 31 no runtime grant exists for this, so true is returned. From API 31, a missing
     * BLUETOOTH_CONNECT grant shows a long toast and returns false.
     */
    public boolean checkBluetoothConnectPermission() {
        if (Build.VERSION.SDK_INT >= 31) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.queshao_quanxian_tishi2), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Unconsumed hex for each iotId, carried between SyncData calls. Entries are overwritten on
     * every call and never removed here.
     */
    HashMap<String, String> strOldBuffers = new HashMap<>();
    /**
     * Appends a hex-string chunk to the device's buffer and pulls out every complete frame it can
     * find. Anything left over stays in that device's buffer until its next call, so one frame may
     * arrive split over several downstream messages without mixing with another device's data.
     */
    public void SyncData(String iotId, String strDataHex) {
        // The buffer is hex text, two characters per byte. At least 14 characters must be present
        // before a header is examined. The first four characters select the frame type, and an
        // unknown start drops one byte and tries again.
        String strOldBuffer = (strOldBuffers.containsKey(iotId) ? strOldBuffers.get(iotId) : "") + strDataHex;
        while (1 == 1) {
            int iIndex = strOldBuffer.length();
            if (iIndex < 14)
                break;
            boolean isReadReply = strOldBuffer.substring(0, 4).equalsIgnoreCase("D203");
            boolean isWriteReply = strOldBuffer.substring(0, 4).equalsIgnoreCase("D206");
            boolean isWriteManyReply = strOldBuffer.substring(0, 4).equalsIgnoreCase("D210");
            boolean BMS_OTA_RETURN = strOldBuffer.substring(0, 4).equalsIgnoreCase("A5FF");
            if (isReadReply) {
                String strStandardData = strOldBuffer;
                // After the 2-byte D203 header comes one length byte L, so the body is 2L + 6
                // characters followed by a 4-character CRC. Example: L = 0x04 gives a 14-character
                // body and an 18-character frame; with fewer than 18 characters buffered, the loop
                // stops and waits for more. A non-hex length byte throws NumberFormatException.
                int iDataLen = Integer.parseInt(strStandardData.substring(4, 6), 16);
                int iFrameLen = (iDataLen * 2) + 4 + 2;
                if (strStandardData.length() < iFrameLen + 2 + 2)
                    break;
                String strFrameData = strStandardData.substring(0, iFrameLen);
                String strCRC16 = strOldBuffer.substring(iFrameLen, iFrameLen + 4);
                // The CRC is computed over the body hex and compared, ignoring case, with the 4
                // trailing characters. On a mismatch one byte is dropped, so a real header later
                // in the buffer can still be found.
                String CrcResult = BaseVolume.getCRC(strFrameData);
                if (CrcResult.equalsIgnoreCase(strCRC16))
                {
                    String strSendResult = strOldBuffer.substring(0, iFrameLen + 4);
                    Log.e("BlueDeviceListActivity", "有效数据:" + strSendResult);
                    DataAnalysisHelper.getInstance(this).analysisPressValueByCan(iotId, strSendResult);
                    strOldBuffer = strOldBuffer.substring(iFrameLen + 4);
                    continue;
                } else {
                    strOldBuffer = strOldBuffer.substring(2);
                    continue;//跳过2个字节，继续解析
                }
            } else if (isWriteReply) {
                // D206 frames have a fixed size: a 12-character body plus a 4-character CRC.
                if (strOldBuffer.length() >= 16) {
                    int iFrameLen = 12;
                    String strFrameData = strOldBuffer.substring(0, iFrameLen);
                    String strCRC16 = strOldBuffer.substring(12, 16);
                    String CrcResult = BaseVolume.getCRC(strFrameData);
                    if (CrcResult.equalsIgnoreCase(strCRC16)) {
                        String strSendResult = strOldBuffer.substring(0, 16);
                        Log.e("BlueDeviceListActivity", "有效数据S:" + strSendResult);
                        DataAnalysisHelper.getInstance(this).analysisPressValueByCan(iotId, strSendResult);
                        strOldBuffer = strOldBuffer.substring(16);
                        continue;
                    } else {
                        strOldBuffer = strOldBuffer.substring(2);
                        continue;//跳过2个字节，继续解析
                    }
                } else {
                    break;
                }
            } else if (isWriteManyReply) {
                // D210 frames have the same 16-character size. Once the CRC passes, characters 4
                // to 8 pick the handling: 00C9 is broadcast, 00D4 is logged and dropped, 00D1 goes
                // to the parser, and any other value drops one byte as a bad CRC would.
                if (strOldBuffer.length() >= 16) {
                    int iFrameLen = 12;
                    String strFrameData = strOldBuffer.substring(0, iFrameLen);
                    String strCRC16 = strOldBuffer.substring(12, 16);
                    String CrcResult = BaseVolume.getCRC(strFrameData);
                    if (CrcResult.equalsIgnoreCase(strCRC16)) {
                        if (strOldBuffer.substring(4, 8).equalsIgnoreCase("00C9")) {
                            String strSendResult = strOldBuffer.substring(0, 16);
                            Intent intentPwd;
                            Log.e("BlueDeviceListActivity", "修改密码的回调数据:" + strSendResult);
                            // The whole 16-character frame is sent as an extra whose key equals
                            // the action name.
                            intentPwd = new Intent("BROADCAST_RECVPIPE_TYPE_SETI_PWD").putExtra("BROADCAST_RECVPIPE_TYPE_SETI_PWD", strSendResult);
                            sendBroadcast(intentPwd);
                            strOldBuffer = strOldBuffer.substring(16);
                            continue;
                        } else if (strOldBuffer.substring(4, 8).equalsIgnoreCase("00D4")) {
                            Log.e("BlueDeviceListActivity", "写收到同步时间的回复" + strOldBuffer);
                            strOldBuffer = strOldBuffer.substring(16);
                            continue;
                        } else if (strOldBuffer.substring(4, 8).equalsIgnoreCase("00D1")) {
                            String strSendResult = strOldBuffer.substring(0, 16);
                            Log.e("BlueDeviceListActivity", "有效数据SS:" + strSendResult);
                            DataAnalysisHelper.getInstance(this).analysisPressValueByCan(iotId, strSendResult);
                            strOldBuffer = strOldBuffer.substring(16);
                            continue;
                        }
                        strOldBuffer = strOldBuffer.substring(2);
                        continue;//跳过2个字节，继续解析
                    } else {
                        strOldBuffer = strOldBuffer.substring(2);
                        continue;//跳过2个字节，继续解析
                    }
                } else {
                    break;
                }
            } else if (BMS_OTA_RETURN){
                // A5FF frames are a fixed 26 characters and are broadcast raw with the iotId,
                // without a CRC check.
                if (strOldBuffer.length() >= 26) {
                    sendBroadcast(new Intent("BROADCAST_BMS_OTA_DATA").putExtra("DEVICE_IOTID",
                            iotId).putExtra("BMSOTADATA", strOldBuffer.substring(0, 26)));
                    strOldBuffer = strOldBuffer.substring(26);
                    continue;
                } else {
                    break;
                }
            }
            // Reached only for an unknown header: one byte is skipped and the scan continues.
            strOldBuffer = strOldBuffer.substring(2);
        }
        // Whatever could not be consumed, possibly the start of a split frame, is kept for this
        // device's next call.
        strOldBuffers.put(iotId, strOldBuffer);
    }

    /**
     * Main-thread handler that runs the delayed offline reports.
     */
    public Handler handler = new Handler();
    /**
     * Maps each iotId to its queued offline runnable, so an online report can cancel it before the
     * 10 second delay ends.
     */
    private HashMap<String, Runnable> deviceState = new HashMap<>();
    /**
     * Queues an offline report for 10 seconds and replaces any earlier one for the same device.
     * Example: offline at 0 s and online at 4 s posts only the online message. Offline at 0 s and
     * again at 3 s cancels the first, so one offline message goes out at 13 s.
     */
    private void deviceState(String strIotID, int iStatus){
        final Runnable offlineWork = new Runnable() {
            @Override
            public void run() {
                WIFIMessageInfo wifi_cloud_to_app = new WIFIMessageInfo(61440, strIotID);
                // Both callers use this path only for status values other than 1, so the posted
                // flag is false and the int carries the raw status.
                wifi_cloud_to_app.setBlParam(iStatus == 1);
                wifi_cloud_to_app.setIParam(iStatus);
                EventBus.getDefault().post(wifi_cloud_to_app);
                // The map entry is cleared when the report fires, so a later online report finds
                // nothing to cancel.
                handler.removeCallbacks(deviceState.remove(strIotID));
                deviceState.remove(strIotID);
            }
        };
        handler.postDelayed(offlineWork, 10*1000);
        // A later offline report replaces the pending one, so the online path can always cancel
        // the runnable that is still queued.
        handler.removeCallbacks(deviceState.put(strIotID, offlineWork));
    }


    /**
     * Launches the native page of one navigation entry when the router resolves its URL, using the
     * copied configure it was registered with.
     */
    private static final class NativeUrlHandler implements IUrlHandler {

        private final String TAG = "NativeUrlHandler";
        private final PageConfigure.NavigationConfigure navigationConfigure;

        NativeUrlHandler(PageConfigure.NavigationConfigure configure) {
            navigationConfigure = configure;
        }


        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int reqCode) {
            ALog.d(TAG, "onUrlHandle: url: " + url);
            // A null context or an empty URL is ignored without any launch.
            if (context == null || url == null || url.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            // The intent carries the URL as its data, plus the configured action and category when
            // they are set.
            intent.setData(Uri.parse(url));
            if (navigationConfigure.navigationIntentAction != null) {
                intent.setAction(navigationConfigure.navigationIntentAction);
            }
            if (navigationConfigure.navigationIntentCategory != null) {
                intent.addCategory(navigationConfigure.navigationIntentCategory);
            }
            // From API 26 the intent is limited to this app's package, so only the app's own
            // components can receive the launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setPackage(context.getPackageName());
            }

            ALog.d(TAG, "startActivity(): url: " + navigationConfigure.navigationIntentUrl + ", startActForResult: " + startActForResult + ", reqCode: " + reqCode);
            startActivity(context, intent, bundle, startActForResult, reqCode);
        }

        /**
         * A for-result launch needs an Activity and is dropped otherwise. An Application context
         * needs FLAG_ACTIVITY_NEW_TASK because it has no task of its own. Activity and Service
         * contexts start directly, and any other context type starts nothing.
         */
        private void startActivity(Context context, Intent intent, Bundle bundle, boolean startActForResult, int reqCode) {
            if (context == null || intent == null) {
                return;
            }
            if (bundle != null) {
                // The caller's bundle is merged into the intent's extras before launch.
                intent.putExtras(bundle);
            }

            if (startActForResult) {
                if (!(context instanceof Activity)) {
                    return;
                }
                ((Activity) context).startActivityForResult(intent, reqCode);
                return;
            }

            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (context instanceof Activity || context instanceof Service) {
                context.startActivity(intent);
            }
        }
    }
}

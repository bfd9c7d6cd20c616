/*
 * Mode-selection screen that sends the user either down a Bluetooth path or, for Wi-Fi, through
 * auto-login to the main screen. initViews binds views and stores the instance for getInstance.
 * initDatum picks the permission set for the OS level and asks the server for the app version.
 * initListeners registers a default-network callback and builds the location-service dialog.
 * Because each step uses fields set by the earlier ones, they must be called in that order. The
 * Bluetooth path checks location providers, then runtime permissions, and only then opens
 * ConnectTypeActivity with the file path received from the previous screen.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bluetooth.NEWBLE.BlueWindowHint;
import bluetooth.PermissionsActivity;
import bluetooth.NEWBLE.ConnectTypeActivity;
import bluetooth.NEWBLE.ServicePolicyInfoActivity;
import bluetooth.view.AreaAddWindowHint;
import bluetooth.view.CheckappDailog;
import bluetooth.view.OtaFormweixinDailog;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.bean.AliDevicedataBean;
import com.aliyun.iot.ilop.demo.utils.NetlinkUtils;

import java.util.ArrayList;
import java.util.List;

import alterio.BaseActivity;
import alterio.MainActivity;
import alterio.accountInfo.MyLoginActivity;
import alterio.data.ChackappversionBean;
import alterio.http.HttpHelperByUser;
import alterio.util.BaseVolume;

import util.GetPermissions;

public class SelectControlModeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvVersion;
    private TextView tvPrivacyPolicy;
    private LinearLayout rlBLE;
    private LinearLayout rlWIFI;
    private BlueWindowHint permissionsDialog;
    private String TAG = "SelectControlModeActivity";
    public List<Integer> cacheData = new ArrayList<>();
    public String filePath;
    private CalendarView calendarView;
    AreaAddWindowHint areaAddWindowHint;
    ConnectivityManager connectivityManager;
    /**
     * Created together with the activity, so it handles messages on the thread that constructed
     * it; posting the ping result here lets startActivity run on that thread, whatever thread the
     * callback ran on. A what of 100 (internet reachable) opens the store listing in the Play
     * Store app; any other value opens a web download page in the default viewer.
     */
    Handler downloadPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.inuker.bluetooth.Fusion"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pgyer.com/y8xP"));
                startActivity(intent);
            }


        }
    };
    private static final int REQUEST_CODE = 0; // 请求码
    /**
     * Assigned in initDatum according to the OS level; getPermissions and startPermissionsActivity
     * both use it, so it must be set before either runs.
     */
    String[] PERMISSIONS;
    private GetPermissions getPermissions;

    private static SelectControlModeActivity selectControlModeActivity;

    /**
     * Returns the most recently initialized instance, which is set in initViews; the result is
     * null until an instance has run initViews.
     */
    public static SelectControlModeActivity getInstance() {
        return selectControlModeActivity;
    }


    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_select_control_mode);
        selectControlModeActivity = SelectControlModeActivity.this;
        connectivityManager = getSystemService(ConnectivityManager.class);

        rlBLE = findViewById(R.id.rlBLE);
        rlBLE.setOnClickListener(this);

        rlWIFI = findViewById(R.id.rlWIFI);
        rlWIFI.setOnClickListener(this);

        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        tvPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacyPolicy.setOnClickListener(this);

        tvVersion = findViewById(com.inuker.bluetooth.Fusion.R.id.tvVersion);
        tvVersion.setText("V" + BaseVolume.INSTANCE.getVersion(mContext));
        calendarView = findViewById(R.id.calendarView);
    }

    @Override
    protected void initDatum() {
        super.initDatum();
        filePath = getIntent().getStringExtra("filepath");
        calendarView.setDate(System.currentTimeMillis());
        // From API 31, Bluetooth scanning, advertising and connecting need their own runtime
        // permissions, so those join the two location permissions; older levels need location
        // only.
        if (Build.VERSION.SDK_INT < 31) {
            PERMISSIONS = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            PERMISSIONS = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        }
        Log.e(TAG, "onCreate: 系统版本" + Build.VERSION.SDK_INT);
        // Built after PERMISSIONS is chosen, so checkPermissions in selectBLE tests exactly this
        // set.
        getPermissions = new GetPermissions(getApplication(), PERMISSIONS);
        checkApptohttp();
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at construction, so a back
     * press within a second of opening exits at once.
     */
    private long time = System.currentTimeMillis();

    @Override
    protected void initListeners() {
        super.initListeners();
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
            }
        });
        // Paired with the unregister call in onDestroy; the callback keeps firing for this
        // activity until then.
        connectivityManager.registerDefaultNetworkCallback(NetworkCallbacks);
        //定位服务未打开时的提示框
        areaAddWindowHint = new AreaAddWindowHint(mContext, R.style.dialog_style, mContext.getString(R.string.xitong_tishi),
                new AreaAddWindowHint.PeriodListener() {

                    @Override
                    public void refreshListener(String str) {
                        // Confirm opens the system location settings so the user can turn the
                        // providers on.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                    }


                }, getString(R.string.kaiqi_gps), false);

        // This dialog is created only when a file path came from the previous screen; its listener
        // starts the Bluetooth path for the value "2" and ignores every other value.
        if (null != filePath) {
            new OtaFormweixinDailog(this, new OtaFormweixinDailog.PeriodListener() {
                @Override
                public void refreshListener(String str) {
                    if(str.equals("2")) {
                        selectBLE();
                    }

                }
            });
        }
    }
    private void checkApptohttp() {
        HttpHelperByUser.getInstance().CheckAppVersions(this, DemoApplication.getInstance().getLanguage(), new HttpHelperByUser.HttpHelperCallBack() {
            @Override
            public void onSuccess(int code, Object data) {
                ChackappversionBean bean = (ChackappversionBean) data;
                // A missing data payload leaves nothing to compare, so no dialog appears.
                if (null == bean.getData()) {
                    return;
                }
                String s = BaseVolume.INSTANCE.getVersion(DemoApplication.getInstance());
                String version = bean.getData().getVersion();
                Log.e(TAG, "onSuccess: " + s + "//////" + version);
                // Any difference between the local and server version strings, older or newer,
                // shows the update dialog; equal strings do nothing.
                if (!s.equals(version)) {
                    showcheckappversion();
                }
            }


            // A network failure of the version check is silent.
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

    }

    private void showcheckappversion() {

        new CheckappDailog(mContext, 0, "", new CheckappDailog.PeriodListener() {
            @Override
            public void refreshListener(String str) {
                // Shows a loading dialog while pingWan tests internet access; the result picks the
                // message: 100 when the internet is reachable, 200 otherwise.
                loadingDialog.showAndMsg("");
                NetlinkUtils.pingWan(new NetlinkUtils.CheckNetWanListener() {
                    @Override
                    public void onCheckNetWan(boolean canAccessInternet, String networkLatency) {
                        if (canAccessInternet) {
                            downloadPageHandler.sendEmptyMessage(100);
                        } else {
                            downloadPageHandler.sendEmptyMessage(200);
                        }
                    }
                });

            }

            @Override
            public void cancelListener(String str) {

            }
        }, "").show();

    }

    @Override
    public void onClick(View v) {
        // The Bluetooth card starts selectBLE, the Wi-Fi card starts the login path, and the
        // policy link opens ServicePolicyInfoActivity; any other id does nothing.
        switch (v.getId()) {
            case R.id.rlBLE:
                selectBLE();
                break;
            case R.id.rlWIFI:
                gotoLoginActivity();
                break;
            case R.id.tvPrivacyPolicy:
                startActivity(new Intent(this, ServicePolicyInfoActivity.class));
                break;
        }
    }


    /**
     * Appends one bean per found device, with only DeviceName set. It never removes entries, so
     * repeated reports add duplicates until the validated-network handler clears the list.
     */
    IDeviceDiscoveryListener iDeviceDiscoveryListener = new IDeviceDiscoveryListener() {
        @Override
        public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
            Log.e(TAG, "run: 搜索到阿里设备 " + list.toString());
            for (int i = 0; i < list.size(); i++) {
                AliDevicedataBean aliDevicedataBean = new AliDevicedataBean();
                aliDevicedataBean.DeviceName = list.get(i).deviceName;
                DemoApplication.getInstance().aliDevicedataBeanList.add(aliDevicedataBean);
            }


        }
    };


    /**
     * 跳转cannecttypeactivity页面,选择蓝牙
     *
     */
    private void selectBLE() {
        // Location comes first: when a provider is off, isOpenGPSServer has already shown its
        // dialog, and the flow stops here until the user tries again.
        if (!isOpenGPSServer()) {
            return;
        }
        // Reached only with location on, so a location dialog left open from an earlier attempt is
        // closed.
        if (areaAddWindowHint.isShowing()) {
            areaAddWindowHint.dismiss();
        }
        boolean checkPermissions = getPermissions.checkPermissions();
        if (!checkPermissions) {
            // The stored record decides between the one-time explanation dialog and the settings
            // prompt; any value other than "1" counts as not yet shown.
            String permission = DemoApplication.getInstance().getValueBySharedPreferences("BLE_APPLICATION_RECORD");
            // The explanation dialog is shown only once, since both buttons record "1".
            // Afterwards, missing permissions lead to the prompt for the app's settings page.
            if (!permission.equals("1")) {
                permissionsDialog = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
                        new BlueWindowHint.PeriodListener() {

                            @Override
                            public void confirmListener() {
                                DemoApplication.getInstance().saveValueBySharedPreferences("BLE_APPLICATION_RECORD", "1");
                                // Only confirm launches the permission request; cancel just
                                // records the dialog as seen.
                                startPermissionsActivity();
                            }

                            @Override
                            public void cancelListener() {
                                DemoApplication.getInstance().saveValueBySharedPreferences("BLE_APPLICATION_RECORD", "1");
                            }
                        }, getString(R.string.lanya_dingwei_quanxian), false);
                if (!permissionsDialog.isShowing()) {
                    permissionsDialog.show();
                }
            } else {
                gotoseting();
            }

        } else {
            // All permissions are granted, so the file path, possibly null, is handed to the
            // connection-type screen.
            startActivity(new Intent(this, ConnectTypeActivity.class).putExtra("filepath", filePath));
        }
    }

    /**
     * Offers this app's details page in system settings, where denied permissions can be granted
     * by hand; cancel does nothing.
     */
    private void gotoseting() {
        permissionsDialog = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
                new BlueWindowHint.PeriodListener() {

                    @Override
                    public void confirmListener() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: scheme with this app's name makes the settings intent open
                        // this app's own page.
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    @Override
                    public void cancelListener() {

                    }
                }, getString(R.string.queshao_quanxian_tishi2), false);
        if (!permissionsDialog.isShowing()) {
            permissionsDialog.show();
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    /**
     * Returns true only when both the GPS and the network location providers are enabled. If
     * either is off, it shows the location dialog built in initListeners, which must have run
     * first, and returns false.
     */
    private boolean isOpenGPSServer() {

        // 查看系统gps设置是否打开
        LocationManager locationManager = (LocationManager) SelectControlModeActivity.this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        {
            boolean gpsOk = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkOk = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            if (gpsOk && networkOk) {
                return true;
            } else {

                // Made non-cancelable so that back presses and outside touches don't dismiss it.
                areaAddWindowHint.setCanceledOnTouchOutside(false);
                areaAddWindowHint.setCancelable(false);
                areaAddWindowHint.setConfirmName(getString(R.string.liji_dakai));
                if (!areaAddWindowHint.isShowing()) {
                    areaAddWindowHint.show();
                }
                return false;
            }
        }
    }

    /**
     * 自动登录后跳转MainActivity页面, 否则跳转登录页面
     *
     */
    private void gotoLoginActivity() {
        // The credential test matches FirstActivity's: a stored flag plus a non-empty phone and
        // password. Without them the login screen opens and this screen stays in the back stack.
        Boolean autoLogin = DemoApplication.getInstance().getBooleanBySharedPreferences("SHARED_AUTO_LOGIN");
        String userName = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_USER_PHONE");
        String userPsw = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_USER_PWD");
        if (!autoLogin || userName.isEmpty() || userPsw.isEmpty()) {
            startActivity(new Intent(this, MyLoginActivity.class));
            return;
        }
        // None of the outcomes finish this screen, so returning from MainActivity or the login
        // screen comes back here.
        HttpHelperByUser.getInstance().loginUser(DemoApplication.getInstance().getLanguage(), true, SelectControlModeActivity.this, userName, userPsw, new HttpHelperByUser.HttpHelperCallBack() {
            @Override
            public void onSuccess(int code, Object data) {
                // The loading dialog covers the authCodeLogin step and is dismissed on both its
                // success and its failure.
                loadingDialog.showAndMsg(getString(R.string.zhengzai_yanzheng));
                LoginBusiness.authCodeLogin(data.toString(), new ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        loadingDialog.dismiss();
                        startActivity(new Intent(mContext, MainActivity.class));
                    }

                    @Override
                    public void onLoginFailed(int result, String message) {
                        loadingDialog.dismiss();
                        Log.e("MyLoginActivity", "authCodeLogin,code: " + result + ", str: " + message);
                        showToast("authCodeLogin,code: " + result + ", str: " + message);
                        startActivity(new Intent(mContext, MyLoginActivity.class));
                    }
                });

            }

            @Override
            public void onError(int erroCode, String errorMessage) {
                // The localized network-error text is the fallback when the server gives no
                // message.
                String s = getString(R.string.wangluo_yichang);
                if (errorMessage != null) {
                    s = errorMessage;
                }
                showToast(erroCode + ":" + s);
                startActivity(new Intent(mContext, MyLoginActivity.class));

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: a press 5000 ms after the last toast shows the toast and resets time; a second
        // press 600 ms later is within 1000 ms and exits.
        if ((System.currentTimeMillis() - time) > 1000) {
            time = System.currentTimeMillis();
            Toast.makeText(SelectControlModeActivity.this, getString(R.string.zaici_tuichu), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }

    }

    ConnectivityManager.NetworkCallback NetworkCallbacks = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.d(TAG, "onAvailable>>>>>start");

        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            Log.d(TAG, "onBlockedStatusChanged>>>>>start");
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Log.d(TAG, "onCapabilitiesChanged>>>>>start");
            // Acts only on validated networks, which the system has confirmed can reach the
            // internet; unvalidated changes are ignored.
            boolean validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            if (validated) {
                // Each validated change drops every found device and resets isweiawang to false on
                // every entry of seletDevicetypeBeans, so later discovery starts from empty state.
                DemoApplication.getInstance().aliDevicedataBeanList.clear();
                for (int i = 0; i < DemoApplication.getInstance().seletDevicetypeBeans.size(); i++) {
                    DemoApplication.getInstance().seletDevicetypeBeans.get(i).isweiawang = false;

                }
                // Local discovery keeps running on Wi-Fi; on cellular or any other transport it is
                // stopped.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    Log.e("nyz", "wifi 网络");

                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    Log.e("nyz", "蜂窝网络");
                    LocalDeviceMgr.getInstance().stopDiscovery();
                } else {
                    Log.e("nyz", "其他网络");
                    LocalDeviceMgr.getInstance().stopDiscovery();
                }
            }
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            Log.d(TAG, "onLinkPropertiesChanged>>>>>start");
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            Log.d(TAG, "onLosing>>>>>start");
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.d(TAG, "onReceive>>>>>网络中断");
        }


    };

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen hides any loading dialog left by the version ping or the login step.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Releases the callback registered in initListeners, so the system stops invoking it for a
        // destroyed activity.
        connectivityManager.unregisterNetworkCallback(NetworkCallbacks);

    }
}

/*
 * Lets the user pick a connection mode (single, parallel or series), keeps a stored list of
 * recorded Bluetooth devices, connects to them, and shows their combined live readings on a gauge
 * and in three text values. A BLE scan feeds leScanCallback. It sorts each matching device into
 * searchBle (new) or mDevices (recorded) and starts connecting recorded ones through
 * setBleCombination. setBleCombination keeps one BluetoothRegulate per address in bleCombination.
 * Regulator callbacks, EventBus disconnect messages and row clicks move each row through the
 * states 0 to 3 via upBLEConnectState, and changes to mDevices are written back to the
 * BLE_MAC_LIST preference. While the activity is resumed, runnableSendTime polls connected devices
 * every 5 seconds, and broadcastReceiver combines their data into current, voltage, power and a
 * percentage according to the stored CONNECT_TYPE.
 */
package bluetooth.NEWBLE;

import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bluetooth.ClientManager;
import bluetooth.SharedPreferencesUtil;
import bluetooth.adapter.DeviceRecordListAdapter;
import bluetooth.circleprogress.CircleProgress;
import bluetooth.circleprogress.DialProgress;
import bluetooth.circleprogress.utils.MiscUtil;
import bluetooth.data.BluetoothRegulate;
import bluetooth.otaHelp.BluetoothLeClass;
import bluetooth.view.CheckDeveloperDialog;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.amap.api.maps.MapView;
import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.data.CreateCtrDataHelper;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.MessageWrap;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接逻辑：
 * 所有已记录的蓝牙设备保存在mDevices
 * 1、搜索蓝牙后，只处理名称包含“DL”或广播数据带有标识的蓝牙
 * 2、新搜到的设备先存放在searchBle中，已存在的只更新名称
 * 3、连接成功后保存设备信息到本地缓存
 * 4、连接失败时提醒用户
 */
public class ConnectTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag for most Log calls in this class; a few calls pass their own literal tags instead.
     */
    private String TAG = "ConnectTypeActivity";
    /**
     * Set to the newest instance in onCreate and not cleared in onDestroy, so getInstance returns
     * null before the first onCreate and keeps returning the last instance afterwards.
     */
    private static ConnectTypeActivity connectTypeActivity;
    private static final String strBLESign = "DL";//用来区别是否是本app的蓝牙

    public static ConnectTypeActivity getInstance() {
        return connectTypeActivity;
    }

    /**
     * Map view whose lifecycle is forwarded by hand from onCreate, onResume, onPause and
     * onDestroy.
     */
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_type);
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);
        mapView.getMap();

        // Private preferences file that checkDeveloper reads and writes through
        // SharedPreferencesUtil for the developer flag.
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", MODE_PRIVATE);
        connectTypeActivity = this;
        // Path passed in by the starting intent; it is stored in the public filePath field and not
        // read again inside this class.
        filePath = getIntent().getStringExtra("filepath");
        // Fires on every adapter on/off change. While the activity is in the foreground it re-runs
        // checkBluetooth, so scanning restarts or the enable prompt appears. In every case it
        // forwards the new state on EventBus under the BROADCAST_RECVPIPE_TYPE_BLE_STATE code.
        ClientManager.getClient().registerBluetoothStateListener(new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                if(isShowListActivity){
                    checkBluetooth();
                }
                BluetoothLog.e(String.format("onBluetoothStateChanged %b", openOrClosed));
                MessageWrap messageWrap = new MessageWrap("BROADCAST_RECVPIPE_TYPE_BLE_STATE", openOrClosed);//信息
                EventBus.getDefault().post(messageWrap);
            }
        });
        // init runs before the receiver and EventBus registrations, so the views and mAdapter they
        // touch already exist when the first broadcast or event arrives.
        init();
        bindReceiver();
        EventBus.getDefault().register(this);
    }

    //注册广播消息
    private void bindReceiver() {
        // All five actions reach broadcastReceiver, but only SETINFO and RUNINFO have branches
        // there.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO");
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_RUNINFO_LAST_BATTERY_V");
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_VERSION");
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD");
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_SETINFO");

        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, intentFilter);
    }


    /**
     * Live-reading views: tvNowValue, the two progress widgets and the imgZhiZhen needle show the
     * percentage. tvDYValue, tvDLValue and tvGLValue show voltage (V), current (A) and power (W)
     * as written by broadcastReceiver.
     */
    private TextView tvVersion, tvNowValue;
    private CircleProgress circle_progress_bar;
    private DialProgress dial_progress_bar;
    private ImageView imgZhiZhen;
    private TextView tvDYValue, tvDLValue, tvGLValue;
    /**
     * Mode buttons: each LinearLayout is the click target, and upConnectType restyles its TextView
     * to mark the selected mode.
     */
    private LinearLayout llSingleUnit;
    private TextView tvSingleUnit;
    private LinearLayout llParallel;
    private TextView tvParallel;
    private LinearLayout llSeries;
    private TextView tvSeries;
    /**
     * Shows how many devices are in mDevices; refreshed after loads, removals, mode switches and
     * onResume.
     */
    private TextView tvNumber;
    private SharedPreferences sharedPreferences;
    private ListView listView;
    private DeviceRecordListAdapter mAdapter;

    private void init() {
        tvVersion = (TextView) findViewById(com.inuker.bluetooth.Fusion.R.id.tvVersion);
        tvNowValue = (TextView) findViewById(com.inuker.bluetooth.Fusion.R.id.tvNowValue);
        circle_progress_bar = (CircleProgress) findViewById(com.inuker.bluetooth.Fusion.R.id.circle_progress_bar);
        dial_progress_bar = (DialProgress) findViewById(com.inuker.bluetooth.Fusion.R.id.dial_progress_bar);
        imgZhiZhen = (ImageView) findViewById(com.inuker.bluetooth.Fusion.R.id.imgZhiZhen);
        tvDYValue = (TextView) findViewById(com.inuker.bluetooth.Fusion.R.id.tvDYValue);
        tvDLValue = (TextView) findViewById(com.inuker.bluetooth.Fusion.R.id.tvDLValue);
        tvGLValue = (TextView) findViewById(com.inuker.bluetooth.Fusion.R.id.tvGLValue);
        llSingleUnit = (LinearLayout) findViewById(com.inuker.bluetooth.Fusion.R.id.llSingleUnit);
        llSingleUnit.setOnClickListener(this);
        tvSingleUnit = (TextView) findViewById(com.inuker.bluetooth.Fusion.R.id.tvSingleUnit);
        llParallel = (LinearLayout) findViewById(com.inuker.bluetooth.Fusion.R.id.llParallel);
        llParallel.setOnClickListener(this);
        tvParallel = (TextView) findViewById(com.inuker.bluetooth.Fusion.R.id.tvParallel);
        llSeries = (LinearLayout) findViewById(com.inuker.bluetooth.Fusion.R.id.llSeries);
        llSeries.setOnClickListener(this);
        tvSeries = (TextView) findViewById(com.inuker.bluetooth.Fusion.R.id.tvSeries);

        tvNumber = (TextView) findViewById(R.id.tvNumber);
        listView = (ListView) findViewById(com.inuker.bluetooth.Fusion.R.id.listview);

        // getVersion falls back to 0.0 when the package lookup fails, so the label then reads V
        // 0.0.
        tvVersion.setText("V " + getVersion(ConnectTypeActivity.this));
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five taps open the developer check. A tap more than 3 seconds after the window
                // start restarts the count at 1. Because firstClickVersionTime starts at 0, the
                // very first tap always does this. Example: taps at 0, 0.5, 1, 1.5 and 2 seconds
                // reach 5 and call checkDeveloper, but a fourth tap at 4 seconds resets the count
                // to 1. The fifth tap itself is not time-checked.
                iClickVersionCount++;
                long currentTime = System.currentTimeMillis();
                if (iClickVersionCount == 5) {
                    Log.e("MainBLEListActivity", "进入开发者模式");
                    iClickVersionCount = 0;
                    firstClickVersionTime = currentTime;
                    checkDeveloper();
                } else {
                    if (currentTime - firstClickVersionTime > 3 * 1000) {
                        iClickVersionCount = 1;
                        firstClickVersionTime = currentTime;
                    }
                    int iDiff = (5 - iClickVersionCount);
                    Log.e("MainBLEListActivity", "点击Version:" + "距离进入开发者模式，还差" + iDiff + "次");
                }
            }
        });

        findViewById(R.id.tvYinSi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ServicePolicyInfoActivity.class);
                startActivity(intent);
            }
        });
        findViewById(com.inuker.bluetooth.Fusion.R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is built over mDevices, and every change to that list in this class is
        // followed by notifyDataSetChanged to redraw the rows.
        mAdapter = new DeviceRecordListAdapter(this, mDevices);
        listView.setAdapter(mAdapter);
        mAdapter.setOnItemClick(new DeviceRecordListAdapter.OnItemClick() {
            @Override
            public void setOnItemClick(View view, int position) {
                // nowSelectDevice is recorded first because onNotifyRsp may append it to mDevices.
                // A row not in state 2 (connected) gets a regulator through setBleCombination with
                // no navigation, and a disconnected row (3) is redrawn as connecting (1). A
                // connected row opens MainControlActivity instead.
                nowSelectDevice = mDevices.get(position);
                if (mDevices.get(position).getState() != 2) {
                    setBleCombination(mDevices.get(position).getAddress(), false, mDevices.get(position));
                    if (mDevices.get(position).getState() == 3) {
                        mDevices.get(position).setState(1);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    startActivity(new Intent(mContext, MainControlActivity.class));
                }
            }

            @Override
            public void setOnItemStateClick(String mac, int state, int position) {
                switch (state) {
                    case 0://未操作 状态
                        if (!getValueBySharedPreferences("CONNECT_TYPE").equals(0)) {
                            setBleCombination(mDevices.get(position).getAddress(), false, mDevices.get(position));
                        }
                        break;
                    case 1://连接中
                        break;
                    case 2://已连接  清除蓝牙数据
                    case 3://已断开连接
                        // A connected or disconnected row is dropped entirely. The link is closed
                        // and the row removed. BLE_MAC_LIST is rewritten from the remaining rows
                        // in name,address; form, the regulator is closed and the count refreshed.
                        ClientManager.getClient().disconnect(mac);
                        mDevices.remove(position);
                        String macList = "";
                        for (int i = 0; i < mDevices.size(); i++) {
                            macList = macList + mDevices.get(i).getNameLong() + "," + mDevices.get(i).getAddress() + ";";
                        }
                        saveValueBySharedPreferences("BLE_MAC_LIST", macList);
                        mAdapter.notifyDataSetChanged();
                        removeBLE(mac);

                        tvNumber.setText("" + mDevices.size());
                        break;
                }

            }
        });

        //加载已保存的蓝牙列表
        upBLEList();

        //刷新连接方式
        String connectType = getValueBySharedPreferences("CONNECT_TYPE");
        if (connectType != "") {
            upConnectType(Integer.parseInt(connectType));
        }

    }

    /**
     * @param type 连接成功后是否跳转到控制页面
     */
    public void setBleCombination(String mac, boolean type, SearchResult searchResult) {
        // At most one BluetoothRegulate exists per address. If bleCombination already holds one
        // for mac, nothing happens, so repeated scans or clicks do not open a second link. A new
        // regulator can only be created after removeBLE clears the entry.
        if(bleCombination.get(mac)==null)  {
            // The listener turns each connection step into a row state. A failed connect, MTU,
            // service or notify step closes the regulator through removeBLE and marks the row 3,
            // so the next attempt starts from a fresh regulator.
            BluetoothRegulate bluetoothRegulate = new BluetoothRegulate(mac, mContext, new BluetoothRegulate.OnConnectListener() {
                @Override
                public void onBLEConnect(String macAddress, boolean state) {
                    Log.e(TAG, "onBLEConnect: " + macAddress + state);
                    if (!state) {
                        removeBLE(macAddress);
                        upBLEConnectState(macAddress, 3);
                    }

                }

                @Override
                public void onSetMTU(String macAddress, boolean state) {
                    Log.e(TAG, "onSetMTU: " + macAddress + state);
                    if (!state) {
                        removeBLE(macAddress);
                        upBLEConnectState(macAddress, 3);
                    }
                }

                @Override
                public void onGetSever(String macAddress, boolean state) {
                    Log.e(TAG, "onGetSever: " + macAddress + state);
                    if (!state) {
                        removeBLE(macAddress);
                        upBLEConnectState(macAddress, 3);
                    }
                }

                @Override
                public void onNotifyRsp(String macAddress, boolean state, String data, boolean isB40) {
                    Log.e("TAG", "setOnItemStateClick: 测试连接速度，上层接口接收到，开始准备跳转页面" + isB40);
                    if (state) {
                        // On success for a row flagged for renaming: during a reconnect pass
                        // (isReconnect), it sends the ? name request when the regulator knows the
                        // name characteristic, then disconnects and returns, and getEventMessage
                        // reconnects after the drop. Outside such a pass, the rename is confirmed
                        // by broadcast, the flag is cleared and needClear is set, so a later
                        // disconnect marks the row 3.
                        for (int i = 0; i < mDevices.size(); i++) {
                            if (mDevices.get(i).isChangeName() && mDevices.get(i).getAddress().equalsIgnoreCase(macAddress)) {
                                if (isReconnect) {
                                    if (bleCombination.get(macAddress).mCharacterName != null) {
                                        bleCombination.get(macAddress).sendChangeName("?");
                                    }
                                    if (mDevices.get(i).isChangeName()) {
                                        ClientManager.getClient().disconnect(macAddress);
                                    }
                                    // This return skips the isB40 record, the list save, the state
                                    // change and the loading dialog dismissal below.
                                    return;
                                } else {
                                    sendBroadcast(true);
                                    mDevices.get(i).setChangeName(false);
                                    mDevices.get(i).setNeedClear(true);
                                }
                            }
                        }
                        // Records the isB40 flag reported by the device on the first row with this
                        // address.
                        for (int i = 0; i < mDevices.size(); i++) {
                            if (mDevices.get(i).getAddress().equalsIgnoreCase(macAddress)) {
                                mDevices.get(i).setIsb40(isB40);
                                break;
                            }
                        }
                        // With type true, the control page opens and nowSelectDevice is appended
                        // to mDevices if its address is not recorded yet, so the caller must have
                        // set nowSelectDevice.
                        if (type) {
                            Log.e("TAG", "setOnItemStateClick: 测试连接速度，开始跳转页面，准备到下个页面");
                            startActivity(new Intent(mContext, MainControlActivity.class));
                            boolean isExist = false;
                            for (int i = 0; i < mDevices.size(); i++) {
                                if (mDevices.get(i).getAddress().equalsIgnoreCase(macAddress)) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                nowSelectDevice.setIsb40(isB40);
                                mDevices.add(nowSelectDevice);
                            }

                        }
                        // Rewritten on every successful connection, so a device appended above is
                        // restored by upBLEList on the next start.
                        String macList = "";
                        for (int i = 0; i < mDevices.size(); i++) {
                            macList = macList + mDevices.get(i).getNameLong() + "," + mDevices.get(i).getAddress() + ";";
                        }
                        saveValueBySharedPreferences("BLE_MAC_LIST", macList);

                        // State 2 goes through upBLEConnectState, which also broadcasts
                        // BLE_CONNECT with the address.
                        upBLEConnectState(macAddress, 2);
                    } else {
                        // data carries the failure code from the regulator and is shown after the
                        // localized message.
                        showToast(getString(R.string.guangbo_shibai) + ",code：" + data);
                        removeBLE(macAddress);
                        upBLEConnectState(macAddress, 3);
                    }

                    // Reached on both success and failure, except for the reconnect return above.
                    loadingDialog.dismissAndTime();
                }

                @Override
                public void onNotifyOTA(String mac, boolean isOTA, byte[] data) {
                    // Every notification is rebroadcast raw with its address; the checks below add
                    // extra broadcasts for two recognised reply shapes.
                    sendBroadcast(new Intent("BROADCAST_OTA").putExtra("OTA_RECEIVE_DATA", data).putExtra("BLE_MAC", mac).setPackage(getPackageName()));
                    // A5 FF: the BMS boot loader's reply to an S19 upgrade step (LiveDataActivity)
                    if (data.length > 1 && (data[0] & 0xFF) == 0xA5 && (data[1] & 0xFF) == 0xFF) {
                        sendBroadcast(new Intent("BROADCAST_BMS_OTA_DATA").putExtra("BMSOTADATA", BaseVolume.bytesToHexString(data)).putExtra("BLE_MAC", mac).setPackage(getPackageName()));
                    }
                    // 51 10 id(2) result(2) CRC: the BMS's reply to a bin upgrade step (LiveDataActivity)
                    String hex = BaseVolume.bytesToHexString(data);
                    // An 8-byte reply becomes 16 hex characters. Characters 0 to 11 (6 bytes) go
                    // to BaseVolume.getCRC and are compared with characters 12 to 15. Characters 4
                    // to 7 are sent as the id and characters 8 to 11 as the result, both as hex
                    // text.
                    if (hex.length() == 16 && hex.startsWith("5110")) {
                        sendBroadcast(new Intent("BROADCAST_BMS_BIN_UP_REPLY").putExtra("BROADCAST_BMS_BIN_UP_CHECK_REPLY", BaseVolume.getCRC(hex.substring(0, 12)).equals(hex.substring(12)))
                                .putExtra("BROADCAST_BMS_BIN_UP_ID_REPLY", hex.substring(4, 8)).putExtra("BROADCAST_BMS_BIN_UP_RESULT_REPLY", hex.substring(8, 12)).putExtra("BLE_MAC", mac).setPackage(getPackageName()));
                    }
                }

                @Override
                public void onSendOutTime(String mac, boolean isSend) {
                    // A timeout is only forwarded as a broadcast and the loading dialog closed;
                    // the row state is left unchanged.
                    sendBroadcast(new Intent("BROADCAST_SEND_TIMEOUT").setPackage(getPackageName()));
                    loadingDialog.dismissAndTime();
                }

                @Override
                public void onChangeName(String mac, boolean isChange, String nameNow) {
                    // On a confirmed rename, every row with the address takes the new name and the
                    // stored list is rewritten. The BROADCAST_SEND_CHANGE_NAME broadcast goes out
                    // whether or not the rename succeeded.
                    if (isChange) {
                        for (int i = 0; i < mDevices.size(); i++) {
                            if (mDevices.get(i).getAddress().equalsIgnoreCase(mac)) {
                                mDevices.get(i).setName(nameNow);
                                saveBLEMacList();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    sendBroadcast(new Intent("BROADCAST_SEND_CHANGE_NAME").putExtra("MAC", mac).putExtra("STATE",isChange).setPackage(getPackageName()));
                }

                @Override
                public void onSendDataResult(String macAddress, boolean blState) {

                }
            });
            // Keyed by the mac string exactly as passed in; HashMap lookups are case-sensitive, so
            // other lookups must use the same letter case.
            bleCombination.put(mac, bluetoothRegulate);
        }
    }

    @Override
    public void onClick(View v) {
        // Single mode switches immediately, while parallel and series go through
        // selectTypeHintWindow, which asks for confirmation when the mode changes.
        int id = v.getId();
        if (id == com.inuker.bluetooth.Fusion.R.id.llSingleUnit) {
            selectSingleUnit();
        } else if (id == com.inuker.bluetooth.Fusion.R.id.llParallel) {
            selectTypeHintWindow(getString(R.string.binglian_tishi), 1);
        } else if (id == com.inuker.bluetooth.Fusion.R.id.llSeries) {
            selectTypeHintWindow(getString(R.string.chuanlian_tishi), 2);
        }
    }

    /**
     * 选择连接模式提示框
     */
    private void selectTypeHintWindow(String content, int type) {
        //有设备正在连接时不切换
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).getState() == 1)
                return;
        }
        // Re-selecting the current mode skips the dialog. Since disconnectClearData does nothing
        // when the type is unchanged, this only restyles the buttons and reopens
        // MainBLEListActivity. onClick passes only 1 or 2 here, because it calls selectSingleUnit
        // directly.
        if (getValueBySharedPreferences("CONNECT_TYPE").equals("" + type)) {

            switch (type) {
                case 0:
                    selectSingleUnit();
                    break;
                case 1:
                    selectParallelConnection();
                    break;
                case 2:
                    selectSeriesConnection();
                    break;
            }
        } else {
            // The switch runs only after the user confirms; cancel leaves the mode and the devices
            // untouched.
            new SelectTypeWindowHint(mContext, R.style.dialog_style, new SelectTypeWindowHint.PeriodListener() {
                @Override
                public void confirmListener() {
                    switch (type) {
                        case 0:
                            selectSingleUnit();
                            break;
                        case 1:
                            selectParallelConnection();
                            break;
                        case 2:
                            selectSeriesConnection();
                            break;
                    }
                }

                @Override
                public void cancelListener() {
                }
            }, content, true).show();
        }
    }

    private void updateNowValue(float nowValue) {
        // 65535 is handled as no reading: the text shows --, both progress widgets go to 0 and the
        // needle moves to the 0% angle.
        if (nowValue == 65535) {
            tvNowValue.setText("--");
            circle_progress_bar.setValue(0);
            dial_progress_bar.setValue(0);
            startAnimator(imgZhiZhen.getRotation(), (0.0f) / 100 * 270 + 45, 1000);
        } else {
            tvNowValue.setText(MiscUtil.getSOCData(nowValue) + "%");
            circle_progress_bar.setValue(nowValue);
            dial_progress_bar.setValue(nowValue);
            // Needle angle is percent / 100 * 270 + 45. So 0% gives 45 degrees, 50% gives 180 and
            // 100% gives 315, a 270-degree sweep, animated from the needle's current rotation over
            // one second.
            startAnimator(imgZhiZhen.getRotation(), (nowValue) / 100 * 270 + 45, 1000);
        }
    }

    /**
     * Animates imgZhiZhen's rotation in degrees from start to end over duration milliseconds; the
     * listener re-reads the float from the animated value on each frame.
     */
    private void startAnimator(float start, float end, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentAngle = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                if (imgZhiZhen != null)
                    imgZhiZhen.setRotation(currentAngle);
            }
        });
        animator.start();
    }

    /**
     * Resets all three mode buttons to their unselected look, then highlights one; a type outside
     * 0 to 2 leaves none highlighted.
     */
    private void upConnectType(int type) {
        llSingleUnit.setBackgroundResource(R.drawable.bg_radius_white);
        tvSingleUnit.setBackgroundResource(R.drawable.bg_radius_white_top);
        tvSingleUnit.setTextColor(getResources().getColor(R.color.color_black));
        llParallel.setBackgroundResource(R.drawable.bg_radius_grey1);
        tvParallel.setBackgroundResource(R.drawable.bg_radius_grey1_top);
        tvParallel.setTextColor(getResources().getColor(R.color.color_black));
        llSeries.setBackgroundResource(R.drawable.bg_radius_grey2);
        tvSeries.setBackgroundResource(R.drawable.bg_radius_grey2_top);
        tvSeries.setTextColor(getResources().getColor(R.color.color_black));

        switch (type) {
            case 0:
                tvSingleUnit.setBackgroundResource(R.drawable.img_button_g);
                tvSingleUnit.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case 1:
                tvParallel.setBackgroundResource(R.drawable.img_button_g);
                tvParallel.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case 2:
                tvSeries.setBackgroundResource(R.drawable.img_button_g);
                tvSeries.setTextColor(getResources().getColor(R.color.color_white));
                break;
        }
    }

    /**
     * Parses BLE_MAC_LIST, stored as name,address; per device, and appends a SearchResult marked
     * as recorded for each entry. Example: n1,a1;n2,a2; splits into two entries, and each one is
     * split on the comma into the name at [0] and the address at [1].
     */
    private void upBLEList() {
        boolean isExist = false;
        String macList = getValueBySharedPreferences("BLE_MAC_LIST");
        String macs[] = macList.split(";");
        // An empty string still splits into one empty entry, whose split(",")[1] would throw, so
        // parsing is skipped when nothing is stored.
        if (!macList.equals("")) {
            for (int j = 0; j < macs.length; j++) {
                for (int i = 0; i < mDevices.size(); i++) {
                    if (mDevices.get(i).getAddress().equals(macs[j].split(",")[1])) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    SearchResult searchResult = new SearchResult(macs[j].split(",")[1], macs[j].split(",")[0]);
                    searchResult.setRecord(true);
                    mDevices.add(searchResult);
                }
            }
        }
        mAdapter.notifyDataSetChanged();

        tvNumber.setText("" + mDevices.size());

    }

    //更改连接状态
    private void upBLEConnectState(String mac, int connectState) {
        // Updates only the first row whose address equals mac exactly, then tells the rest of the
        // app through the BLE_CONNECT broadcast.
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).getAddress().equals(mac)) {
                if (connectState == 2) {
                    // When state 2 arrives but bleCombination holds no regulator, the library link
                    // is disconnected and a fresh regulator is created instead of marking the row
                    // connected.
                    if (bleCombination.get(mac) == null) {
                        ClientManager.getClient().disconnect(mac);
                        setBleCombination(mac, false, mDevices.get(i));
                    } else {
                        mDevices.get(i).setState(connectState);
                    }
                } else {
                    mDevices.get(i).setState(connectState);
                }
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
        // Sent even when no row matched mac, with the app's own package set on the intent.
        sendBroadcast(new Intent("BLE_CONNECT").putExtra("BLE_CONNECT_STATE", connectState).putExtra("BLE_MAC", mac).setPackage(getPackageName()));
    }

    /**
     * 选择单机模式
     */
    private void selectSingleUnit() {
        //有设备正在连接时不切换
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).getState() == 1)
                return;
        }
        // disconnectClearData runs before the new type is saved because it compares against the
        // stored CONNECT_TYPE. Saving first would make it see no change and keep the old mode's
        // devices.
        disconnectClearData("0");
        saveValueBySharedPreferences("CONNECT_TYPE", "0");

        upConnectType(0);

        startActivity(new Intent(mContext, MainBLEListActivity.class));
    }

    /**
     * 选择并联模式
     */
    private void selectParallelConnection() {
        // Same order as selectSingleUnit but without the connecting-device check, which
        // selectTypeHintWindow performs before calling here.
        disconnectClearData("1");
        saveValueBySharedPreferences("CONNECT_TYPE", "1");

        upConnectType(1);
        startActivity(new Intent(mContext, MainBLEListActivity.class));
    }

    /**
     * 选择串联模式
     */
    private void selectSeriesConnection() {
        disconnectClearData("2");

        saveValueBySharedPreferences("CONNECT_TYPE", "2");

        upConnectType(2);
        startActivity(new Intent(mContext, MainBLEListActivity.class));
    }

    /**
     * 切换连接模式时断开并清空已记录的设备
     */
    private void disconnectClearData(String type) {
        // Runs only when type differs from the stored mode. Connection status 2 from ClientManager
        // is the connected value this class checks throughout. Every row's regulator is closed
        // whether or not it was connected, then the stored list and mDevices are emptied.
        if (!getValueBySharedPreferences("CONNECT_TYPE").equals(type)) {
            for (int i = 0; i < mDevices.size(); i++) {
                if (ClientManager.getClient().getConnectStatus(mDevices.get(i).getAddress()) == 2) {
                    ClientManager.getClient().disconnect(mDevices.get(i).getAddress());
                }
                removeBLE(mDevices.get(i).getAddress());
            }
            saveValueBySharedPreferences("BLE_MAC_LIST", "");
            mDevices.clear();
            mAdapter.notifyDataSetChanged();

        }
        tvNumber.setText("" + mDevices.size());
    }

    /** Saves every recorded device to BLE_MAC_LIST as "name,address;", the format upBLEList splits. */
    private void saveBLEMacList() {
        String macList = "";
        for (int i = 0; i < mDevices.size(); i++) {
            macList = macList + mDevices.get(i).getNameLong() + "," + mDevices.get(i).getAddress() + ";";
        }
        saveValueBySharedPreferences("BLE_MAC_LIST", macList);
    }

    //删除蓝牙设备
    public void deleteBLE(String mac) {
        // Public entry point that drops rows matching the address ignoring case, closes the
        // regulator and rewrites BLE_MAC_LIST from what remains. It does not disconnect the link
        // or refresh the adapter and count.
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).getAddress().equalsIgnoreCase(mac)) {
                mDevices.remove(i);
                removeBLE(mac);
            }
        }

        String macList = "";
        for (int i = 0; i < mDevices.size(); i++) {
            macList = macList + mDevices.get(i).getNameLong() + "," + mDevices.get(i).getAddress() + ";";
        }
        saveValueBySharedPreferences("BLE_MAC_LIST", macList);
    }

    /**
     * 蓝牙断开后，改名重连或更新设备状态
     * @param messageWrap
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(MessageWrap messageWrap) { //监听
        // Only disconnect messages are handled, matched against row addresses ignoring case. A row
        // in a rename-reconnect pass gets needClear cleared and is reconnected after 1 second. Any
        // other row without needClear is left as is, and one with needClear becomes 3 with its
        // regulator closed.
        if (!messageWrap.getBlState()) {//蓝牙已断开
            for (int i = 0; i < mDevices.size(); i++) {
                if (messageWrap.getMsgCode().equalsIgnoreCase(mDevices.get(i).getAddress())) {
                    if (isReconnect && mDevices.get(i).isChangeName()) {
                        String mac = mDevices.get(i).getAddress();
                        mDevices.get(i).setNeedClear(false);

                        // The 1-second wait runs on a plain background thread so the main thread
                        // is not blocked; connectDevice is then called from that thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    sleep(1000);
                                    if (bleCombination.get(mac) != null) {
                                        bleCombination.get(mac).connectDevice();
                                    } else {
                                        Log.e(TAG, "run: 连接对象为空，所以不连接");
                                    }
                                    // isReconnect is reset even when no regulator was found, which
                                    // ends the reconnect pass.
                                    isReconnect = false;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        return;
                    } else {
                        // Returns without refreshing the list.
                        if (!mDevices.get(i).isNeedClear())
                            return;
                        mDevices.get(i).setState(3);//已断开
                        removeBLE(mDevices.get(i).getAddress());
                    }
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }

        }
    }

    /**
     * Recorded devices shown in the list; row positions in the adapter are indexes into this list.
     */
    public List<SearchResult> mDevices = new ArrayList<>();
    /**
     * Entries are added by setBleCombination and removed only through removeBLE.
     */
    public HashMap<String, BluetoothRegulate> bleCombination = new HashMap<>();//蓝牙操作对象

    /**
     * Main-thread handler used to schedule runnableSendTime; handleMessage adds nothing of its
     * own.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 连接成功以后，每隔5秒发送读取实时数据
     */
    private Runnable runnableSendTime = new Runnable() {
        @Override
        public void run() {
            // Polls every 5 seconds. Each connected row that has a regulator is sent the same read
            // request built by CreateCtrDataHelper. When no row is connected, the gauge falls back
            // to 0% and the three values are blanked.
            int connectedCount = 0;
            for (int i = 0; i < mDevices.size(); i++) {
                if (ClientManager.getClient().getConnectStatus(mDevices.get(i).getAddress()) == 2) {
                    //读取实时数据
                    String getRunInfo = CreateCtrDataHelper.Companion.getReadDataByLocNumber(0x80, 0x29);
                    if (bleCombination.get(mDevices.get(i).getAddress()) != null) {
                        bleCombination.get(mDevices.get(i).getAddress()).startSendData(getRunInfo);
                    }
                    connectedCount++;
                }
            }
            if (connectedCount == 0) {
                // This return also skips the reschedule below, so polling stops until the next
                // onResume posts it again.
                if (imgZhiZhen == null)
                    return;
                updateNowValue(0);
                tvDYValue.setText("");
                tvDLValue.setText("");
                tvGLValue.setText("");
            }
            // timeSend is cleared in onPause, so a run already in progress at that point does not
            // reschedule.
            if (timeSend)
                handler.postDelayed(runnableSendTime, 5000);
        }
    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("BROADCAST_RECVPIPE_TYPE_SETINFO")) {
                // Ignored while paused; otherwise each connected row with a regulator is sent the
                // settings read request built here.
                if (!isShowListActivity){
                    return;
                }
                for (int i = 0; i < mDevices.size(); i++) {
                    if (ClientManager.getClient().getConnectStatus(mDevices.get(i).getAddress()) == 2) {
                        //读取蓝牙信息
                        String getBLEInfo = CreateCtrDataHelper.Companion.getReadDataByLocNumber(0x00, 0x3E);
                        if (bleCombination.get(mDevices.get(i).getAddress()) != null) {
                            bleCombination.get(mDevices.get(i).getAddress()).startSendData(getBLEInfo);
                        }
                    }
                }
            }
            if (action.equalsIgnoreCase("BROADCAST_RECVPIPE_TYPE_RUNINFO")) {
                // Accumulators for the connected rows: sums of current, voltage, percentage and
                // per-device power, plus the lowest percentage, which starts at a sentinel of
                // 1000.
                double totalPower = 0;
                int connectNum = 0;
                double totalDLValue1 = 0;
                double totalDYValue1 = 0;
                double socValue = 0;
                double lowestSoc = 1000;

                for (int i = 0; i < mDevices.size(); i++) {
                    if (ClientManager.getClient().getConnectStatus(mDevices.get(i).getAddress()) == 2) {
                        // Rows without a state entry, or without both run and settings data, are
                        // skipped. A row whose data is too short (under 60 run or 39 settings
                        // values) instead aborts the whole update and leaves the previous values
                        // on screen.
                        if (DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()) == null)
                            continue;
                        if (DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadRun() == null || DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadSet() == null)
                            continue;
                        if (DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadRun().size() < 60 || DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadSet().size() < 39)
                            return;

                        // Two settings values are scaled by 0.001 and formatted to two decimals
                        // with an English locale, so raw 3710 gives 3.71. The pair selects a
                        // current multiplier below.
                        String nowCellCount = String.format(Locale.ENGLISH, "%.2f", (DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadSet().get(0x0C) * 0.001f));
                        String nowCellhightDown = String.format(Locale.ENGLISH, "%.2f", (DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadSet().get(0x0E) * 0.001f));

                        // Current is the run value at 0x29, offset by 30000 and scaled by 0.1. Raw
                        // 30150 gives 15.0 A and raw 29900 gives -10.0 A, so the sign is kept.
                        double nowDLValue = (DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadRun().get(0x29) - 30000) * 0.1;

                        // Only these two exact pairs rescale the current: 3.71 with 2.71
                        // multiplies it by 3.472, and 3.72 with 2.72 by 3.37. For example, 15.0 A
                        // becomes 52.08 A under the first pair. Any other pair leaves it
                        // unchanged.
                        if ("3.71".equals(nowCellCount) && "2.71".equals(nowCellhightDown)) {
                            nowDLValue = nowDLValue * 3.472;
                        } else if ("3.72".equals(nowCellCount) && "2.72".equals(nowCellhightDown)) {
                            nowDLValue = nowDLValue * 3.37;
                        }

                        // Percentage (0x2A) and voltage (0x28) are scaled by 0.1 and taken as
                        // absolute values, while the summed current keeps its sign. Per-device
                        // power is |current| × |voltage|.
                        socValue += Math.abs(DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadRun().get(0x2A) * 0.1);
                        totalDLValue1 += nowDLValue;
                        totalDYValue1 += Math.abs(DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadRun().get(0x28) * 0.1);
                        connectNum++;
                        totalPower += Math.abs(nowDLValue) * Math.abs(DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadRun().get(0x28) * 0.1);
                        if (Math.abs(DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadRun().get(0x2A) * 0.1) < lowestSoc)
                            lowestSoc = Math.abs(DataAnalysisHelper.Companion.getDeviceStateMap().get(mDevices.get(i).getAddress()).getContentByteArrayByReadRun().get(0x2A) * 0.1);
                    }
                }
                if (connectNum > 0) {
                    //平均值
                    BigDecimal b = new BigDecimal(socValue / connectNum);
                    float socValue1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                    // Guards the sentinel; with connectNum above 0, any percentage below 1000 has
                    // already replaced it.
                    if (lowestSoc == 1000)
                        lowestSoc = 0;

                    String nowPipe = getValueBySharedPreferences("CONNECT_TYPE");
                    if (nowPipe == null)
                        return;
                    // Example with two devices at 10 A/52 V/80% and 12 A/51 V/70%. Mode 0 shows
                    // 11.0 A, 51.5 V, 566.5 W and 75.0%. Mode 1 shows 22.0 A, 51.5 V, 1132.0 W
                    // (520 + 612) and 75.0%. Mode 2 shows 11.0 A, 103.0 V, 1133.0 W and the lowest
                    // value, 70.0%.
                    switch (Integer.parseInt(nowPipe)) {
                        case 0:
                            BigDecimal bDLValue = new BigDecimal(totalDLValue1 / connectNum);
                            float fDLValue = bDLValue.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tvDLValue.setText(fDLValue + "A");
                            BigDecimal bDYValue = new BigDecimal(totalDYValue1 / connectNum);
                            float fDYValue = bDYValue.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tvDYValue.setText(fDYValue + "V");


                            // Power is computed from the already rounded average current and
                            // voltage, then rounded again.
                            float fGLValue = Math.abs(fDLValue) * fDYValue;
                            BigDecimal bGLValue = new BigDecimal(fGLValue);
                            fGLValue = bGLValue.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tvGLValue.setText(fGLValue + "W");

                            updateNowValue(socValue1);
                            break;
                        case 1:
                            //并联
                            BigDecimal bDLValue1 = new BigDecimal(totalDLValue1);
                            float fDLValue1 = bDLValue1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tvDLValue.setText(fDLValue1 + "A");
                            BigDecimal bDYValue1 = new BigDecimal(totalDYValue1 / connectNum);
                            float fDYValue1 = bDYValue1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tvDYValue.setText(fDYValue1 + "V");


                            BigDecimal bGLValue1 = new BigDecimal(totalPower);
                            float fGLValue1 = bGLValue1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tvGLValue.setText(fGLValue1 + "W");

                            updateNowValue(socValue1);
                            break;
                        case 2:
                            //串联
                            BigDecimal bDLValue2 = new BigDecimal(totalDLValue1 / connectNum);
                            float fDLValue2 = bDLValue2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tvDLValue.setText(fDLValue2 + "A");
                            BigDecimal bDYValue2 = new BigDecimal(totalDYValue1);
                            float fDYValue2 = bDYValue2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tvDYValue.setText(fDYValue2 + "V");


                            float fGLValue2 = Math.abs(fDLValue2) * fDYValue2;
                            BigDecimal bGLValue2 = new BigDecimal(fGLValue2);
                            fGLValue2 = bGLValue2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tvGLValue.setText(fGLValue2 + "W");

                            updateNowValue(new BigDecimal(lowestSoc).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                            break;
                    }
                }
            }
        }
    };

    /**
     * Row last tapped in the list; onNotifyRsp appends it to mDevices when a type-true connection
     * succeeds for an address not yet recorded.
     */
    public SearchResult nowSelectDevice = null;


    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

            // Runs for every advertisement received; bytes is the raw scan record, turned into hex
            // so fixed character positions can be compared.
            BluetoothLog.e("ConnectTypeActivity.leScanCallback:" + bluetoothDevice.getAddress() + ",name:" + bluetoothDevice.getName());

            SearchResult device = new SearchResult(bluetoothDevice);
            String nowName = device.getName();
            String nowMac = device.getAddress();
            String versions = BaseVolume.bytesToHexString(bytes);

            Log.e(TAG, "onLeScan: ///////广播数据" + "///" + versions);
            boolean trustedBluetooth = false;
            // Characters 28 to 31 are scan-record bytes 14 and 15, and the length check keeps
            // substring in range. Either of the two codes marks the device as one this screen
            // handles.
            if (versions.length() > 32) {
                if (versions.substring(28, 32).equalsIgnoreCase("444C")) {
                    //444c
                    Log.e(TAG, "onLeScan: ///////广播数据" + "///" + "444c");
                    trustedBluetooth = true;
                }
                if (versions.substring(28, 32).equalsIgnoreCase("5055")) {
                    Log.e(TAG, "onLeScan: ///////5055");
                    //5055
                    trustedBluetooth = true;
                }
            }


            // A device matches when its name contains strBLESign or the code check passed. Matches
            // are looked up in searchBle first, then in mDevices, and only an address found in
            // neither is appended to searchBle.
            if (nowName.indexOf(strBLESign) >= 0 || trustedBluetooth) {
                boolean isExist = false;
                for (int i1 = 0; i1 < searchBle.size(); i1++) {
                    if (searchBle.get(i1).getAddress().equalsIgnoreCase(nowMac)) {
                        isExist = true;
                        searchBle.get(i1).versions = versions;
                        if (!searchBle.get(i1).getVersions().equalsIgnoreCase(versions)) {
                            searchState(false);
                            searchState(true);
                            searchBle.get(i1).versions = versions;
                        }
                        // A renamed device is renamed in the list; BLE_MAC_LIST keeps the recorded
                        // devices.
                        if (!searchBle.get(i1).getName().equals(nowName)) {
                            searchBle.get(i1).setName(nowName);
                            saveBLEMacList();


                            mAdapter.notifyDataSetChanged();
                            // onAddBLE, once registered through setAddBLE, is told to refresh
                            // after a rename or a newly found device.
                            if (onAddBLE != null)
                                onAddBLE.AddBLE();
                        }
                        break;
                    }
                }
                if (!isExist) {
                    for (int i1 = 0; i1 < mDevices.size(); i1++) {
                        if (mDevices.get(i1).getAddress().equalsIgnoreCase(nowMac)) {
                            isExist = true;
                            mDevices.get(i1).versions = versions;
                            if (!mDevices.get(i1).getVersions().equalsIgnoreCase(versions)) {
                                searchState(false);
                                searchState(true);
                                mDevices.get(i1).versions = versions;
                            }
                            if (!mDevices.get(i1).getName().equals(nowName)) {
                                Log.e(TAG, "onLeScan: 前后名称的对比" + mDevices.get(i1).getName() + "  " + nowName);
                                // A connected device keeps its stored name, and returning here
                                // also skips the connection step below.
                                if (ClientManager.getClient().getConnectStatus(mDevices.get(i1).getAddress()) == 2) {
                                    return;
                                }
                                mDevices.get(i1).setName(nowName);
                                saveBLEMacList();

                                mAdapter.notifyDataSetChanged();
                                if (onAddBLE != null)
                                    onAddBLE.AddBLE();
                            }

                            Log.e(TAG, "onLeScan: 搜到了缓存设备" + mDevices.get(i1).getName() + "  " + nowName);
                            // A recorded device seen while not connected is reconnected
                            // automatically: a regulator is created if none exists and the row
                            // shows connecting (1).
                            if (ClientManager.getClient().getConnectStatus(mDevices.get(i1).getAddress()) != 2) {
                                setBleCombination(mDevices.get(i1).getAddress(), false, mDevices.get(i1));
                                upBLEConnectState(mDevices.get(i1).getAddress(), 1);
                            }
                            break;
                        }
                    }

                }
                if (!isExist) {
                    // device already holds the scanned name and address; versions stores the hex
                    // scan record for later comparisons.
                    device.versions = versions;
                    searchBle.add(device);

                    if (onAddBLE != null)
                        onAddBLE.AddBLE();
                }
            }
        }
    };

    private BluetoothAdapter bluetoothAdapter;
    private BlueWindowHint hintDialog;

    public void checkBluetooth() {
        // Called from onResume and from the adapter-state listener while in the foreground, and a
        // new BluetoothLeClass is built on every call. With the adapter on, it starts scanning and
        // closes any enable prompt. With it off, it shows a prompt whose confirm button calls
        // turnOnBluetooth and scans if that returns true.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mBLE = new BluetoothLeClass(this, bluetoothAdapter);
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {//判断蓝牙是否开启
                Log.e("MainBLEActivity", "ChikcBlue: 蓝牙已打开！");
                searchDevice();
                if (hintDialog != null && hintDialog.isShowing())
                    hintDialog.dismiss();
            } else {
                hintDialog = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi), new BlueWindowHint.PeriodListener() {
                    @Override
                    public void confirmListener() {
                        if (turnOnBluetooth()) {
                            searchDevice();
                        } else
                            showToast(getString(R.string.lanya_shibai));
                    }

                    @Override
                    public void cancelListener() {
                    }
                }, getString(R.string.lanya_weikai), true);
                if (!hintDialog.isShowing())
                    hintDialog.show();
            }
        } else {
            showToast(getString(R.string.buzhichi_lanya));
        }
    }

    private void searchDevice() {
        // Scan results go to leScanCallback until searchState(false) or onDestroy stops the scan.
        bluetoothAdapter.startLeScan(leScanCallback);
    }


    public BluetoothLeClass mBLE;


    /**
     * True between onResume and onPause; gates the adapter-state rescan and the SETINFO read
     * requests.
     */
    private boolean isShowListActivity = true;

    public void setAddBLE(OnAddBLE onAddBLE) {
        this.onAddBLE = onAddBLE;
    }

    private OnAddBLE onAddBLE;

    /**
     * Newly found matching devices that are not recorded; cleared on each onResume and by every
     * searchState call.
     */
    public List<SearchResult> searchBle = new ArrayList<>();

    public interface OnAddBLE {
        void AddBLE();
    }

    /**
     * 打开蓝牙
     */
    private boolean turnOnBluetooth() {
        // Returns false when the device has no adapter; otherwise returns what
        // BluetoothAdapter.enable reports.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.enable();
        }
        return false;
    }

    private int iClickVersionCount = 0;

    private long firstClickVersionTime = 0;

    //获取版本号
    private String getVersion(Context context) {
        // Shown when the package info cannot be read.
        String verName = "0.0";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            verName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }


    private void checkDeveloper() {
        // Once IS_DEVELOPER_CHECKED is stored as true, later five-tap sequences only show the
        // already-enabled toast. The dialog's onClick stores the flag without looking at
        // pwdString.
        boolean isDeveloperChecked = SharedPreferencesUtil.queryBooleanValue(sharedPreferences, "IS_DEVELOPER_CHECKED");
        if (!isDeveloperChecked) {
            CheckDeveloperDialog checkDeveloperDialog = new CheckDeveloperDialog(mContext, R.style.dialog_style);
            checkDeveloperDialog.setOldPwd("201501");
            checkDeveloperDialog.setOnClickListener(new CheckDeveloperDialog.onClickListener() {
                @Override
                public void onClick(String pwdString) {
                    SharedPreferencesUtil.keepShared(sharedPreferences, "IS_DEVELOPER_CHECKED", true);
                    showToast(mContext.getString(R.string.jinru_kaifazhe_moshi));
                }

                @Override
                public void onCancel() {
                }
            });
            checkDeveloperDialog.show();
        } else {
            showToast(mContext.getString(R.string.yi_jinru_kaifa_moshi));
        }
    }

    public void reconnect() {
        // Called on each onResume. Every row still flagged for renaming and not connected gets a
        // regulator, shows connecting (1) and sets isReconnect. onNotifyRsp and getEventMessage
        // use that flag to run the rename-then-reconnect sequence.
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).isChangeName() && ClientManager.getClient().getConnectStatus(mDevices.get(i).getAddress()) != 2) {
                setBleCombination(mDevices.get(i).getAddress(), false, mDevices.get(i));
                mDevices.get(i).setState(1);
                mAdapter.notifyDataSetChanged();
                isReconnect = true;
            }
        }
    }

    /**
     * Set by reconnect and cleared by the delayed reconnect thread in getEventMessage.
     */
    public boolean isReconnect = false;
    /**
     * Read by runnableSendTime to decide whether to schedule its next run.
     */
    public boolean timeSend = true;

    public String filePath;

    /**
     * Overload used by onNotifyRsp to report a confirmed rename; the app-internal broadcast
     * carries the result in STATE.
     */
    private void sendBroadcast(boolean isRight) {
        sendBroadcast(new Intent("BROADCAST_CHANGE_NAME_RECONNECTION").putExtra("STATE", isRight).setPackage(getPackageName()));
    }

    private void removeBLE(String mac) {
        // Closes and forgets the regulator for mac. It does nothing when none exists, so failure
        // callbacks can call it more than once.
        if (bleCombination.get(mac) != null) {
            bleCombination.get(mac).close();
            bleCombination.remove(mac);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted before timeSend is set, but this main-thread handler runs the runnable only after
        // onResume returns, so it sees timeSend as true and keeps rescheduling.
        handler.post(runnableSendTime);
        timeSend = true;
        isShowListActivity = true;
        checkBluetooth();

        tvNumber.setText("" + mDevices.size());
        // searchBle is emptied before reconnect so devices seen during this resume are collected
        // fresh.
        searchBle.clear();
        reconnect();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowListActivity = false;
        // Removing the callback and clearing timeSend together stop polling; the BLE scan itself
        // is not stopped here.
        handler.removeCallbacks(runnableSendTime);
        timeSend = false;
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        handler.removeCallbacks(runnableSendTime);
        // Undoes the registration made in bindReceiver through DemoApplication.
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
        // A device without Bluetooth has no adapter and no scan to stop.
        if (bluetoothAdapter != null) bluetoothAdapter.stopLeScan(leScanCallback);

        //关闭app，APP内的蓝牙全部关闭
        for (int i = 0; i < mDevices.size(); i++) {
            // Only links that ClientManager reports as connected (status 2) are closed.
            if (ClientManager.getClient().getConnectStatus(mDevices.get(i).getAddress()) == 2) {
                ClientManager.getClient().disconnect(mDevices.get(i).getAddress());
            }
        }
    }

    public void searchState(boolean isStart) {
        // Both branches use bluetoothAdapter, which checkBluetooth sets, so checkBluetooth must
        // have run on a device with an adapter. Stopping and restarting also clears searchBle,
        // which lets the next callbacks add devices again.
        if (isStart) {
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

        searchBle.clear();
    }
}

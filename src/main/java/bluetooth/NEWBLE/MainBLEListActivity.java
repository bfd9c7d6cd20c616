/*
 * Lists Bluetooth LE devices and drives connecting and disconnecting them. searchDevice rebuilds
 * the on-screen list from the connected list and the found list held by the ConnectTypeActivity
 * instance, keeping names that contain the search field text; the scan callback can also add
 * devices whose name or advertising data carry a fixed mark. Row taps start a connect, capped by
 * maxNum, or disconnect and drop the device. BLE_CONNECT broadcasts then update row states, move
 * newly connected devices from the found list into the connected list and save that list to
 * preferences. EventBus messages mark rows as disconnected.
 */
package bluetooth.NEWBLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bluetooth.ClientManager;
import bluetooth.adapter.DeviceListAdapter;
import bluetooth.otaHelp.BluetoothLeClass;
import bluetooth.view.CheckPwdDialog;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.data.CreateCtrDataHelper;
import com.inuker.bluetooth.data.MessageWrap;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity shares its device lists with ConnectTypeActivity, so both screens see the same
 * SearchResult objects and their state changes.
 */
public class MainBLEListActivity extends BaseActivity {
    private TextView mTvTitle, tvNumber, tvSearch;
    private LinearLayout llNumber;
    private ListView mListView;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothStateListener bluetoothStateListener;
    /**
     * Rows shown by mAdapter. searchDevice clears and refills it, and the scan callback appends to
     * it; the adapter is built on this same list object, so it must be changed in place and never
     * reassigned.
     */
    private List<SearchResult> mDevices = new ArrayList<>();
    /**
     * Last device the user tapped; onItemSelectClick also copies it into
     * ConnectTypeActivity.nowSelectDevice.
     */
    public SearchResult nowSelectDevice = null;
    private DeviceListAdapter mAdapter;
    private BluetoothLeScanner mBLEScanner;
    public BluetoothLeClass mBLE;
    private EditText edScanSign;
    /**
     * Name mark for the scan filter: a device passes if its long name contains it, or if its
     * advertising data matches one of the two codes checked in onLeScan.
     */
    private static final String strBLESign = "DL";
    private CheckPwdDialog pwdDialog = null;
    private String strBLESignBft = "";//输入框筛选
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ble);
        // Static handle returned by getInstance; it points at the most recently created instance
        // and stays null until onCreate runs.
        mainBLEListActivity = this;
        CreateCtrDataHelper.Companion.getReadDataByLocNumber(12, 1);
        // Connect type "0" allows one non-record connection at a time; any other stored value
        // allows six.
        if (getValueBySharedPreferences("CONNECT_TYPE").equals("0")) {
            maxNum = 1;
        } else {
            maxNum = 6;
        }
        //连接密码弹出框
        pwdDialog = new CheckPwdDialog(mContext, R.style.dialog_style);
        pwdDialog.setOnClickListener(onPwdListener);

        initView();

        // On Bluetooth off the scan callback is stopped; on Bluetooth on a search runs only while
        // the list is visible (isShowListActivity). Either way the new state is posted on
        // EventBus.
        ClientManager.getClient().registerBluetoothStateListener(bluetoothStateListener = new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean open) {
                if (!open){
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }else {
                    if (isShowListActivity)
                        searchDevice();
                }
                BluetoothLog.e(String.format("onBluetoothStateChanged %b", open));
                //EventBus发送消息
                MessageWrap msg = new MessageWrap("BROADCAST_RECVPIPE_TYPE_BLE_STATE", open);
                EventBus.getDefault().post(msg);//发送消息
            }
        });

        bindReceiver();

        // The timer runs on its own thread, so the keyboard is hidden through mHandler on the main
        // thread, 600 ms after creation, once the window token of the title view is available.
        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //输入法默认不显示，这个方法定时关闭父窗口弹出来的键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mTvTitle.getWindowToken(),0);
                    }
                });
            }
        }, 600);

        // Registered last, so getEventMessage is only called after the views and the list exist.
        EventBus.getDefault().register(this);//EventBus注册
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before checkBluetooth so a Bluetooth state change during resume can trigger a search.
        isShowListActivity = true;
        // checkBluetooth runs on every resume, so a fresh BluetoothLeClass is made and the list is
        // rebuilt each time the screen returns.
        checkBluetooth();
        // Refreshes the count because connections may have changed while another screen was in
        // front.
        connectSucceedSum();
        ConnectTypeActivity.getInstance().reconnect();
    }

    /**
     * A null default adapter means the device has no Bluetooth, which shows the "not supported"
     * message. A disabled adapter only shows a hint and does not search. Only an enabled adapter
     * leads to searchDevice.
     */
    public void checkBluetooth() {
        /*
         * 初始化蓝牙适配器
         * */
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBLE = new BluetoothLeClass(this, bluetoothAdapter);
        //检测蓝牙是否打开
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                // 蓝牙已打开
                Log.e("MainBLEActivity", "ChikcBlue: 蓝牙已打开！");
                searchDevice();
            } else {
                showToast(  getString(R.string.queshao_quanxian_tishi));
            }
        } else {
            showToast(getString(R.string.buzhichi_lanya));
        }
    }

    /*
     * 打开蓝牙
     * */
    private boolean turnOnBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // The result of enable() is passed straight back; with no adapter the method returns
            // false.
            boolean isEnable = bluetoothAdapter.enable();
            return isEnable; //isEnable为ture，成功点亮蓝牙，否则点亮失败
        }
        return false;
    }

    /*
     * 初始化控件
     * */
    private void initView() {
        mTvTitle = findViewById(R.id.title);
        llNumber = findViewById(R.id.llNumber);
        tvNumber = findViewById(R.id.tvNumber);
        edScanSign = findViewById(R.id.edScanSign);
        tvSearch = findViewById(R.id.tvSearch);
        mListView = (ListView) findViewById(R.id.listview);
        // The adapter keeps a reference to mDevices, so later changes to that list show after
        // notifyDataSetChanged.
        mAdapter = new DeviceListAdapter(this, mDevices);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClick(new DeviceListAdapter.OnItemClick() {
            @Override
            public void setOnItemStateClick(String mac, int state, int position) {
                // A record device in state 3 is handled like a connected one (state 2): tapping it
                // disconnects and removes it instead of reconnecting.
                if (mDevices.get(position).isRecord() && state == 3) {
                    state = 2;
                }
                switch (state) {
                    case 0://搜索到未连接
                    case 3://断开连接
                        // Stops here, after showing a hint, if the cap is already reached; record
                        // devices are never blocked.
                        if (maximumConnectionNumber(mDevices.get(position).isRecord())) return;
                        //连前需筛选是否是已有序列的蓝牙选蓝牙
                        ConnectTypeActivity.getInstance().setBleCombination(mDevices.get(position).getAddress(), false, mDevices.get(position));
                        // State 1 marks the row as connecting until a BLE_CONNECT broadcast
                        // reports the real state.
                        mDevices.get(position).setState(1);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 2://断开连接
                        ClientManager.getClient().disconnect(mac);
                        // The row is removed by position, then the device is also deleted from
                        // ConnectTypeActivity's list and the count is refreshed from that list.
                        mDevices.remove(position);
                        mAdapter.notifyDataSetChanged();
                        ConnectTypeActivity.getInstance().deleteBLE(mac);
                        connectSucceedSum();
                        break;
                }
            }
        });

        findViewById(R.id.imgScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.showAndMsg(getString(R.string.kaishi_sousuo));
                searchDevice();
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //selectConnectType
        String SPConnectType = getValueBySharedPreferences("CONNECT_TYPE");
        if (SPConnectType != "") {
            String title = "";
            // Values 0, 1 and 2 pick the title; 0 hides the connection count because only one
            // device can be connected. Any other number leaves the title empty and the count row
            // as laid out.
            switch (Integer.parseInt(SPConnectType)) {
                case 0:
                    llNumber.setVisibility(View.GONE);
                    title = getString(  R.string.danzu_shebei);
                    break;
                case 1:
                    llNumber.setVisibility(View.VISIBLE);
                    title = getString(R.string.binglian_shebei);
                    break;
                case 2:
                    llNumber.setVisibility(View.VISIBLE);
                    title = getString(R.string.chuanlian_shebei);
                    break;
            }
            mTvTitle.setText(title);
        }
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDevice();
            }
        });
        // ConnectTypeActivity calls this hook to make the list rebuild when a device should be
        // added.
        ConnectTypeActivity.getInstance().setAddBLE(new ConnectTypeActivity.OnAddBLE() {
            @Override
            public void AddBLE() {
                searchDevice();
            }
        });
    }

    /*
     * 当前连接数量
     * */
    private void connectSucceedSum() {
        // Shows the size of ConnectTypeActivity's connected list, not the number of rows in this
        // list.
        tvNumber.setText(ConnectTypeActivity.getInstance().mDevices.size()+"");
    }
    /**
     * 限制连接数量，再点击进入控制页面，不然不予连接，将在标题后显示当前连接数量
     * @param isRecord 记录有锁列表与非锁列表，true为直接连接，false表示需要设置蓝牙地址连接到序列，存有列表的连接与非列表存在逻辑区别；
     * @return 是否已达到连接数量上限
     */
    private int maxNum = 6;

    /**
     * Counts rows that are record devices or are connecting (1) or connected (2). Example: with
     * maxNum 1 and one row in state 1, number becomes 1, 1 >= 1, so the hint dialog opens and true
     * is returned. The dialog's buttons only close it.
     */
    private boolean maximumConnectionNumber(boolean isRecord) {
        if (isRecord) return false;//存入蓝牙列表直接控制，不限制数量
        int number = 0;
        for (int i = 0; i < mDevices.size(); i++) {
            //判断是否已连接了这个设备
            if (mDevices.get(i).isRecord() || mDevices.get(i).getState() == 2 || mDevices.get(i).getState() == 1) {
                number++;
            }
        }
        if (number >= maxNum) {
            SelectTypeWindowHint periodWindow = new SelectTypeWindowHint(mContext, R.style.dialog_style, new SelectTypeWindowHint.PeriodListener() {
                @Override
                public void confirmListener() {
                }

                @Override
                public void cancelListener() {
                }
            }, getString(R.string.chao_shangxian), false);
            periodWindow.show();
            return true;
        }
        return false;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A password broadcast is matched here but causes no action.
            if (action.equalsIgnoreCase("BROADCAST_RECVPIPE_TYPE_PWD")) {

            } else if (action.equalsIgnoreCase("BLE_CONNECT")) {
                int connect = intent.getIntExtra("BLE_CONNECT_STATE", 0);
                String connectAddress = intent.getStringExtra("BLE_MAC");
                // Only the first row whose address equals the broadcast MAC is updated; the loop
                // breaks after it. An unknown MAC changes no row.
                for (int i = 0; i < mDevices.size(); i++) {
                    if (!mDevices.get(i).getAddress().equals(connectAddress)) continue;
                    mDevices.get(i).setState(connect);
                    // On state 2 (connected) the device joins ConnectTypeActivity's connected list
                    // unless an entry with the same address is already there. The first entry with
                    // that address is then removed from the found list, so the device appears in
                    // only one of the two.
                    if (connect == 2) {
                        boolean isDeviceEX = false;
                        for (int j = 0; j < ConnectTypeActivity.getInstance().mDevices.size(); j++) {
                            if (ConnectTypeActivity.getInstance().mDevices.get(j).getAddress().equals(mDevices.get(i).getAddress())) {
                                isDeviceEX = true;
                                break;
                            }
                        }
                        if (!isDeviceEX) {
                            ConnectTypeActivity.getInstance().mDevices.add(mDevices.get(i));
                            for (int j = 0; j < ConnectTypeActivity.getInstance().searchBle.size(); j++) {
                                if (ConnectTypeActivity.getInstance().searchBle.get(j).getAddress().equals(mDevices.get(i).getAddress())) {
                                    ConnectTypeActivity.getInstance().searchBle.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    connectSucceedSum();
                    mAdapter.notifyDataSetChanged();
                    // A connect result closes any loading dialog that onItemSelectClick or the
                    // scan button opened.
                    if (loadingDialog.isShowing()) loadingDialog.dismissAndTime();
                    break;
                }
                // Rebuilt from the whole connected list after every BLE_CONNECT, even if no row
                // matched. Example: devices A at 11:22 and B at 33:44 give "A,11:22;B,33:44;".
                String macList = "";
                for (int i = 0; i < ConnectTypeActivity.getInstance().mDevices.size(); i++) {
                    macList += ConnectTypeActivity.getInstance().mDevices.get(i).getNameLong() + "," + ConnectTypeActivity.getInstance().mDevices.get(i).getAddress() + ";";
                }
                saveValueBySharedPreferences("BLE_MAC_LIST", macList);//保存连接成功列表
            }
            // Checked on its own, after the other actions: a name-change broadcast only rebuilds
            // the list.
            if (action.equalsIgnoreCase("BROADCAST_CHANGE_NAME_RECONNECTION")) {
                searchDevice();
            }
        }
    };

    private void bindReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECVPIPE_TYPE_PWD");
        intentFilter.addAction("BROADCAST_SEND_TIMEOUT");
        intentFilter.addAction("BROADCAST_SEND_RESULT");
        // BROADCAST_SEND_TIMEOUT and BROADCAST_SEND_RESULT are registered, but onReceive takes no
        // action for them.
        intentFilter.addAction("BROADCAST_CHANGE_NAME_RECONNECTION");
        intentFilter.addAction("BLE_CONNECT");
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, intentFilter);
    }

    /*
     * 搜索设备蓝牙
     */
    private void searchDevice() {
        //显示筛选结果
        mDevices.clear();
        // Connected devices are added first, then found devices, so connected ones lead the list.
        // Both passes keep entries whose long name contains the current search field text.
        for (int i = 0; i < ConnectTypeActivity.getInstance().mDevices.size(); i++) {
            if (ConnectTypeActivity.getInstance().mDevices.get(i).getNameLong().indexOf((edScanSign.getText().toString())) >= 0) {
                mDevices.add(ConnectTypeActivity.getInstance().mDevices.get(i));
            }
        }
        for (int i = 0; i < ConnectTypeActivity.getInstance().searchBle.size(); i++) {
            if (ConnectTypeActivity.getInstance().searchBle.get(i).getNameLong().indexOf((edScanSign.getText().toString())) >= 0) {
                mDevices.add(ConnectTypeActivity.getInstance().searchBle.get(i));
            }
        }
        // The count and the rows are refreshed together so the header matches the rebuilt list.
        connectSucceedSum();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Kept true while the activity is between onResume and onPause; the Bluetooth state listener
     * reads it to decide whether turning Bluetooth on should trigger a search.
     */
    private boolean isShowListActivity = true;
    public void onItemSelectClick(SearchResult searchResult) {
        Log.e("TAG", "setOnItemStateClick: 测试连接速度，点击设备，开始连接蓝牙");
        Log.e("BlueDeviceListActivity", "onItemSelectClick，单击事件：" + searchResult.getAddress());
        nowSelectDevice = searchResult;
        ConnectTypeActivity.getInstance().nowSelectDevice = searchResult;
        // Connect type "0" passes true to setBleCombination and shows a loading dialog. The other
        // types pass false and show none. In both cases a device whose status is already 2 opens
        // MainControlActivity instead of connecting again.
        if (getValueBySharedPreferences("CONNECT_TYPE").equals("0")) {//单组串
            if (ClientManager.getClient().getConnectStatus(  searchResult.getAddress()) != 2) {
                if (maximumConnectionNumber(searchResult.isRecord())) return;
                ConnectTypeActivity.getInstance().setBleCombination(searchResult.getAddress(), true, searchResult);
                // Record devices are marked 4 while connecting; other devices are marked 1, the
                // state maximumConnectionNumber counts.
                if (searchResult.isRecord()){//已记录蓝牙连接时
                    searchResult.setState(4);
                }else {
                    searchResult.setState(1);
                }
                mAdapter.notifyDataSetChanged();
                loadingDialog.showAndMsg(getString(R.string.zhengzai_lianjie));
            } else {
                startActivity(new Intent(mContext, MainControlActivity.class));
            }
        } else {//绑连或串连
            if (ClientManager.getClient().getConnectStatus(  searchResult.getAddress()) != 2) {
                if (maximumConnectionNumber(searchResult.isRecord())) return;
                ConnectTypeActivity.getInstance().setBleCombination(searchResult.getAddress(), false, searchResult);
                if (searchResult.isRecord()){//已记录蓝牙连接时
                    searchResult.setState(4);
                }else {
                    searchResult.setState(1);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                startActivity(new Intent(mContext, MainControlActivity.class));
            }
        }
        // The shared selection was already set at the top, before the limit check; this sets it
        // again once a connect starts or the control page opens.
        ConnectTypeActivity.getInstance().nowSelectDevice = searchResult;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the scan stops, so a Bluetooth state change while hidden no longer
        // triggers a search.
        isShowListActivity = false;
        // Scanning stops while the list is hidden; onResume starts a new search through checkBluetooth.
        // A device without Bluetooth has no adapter and no scan to stop.
        if (bluetoothAdapter != null) bluetoothAdapter.stopLeScan(leScanCallback);//暂停扫描
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here, and the state listener and EventBus subscriber are
        // removed, so none of them runs against a destroyed activity.
        unregisterReceiver(broadcastReceiver);
        if (bluetoothAdapter != null) bluetoothAdapter.stopLeScan(leScanCallback);//暂停扫描
        ClientManager.getClient().unregisterBluetoothStateListener(bluetoothStateListener);
        EventBus.getDefault().unregister(this);//注销EventBus注册
    }

    /*
 * 扫描回调
 * */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
            BluetoothLog.e("MainActivity.leScanCallback:" + device.getAddress() + ",name:" + device.getName());
            // Fields of the SearchResult are read from the scanned device.
            SearchResult searchResult = new SearchResult(device);
            // The scan record is turned into hex text, two characters per byte, so characters 28
            // to 32 hold bytes 14 and 15.
            String versionsSign = BaseVolume.bytesToHexString(bytes);
            String nameLong = searchResult.getNameLong();
            String address = searchResult.getAddress();
            boolean condition = false;//序列蓝牙特征码
            // More than 32 hex characters (over 16 bytes) are needed before the substring is read;
            // shorter records skip the code check and rely on the name alone.
            if (versionsSign.length() > 32) {
                condition = versionsSign.substring(28, 32).equalsIgnoreCase("444C");
                if (versionsSign.substring(28, 32).equalsIgnoreCase("5055")) condition = true;//另一种蓝牙特征码
            }
            // A device passes if its long name holds strBLESign or its code matched; any other
            // device is ignored.
            if (nameLong.indexOf(strBLESign) >= 0 || condition) {//筛选出序列蓝牙
                // With no extra filter text, any passing device not yet listed is added. Otherwise
                // its long name must also contain strBLESignBft.
                if (strBLESignBft.equals("")) {
                    for (SearchResult mDevice : mDevices) {
                        // Duplicates are detected by address, ignoring case; a device already in
                        // the list ends the callback without changes.
                        if (mDevice.getAddress().equalsIgnoreCase(address)) return;
                    }
                    // The hex record is stored on the result so the row keeps the advertising data
                    // it was found with.
                    searchResult.versions = versionsSign;
                    mDevices.add(searchResult);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (nameLong.indexOf(strBLESignBft) >= 0) {
                        for (SearchResult mDevice : mDevices) {
                            if (mDevice.getAddress().equalsIgnoreCase(address)) return;
                        }
                        searchResult.versions = versionsSign;
                        mDevices.add(searchResult);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    private static MainBLEListActivity mainBLEListActivity;
    /**
     * Returns the last instance set in onCreate, or null if none has been created yet.
     */
    public static MainBLEListActivity getInstance() {
        return mainBLEListActivity;
    }

    /**
     * Runs on the main thread, so it can change mDevices and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(MessageWrap messageWrap) {
        // Messages whose Bluetooth state flag is true are ignored; only false ones are treated as
        // disconnects.
        if (messageWrap.getBlState()) return;
        for (int i = 0; i < mDevices.size(); i++) {
            // The message code is matched, ignoring case, against row addresses. The first match
            // is marked 3 (disconnected) and handling stops after it.
            if (messageWrap.getMsgCode().equalsIgnoreCase(mDevices.get(i).getAddress())) {
                mDevices.get(i).setState(3);
                for (int j = 0; j < ConnectTypeActivity.getInstance().mDevices.size(); j++) {
                    if (messageWrap.getMsgCode().equalsIgnoreCase(ConnectTypeActivity.getInstance().mDevices.get(j).getAddress())) {
                        // A disconnected device that is still in ConnectTypeActivity's connected
                        // list becomes a record device, so a later tap on it follows the record
                        // path in the item listener.
                        mDevices.get(i).setRecord(true);
                    }
                }
                connectSucceedSum();
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Both password dialog callbacks are empty, so closing the dialog changes nothing in this
     * activity.
     */
    private CheckPwdDialog.onClickListener onPwdListener = new CheckPwdDialog.onClickListener() {
        @Override
        public void onClick(String strPwd) {

        }

        @Override
        public void onCancel() {

        }
    };
}

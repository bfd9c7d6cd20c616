/*
 * Lists WiFi devices taken from HomeFragment and, on a tap, decides whether
 * WIFIMainControlActivity should talk to the device over a local TCP link or through the cloud.
 * Tapping an online device posts udpRunnable, which sends up to five UDP queries; a reply reaching
 * tcphandler stops the queries and opens a TCP connection on port 9999. The connection result
 * arrives as a broadcast: when online, the screen sends an APP command and, unless the device
 * refuses within three seconds, sets the application's istcpmode flag before opening the control
 * screen. Long press offers renaming or unbinding through the IoT API client, and a state tap
 * toggles the device's membership in a group list saved in shared preferences.
 */
package bluetooth.wifiActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bluetooth.NEWBLE.BaseActivity;
import bluetooth.NEWBLE.SelectTypeWindowHint;
import bluetooth.adapter.WIFIDeviceRecordListAdapter;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jxl.biff.ByteArray;

import alterio.HomeFragment;
import alterio.myView.AreaAddWindow;
import alterio.myView.AreaAddWindowHint;
import alterio.myView.SelectMenuWindowDialog;
import alterio.util.FindDeviceIP;
import alterio.util.TCPClientS;

/**
 * WiFi设备列表
 */
public class WIFIDeviceListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listview;
    private ImageView imgBack, imgAdd;
    private TextView mTvTitle;

    private ArrayList<CKDeviceInfoBean> wifiDeviceInfoBeanList;
    private WIFIDeviceRecordListAdapter mAdapter;
    /**
     * Device chosen by the last tap on an online entry. udpRunnable, tcphandler, the receiver,
     * tcpConnectCountTime and strwifimianactivity all read it, so they only work after an item tap
     * has set it.
     */
    private CKDeviceInfoBean nowCkDeviceInfoBean;

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it runs on
     * the main thread. It receives the UDP reply from FindDeviceIP, which is given this handler in
     * udpRunnable, and it also drives the retry timer.
     */
    Handler tcphandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with this code carry the IP and device name; any other message is
            // ignored.
            if (msg.what == 123321) {
                Bundle b = msg.getData();
                String strIP = b.getString("IP");
                String deviceName = b.getString("DeviceName");

                Log.e("TAG", "handleMessage: 收到UDP回复");

                // Cancels pending UDP retries so the fallback branch of udpRunnable cannot also
                // open the control screen.
                removeCallbacks(udpRunnable);

                // If a link is already up, it is reused; the device name, id and address of this
                // reply are not applied.
                if (!TCPClientS.getInstance().isConnect()) {
                    TCPClientS.getInstance().setDeviceName(deviceName);
                    TCPClientS.getInstance().setDeviceID(nowCkDeviceInfoBean.getIotId());
                    TCPClientS.getInstance().connect(strIP, 9999);
                }
            }
        }
    };

    FindDeviceIP findDeviceIP = new FindDeviceIP();
    /**
     * Remaining UDP attempts. Reset to 5 only in onResume, so a second tap before leaving this
     * screen starts from whatever count the first tap left.
     */
    int iFindCount = 5;
    Runnable udpRunnable = new Runnable() {
        @Override
        public void run() {
            // Worked timing with a count of 5: queries go out at 0, 300, 600, 900 and 1200 ms,
            // each lowering the count, and the run at 1500 ms sees 0 and takes the cloud path.
            if (iFindCount > 0) {
                Log.e("TAG", "udpRunnable 搜索次数: " + iFindCount + "," +
                        nowCkDeviceInfoBean.getDeviceName() + "," +
                        nowCkDeviceInfoBean.getIotId());
                findDeviceIP.sendUdpCommand(mContext, nowCkDeviceInfoBean.getDeviceName(), tcphandler);
                iFindCount--;
                tcphandler.postDelayed(this, 300);
            } else {
                // No reply came, so the app is left in cloud mode with no TCP device name before
                // the control screen opens.
                DemoApplication.getInstance().istcpmode = false;
                DemoApplication.getInstance().tcpdevicename = "";
                strwifimianactivity();
                loadingDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_device_list);
        init();
        bindReceiver();
    }


    private void bindReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_BIND_DEV_LIST");
        intentFilter.addAction("BROADCAST_UPDATE_LAN");
        intentFilter.addAction("BROADCAST_TCP_DEVICE_OVER_FLOW");
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(this, broadcastReceiver, intentFilter);
    }

    private void init() {
        mTvTitle = findViewById(R.id.title);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        imgAdd = findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(this);

        listview = findViewById(R.id.listview);

        // The adapter below is built on this same list reference, so any change made to the list
        // through this reference shows up after notifyDataSetChanged.
        wifiDeviceInfoBeanList = (ArrayList<CKDeviceInfoBean>) HomeFragment.Companion.getInstance().getWifiDeviceInfoBeanList();

        mAdapter = new WIFIDeviceRecordListAdapter(WIFIDeviceListActivity.this, wifiDeviceInfoBeanList);
        mAdapter.setOnItemClick(new WIFIDeviceRecordListAdapter.OnItemClick() {
            @Override
            public void setOnItemClick(int position) {
                // Status 1 counts as online; any other value only shows the offline toast and
                // starts no search.
                if (wifiDeviceInfoBeanList.get(position).getStatus() != 1) {
                    showToast(getString(R.string.shebei_yi_lixian));
                    return;
                }
                HomeFragment.Companion.getInstance().setNowCkDeviceInfoBean(wifiDeviceInfoBeanList.get(position));
                nowCkDeviceInfoBean = wifiDeviceInfoBeanList.get(position);
                loadingDialog.showAndMsg(mContext.getString(R.string.qing_shaohou));

                //先UDP寻找设备IP,再通过TCP连接开始通信
                tcphandler.post(udpRunnable);
            }

            @Override
            public void setOnItemStateClick(int position) {
                // With connection type 0 a single device may be in the group. If another entry is
                // already grouped, the limit dialog is shown and nothing changes. Tapping the
                // grouped device itself passes the check and ungroups it.
                int typeWifi = Integer.parseInt(DemoApplication.getInstance().getValueBySharedPreferences("WIFI_CONNECT_TYPE"));
                if (typeWifi == 0) {
                    for (int i = 0; i < wifiDeviceInfoBeanList.size(); i++) {
                        if (wifiDeviceInfoBeanList.get(i).isSetGrouping()) {
                            if (wifiDeviceInfoBeanList.get(i).getIotId() != wifiDeviceInfoBeanList.get(position).getIotId()) {
                                showMaxNumberWindow();
                                return;
                            }
                        }
                    }
                }

                if(wifiDeviceInfoBeanList.get(position).isSetGrouping()) {
                    wifiDeviceInfoBeanList.get(position).setSetGrouping(false);
                }else {
                    wifiDeviceInfoBeanList.get(position).setSetGrouping(true);
                }

                // Rebuilds the whole list from every grouped entry, each iotId followed by a
                // semicolon. For example, two grouped devices with ids a and b give "a;b;", and no
                // grouped devices give an empty string.
                String WIFI_IOTID_LIST = "";
                for(int i=0;i<wifiDeviceInfoBeanList.size();i++){
                    if(wifiDeviceInfoBeanList.get(i).isSetGrouping()){
                        WIFI_IOTID_LIST += wifiDeviceInfoBeanList.get(i).getIotId()+";";
                    }
                }

                // Saves the list, then has HomeFragment reload it and redraws the rows so the new
                // flags show.
                DemoApplication.getInstance().saveValueBySharedPreferences("WIFI_IOTID_LIST",WIFI_IOTID_LIST);
                HomeFragment.Companion.getInstance().UPIotList();
                mAdapter.notifyDataSetChanged();
                //设为组成员
            }

            @Override
            public void setOnItemLongClick(int position) {
                //长按显示菜单
                deviceSelectMenu(wifiDeviceInfoBeanList.get(position));
            }
        });

        String TYPE = getValueBySharedPreferences("WIFI_CONNECT_TYPE");
        // An empty WIFI_CONNECT_TYPE leaves the layout's title in place. A type other than 0, 1 or 2
        // sets an empty title.
        if (!"".equals(TYPE)) {
            // Starts empty so that an unmatched type clears the title.
            String str = "";
            switch (Integer.parseInt(TYPE)) {
                case 0:
                    str = getString(R.string.danzu_shebei);
                    break;
                case 1:
                    str = getString(R.string.binglian_shebei);
                    break;
                case 2:
                    str = getString(R.string.chuanlian_shebei);
                    break;
            }
            mTvTitle.setText(str);
        }
        listview.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }

    private void strwifimianactivity() {
        Intent intent = new Intent(WIFIDeviceListActivity.this, WIFIMainControlActivity.class);
        // Two specific product keys open the control screen as "4g"; every other key, including
        // the one tested in the middle branch, opens it as "wifi".
        if (nowCkDeviceInfoBean.getProductKey().equals("a1tL1peZPEG")) {
            intent.putExtra("devicetype", "4g");
        } else if (nowCkDeviceInfoBean.getProductKey().equals("a1PJnUj04qD")) {
            intent.putExtra("devicetype", "wifi");
        } else if (nowCkDeviceInfoBean.getProductKey().equals("a10TuehXbpg")) {
            intent.putExtra("devicetype", "4g");
        } else {
            intent.putExtra("devicetype", "wifi");
        }
        startActivity(intent);
    }

    //显示超过最大允许的数量
    private void showMaxNumberWindow() {
        // Both listeners are empty, so the dialog only informs the user and leaves the grouping as
        // it was.
        new SelectTypeWindowHint(mContext, R.style.dialog_style, new SelectTypeWindowHint.PeriodListener() {
            @Override
            public void cancelListener() {

            }

            @Override
            public void confirmListener() {

            }
        }, getString(R.string.chao_shangxian), false).show();
    }

    @Override
    public void onClick(View view) {
        // Back closes the list; add opens the screen for choosing how to add a device.
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgAdd:
                startActivity(new Intent(WIFIDeviceListActivity.this, SelectAddModeActivity.class));
                break;
        }
    }

    /**
     * 长按菜单
     *
     * @param deviceInfoBean 长按的设备
     */
    private void deviceSelectMenu(CKDeviceInfoBean deviceInfoBean) {
        // The device's ownership value is handed to the menu dialog. Of the states it reports,
        // this method acts only on 0 (rename) and 3 (remove); every other state is ignored.
        SelectMenuWindowDialog selectMenuWindowDialog = new SelectMenuWindowDialog(WIFIDeviceListActivity.this, R.style.BottomDialog, deviceInfoBean.getOwned(), new SelectMenuWindowDialog.PeriodListener() {
            @Override
            public void refreshListener(int state) {
                switch (state) {
                    case 0: {//重命名
                        reSetName(deviceInfoBean);
                    }
                    break;
                    case 3: {//移除设备
                        removeDeviceByIotID(deviceInfoBean.getIotId());
                    }
                    break;
                }
            }
        });
        selectMenuWindowDialog.show();
    }

    // 修改设备昵称
    private void reSetName(CKDeviceInfoBean deviceInfoBean) {
        String nickName = deviceInfoBean.getNickName();
        AreaAddWindow window = new AreaAddWindow(WIFIDeviceListActivity.this, R.style.ASlideDialog, getString(R.string.chong_mingming), new AreaAddWindow.PeriodListener() {
            @Override
            public void refreshListener(String s) {
                // An unchanged name sends no request. An empty name only shows a toast asking for
                // a new one.
                if (s.equals(nickName)) {
                    return;
                }
                if (s.equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.xin_mingcheng));
                        }
                    });
                    return;
                }
                loadingDialog.show();
                // The request carries a null groupId, the device's iotId and the new nickname.
                Map<String, Object> params = new HashMap<>();
                params.put("groupId", null);
                params.put("iotId", deviceInfoBean.getIotId());
                params.put("nickName", s);
                IoTRequest request = new IoTRequestBuilder()
                        .setPath("/uc/setDeviceNickName")
                        .setScheme(Scheme.HTTPS)
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .setParams(params)
                        .build();
                new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {

                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        // The callback may run off the main thread, so dialog and toast work is
                        // posted to mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                showToast(e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        // On code 200, HomeFragment reloads its device list. On any other code,
                        // the server's localized message is shown.
                        loadingDialog.dismiss();
                        int code = ioTResponse.getCode();
                        final String localizedMsg = ioTResponse.getLocalizedMsg();
                        if (code != 200) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(localizedMsg);
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HomeFragment.Companion.getInstance().initDeviceList();
                                }
                            });
                        }
                    }
                });
            }
        }, nickName, false);
        window.show();
    }

    //删除设备
    private void removeDeviceByIotID(String strIotID) {
        // Confirming unbinds the device; cancelling does nothing.
        AreaAddWindowHint windowHint = new AreaAddWindowHint(WIFIDeviceListActivity.this, R.style.ASlideDialog, getString(R.string.xitong_tishi), new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String s) {
                removeDevice(strIotID);
            }

            @Override
            public void cancelListener() {

            }
        }, getString(R.string.shanchu_shebei_tishi), false);
        windowHint.show();
    }

    // 删除设备接口
    private void removeDevice(String strIotID) {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", strIotID);
        // Unbinds the device from the signed-in account. On success, HomeFragment reloads its
        // device list.
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/unbindAccountAndDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        showToast(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Dismisses only when the dialog is still showing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                int code = ioTResponse.getCode();
                final String localizedMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(localizedMsg);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HomeFragment.Companion.getInstance().initDeviceList();
                        }
                    });
                }
            }
        });
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The bound-device list may have changed, so the rows are only redrawn from the
            // current list.
            if (action.equalsIgnoreCase("GET_BIND_DEV_LIST")) {
                mAdapter.notifyDataSetChanged();
            } else if (action.equals("BROADCAST_UPDATE_LAN")) {
                boolean isOnline = intent.getBooleanExtra("BROADCAST_UPDATE_LAN_STATUS", false);
                String strinfo = intent.getStringExtra("BROADCAST_UPDATE_LAN_STATUS_INFO");
                // Status broadcasts marked "disconnect" are ignored here.
                if ("disconnect".equals(strinfo)) {
                    return;
                }
                // Status broadcasts that arrive while another screen is in front are dropped, so
                // they cannot open the control screen a second time.
                if (isFragmentVisible == false) {
                    return;
                }
                Log.e("TAG", "TCP连接状态: " + isOnline);
                if (isOnline) {
                    //TCP通道已建立,推送开始通信指令
                    //APP转发
                    ByteArray byteData = new ByteArray();
                    byteData.add((byte) 'A');
                    byteData.add((byte) 'P');
                    byteData.add((byte) 'P');
                    TCPClientS.getInstance().sendByteCmd(byteData.getBytes(), 1001);

                    //3秒内未被设备拒绝则使用TCP通信
                    mHandler.postDelayed(tcpConnectCountTime, 3000);
                } else {
                    // The link failed to come up, so it is closed and the control screen opens in
                    // cloud mode.
                    TCPClientS.getInstance().disconnect();
                    DemoApplication.getInstance().istcpmode = false;
                    DemoApplication.getInstance().tcpdevicename = "";
                    strwifimianactivity();
                    loadingDialog.dismiss();
                }
            } else if (action.equals("BROADCAST_TCP_DEVICE_OVER_FLOW")) {
                Log.e("TAG", "onReceive: HomeFragment拒绝TCP连接," + nowCkDeviceInfoBean.getIotId());
                // Stops the pending switch to TCP mode so the control screen opens only once, in
                // cloud mode.
                mHandler.removeCallbacks(tcpConnectCountTime);
                //设备拒绝TCP连接,改用云通信
                DemoApplication.getInstance().istcpmode = false;
                DemoApplication.getInstance().tcpdevicename = "";
                strwifimianactivity();
                loadingDialog.dismiss();
            }
        }
    };
    /**
     * True between onResume and onPause. The BROADCAST_UPDATE_LAN branch checks it before acting
     * on a connection status.
     */
    boolean isFragmentVisible = false;

    /**
     * Runs three seconds after the start command when no refusal has cancelled it. It marks the
     * app as using TCP with the connected device's name and then opens the control screen.
     */
    Runnable tcpConnectCountTime = new Runnable() {
        @Override
        public void run() {
            DemoApplication.getInstance().istcpmode = true;
            DemoApplication.getInstance().tcpdevicename = TCPClientS.getInstance().getDeviceName();
            strwifimianactivity();
            Log.e("TAG", "onReceive: HomeFragment连接成功且能发数据," + nowCkDeviceInfoBean.getIotId());
            loadingDialog.dismiss();
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows in case the list changed while this screen was hidden, and gives the
        // next tap a full five UDP attempts.
        mAdapter.notifyDataSetChanged();
        iFindCount = 5;
        isFragmentVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops listening first, then cancels pending UDP retries and the TCP timer so none runs
        // after the activity is gone, and closes the shared TCP client.
        unregisterReceiver(broadcastReceiver);
        tcphandler.removeCallbacks(udpRunnable);
        tcphandler = null;
        mHandler.removeCallbacks(tcpConnectCountTime);
        TCPClientS.getInstance().disconnect();
    }
}

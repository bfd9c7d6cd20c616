/*
 * Shows a device's stored history records in a paged list and lets the user export them by e-mail
 * as a spreadsheet or upload them to a server. Reads go to the selected device through upData, and
 * each reply arrives as a BROADCAST_READ_HISTORY_REPLY broadcast; the receiver keeps requesting
 * until the current page of 28 is full or the device's reported history length is reached. The
 * list field refers to the history list held in the shared device-state map for the selected
 * address. An event for that address opens a hint dialog that halts reading and leads back to
 * ConnectTypeActivity.
 */
package bluetooth.NEWBLE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bluetooth.adapter.HistoryAdapter;
import bluetooth.circleprogress.utils.ExcelUtil;
import bluetooth.circleprogress.utils.MiscUtil;
import bluetooth.view.SendEmailWindowHint;
import bluetooth.view.ServerOrEmailWindowHint;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.data.CreateCtrDataHelper;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.DeviceWorkInfo;
import com.inuker.bluetooth.data.MessageWrap;
import com.smart.datalibrary.data.HistoryInfo;
import com.smart.datalibrary.data.http.HttpHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.Utils;

/**
 * 历史数据
 */

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "HistoryActivity";
    private ImageView imgBack;
    private ImageView imgSendEmail;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private HistoryAdapter historyAdapter;
    /**
     * Number of 28-record pages wanted: the receiver reads until the list holds loadSum * 28
     * records, scrolling to the bottom of a full page raises it, and pull-to-refresh resets it to
     * 1.
     */
    private int loadSum = 1;
    private ArrayList<HistoryInfo> historyInfoArrayList = new ArrayList<>();
    private int number = 0;
    /**
     * Taken from the starting intent and joined into the last cell of the exported live-data row,
     * so the extra must be present for an export to build that row.
     */
    private ArrayList<String> alarmInfoList;
    private boolean inquire = true;
    /**
     * While it is showing, both upData and the read-reply handler return early, so history reading
     * stops.
     */
    private BlueWindowHint hintDialog;//系统提示窗
    private SendEmailWindowHint sendEmailWindowHint;//发送邮件输入邮箱地址弹出框
    private ServerOrEmailWindowHint serverOrEmailWindowHint;//发布到服务器或邮箱弹出框

    /**
     * Handles two replies: an e-mail result shown as a toast, where a missing REPLY extra counts
     * as success, and a history read reply that drives paging.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("BROADCAST_SEND_E_MAIL_REPLY")) {
                boolean reply = intent.getBooleanExtra("REPLY", true);
                if (reply) {
                    showToast(getString(R.string.fasong_chenggong));
                } else {
                    showToast(getString(R.string.fasong_shibai2));
                }
            }
            if (action.equalsIgnoreCase("BROADCAST_READ_HISTORY_REPLY")) {
                if (hintDialog.isShowing()) {
                    return;
                }
                // Example: the device reports 60 records and the list holds 14 with loadSum 1; 14
                // < 28 so another read is sent, at 28 the page is full and the loading dialog
                // closes, and once the list reaches the reported total reading stops as well.
                if (DataAnalysisHelper.Companion.getDeviceStateMap().get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress()).getHistoryLengthSum() > historyInfoArrayList.size()) {
                    if (historyInfoArrayList.size() < loadSum * 28) {//本页未满28条时继续读取
                        upData();
                    } else {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismissAndTime();
                        }
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismissAndTime();
                    }
                }
                // Runs on every reply so newly added records appear, even when another read was
                // just requested.
                historyAdapter.notifyDataSetChanged();//刷新

            }
        }
    };
    /**
     * Set only when the user picks server upload, so the success toast shows for that upload and
     * is then cleared.
     */
    private boolean showToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        alarmInfoList = getIntent().getStringArrayListExtra("alarmInfoList");
        // An entry for the selected address must already exist in the device-state map, since its
        // history list is used directly.
        historyInfoArrayList = DataAnalysisHelper.Companion.getDeviceStateMap().get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress()).getHistoryInfoList();
        // Registered before init calls upData, so the reply to the first read has a receiver.
        bindReceiver();
        init();
        EventBus.getDefault().register(this);
        // The receiver dismisses it once a page is complete or all reported records are read.
        loadingDialog.showAndTime(5);
    }


    private void init() {
        imgBack = (ImageView) findViewById(com.inuker.bluetooth.Fusion.R.id.imgBack);
        imgBack.setOnClickListener(this);
        imgSendEmail =  findViewById(R.id.imgSendEmail);
        imgSendEmail.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The adapter is built over the same list field that the reply path and refresh read and
        // clear.
        historyAdapter = new HistoryAdapter(this, historyInfoArrayList);
        historyAdapter.setOnItemClick(new HistoryAdapter.OnItemClick() {
            @Override
            public void setOnItemClick(View view, int position) {
                // Passes the clicked position and the selected device address as the Position and
                // iotID extras.
                startActivity(new Intent(mContext, HistoryDetailsActivity.class).putExtra("Position", position).
                        putExtra("iotID", ConnectTypeActivity.getInstance().nowSelectDevice.getAddress()));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(historyAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean slideToBottom = isSlideToBottom(recyclerView);
                // Only a downward scroll that reaches the bottom counts; dy > 0 excludes upward
                // scrolls and calls with no movement.
                if (dy > 0 && slideToBottom) {
                    Log.e(TAG, "------->isSlideToBottom:上拉加载********************************************************");
                    // Loads the next page only when the current one is exactly full: 28 records
                    // with loadSum 1 sends a read and raises loadSum to 2, so replies keep reading
                    // until 56; a partial last page such as 40 never matches, so no more reads are
                    // sent.
                    if (historyInfoArrayList.size() == loadSum * 28) {
                        upData();

                        loadSum++;
                        loadingDialog.showAndTime(5);
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // After 2000 ms the list is emptied, loadSum returns to 1 and reading restarts
                // from the first record, because upData derives its start from the list size, now
                // 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        historyInfoArrayList.clear();
                        historyAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        loadSum = 1;

                        upData();
                    }
                }, 2000);
            }
        });
        historyAdapter.notifyDataSetChanged();

        // Both buttons open ConnectTypeActivity with CLEAR_TOP and SINGLE_TOP, which finishes the
        // activities above an existing instance of it in the task, this screen included.
        hintDialog = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi), new BlueWindowHint.PeriodListener() {
            @Override
            public void confirmListener() {
                //断开，重连
                startActivity(new Intent(mContext, ConnectTypeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }

            @Override
            public void cancelListener() {
                startActivity(new Intent(mContext, ConnectTypeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }, getString(R.string.lianjie_duankai), true);
        // Starts the first read; each reply then drives the next one through the receiver.
        upData();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.inuker.bluetooth.Fusion.R.id.imgBack) {//返回
            finish();
        } else if (id == R.id.imgSendEmail) {//发送邮件
            // When Utils.SNCodeCheck returns false only the e-mail dialog opens; otherwise a
            // dialog lets the user choose server upload or e-mail.
            if (!Utils.SNCodeCheck(DataAnalysisHelper.Companion.getDeviceStateMap().get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress()).getSNCode())) {
                sendEmailWindow();
            } else {
                sendServerOrEmailWindow();//选择
            }
        }
    }

    /**
     * Requests the next block: the start index is the list size divided by 7 plus 256, with 127 as
     * the second argument; e.g. 28 records give 4, so index 260 is requested. Nothing is sent
     * while the hint dialog is showing.
     */
    private void upData() {
        if (hintDialog.isShowing()) {
            return;
        }
        int number = historyInfoArrayList.size() / 7;
        String readDataByLocNumber = CreateCtrDataHelper.Companion.getReadDataByLocNumber(number + 256, 127);
        // Sent through the connection object stored in bleCombination under the selected device's
        // address.
        ConnectTypeActivity.getInstance().bleCombination.get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress()).startSendData(readDataByLocNumber);
    }

    /**
     * True when the visible extent plus the scroll offset reaches the full content range, so
     * nothing remains below; this also holds when the content fits without scrolling.
     */
    private boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    //发布到服务器或邮箱弹出框
    public void sendServerOrEmailWindow() {
        // Server upload sets showToast before sending so the success toast appears, and opens the
        // loading dialog that onSuccess or onError closes.
        serverOrEmailWindowHint = new ServerOrEmailWindowHint(this, R.style.dialog_style, new ServerOrEmailWindowHint.PeriodListener() {
            @Override
            public void sendServier() {
                //发送到服务器
                showToast = true;
                sendHistoryInfo();
                loadingDialog.showAndTime(5);
            }

            @Override
            public void sendEmail() {
                //发送邮件
                sendEmailWindow();
            }
        });

        if (serverOrEmailWindowHint.isShowing()) {
            return;
        }
        serverOrEmailWindowHint.show();

    }

    //发送邮件输入邮箱地址弹出框
    public void sendEmailWindow() {
        // The address the user enters is passed straight to sendXlsxFile.
        sendEmailWindowHint = new SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang), new SendEmailWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String titleStr) {

                sendXlsxFile(titleStr);
            }

        });

        if (sendEmailWindowHint.isShowing()) {
            return;
        }
        sendEmailWindowHint.show();

    }

    /**
     * 生成 Excel 并通过邮件发送
     */
    public void sendXlsxFile(String email) {

        String timeStr = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
        // The spreadsheet is written under a fixed localized file name in the app's cache
        // directory, which is created if it is missing.
        String dirPath = getCacheDir().getPath();
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileNam = "/" + getString(R.string.shebei_shuju_jilu) + ".xlsx";
        // Column titles for the first sheet, which is filled from the history records.
        String[] titleArr1 = {getString(R.string.guzhang_shijian),
                getString(R.string.guzhang_id),
                getString(R.string.guzhang_dongzuo),
                getString(R.string.zong_dianya),
                getString(R.string.dian_liu),
                "SOC",
                getString(R.string.chondian_mos),
                getString(R.string.fangdian_mos3),
                getString(R.string.zuigao_dianya3),
                getString(R.string.weizhi_zuigao_dianya),
                getString(R.string.zuidi_dianya3),
                getString(R.string.weizhi_zuidi_dianya),
                getString(R.string.zuigao_wendu),
                getString(R.string.weizhi_zuigao_wendu),
                getString(R.string.zuidi_wendu),
                getString(R.string.weizhi_zuidi_wendu),
                getString(R.string.guzhang_ma)};

        String sheetName1 = getString(R.string.lishi_gaojing_jilu_xiangqing);
        // Column titles for the live-data sheet; getDataList adds one value for each of these 24
        // titles in the same order.
        String[] titleArr11 = {"DeviceName",
                getString(R.string.zong_ya),
                getString(R.string.dianliu_shuju),
                "SOC",
                getString(R.string.zuigao_danti_dianya),
                getString(R.string.zuidi_danti_dianya),
                getString(R.string.zuigao_danti_wendu),
                getString(R.string.zuidi_danti_wendu),
                getString(R.string.chongfang_dian_zhuangtai),
                getString(R.string.eding_ronglian),
                getString(R.string.dianchi_shengyu_ronglian),
                getString(R.string.dianchi_shulian),
                getString(R.string.dianchi_wendu_chuangan_qi_shulian),
                getString(R.string.dianchi_shiyon_xunhuan),
                getString(R.string.junhen_zhuangtai),
                getString(R.string.chondian_mos_zhuangtai),
                getString(R.string.fangdian_mos_zhuangtai),
                getString(R.string.ya_cha2),
                getString(R.string.gong_lv2),
                getString(R.string.shengyu_licheng),
                getString(R.string.junhen_dianliu),
                getString(R.string.dangti_dianchi_dianya),
                getString(R.string.dangti_dianchi_wendu),
                getString(R.string.guzhang_xinxi2)};
        String sheetName11 = getString(R.string.shishi_shuju_xiangqing);

        // Rebuilds dataList before the file is written; it ends up empty when run or set data are
        // missing.
        getDataList();
        {

            ExcelUtil.initExcel(dirPath + fileNam, sheetName1, titleArr1, sheetName11, titleArr11, false);
            ExcelUtil.writeObjListToExcel(historyInfoArrayList, dirPath + fileNam, this);
            // dataList is empty after any early return in getDataList, so the live-data sheet then
            // gets no data row.
            if (dataList.size() > 1) {
                ExcelUtil.writeObjListToExcel2(dataList, dirPath + fileNam, this,1);
            }
        }
        File attachment = new File(dirPath + "/" + fileNam);
        // The attachment name is the file name without its leading slash, subject and body come
        // from ConnectTypeActivity's resources, and the entered address is passed twice.
        HttpHelper.getInstance().sendEmailFile(
                DemoApplication.getInstance().getLanguage(),this, ConnectTypeActivity.getInstance().getString(R.string.shebei_shuju),
                ConnectTypeActivity.getInstance().getString(R.string.shebei_shuju_chakan_fujian),
                email, email, fileNam.substring(1), false, attachment);

    }

    //注册邮件发送与历史数据读取的回复广播
    private void bindReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_SEND_E_MAIL_REPLY");
        filter.addAction("BROADCAST_READ_HISTORY_REPLY");
        // Only broadcasts from this app reach it, on every API level.
        DemoApplication.registerAppReceiver(mContext, broadcastReceiver, filter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(MessageWrap event) {
        // Reacts only to events whose code equals the selected device's address and only while
        // this screen is on top, showing the hint dialog once; while it shows, history reads stop.
        if (event.getMsgCode().equalsIgnoreCase(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress())) {
            if (Utils.isActivityTop(HistoryActivity.class, mContext)) {
                if (!hintDialog.isShowing()) {
                    hintDialog.show();
                }
            }
        }
    }

    //发布到服务器历史数据
    private void sendHistoryInfo() {
        // Without a passing serial check nothing is uploaded, and the loading dialog opened by the
        // caller is closed here.
        if (!Utils.SNCodeCheck(DataAnalysisHelper.Companion.getDeviceStateMap().get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress()).getSNCode())) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismissAndTime();
            }
            return;
        }
        // Uploads the whole current history list under the device's serial code.
        HttpHelper.getInstance().sendHistoryInfo(DemoApplication.getInstance().getLanguage(), DataAnalysisHelper.Companion.getDeviceStateMap().get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress()).getSNCode(), historyInfoArrayList, false, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(int code, Object data) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismissAndTime();
                }
                if (showToast) {
                    showToast(getString(R.string.shangbao_chenggong));
                    showToast = false;
                }
            }

            @Override
            public void onError(int code, String message) {
                // The error toast shows only if the loading dialog was still open, so an error
                // after it has closed shows nothing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismissAndTime();
                    showToast(message);
                }
            }
        });

    }

    /**
     * 页面上的数据的获取
     */
    List<String> dataList = new ArrayList<>();

    //获取页面上的值
    private void getDataList() {
        // Reads the run data list (indices 12 to 57) and the set data list (index 0) for the
        // selected device and formats one display string per column; missing run or set data leave
        // the list empty.
        dataList.clear();
        if (DataAnalysisHelper.Companion.getDeviceStateMap().get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress()) == null) {
            return;
        }
        DeviceWorkInfo deviceWorkInfo = DataAnalysisHelper.Companion.getDeviceStateMap().get(ConnectTypeActivity.getInstance().nowSelectDevice.getAddress());
        //设备名称
        dataList.add(ConnectTypeActivity.getInstance().nowSelectDevice.getNameLong());
        //总电压
        if(deviceWorkInfo.getContentByteArrayByReadRun().size()<1){
            dataList.clear();
            return;
        }
        // Total voltage is in tenths: raw 528 becomes 52.8V.
        float vVdata = (float) deviceWorkInfo.getContentByteArrayByReadRun().get(40);
        double vdataJiaoZheng = vVdata * 0.1;
        dataList.add(String.format("%.1f",vdataJiaoZheng)+"V");
        //电流
        float aAdata = (float) deviceWorkInfo.getContentByteArrayByReadRun().get(41) - 30000;
        double aAdataJiaoZheng = (double) aAdata * 0.1;
        String BattChargeLi = String.format(Locale.ENGLISH, "%.2f", deviceWorkInfo.getContentByteArrayByReadRun().get(12) * 0.001f);
        String BattDisChargeLi = String.format(Locale.ENGLISH, "%.2f", deviceWorkInfo.getContentByteArrayByReadRun().get(14) * 0.001f);
        // Indices 12 and 14, scaled by 0.001 to two decimals, pick a multiplier: 3.71 and 2.71
        // (raw 3710 and 2710) scale the current by 3.472, 3.72 and 2.72 by 3.37, and any other
        // pair leaves it unchanged.
        if ("3.71".equals(BattChargeLi) && "2.71".equals(BattDisChargeLi)) {//分流器初始电流校正
            aAdataJiaoZheng = aAdataJiaoZheng * 3.472;
        } else if ("3.72".equals(BattChargeLi) && "2.72".equals(BattDisChargeLi)) {//分流器初始电流校正
            aAdataJiaoZheng = aAdataJiaoZheng * 3.37;
        }
        dataList.add(String.format("%.1f",aAdataJiaoZheng)+"A");

        //SOC
        float f = deviceWorkInfo.getContentByteArrayByReadRun().get(42) * 0.1f;
        dataList.add(MiscUtil.getSOCData(f)+"%");
        //最高单体电压
        float maxVdata = (float) deviceWorkInfo.getContentByteArrayByReadRun().get(43) / 1000;
        dataList.add(String.format("%.3f",maxVdata)+"V");
        //最低单体压
        float minVdata = (float) deviceWorkInfo.getContentByteArrayByReadRun().get(44) / 1000;
        dataList.add(String.format("%.3f",minVdata)+"V");
        //最高单体温度
        int maxdata = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(45) - 40;
        dataList.add(maxdata+"℃");
        //最低单体温度
        int mindata = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(46) - 40;
        dataList.add(mindata+"℃");
        //充放电状态
        int andata = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(47);
        // Codes other than 0, 1 and 2 leave an empty cell.
        String runStaString="";
        switch (andata) {
            case 0:
                runStaString = getString(R.string.jingzhi);
                break;
            case 1:
                runStaString = getString(R.string.chongdian);
                break;
            case 2:
                runStaString = getString(R.string.fangdian);
                break;
            default:
                break;
        }
        dataList.add(""+runStaString);

              //额定容量
        if(deviceWorkInfo.getContentByteArrayByReadSet().size()<1){
            dataList.clear();
            return;
        }
        float rateCap = (float) deviceWorkInfo.getContentByteArrayByReadSet().get(0) / 10;
        dataList.add(String.format("%.1f",rateCap)+"AH");
        //剩余容量
        double resiCap = (float) deviceWorkInfo.getContentByteArrayByReadRun().get(48) * 0.1;
        dataList.add(String.format("%.1f",resiCap)+"AH");
        //电池数量
        dataList.add(""+deviceWorkInfo.getContentByteArrayByReadRun().get(49));
        //温度传感器数量(最多8个)
        int tempSensorNum = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(50);
        // Capping at 8 also limits the temperature loop below to eight entries.
        if (tempSensorNum > 8) {
            tempSensorNum = 8;
        }
        dataList.add(""+tempSensorNum);
        //循环次数
        dataList.add(""+deviceWorkInfo.getContentByteArrayByReadRun().get(51));
        //均衡状态
        runStaString="";
        // Here and for both MOS states, 0 and 1 map to the two on/off strings and any other code
        // gives an empty cell.
        int balanceState = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(52);
        switch (balanceState) {
            case 0:
                runStaString = getString(R.string.guangbi);
                break;
            case 1:
                runStaString = getString(R.string.kaiqi);
                break;
            default:
                break;
        }
        dataList.add(""+runStaString);
        //充电MOS状态
        runStaString="";
        int chargeMosState = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(53);
        switch (chargeMosState) {
            case 0:
                runStaString = getString(R.string.guangbi);
                break;
            case 1:
                runStaString = getString(R.string.kaiqi);
                break;
            default:
                break;
        }
        dataList.add(""+runStaString);
        //放电MOS状态
        runStaString="";
        int dischargeMosState = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(54);
        switch (dischargeMosState) {
            case 0:
                runStaString = getString(R.string.guangbi);
                break;
            case 1:
                runStaString = getString(R.string.kaiqi);
                break;
            default:
                break;
        }
        dataList.add(""+runStaString);

        //压差
        float pressure_difference = (float) deviceWorkInfo.getContentByteArrayByReadRun().get(56) / 1000;
        dataList.add(String.format("%.3f",pressure_difference)+"V");
        //功率
        float powerImf = (float) (deviceWorkInfo.getContentByteArrayByReadRun().get(57)) / 1000;
        dataList.add(String.format("%.3f",powerImf)+"KW");

        // The range string is hexadecimal in tenths: "01F4" is 500, shown as 50.000KM; when it is
        // empty both the range and balance current cells are "0".
        if(!deviceWorkInfo.getStrLiChengHex().equalsIgnoreCase("")) {
            //剩余里程
            float remainingRange = (float) (Integer.parseInt(deviceWorkInfo.getStrLiChengHex(), 16)) / 10;
            dataList.add(String.format("%.3f",remainingRange)+"KM");
            //均衡电流
            dataList.add(deviceWorkInfo.getFJunHengDianLiu()+"A");
        }else {
            dataList.add("0");
            dataList.add("0");
        }
        //单体电压
        int batteryCount = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(49);
        String strAllBatteryV = "";
        for (int n = 0; n < batteryCount; n++) {
            if(deviceWorkInfo.getBatteryVArray().size() > n){
                strAllBatteryV += deviceWorkInfo.getBatteryVArray().get(n) + " , ";
            }else {
                strAllBatteryV += "0.00V" + " , ";
            }
        }
        // Entries are joined with " , " and the last two characters cut, so "3.30V , 3.31V , "
        // becomes "3.30V , 3.31V "; an empty join stays an empty cell.
        if (strAllBatteryV.length() < 3) {
            dataList.add("");
        } else {
            dataList.add(strAllBatteryV.substring(0, strAllBatteryV.length() - 2));
        }

        //单体温度(暂时显示8个)
        String strbatteryTemp = "";
        // Unlike voltages, temperatures missing from the array are skipped rather than padded.
        for (int m = 0; m < tempSensorNum; m++) {
            if (m < deviceWorkInfo.getBatteryTemperArray().size()) {
                strbatteryTemp += deviceWorkInfo.getBatteryTemperArray().get(m) + " , ";
            }
        }
        if (strbatteryTemp.length() < 3) {
            dataList.add("");
        } else {
            dataList.add(strbatteryTemp.substring(0, strbatteryTemp.length() - 2));
        }

        //故障码
        String addString = "";
        // Fault texts from the intent are joined the same way into the last cell.
        for (int s = 0; s < alarmInfoList.size(); s++) {
            addString += alarmInfoList.get(s) + " , ";
        }
        if (addString.length() < 3) {
            dataList.add("");
        } else {
            dataList.add(addString.substring(0, addString.length() - 2));
        }

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        // This empties the shared list in the device-state map, so the next visit starts reading
        // from the first record.
        historyInfoArrayList.clear();
        EventBus.getDefault().unregister(this);
    }
}

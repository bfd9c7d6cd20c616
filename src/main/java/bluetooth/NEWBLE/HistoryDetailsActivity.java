/*
 * Shows one stored fault-history record as a single block of text. The device is looked up in
 * DataAnalysisHelper's device state map by the "iotID" extra, and the record is picked from its
 * history list by the "Position" extra. The screen therefore shows whatever that list holds when
 * it opens. Each line pairs a localized label with a field, and the voltage and temperature
 * extremes carry their matching number field in brackets.
 */
package bluetooth.NEWBLE;

import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.DeviceWorkInfo;
import com.smart.datalibrary.data.HistoryInfo;

import java.util.List;

/**
 * 一条历史告警记录的详情（HistoryActivity、WIFIHistoryActivity 传入 "Position" 和设备的 "iotID"）
 */
public class HistoryDetailsActivity extends BaseActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
    }

    @Override
    protected void initDatum(Bundle savedInstanceState) {
        super.initDatum(savedInstanceState);
        // If the Position extra is missing, it defaults to 0, the first record.
        int position = getIntent().getIntExtra("Position", 0);
        DeviceWorkInfo deviceWorkInfo = DataAnalysisHelper.Companion.getDeviceStateMap().get(getIntent().getStringExtra("iotID"));
        // For an unknown device, the text view is left unchanged.
        if (deviceWorkInfo == null) return;
        List<HistoryInfo> list = deviceWorkInfo.getHistoryInfoList();
        // An out-of-range index also leaves the text view as it is instead of throwing; for
        // example, 5 in a list of 3.
        if (position < 0 || position >= list.size()) return;
        HistoryInfo info = list.get(position);
        // No padding is added here, so if the getters return 9, 3 and 7, the time reads "9:3:7".
        String text = getString(R.string.guzhang_shijian) + ": " + info.getYears() + "-" + info.getMonth() + "-" + info.getDay() + " " + info.getHours() + ":" + info.getMinutes() + ":" + info.getSeconds() + "\n"
                + getString(R.string.guzhang_id) + ": " + info.getHistoryID() + "\n"
                + getString(R.string.guzhang_dongzuo) + ": " + info.produceOrVanish + "\n"
                + getString(R.string.zong_dianya) + ": " + info.voltage + "\n"
                + getString(R.string.dian_liu) + ": " + info.electricity + "\n"
                + "SOC: " + info.SOC + "\n"
                + "MOS: " + info.MOSState + "\n"
                + getString(R.string.zuigao_dianya3) + ": " + info.highVoltage + " (" + info.highVoltageNumber + ")\n"
                + getString(R.string.zuidi_dianya3) + ": " + info.lowVoltage + " (" + info.lowVoltageNumber + ")\n"
                + getString(R.string.zuigao_wendu) + ": " + info.highTemperature + " (" + info.highTemperatureNumber + ")\n"
                + getString(R.string.zuidi_wendu) + ": " + info.lowTemperature + " (" + info.lowTemperatureNumber + ")\n"
                + getString(R.string.guzhang_ma) + ": " + info.faultCode;
        ((TextView) findViewById(R.id.tvHistoryDetails)).setText(text);
    }
}

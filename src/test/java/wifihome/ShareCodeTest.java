package wifihome;

import android.widget.EditText;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import bluetooth.wifiActivity.SelectAddModeActivity;
import bluetooth.wifiActivity.WIFIDeviceListActivity;
import bms.WifiBmsDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShareCodeTest extends HomeBench {

    @Test
    public void aTypedShareCodeAddsTheSharedDevice() throws Exception {
        login(account());
        WifiBmsDevice shared = ownDevice("BMS-S");
        String[] qrKey = new String[1];
        Map<String, Object> p = new HashMap<>();
        p.put("iotIdList", Collections.singletonList(shared.online().iotId));
        IoTRequest r = new IoTRequestBuilder().setPath("/uc/generateShareQrCode").setApiVersion("1.0.6")
                .setAuthType("iotAuth").setParams(p).build();
        new IoTAPIClientFactory().getClient().send(r, new IoTCallback() {
            public void onFailure(IoTRequest q, Exception e) { }
            public void onResponse(IoTRequest q, IoTResponse a) {
                qrKey[0] = ((JSONObject) a.getData()).optString("qrKey");
            }
        });
        waitFor(() -> qrKey[0] != null);

        login(account());
        home(0);
        WIFIDeviceListActivity list = deviceList();
        list.findViewById(R.id.imgAdd).performClick();
        SelectAddModeActivity add = start(SelectAddModeActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.edShareCode)).setText(qrKey[0]);
        add.findViewById(R.id.btnShareCode).performClick();
        waitFor(() -> names(list).equals(Arrays.asList(shared.deviceName)));
        assertEquals(0, bean(list, 0).getOwned());
    }
}

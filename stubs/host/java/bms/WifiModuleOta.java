// Stand-in for the MCU upgrade side of the BMS's Wi-Fi module in the cloud (its own firmware, not this app's): it passes the
// app's frames to the BMS, and carries out the MCU upgrade the app requests (property
// Dev_Mcu_Ota_Request): it downloads FileUrl, checks FileSize, writes the file's S3 lines into the
// BMS through the BMS's boot loader (A5 40: request, checksum, clear, one 48-byte line a frame,
// finish) and reports each stage as the property Dev_Mcu_Ota_Report (upgrade_state 0 preparing,
// 1 writing with step %, 2 done, 3 upgrade failed, 4 download failed).
package bms;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiModuleOta implements IoTCloud.DeviceLink {
    public final BmsDevice bms;
    private final String iotId;

    public WifiModuleOta(String iotId, BmsDevice bms) {
        this.iotId = iotId;
        this.bms = bms;
    }

    @Override
    public List<byte[]> answer(byte[] frame) {
        return bms.answer(frame);
    }

    @Override
    public void properties(JSONObject items) {
        String request = items.optString("Dev_Mcu_Ota_Request", null);
        if (request != null) new Thread(() -> upgrade(request)).start();
    }

    private void upgrade(String request) {
        try {
            JSONObject ota = new JSONObject(request);
            report(0, 0, "");
            byte[] file;
            try (InputStream in = new URL(ota.getString("FileUrl")).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                file = out.toByteArray();
            } catch (Exception e) {
                report(4, null, String.valueOf(e));
                return;
            }
            if (file.length != ota.optInt("FileSize")) {
                report(4, null, "file size " + file.length);
                return;
            }
            List<String> lines = new ArrayList<>();
            long sum = 0;
            for (String line : new String(file, StandardCharsets.US_ASCII).split("\\r?\\n")) {
                if (!line.startsWith("S3")) continue;
                lines.add(line);
                for (byte c : line.getBytes(StandardCharsets.US_ASCII)) sum += c;
            }
            byte[] check = {(byte) (sum >> 24), (byte) (sum >> 16), (byte) (sum >> 8), (byte) sum, 0, 0, 0, 0};
            if (!boot(1, new byte[8]) || !boot(2, check) || !boot(3, new byte[8])) return;
            for (int i = 0; i < lines.size(); i++) {
                if (!boot(4, Arrays.copyOf(lines.get(i).getBytes(StandardCharsets.US_ASCII), 48))) return;
                report(1, (i + 1) * 100 / lines.size(), "");
            }
            if (boot(5, new byte[8])) report(2, 100, "");
        } catch (Exception e) {
            report(3, null, String.valueOf(e));
        }
    }

    /** One boot loader frame to the BMS; false (and the failure reported) unless it answers success. */
    private boolean boot(int cmd, byte[] data) throws Exception {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) 0xA5;
        frame[1] = 0x40;
        frame[2] = (byte) cmd;
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 1] = (byte) BmsDevice.sum(frame, frame.length - 1);
        List<byte[]> replies = bms.answer(frame);
        if (!replies.isEmpty() && replies.get(0)[4] == 1) return true;
        report(3, null, "boot loader step " + cmd + (replies.isEmpty() ? ": no answer" : ": error " + replies.get(0)[5]));
        return false;
    }

    private void report(int state, Integer step, String desc) {
        try {
            JSONObject value = new JSONObject().put("upgrade_state", state).put("desc", desc);
            if (step != null) value.put("step", step);
            JSONObject data = new JSONObject().put("iotId", iotId).put("items",
                    new JSONObject().put("Dev_Mcu_Ota_Report", new JSONObject().put("value", value.toString())));
            MobileChannel.getInstance().deliver("/thing/properties", data.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Manages one BLE connection per instance through the client from ClientManager. The constructor
 * registers a status listener and connects. On success, service discovery, an MTU request and
 * notification setup run in that order, each reported to OnConnectListener, and the chain stops at
 * the first failure. Incoming notifications are joined into whole frames for DataAnalysisHelper,
 * and writes are split into MTU-sized packets. A 5000 ms timer armed by startSendData is cancelled
 * by any complete frame, by a disconnect or by close(); if it runs out, onSendOutTime fires.
 */
package bluetooth.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.MessageWrap;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import bluetooth.ClientManager;

/**
 * 一个蓝牙设备的连接：连接、打开通知、设置MTU、按帧发送数据、把收到的分包拼成整帧交给 DataAnalysisHelper。
 * 通道：服务 FF00，通知 FF01，写 FF02，改名 FF03（有改名通道的是 B40 模块）。
 */
public class BluetoothRegulate {
    private static final String TAG = "BluetoothRegulate";
    private static final UUID UUID_SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_NAME = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    /**
     * Requested ATT MTU. Each write loses 3 bytes to the ATT header, so a granted 247 leaves 244
     * bytes per packet.
     */
    private static final int MTU = 247;
    private static final int SEND_OUT_TIME = 5000;//发送后等待回复的时间

    public interface OnConnectListener {
        void onBLEConnect(String mac, boolean state);

        void onSetMTU(String mac, boolean state);

        void onGetSever(String mac, boolean state);

        void onNotifyRsp(String mac, boolean state, String data, boolean isB40);

        void onNotifyOTA(String mac, boolean isOTA, byte[] data);

        void onSendOutTime(String mac, boolean isSend);

        void onChangeName(String mac, boolean isChange, String nameNow);

        void onSendDataResult(String mac, boolean state);
    }

    private final String mac;
    private final Context mContext;
    private final OnConnectListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    public UUID mCharacterName = null;//改名通道，没有时为空
    public boolean isB40 = false;
    /**
     * 20 is the default 23-byte MTU minus 3, used until an MTU request succeeds.
     */
    private int packetSize = 20;//每包最多字节数（MTU-3）
    /**
     * Holds the bytes of an incomplete frame between notifications; it is cleared on disconnect.
     */
    private final ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    /**
     * Set by close() and cleared by connectDevice(). While it is set, the connect, MTU and
     * notify-response callbacks return without acting.
     */
    private boolean closed = false;

    /**
     * Runs only if no complete frame arrives within SEND_OUT_TIME of the most recent
     * startSendData.
     */
    private final Runnable sendOutTime = new Runnable() {
        @Override
        public void run() {
            listener.onSendOutTime(mac, true);
        }
    };

    private final BleConnectStatusListener statusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String address, int status) {
            // Only disconnects are handled here: the pending timer and any partial frame are
            // dropped so that stale bytes are not joined to later data.
            if (status == Constants.STATUS_DISCONNECTED) {
                handler.removeCallbacks(sendOutTime);
                receiveBuffer.reset();
                //蓝牙已断开，通知页面（以MAC作为消息码）
                EventBus.getDefault().post(new MessageWrap(mac, false));
            }
        }
    };

    public BluetoothRegulate(String mac, Context context, OnConnectListener listener) {
        this.mac = mac;
        this.mContext = context;
        this.listener = listener;
        // Registered before connecting, so a drop during setup is still seen; close() unregisters
        // it.
        ClientManager.getClient().registerConnectStatusListener(mac, statusListener);
        connectDevice();
    }

    public void connectDevice() {
        // Cleared so the callbacks of a new connection attempt are handled again.
        closed = false;
        // Allows 2 retries and a 10 s timeout each for connecting and for service discovery.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(2)
                .setConnectTimeout(10000)
                .setServiceDiscoverRetry(2)
                .setServiceDiscoverTimeout(10000)
                .build();
        ClientManager.getClient().connect(mac, options, (code, profile) -> {
            if (closed) return;
            if (code != Constants.REQUEST_SUCCESS) {
                Log.e(TAG, "connect failed: " + Code.toString(code));
                listener.onBLEConnect(mac, false);
                return;
            }
            listener.onBLEConnect(mac, true);
            // Discovery continues the setup chain only after a successful connect.
            getServer(profile);
        });
    }

    private void getServer(BleGattProfile profile) {
        boolean notify = false, write = false;
        // Reset on every discovery, so a device without FF03 does not inherit the rename channel
        // of an earlier connection.
        mCharacterName = null;
        for (BleGattProfile.BleGattService service : profile.getServices()) {
            if (!UUID_SERVICE.equals(service.getUUID())) continue;
            for (BleGattProfile.BleGattCharacter character : service.getCharacters()) {
                if (UUID_NOTIFY.equals(character.getUuid())) notify = true;
                if (UUID_WRITE.equals(character.getUuid())) write = true;
                if (UUID_NAME.equals(character.getUuid())) mCharacterName = character.getUuid();
            }
        }
        // isB40 depends only on whether the FF03 characteristic was found.
        isB40 = mCharacterName != null;
        // Both FF01 and FF02 are required; without either one the chain stops here and no MTU is
        // requested.
        if (!notify || !write) {
            listener.onGetSever(mac, false);
            return;
        }
        listener.onGetSever(mac, true);
        ClientManager.getClient().requestMtu(mac, MTU, (code, mtu) -> {
            if (closed) return;
            boolean ok = code == Constants.REQUEST_SUCCESS;
            // The granted MTU can be lower than the one requested, and packetSize follows what was
            // granted. On failure packetSize keeps its previous value and notifications are never
            // opened.
            if (ok) packetSize = mtu - 3;
            listener.onSetMTU(mac, ok);
            if (ok) openNotify();
        });
    }

    private void openNotify() {
        ClientManager.getClient().notify(mac, UUID_SERVICE, UUID_NOTIFY, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                // Every notification goes to receive, which either passes it on as upgrade data or
                // joins it into frames.
                receive(value);
            }

            @Override
            public void onResponse(int code) {
                if (closed) return;
                // The result code is passed as text in the data argument.
                listener.onNotifyRsp(mac, code == Constants.REQUEST_SUCCESS, "" + code, isB40);
            }
        });
    }

    /**
     * 拼帧：D2 03 帧长 = 3 + 字节数 + 2(CRC)；D2 06 / D2 10 回复 8 字节；D2 异常码(最高位置1) 5 字节。
     * 不是 D2 开头的数据（升级回复）原样交给 onNotifyOTA。
     */
    private void receive(byte[] value) {
        // Only a chunk that arrives while the buffer is empty is tested. If it is empty or its
        // first byte is not 0xD2, it bypasses framing as upgrade data. Chunks that continue a
        // partial frame are appended whatever their first byte.
        if (receiveBuffer.size() == 0 && (value.length == 0 || (value[0] & 0xFF) != 0xD2)) {
            listener.onNotifyOTA(mac, true, value);
            return;
        }
        receiveBuffer.write(value, 0, value.length);
        byte[] data = receiveBuffer.toByteArray();
        int start = 0;
        // At least 3 bytes are needed to read the function code and the byte count.
        while (data.length - start >= 3) {
            int func = data[start + 1] & 0xFF;
            int length;
            // Example: D2 03 04 … gives 5 + 4 = 9 bytes (3 header, 4 data, 2 CRC). A code with the
            // top bit set, such as 0x83, gives 5; other codes such as 06 or 10 give 8.
            if (func == 0x03) length = 5 + (data[start + 2] & 0xFF);
            else if ((func & 0x80) != 0) length = 5;
            else length = 8;
            // The frame is still incomplete, so its bytes are kept for the next notification.
            if (data.length - start < length) break;
            String frame = BaseVolume.bytesToHexString(Arrays.copyOfRange(data, start, start + length));
            start += length;
            // Any complete frame counts as a reply and cancels the send timer.
            handler.removeCallbacks(sendOutTime);
            DataAnalysisHelper.getInstance(mContext).analysisPressValueByCan(mac, frame);
        }
        // Consumed bytes are dropped and only the unfinished tail stays; for example, 12 bytes
        // holding one 8-byte frame leave 4 bytes buffered.
        receiveBuffer.reset();
        if (start < data.length) receiveBuffer.write(data, start, data.length - start);
    }

    public void startSendData(String strHex) {
        startSendData(BaseVolume.hexStringToBytes(strHex));
    }

    public void startSendData(byte[] data) {
        // Re-posting restarts the 5 s wait on each send. Only this path arms the timer, so
        // sendCheckPID and sendChangeName never report a timeout.
        handler.removeCallbacks(sendOutTime);
        handler.postDelayed(sendOutTime, SEND_OUT_TIME);
        write(UUID_WRITE, data, null);
    }

    public void sendCheckPID(String cmd) {
        // Sends the command's bytes in the platform default charset, without arming the timer.
        write(UUID_WRITE, cmd.getBytes(), null);
    }

    public void sendChangeName(String name) {
        // Does nothing on devices without the FF03 rename channel, and no callback fires in that
        // case.
        if (mCharacterName == null) return;
        write(mCharacterName, name.getBytes(), name);
    }

    private void write(UUID character, byte[] data, String newName) {
        // The i == 0 condition means empty data still sends one empty packet.
        for (int i = 0; i < data.length || i == 0; i += packetSize) {
            byte[] pack = Arrays.copyOfRange(data, i, Math.min(data.length, i + packetSize));
            // Example: 500 bytes with packetSize 244 go out as 244, 244 and 12 bytes; only the
            // third packet, starting at 488, is last.
            boolean last = i + packetSize >= data.length;
            ClientManager.getClient().write(mac, UUID_SERVICE, character, pack, code -> {
                // Only the last packet's result is reported, so it alone decides the outcome the
                // listener sees.
                if (!last) return;
                boolean ok = code == Constants.REQUEST_SUCCESS;
                // A non-null name marks a rename write, which is reported through onChangeName;
                // other writes are reported through onSendDataResult.
                if (newName != null) listener.onChangeName(mac, ok, newName);
                else listener.onSendDataResult(mac, ok);
            });
            if (data.length == 0) break;
        }
    }

    public void close() {
        // closed is set first so that callbacks arriving during teardown are ignored; then the
        // timer stops, the status listener is removed and the device is disconnected.
        closed = true;
        handler.removeCallbacks(sendOutTime);
        ClientManager.getClient().unregisterConnectStatusListener(mac, statusListener);
        ClientManager.getClient().disconnect(mac);
    }
}

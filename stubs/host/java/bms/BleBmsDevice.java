// Stand-in for the BMS device's Bluetooth LE module: puts a BmsDevice on the air through
// Robolectric's Bluetooth shadows (scan result, GATT connect, services, writes, notifications).
package bms;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class BleBmsDevice {
    public static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID NAME = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BmsDevice bms;
    public final String mac;
    private String name;
    private BluetoothGatt gatt;
    private int mtu = 23;
    private int mtuLimit = 517;
    private boolean accepting = true;
    private java.util.function.Function<byte[], java.util.List<byte[]>> commands;

    public BleBmsDevice(BmsDevice bms, String mac, String name) {
        this.bms = bms;
        this.mac = mac;
        this.name = name;
        BluetoothDevice device = device();
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    private BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    public String name() {
        return name;
    }

    /**
     * Advertising data: flags, then manufacturer data whose bytes 14-15 are "DL" (444C), the mark
     * the app looks for, after the version 2.1.11 at bytes 5-7.
     */
    public static byte[] scanRecord() {
        return new byte[]{0x02, 0x01, 0x06, 0x0C, (byte) 0xFF, 0x02, 0x01, 0x0B, 0, 0, 0, 0, 0, 0, 0x44, 0x4C};
    }

    /** One advertisement, seen by every LE scan the app runs now. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device(), -60, scanRecord());
        }
    }

    /** Who answers JSON text commands written to the module (the Wi-Fi module's provisioning). */
    public void setCommands(java.util.function.Function<byte[], java.util.List<byte[]>> commands) {
        this.commands = commands;
    }

    /** Whether the module answers connection requests (false: the device is out of reach). */
    public void setAccepting(boolean accepting) {
        this.accepting = accepting;
    }

    /** The largest MTU the module agrees to (a module limited to 23 sends 20 bytes a notification). */
    public void setMtuLimit(int mtuLimit) {
        this.mtuLimit = mtuLimit;
    }

    /** The link drops (device switched off or out of range). */
    public void drop() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(mac);
        gatt = null;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!accepting) return;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic rename = new BluetoothGattCharacteristic(NAME,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        service.addCharacteristic(rename);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(app, notify));
        gatt = newGatt;
        // The module accepts the connection a moment later, as a radio would.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (gatt == newGatt) shadow.notifyConnection(mac);
        });
    }

    /** Passes the stack's callbacks to the app and answers what the app writes. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;

        Relay(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            int granted = Math.min(newMtu, mtuLimit);
            if (status == BluetoothGatt.GATT_SUCCESS) mtu = granted;
            app.onMtuChanged(g, granted, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            if (NAME.equals(c.getUuid())) {
                name = new String(value);
                shadowOf(device()).setName(name);
            } else if (WRITE.equals(c.getUuid())) {
                boolean text = commands != null && value.length > 0 && value[0] == '{';
                for (byte[] reply : text ? commands.apply(value) : bms.answer(value)) {
                    int size = mtu - 3;
                    for (int i = 0; i < reply.length; i += size) {
                        notify.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + size)));
                        app.onCharacteristicChanged(g, notify);
                    }
                }
            }
        }
    }
}

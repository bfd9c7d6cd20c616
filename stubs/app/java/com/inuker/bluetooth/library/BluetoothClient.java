// Replaces the BLE library com.inuker.bluetooth.library (not served by any registry): only the members the app calls.
// A small client over android.bluetooth: one BluetoothGatt per address, its operations run one after another.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private BroadcastReceiver stateReceiver;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One device: its gatt, its state and the operation queue. */
    private class Link extends BluetoothGattCallback {
        final String mac;
        BluetoothGatt gatt;
        int state = BluetoothProfile.STATE_DISCONNECTED;
        BleConnectResponse connectResponse;
        BleConnectOptions options;
        int retriesLeft;
        final Runnable connectTimeout = () -> connectFailed(Constants.REQUEST_TIMEDOUT);
        final Map<UUID, BleNotifyResponse> notifyResponses = new HashMap<>();
        final ArrayDeque<Runnable> queue = new ArrayDeque<>();
        Object pending; // response of the operation in flight
        boolean busy;

        Link(String mac) {
            this.mac = mac;
        }

        void enqueue(Runnable op) {
            queue.add(op);
            next();
        }

        void next() {
            if (busy || queue.isEmpty()) return;
            busy = true;
            queue.poll().run();
        }

        void done() {
            busy = false;
            pending = null;
            next();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) return; // a closed attempt
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    state = BluetoothProfile.STATE_CONNECTED;
                    if (!gatt.discoverServices()) finishConnect(Constants.REQUEST_FAILED);
                } else if (connectResponse != null) {
                    connectFailed(Constants.REQUEST_FAILED);
                } else {
                    boolean wasConnected = state == BluetoothProfile.STATE_CONNECTED;
                    closeLink(this);
                    if (wasConnected) dispatchStatus(mac, Constants.STATUS_DISCONNECTED);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt) return;
                if (connectResponse == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    finishConnect(Constants.REQUEST_SUCCESS);
                    dispatchStatus(mac, Constants.STATUS_CONNECTED);
                } else {
                    connectFailed(Constants.REQUEST_FAILED);
                }
            });
        }

        /** A failed or timed-out attempt: tries again while the options allow, then answers the code. */
        void connectFailed(int code) {
            if (connectResponse == null) return;
            closeLink(this);
            if (retriesLeft-- > 0) {
                startConnect(this);
            } else {
                finishConnect(code);
            }
        }

        void finishConnect(int code) {
            handler.removeCallbacks(connectTimeout);
            BleConnectResponse r = connectResponse;
            connectResponse = null;
            if (r != null) r.onResponse(code, new BleGattProfile(code == Constants.REQUEST_SUCCESS ? gattServices() : new ArrayList<>()));
        }

        List<BluetoothGattService> gattServices() {
            return gatt != null ? gatt.getServices() : new ArrayList<>();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> {
                Object r = pending;
                done();
                if (r instanceof BleWriteResponse) ((BleWriteResponse) r).onResponse(code(status));
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> {
                Object r = pending;
                done();
                if (r instanceof BleNotifyResponse) ((BleNotifyResponse) r).onResponse(code(status));
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> {
                Object r = pending;
                done();
                if (r instanceof BleMtuResponse) ((BleMtuResponse) r).onResponse(code(status), mtu);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            UUID service = c.getService() != null ? c.getService().getUuid() : null;
            UUID character = c.getUuid();
            handler.post(() -> {
                BleNotifyResponse r = notifyResponses.get(character);
                if (r != null) r.onNotify(service, character, value);
            });
        }
    }

    private static int code(int gattStatus) {
        return gattStatus == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED;
    }

    private void closeLink(Link link) {
        link.state = BluetoothProfile.STATE_DISCONNECTED;
        if (link.gatt != null) link.gatt.close();
        link.gatt = null;
        link.queue.clear();
        link.busy = false;
        link.pending = null;
        link.notifyResponses.clear();
    }

    private void dispatchStatus(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) return;
        for (BleConnectStatusListener l : new ArrayList<>(list)) l.onConnectStatusChanged(mac, status);
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Link link = links.get(mac);
        if (link != null && link.state == BluetoothProfile.STATE_CONNECTED) {
            link.connectResponse = response;
            link.finishConnect(Constants.REQUEST_SUCCESS);
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            response.onResponse(Constants.REQUEST_FAILED, new BleGattProfile(new ArrayList<>()));
            return;
        }
        if (link == null) {
            link = new Link(mac);
            links.put(mac, link);
        } else {
            closeLink(link);
        }
        link.connectResponse = response;
        link.options = options;
        link.retriesLeft = options.connectRetry;
        startConnect(link);
    }

    private void startConnect(Link link) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(link.mac);
        link.state = BluetoothProfile.STATE_CONNECTING;
        handler.removeCallbacks(link.connectTimeout);
        handler.postDelayed(link.connectTimeout, link.options.connectTimeout);
        link.gatt = device.connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect(String mac) {
        Link link = links.get(mac);
        if (link == null || link.gatt == null) return;
        boolean wasConnected = link.state == BluetoothProfile.STATE_CONNECTED;
        BluetoothGatt gatt = link.gatt;
        handler.removeCallbacks(link.connectTimeout);
        link.connectResponse = null;
        link.state = BluetoothProfile.STATE_DISCONNECTED;
        gatt.disconnect();
        closeLink(link);
        if (wasConnected) handler.post(() -> dispatchStatus(mac, Constants.STATUS_DISCONNECTED));
    }

    public int getConnectStatus(String mac) {
        Link link = links.get(mac);
        return link == null ? Constants.STATUS_DEVICE_DISCONNECTED : link.state;
    }

    private BluetoothGattCharacteristic characteristic(Link link, UUID service, UUID character) {
        if (link == null || link.gatt == null) return null;
        BluetoothGattService s = link.gatt.getService(service);
        return s == null ? null : s.getCharacteristic(character);
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Link link = links.get(mac);
        BluetoothGattCharacteristic c = characteristic(link, service, character);
        if (c == null) {
            handler.post(() -> response.onResponse(Constants.REQUEST_FAILED));
            return;
        }
        link.notifyResponses.put(character, response);
        link.enqueue(() -> {
            link.pending = response;
            BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
            if (!link.gatt.setCharacteristicNotification(c, true) || d == null) {
                link.done();
                response.onResponse(Constants.REQUEST_FAILED);
                return;
            }
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!link.gatt.writeDescriptor(d)) {
                link.done();
                response.onResponse(Constants.REQUEST_FAILED);
            }
        });
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Link link = links.get(mac);
        BluetoothGattCharacteristic c = characteristic(link, service, character);
        if (c == null) {
            handler.post(() -> response.onResponse(Constants.REQUEST_FAILED));
            return;
        }
        link.enqueue(() -> {
            link.pending = response;
            c.setValue(value);
            if (!link.gatt.writeCharacteristic(c)) {
                link.done();
                response.onResponse(Constants.REQUEST_FAILED);
            }
        });
    }

    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        Link link = links.get(mac);
        if (link == null || link.gatt == null) {
            handler.post(() -> response.onResponse(Constants.REQUEST_FAILED, 0));
            return;
        }
        link.enqueue(() -> {
            link.pending = response;
            if (!link.gatt.requestMtu(mtu)) {
                link.done();
                response.onResponse(Constants.REQUEST_FAILED, 0);
            }
        });
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(mac, list);
        }
        if (!list.contains(listener)) list.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) list.remove(listener);
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.add(listener);
        if (stateReceiver == null) {
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) return;
                    for (BluetoothStateListener l : new ArrayList<>(stateListeners)) {
                        l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                    }
                }
            };
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
    }
}

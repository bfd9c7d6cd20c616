/*
 * Keeps one TCP connection to a device. connect starts a reader thread that turns each received
 * chunk into uppercase hex and passes it to DemoApplication.SyncData, tagged with deviceID. Writes
 * queued through sendByteCmd run on a separate HandlerThread and are dropped unless connectState
 * is 1. The socket field marks the current connection. disconnect clears it first, so when an old
 * connection's thread fails later, lost sees a different socket and leaves the state alone. Only a
 * failure on the current socket sets connectState to -1 and broadcasts an error.
 */
package alterio.util;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.aliyun.iot.ilop.demo.DemoApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 局域网TCP客户端（单例）：连上设备后，收到的数据交给 DemoApplication.SyncData 解析，
 * 连接状态通过 BROADCAST_UPDATE_LAN 广播通知页面。
 */
public class TCPClientS {
    private static final String TAG = "TCPClientS";
    private static TCPClientS instance;

    private String deviceName = "";
    private String deviceID = "";
    private String ip;
    private int port;
    /**
     * Replaced on each connect; lost compares against it by identity to tell the current
     * connection from older ones.
     */
    private Socket socket;
    /** 0 未连接，1 已连接，-1 连接断开（非主动断开） */
    private volatile int connectState = 0;
    private Handler sendHandler;

    public static synchronized TCPClientS getInstance() {
        if (instance == null) {
            instance = new TCPClientS();
        }
        return instance;
    }

    private TCPClientS() {
        HandlerThread thread = new HandlerThread("TCPClientS-send");
        thread.start();
        // 发送在自己的线程里进行，what 为命令号
        sendHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The field is read once, so the null check and the write use the same socket even
                // if connect or disconnect swaps it meanwhile.
                Socket s = socket;
                if (s == null || connectState != 1) {
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    // msg.obj carries the byte array given to sendByteCmd; msg.what is used only
                    // in the log line.
                    out.write((byte[]) msg.obj);
                    out.flush();
                } catch (Exception e) {
                    Log.e(TAG, "send " + msg.what + ": " + e);
                    lost(s);
                }
            }
        };
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public boolean isConnect() {
        return connectState == 1;
    }

    public int getConnectState() {
        return connectState;
    }

    public synchronized void connect(String ip, int port) {
        this.ip = ip;
        this.port = port;
        final Socket s = new Socket();
        socket = s;
        new Thread(() -> {
            try {
                // Blocks the reader thread for up to 3000 ms. A timeout or a refused connection
                // goes to the catch and ends in lost.
                s.connect(new InetSocketAddress(ip, port), 3000);
                connectState = 1;
                broadcast(true, "connect");
                InputStream in = s.getInputStream();
                byte[] buf = new byte[1024];
                // read returns -1 when the peer closes, which ends the loop. Each chunk of up to
                // 1024 bytes is forwarded as it arrives; for example, bytes 0x0A 0xFF become
                // "0AFF".
                for (int n; (n = in.read(buf)) > 0; ) {
                    StringBuilder hex = new StringBuilder();
                    for (int i = 0; i < n; i++) hex.append(String.format("%02X", buf[i]));
                    DemoApplication.getInstance().SyncData(deviceID, hex.toString());
                }
                lost(s);
            } catch (Exception e) {
                Log.e(TAG, "connect " + ip + ":" + port + ": " + e);
                lost(s);
            }
        }, "TCPClientS-read").start();
    }

    public void reconnect() {
        disconnect();
        // Reuses the ip and port stored by the last connect call.
        connect(ip, port);
    }

    public synchronized void disconnect() {
        Socket s = socket;
        socket = null;
        // A broadcast goes out only when a live connection is closed, so disconnecting an idle or
        // already failed client sends none.
        boolean was = connectState == 1;
        connectState = 0;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
        if (was) {
            broadcast(false, "disconnect");
        }
    }

    public void sendByteCmd(byte[] data, int cmd) {
        // Returns at once. The write happens later on the send thread and is skipped if the client
        // is not connected by then.
        sendHandler.obtainMessage(cmd, data).sendToTarget();
    }

    /** 连接失败或被对方断开 */
    private synchronized void lost(Socket s) {
        // Failures from a socket already replaced or cleared are ignored, so they cannot overwrite
        // the current connection's state.
        if (socket != s) {
            return;
        }
        connectState = -1;
        try {
            s.close();
        } catch (Exception ignored) {
        }
        broadcast(false, "error");
    }

    private void broadcast(boolean status, String info) {
        DemoApplication.getInstance().sendBroadcast(new Intent("BROADCAST_UPDATE_LAN")
                .putExtra("BROADCAST_UPDATE_LAN_STATUS", status)
                .putExtra("BROADCAST_UPDATE_LAN_STATUS_INFO", info));
    }
}

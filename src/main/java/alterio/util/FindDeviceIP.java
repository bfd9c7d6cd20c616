/*
 * Performs a one-shot UDP lookup on a background thread: it sends one datagram and reads at most
 * one reply within the timeout. Only a reply whose trimmed text equals the searched name reaches
 * the caller's Handler. A mismatch, a timeout or a socket error ends the thread with at most a log
 * line.
 */
package alterio.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * 局域网UDP搜索设备IP：向广播地址发送设备名，设备回复自己的名字，
 * 收到回复后把IP和设备名通过 what=123321 交给调用者的Handler。
 */
public class FindDeviceIP {
    private static final String TAG = "FindDeviceIP";
    /** UDP搜索端口 */
    public static int UDP_PORT = 9998;
    /** 广播地址（系统属性 bms.udp.host 可指向本机，每次发送时读取） */
    public static String BROADCAST_HOST = "255.255.255.255";
    /** 等待回复的时间 */
    private static final int REPLY_TIMEOUT_MS = 250;

    public void sendUdpCommand(Context context, String deviceName, Handler handler) {
        // Without a name or a handler, nothing is sent and no thread starts.
        if (deviceName == null || handler == null) {
            return;
        }
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                // receive throws after 250 ms of silence; the catch below only logs it, so the
                // caller gets no message at all.
                socket.setSoTimeout(REPLY_TIMEOUT_MS);
                byte[] out = deviceName.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(out, out.length, InetAddress.getByName(System.getProperty("bms.udp.host", BROADCAST_HOST)), UDP_PORT));
                // A reply longer than 256 bytes is cut to the buffer size before the name
                // comparison.
                byte[] buf = new byte[256];
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                socket.receive(reply);
                String name = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).trim();
                // 只接受被搜索的设备的回复
                if (!name.equals(deviceName)) {
                    // Only the first reply is read, so a mismatching one ends the search even if
                    // the right device answers later.
                    return;
                }
                Message msg = handler.obtainMessage(123321);
                Bundle bundle = new Bundle();
                bundle.putString("IP", reply.getAddress().getHostAddress());
                bundle.putString("DeviceName", name);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "sendUdpCommand: " + e);
            }
        }).start();
    }
}

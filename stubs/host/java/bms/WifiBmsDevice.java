// Stand-in for the BMS device's Wi-Fi module: takes the router's name and password over Bluetooth
// (provisioning, as a JSON command), joins the router it knows and then the in-memory cloud, and
// answers on the LAN of this machine: a UDP name query (port 9998) and the TCP link (port 9999)
// that carries the BMS frames after the app's "APP" greeting. Everything listens on 127.0.0.1.
package bms;

import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WifiBmsDevice {
    public static final int UDP_PORT = 9998, TCP_PORT = 9999;
    public final BmsDevice bms;
    public final String productKey, deviceName;
    private String routerSsid, routerPwd;
    private final List<String> lan = Collections.synchronizedList(new ArrayList<>());
    private DatagramSocket udp;
    private ServerSocket tcp;

    public WifiBmsDevice(BmsDevice bms, String productKey, String deviceName) {
        this.bms = bms;
        this.productKey = productKey;
        this.deviceName = deviceName;
    }

    /** The router in reach: provisioning with another name or password fails to join it. */
    public void router(String ssid, String pwd) {
        routerSsid = ssid;
        routerPwd = pwd;
    }

    /** The device is online in the cloud: frames the cloud passes on reach the BMS. */
    public IoTCloud.Device online() {
        IoTCloud.Device d = IoTCloud.get().device(productKey, deviceName);
        IoTCloud.get().attach(d.iotId, bms::answer);
        return d;
    }

    /** Puts the module on a Bluetooth link for provisioning: JSON commands come here, frames go to the BMS. */
    public BleBmsDevice onBluetooth(String mac) {
        BleBmsDevice ble = new BleBmsDevice(bms, mac, deviceName);
        ble.setCommands(this::configure);
        return ble;
    }

    /** WiFi_Config{ssid,pwd}: the reply with the device name, then what joining the router and the cloud gives. */
    List<byte[]> configure(byte[] command) {
        List<byte[]> out = new ArrayList<>();
        try {
            JSONObject params = new JSONObject(new String(command, StandardCharsets.UTF_8)).getJSONObject("params");
            out.add(text("{\"cmd\":\"WiFi_Config\",\"reply\":\"OK\",\"DN\":\"" + deviceName + "\"}"));
            if (params.getString("ssid").equals(routerSsid) && params.getString("pwd").equals(routerPwd)) {
                out.add(text("{\"report\":\"CONN_WIFI_OK\"}"));
                online();
                out.add(text("{\"report\":\"CONN_CLOUD_OK\"}"));
            } else {
                out.add(text("{\"report\":\"CONN_WIFI_FAIL\"}"));
            }
        } catch (Exception e) {
            out.add(text("{\"cmd\":\"WiFi_Config\",\"reply\":\"" + e.getMessage() + "\"}"));
        }
        return out;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Joins the LAN: answers name queries and takes the app's TCP link, on 127.0.0.1. */
    public void serveLan() throws Exception {
        InetAddress here = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(new InetSocketAddress(here, UDP_PORT));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(here, TCP_PORT));
        new Thread(this::answerQueries, "bms-udp").start();
        new Thread(this::acceptLinks, "bms-tcp").start();
    }

    public void stopLan() throws Exception {
        if (udp != null) udp.close();
        if (tcp != null) tcp.close();
    }

    /** What came over the TCP link: "APP" for the greeting, else request frames as hex. */
    public List<String> lanReceived() {
        return new ArrayList<>(lan);
    }

    private void answerQueries() {
        byte[] buf = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buf, buf.length);
                udp.receive(query);
                String name = new String(query.getData(), 0, query.getLength(), StandardCharsets.UTF_8).trim();
                if (!name.equals(deviceName)) continue;
                byte[] reply = text(deviceName);
                udp.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void acceptLinks() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    byte[] chunk = Arrays.copyOf(buf, n);
                    int at = 0;
                    if (n >= 3 && chunk[0] == 'A' && chunk[1] == 'P' && chunk[2] == 'P') {
                        lan.add("APP");
                        at = 3;
                    }
                    // One chunk may hold several frames: D2 10 carries 2 bytes a register, the others are 8 bytes.
                    while (at < n) {
                        int len = n - at >= 6 && chunk[at + 1] == 0x10 ? 8 + 2 * (((chunk[at + 4] & 0xFF) << 8) | (chunk[at + 5] & 0xFF)) : 8;
                        byte[] frame = Arrays.copyOfRange(chunk, at, Math.min(n, at + len));
                        at += frame.length;
                        lan.add(BmsDevice.hex(frame));
                        for (byte[] answer : bms.answer(frame)) out.write(answer);
                        out.flush();
                    }
                }
            } catch (Exception e) {
                if (tcp.isClosed()) return;
            }
        }
    }
}

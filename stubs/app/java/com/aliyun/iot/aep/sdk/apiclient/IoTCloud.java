// Stand-in for the IoT cloud behind the SDK's API client (no such class in the SDK): one process-wide,
// in-memory cloud keeping the accounts' bound devices, their names, share codes and binds. An
// account's session opens with an auth code the maker server's login handed out (acceptAuthCode).
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IoTCloud {
    private static final IoTCloud CLOUD = new IoTCloud();

    public static IoTCloud get() {
        return CLOUD;
    }

    public static class Device {
        public final String iotId, productKey, deviceName;
        public int status = 1;
        public String firmwareVersion = "";

        Device(String iotId, String productKey, String deviceName) {
            this.iotId = iotId;
            this.productKey = productKey;
            this.deviceName = deviceName;
        }
    }

    private static class Binding {
        final String iotId;
        final boolean owned;
        String nickName;

        Binding(String iotId, boolean owned, String nickName) {
            this.iotId = iotId;
            this.owned = owned;
            this.nickName = nickName;
        }
    }

    /** A device's link to the cloud: takes one request frame, returns its answer frames. */
    public interface DeviceLink {
        List<byte[]> answer(byte[] frame);

        /** A property write other than a frame (e.g. an upgrade request for the device's module). */
        default void properties(JSONObject items) {
        }
    }

    private final Map<String, DeviceLink> links = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, List<Binding>> bindings = new HashMap<>();
    private final Map<String, List<String>> shares = new HashMap<>();
    private String account;

    /** The maker server's login gives out an auth code for an account; authCodeLogin takes it once. */
    public synchronized void acceptAuthCode(String authCode, String account) {
        authCodes.put(authCode, account);
    }

    public synchronized boolean loginByAuthCode(String authCode) {
        String who = authCodes.remove(authCode);
        if (who == null) return false;
        account = who;
        return true;
    }

    public synchronized String account() {
        return account;
    }

    public synchronized void logout() {
        account = null;
    }

    /** A device that joined the cloud (after provisioning); known devices are returned as they are. */
    public synchronized Device device(String productKey, String deviceName) {
        for (Device d : devices.values()) {
            if (d.productKey.equals(productKey) && d.deviceName.equals(deviceName)) return d;
        }
        Device d = new Device(UUID.randomUUID().toString().replace("-", ""), productKey, deviceName);
        devices.put(d.iotId, d);
        return d;
    }

    /** The device comes online: frames for it go to the link. */
    public synchronized void attach(String iotId, DeviceLink link) {
        links.put(iotId, link);
    }

    /**
     * A property write carrying a frame (hex) for a device bound to the logged-in account: the
     * device's answers as hex, or null when the device is not bound or not online.
     */
    public List<String> toDevice(String iotId, String hex) {
        DeviceLink link = boundLink(iotId);
        if (link == null) return null;
        byte[] frame = new byte[hex.length() / 2];
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        List<String> answers = new ArrayList<>();
        for (byte[] answer : link.answer(frame)) {
            StringBuilder sb = new StringBuilder();
            for (byte b : answer) sb.append(String.format("%02X", b));
            answers.add(sb.toString());
        }
        return answers;
    }

    /** The link of a device bound to the logged-in account and online, else null. */
    private synchronized DeviceLink boundLink(String iotId) {
        List<Binding> mine = account == null ? null : bindings.get(account);
        return mine == null || find(mine, iotId) == null ? null : links.get(iotId);
    }

    /** A property write other than a frame, for a device bound to the logged-in account and online. */
    public void toModule(String iotId, JSONObject items) {
        DeviceLink link = boundLink(iotId);
        if (link != null && items != null) link.properties(items);
    }

    public synchronized Collection<Device> devices() {
        return new ArrayList<>(devices.values());
    }

    synchronized IoTResponse handle(String path, Map<String, Object> params) {
        if (account == null) return new IoTResponse(401, "identityId is empty", null);
        List<Binding> mine = bindings.computeIfAbsent(account, k -> new ArrayList<>());
        try {
            switch (path) {
                case "/uc/listBindingByAccount": {
                    JSONArray list = new JSONArray();
                    for (Binding b : mine) {
                        Device d = devices.get(b.iotId);
                        list.put(new JSONObject().put("iotId", d.iotId).put("productKey", d.productKey)
                                .put("deviceName", d.deviceName).put("nickName", b.nickName)
                                .put("status", d.status).put("owned", b.owned ? 1 : 0));
                    }
                    return ok(new JSONObject().put("total", list.length()).put("pageNo", 1)
                            .put("pageSize", list.length()).put("data", list));
                }
                case "/thing/info/get": {
                    Binding b = find(mine, (String) params.get("iotId"));
                    if (b == null) return notBound();
                    Device d = devices.get(b.iotId);
                    return ok(new JSONObject().put("iotId", d.iotId).put("productKey", d.productKey)
                            .put("deviceName", d.deviceName).put("nickName", b.nickName)
                            .put("status", d.status).put("firmwareVersion", d.firmwareVersion));
                }
                case "/uc/setDeviceNickName": {
                    Binding b = find(mine, (String) params.get("iotId"));
                    if (b == null) return notBound();
                    b.nickName = String.valueOf(params.get("nickName"));
                    return ok(null);
                }
                case "/uc/unbindAccountAndDev": {
                    Binding b = find(mine, (String) params.get("iotId"));
                    if (b == null) return notBound();
                    mine.remove(b);
                    return ok(null);
                }
                case "/awss/time/window/user/bind": {
                    Device d = device(String.valueOf(params.get("productKey")), String.valueOf(params.get("deviceName")));
                    if (find(mine, d.iotId) == null) mine.add(new Binding(d.iotId, true, d.deviceName));
                    return ok(new JSONObject().put("iotId", d.iotId));
                }
                case "/uc/generateShareQrCode": {
                    List<String> ids = new ArrayList<>();
                    for (Object id : (Collection<?>) params.get("iotIdList")) {
                        Binding b = find(mine, String.valueOf(id));
                        if (b == null || !b.owned) return notBound();
                        ids.add(b.iotId);
                    }
                    String qrKey = UUID.randomUUID().toString();
                    shares.put(qrKey, ids);
                    return ok(new JSONObject().put("qrKey", qrKey));
                }
                case "/uc/scanBindByShareQrCode": {
                    List<String> ids = shares.get(String.valueOf(params.get("qrKey")));
                    if (ids == null) return new IoTResponse(2064, "qrKey not found", null);
                    for (String id : ids) {
                        if (find(mine, id) == null) mine.add(new Binding(id, false, devices.get(id).deviceName));
                    }
                    return ok(null);
                }
                case "/uc/sortDevices": {
                    List<Binding> sorted = new ArrayList<>(mine);
                    for (Object o : (Collection<?>) params.get("sortDeviceDTOList")) {
                        Map<?, ?> m = (Map<?, ?>) o;
                        Binding b = find(mine, String.valueOf(m.get("iotId")));
                        int to = ((Number) m.get("toOrder")).intValue() - 1;
                        if (b != null && to >= 0 && to < sorted.size()) sorted.set(to, b);
                    }
                    mine.clear();
                    mine.addAll(sorted);
                    return ok(null);
                }
                default:
                    return new IoTResponse(404, "api not found: " + path, null);
            }
        } catch (JSONException e) {
            return new IoTResponse(500, e.getMessage(), null);
        }
    }

    private static Binding find(List<Binding> list, String iotId) {
        for (Binding b : list) if (b.iotId.equals(iotId)) return b;
        return null;
    }

    private static IoTResponse ok(Object data) {
        return new IoTResponse(200, "success", data);
    }

    private static IoTResponse notBound() {
        return new IoTResponse(2064, "device not bound to this account", null);
    }
}

// Replacement for the maker's HTTP service (user endpoints under /api/v1/Http2/): a JDK HttpServer
// on 127.0.0.1, port chosen at start. A plain sign-in stand-in keeps the registered accounts; the
// SMS code it issues is read by the run through smsCode(), not sent. Point the app at it with the
// system property bms.server.url (url()). Endpoints are rows of one handler table: add more with
// handle(). The BMS data service (HttpHelper's /bms/... calls, unsigned, answers
// {code,message,data}, code 200 = success): firmware info and file (the firmware the run registers
// with setFirmware under the security code it is offered for; another code gets "no firmware"), OTA
// result, saved things, history, e-mail (kept with its attachment, not sent), unlock status (what
// dischargemos/set stored per serial number, 0 = locked until then). Every /bms/ request is kept:
// received(path) gives its fields; a multipart file field holds the file's bytes as ISO-8859-1
// text.
// Firmware for the Wi-Fi upgrade (OTAServer/GetFirmwareInfo, Code 1 = success): the firmware
// setFirmware registered under the asked Code, its file under /bms/firmware/file/. GPS
// (Thinglocation, Calendar, Track): the positions the run adds with addPosition per serial number:
// the last one, the days of a month that have positions, the positions between Stime and Etime.
package server;

import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MakerServer {
    /** Same salt the app signs its requests with (HttpVolume.getHttpParameter). */
    static final String SIGNATURE_SALT = "YOUR_SIGNATURE_SALT";

    public interface Handler {
        /** Form fields and headers of one POST; returns the reply body (JSON with Code, Message, Data). */
        JSONObject handle(Map<String, String> form, Map<String, String> headers) throws JSONException;
    }

    private final HttpServer http;
    private final Map<String, Handler> table = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String appVersion;
    static final String BMS = "/bms/";
    private final Map<String, List<Map<String, String>>> bmsRequests = new ConcurrentHashMap<>();
    private final Map<String, Integer> dischargeMos = new ConcurrentHashMap<>();
    private record Firmware(String version, String name, byte[] content) {}
    private final Map<String, Firmware> firmwares = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> positions = new ConcurrentHashMap<>();

    public MakerServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        String user = "/api/v1/Http2/";
        handle(user + "register", (f, h) -> {
            String mobile = f.get("Mobile");
            if (passwords.containsKey(mobile)) return reply(0, "account already registered", null);
            if (!takeSmsCode(mobile, f.get("SmsCode"))) return reply(0, "wrong verification code", null);
            passwords.put(mobile, f.get("Password"));
            return reply(1, "registered", null);
        });
        handle(user + "sendsms", (f, h) -> {
            String mobile = f.get("Mobile");
            boolean known = passwords.containsKey(mobile);
            if ("register".equals(f.get("SmsType")) && known) return reply(0, "account already registered", null);
            if ("findpwd".equals(f.get("SmsType")) && !known) return reply(0, "account not registered", null);
            smsCodes.put(mobile, String.format("%04d", random.nextInt(10000)));
            return reply(1, "code sent", null);
        });
        handle(user + "getsmscode", (f, h) -> {
            String code = smsCodes.get(f.get("Mobile"));
            return code != null && code.equals(f.get("smsCode")) ? reply(1, "code valid", null) : reply(0, "wrong verification code", null);
        });
        handle(user + "retrievepassword", (f, h) -> {
            String mobile = f.get("Mobile");
            if (!passwords.containsKey(mobile)) return reply(0, "account not registered", null);
            if (!f.get("Password").equals(f.get("ComfimPassword"))) return reply(0, "passwords differ", null);
            if (!takeSmsCode(mobile, f.get("smsCode"))) return reply(0, "wrong verification code", null);
            passwords.put(mobile, f.get("Password"));
            return reply(1, "password changed", null);
        });
        handle(user + "login", (f, h) -> {
            String mobile = f.get("Mobile");
            String password = passwords.get(mobile);
            if (password == null) return reply(0, "account not registered", null);
            if (!password.equals(f.get("Password"))) return reply(0, "wrong password", null);
            String authCode = token();
            IoTCloud.get().acceptAuthCode(authCode, mobile);
            // Expiry times in milliseconds: the app compares them with System.currentTimeMillis().
            long hour = System.currentTimeMillis() + 3600 * 1000L;
            JSONObject token = new JSONObject().put("AccessToken", token()).put("AccessTokenUtcExpires", hour)
                    .put("RefreshToken", token()).put("RefreshUtcExpires", hour + 30 * 24 * 3600 * 1000L);
            return reply(1, "ok", new JSONObject().put("AuthCode", authCode).put("Token", token)
                    .put("UType", 0).put("AppSkin", 0).put("DownUrl", "").put("UId", Math.abs(mobile.hashCode())));
        });
        handle(user + "logout", (f, h) -> {
            IoTCloud.get().logout();
            return reply(1, "logged out", null);
        });
        handle(user + "CheckAppVersions", (f, h) -> reply(1, "ok",
                new JSONObject().put("Version", appVersion != null ? appVersion : f.get("Versions")).put("Os", f.get("Os"))));
        handle(BMS + "firmware/info", (f, h) -> {
            Firmware fw = firmwares.get(f.getOrDefault("code", ""));
            return fw == null ? bmsReply(404, "no firmware", null)
                    : bmsReply(200, "ok", new JSONObject().put("versions", fw.version).put("fileSize", fw.content.length)
                    .put("originFileName", fw.name).put("fileUrl", url() + BMS + "firmware/file/" + fw.name));
        });
        for (String kept : new String[]{"ota/result", "thing/save", "thing/info", "history", "email"}) {
            handle(BMS + kept, (f, h) -> bmsReply(200, "ok", null));
        }
        handle(BMS + "dischargemos/set", (f, h) -> {
            dischargeMos.put(f.get("sn"), 1);
            return bmsReply(200, "ok", null);
        });
        handle(BMS + "dischargemos/get", (f, h) -> bmsReply(200, "ok", dischargeMos.getOrDefault(f.get("sn"), 0)));
        handle(BMS + "unlock/status", (f, h) -> bmsReply(200, "ok", dischargeMos.getOrDefault(f.get("sn"), 0)));
        handle("/api/v1/OTAServer/GetFirmwareInfo", (f, h) -> {
            Firmware fw = firmwares.get(f.getOrDefault("Code", ""));
            return fw == null ? refused("no firmware")
                    : reply(1, "ok", new JSONObject().put("Code", f.get("Code")).put("Versions", fw.version)
                    .put("FileSize", fw.content.length).put("Remarks", "").put("FileUrl", url() + BMS + "firmware/file/" + fw.name)
                    .put("OtaSpareUrl", "").put("Crc", "").put("MsgId", token()));
        });
        handle(user + "Thinglocation", (f, h) -> {
            List<JSONObject> kept = positions.getOrDefault(f.get("Sn"), new ArrayList<>());
            return kept.isEmpty() ? refused("no position") : reply(1, "ok", kept.get(kept.size() - 1));
        });
        handle(user + "Calendar", (f, h) -> {
            JSONArray days = new JSONArray();
            String month = f.getOrDefault("Date", "").length() < 7 ? "" : f.get("Date").substring(0, 7);
            for (JSONObject p : positions.getOrDefault(f.get("IotId"), new ArrayList<>())) {
                String day = p.getString("Time").substring(0, 10);
                if (day.startsWith(month) && !days.toString().contains(day)) days.put(day);
            }
            return reply(1, "ok", days);
        });
        handle(user + "Track", (f, h) -> {
            JSONArray track = new JSONArray();
            for (JSONObject p : positions.getOrDefault(f.get("Sn"), new ArrayList<>())) {
                String time = p.getString("Time");
                if (time.compareTo(f.get("Stime")) >= 0 && time.compareTo(f.get("Etime")) <= 0) track.put(p);
            }
            return reply(1, "ok", track);
        });
        http.createContext(BMS + "firmware/file/", ex -> {
            byte[] file = firmwares.values().stream().filter(fw -> ex.getRequestURI().getPath().endsWith("/" + fw.name))
                    .map(Firmware::content).findFirst().orElse(null);
            boolean found = file != null;
            ex.sendResponseHeaders(found ? 200 : 404, found ? file.length : -1);
            try (OutputStream os = ex.getResponseBody()) {
                if (found) os.write(file);
            }
        });
        http.start();
    }

    /** The firmware firmware/info offers to this security code and firmware/file serves. */
    public void setFirmware(String code, String versions, String fileName, byte[] content) {
        firmwares.put(code, new Firmware(versions, fileName, content));
    }

    /** A GPS position the device with this serial number reported (time yyyy-MM-dd HH:mm:ss), kept in order. */
    public void addPosition(String sn, double lat, double lng, String time) throws JSONException {
        positions.computeIfAbsent(sn, k -> new CopyOnWriteArrayList<>()).add(new JSONObject().put("Lat", lat).put("Lng", lng).put("Time", time));
    }

    /** Fields of the /bms/ requests to path (e.g. "email", "ota/result"), oldest first. */
    public List<Map<String, String>> received(String path) {
        return new ArrayList<>(bmsRequests.getOrDefault(BMS + path, new ArrayList<>()));
    }

    /** Adds or replaces the endpoint at path. */
    public void handle(String path, Handler handler) {
        table.put(path, handler);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** An account registered before the run (as one made through register). */
    public void addAccount(String mobile, String password) {
        passwords.put(mobile, password);
    }

    /** The last code sendsms issued for this mobile, or null. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The version CheckAppVersions reports as the newest; by default the caller's own. */
    public void setAppVersion(String version) {
        appVersion = version;
    }

    public void stop() {
        http.stop(0);
    }

    public static JSONObject reply(int code, String message, Object data) throws JSONException {
        return new JSONObject().put("Code", code).put("Message", message).put("Data", data == null ? "" : data);
    }

    /** A refusal whose Data is null (the app reads Data of these answers as an object). */
    static JSONObject refused(String message) throws JSONException {
        return new JSONObject().put("Code", 0).put("Message", message).put("Data", JSONObject.NULL);
    }

    public static JSONObject bmsReply(int code, String message, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data);
    }

    private boolean takeSmsCode(String mobile, String code) {
        return code != null && smsCodes.remove(mobile, code);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            Handler handler = table.get(path);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            if (handler == null) {
                status = 404;
                body = "not found";
            } else if (!path.startsWith(BMS) && !signed(headers)) {
                status = 401;
                body = "bad signature";
            } else {
                Map<String, String> form = form(ex);
                if (path.startsWith(BMS)) bmsRequests.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(form);
                body = handler.handle(form, headers).toString();
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Signature = SHA-1 of TimeStamp, Nonce and the salt, sorted and joined, as the app builds it. */
    private static boolean signed(Map<String, String> headers) throws Exception {
        String nonce = headers.get("Nonce"), time = headers.get("TimeStamp"), signature = headers.get("Signature");
        if (nonce == null || time == null || signature == null) return false;
        String[] parts = {time, nonce, SIGNATURE_SALT};
        Arrays.sort(parts);
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : sha) sb.append(String.format("%02x", x));
        return sb.toString().equalsIgnoreCase(signature);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String text = new String(read(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) continue;
                String value = part.substring(head + 4, part.length() - 2);
                boolean file = part.substring(0, head).contains("filename=");
                form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            return form;
        }
        String text = (query == null ? "" : query + "&") + new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

// Replacement for the maker's HTTP service (user endpoints under /api/v1/Http2/): a JDK HttpServer on
// 127.0.0.1, port chosen at start. A plain sign-in stand-in keeps the registered accounts; the SMS
// code it issues is read by the run through smsCode(), not sent. Point the app at it with the system
// property bms.server.url (url()). Endpoints are rows of one handler table: add more with handle().
package server;

import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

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
            long hour = System.currentTimeMillis() / 1000 + 3600;
            JSONObject token = new JSONObject().put("AccessToken", token()).put("AccessTokenUtcExpires", hour)
                    .put("RefreshToken", token()).put("RefreshUtcExpires", hour + 30 * 24 * 3600);
            return reply(1, "ok", new JSONObject().put("AuthCode", authCode).put("Token", token)
                    .put("UType", 0).put("AppSkin", 0).put("DownUrl", "").put("UId", Math.abs(mobile.hashCode())));
        });
        handle(user + "logout", (f, h) -> {
            IoTCloud.get().logout();
            return reply(1, "logged out", null);
        });
        handle(user + "CheckAppVersions", (f, h) -> reply(1, "ok",
                new JSONObject().put("Version", appVersion != null ? appVersion : f.get("Versions")).put("Os", f.get("Os"))));
        http.start();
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
            Handler handler = table.get(ex.getRequestURI().getPath());
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            if (handler == null) {
                status = 404;
                body = "not found";
            } else if (!signed(headers)) {
                status = 401;
                body = "bad signature";
            } else {
                body = handler.handle(form(ex), headers).toString();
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
        String text = (query == null ? "" : query + "&") + read(ex.getRequestBody());
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}

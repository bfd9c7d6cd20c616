/*
 * Checks how the HTTP helpers turn a local MakerServer's JSON answers into callbacks, and that the
 * app-info model survives Java serialization. Each test gets a fresh server, whose URL is
 * published as a system property before any request. The property and the token time are restored
 * after each test. The three requests run at once and their callbacks are collected into one list.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import alterio.http.HttpHelperBySchool;
import alterio.http.HttpHelperByTimer;
import alterio.http.HttpVolume;
import alterio.http.NewAppInfoCache;
import server.MakerServer;

/**
 * The maker's HTTP helpers hand the server's answer on: a model's data reaches the caller, and an
 * answer without the data a success would carry reaches onError; the app-info answer can be stored.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRepliesTest {
    private MakerServer server;

    @Before
    public void startServer() throws Exception {
        server = new MakerServer();
        System.setProperty("bms.server.url", server.url());
        // Set to the largest long for the test and back to 0 in stopServer, so no other test sees
        // the changed value.
        HttpVolume.Access_Token_Time = Long.MAX_VALUE;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("bms.server.url");
        HttpVolume.Access_Token_Time = 0;
    }

    @Test
    public void modelDataAndAnswersWithoutData() throws Exception {
        // Code 1 with data: the callback gets the data text, {"Id":7}.
        server.handle("/api/v1/Http2/SceneTemplateDetails", (f, h) -> MakerServer.reply(1, "ok", "{\"Id\":7}"));
        // Code 1 with no data: this answer must still reach onError.
        server.handle("/api/v1/Http2/TransferDataPackage", (f, h) -> new JSONObject().put("Code", 1));
        // Code 0 with a message: onError gets both, giving "timers error 0 none".
        server.handle("/api/v1/Http2/GetScenarioPlanningTask", (f, h) -> new JSONObject().put("Code", 0).put("Message", "none"));
        // A copy-on-write list, because the callbacks may add from threads other than the test's.
        List<String> got = new CopyOnWriteArrayList<>();
        HttpHelperBySchool.getInstance().getModelInfoByID(null, 7, new HttpHelperBySchool.HttpHelperCallBack() {
            public void onSuccess(int code, Object result) { got.add("model " + result); }
            public void onError(int code, String result) { got.add("model error " + code); }
        });
        HttpHelperBySchool.getInstance().downDataByServer(null, "key", "type", new HttpHelperBySchool.HttpHelperCallBack() {
            public void onSuccess(int code, Object result) { got.add("download " + result); }
            public void onError(int code, String result) { got.add("download error"); }
        });
        HttpHelperByTimer.getInstance().getTimerListByValue(null, 1, 1, 1, 1, 1, new HttpHelperByTimer.HttpHelperCallBack() {
            public void onSuccess(int code, Object object) { got.add("timers " + object); }
            public void onError(int code, String message) { got.add("timers error " + code + " " + message); }
        });
        // Pumps the main looper and sleeps 10 ms each round, at most 500 rounds (about 5 s), until
        // all three callbacks have answered.
        for (int i = 0; i < 500 && got.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Sorted because the replies can come in any order; the expected list is already in sorted
        // order.
        assertEquals(List.of("download error", "model {\"Id\":7}", "timers error 0 none"), got.stream().sorted().toList());
    }

    @Test
    public void anAppInfoAnswerCanBeStored() throws Exception {
        NewAppInfoCache info = new Gson().fromJson("{\"Code\":1,\"Data\":{\"FilePath\":\"app.apk\",\"FileSize\":9}}", NewAppInfoCache.class);
        // Passes by not throwing: writeObject throws NotSerializableException if any object
        // reachable from info, including the parsed Data, is not Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(info);
    }
}

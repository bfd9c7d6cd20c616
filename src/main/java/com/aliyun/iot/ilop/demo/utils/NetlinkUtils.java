package com.aliyun.iot.ilop.demo.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks whether the wide network is reachable with one ping, off the main thread.
 */
public class NetlinkUtils {
    private static final String WAN_HOST = "www.google.com";

    public interface CheckNetWanListener {
        /**
         * @param canAccessInternet the ping was answered
         * @param networkLatency    its round trip ("12.3 ms"), or "" when not answered
         */
        void onCheckNetWan(boolean canAccessInternet, String networkLatency);
    }

    /**
     * The listener is called exactly once, on the worker thread and not the main thread; a caller
     * must post any view change itself.
     */
    public static void pingWan(final CheckNetWanListener listener) {
        new Thread(() -> {
            boolean answered = false;
            String latency = "";
            try {
                // One echo with a 3-second deadline (-w) for the whole run, so the thread also
                // ends when nothing answers.
                Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "3", WAN_HOST});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                Pattern time = Pattern.compile("time=([0-9.]+ ?ms)");
                // The output is read to the end before waitFor, so the process is never left
                // blocked on a full pipe. When several lines match, the last time= wins.
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher matcher = time.matcher(line);
                    if (matcher.find()) {
                        latency = matcher.group(1);
                    }
                }
                // Exit status 0 means a reply came. A failed exec or an interrupt lands in the
                // catch and is reported as not answered, with an empty latency.
                answered = process.waitFor() == 0;
            } catch (Exception e) {
                answered = false;
            }
            listener.onCheckNetWan(answered, latency);
        }).start();
    }
}

/*
 * Shared base for the upgrade threads. A subclass builds a frame, and sendAndWait hands it to the
 * connection registered for mac, then polls the reply fields that another thread fills. post
 * forwards results to the page's Handler under the four message codes. isRun is the stop switch,
 * checked between every wait step and retry, so clearing it from outside ends the wait at its next
 * 20 ms poll.
 */
package bluetooth.otaHelp;

import android.os.Handler;
import android.os.Message;

import bluetooth.NEWBLE.ConnectTypeActivity;
import bluetooth.data.BluetoothRegulate;

/**
 * 升级线程的公共部分：发送一帧并等待设备回复（recvValue + isResultCallBack 由广播接收者设置），
 * 用 Handler 把进度（111）、结束（222）、日志（333）、起始地址（444）交给页面。
 */
abstract class OTAThread extends Thread {
    static final int UPDATE_LOG = 111;
    static final int UPDATE_STOP = 222;
    static final int RECV_LOG = 333;
    static final int SEND_FILE = 444;
    private static final int WAIT_MS = 3000;
    private static final int RETRY = 3;

    /**
     * These fields are volatile because one thread writes them and this one reads them; without
     * that the poll loop might never see a reply or a stop.
     */
    public volatile boolean isRun = true;
    public volatile byte[] recvValue;
    public volatile boolean isResultCallBack = false;
    final Handler handler;
    final WriterOperation woperation;
    final String mac;

    OTAThread(Handler handler, WriterOperation woperation, String mac) {
        this.handler = handler;
        this.woperation = woperation;
        this.mac = mac;
    }

    void post(int what, Object obj) {
        handler.sendMessage(Message.obtain(handler, what, obj));
    }

    /**
     * 发送并等回复，最多重发 3 次；没有回复或线程已停止时返回 null
     */
    byte[] sendAndWait(String frame) throws InterruptedException {
        // Each attempt clears both reply fields before sending, so a late reply to an earlier
        // frame is not taken as this one's. Three attempts of 3000 ms each mean up to about 9 s
        // before null.
        for (int i = 0; i < RETRY && isRun; i++) {
            isResultCallBack = false;
            recvValue = null;
            // The connection is looked up again on every attempt, so a device that disconnects
            // mid-retry makes the method return null at once.
            BluetoothRegulate regulate = ConnectTypeActivity.getInstance().bleCombination.get(mac);
            if (regulate == null) return null;
            regulate.startSendData(frame);
            long end = System.currentTimeMillis() + WAIT_MS;
            while (isRun && !isResultCallBack && System.currentTimeMillis() < end) {
                sleep(20);
            }
            // The reply counts only if the flag was set within the window; a stop or a timeout
            // falls through to the next attempt or to null.
            if (isResultCallBack) return recvValue;
        }
        return null;
    }
}

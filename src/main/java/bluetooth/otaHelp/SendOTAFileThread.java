/*
 * Second upgrade step as a thread. It reads the whole file into memory and sends it in packetSize
 * chunks starting at the device's address, waiting for each reply through sendAndWait. It posts
 * percent progress, a log note on failure, or the file name when done.
 */
package bluetooth.otaHelp;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 升级第二步：从起始地址起按包发送文件，每包等设备回复，报告进度（111），最后发结束帧（222）
 */
public class SendOTAFileThread extends OTAThread {
    private final File file;
    private final int startAddr;
    private final int packetSize;

    public SendOTAFileThread(Handler handler, WriterOperation woperation, String mac, File file, int startAddr, int packetSize) {
        super(handler, woperation, mac);
        this.file = file;
        this.startAddr = startAddr;
        this.packetSize = packetSize;
    }

    @Override
    public void run() {
        try {
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int off = 0, n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            }
            // startAddr is used as an offset into the file, so the transfer begins where the
            // device asked. An empty file, or a start at or past the end, skips straight to the
            // finish frame.
            for (int off = startAddr; off < data.length && isRun; off += packetSize) {
                byte[] pack = Arrays.copyOfRange(data, off, Math.min(data.length, off + packetSize));
                if (sendAndWait(woperation.getDataFrame(off, pack)) == null) {
                    if (isRun) post(RECV_LOG, "OTA data: no reply at " + off);
                    return;
                }
                // Progress is the end of the packet just sent, over the file length. With 1000
                // bytes and 128-byte packets, the first packet gives 12 and the last, from 896,
                // gives 100.
                post(UPDATE_LOG, (Math.min(data.length, off + packetSize) * 100 / data.length));
            }
            if (!isRun) return;
            // The reply to the finish frame is not checked; UPDATE_STOP follows either way.
            sendAndWait(woperation.getFinishFrame());
            post(UPDATE_STOP, file.getName());
        } catch (IOException e) {
            post(RECV_LOG, "OTA file: " + e.getMessage());
        } catch (InterruptedException e) {
            isRun = false;
        }
    }
}

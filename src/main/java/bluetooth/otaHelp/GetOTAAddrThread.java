/*
 * Runs one address request on its own thread. The reply becomes either a SEND_FILE message
 * carrying the address as decimal text or a RECV_LOG note.
 */
package bluetooth.otaHelp;

import android.os.Handler;

/**
 * 升级第一步：发送文件长度，取得设备给出的写入起始地址，交给页面开始发送文件（444）
 */
public class GetOTAAddrThread extends OTAThread {
    private final int fileLength;

    public GetOTAAddrThread(Handler handler, WriterOperation woperation, String mac, int fileLength) {
        super(handler, woperation, mac);
        this.fileLength = fileLength;
    }

    @Override
    public void run() {
        try {
            byte[] reply = sendAndWait(woperation.getAddrRequest(fileLength));
            // A null reply after all retries also reads as -1 here, as does an address whose top
            // bit is set.
            int addr = woperation.readAddr(reply);
            // A stopped thread posts nothing, even if an address did arrive.
            if (!isRun) return;
            if (addr < 0) {
                post(RECV_LOG, "OTA address: no reply");
                return;
            }
            post(SEND_FILE, String.valueOf(addr));
        } catch (InterruptedException e) {
            isRun = false;
        }
    }
}

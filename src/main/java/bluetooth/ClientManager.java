/*
 * Creates the shared BluetoothClient on first use from DemoApplication.getInstance(). The second
 * null check inside the lock stops two threads that both saw null from each creating a client.
 */
package bluetooth;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 蓝牙客户端单例，所有页面共用一个连接管理
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static BluetoothClient getClient() {
        if (mClient == null) {
            synchronized (ClientManager.class) {
                if (mClient == null) {
                    mClient = new BluetoothClient(DemoApplication.getInstance());
                }
            }
        }
        return mClient;
    }
}

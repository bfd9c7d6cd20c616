/*
 * Lazily creates one BluetoothClient on the application context at the first getClient call. The
 * method is synchronized, so concurrent first calls share that single instance.
 */
package alterio.bleTool;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 配网用的蓝牙客户端单例
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(DemoApplication.getInstance());
        }
        return mClient;
    }
}

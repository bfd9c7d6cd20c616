/*
 * Holds the context and Bluetooth adapter given at construction; both fields are final, have no
 * getters, and nothing here reads them.
 */
package bluetooth.otaHelp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * 升级用的蓝牙适配器信息（搜索页面创建，保存上下文和适配器）
 */
public class BluetoothLeClass {
    private final Context mContext;
    private final BluetoothAdapter mBluetoothAdapter;

    public BluetoothLeClass(Context context, BluetoothAdapter adapter) {
        mContext = context;
        mBluetoothAdapter = adapter;
    }
}

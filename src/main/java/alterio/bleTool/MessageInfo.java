package alterio.bleTool;

/**
 * EventBus event by code: 24576 a scanned BLE device (the BluetoothDevice, its RSSI and scan
 * record), taken by the provisioning scan screen; 1 asks the home screen to fetch the device list.
 */
public class MessageInfo {
    private int iCode;
    private String strMac;
    private int iParam;
    private byte[] byteArray;
    private Object objects;

    /**
     * Only the code and the MAC are set here; the other fields stay 0 or null until their setters
     * run.
     */
    public MessageInfo(int iCode, String strMac) {
        this.iCode = iCode;
        this.strMac = strMac;
    }

    public int getICode() {
        return iCode;
    }

    public String getStrMac() {
        return strMac;
    }

    public int getIParam() {
        return iParam;
    }

    public void setIParam(int iParam) {
        this.iParam = iParam;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public Object getObjects() {
        return objects;
    }

    public void setObjects(Object objects) {
        this.objects = objects;
    }
}

/*
 * Holds one Bluetooth device found by a scan: the device, its signal strength and raw scan record,
 * plus address, name and flags set later (state, record, rename, clear, device type, PID, version
 * string). A result built from a device copies its address and name from it, while one built from
 * address and name has no device. Only device, rssi and scan record cross a Parcel. Equality and
 * hashing follow the device, or the address when there is no device.
 */
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class SearchResult implements Parcelable {
    /**
     * Address and name start as "" so results built from a device or a Parcel never hold null
     * here; the address-and-name constructor stores whatever it is given, null included.
     */
    private String strMac = "";
    private String strName = "";
    /**
     * Read by getNameLong, which takes the characters at indices 10 to 13 as a four-digit hex PID
     * once the string is longer than 16.
     */
    public String versions = "";

    private int state = 0;
    private boolean isRecord = false; //是否设备记录
    private boolean isChangeName = false;//is change name
    private boolean needClear = true;//是否需要清空；
    private boolean isb40 = false;
    private int devicetype = 0;
    private String PID = ""; //设备的PID信息;

    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {

        @Override
        public SearchResult createFromParcel(Parcel in) {
            SearchResult result = new SearchResult(in);
            return result;
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    public SearchResult(BluetoothDevice device) {
        this(device, 0, null);
    }

    /**
     * The device must be non-null because its address and name are read at once; a null name from
     * the device is stored as "".
     */
    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        strMac = device.getAddress();
        strName = device.getName();
        if (strName == null) {
            strName = "";
        }
    }

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public void setIsb40(boolean isb40) {
        this.isb40 = isb40;
    }

    public boolean isIsb40() {
        return isb40;
    }

    public String getName() {
        return strName;
    }

    //当PID:0x0201和0x0202时显示蓝牙名称去掉开头的DL-字符显示
    public String getNameLong() {
        String getname = strName;    //将要显示的蓝牙手环的名字
        // Example: versions "0000000000020200…" of 17 or more characters gives PID 0x0202, so a
        // name "DL-Band" is shown as "Band", while "Band" or "DL" comes back unchanged.
        if (versions.length() > 16) {        //控制条件：版本信息的长度是否大于16，不是的话显示蓝牙头环的名字
            // Integer.parseInt throws NumberFormatException when those four characters are not hex
            // digits, so a malformed version string makes this method throw instead of returning
            // the name.
            if ((Integer.parseInt(versions.substring(10, 14), 16)) == 0x0201 || (Integer.parseInt(versions.substring(10, 14), 16)) == 0x0202) {                                            //当手环的PID是这两个的时候，走这个逻辑
                if (strName.length() >= 3) {
                    // The prefix check ignores case, so "dl-" is stripped as well as "DL-".
                    if (strName.substring(0, 3).equalsIgnoreCase("DL-"))

                    {
                        getname = strName.substring(3);    //将截取的字符串赋值给getname
                        return getname;
                    } else {
                        return getname;        //前三个字符串不含DL-
                    }
                } else {
                    return getname;            //字符串长度小于3
                }
            } else {
                return getname;                //不是0x0201和0x0202的PID直接返回蓝牙头环的名字
            }
        } else {
            return getname;                    //版本信息的长度不大于16
        }
    }

    public void setName(String name) {
        strName = name;
    }

    public String getAddress() {
        return strMac;
    }

    public void setAddress(String address) {
        strMac = address;
    }

    @Override
    public String toString() {
        String str = "";
        // Uses the device's address when there is one, so a result rebuilt from a Parcel (whose
        // strMac is still "") still shows its address.
        str += ", mac = " + (device != null ? device.getAddress() : strMac);
        return str;
    }

    /**
     * Reads the three fields in the order writeToParcel wrote them; address, name, versions, PID
     * and flags are not carried and keep their defaults.
     */
    public SearchResult(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        scanRecord = in.createByteArray();
    }

    public SearchResult(String address, String name) {
        strMac = address;
        strName = name;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, or the fields are read back into the
        // wrong places.
        dest.writeParcelable(device, 0);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
    }

    /**
     * Equality and hashCode depend on device alone (on the address for a result built from address
     * and name), so rssi, scan record and name never affect them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchResult result = (SearchResult) o;
        return device != null ? device.equals(result.device) : result.device == null && strMac.equals(result.strMac);
    }

    @Override
    public int hashCode() {
        return device != null ? device.hashCode() : strMac.hashCode();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void setRecord(boolean record) {
        isRecord = record;
    }

    public boolean isChangeName() {
        return isChangeName;
    }

    public void setChangeName(boolean changeName) {
        isChangeName = changeName;
    }

    public boolean isNeedClear() {
        return needClear;
    }

    public void setNeedClear(boolean needClear) {
        this.needClear = needClear;
    }

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }
}

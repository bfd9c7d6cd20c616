package com.aliyun.iot.ilop.demo.page.bean;

/**
 * A selected cloud device with its firmware version (digits only) and whether it is new enough
 * to be controlled over the wide network (isweiawang).
 */
public class SeletDevicetypeBean {
    public String IotId;
    public String DeviceName;
    public String version;
    /**
     * False unless set, so a fresh bean counts as not wide-network capable.
     */
    public boolean isweiawang;
}

package com.aliyun.iot.ilop.demo.page.bean;

/**
 * A cloud device found on the local network (local discovery), by its device name.
 */
public class AliDevicedataBean {
    /**
     * Public field without accessors; callers use it directly.
     */
    public String DeviceName;
}

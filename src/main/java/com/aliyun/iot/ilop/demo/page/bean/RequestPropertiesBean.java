package com.aliyun.iot.ilop.demo.page.bean;

/**
 * Property set request for a device: the frame (hex text) to pass through, in WIFI_AP_BSSID.
 */
public class RequestPropertiesBean {
    /**
     * Setters only: this object is written out as a request and never read back here.
     */
    private String iotId;
    private ItemsBean items;

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setItems(ItemsBean items) {
        this.items = items;
    }

    public static class ItemsBean {
        private String WIFI_AP_BSSID;

        public void setWIFI_AP_BSSID(String WIFI_AP_BSSID) {
            this.WIFI_AP_BSSID = WIFI_AP_BSSID;
        }
    }
}

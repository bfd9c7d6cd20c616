/*
 * Filled only through setters, with no getters, so it serves as an outgoing request body. It holds
 * the device id and an items object carrying Version_App_To_WiFi.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * Property set request asking the Wi-Fi module for its version (Version_App_To_WiFi).
 */
public class RequestPropertiesVarBean {
    private String iotId;
    private ItemsBean items;

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setItems(ItemsBean items) {
        this.items = items;
    }

    public static class ItemsBean {
        private String Version_App_To_WiFi;

        public void setVersion_App_To_WiFi(String Version_App_To_WiFi) {
            this.Version_App_To_WiFi = Version_App_To_WiFi;
        }
    }
}

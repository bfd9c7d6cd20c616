/*
 * Maps the version message onto three levels of beans that match its JSON by name: the device id
 * and items, then Version_WiFi_To_App, then the value text. Any level missing from the message
 * stays null, so each getter in the chain needs a null check before the next is called.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * Downstream version message of the Wi-Fi module:
 * {"iotId":..,"items":{"Version_WiFi_To_App":{"value":"..=<version>"}}}.
 */
public class CheckBLEVersion {
    private String iotId;
    private ItemsBean items;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public ItemsBean getItems() {
        return items;
    }

    public void setItems(ItemsBean items) {
        this.items = items;
    }

    public static class ItemsBean {
        private VersionBean Version_WiFi_To_App;

        public VersionBean getVersion_WiFi_To_App() {
            return Version_WiFi_To_App;
        }

        public void setVersion_WiFi_To_App(VersionBean Version_WiFi_To_App) {
            this.Version_WiFi_To_App = Version_WiFi_To_App;
        }
    }

    public static class VersionBean {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

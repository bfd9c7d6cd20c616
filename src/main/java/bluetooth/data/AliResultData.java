/*
 * Holds one downstream property message: the device id plus an items object that can carry either
 * of two keys, each wrapping hex text of device frames. A key missing from a message leaves its
 * field null.
 */
package bluetooth.data;

/**
 * Downstream property message carrying device frames as hex text:
 * {"iotId":..,"items":{"WIFI_Band":{"value":".."}}} or {.."WiFi_To_APP":{"value":".."}}.
 */
public class AliResultData {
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
        /**
         * Field names keep the message keys' exact spelling and case, which differ between the two
         * (WIFI_Band vs WiFi_To_APP).
         */
        private ValueBean WIFI_Band;
        private ValueBean WiFi_To_APP;

        public ValueBean getWIFI_Band() {
            return WIFI_Band;
        }

        public void setWIFI_Band(ValueBean WIFI_Band) {
            this.WIFI_Band = WIFI_Band;
        }

        public ValueBean getWiFi_To_APP() {
            return WiFi_To_APP;
        }

        public void setWiFi_To_APP(ValueBean WiFi_To_APP) {
            this.WiFi_To_APP = WiFi_To_APP;
        }
    }

    public static class ValueBean {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

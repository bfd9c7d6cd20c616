/*
 * Plain holder for a device id and its items. ItemsBean nests two property beans: a report
 * carrying a text value, and a state carrying an int value plus a long time. Nothing here checks
 * or converts values, so any part that is never set stays null, or 0 for the numeric fields.
 */
package bluetooth.data;

/**
 * Device properties about the MCU upgrade: Dev_Mcu_Ota_Report (JSON text of an OTAReportInfo)
 * and Dev_Mcu_Ota_State (state and its time).
 */
public class DevModelInfo {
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
         * The fields keep the property identifiers' exact spelling, capitals and underscores
         * included, and the getters and setters follow that spelling.
         */
        private OtaReportBean Dev_Mcu_Ota_Report;
        private OtaStateBean Dev_Mcu_Ota_State;

        public OtaReportBean getDev_Mcu_Ota_Report() {
            return Dev_Mcu_Ota_Report;
        }

        public void setDev_Mcu_Ota_Report(OtaReportBean Dev_Mcu_Ota_Report) {
            this.Dev_Mcu_Ota_Report = Dev_Mcu_Ota_Report;
        }

        public OtaStateBean getDev_Mcu_Ota_State() {
            return Dev_Mcu_Ota_State;
        }

        public void setDev_Mcu_Ota_State(OtaStateBean Dev_Mcu_Ota_State) {
            this.Dev_Mcu_Ota_State = Dev_Mcu_Ota_State;
        }
    }

    public static class OtaReportBean {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class OtaStateBean {
        private int value;
        private long time;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}

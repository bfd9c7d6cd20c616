/*
 * Holds one downstream sync message as nested beans whose fields match the JSON keys, so a JSON
 * mapper can fill it. The payload stays a JSON string at items.SYNC_DATA_DOWN.value and is not
 * parsed here.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * Downstream sync message: {"iotId":..,"items":{"SYNC_DATA_DOWN":{"value":"<json>"}}}.
 */
public class SyncViewBean {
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
         * Named in capitals with underscores to match the JSON key SYNC_DATA_DOWN; renaming it
         * would break a mapper that binds by field or accessor name.
         */
        private SYNCDATADOWNBean SYNC_DATA_DOWN;

        public SYNCDATADOWNBean getSYNC_DATA_DOWN() {
            return SYNC_DATA_DOWN;
        }

        public void setSYNC_DATA_DOWN(SYNCDATADOWNBean SYNC_DATA_DOWN) {
            this.SYNC_DATA_DOWN = SYNC_DATA_DOWN;
        }
    }

    public static class SYNCDATADOWNBean {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

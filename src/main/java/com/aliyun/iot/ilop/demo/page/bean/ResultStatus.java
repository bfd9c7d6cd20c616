/*
 * Maps the status message onto a nested bean, read as getStatus().getValue(). If the message has
 * no status, getStatus returns null. A status without value reads as 0, because the field is a
 * primitive int.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * Downstream device status message: {"iotId":..,"status":{"value":1,"time":..}} (1 = online).
 */
public class ResultStatus {
    private String iotId;
    private StatusBean status;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public static class StatusBean {
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}

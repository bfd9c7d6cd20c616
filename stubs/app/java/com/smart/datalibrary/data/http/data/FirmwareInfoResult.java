/*
 * Stand-in for the BMS data library's FirmwareInfoResult (com.smart.datalibrary, the maker's
 * own library, not served): the firmware the server offers for a device.
 */
package com.smart.datalibrary.data.http.data;

public class FirmwareInfoResult {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String versions;
        private int fileSize;
        private String originFileName;
        private String fileUrl;

        public String getVersions() {
            return versions;
        }

        public int getFileSize() {
            return fileSize;
        }

        public String getOriginFileName() {
            return originFileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }
    }
}

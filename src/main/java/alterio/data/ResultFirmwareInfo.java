package alterio.data;

import java.io.Serializable;

/**
 * Server answer with the firmware offered for a device {Code, Message, Data}.
 */
public class ResultFirmwareInfo {
    private int Code;
    private Object Message;
    private DataBean Data;

    public int getCode() {
        return Code;
    }

    public Object getMessage() {
        return Message;
    }

    public DataBean getData() {
        return Data;
    }

    /**
     * The firmware: code, version, size (bytes), notes, file URL with a spare one, CRC, and the
     * message id the device reports its upgrade under.
     */
    public static class DataBean implements Serializable {
        /**
         * DataBean is Serializable, so it alone can go into an Intent or Bundle; the outer answer
         * class cannot.
         */
        private String Code;
        private String Versions;
        /**
         * FileSize is a boxed Integer, so it can be null when the answer leaves it out, and
         * unboxing it then throws.
         */
        private Integer FileSize;
        private String Remarks;
        private String FileUrl;
        private String OtaSpareUrl;
        private String Crc;
        private String MsgId;

        public String getCode() {
            return Code;
        }

        public String getVersions() {
            return Versions;
        }

        public Integer getFileSize() {
            return FileSize;
        }

        public String getRemarks() {
            return Remarks;
        }

        public String getFileUrl() {
            return FileUrl;
        }

        public String getOtaSpareUrl() {
            return OtaSpareUrl;
        }

        public String getCrc() {
            return Crc;
        }

        public String getMsgId() {
            return MsgId;
        }
    }
}

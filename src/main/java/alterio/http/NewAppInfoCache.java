/*
 * Models a reply with a result Code, a Message, an OperationTime and a Data payload that describes
 * one package file by path, size and remark. Both classes are Serializable, so an instance can be
 * stored or passed whole through Java serialization. getVersionInfo and getFileSizeInfo turn Data
 * into display strings and expect Data to be set.
 */
package alterio.http;

import java.io.Serializable;

public class NewAppInfoCache implements Serializable {

    private int Code;           //result
    private Object Message;
    private String OperationTime;       //Execution Time match by server
    private DataBean Data;


    public static class DataBean implements Serializable {
        private String FilePath;
        private int FileSize;
        private String Remark;

        public String getFilePath() {
            return FilePath;
        }

        public void setFilePath(String FilePath) {
            this.FilePath = FilePath;
        }

        public int getFileSize() {
            return FileSize;
        }

        public void setFileSize(int FileSize) {
            this.FileSize = FileSize;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String Remark) {
            this.Remark = Remark;
        }
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public Object getMessage() {
        return Message;
    }

    public void setMessage(Object Message) {
        this.Message = Message;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String OperationTime) {
        this.OperationTime = OperationTime;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    //版本号取文件路径中按"_"分隔的第三段
    public String getVersionInfo() {
        // A path lacking either "_" or ".", or with fewer than three "_" segments, yields "0.0.0";
        // "app_release_1.2.3.apk" gives "1.2.3.apk", extension included.
        if (Data.FilePath.indexOf("_") >= 0 && Data.FilePath.indexOf(".") >= 0) {
            String[] sArray = Data.FilePath.split("_");
            if (sArray.length > 2) {
                return sArray[2];
            }
        }
        return "0.0.0";
    }

    public String getFileSizeInfo(){
        // 1024f makes the division floating-point: a FileSize of 5242880 gives 5.00, shown as
        // "5.00MB".
        return String.format("%.2f",Data.FileSize/(1024f*1024f))+"MB";
    }
}

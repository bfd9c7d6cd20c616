package alterio.data;

/**
 * A key of a panel device with the scene bound to it (ID, name, icon drawable name).
 */
public class KeyPadActionInfo {
    /**
     * Each field starts as an empty string, so a freshly built object returns no nulls.
     */
    private String strName = "";
    private String bindScenceID = "";
    private String bindScenceName = "";
    private String bindScenceIcon = "";

    public String getStrName() {
        return strName;
    }

    public String getBindScenceID() {
        return bindScenceID;
    }

    public String getBindScenceName() {
        return bindScenceName;
    }

    public String getBindScenceIcon() {
        return bindScenceIcon;
    }
}

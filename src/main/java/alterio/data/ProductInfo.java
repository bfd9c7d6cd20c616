/*
 * Fixed table of supported products, each constant holding a product key, a numeric product ID
 * kept as a string, and a display name, all set once by the constructor and read back through the
 * three getters.
 */
package alterio.data;

/**
 * 本地产品信息 使用枚举类型保存产品key 产品id 产品名称
 */
public enum ProductInfo {
    /**
     * 默认支持的产品信息
     */

    TYPE_B30_COMBO("a1I2kRDUJLD", "5775633", "HLKB30Combo"),

    TYPE_XIAOOU_COMBO("a1EOGBHdvGs", "8560055", "B36_XIAOOU"),

    TYPE_M50_WIFI("a1p8CYE0mTN", "1311339", "HLKM50透传"),

    TYPE_BLE_CONFIG("a1G5YqIF7QE", "16296737", "HLK_CK"),

    TYPE_DALY_WIFI("a1vs6BOHCoa", "17401777", "DaLy_WiFi"),

    TYPE_DALY_4G("a1tL1peZPEG", "17407818", "DaLy_4G"),

    /**
     * Shares the name "DaLy_WiFi" with TYPE_DALY_WIFI, so only the key or ID tells them apart.
     */
    TYPE_PURE_WIFI("a1PJnUj04qD", "21863650", "DaLy_WiFi"),

    /**
     * Shares the name "DaLy_4G" with TYPE_DALY_4G; distinguish by key or ID.
     */
    TYPE_PUER_4G("a10TuehXbpg", "21878588", "DaLy_4G"),

    TYPE_DALY_WIFI_TEST("a1NNpMShvdU", "18690447", "DaLy_WiFi_test");


    /**
     * The empty-string defaults are replaced by the constructor for every constant, and no code
     * shown here assigns these fields afterwards.
     */
    private String strProductKey = "";
    private String strProductID = "";
    private String strProductName = "";

    /**
     * 构造产品信息
     * @param strProductKey 产品key
     * @param strProductID 产品ID
     * @param strProductName 产品名称
     */
    private ProductInfo(String strProductKey, String strProductID, String strProductName) {
        this.strProductKey = strProductKey;
        this.strProductID = strProductID;
        this.strProductName = strProductName;
    }

    /**
     * 获取产品key
     * @return String
     */
    public String getStrProductKey() {
        return strProductKey;
    }

    /**
     * 获取产品名称
     * @return String
     */
    public String getStrProductName() {
        return strProductName;
    }

    /**
     * 获取产品ID
     * @return String
     */
    public String getStrProductID() {
        return strProductID;
    }

}

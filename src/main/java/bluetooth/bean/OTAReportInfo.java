package bluetooth.bean;

/**
 * MCU upgrade progress a device reports (Dev_Mcu_Ota_Report): upgrade_state 0 preparing,
 * 1 upgrading (step in %), 2 success, 3 upgrade failed, 4 download failed; desc why.
 */
public class OTAReportInfo {
    private int upgrade_state;
    /**
     * Boxed, so a report without a step leaves it null, and unboxing it to int then throws
     * NullPointerException.
     */
    private Integer step;
    private String desc;

    public int getUpgrade_state() {
        return upgrade_state;
    }

    public void setUpgrade_state(int upgrade_state) {
        this.upgrade_state = upgrade_state;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

package bluetooth.bean;

/**
 * Upgrade attempts of a device: when the first one was made (ms, as text) and how many.
 */
public class DeviceOtatimesBean {
    /**
     * Milliseconds kept as a string, so it must be parsed before comparing.
     */
    private String adatatime;
    /**
     * 0 until it is set.
     */
    private int timces;
    private String sn;

    public String getAdatatime() {
        return adatatime;
    }

    public void setAdatatime(String adatatime) {
        this.adatatime = adatatime;
    }

    public int getTimces() {
        return timces;
    }

    public void setTimces(int timces) {
        this.timces = timces;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}

package alterio.data;

/**
 * A gateway to add to a project: its place (project, building, floor, unit ids), name, MAC, IP
 * and cloud iotId.
 */
public class EwayInfo {
    /**
     * The ids are primitive ints, so a place that was never set reads as 0 rather than null.
     */
    private int ProjectId;
    private int LDId;
    private int LCId;
    private int DYId;
    private String Name;
    private String Mac;
    private String IP;
    private String IotId;

    public int getProjectId() {
        return ProjectId;
    }

    public int getLDId() {
        return LDId;
    }

    public int getLCId() {
        return LCId;
    }

    public int getDYId() {
        return DYId;
    }

    public String getName() {
        return Name;
    }

    public String getMac() {
        return Mac;
    }

    public String getIP() {
        return IP;
    }

    public String getIotId() {
        return IotId;
    }
}

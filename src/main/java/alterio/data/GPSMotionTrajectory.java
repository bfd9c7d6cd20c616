package alterio.data;

import java.util.List;

/**
 * Server answer with a device's GPS track {Code, Message, Data: positions oldest first}, handed on
 * whole to the caller.
 */
public class GPSMotionTrajectory {
    private int Code;
    private String Message;
    /**
     * Each point reuses CurrentPosition.PositionBean, so a change to that class changes the track
     * points too.
     */
    private List<CurrentPosition.PositionBean> Data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public List<CurrentPosition.PositionBean> getData() {
        return Data;
    }
}

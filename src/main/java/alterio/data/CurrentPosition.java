package alterio.data;

/**
 * Server answer with a device's current GPS position {Code, Message, Data}, handed on whole to the
 * caller.
 */
public class CurrentPosition {
    private int Code;
    private String Message;
    /**
     * PositionBean is reused by GPSMotionTrajectory, so changing its fields affects both answers.
     */
    private PositionBean Data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public PositionBean getData() {
        return Data;
    }

    /** One position: latitude, longitude and the time it was taken (yyyy-MM-dd HH:mm:ss). */
    public static class PositionBean {
        /**
         * Primitive doubles cannot be null: a coordinate that was never set reads as 0.0.
         */
        private double Lat;
        private double Lng;
        private String Time;

        public double getLat() {
            return Lat;
        }

        public double getLng() {
            return Lng;
        }

        public String getTime() {
            return Time;
        }
    }
}

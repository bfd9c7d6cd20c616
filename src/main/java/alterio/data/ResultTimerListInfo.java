package alterio.data;

import java.util.List;

/**
 * Server answer with the timers {Code, Message, Data: [timer]}.
 */
public class ResultTimerListInfo {
    private int Code;
    private Object Message;
    private List<DataBean> Data;

    public int getCode() {
        return Code;
    }

    public Object getMessage() {
        return Message;
    }

    public List<DataBean> getData() {
        return Data;
    }

    /**
     * A timer: its scene type and place (project, building, floor, unit ids), cron text, on/off
     * and scene name.
     */
    public static class DataBean {
        /**
         * Every field except CronContent and SceneName is primitive, so missing values read as 0
         * or false.
         */
        private int Id;
        private int SType;
        /**
         * The cron text is passed through as it is; this class neither parses nor checks it.
         */
        private String CronContent;
        private int PId;
        private int LDId;
        private int LCId;
        private int DYId;
        private boolean Enabled;
        private String SceneName;

        public int getId() {
            return Id;
        }

        public int getSType() {
            return SType;
        }

        public String getCronContent() {
            return CronContent;
        }

        public int getPId() {
            return PId;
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

        public boolean isEnabled() {
            return Enabled;
        }

        public String getSceneName() {
            return SceneName;
        }
    }
}

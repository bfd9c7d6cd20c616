package alterio.data;

/**
 * Server answer to the app version check {Code, Message, Data: {Version}}.
 */
public class ChackappversionBean {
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

    public static class DataBean {
        /**
         * Version is kept as text, so any comparison with the app version must parse it.
         */
        private String Version;

        public String getVersion() {
            return Version;
        }
    }
}

package alterio.data;

/**
 * Server answer {Code, Message, Data} (Code 1: success), handed on whole to the caller.
 */
public class ResultSceneByGrade {
    /**
     * Only Code and Message have fields; Data has none here.
     */
    private int Code;
    private Object Message;

    public int getCode() {
        return Code;
    }

    public Object getMessage() {
        return Message;
    }
}

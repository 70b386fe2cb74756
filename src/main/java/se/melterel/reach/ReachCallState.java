package se.melterel.reach;

/**
 * Call state sent as CALL_STATE_CHANGED: one of CALL_STATE_RINGING, CALL_STATE_OFFHOOK,
 * CALL_STATE_IDLE or CALL_STATE_OUTGOING, and the number of the call.
 */
public class ReachCallState {

    private String state;
    private String number;

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(final String number) {
        this.number = number;
    }

}

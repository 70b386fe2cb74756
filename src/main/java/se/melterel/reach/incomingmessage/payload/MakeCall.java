package se.melterel.reach.incomingmessage.payload;

/**
 * Data of MAKE_CALL: the number to call.
 */
public class MakeCall {

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}

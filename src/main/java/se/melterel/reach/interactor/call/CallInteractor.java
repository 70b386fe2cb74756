/*
 * Call-control operations: answer, reject, hang up, silence the ringer, dial, and acknowledge a
 * call by id.
 */
package se.melterel.reach.interactor.call;

public interface CallInteractor {
    void answerCall() throws NoSuchMethodException;
    void rejectCall();
    void hangup();
    void silenceRinger();
    void makeCall(String number);
    void acknowledgeCall(String callId, boolean acknowledged);
}

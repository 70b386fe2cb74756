/*
 * Ends the current call; it is also used to reject a ringing one.
 */
package se.melterel.reach.interactor.call.hangup;

public interface HangupAction {
    void hangup();
}

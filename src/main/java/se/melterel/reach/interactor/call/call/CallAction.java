/*
 * Starts a phone call to the given number.
 */
package se.melterel.reach.interactor.call.call;

public interface CallAction {
    void startCall(String number);
}

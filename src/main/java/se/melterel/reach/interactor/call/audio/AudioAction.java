/*
 * Silences the phone's ringer for an incoming call.
 */
package se.melterel.reach.interactor.call.audio;

public interface AudioAction {
    void silenceRinger();
}

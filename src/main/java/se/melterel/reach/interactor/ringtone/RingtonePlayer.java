/*
 * Declares one operation that plays a ringtone, with no arguments or result.
 */
package se.melterel.reach.interactor.ringtone;

public interface RingtonePlayer {
    void playRingtone();
}

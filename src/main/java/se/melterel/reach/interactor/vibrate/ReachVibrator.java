/*
 * Vibrates the device for a given number of milliseconds.
 */
package se.melterel.reach.interactor.vibrate;

public interface ReachVibrator {
    void vibrate(long milliseconds);
}

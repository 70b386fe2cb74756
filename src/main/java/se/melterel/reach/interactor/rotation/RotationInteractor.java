/*
 * Switches automatic screen rotation on or off and reports its current state.
 */
package se.melterel.reach.interactor.rotation;

public interface RotationInteractor {
    void setAutoRotateOn();

    void setAutoRotateOff();

    boolean isAutoRotateOn();
}

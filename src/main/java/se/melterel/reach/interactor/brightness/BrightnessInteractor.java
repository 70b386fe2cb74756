/*
 * Reads and changes the screen brightness, as a percentage, and the auto-brightness mode.
 */
package se.melterel.reach.interactor.brightness;

public interface BrightnessInteractor {
    void setAutoBrightnessOn();
    void setAutoBrightnessOff();
    void setBrightness(int brightnessPercentage);
    int getBrightness();
    boolean isAutoBrightnessOn();
}

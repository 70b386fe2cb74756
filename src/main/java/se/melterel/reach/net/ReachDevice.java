/*
 * Plain mutable holder for one device record of a user, returned by the device lookup in
 * RestService; it has no logic, and each field stays null or false until set.
 */
package se.melterel.reach.net;

public class ReachDevice {
    private String deviceId;
    private String modelName;
    private String cloudId;
    /**
     * Matches the "preferred" query flag that RestClient sends when it marks or unmarks this
     * device.
     */
    private boolean preferred;
    private String locale;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}

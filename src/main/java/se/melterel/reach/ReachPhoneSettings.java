package se.melterel.reach;

public class ReachPhoneSettings extends ReachData {

	/**
	 * Unset levels read as 0 and unset flags as false; setters store values without range checks.
	 */
	private int mediaVolumeLevel;
	private int ringVolumeLevel;
	private boolean ringtoneMute;
	private int screenBrightnessLevel;
	private boolean autoBrightness;
	private boolean autoRotation;

	public int getMediaVolumeLevel() {
		return mediaVolumeLevel;
	}

	public int getRingVolumeLevel() {
		return ringVolumeLevel;
	}

	public boolean isRingtoneMute() {
		return ringtoneMute;
	}

	public int getScreenBrightnessLevel() {
		return screenBrightnessLevel;
	}

	public boolean isAutoBrightness() {
		return autoBrightness;
	}

	public boolean isAutoRotation() {
		return autoRotation;
	}

	public void setMediaVolumeLevel(final int mediaVolumeLevel) {
		this.mediaVolumeLevel = mediaVolumeLevel;
	}

	public void setRingVolumeLevel(final int ringVolumeLevel) {
		this.ringVolumeLevel = ringVolumeLevel;
	}

	public void setRingtoneMute(final boolean ringtoneMute) {
		this.ringtoneMute = ringtoneMute;
	}

	public void setScreenBrightnessLevel(final int screenBrightnessLevel) {
		this.screenBrightnessLevel = screenBrightnessLevel;
	}

	public void setAutoBrightness(final boolean autoBrightness) {
		this.autoBrightness = autoBrightness;
	}

	public void setAutoRotation(final boolean autoRotation) {
		this.autoRotation = autoRotation;
	}

	@Override
	public String getMessageType() {
		// Reported under PHONE_SETTINGS_STATUS, not GET_PHONE_SETTINGS.
		return MessageTypes.PHONE_SETTINGS_STATUS;
	}
}

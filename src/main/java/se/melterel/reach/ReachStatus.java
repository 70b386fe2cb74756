package se.melterel.reach;

public class ReachStatus extends ReachData {

	/**
	 * Power level runs 0..100 and signal strength 0..5. The setters do not clamp, so callers must
	 * keep values in range.
	 */
	public static final int POWER_LEVEL_MIN = 0;
	public static final int POWER_LEVEL_MAX = 100;
	public static final String POWER_SOURCE_UNKNOWN = "UNKNOWN";
	public static final String POWER_SOURCE_AC = "AC";
	public static final String POWER_SOURCE_USB = "USB";
	public static final String POWER_SOURCE_BATTERY = "BATTERY";
	public static final int MOBILE_SIGNAL_STRENGTH_MIN = 0;
	public static final int MOBILE_SIGNAL_STRENGTH_MAX = 5;
	/**
	 * Same string as POWER_SOURCE_UNKNOWN.
	 */
	public static final String MOBILE_OPERATOR_NONE = "UNKNOWN";

	private int powerLevel;
	private String powerSource;
	private int mobileSignalStrength;
	private String mobileOperator;

	public int getPowerLevel() {
		return powerLevel;
	}

	public void setPowerLevel(final int powerLevel) {
		this.powerLevel = powerLevel;
	}

	public String getPowerSource() {
		return powerSource;
	}

	public void setPowerSource(final String powerSource) {
		this.powerSource = powerSource;
	}

	public int getMobileSignalStrength() {
		return mobileSignalStrength;
	}

	public void setMobileSignalStrength(final int mobileSignalStrength) {
		this.mobileSignalStrength = mobileSignalStrength;
	}

	public String getMobileOperator() {
		return mobileOperator;
	}

	public void setMobileOperator(final String mobileOperator) {
		this.mobileOperator = mobileOperator;
	}

	@Override
	public String getMessageType() {
		// Reported under GET_STATUS.
		return MessageTypes.GET_STATUS;
	}

}

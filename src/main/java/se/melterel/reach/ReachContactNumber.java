package se.melterel.reach;

public class ReachContactNumber {

	private String number;

	private String type;

	/**
	 * Type strings for numbers; the constructor and setter accept any string without checking it
	 * against these.
	 */
	public static final String TYPE_MOBILE = "TYPE_MOBILE";
	public static final String TYPE_WORK_MOBILE = "TYPE_WORK_MOBILE";
	public static final String TYPE_HOME = "TYPE_HOME";
	public static final String TYPE_MAIN = "TYPE_MAIN";
	public static final String TYPE_WORK = "TYPE_WORK";
	public static final String TYPE_OTHER = "TYPE_OTHER";
	public static final String TYPE_CUSTOM = "TYPE_CUSTOM";

	/**
	 * Leaves number and type null until set.
	 */
	public ReachContactNumber() {
		super();
	}

	/**
	 *
	 * @param number
	 * @param type One of the TYPE_* values of this class.
	 */
	public ReachContactNumber(final String number, final String type) {
		super();
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(final String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

}

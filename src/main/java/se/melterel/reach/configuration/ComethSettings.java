package se.melterel.reach.configuration;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Reads build-time constants from custom.properties with built-in fallbacks, and keeps the cloud
 * and device IDs in the private "ccsettings" preferences file.
 */
public class ComethSettings {

	private static final String TAG = ComethSettings.class.getSimpleName();

	// Cloudid and deviceid property names
	private static final String SETTING_CLOUD_ID = "cometh.cloudid";
	private static final String SETTING_DEVICE_ID = "cometh.deviceid";

	// Constant property names
	private final static String PROPERTY_DEBUG_MODE = "cometh.mode.debug";
	private final static String PROPERTY_SERVER = "cometh.server";
	private final static String PROPERTY_SERVER_SCHEME = "cometh.server.scheme";
	private final static String PROPERTY_POLL_PATH = "cometh.path.poll";
	private final static String PROPERTY_RECEIVER_CLASS = "cometh.receiver.class";
	private final static String PROPERTY_SERVICE_CLASS = "cometh.service.class";
	private final static String PROPERTY_C2DM_ACCOUNT = "cometh.c2dm.account";

	// Add a new property name above, and the matching usage/default value in this static block.
	private static HashMap<String, String> sDefaults = new HashMap<>();
	static {
		sDefaults.put(PROPERTY_SERVER, "www.service-host.example");
		sDefaults.put(PROPERTY_SERVER_SCHEME, "https://");
		sDefaults.put(PROPERTY_POLL_PATH, "/client/cometh");
		sDefaults.put(PROPERTY_C2DM_ACCOUNT, "YOUR_C2DM_SENDER_ID");
		sDefaults.put(PROPERTY_RECEIVER_CLASS, "se.melterel.reach.service.ReachC2DMReceiver");
		sDefaults.put(PROPERTY_SERVICE_CLASS, "se.melterel.reach.service.ReachService");
	}

	/**
	 * Attempts to retrieve custom constant value. If it is not found (or custom.properties was not loaded),
	 * default value is returned instead.
	 *
	 * @param property key
	 * @return value
	 */
	private static String getConstant(String property) {
		// A value in custom.properties wins over sDefaults. A key missing from both, such as
		// PROPERTY_DEBUG_MODE, returns null.
		String setting = null;
		if (Customization.getString(property) != null) {
			setting = Customization.getString(property);
		} else {
			setting = sDefaults.get(property);
		}

		return setting;
	}


	/**
	 * Field and method for settings storage
	 */

	private SettingsStorage mSettings;

	public ComethSettings(Context context) {
		// Every instance uses the same preferences file, so IDs written through one instance are
		// visible to all.
		mSettings = new FileSettingsStorage(context, "ccsettings");
	}

	private void putSetting(String key, String value) {
		mSettings.putSetting(key, value);
	}

	/**
	 * A missing key comes back as "" rather than null, so getCloudId and getDeviceId never return
	 * null.
	 */
	private String getSetting(String key) {
		String value;
		if ((value = mSettings.getSetting(key)) == null) {
			value = "";
		}
		return value;
	}

	public String getCloudId() {
		return getSetting(SETTING_CLOUD_ID);
	}

	public String getDeviceId() {
		return getSetting(SETTING_DEVICE_ID);
	}

	public void setCloudId(String cloudId) {
		putSetting(SETTING_CLOUD_ID, cloudId);
	}

	public void setDeviceId(String deviceId) {
		putSetting(SETTING_DEVICE_ID, deviceId);
	}

	public Map<String, String> getAllSettings() {
		return mSettings.getAllSettings();
	}

	/**
	 * Removes every stored key, including both IDs. The getters then return "".
	 */
	public void clearAll() {
		mSettings.clearAll();
		Timber.d("clearAll(): Cometh settings cleared");
	}


	/**
	 * Static inner class for constants.
	 */

	public static class Constants {
		// IF YOU ADD CONSTANTS: Also add a new entry to sDefaults map which holds the default/fallback value in case it is not found in custom.properties file.

		public static final String SERVER = getConstant(PROPERTY_SERVER);
		public static final String SERVER_SCHEME = getConstant(PROPERTY_SERVER_SCHEME);
		public static final String POLL_PATH = getConstant(PROPERTY_POLL_PATH);
		public static final String RECEIVER_CLASS = getConstant(PROPERTY_RECEIVER_CLASS);
		public static final String SERVICE_CLASS = getConstant(PROPERTY_SERVICE_CLASS);
		public static final String C2DM_ACCOUNT = getConstant(PROPERTY_C2DM_ACCOUNT);
		/**
		 * All fields are computed once, the first time Constants is touched, and stay fixed for
		 * the life of the process. Boolean.parseBoolean(null) is false, so debug mode stays off
		 * unless custom.properties sets "true" in any letter case.
		 */
		public static final boolean DEBUG_MODE = Boolean.parseBoolean(getConstant(PROPERTY_DEBUG_MODE));
	}

}

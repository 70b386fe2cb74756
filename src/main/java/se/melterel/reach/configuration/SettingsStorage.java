/*
 * Defines the string key-value storage contract that ComethSettings uses; FileSettingsStorage
 * returns null from single-argument getSetting when the key is missing.
 */
package se.melterel.reach.configuration;

import java.util.HashMap;

interface SettingsStorage {

	void putSetting(String key, String value);
	String getSetting(String key);
	String getSetting(String key, String defaultValue);
	void clearSetting(String key);
	void clearAll();
	boolean isEmpty();
	int getSettingsCount();
	HashMap<String, String> getAllSettings();
}

/*
 * Stores string settings in a private SharedPreferences file whose name the caller picks, and is
 * how ComethSettings implements SettingsStorage. Each write uses commit, so it is stored before
 * the call returns. The map, the count and the emptiness check all read the same getAll snapshot.
 */
package se.melterel.reach.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

class FileSettingsStorage implements SettingsStorage {

	private static final String TAG = FileSettingsStorage.class.getSimpleName();

	private SharedPreferences mSettings;

	public FileSettingsStorage(Context context, String name) {
		mSettings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Override
	public void putSetting(String key, String value) {
		// commit writes synchronously and returns a boolean that is ignored here, so a failed
		// write goes unreported.
		mSettings.edit().putString(key, value).commit();
	}

	@Override
	public String getSetting(String key) {
		return mSettings.getString(key, null);
	}

	@Override
	public String getSetting(String key, String defaultValue) {
		return mSettings.getString(key, defaultValue);
	}

	@Override
	public HashMap<String, String> getAllSettings() {
		HashMap<String, String> map = new HashMap<>();
		try {
			Map<String, ?> prefs = mSettings.getAll();

			if (prefs != null) {
				for (Map.Entry<String, ?> entry : prefs.entrySet()) {
					// Values that are not strings become text through String.valueOf; an Integer 3
					// becomes "3" and a null value becomes "null".
					map.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		} catch (NullPointerException e) {
			// Do nothing, return empty map instead.
		}

		return map;
	}

	@Override
	public void clearSetting(String key) {
		mSettings.edit().remove(key).commit();
	}

	@Override
	public void clearAll() {
		mSettings.edit().clear().commit();
	}

	@Override
	public boolean isEmpty() {
		// Also true when getAll throws NullPointerException, because getSettingsCount falls back
		// to 0 in that case.
		return getSettingsCount()==0;
	}

	@Override
	public int getSettingsCount() {
		int count = 0;
		try {
			Map<String, ?> prefs = mSettings.getAll();
			if (prefs!=null) {
				count = prefs.size();
			}
		} catch (NullPointerException e) {
			// Do nothing, return 0 instead.
		}
		return count;
	}
}

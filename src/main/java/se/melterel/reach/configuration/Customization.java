package se.melterel.reach.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import timber.log.Timber;

/**
 * Loads res/raw/custom.properties through the class loader on first use and answers lookups from
 * it. When the file is absent, getters return null, or false for getBoolean.
 */
class Customization {

	private static final String TAG = Customization.class.getSimpleName();

	private static Properties sProperties;

	/**
	 * Retrieves a String value from the custom.properties file, or <code>null</code> if it could not be found.
	 *
	 * @param name the name of the Customization constant
	 * @return the specified String, or <code>null</code>
	 */
	public static String getString(String name) {
		return getCustomConstant(name);
	}

	/**
	 * Retrieves a Integer value from the custom.properties file, or <code>null</code> if it could not be found.
	 *
	 * @param name the name of the Customization constant
	 * @return the specified integer, or <code>null</code>
	 */
	public static Integer getInteger(String name) {
		Integer integer = null;
		try {
			// A missing key passes null to parseInt, which also throws NumberFormatException. Both
			// cases end in null.
			integer = Integer.parseInt(getCustomConstant(name));
		} catch (NumberFormatException e) {
			Timber.d("Failed to parse '" + name + "' as int, or could not find a constant by that name");
		}

		return integer;
	}

	/**
	 * Retrieves a boolean value from the custom.properties file, or <code>false</code> if it could not be found.
	 * This method will not return <code>null</code>.
	 *
	 * @param name the name of the Customization constant
	 * @return the specified boolean, or <code>false</code>
	 */
	public static Boolean getBoolean(String name) {
		// Only "true", ignoring case, gives true. A missing key or any other text gives false.
		return Boolean.parseBoolean(getCustomConstant(name));
	}

	/**
	 * Retrieves a String array from the custom.properties file, or <code>null</code> if it could not be found.
	 *     Strings in the array must be separated by commas.
	 *
	 * @param name the name of the Customization constant
	 * @return the specified String array, or <code>null</code>
	 */
	public static String[] getStringArray(String name) {
		String result = getString(name);
		// A value that fails isArray gives null, not a one-element array. For example, "a,b"
		// yields {"a","b"}, "a" yields {"a"}, and "a, b" yields null.
		return result != null && isArray(result) ? result.split(",") : null;
	}

	/**
	 * Retrieves the unparsed properties from the custom.properties file.
	 *
	 * @return properties the loaded properties
	 */
	public static Properties getRawProperties() {
		// May return null when the file could not be loaded.
		if (sProperties == null) sProperties = loadConstants();
		return sProperties;
	}

	/**
	 * Get the value of an attribute in the customization properties file.
	 *     If the value is not found, <code>null</code> is returned.
	 *
	 * @param name Name of the attribute to fetch
	 * @return The value of the attribute, or <code>null</code> if it was not found
	 */
	private static String getCustomConstant(String name) {
		// A null load result leaves sProperties null, so each later lookup tries to load again.
		if (sProperties == null) sProperties = loadConstants();

		return sProperties != null ? sProperties.getProperty(name) : null;
	}

	/**
	 * Load the custom.properties file and store it's values in memory.
	 *
	 * @return the loaded properties, or <code>null</code> if the setting file could not be found
	 */
	private static Properties loadConstants() {
		Properties properties = null;

		InputStream settingsFile = Customization.class.getClassLoader().getResourceAsStream("res/raw/custom.properties");
		if (settingsFile == null) {
			Timber.w("Customization could not be loaded");
		} else {
			properties = new Properties();
			try {
				properties.load(settingsFile);
			} catch (IOException e) {
				Timber.e("Customization could not be loaded: IOException when reading properties file.");
				// Drops the partly filled Properties, so callers see the same null as for a
				// missing file.
				return null;
			} finally {
				try {
					settingsFile.close();
				} catch (IOException ignore) {
				}
			}
			Timber.d("Customization loaded successfully");
			dumpAttributes(properties);
		}
		return properties;
	}

	/**
	 * prints all properties, used for debugging/developer purposes.
	 *
	 * @param p the property file to print.
	 */
	private static void dumpAttributes(Properties p) {
		for (Map.Entry<Object, Object> entry : p.entrySet())
			Timber.d("" + entry.getKey() + " - " + entry.getValue());
	}

	/**
	 * Check if a String is an array of strings.
	 *
	 * @param test String to test
	 * @return True if the string is an array of strings, false otherwise
	 */
	private static boolean isArray(String test) {
		// Only word characters separated by single commas, with no spaces or empty items. "a_1,b2"
		// matches, but "a,,b" and "a, b" do not.
		return test.matches("^(\\w+){1}(,\\w+)*$");
	}
}

package se.melterel.reach.provider;

import android.text.TextUtils;

/**
 * Interaction class used to access settings in content provider.
 */
public class ReachSettings {
	
	/** Short-hand log identifier */
    private static final String TAG = ReachSettings.class.getSimpleName();
	
	/** Settings names */
    private static final String SETTING_USER_ID = "reach.userid";
    /**
     * These names are the stored keys. Renaming one leaves earlier saved values unread.
     */
    private static final String SETTING_AUTH_TOKEN = "reach.authtoken";
    private static final String SETTING_DATA_WHEN_ROAMING = "reach.data.when.roaming";
    private static final String SETTING_PHOTOS = "reach.data.photos.mobile";

    /** Data interactor **/
    private ReachProviderInteractor mReachProviderInteractor;

    /**
     * Constructor
     */
    public ReachSettings(ReachProviderInteractor reachProviderInteractor) {
        mReachProviderInteractor = reachProviderInteractor;
    }

    /**
	 * Saves user id to provider
	 */
	public void setUserId(String value) {
        mReachProviderInteractor.putEntry(SETTING_USER_ID, value);
	}

	/**
	 * Saves authorization token to provider
	 */
	public void setAuthToken(String value) {
        // value must not be null. Surrounding whitespace is trimmed, so a blank token stores as
        // empty and isLoggedIn() reports false.
        mReachProviderInteractor.putEntry(SETTING_AUTH_TOKEN, value.trim());
	}
	
	/**
	 * Saves data usage when roaming setting to provider
	 */
	public void setAllowDataWhenRoaming(boolean allow) {
        // Stored as "true" or "false" and read back with Boolean.parseBoolean.
        mReachProviderInteractor.putEntry(SETTING_DATA_WHEN_ROAMING, "" + allow);
    }

    /**
     *  Allow taking photos over mobile data
     */
    public void setAllowPhotosAlways() {
        mReachProviderInteractor.putEntry(SETTING_PHOTOS, PhotoFeature.ALWAYS.name());
    }

    /**
     *  Allow taking photos over WiFi only
     */
    public void setAllowPhotosWifiOnly() {
        mReachProviderInteractor.putEntry(SETTING_PHOTOS, PhotoFeature.WIFI_ONLY.name());
    }

    /**
     *  Disable taking photos
     */
    public void setAllowPhotosNever() {
        mReachProviderInteractor.putEntry(SETTING_PHOTOS, PhotoFeature.OFF.name());
    }

    /**
     *  Returns feature status
     */
    public PhotoFeature getAllowPhotos() {
        // Try to parse the enum name, or return "WIFI_ONLY" result as default value
        PhotoFeature result;
        try {
            // valueOf throws on null or on an unknown name, and both fall back to WIFI_ONLY. An
            // unset, empty or "null" entry arrives here as null.
            result = PhotoFeature.valueOf(mReachProviderInteractor.getEntry(SETTING_PHOTOS));
        } catch (Exception ex) {
            result = PhotoFeature.WIFI_ONLY;
        }
        return result;
    }

    /**
	 * Retrieves user id from provider
	 */
	public String getUserId() {
        String result = mReachProviderInteractor.getEntry(SETTING_USER_ID);
		return resultOrEmpty(result);
	}

    /**
     * Maps a missing entry to "", so these getters never return null.
     */
    private String resultOrEmpty(String result) {
        return (result != null) ? result : "";
    }

    /**
	 * Retrieves authorization token from provider
	 */
	public String getAuthToken() {
        String result = mReachProviderInteractor.getEntry(SETTING_AUTH_TOKEN);
		return  resultOrEmpty(result);
	}
	
	/**
	 * Retrieves last saved data usage when roaming setting from provider
	 */
	public boolean getAllowDataWhenRoaming() {
		String result = mReachProviderInteractor.getEntry(SETTING_DATA_WHEN_ROAMING);
		// A missing entry means false, and so does any text other than "true" in any case.
		return result != null ? Boolean.parseBoolean(result) : false;
	}
	
	/**
	 * Returns true if there exist stored authorization credentials
	 */
	public boolean isLoggedIn() {
		// Logged in means only that a non-empty token is stored. The token itself is not checked.
		return !TextUtils.isEmpty(getAuthToken());
	}
	
	/**
	 * Clears all settings
	 */
	public void clearAll() {
        // Empties the whole data table, so the token is gone and isLoggedIn() returns false
        // afterwards.
        mReachProviderInteractor.clearAll();
    }
	
	/**
	 * Constant names are what gets stored. Renaming one makes earlier saved values read back as
	 * WIFI_ONLY.
	 */
	public enum PhotoFeature {
		OFF,
		WIFI_ONLY,
		ALWAYS
	}
}

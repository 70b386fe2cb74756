/*
 * Builds the REST base URL by joining the configured scheme and server, then appending "/reach/".
 */
package se.melterel.reach.net;

import se.melterel.reach.configuration.ComethSettings;

/**
 * Creates URLs for ReachService.
 */
public class ReachURLFactory {
    private static final String SERVER_URL = ComethSettings.Constants.SERVER_SCHEME + ComethSettings.Constants.SERVER;

    public static String getLoginBaseUrl() {
        return SERVER_URL + "/reach/";
    }
}

/*
 * Wraps RestService so callers need not pass identifiers: methods that address a user or device
 * read the user id, device id and cloud id from the shared User each time they are called. Every
 * method returns an unexecuted Retrofit Call. All partial device changes go through one
 * updateDevice endpoint, and each change picks its fields through the query keys it puts in the
 * map. Photo posts send the file path and EXIF orientation as query parameters.
 */
package se.melterel.reach.net;

import android.media.ExifInterface;
import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.ReachStatusCheck;
import se.melterel.reach.User;

public class RestClient {

    private RestService mRestService;
    private User mUser;

    public RestClient(User user, RestService restService) {
        mRestService = restService;
        mUser = user;
    }

    public Call<ReachDevice> getDevice() {
        return mRestService.getDevice(mUser.getUserId(), mUser.getDeviceId());
    }

    public Call<String> putDevice(String modelName) {
        return mRestService.putDevice(mUser.getUserId(), mUser.getDeviceId(), modelName, mUser.getCloudId());
    }

    /**
     * Marks this device preferred and, in the same request, sends the default locale in Locale's
     * toString form (e.g. "en_US") and the cloud id.
     */
    public Call<String> setPreferredDevice() {
        Map<String, String> params = new HashMap<>();
        params.put("preferred", "true");
        params.put("locale", String.valueOf(Locale.getDefault()));
        params.put("cloudId", mUser.getCloudId());

        return mRestService.updateDevice(mUser.getUserId(), mUser.getDeviceId(), params);
    }

    public Call<String> unSetPreferredDevice() {
        // Unmarking sends only the flag, without locale or cloud id.
        Map<String, String> params = Collections.singletonMap("preferred", "false");

        return mRestService.updateDevice(mUser.getUserId(), mUser.getDeviceId(), params);
    }

    public Call<String> updateLocale() {
        Map<String, String> params = Collections.singletonMap("locale", String.valueOf(Locale.getDefault()));
        return mRestService.updateDevice(mUser.getUserId(), mUser.getDeviceId(), params);
    }

    /**
     * Sends the current cloud id together with the platform's model name from Build.MODEL.
     */
    public Call<String> updateDevice() {
        Map<String, String> params = new HashMap<>();
        params.put("cloudId", mUser.getCloudId());
        params.put("modelName", Build.MODEL);
        return mRestService.updateDevice(mUser.getUserId(), mUser.getDeviceId(), params);
    }

    public Call<String> requestServerTime() {
        return mRestService.requestServerTime();
    }

    public Call<ReachStatusCheck> getStatus() {
        return mRestService.getStatus();
    }

    public Call<String> doOAuthLogin(String authToken, String serviceToken, String account, String appVersion,
                                     String model) {

        // The client id parameter is always the fixed string "android".
        return mRestService.doOAuthLogin(authToken, serviceToken, "android", account, appVersion, model);
    }

    public Call<String> postComethMessage(ComethMessage comethMessage) {
        // Changes the caller's message object: the cloud id is stamped on it before it is posted.
        comethMessage.setCloudId(mUser.getCloudId());
        return mRestService.postComethMessage(mUser.getUserId(), comethMessage);
    }

    public Call<Void> postPhoto(String filePath) {
        FileRequestBody requestBody = new FileRequestBody(filePath);
        Map<String, String> data = new HashMap<>();
        data.put("filePath", filePath);
        // Reads the EXIF tag now, while the Call is built, so the file is opened once here and
        // again when the body is written.
        data.put("orientation", String.valueOf(requestBody.getFileExifRotation()));
        return mRestService.postPhoto(mUser.getUserId(), data, requestBody);
    }

    /**
     * Hits the same endpoint as postPhoto but sends no body, only the path and a default
     * orientation.
     */
    public Call<Void> postNoPhoto(String filePath) {
        Map<String, String> data = new HashMap<>();
        data.put("filePath", filePath);
        // Normal orientation, the same as the default in getFileExifRotation.
        data.put("orientation", String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        return mRestService.postNoPhoto(mUser.getUserId(), data);
    }
}

/*
 * Declares the REST endpoints as Retrofit methods with paths relative to a base URL. Each method
 * returns a Call that does nothing until it is executed or enqueued. Identifiers go into path
 * segments, and other values go into query parameters. The photo upload with a body and the one
 * without share the same path.
 */
package se.melterel.reach.net;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.ReachStatusCheck;

/*
 * various operations on user in ReachService
 */
public interface RestService {

    @GET("rest/status")
    Call<ReachStatusCheck> getStatus();

    @GET("rest/users/{userid}/devices/{deviceid}")
    Call<ReachDevice> getDevice(@Path("userid") String userid,
                                @Path("deviceid") String deviceid);

    /**
     * Registers a device: here the device id is a query parameter, unlike the path segment used by
     * the other device calls.
     */
    @PUT("rest/users/{userid}/devices")
    Call<String> putDevice(@Path("userid") String userid,
                           @Query("deviceId") String deviceid,
                           @Query("modelName") String modelName,
                           @Query("cloudId") String cloudId);

    /**
     * Each map entry becomes one query parameter, so only the keys the caller puts in the map are
     * sent.
     */
    @POST("rest/users/{userid}/devices/{deviceid}")
    Call<String> updateDevice(@Path("userid") String userid,
                              @Path("deviceid") String deviceid,
                              @QueryMap Map<String, String> params);

    /**
     * The token and service values are passed through as given; RestClient fixes the client id.
     */
    @GET("login/google/oauth")
    Call<String> doOAuthLogin(@Query("token") String credentials,
                              @Query("service") String service,
                              @Query("clientId") String clientId,
                              @Query("user") String user,
                              @Query("app") String app,
                              @Query("device") String device);

    @GET("rest/currenttime")
    Call<String> requestServerTime();

    @POST("rest/users/{userid}/callback")
    Call<String> postComethMessage(@Path("userid") String userId,
                                   @Body ComethMessage comethMessage);

    /**
     * encoded = true makes Retrofit put the map values into the URL as given, without
     * percent-encoding them.
     */
    @POST("rest/users/{userid}/callback/photo")
    @Streaming
    Call<Void> postPhoto(@Path("userid") String userId,
                         @QueryMap(encoded = true) Map<String, String> map,
                         @Body RequestBody requestBody);

    /**
     * Same path as postPhoto, but with no request body.
     */
    @POST("rest/users/{userid}/callback/photo")
    Call<Void> postNoPhoto(@Path("userid") String userId,
                           @QueryMap(encoded = true) Map<String, String> map);
}

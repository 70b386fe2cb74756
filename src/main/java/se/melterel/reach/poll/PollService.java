/*
 * Retrofit interface building a GET call to client/cometh with cloudId and deviceId queries.
 */
package se.melterel.reach.poll;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import se.melterel.cometh.ComethMessage;

public interface PollService {

    @GET("client/cometh")
    Call<ComethMessage> poll(@Query("cloudId") String cloudId, @Query("deviceId") String deviceId);
}

package se.melterel.reach.util;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.melterel.reach.net.RestClient;

public class ReachTimeUpdater {

    private RestClient mRestClient;
    private ReachTime mReachTime;

    public ReachTimeUpdater(RestClient restClient, ReachTime reachTime) {
        mRestClient = restClient;
        mReachTime = reachTime;
    }

    public void updateServerTimeNow() {
        // Uptime measures the round trip and is unaffected by wall-clock changes.
        long start = SystemClock.uptimeMillis();
        Response<String> response = null;
        try {
            // Synchronous, so it blocks the calling thread and must not run on the main thread. An
            // IOException leaves the server time as it was, as a failed async request does.
            response = mRestClient.requestServerTime().execute();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mReachTime.setServerTime(handleServerTimeResponse(start, response));
    }

    public void updateServerTimeAsync() {
        final long start = SystemClock.uptimeMillis();
        Call<String> call = mRestClient.requestServerTime();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                mReachTime.setServerTime(handleServerTimeResponse(start, response));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {}
        });
    }

    private long handleServerTimeResponse(long start, Response<String> response) {
        long serverTime = 0L;

        // The body is trimmed and must parse as a decimal long. A non-success status, a missing or
        // blank body, or non-numeric text leaves serverTime at 0.
        if (response != null && response.isSuccessful() && response.body() != null) {
            String body = response.body().trim();

            if (!TextUtils.isEmpty(body)) {
                try {
                    serverTime = Long.parseLong(body);
                } catch (NumberFormatException ignore) {

                }
            }
        }

        // Assume it took the same time to receive as to send, so the server's clock has moved on
        // by half the round trip since it answered.
        return serverTime + ((SystemClock.uptimeMillis() - start) / 2);
    }
}

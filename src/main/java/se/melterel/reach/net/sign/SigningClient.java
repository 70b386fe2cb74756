/*
 * Call factory that passes each request through the RequestSigner before the wrapped OkHttpClient
 * creates the call, so signing happens once, at the moment each call is created.
 */
package se.melterel.reach.net.sign;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Signs requests before handing them to the wrapped client.
 */
public class SigningClient implements Call.Factory {

    private RequestSigner mRequestSigner;
    private OkHttpClient mClient;

    public SigningClient(OkHttpClient client, RequestSigner signer) {
        mClient = client;
        mRequestSigner = signer;
    }

    @Override
    public Call newCall(Request request) {
        Request signedRequest = mRequestSigner.signRequest(request);
        return mClient.newCall(signedRequest);

    }

}

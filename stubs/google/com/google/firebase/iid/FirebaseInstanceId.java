/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid), which is not served
 * here. The token is a random UUID made on first use and kept for the life of the process; a
 * host or test sets another to stand in for a refresh (then calls onTokenRefresh itself).
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }

    public synchronized void setToken(String token) {
        mToken = token;
    }
}

/*
 * Signs requests with an HMAC-SHA1 keyed by the user's access token. The signed string is built
 * from the method, the Base64 MD5 of the body, the content type, a date taken from server time, a
 * fixed client id, a random nonce, and the path with its raw query. The signature goes into an
 * Authorization header of the form "AWS userId:signature", alongside the headers whose values went
 * into the string. Without an access token, or when the URL can't be parsed as a URI, the request
 * is returned unsigned.
 */
package se.melterel.reach.net.sign;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import se.melterel.reach.User;
import se.melterel.reach.util.ReachTime;

/**
 * Signs requests.
 */
public class RequestSignerImpl implements RequestSigner {

    public static final String HEADER_AUTHORIZATION_KEY = "Authorization";
    public static final String HEADER_DATE_KEY = "Date";
    public static final String HEADER_CONTENT_MD5 = "Content-MD5";
    public static final String HEADER_CLIENTID_KEY = "x-amz-clientid";
    public static final String HEADER_CLIENTID_VALUE = "android";
    public static final String HEADER_NONCE_KEY = "x-amz-nonce";
    public static final String HEADER_CONTENT_TYPE_KEY = "Content-Type";
    private static final String AMAZON_FORMAT_PATTERN = "EEE, dd MMM yyyy HH:mm:ss ZZZZ";

    private static final Random RANDOM = new SecureRandom();
    private User mUser;
    private ReachTime mReachTime;

    public RequestSignerImpl(User user, ReachTime reachTime) {
        mUser = user;
        mReachTime = reachTime;
    }

    @Override
    public Request signRequest(Request request) {
        // Takes the date from ReachTime's server time and draws a fresh nonce for every call; the
        // overload below receives both as arguments.
        return signRequest(request, mReachTime.getCurrentServerTime(), generateNonce());
    }

    protected Request signRequest(Request request, long currentServerTime, String nonce) {
        String oauthToken = mUser.getAccessToken();

        // With no token there is no signing key, so the request passes through unchanged.
        if (!TextUtils.isEmpty(oauthToken)) {
            try {
                String date = getFormattedDate(new Date(currentServerTime));
                // Reads the whole body into memory to hash it; the same MD5 string goes into the
                // signed string and into the Content-MD5 header, so they always agree.
                String contentMd5 = md5FromBytes(requestToBytes(request));
                String contentType = getContentType(request);
                String signature = getAmazonSignature(request, date, nonce, oauthToken, contentType, contentMd5);

                Request.Builder builder = request.newBuilder();
                builder.header(HEADER_CONTENT_TYPE_KEY, contentType);
                builder.header(HEADER_CLIENTID_KEY, HEADER_CLIENTID_VALUE);
                builder.header(HEADER_NONCE_KEY, nonce);
                builder.header(HEADER_DATE_KEY, date);
                builder.header(HEADER_CONTENT_MD5, contentMd5);
                builder.header(HEADER_AUTHORIZATION_KEY, "AWS " + mUser.getUserId() + ":" + signature);
                request = builder.build();

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

        }

        return request;
    }

    private String getContentType(Request request) {
        // A missing body or content type yields "", which is used both in the signed string and as
        // the Content-Type header value.
        if (request == null || request.body() == null || request.body().contentType() == null) {
            return "";
        }
        else {
            return request.body().contentType().toString();
        }
    }

    private byte[] requestToBytes(Request request) {
        try {
            RequestBody copy = request.newBuilder().build().body();
            if (copy != null) {
                Buffer buffer = new Buffer();
                copy.writeTo(buffer);
                return buffer.readByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no body, or when the body fails to write, the MD5 is taken over zero bytes.
        return "".getBytes();
    }

    protected String generateNonce() {
        // Yields a decimal string from 0 up to Integer.MAX_VALUE minus one; SecureRandom makes
        // repeats unlikely.
        return String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE));
    }

    private String hmacSha1(String key, String value) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));

            // Base64.DEFAULT ends its output with a newline; trim removes it so the header value
            // has no line break.
            return Base64.encodeToString(rawHmac, Base64.DEFAULT).trim();
        } catch (Exception e) {
            // Any encoding or crypto failure becomes unchecked, so signRequest's catch of
            // URISyntaxException does not handle it.
            throw new RuntimeException(e);
        }
    }

    private String getFormattedDate(Date date) {
        // Locale.ENGLISH keeps day and month names in English whatever the device language; the
        // time zone is the device default.
        SimpleDateFormat dateFormat = new SimpleDateFormat(AMAZON_FORMAT_PATTERN, Locale.ENGLISH);
        return dateFormat.format(date);
    }

    private String getAmazonSignature(Request request, String date, String nonce, String oauthToken,
                                      String contentType, String contentMd5) throws URISyntaxException {

        StringBuilder source = new StringBuilder();
        // The field order and newline separators must match what the server rebuilds; e.g. a GET
        // with no body gives
        // "GET\n<md5>\n\n<date>\nx-amz-clientid:android\nx-amz-nonce:42\n/reach/rest/status".
        source.append(request.method()).append("\n");
        source.append(contentMd5).append("\n");
        source.append(contentType).append("\n");
        source.append(date).append("\n");
        source.append(HEADER_CLIENTID_KEY).append(":").append(HEADER_CLIENTID_VALUE).append("\n");
        source.append(HEADER_NONCE_KEY).append(":").append(nonce).append("\n");
        URI uri = new URI(request.url().toString());
        // The path is taken in decoded form, while the query is appended raw, as it appears in the
        // URL.
        source.append(uri.getPath());
        if (!TextUtils.isEmpty(uri.getRawQuery())) {
            source.append("?").append(uri.getRawQuery());
        }

        return hmacSha1(oauthToken, source.toString());
    }

    private String md5FromBytes(byte[] content) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // An MD5 digest is 16 bytes, so its Base64 form is 24 characters after the trailing
            // newline is trimmed.
            md5 = Base64.encodeToString(md.digest(content), Base64.DEFAULT).trim();
        } catch (NoSuchAlgorithmException e) {
            // Returns "" if MD5 is unavailable, and that empty value is then signed and sent.
            e.printStackTrace();
        }
        return md5;
    }
}

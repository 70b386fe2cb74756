/*
 * Contract for swapping an outgoing request for a signed version.
 */
package se.melterel.reach.net.sign;

import okhttp3.Request;

public interface RequestSigner {
    Request signRequest(Request request);
}

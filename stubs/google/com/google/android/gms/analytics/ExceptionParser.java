/*
 * Stand-in for com.google.android.gms.analytics.ExceptionParser (play-services-analytics, served
 * only as a shell without its implementation).
 */
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}

/*
 * Stand-in for com.google.android.gms.analytics.ExceptionReporter (play-services-analytics, served
 * only as a shell without its implementation). An uncaught exception is described, handed to the
 * tracker (which only logs it) and then passed on to the previous handler.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mPrevious;
    private ExceptionParser mParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous,
                             Context context) {
        mTracker = tracker;
        mPrevious = previous;
    }

    public void setExceptionParser(ExceptionParser parser) {
        mParser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = mParser != null
                ? mParser.getDescription(thread.getName(), throwable) : String.valueOf(throwable);
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "exception");
        hit.put("&exd", description);
        hit.put("&exf", "1");
        mTracker.send(hit);
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }
}

package se.melterel.reach;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

import se.melterel.reach.controller.DummyTransparentActivity;
import se.melterel.reach.module.AppComponent;
import se.melterel.reach.module.AppModule;
import se.melterel.reach.module.DaggerAppComponent;

import timber.log.Timber;

/**
 * Holds the dependency component, the lazily built analytics tracker and one static reference to
 * the dummy activity.
 */
public class ReachApplication extends Application {

    private static DummyTransparentActivity sDummyTransparentActivity;
    private AppComponent mAppComponent;
    private Tracker mApplicationTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // The tree is planted before the component is built, so logging during module construction
        // reaches it.
        Timber.plant(new ReleaseTree());

        mAppComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * Synchronized so that concurrent first calls build one tracker and install the exception
     * handler only once.
     */
    public synchronized Tracker getTracker() {
        if (mApplicationTracker == null) {
            mApplicationTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
            String trackingId = "UA-00000000-0";
            mApplicationTracker.set("&tid", trackingId);
            mApplicationTracker.setAppVersion("2.0.0");
            // The reporter wraps the current default handler and passes crashes on to it after
            // reporting, so the earlier handler still runs.
            ExceptionReporter reporter = new ExceptionReporter(
                    mApplicationTracker, Thread.getDefaultUncaughtExceptionHandler(), this);
            reporter.setExceptionParser(new DetailedExceptionParser());
            Thread.setDefaultUncaughtExceptionHandler(reporter);
        }
        return mApplicationTracker;
    }

    /**
     * The static field keeps the activity reachable until removeDummy clears it.
     */
    public static void setDummyActivity(DummyTransparentActivity activity) {
        sDummyTransparentActivity = activity;
    }

    public static void removeDummy() {
        sDummyTransparentActivity = null;
    }

    public static DummyTransparentActivity getDummyActivity() {
        return sDummyTransparentActivity;
    }

    private static class ReleaseTree extends Timber.DebugTree {

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // VERBOSE and DEBUG are dropped; INFO and above go to the debug tree.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }
            super.log(priority, tag, message, t);
        }
    }

    private static class DetailedExceptionParser implements ExceptionParser {
        @Override
        public String getDescription(String threadName, Throwable throwable) {
            // The report is headed by the thread name and followed by the full stack trace, not
            // just the exception message.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            printWriter.append("FATAL EXCEPTION: " + threadName + "\n");
            throwable.printStackTrace(printWriter);
            return stringWriter.toString();
        }
    }
}

package se.melterel.reach.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import timber.log.Timber;

/**
 * Definition of settings table in database used by the content provider.
 * One row per setting key, as ReachSettingsProviderInteractor stores them.
 */
public class Settings {

    /**
     * URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://se.melterel.reach.provider.ReachProvider/settings");

    public static final String TABLE_NAME = "settings";

    /**
     * key is UNIQUE, so putEntry updates the existing row instead of inserting a second one.
     */
    private static final String CREATE_STATEMENT =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "key VARCHAR(256) UNIQUE," +
                    "value VARCHAR(4096));";

    /**
     * Creates the settings table
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_STATEMENT);
    }

    /**
     * Upgrades settings table to new version, dropping all old settings
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.d("Upgrading settings from version " + oldVersion + " to " + newVersion + ", which will destroy all old settings");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}

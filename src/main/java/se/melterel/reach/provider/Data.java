package se.melterel.reach.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import timber.log.Timber;

/**
 * Definition of data table in database used by the content provider.
 * This table stores all data provided by the application.
 */
public class Data {

    /**
     * Short-hand log identifier
     */
    private static final String TAG = Data.class.getSimpleName();

    /**
     * URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://se.melterel.reach.provider.ReachProvider/data");

    /**
     * Column names and data
     */
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_KEY = "key";

    public static final String COLUMN_VALUE = "value";

    public static final String TABLE_NAME = "data";

    /**
     * key is UNIQUE, so there is one row per name. putEntry relies on this to update the existing
     * row instead of inserting a second one.
     */
    private static final String CREATE_STATEMENT =
            "CREATE TABLE " + Data.TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_KEY + " VARCHAR(256) UNIQUE," +
                    COLUMN_VALUE + " VARCHAR(4096));";

    /**
     * MIME types
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melterel.reach.data";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.melterel.reach.data_item";

    /**
     * Creates the data table
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_STATEMENT);
    }

    /**
     * Upgrades data table to new version
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Temporary behavior for any update - destroy old data...
        Timber.d("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Any version change drops the table and recreates it empty, so every stored value is lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}

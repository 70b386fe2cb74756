/*
 * Serves two SQLite tables, settings and data, from one database through content URIs under
 * AUTHORITY. A static UriMatcher maps each URI to a whole-table code or a single-row code whose
 * numeric last segment becomes an _id condition. query, insert, update, delete and getType all
 * switch on that code and throw IllegalArgumentException for anything else. onCreate only builds
 * the open helper, and the database is opened by the first call that needs it. Each write notifies
 * observers of the affected URI, and query registers its cursor on the requested URI so those
 * notifications reach it.
 */
package se.melterel.reach.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Reach content provider class
 */
public class ReachProvider extends ContentProvider {

    /**
     * Short-hand log identifier
     */
    private static final String TAG = ReachProvider.class.getSimpleName();

    /**
     * Provider metadata
     */
    public static final String AUTHORITY = "se.melterel.reach.provider.ReachProvider";

    /**
     * Matching identifiers
     */
    private static final int MATCH_SETTINGS = 1;
    /**
     * The single-row codes match only when the last path segment is all digits, because of the #
     * wildcard.
     */
    private static final int MATCH_SETTING_ID = 2;
    private static final int MATCH_DATA = 3;
    private static final int MATCH_DATA_ID = 4;

    /**
     * Setting projection
     */
    private static HashMap<String, String> sSettingsProjectionMap;
    /**
     * Each map lists the columns a query may project, each mapped to the same name.
     */
    private static HashMap<String, String> sDataProjectionMap;

    /**
     * URI matcher used to match regular and data URIs
     */
    private static final UriMatcher sUriMatcher;

    /**
     * Static initialization of URI matcher
     */
    static {
        // NO_MATCH makes match() return -1 for any unregistered URI, which falls to each switch's
        // default branch.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, Settings.TABLE_NAME, MATCH_SETTINGS);
        // The # wildcard matches one numeric segment, so settings/12 matches this code but
        // settings/abc matches nothing.
        sUriMatcher.addURI(AUTHORITY, "settings/#", MATCH_SETTING_ID);
        sUriMatcher.addURI(AUTHORITY, Data.TABLE_NAME, MATCH_DATA);
        sUriMatcher.addURI(AUTHORITY, Data.TABLE_NAME + "/#", MATCH_DATA_ID);

        // Create and initialize projection map for all needed columns
        sSettingsProjectionMap = new HashMap<String, String>();
        sSettingsProjectionMap.put("_id", "_id");
        sSettingsProjectionMap.put("key", "key");
        sSettingsProjectionMap.put("value", "value");

        sDataProjectionMap = new HashMap<String, String>();
        sDataProjectionMap.put(Data.COLUMN_ID, Data.COLUMN_ID);
        sDataProjectionMap.put(Data.COLUMN_KEY, Data.COLUMN_KEY);
        sDataProjectionMap.put(Data.COLUMN_VALUE, Data.COLUMN_VALUE);
    }

    /**
     * Set in onCreate; every operation asks it for a writable database, which opens or creates
     * reach.db on first use.
     */
    private ReachDatabaseHelper databaseHelper;

    /**
     * Database helper creating and upgrading the tables
     */
    private static class ReachDatabaseHelper extends SQLiteOpenHelper {

        /**
         * Database attributes
         */
        private static final String DATABASE_NAME = "reach.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade, and Data.onUpgrade drops and
         * recreates its table, losing every row.
         */
        private static final int DATABASE_VERSION = 1;

        /**
         * Constructor
         */
        ReachDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Calls onCreate in settings and data classes
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when reach.db does not exist yet, creating both tables on the new
            // database.
            Settings.onCreate(db);
            Data.onCreate(db);
        }

        /**
         * Calls onUpgrade in settings and data classes
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both tables are upgraded on every version change, with the same old and new version
            // numbers.
            Settings.onUpgrade(db, oldVersion, newVersion);
            Data.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Performs a query with given parameters
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Create query builder and use the proper URI and projection parameters
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The switch only picks the table, the projection map and, for id URIs, a row condition;
        // the caller's selection and sort order are applied by qb.query below.
        switch (sUriMatcher.match(uri)) {
            case MATCH_SETTINGS:
                qb.setTables(Settings.TABLE_NAME);
                qb.setProjectionMap(sSettingsProjectionMap);
                break;
            case MATCH_SETTING_ID:
                qb.setTables(Settings.TABLE_NAME);
                qb.setProjectionMap(sSettingsProjectionMap);
                // appendWhere puts the id test ahead of the caller's selection and ANDs them, so
                // settings/5 with selection key = ? reads rows where _id=5 and key = ?.
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case MATCH_DATA:
                qb.setTables(Data.TABLE_NAME);
                qb.setProjectionMap(sDataProjectionMap);
                break;
            case MATCH_DATA_ID:
                qb.setTables(Data.TABLE_NAME);
                qb.setProjectionMap(sDataProjectionMap);
                qb.appendWhere(Data.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Query database depending on URI
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Reads also go through getWritableDatabase, so the first query may be the call that
        // creates or upgrades the database.
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Make sure that potential listeners are getting notified of changes via cursor
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // Because the cursor is registered on the request URI, a notifyChange for that URI or a
        // URI below it, such as data/7 under data, tells the cursor its content changed.
        return cursor;
    }

    /**
     * Inserts a new row and creates and returns a new URI pointing to the inserted data
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Create new values set if needed
        if (initialValues == null) {
            // A null argument is replaced so the insert calls below always receive a ContentValues
            // object.
            initialValues = new ContentValues();
        }

        // Insert new row into database
        long rowId;
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();

        Uri returnUri = null;
        // Only whole-table URIs accept inserts; a single-row URI such as data/3 falls to the
        // default branch and throws.
        switch (sUriMatcher.match(uri)) {
            case MATCH_SETTINGS:
                rowId = sqlDB.insert(Settings.TABLE_NAME, null, initialValues);
                // The new row id is appended to build the returned URI, so row 9 yields
                // Settings.CONTENT_URI followed by /9.
                returnUri = ContentUris.withAppendedId(Settings.CONTENT_URI, rowId);
                break;
            case MATCH_DATA:
                rowId = sqlDB.insert(Data.TABLE_NAME, null, initialValues);
                returnUri = ContentUris.withAppendedId(Data.CONTENT_URI, rowId);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure, for example a repeated key in the UNIQUE
        // data key column; that case throws here, before any observer is notified.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // Notify listeners of change
        getContext().getContentResolver().notifyChange(returnUri, null);
        return returnUri;
    }

    /**
     * Updates rows in table with given data
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Update rows in database depending on URI type, with given parameters
        int rowsUpdated;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Whole-table URIs pass the caller's where and whereArgs straight through; id URIs first
        // add an _id condition.
        switch (sUriMatcher.match(uri)) {
            case MATCH_SETTINGS:
                rowsUpdated = db.update(Settings.TABLE_NAME,
                        values,
                        where,
                        whereArgs);
                break;
            case MATCH_SETTING_ID:
                String id = uri.getLastPathSegment();
                // With no caller condition the id alone selects the row; otherwise they are
                // joined, so settings/4 with where key = ? becomes _id=4 and key = ? bound to
                // whereArgs.
                if (TextUtils.isEmpty(where)) {
                    rowsUpdated = db.update(Settings.TABLE_NAME,
                            values,
                            "_id=" + id, null);
                } else {
                    rowsUpdated = db.update(Settings.TABLE_NAME,
                            values,
                            "_id=" + id + " and " + where,
                            whereArgs);
                }
                break;
            case MATCH_DATA:
                rowsUpdated = db.update(Data.TABLE_NAME,
                        values,
                        where,
                        whereArgs);
                break;
            case MATCH_DATA_ID:
                String dataId = uri.getLastPathSegment();
                // Same joining as for settings, using Data.COLUMN_ID, so data/7 alone updates just
                // the row with _id=7.
                if (TextUtils.isEmpty(where)) {
                    rowsUpdated = db.update(Data.TABLE_NAME,
                            values,
                            Data.COLUMN_ID + "=" + dataId, null);
                } else {
                    rowsUpdated = db.update(Data.TABLE_NAME,
                            values,
                            Data.COLUMN_ID + "=" + dataId + " and " + where,
                            whereArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the given URI are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Deletes an id or whole table with given parameters
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int rowsDeleted;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(Settings.TABLE_NAME);
        qb.setProjectionMap(sSettingsProjectionMap);

        // Delete the ID or table depending on URI
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // A whole-table URI deletes the rows matching where, or every row when where is null, as
        // ReachDataProviderInteractor.clearAll does with the data URI.
        switch (sUriMatcher.match(uri)) {
            case MATCH_SETTINGS:
                rowsDeleted = db.delete(Settings.TABLE_NAME, where, whereArgs);
                break;
            case MATCH_SETTING_ID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    // With no caller condition, the row with this id is the only one deleted.
                    rowsDeleted = db.delete(Settings.TABLE_NAME, "_id=" + id, whereArgs);
                } else {
                    rowsDeleted = db.delete(Settings.TABLE_NAME, "_id=" + id + " and " + where, whereArgs);
                }
                break;
            case MATCH_DATA:
                rowsDeleted = db.delete(Data.TABLE_NAME, where, whereArgs);
                break;
            case MATCH_DATA_ID:
                String dataId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    // For data rows the id condition uses Data.COLUMN_ID and is joined with any
                    // caller condition the same way.
                    rowsDeleted = db.delete(Data.TABLE_NAME, Data.COLUMN_ID + "=" + dataId, whereArgs);
                } else {
                    rowsDeleted = db.delete(Data.TABLE_NAME, Data.COLUMN_ID + "=" + dataId + " and " + where, whereArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notify observers of change
        getContext().getContentResolver().notifyChange(uri, null);
        // The count returned is the number of rows SQLite removed, which is zero when the id or
        // condition matches nothing.
        return rowsDeleted;
    }

    /**
     * Returns data type for given URI
     */
    @Override
    public String getType(Uri uri) {
        String type;
        // Whole-table URIs get a vnd.android.cursor.dir type and single-row URIs a
        // vnd.android.cursor.item type; the data types come from the Data constants.
        switch (sUriMatcher.match(uri)) {
            case MATCH_SETTINGS:
                type = "vnd.android.cursor.dir/vnd.melterel.reach.settings";
                break;
            case MATCH_SETTING_ID:
                type = "vnd.android.cursor.item/vnd.melterel.reach.setting";
                break;
            case MATCH_DATA:
                type = Data.CONTENT_TYPE;
                break;
            case MATCH_DATA_ID:
                type = Data.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    /**
     * Creates an instance of the database helper
     */
    @Override
    public boolean onCreate() {
        // Only the helper is created here; no database file is opened until an operation first
        // asks for one.
        databaseHelper = new ReachDatabaseHelper(getContext());
        // Returning true reports that the provider loaded.
        return true;
    }
}

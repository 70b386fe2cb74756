/*
 * Stores named string values in the data table through the content resolver at Data.CONTENT_URI.
 * putEntry looks up the row id for the key, then inserts a new row when none exists or updates
 * that row by appending its id to the URI. getEntry reads the first matching value and maps an
 * empty string or the text null, in any letter case, to null.
 */
package se.melterel.reach.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Data provider interaction class
 */
public class ReachDataProviderInteractor implements ReachProviderInteractor {

    private Context mContext;

    public ReachDataProviderInteractor(Context context) {
        mContext = context;
    }

    @Override
    public void putEntry(String name, String value) {
        // Check if key/value already has an entry
        Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.COLUMN_ID}, Data.COLUMN_KEY + " = ?", new String[]{name}, null);
        String entryId = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Only the first row is read; the key column is declared UNIQUE, so at most
                    // one row can match.
                    entryId = cursor.getString(0); // Get ID from first row
                }
            } finally {
                cursor.close();
            }
        }

        // Set values
        ContentValues contentValues = new ContentValues();
        contentValues.put(Data.COLUMN_KEY, name);
        contentValues.put(Data.COLUMN_VALUE, value);

        // Insert or update resources as needed
        if (TextUtils.isEmpty(entryId)) {
            mContext.getContentResolver().insert(Data.CONTENT_URI, contentValues);
        } else {
            // The id URI, for example the data URI followed by /7, makes the provider limit the
            // update to _id=7.
            mContext.getContentResolver().update(Uri.withAppendedPath(Data.CONTENT_URI, entryId), contentValues, null, null);
        }
    }

    @Override
    public String getEntry(String name) {
        String result = null;
        Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.COLUMN_VALUE}, Data.COLUMN_KEY + " = ?", new String[]{name}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        // A value stored as "null" or "" therefore reads back as absent, the same as a missing
        // key.
        if (TextUtils.isEmpty(result) || "null".equalsIgnoreCase(result)) {
            result = null;
        }
        return result;
    }

    @Override
    public void clearAll() {
        mContext.getContentResolver().delete(Data.CONTENT_URI, null, null);
    }
}

/*
 * Stores settings as key/value rows behind the Settings content URI, reaching them only through
 * the app's ContentResolver. putEntry works as an upsert: it first queries for a row with the same
 * key, then updates that row by id or inserts a new one. getEntry reads the value column for a key
 * and gives null when no row matches. clearAll empties the whole table, not only keys this class
 * writes.
 */
package se.melterel.reach.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class ReachSettingsProviderInteractor implements ReachProviderInteractor {
    private Context mContext;

    public ReachSettingsProviderInteractor(Context context) {
        mContext = context;
    }

    @Override
    public void putEntry(String entryName, String entryData) {
        // Stays null when the cursor is null or no row has this key, and the insert branch below
        // is then taken.
        String existingId = null;
        Cursor cursor = mContext.getContentResolver().query(Settings.CONTENT_URI, new String[]{"_id"}, "key = ?", new String[]{entryName}, null);

        // See if any data already exists for this key
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // If several rows share the key, only the first row's id is kept, so only that
                    // row is updated.
                    existingId = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        ContentValues updateEntry = new ContentValues();
        updateEntry.put("key", entryName);
        updateEntry.put("value", entryData);

        // Exists already?
        if (TextUtils.isEmpty(existingId)) {
            // No, so we do a creation
            mContext.getContentResolver().insert(Settings.CONTENT_URI, updateEntry);
        } else {
            // Yes, so we can update this entry with what has been sent in
            mContext.getContentResolver().update(Uri.withAppendedPath(Settings.CONTENT_URI, existingId), updateEntry, null, null);
        }
    }

    @Override
    public String getEntry(String keyName) {
        String keyValue = null;
        Cursor cursor = mContext.getContentResolver().query(Settings.CONTENT_URI, new String[]{"value"}, "key = ?", new String[]{keyName}, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    keyValue = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        // An empty stored value and the text "null" in any letter case both count as absent, so
        // callers only need to check for null.
        if (TextUtils.isEmpty(keyValue) || "null".equalsIgnoreCase(keyValue)) {
            keyValue = null;
        }

        return keyValue;
    }

    @Override
    public void clearAll() {
        // With no selection and no arguments, the provider is asked to delete every row under the
        // Settings URI.
        mContext.getContentResolver().delete(Settings.CONTENT_URI, null, null);
    }
}

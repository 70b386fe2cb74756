package se.melterel.reach.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite cache of thumbnails keyed by file path. A dirty flag allows mark-and-sweep cleanup: call
 * setAllDirty, then read or put the entries still in use, then clearDirty deletes the rest.
 */
public class ThumbnailCache extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "thumbnail_cache";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "_thumbnails";
	private static final String COLUMN_FILE_PATH = "_filepath";
	private static final String COLUMN_THUMBNAIL = "_thumbnail";
	private static final String COLUMN_DIRTY = "_dirty";
  
	/**
	 * ON CONFLICT REPLACE makes an insert for an existing path replace the old row instead of
	 * failing, which is what lets putThumbnail overwrite.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+"("+COLUMN_FILE_PATH+" VARCHAR(255) PRIMARY KEY, "+COLUMN_THUMBNAIL+" BLOB, "+COLUMN_DIRTY+" INTEGER, UNIQUE("+COLUMN_FILE_PATH+") ON CONFLICT REPLACE)";
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS "+TABLE_NAME;
	private static final String[] COLUMNS = {COLUMN_THUMBNAIL};
	private static final String SELECTION = COLUMN_FILE_PATH+" =?";

	
	public ThumbnailCache(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every cached thumbnail, and the cache starts empty.
		db.execSQL(DROP_TABLE);
		onCreate(db);		
	}
	
	/**
	 * Insert/replace a note into the database linked to the file path
	 * 
	 * @param filepath - identifier for cache note
	 * @param thumbnail - byte array of thumbnail
	 */
	public void putThumbnail(String filepath, byte[] thumbnail) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FILE_PATH, filepath);
		values.put(COLUMN_THUMBNAIL, thumbnail);
		// New and replaced rows start clean, so a put during a sweep keeps the row past
		// clearDirty.
		values.put(COLUMN_DIRTY, 	 0);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
		db.close();
	}
	
	/**
	 * Queries the database for a specific file path, returning found note
	 *  
	 * @param filepath - identifier for the cache in the database
	 * @return byte array of thumbnail of found note, null if not found
	 */
	public byte[] getThumbnail(String filepath) {
		byte[] thumbnail = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, SELECTION, new String[]{filepath}, null, null, null);
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				thumbnail = cursor.getBlob(0);
				// A successful read counts as use and clears the dirty flag, so the row survives
				// clearDirty.
				setThumbNailNotDirty(filepath);
			}
			cursor.close();
			db.close();
		}
		return thumbnail;
	}
	
	private void setThumbNailNotDirty(String filepath) {
		SQLiteDatabase db = getWritableDatabase();		
		ContentValues updateValues = new ContentValues();
		updateValues.put(COLUMN_DIRTY, 0);
		db.update(TABLE_NAME, updateValues, SELECTION, new String[]{filepath});
		db.close();
	}
	
	/**
	 * Sets all notes to dirty (1)
	 * 
	 * @return number of notes updated to dirty
	 */
	public int setAllDirty() {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_DIRTY, 1);		
		int count = db.update(TABLE_NAME, values, null, null);
		db.close();
		return count;
	}
	
	/**
	 * Deletes all rows marked as dirty(1).
	 * 
	 * @return number of rows deleted
	 */
	public int clearDirty() {
		SQLiteDatabase db = getWritableDatabase();
		// The string "1" is compared with the INTEGER column, and SQLite's column affinity
		// converts it to the number 1.
		int count = db.delete(TABLE_NAME, COLUMN_DIRTY+"=?", new String[]{"1"});
		db.close();
		return count;
	}
	
	/**
	 * Deletes all table content
	 */
	public void clearData() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, null, null);	
	}

}

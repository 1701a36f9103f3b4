/*
 * Manages the SQLCipher-encrypted avatar.db, which holds download records, animation mappings and
 * the accessory catalog. onCreate builds the five tables and their indexes. The package-private
 * open methods supply the password that every open needs. query runs raw SQL and passes each row
 * to a callback, and clearAllData empties all five tables.
 */
package com.talrato.moment.service.avatar;

import android.content.Context;

import android.database.Cursor;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.sdk.TalratoLib;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Every open goes through openReadableDatabase or openWritableDatabase with the same password from
 * TalratoLib.getGeoDatabasePassword().
 */
public class AvatarDatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = "c";

	private static final String DATABASE_FILE = "avatar.db";
	/**
	 * Raising this number makes the next open call onUpgrade with the old and new numbers.
	 */
	private static final int DATABASE_VERSION = 2;

	public AvatarDatabaseHelper(Context context) {
		super(context, DATABASE_FILE, null, DATABASE_VERSION);
		// Loads the native SQLCipher libraries, which must be in place before any database is
		// opened.
		SQLiteDatabase.loadLibs(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.warn(LOG_TAG, "onUpgrade: " + oldVersion + " -> " + newVersion);
		// Moving to version 2 empties the two download-record tables; no table is created or
		// altered here.
		if (newVersion == 2) {
			db.execSQL("DELETE FROM dl_animations");
			db.execSQL("DELETE FROM dl_accessories");
		}
	}

	/**
	 * Open a readable SQLCipher Database.
	 * 
	 * @return readable {@link SQLiteDatabase}
	 */
	SQLiteDatabase openReadableDatabase() {
		return getReadableDatabase(TalratoLib.getGeoDatabasePassword());
	}

	/**
	 * Open a writable SQLCipher Database.
	 * 
	 * @return writable {@link SQLiteDatabase}
	 */
	SQLiteDatabase openWritableDatabase() {
		return getWritableDatabase(TalratoLib.getGeoDatabasePassword());
	}

	/**
	 * Runs the query as given (the Unity scene's own queries) and hands on the cursor at each row.
	 */
	public void query(String sql, ResultCallback<Cursor> onRow) {
		// No selection arguments are passed, so the SQL must carry no ? placeholders.
		Cursor cursor = openReadableDatabase().rawQuery(sql, (String[]) null);
		try {
			while (cursor.moveToNext()) onRow.onResult(cursor);
		} finally {
			// Every row is given as the same cursor, which is closed here, so the callback must
			// read its values during the call and not keep the cursor.
			cursor.close();
		}
	}

	private void createTables(SQLiteDatabase db) {
		// The dl_ tables key one row per id, with an integer last_modified.
		db.execSQL("CREATE TABLE IF NOT EXISTS dl_animations (id TEXT PRIMARY KEY, last_modified INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dl_accessories (id TEXT PRIMARY KEY, last_modified INTEGER)");

		// Only the autoincrement id is a key, so INSERT OR IGNORE in AnimMappingImporter never
		// sees a conflict from repeated mappings.
		db.execSQL("CREATE TABLE IF NOT EXISTS anim_mappings (id INTEGER PRIMARY KEY AUTOINCREMENT, a_type TEXT, p_type TEXT, anim_id TEXT)");
		db.execSQL("CREATE INDEX IF NOT EXISTS index_anim_mappings_a_type ON anim_mappings (a_type)");
		db.execSQL("CREATE INDEX IF NOT EXISTS index_anim_mappings_p_type ON anim_mappings (p_type)");

		// category has no unique constraint, so each inserted value becomes its own row.
		db.execSQL("CREATE TABLE IF NOT EXISTS accessory_category (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT)");

		// Keyed by id, so the importer's INSERT OR REPLACE keeps one row per accessory id.
		db.execSQL("CREATE TABLE IF NOT EXISTS accessories (id TEXT PRIMARY KEY, version TEXT, display_order INTEGER, state INTEGER, price INTEGER, category TEXT, is_new INTEGER)");
		db.execSQL("CREATE INDEX IF NOT EXISTS index_accessories_display_order ON accessories (display_order)");
		db.execSQL("CREATE INDEX IF NOT EXISTS index_accessories_category ON accessories (category)");
	}

	@SuppressWarnings("unused")
	public void clearAllData() {
		// Each delete runs on its own, not inside a shared transaction.
		SQLiteDatabase db = openWritableDatabase();
		db.execSQL("DELETE FROM anim_mappings");
		db.execSQL("DELETE FROM dl_animations");
		db.execSQL("DELETE FROM dl_accessories");
		db.execSQL("DELETE FROM accessory_category");
		db.execSQL("DELETE FROM accessories");
	}
}

/*
 * Fills anim_mappings from JSON whose "atype" and "ptype" objects map each key to an array of
 * animation ids. onBegin empties the table, and parse then imports each of the two sections in its
 * own transaction. Every id becomes one row, with the key stored in a_type or p_type depending on
 * its section and the other column left null.
 */
package com.talrato.moment.service.avatar;

import android.util.JsonReader;

import com.talrato.moment.base.Logger;

import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class AnimMappingImporter extends AccessoryManager.DataParser {

	private static final String LOG_TAG = "b";

	public AnimMappingImporter(AccessoryManager manager) {
		super(manager);
	}

	@Override
	void onBegin(SQLiteDatabase db) {
		super.onBegin(db);
		// Clearing here, instead of in importMappings, keeps the rows from both sections of one
		// import.
		db.execSQL("DELETE FROM anim_mappings");
	}

	@Override
	protected void parse(JsonReader json, SQLiteDatabase db) throws IOException {
		json.beginObject();
		while (json.hasNext()) {
			String name = json.nextName();
			if (name.equals("atype") || name.equals("ptype")) importMappings(json, name, db);
			else json.skipValue();
		}
		json.endObject();
	}

	private void importMappings(JsonReader json, final String parentName, SQLiteDatabase db) throws IOException {
		db.beginTransaction();
		int n = 0;
		final SQLiteStatement ps = db.compileStatement("INSERT OR IGNORE INTO anim_mappings(a_type, p_type, anim_id) VALUES(?,?,?)");
		try {
			json.beginObject();
			while (json.hasNext()) {
				String key = json.nextName();
				json.beginArray();
				while (json.hasNext()) {
					String value = json.nextString();
					// Clearing first makes sure the column not bound below stays null.
					ps.clearBindings();
					// Example: {"atype":{"walk":["a1","a2"]}} gives two rows, (walk, null, a1) and
					// (walk, null, a2).
					ps.bindString(parentName.equals("atype") ? 1 : 2, key);
					ps.bindString(3, value);
					ps.executeInsert();
					n++;
				}
				json.endArray();
			}
			json.endObject();
			db.setTransactionSuccessful();
		} finally {
			ps.close();
			db.endTransaction();
		}
		// n counts every id across all keys of this one section.
		Logger.debug(LOG_TAG, "> write " + n + " items for type " + parentName + " into anim_mappings ...");
	}

}

/*
 * Reads the accessory catalog JSON and replaces the accessory_category and accessories tables with
 * it, using one transaction per table. parse sends the top-level "cate" and "inf" values to their
 * importers and skips every other key. While accessories are imported, each entry is compared with
 * the manager's accessoryMap as it stood before the import, to delete outdated icons and flag
 * categories. The map is swapped for the new entries only after the whole array is read. After the
 * commit, the avatar feature highlight is switched on when the manager reports new items.
 */
package com.talrato.moment.service.avatar;

import android.util.JsonReader;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.prefs.MiscPrefs;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class AccessoryImporter extends AccessoryManager.DataParser {

	private static final String LOG_TAG = "a";

	public AccessoryImporter(AccessoryManager manager) {
		super(manager);
	}

	@Override
	protected final void parse(JsonReader json, SQLiteDatabase db) throws IOException {
		json.beginObject();
		while (json.hasNext()) {
			String name = json.nextName();
			switch (name) {
				case "cate":
					importCategories(json, db);
					break;
				case "inf":
					importAccessories(json, db);
					break;
				default:
					json.skipValue();
					break;
			}
		}
		json.endObject();
	}

	private void importCategories(JsonReader json, SQLiteDatabase db) throws IOException {
		db.beginTransaction();
		// The statement is compiled before the try, so the finally block can always close it.
		final SQLiteStatement ps = db.compileStatement("INSERT OR REPLACE INTO accessory_category(category) VALUES(?)");
		try {
			// The delete runs inside the transaction, so if the JSON fails partway, endTransaction
			// without setTransactionSuccessful rolls back and the old rows stay.
			db.execSQL("DELETE FROM accessory_category");
			json.beginArray();
			while (json.hasNext()) {
				ps.bindString(1, json.nextString());
				ps.executeInsert();
			}
			json.endArray();
			db.setTransactionSuccessful();
		} finally {
			ps.close();
			db.endTransaction();
		}
	}

	private void importAccessories(JsonReader json, SQLiteDatabase db) throws IOException {
		db.beginTransaction();
		int n = 0;
		// Built separately so manager.accessoryMap keeps the previous catalog while
		// invalidateStaleIcon compares against it.
		final com.google.common.collect.ListMultimap<String, Accessory> newMap = LinkedListMultimap.create();
		final SQLiteStatement ps = db.compileStatement("INSERT OR REPLACE INTO accessories(id, version, display_order, state, price, category, is_new) VALUES(?,?,?,?,?,?,?)");
		try {
			db.execSQL("DELETE FROM accessories");
			json.beginArray();
			// to handle duplicated keys
			while (json.hasNext()) {
				Accessory a = parseAccessory(json);
				invalidateStaleIcon(a);
				// LinkedListMultimap keeps the JSON order of entries within each category.
				newMap.put(a.category, a);
				ps.bindString(1, a.id);
				ps.bindString(2, a.version);
				ps.bindLong(3, a.displayOrder);
				ps.bindLong(4, a.state);
				ps.bindLong(5, a.price);
				ps.bindString(6, a.category);
				ps.bindLong(7, a.isNew ? 1 : 0);
				ps.executeInsert();
				n++;
			}
			json.endArray();

			// Skipped if parsing throws, so the in-memory map then stays in step with the
			// rolled-back table.
			manager.accessoryMap.clear();
			manager.accessoryMap.putAll(newMap);
			db.setTransactionSuccessful();
		} finally {
			ps.close();
			db.endTransaction();
		}
		// if there are new items, highlight the avatar feature
		if (manager.hasNew()) MiscPrefs.getInstance(manager.getContext()).setAvatarFeatureHighlighted(true);
		// n counts executed inserts, so two JSON entries with the same id give n = 2 but leave one
		// row, since INSERT OR REPLACE keeps the later one.
		Logger.debug(LOG_TAG, "> write " + n + " items into accessories ...");
	}

	private Accessory parseAccessory(JsonReader json) throws IOException {
		// Keys missing from the JSON leave the defaults: null strings, 0 for the ints and false
		// for isNew.
		Accessory a = new Accessory();
		json.beginObject();
		while (json.hasNext()) {
			switch (json.nextName()) {
				case "id":
					a.id = json.nextString();
					break;
				case "v":
					a.version = json.nextString();
					break;
				case "o":
					a.displayOrder = json.nextInt();
					break;
				case "s":
					a.state = json.nextInt();
					break;
				case "p":
					a.price = json.nextInt();
					break;
				case "c":
					a.category = json.nextString();
					break;
				case "n":
					a.isNew = json.nextBoolean();
					break;
				default:
					json.skipValue();
					break;
			}
		}
		json.endObject();
		return a;
	}

	private void invalidateStaleIcon(Accessory a) {
		boolean isCategoryNew = true;
		// For a category not seen before, get returns an empty list, the loop does nothing, and
		// the category is flagged new.
		for (Accessory b : manager.accessoryMap.get(a.category)) {
			if (!b.equals(a)) continue;
			isCategoryNew = false;
			File file = b.getIcon(manager.getContext());
			// The icon is removed only when the version changed and the file exists; the
			// memory-cache entry under the same path goes too, so the next showIcon downloads the
			// new one.
			if (!b.version.equals(a.version) && FileUtils.exists(file)) {
				FileUtils.delete(file);
				ImageLoader.getMemoryCache(manager.getContext()).remove(file.getPath());
				Logger.debug(LOG_TAG, "accessory updated. icon deleted: " + file);
			}
			break;
		}
		// Reached when no accessory with this id was listed under this category before the import.
		if (isCategoryNew) AccessoryManager.getInstance(manager.getContext()).setNew(a.category, true);
	}
}

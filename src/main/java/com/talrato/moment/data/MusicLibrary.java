package com.talrato.moment.data;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.MusicPlayback;
import com.talrato.moment.db.ProductRow;
import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.model.resource.MusicCategory;
import com.talrato.moment.model.resource.MusicItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older studio's music: the catalog's categories (music_categories) and their tracks
 * (background_music), read once, after a first slot for a song imported from the phone (no song
 * in it yet); the music playing under the scene; and whether each recording rolls to a new
 * track.
 */
public class MusicLibrary {
	private final Database database;
	private final MusicPlayback playback = new MusicPlayback(ApplicationLoader.appContext);
	private List<MusicCategory> headers;
	private List<MusicItem> items;

	public MusicLibrary(Database database) {
		this.database = database;
	}

	public boolean isRollingEnabled() {
		return AppData.preferences().getBoolean("music_rolling", false);
	}

	public void setRollingEnabled(boolean enabled) {
		AppData.preferences().edit().putBoolean("music_rolling", enabled).apply();
	}

	public MusicPlayback getPlayback() {
		return playback;
	}

	private synchronized void load() {
		if (items != null) return;
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (ProductRow row : database.query("select id, name from background_music")) names.put(row.getInt("id"), row.getString("name"));
		headers = new ArrayList<MusicCategory>();
		items = new ArrayList<MusicItem>();
		MusicItem imported = new MusicItem(ProductType.MUSIC, -1, ApplicationLoader.appContext.getString(R.string.local_music));
		imported.uri = null;
		items.add(imported);
		for (ProductRow row : database.query("select * from music_categories order by id")) {
			MusicCategory category = MusicCategory.fromRecord(row);
			for (int id : category.musicIds) {
				if (!names.containsKey(id)) continue;
				MusicItem track = new MusicItem(ProductType.MUSIC, id, names.get(id));
				category.addTrack(track);
				items.add(track);
			}
			headers.add(category);
		}
	}

	public List<MusicCategory> getHeaders() {
		load();
		return headers;
	}

	/** The import slot first, then each category's tracks. */
	public List<MusicItem> getItems() {
		load();
		return items;
	}

	/** The first of the items whose id is among the ids; the import slot when none is. */
	public MusicItem findByIds(List<Integer> ids) {
		for (MusicItem item : getItems()) if (ids.contains(item.id)) return item;
		return getItems().get(0);
	}
}

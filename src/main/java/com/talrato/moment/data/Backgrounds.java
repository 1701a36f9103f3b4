package com.talrato.moment.data;

import com.talrato.moment.db.ProductRow;
import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.model.resource.Background;
import com.talrato.moment.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The older studio's backgrounds: the catalog's scenes (the user's own ones listed), the pictures
 * the user made backgrounds of (newest first, up to a number), and whether each recording rolls
 * to a new background.
 */
public class Backgrounds {
	private final Database database;

	public Backgrounds(Database database) {
		this.database = database;
	}

	public boolean isRollingEnabled() {
		return AppData.preferences().getBoolean("background_rolling", false);
	}

	public void setRollingEnabled(boolean enabled) {
		AppData.preferences().edit().putBoolean("background_rolling", enabled).apply();
	}

	/** The user's scenes. */
	public List<Background> getTalratoBackgrounds() {
		List<Background> backgrounds = new ArrayList<Background>();
		for (ProductRow row : database.query("select s.* from scenes s inner join user_products u on u.item_id = s.id and u.type_id = ? order by s.id", String.valueOf(ProductType.BACKGROUND.getId()))) {
			backgrounds.add(Background.fromRecord(row));
		}
		return backgrounds;
	}

	/** The scene of the id; null when the catalog has none. */
	public Background getTalratoBackground(int id) {
		for (ProductRow row : database.query("select * from scenes where id = ?", String.valueOf(id))) return Background.fromRecord(row);
		return null;
	}

	private static List<String> customPaths() {
		List<String> paths = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(AppData.preferences().getString("custom_backgrounds", "[]"));
			for (int i = 0; i < array.length(); i++) paths.add(array.getString(i));
		} catch (JSONException e) {
			// none kept
		}
		return paths;
	}

	private static Background custom(String path) {
		return new Background(0, path, FileUtil.getThumbnailPath(new File(path).getName()), Background.Source.CUSTOM);
	}

	/** The user's pictures, newest first. */
	public List<Background> getCustomBackgrounds() {
		List<Background> backgrounds = new ArrayList<Background>();
		for (String path : customPaths()) backgrounds.add(custom(path));
		return backgrounds;
	}

	/** The user's picture at the path; null when it is not one of them. */
	public Background getCustomBackground(String path) {
		return customPaths().contains(path) ? custom(path) : null;
	}

	/** Keeps the picture (its path is its name) first; the oldest beyond the maximum go. */
	public void addCustomBackground(Background background, int maximum) {
		List<String> paths = customPaths();
		paths.remove(background.name);
		paths.add(0, background.name);
		while (paths.size() > maximum) paths.remove(paths.size() - 1);
		AppData.preferences().edit().putString("custom_backgrounds", new JSONArray(paths).toString()).apply();
	}
}

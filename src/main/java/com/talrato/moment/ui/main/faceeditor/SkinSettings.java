package com.talrato.moment.ui.main.faceeditor;

import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.prefs.AppPreferences;

/**
 * The skin colour last picked for a face (its place in face_skins_color, 0 for the photo's own),
 * kept for the next face.
 */
final class SkinSettings {
	private SkinSettings() {}

	static int getSkin() {
		return AppContext.get(AppPreferences.class).getInt("face_skin_index", 0);
	}

	static void setSkin(int index) {
		AppContext.get(AppPreferences.class).edit().putInt("face_skin_index", index).apply();
	}
}

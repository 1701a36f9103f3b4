/*
 * Preferences store named after the app's package, with typed getters and defaults for several
 * keys. reset clears every entry but keeps the duid: it reads the duid first and writes it back
 * after the clear.
 */
package com.talrato.moment.base.prefs;

import android.content.Context;

public class AppPreferences extends BasePreferences {
	public AppPreferences(Context context) {
		super(context);
	}

	@Override
	public final String getPrefsName() {
		return getContext().getPackageName();
	}

	@Override
	public final void reset() {
		String duid = getDuid();
		// commit is synchronous, so the clear has finished before setDuid stores the saved value
		// again.
		edit().clear().commit();
		setDuid(duid);
	}

	public final String getGcmId() {
		return getString("gcm_id", "");
	}

	public final int getAppVersion() {
		return getInt("app_version", Integer.MIN_VALUE);
	}

	public final int getPatchId(String fileName) {
		// One patch id is kept per file, under the file name plus ":patch_id"; the default is 0.
		return getInt(fileName + ":patch_id", 0);
	}

	public final double[] getCoordinates() {
		// Coordinates are stored as strings and parsed here. A missing key gives 0.0 for that
		// coordinate.
		return new double[] { Double.parseDouble(getString("latitude", "0")), Double.parseDouble(getString("longitude", "0")) };
	}

	public final String getGeoLocation() {
		return getString("geo_location", "");
	}

	public final void setContactsCollectedCount(int count) {
		edit().putInt("contacts_collected_count", count).apply();
	}

	public final void setString(String key, String value) {
		edit().putString(key, value).apply();
	}

	public final boolean hasString(String key) {
		return !getString(key, "").isEmpty();
	}

	public final void setDuid(String duid) {
		edit().putString("duid", duid).apply();
	}

	public final String getDuid() {
		return getString("duid", "");
	}
}

/*
 * Runs a MediaStore query on a background thread for external audio rows flagged as music, ordered
 * by title, and builds one Track per row from its title and content URI. Back on the main thread,
 * it hides the loading overlay and, unless the activity is finishing, fills the list view with an
 * ArrayAdapter over those tracks.
 */
package com.talrato.moment.ui.main.music;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrato.moment.widget.LoadingOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's music (MediaStore's audio marked as music, by title) into the picker's list,
 * then takes the loading overlay away.
 */
final class LoadMusicTask extends AsyncTask<Void, Void, List<LoadMusicTask.Track>> {
	/**
	 * toString gives the title because ArrayAdapter with simple_list_item_1 labels each row with
	 * its item's toString.
	 */
	static final class Track {
		final String name;
		final Uri uri;

		Track(String name, Uri uri) {
			this.name = name;
			this.uri = uri;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final Context context;
	private final Activity activity;
	private final ListView listView;

	LoadMusicTask(Context context, Activity activity, ListView listView) {
		this.context = context.getApplicationContext();
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	protected List<Track> doInBackground(Void... params) {
		List<Track> tracks = new ArrayList<>();
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// In this projection column 0 is _ID and column 1 is TITLE; the loop reads them by these
		// positions, so reordering the array breaks it.
		try (Cursor cursor = context.getContentResolver().query(base, new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
			// A null cursor ends the loop at once, so the result is an empty list instead of a
			// failure.
			while (cursor != null && cursor.moveToNext()) {
				// For example, _ID 42 gives EXTERNAL_CONTENT_URI with /42 appended.
				tracks.add(new Track(cursor.getString(1), ContentUris.withAppendedId(base, cursor.getLong(0))));
			}
		} catch (RuntimeException e) {
			// no readable music: the list stays empty
		}
		return tracks;
	}

	@Override
	protected void onPostExecute(List<Track> tracks) {
		// Hiding comes before the finishing check, so the overlay goes away even when the list is
		// left unfilled.
		LoadingOverlay.hide();
		if (activity.isFinishing()) return;
		listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, tracks));
	}
}

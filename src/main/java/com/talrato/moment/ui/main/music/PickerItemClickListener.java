/*
 * Turns a tap on a picker row into a RESULT_OK intent carrying the track's title and content URI.
 * It then finishes the picker, so the caller gets the result.
 */
package com.talrato.moment.ui.main.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A picked track goes back to MusicPage as "name" and "uri".
 */
final class PickerItemClickListener implements AdapterView.OnItemClickListener {
	private final MusicPickerActivity activity;

	PickerItemClickListener(MusicPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows must be LoadMusicTask.Track items, as LoadMusicTask puts into the list; any other
		// item type throws ClassCastException here.
		LoadMusicTask.Track track = (LoadMusicTask.Track) parent.getItemAtPosition(position);
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("name", track.name).putExtra("uri", track.uri));
		activity.finish();
	}
}

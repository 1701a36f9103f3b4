package com.talrato.moment.ui.main.music;

import android.view.View;
import android.widget.AdapterView;

import com.talrato.moment.model.resource.MusicItem;
import com.talrato.moment.ui.main.MainPage;

import java.util.List;

/**
 * A track of the music list plays and is the project's music; the import slot (the first row) with
 * no track in it yet opens the music picker.
 */
final class MusicItemClickListener implements AdapterView.OnItemClickListener {
	private final MusicPage page;

	MusicItemClickListener(MusicPage page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MusicItem item = (MusicItem) parent.getItemAtPosition(position);
		if (item == null) return;
		if (position == 0 && item.uri == null) {
			page.openMusicPicker();
			return;
		}
		page.selectMusic(item);
		List<Integer> picked = ((MainPage) page.getParentFragment()).getProject().getMusicIds();
		picked.clear();
		picked.add(item.id);
		page.musicAdapter.notifyDataSetChanged();
	}
}

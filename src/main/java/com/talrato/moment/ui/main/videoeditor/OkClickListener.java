package com.talrato.moment.ui.main.videoeditor;

import android.view.View;

import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.Clip;

import java.util.List;

/**
 * OK keeps the clips in the editor's order: Unity takes that order, then the editor closes.
 */
final class OkClickListener implements View.OnClickListener {
	private final VideoEditingPage page;

	OkClickListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		List<Clip> clips = (List<Clip>) page.videoEditor.getItems();
		String[] ids = new String[clips.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = clips.get(i).id;
		AndroidToUnity.setCurrentMovieClipArray(ids, ignored -> { if (page.isAdded()) VideoEditingPage.hide(page); });
	}
}

package com.talrato.moment.ui.main.videoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.talrato.moment.base.editor.EditorAdapter;
import com.talrato.moment.model.Clip;
import com.talrato.moment.model.ClipList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the clips' thumbnails off the main thread, then puts the clips in the editor (a clip
 * whose thumbnail can't be read gets a black one).
 */
final class ClipLoadTask extends AsyncTask<ClipList, Void, List<Clip>> {
	private final VideoEditingPage page;
	private final Activity activity;

	ClipLoadTask(VideoEditingPage page, Activity activity) {
		this.page = page;
		this.activity = activity;
	}

	@Override
	protected List<Clip> doInBackground(ClipList... lists) {
		List<Clip> clips = new ArrayList<>();
		for (ClipList.Entry entry : lists[0].clips) {
			Bitmap thumbnail = BitmapFactory.decodeFile(entry.thumbnailPath);
			clips.add(new Clip(entry.id, thumbnail != null ? thumbnail : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
		return clips;
	}

	@Override
	protected void onPostExecute(List<Clip> clips) {
		if (!page.isAdded()) return;
		page.videoEditor.setAdapter(new EditorAdapter(activity, clips));
		page.promptImage.setVisibility(android.view.View.GONE);
	}
}

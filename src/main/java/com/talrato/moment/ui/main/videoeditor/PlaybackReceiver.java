package com.talrato.moment.ui.main.videoeditor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrato.moment.model.ClipList;

/**
 * Unity's editor events while the page is started: the clips (GetVideoClips), the end of their
 * playing (the prompt again), the end of the editing (the page goes) and the caption.
 */
final class PlaybackReceiver extends BroadcastReceiver {
	private final VideoEditingPage page;

	PlaybackReceiver(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() == null) return;
		switch (intent.getAction()) {
		case "com.talrato.moment.GetVideoClips":
			page.showClips(ClipList.parse(intent.getStringExtra("data")));
			break;
		case "com.talrato.moment.ClipPlayingFinished":
			page.promptImage.setVisibility(View.VISIBLE);
			page.promptImage.setAlpha(1f);
			break;
		case "com.talrato.moment.VideoEditingFinished":
			VideoEditingPage.hide(page);
			break;
		case "com.talrato.moment.UpdateCaptionPreview":
			page.captionPreview.setCaptionText(intent.getStringExtra("data"));
			break;
		default:
			break;
		}
	}
}

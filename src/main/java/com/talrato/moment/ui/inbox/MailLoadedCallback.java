package com.talrato.moment.ui.inbox;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.MusicInfo;
import com.talrato.moment.util.PathUtil;

/**
 * The sound read from the folder of the mail that plays: kept on the page (for sharing) and played
 * with it, unless another mail was selected meanwhile.
 */
final class MailLoadedCallback implements ResultCallback<MusicInfo> {
	private final InboxFeedPage page;
	private final String folder;

	MailLoadedCallback(InboxFeedPage page, String folder) {
		this.page = page;
		this.folder = folder;
	}

	@Override
	public void onResult(MusicInfo music) {
		if (page.getView() == null || page.selectedMail == null) return;
		if (!folder.equals(PathUtil.folderOf(page.selectedMail.record.path))) return;
		page.music = music;
		page.playerController.play(music);
	}
}

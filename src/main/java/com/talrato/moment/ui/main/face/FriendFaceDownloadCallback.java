package com.talrato.moment.ui.main.face;

import android.widget.Toast;

import com.talrato.moment.R;
import com.talrato.moment.model.enums.FaceSource;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.model.resource.FaceResource;
import com.talrato.moment.ui.main.MainPage;

/**
 * A friend's face has come: the character wears it and the friends page closes; a failed fetch
 * says so and keeps the page.
 */
final class FriendFaceDownloadCallback implements com.talrato.moment.util.FaceDownloader.Callback {
	private final TalratoFriendsPage page;
	private final FaceResource item;
	private final FaceCharacter character;

	FriendFaceDownloadCallback(TalratoFriendsPage page, FaceResource item, FaceCharacter character) {
		this.page = page;
		this.item = item;
		this.character = character;
	}

	@Override
	public void onDownloaded(String faceId) {
		page.loadingDialog.dismiss();
		character.setSourceAndId(FaceSource.FRIENDS, item.id);
		if (page.isAdded()) TalratoFriendsPage.close((MainPage) page.getParentFragment());
	}

	@Override
	public void onFailed() {
		page.loadingDialog.dismiss();
		if (page.getActivity() != null) Toast.makeText(page.getActivity(), R.string.download_fail, Toast.LENGTH_SHORT).show();
	}
}

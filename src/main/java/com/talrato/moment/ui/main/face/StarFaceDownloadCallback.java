package com.talrato.moment.ui.main.face;

import android.widget.Toast;

import com.talrato.moment.R;
import com.talrato.moment.model.enums.FaceSource;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.model.resource.StarResource;
import com.talrato.moment.ui.main.MainPage;

/**
 * A star's face has come: the character wears it (its folder is the star's id) and the stars page
 * closes; a failed fetch says so and keeps the page.
 */
final class StarFaceDownloadCallback implements com.talrato.moment.util.FaceDownloader.Callback {
	private final TalratoStarsPage page;
	private final String id;
	private final FaceCharacter character;
	private final StarResource star;

	StarFaceDownloadCallback(TalratoStarsPage page, String id, FaceCharacter character, StarResource star) {
		this.page = page;
		this.id = id;
		this.character = character;
		this.star = star;
	}

	@Override
	public void onDownloaded(String faceId) {
		page.loadingDialog.dismiss();
		character.setSourceAndId(FaceSource.STARS, id);
		if (page.isAdded()) TalratoStarsPage.close((MainPage) page.getParentFragment());
	}

	@Override
	public void onFailed() {
		page.loadingDialog.dismiss();
		if (page.getActivity() != null) Toast.makeText(page.getActivity(), R.string.download_fail, Toast.LENGTH_SHORT).show();
	}
}

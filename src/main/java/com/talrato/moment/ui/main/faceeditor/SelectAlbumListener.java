package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

/**
 * The album button of the camera: a photo from the gallery instead.
 */
final class SelectAlbumListener implements View.OnClickListener {
	private final AlbumClickListener album;

	SelectAlbumListener(FaceCameraFragment page) {
		album = new AlbumClickListener(page);
	}

	@Override
	public void onClick(View v) {
		album.onClick(v);
	}
}

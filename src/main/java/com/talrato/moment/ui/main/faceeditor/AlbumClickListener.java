package com.talrato.moment.ui.main.faceeditor;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The album button picks a photo from the gallery instead (request 1984).
 */
final class AlbumClickListener implements View.OnClickListener {
	private final Fragment page;

	AlbumClickListener(FaceCameraPage page) {
		this.page = page;
	}

	AlbumClickListener(FaceCameraFragment page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1984);
	}
}

package com.talrato.moment.ui.main.face;

import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.model.enums.FaceSource;

/**
 * The name dialog's new name for a custom face: kept in the face cache and shown in its row; an
 * empty name changes nothing.
 */
final class RenameListener implements ValueConsumer<String> {
	private final CustomFacePage page;
	private final String faceFolder;
	private final TextView textView;

	RenameListener(CustomFacePage page, String faceFolder, TextView textView) {
		this.page = page;
		this.faceFolder = faceFolder;
		this.textView = textView;
	}

	@Override
	public void accept(String name) {
		if (name.isEmpty()) return;
		Talrato.dataManager.faces.setFaceName(FaceSource.CUSTOM, faceFolder, name);
		textView.setText(name);
	}
}

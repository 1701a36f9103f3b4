package com.talrato.moment.ui.main.videoeditor;

import com.talrato.moment.base.editor.CellSelectChangeListener;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.Clip;

/**
 * A clip picked up in the editor: Unity focuses it, the trashcan shows and the controls go; put
 * down, the other way round.
 */
final class CellSelectListener implements CellSelectChangeListener<Clip> {
	private final VideoEditingPage page;

	CellSelectListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void onCellSelectChanged(Clip clip, boolean selected) {
		if (selected && clip != null) AndroidToUnity.setFocusClip(clip.id);
		page.setTrashcanVisible(selected);
		page.setControlsVisible(!selected);
	}
}

package com.talrato.moment.ui.main.videoeditor;

import android.graphics.Rect;

import com.talrato.moment.base.editor.CellDragDropListener;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.ClipList;
import com.talrato.moment.model.Clip;

/**
 * A dragged clip: over the trashcan the trashcan lights; dropped there, Unity deletes the clip
 * (the editor's last one leaves the empty prompt); dropped elsewhere, Unity moves it to that place.
 */
final class CellDragListener implements CellDragDropListener<Clip> {
	private final VideoEditingPage page;

	CellDragListener(VideoEditingPage page) {
		this.page = page;
	}

	private boolean overTrashcan(Rect dragRect) {
		Rect trashcan = new Rect();
		page.trashcanImage.getGlobalVisibleRect(trashcan);
		return Rect.intersects(trashcan, dragRect);
	}

	@Override
	public void onDragMove(Rect dragRect) {
		page.trashcanImage.setSelected(overTrashcan(dragRect));
	}

	@Override
	public boolean onDrop(Clip clip, int position, Rect dragRect) {
		page.trashcanImage.setSelected(false);
		if (!overTrashcan(dragRect)) {
			AndroidToUnity.moveClip(clip.id, position);
			return false;
		}
		AndroidToUnity.deleteMovieClip(clip.id);
		if (page.videoEditor.removeDragItemAndCheckEmpty()) page.showClips(new ClipList());
		return true;
	}
}

package com.talrato.moment.base.editor;

import android.graphics.Rect;

/**
 * Follows a dragged cell: each move of its overlay, and its drop at a list position; a drop that
 * the listener takes (true) ends the drag at once, else the cell settles into its place.
 */
public interface CellDragDropListener<T> {
	void onDragMove(Rect dragRect);

	boolean onDrop(T item, int position, Rect dragRect);
}

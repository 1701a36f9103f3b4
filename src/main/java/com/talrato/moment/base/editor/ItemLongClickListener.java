/*
 * Handles a long press on a clip: it first picks the clip, telling the select listener if the pick
 * is new, then posts the lift that hides the cell and starts the drag.
 */
package com.talrato.moment.base.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A long press on a clip picks it and lifts it: the cell hides under an enlarged overlay that
 * follows the finger, from the next message on.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final DynamicListView listView;

	ItemLongClickListener(DynamicListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		listView.dragOffsetX = 0;
		// The press position comes from the last touch-down point, not the position argument; a
		// negative result (no cell under it) leaves the long press unhandled.
		final int pressed = listView.pointToPosition(listView.downX, listView.downY);
		if (pressed < 0) return false;
		Object item = listView.getListAdapter().getItem(pressed);
		// Pressing the clip that is already picked skips the select call and the redraw.
		if (item != listView.draggedItem) {
			listView.draggedItem = item;
			if (listView.editor.cellSelectListener != null) listView.editor.cellSelectListener.onCellSelectChanged(item, true);
			((BaseAdapter) listView.getListAdapter()).notifyDataSetChanged();
		}
		// Posted, so the lift runs on a later message, after the list has handled the data change.
		listView.post(() -> lift(pressed));
		return true;
	}

	private void lift(int position) {
		// Child index is the position minus the first visible one; a cell scrolled out of sight
		// gives null, and no drag starts.
		View cell = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (cell == null) return;
		listView.dragItemId = listView.getListAdapter().getItemId(position);
		listView.editor.overlayDrawable = listView.createDragDrawable(cell);
		cell.setVisibility(View.INVISIBLE);
		listView.dragging = true;
		// Needs dragItemId set above, as the neighbours are found from it.
		listView.updateNeighborIds(listView.dragItemId);
		listView.editor.invalidate();
	}
}

package com.talrato.moment.ui.sticker;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * A list adapter whose rows the user reorders by dragging: StickerTouchCallback reports each step,
 * and the adapter holds the touch helper that its drag handles start drags with.
 */
public interface DraggableAdapter {
	void onItemMove(int fromPosition, int toPosition);

	void onItemDismiss(int position);

	void setTouchHelper(ItemTouchHelper helper);
}

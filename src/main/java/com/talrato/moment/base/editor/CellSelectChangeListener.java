package com.talrato.moment.base.editor;

/**
 * Told when a cell of the editor is picked (selected) or put down (null, false once it is removed).
 */
public interface CellSelectChangeListener<T> {
	void onCellSelectChanged(T item, boolean selected);
}

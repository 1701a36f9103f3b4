package com.talrato.moment.base.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A tap on a clip picks it; a tap on the picked clip puts it down.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final DynamicListView listView;

	ItemClickListener(DynamicListView listView) {
		this.listView = listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = listView.getListAdapter().getItem(position);
		if (listView.editor.cellSelectListener != null && item != null) {
			boolean select = item != listView.draggedItem;
			listView.editor.cellSelectListener.onCellSelectChanged(item, select);
			listView.draggedItem = select ? item : null;
			((BaseAdapter) listView.getListAdapter()).notifyDataSetChanged();
		}
	}
}

/*
 * Serves a sticky-header list of music items. Each row is the base adapter's TextView, relabelled
 * with the item's name and marked selected when it is the page's chosen item. Each header is a
 * TextView with the item's category name. Header ids are the category's index in the headers list,
 * so neighbouring items of one category share one header.
 */
package com.talrato.moment.ui.main.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrato.moment.model.resource.MusicCategory;
import com.talrato.moment.model.resource.MusicItem;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The music tab's tracks under their category headers; the chosen track shows selected.
 */
final class MusicAdapter extends ArrayAdapter<MusicItem> implements StickyListHeadersAdapter {
	private final MusicPage page;
	private final List<MusicCategory> headers;

	MusicAdapter(MusicPage page, List<MusicCategory> headers, List<MusicItem> items) {
		super(page.getActivity(), android.R.layout.simple_list_item_1, items);
		this.page = page;
		this.headers = headers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		MusicItem item = getItem(position);
		view.setText(item.name);
		// The comparison is by reference, so an equal but distinct MusicItem object is not shown
		// as selected.
		view.setSelected(item == page.getSelectedMusic());
		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		view.setText(getItem(position).categoryName);
		return view;
	}

	// The header of a track is its category's place among the headers.
	@Override
	public long getHeaderId(int position) {
		String name = getItem(position).categoryName;
		// For example, headers [Pop, Rock] and an item in Rock give id 1, while a category name
		// matching no header gives -1.
		for (int i = 0; i < headers.size(); i++) if (headers.get(i).name.equals(name)) return i;
		return -1;
	}
}

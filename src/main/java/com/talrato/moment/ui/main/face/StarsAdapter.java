package com.talrato.moment.ui.main.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.base.BaseListAdapter;
import com.talrato.moment.model.resource.StarResource;

import java.util.List;

/**
 * The stars grid: each star's name; a tap fetches its face (the page's click listener reads the
 * star from the cell's tag).
 */
final class StarsAdapter extends BaseListAdapter<StarResource> {
	private final TalratoStarsPage page;

	StarsAdapter(TalratoStarsPage page, Context context, List<StarResource> stars) {
		super(context, stars);
		this.page = page;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		StarResource star = getItem(position);
		view.setText(star.name);
		view.setTag(star);
		view.setOnClickListener(page.clickListener);
		return view;
	}
}

package com.talrato.moment.ui.main.faceeditor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.base.BaseListAdapter;
import com.talrato.moment.base.TalratoFragment;

import java.util.List;

/**
 * The skin colours under the preview (the first, 0, is the photo's own): each a swatch, the picked
 * one selected; a tap picks it and keeps it for the next face.
 */
final class SkinAdapter extends BaseListAdapter<Integer> {
	private final TalratoFragment page;
	private int selected;

	SkinAdapter(Context context, TalratoFragment page, List<Integer> colors) {
		super(context, colors);
		this.page = page;
	}

	void setSelectedPosition(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	void setSelection(int position) {
		setSelectedPosition(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int color = getItem(position);
		if (color != 0) view.setBackgroundColor(context.getResources().getColor(color));
		else view.setBackgroundColor(Color.TRANSPARENT);
		view.setSelected(position == selected);
		view.setOnClickListener(v -> {
			setSelectedPosition(position);
			SkinSettings.setSkin(position);
		});
		return view;
	}
}

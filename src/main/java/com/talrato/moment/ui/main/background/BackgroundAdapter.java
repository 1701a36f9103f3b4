package com.talrato.moment.ui.main.background;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.base.BaseListAdapter;
import com.talrato.moment.model.resource.Background;

import java.util.List;

/**
 * One row of the background tab (the Talrato backgrounds, or the custom ones after NONE and
 * CUSTOM): each cell shows its thumbnail, the page's current background selected. A tap picks it;
 * CUSTOM asks for a new picture from the camera or the gallery.
 */
final class BackgroundAdapter extends BaseListAdapter<Background> {
	private final BackgroundPage page;
	private final Background.Source source;

	BackgroundAdapter(BackgroundPage page, List<Background> items, Background.Source source) {
		super(page.getActivity(), items);
		this.page = page;
		this.source = source;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		Background item = getItem(position);
		if (item == Background.CUSTOM) view.setImageResource(R.drawable.background_custom);
		else if (item == Background.NONE) view.setImageResource(R.drawable.background_none);
		else view.setImageBitmap(BitmapFactory.decodeFile(item.iconName));
		view.setSelected(page.background != null && page.background.source == source && page.background.id == item.id
				&& (source == Background.Source.TALRATO || item.name.equals(page.background.name)));
		view.setOnClickListener(v -> onClick(item));
		return view;
	}

	private void onClick(Background item) {
		if (item != Background.CUSTOM) {
			page.selectBackground(item);
			return;
		}
		new AlertDialog.Builder(page.getActivity())
				.setPositiveButton(R.string.camera, (dialog, which) -> page.startImageSource(which))
				.setNegativeButton(R.string.album, (dialog, which) -> page.startImageSource(which))
				.show();
	}
}

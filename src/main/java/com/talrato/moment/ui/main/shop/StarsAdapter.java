/*
 * Renders each star as a plain TextView showing its name alone once purchased, and otherwise its
 * name and price on two lines.
 */
package com.talrato.moment.ui.main.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.base.BaseListAdapter;
import com.talrato.moment.model.resource.StarResource;

import java.util.List;

/**
 * The shop's stars: each star's name, with its price until it is bought.
 */
final class StarsAdapter extends BaseListAdapter<StarResource> {
	private final ShopTalratoStarsPage page;

	StarsAdapter(ShopTalratoStarsPage page, Context context, List<StarResource> stars) {
		super(context, stars);
		this.page = page;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A TextView convertView is reused; anything else is replaced with a new TextView built
		// from the adapter's inherited context.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		StarResource star = getItem(position);
		// For example, an unbought star named Nova priced 100 shows "Nova\n100".
		view.setText(star.isPurchased ? star.name : star.name + "\n" + star.price);
		return view;
	}
}

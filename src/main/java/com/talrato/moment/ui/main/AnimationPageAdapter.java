/*
 * Flattens the animation categories into one list for a sticky-header view. The constructor walks
 * each category's rows once and stores each row next to its category's index. Each row is drawn as
 * equal-width cells, and headers show the category names. A cell's tap goes to onAnimationClick,
 * which subclasses may override, as they may label.
 */
package com.talrato.moment.ui.main;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.resource.Animation;
import com.talrato.moment.model.resource.ResourceHolder;
import com.talrato.moment.model.resource.ResourceMultiHolder;
import com.talrato.moment.ui.main.shop.ShopPage;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The animation tab: rows of two animations under their category's header. A tap plays the
 * animation on the project; the store item (id -1) opens the shop.
 */
public class AnimationPageAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	protected final AnimationPage page;
	private final List<ResourceHolder<Animation>> rows = new ArrayList<>();
	/**
	 * Runs parallel to rows: headerOfRow.get(p) is the index in categories of the row at position
	 * p.
	 */
	private final List<Integer> headerOfRow = new ArrayList<>();
	private final List<ResourceMultiHolder<Animation>> categories;

	public AnimationPageAdapter(AnimationPage page, List<ResourceMultiHolder<Animation>> categories) {
		this.page = page;
		this.categories = categories;
		// For example, categories of 2 and 3 rows give 5 rows with header ids 0, 0, 1, 1, 1.
		for (int i = 0; i < categories.size(); i++) {
			for (ResourceHolder<Animation> row : categories.get(i)) {
				rows.add(row);
				headerOfRow.add(i);
			}
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public ResourceHolder<Animation> getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built on every call, since rows can hold different numbers of cells. Width
		// 0 with weight 1 splits the row evenly.
		LinearLayout row = new LinearLayout(parent.getContext());
		for (Animation animation : getItem(position)) {
			TextView cell = new TextView(parent.getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setText(label(animation));
			cell.setOnClickListener(v -> onAnimationClick(animation));
			row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		view.setText(categories.get(headerOfRow.get(position)).getName());
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows of the same category return the same id, and that is how the list puts them under
		// one sticky header.
		return headerOfRow.get(position);
	}

	protected String label(Animation animation) {
		return animation.name;
	}

	protected void onAnimationClick(Animation animation) {
		BackgroundSelection project = ((MainPage) page.getParentFragment()).getProject();
		// Without a project there is nothing to play or buy for, so the tap does nothing.
		if (project == null) return;
		if (animation.id == -1) ShopPage.show((TalratoActivity) page.getActivity(), project);
		else project.setAnimationId(animation.id);
	}
}

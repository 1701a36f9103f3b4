package com.talrato.moment.comp.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A button (its hint image) that opens a row of item buttons; a tap on an item runs its listener
 * and closes the row.
 */
public class RayMenu extends LinearLayout {
	private final ImageView hint;
	private final LinearLayout items;

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		hint = new ImageView(context);
		items = new LinearLayout(context);
		items.setVisibility(GONE);
		addView(hint);
		addView(items);
		hint.setOnClickListener(v -> items.setVisibility(items.getVisibility() == VISIBLE ? GONE : VISIBLE));
	}

	public int getItemCount() {
		return items.getChildCount();
	}

	public void addItem(View item, OnClickListener listener) {
		item.setOnClickListener(v -> {
			items.setVisibility(GONE);
			listener.onClick(v);
		});
		items.addView(item);
	}

	public void setHintImageResources(int resId) {
		hint.setImageResource(resId);
	}

	public void setItemImageResources(int index, int resId) {
		View item = items.getChildAt(index);
		if (item instanceof ImageView) ((ImageView) item).setImageResource(resId);
	}
}

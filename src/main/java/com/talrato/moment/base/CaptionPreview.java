/*
 * A TextView whose caption setter also switches its visibility, so the view shows only while it
 * has caption text.
 */
package com.talrato.moment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CaptionPreview extends TextView {

	@SuppressWarnings("unused")
	public CaptionPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("unused")
	public CaptionPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public CaptionPreview(Context context) {
		super(context);
	}

	public final void setCaptionText(String caption) {
		setText(caption);
		// An empty caption makes the view INVISIBLE rather than GONE, so it keeps its layout
		// space. A null caption throws here, after setText has already run.
		setVisibility(caption.isEmpty() ? View.INVISIBLE : View.VISIBLE);
	}
}

/*
 * An ImageButton that routes each listener given to setOnClickListener through
 * ImageButtonClickWrapper.wrap, with a static helper gating listener calls on ClickGuard.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import com.talrato.moment.base.ClickGuard;

public class AdaptedImageButton extends ImageButton {

	public AdaptedImageButton(Context context) {
		super(context);
	}

	public AdaptedImageButton(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}
	
	public AdaptedImageButton(Context context, AttributeSet attrSet, int defStyleAttr) {
		super(context, attrSet, defStyleAttr);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The base class receives the wrapped listener, even when l is null.
		super.setOnClickListener(ImageButtonClickWrapper.wrap(l));
	}
	
	// Forwards the click only while the click guard allows it, then marks it as handled.
	static void dispatchClick(OnClickListener listener, View view) {
		if (ClickGuard.canClick()) {
			if (listener != null)
				listener.onClick(view);
			// Marked even when no listener exists, so a tap with nothing to call still records a
			// click in ClickGuard.
			ClickGuard.markClicked();
		}
	}
}

/*
 * A TextView that wraps every click listener in ClickListenerWrapper, together with this view,
 * before registering it.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TalratoTextView extends TextView {

	public TalratoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TalratoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TalratoTextView(Context context) {
		super(context);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Even a null l is wrapped, so super always gets a non-null listener and Android marks the
		// view clickable.
		super.setOnClickListener(new ClickListenerWrapper(this, l));
	}
}

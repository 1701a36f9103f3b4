package com.talrato.moment.widget.easyview;

import android.content.Context;
import android.widget.TextView;

/**
 * TextView for FreeLayout rows: no padding of its own, the layout sets it.
 */
public class FreeTextView extends TextView {
	public FreeTextView(Context context) {
		super(context);

		setPadding(0, 0, 0, 0);
	}
}

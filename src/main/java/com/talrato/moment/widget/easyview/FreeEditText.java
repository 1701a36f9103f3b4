/*
 * Sizes text from pixel or sp values scaled to screen width, converting pixels to sp through
 * scaledDensity and a fixed 1.3 divisor.
 */
package com.talrato.moment.widget.easyview;

import android.content.Context;
import android.widget.EditText;

public class FreeEditText extends EditText {
	private Context context;

	private float textScale = 1.5f;
	private int picSize = 360;

	public FreeEditText(Context context) {
		super(context);
		this.context = context;

		setPadding(0, 0, 0, 0);
	}

	public void setPicSize(int picSize) {
		this.picSize = picSize;
	}

	public void setTextSizeFitSp(float sp) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// For example, sp 10 on a 1080-pixel-wide screen with picSize 360 gives 10 × 1.5 × 1080 /
		// 360 = 45 pixels before conversion.
		super.setTextSize(toFontSize(sp * textScale * screenWidth / picSize));
	}

	public void setTextSizeFitPx(float px) {
		// One sp is taken off after conversion, which the sp path does not do.
		super.setTextSize(toFontSize(px) - 1);
	}

	public void setTextSizeFitResolution(float px) {
		setTextSizeFitResolution(px, 640);
	}

	public void setTextSizeFitResolution(float px, int baseResolution) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Scales px by screen width over base width, so 20 at base 640 on a 1280-pixel screen
		// becomes 40.
		setTextSizeFitPx(px * screenWidth / baseResolution);
	}

	private float toFontSize(float pixels) {
		return pixels / context.getResources().getDisplayMetrics().scaledDensity / 1.3f;
	}
}

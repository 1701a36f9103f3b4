/*
 * measure names the image after the subtitle's string hash, writes the caption into the subtitle's
 * own spec and hands it to drawText, which sizes a layout, fills the caller's rect and writes the
 * PNG. The path that measure returns is rebuilt from the same folder and name, so the two must
 * stay in step.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.model.TalratoSubtitle;
import com.talrato.moment.model.TextSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a caption as Unity shows it: the text, laid out at most the screen's width in its spec's
 * font, size, color and alignment, into a transparent PNG of the text folder that Unity loads by
 * its name; the rect gets the image's size.
 */
public class TextMeasurer {
	private static final String TAG = TextMeasurer.class.getSimpleName();

	public static class Measurement {
		public final String filename;

		Measurement(String filename) {
			this.filename = filename;
		}
	}

	public static Measurement measure(Context context, TalratoSubtitle subtitle, Rect rect) {
		// Equal subtitle strings give the same name, so drawing one again overwrites its earlier
		// file.
		String name = "subtitle_" + Integer.toHexString(subtitle.toString().hashCode());
		drawText(context, subtitle.spec == null ? null : withText(subtitle.spec, subtitle.caption), name, rect);
		return new Measurement(new File(FileUtils.getFolder("text"), name + ".png").getPath());
	}

	private static TextSpec withText(TextSpec spec, String text) {
		spec.setText(text == null ? "" : text);
		return spec;
	}

	public static void drawText(Context context, TextSpec spec, String textId, Rect rect) {
		// With no spec or context, nothing is drawn and no file is written, but the rect is
		// emptied and measure still returns the path.
		if (spec == null || context == null) {
			rect.set(0, 0, 0, 0);
			return;
		}
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTypeface(spec.getTypeface());
		paint.setColor(spec.getTextColor());
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spec.getTextSize(), context.getResources().getDisplayMetrics()));
		int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		String text = spec.text == null ? "" : spec.text;
		// The widest line's width, capped at the screen width and at least 1 so createBitmap never
		// gets a zero size. For example, a 1500-pixel line on a 1080-pixel screen gives 1080, and
		// the layout wraps it.
		int width = Math.max(1, Math.min(maxWidth, (int) Math.ceil(Layout.getDesiredWidth(text, paint))));
		// Only the horizontal gravity bits count: 5 (right) gives the opposite edge, 3 (left) the
		// normal edge, anything else centered.
		Layout.Alignment align = (spec.getGravity() & 7) == 5 ? Layout.Alignment.ALIGN_OPPOSITE
				: (spec.getGravity() & 7) == 3 ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_CENTER;
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(align).build();
		// The rect is set before the write, so the caller gets the size even when saving the file
		// fails.
		rect.set(0, 0, width, Math.max(1, layout.getHeight()));
		Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));
		File file = new File(FileUtils.getFolder("text"), textId + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Logger2.warn(TAG, "can't write " + file + ": " + e);
		}
		bitmap.recycle();
	}
}

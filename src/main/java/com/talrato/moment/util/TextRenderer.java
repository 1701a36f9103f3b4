/*
 * Lays out the content as wide as the screen, using the alignment, colour and size parsed from a
 * comma-separated style. It draws the layout onto a transparent ARGB bitmap as tall as the text,
 * writes that bitmap as a PNG into the given folder, and returns the content with the file's path
 * and its "width,height" in pixels. The bitmap is released whether or not the write succeeds.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a rich text into a transparent PNG for Unity, in its style (TextStyle.toString:
 * "alignment,#colour,size"), as wide as the screen.
 */
public final class TextRenderer {
	private TextRenderer() {}

	public static RenderedText render(Context context, String content, String style, String dirPath) {
		// The style must have at least three parts, or the parsing below throws; for example
		// "1,#FF0000,16" gives centred, red, 16 sp.
		String[] parts = style.split(",");
		int alignment = Integer.parseInt(parts[0]);
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor(parts[1]));
		// The size is in scaled pixels: 16 at a scaledDensity of 2.0 gives 32 px text.
		paint.setTextSize(Integer.parseInt(parts[2]) * context.getResources().getDisplayMetrics().scaledDensity);

		int width = context.getResources().getDisplayMetrics().widthPixels;
		// 0 is normal alignment, 1 is centred, and any other value is opposite.
		Layout.Alignment align = alignment == 0 ? Layout.Alignment.ALIGN_NORMAL : alignment == 1 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE;
		StaticLayout layout = new StaticLayout(content, paint, width, align, 1f, 0f, false);
		// createBitmap rejects a zero height, so the bitmap is at least one pixel tall.
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));

		// The millisecond timestamp keeps each render in a new file.
		File file = new File(dirPath, "richtext_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The size string is, for example, "1080,64".
			return new RenderedText(content, file.getPath(), bitmap.getWidth() + "," + bitmap.getHeight());
		} catch (IOException e) {
			// If the file can't be opened or written, this returns the content with an empty path
			// and no size.
			return new RenderedText(content, "");
		} finally {
			// This runs after either return; the PNG has already been written by then.
			bitmap.recycle();
		}
	}
}

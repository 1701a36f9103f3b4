/*
 * Caption field limited to lineLimit lines, two by default. The parent constructors call the
 * overridden setupListeners, so this class's own watcher and layout listener replace the parent's.
 * When focus is lost, text made only of whitespace is cleared. The modified flag is then reset
 * unless the text is non-empty and differs from caption.
 */
package com.talrato.moment.base.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

public class CaptionEditText extends BackableEditText {
	private static final String TAG = CaptionEditText.class.getSimpleName();

	int lineLimit = 2;
	String caption;
	boolean modified;

	// keeps only the first lineLimit lines of the text
	static void trimToLineLimit(CaptionEditText text) {
		int lineStart = text.getLayout().getLineStart(0);
		int lineEnd = text.getLayout().getLineEnd(text.lineLimit - 1);
		// As in the parent trim, lineEnd - 1 drops the final character of the last kept line.
		CharSequence sequence = text.getText().subSequence(lineStart, lineEnd - 1);
		text.setText(sequence);
		text.post(new CaptionTrimPostTask(text, sequence));
	}

	public CaptionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaptionEditText(Context context) {
		super(context);
	}

	@Override
	protected final void setupListeners() {
		addTextChangedListener(new CaptionTextWatcher(this));
		getViewTreeObserver().addOnGlobalLayoutListener(new CaptionLayoutListener(this));
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// lose focus, then reset the flags
		if (!focused) {
			String text = this.getText().toString();
			// A blank-only value such as three spaces is cleared. An empty string does not match,
			// because the pattern needs at least one whitespace character.
			if (text.matches("\\s{1,}")) { // check empty(all blanks)
				setText("");
			} else if (!getText().toString().isEmpty() && !caption.equals(text)) {
				return;
			}
			modified = false;
		}
	}
}

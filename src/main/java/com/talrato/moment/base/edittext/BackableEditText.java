/*
 * EditText that lets a back-key release pass through before the input method sees it, and can cut
 * its text down to maxLines lines. Both constructors call setupListeners, which registers a text
 * watcher and a global-layout listener that each receive this view. trimToMaxLines raises the
 * shared trimming flag before it replaces the text, and finishTrimming lowers it again.
 */
package com.talrato.moment.base.edittext;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackableEditText extends EditText {
	private static final String TAG = BackableEditText.class.getSimpleName();

	FallbackListener fallbackListener;
	int maxLines = Integer.MAX_VALUE;
	boolean trimming = false;

	// keeps only the first maxLines lines of the text
	static void trimToMaxLines(BackableEditText text) {
		int lineStart = text.getLayout().getLineStart(0);
		int lineEnd = text.getLayout().getLineEnd(text.maxLines - 1);
		if (text.maxLines > 1 && lineEnd >= lineStart) {
			Editable editable = text.getText();
			// Steps back one character, so the last character of the last kept line is left out of
			// the new text.
			lineEnd--;
			CharSequence sequence = editable.subSequence(lineStart, lineEnd);
			// Raised before setText and lowered by finishTrimming, so it reads true while the
			// shortened text is being applied.
			text.trimming = true;
			text.setText(sequence);
			text.post(new TrimPostTask(text, sequence));
		}
	}

	static boolean finishTrimming(BackableEditText text) {
		text.trimming = false;
		return false;
	}

	public BackableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListeners();
	}

	public BackableEditText(Context context) {
		super(context);
		setupListeners();
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// back key release is left unhandled, everything else is dispatched directly
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// Returning false leaves a back-key release to the default pre-IME handling; every
			// other key is dispatched straight to this view.
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	protected void setupListeners() {
		addTextChangedListener(new TextChangeWatcher(this));
		getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
	}

	public void setOnFallbackListener(FallbackListener l) {
		fallbackListener = l;
	}
}

/*
 * An EditText that limits its text to the number of lines that fit in its height. A global layout
 * listener recomputes that limit from the height and line height, then trims. A text watcher trims
 * after any edit that exceeds the limit, shows a toast and reports the text to a FallbackListener.
 * Both listeners are registered on attach and removed on detach. suppressCallback lets the
 * listener tell apart reports caused by trimming.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.talrato.moment.R;
import com.talrato.moment.util.ToastUtils;

public class SubtitleEditText extends EditText {

    private static final String TAG = SubtitleEditText.class.getSimpleName();
    
    /**
     * Until the first layout pass this is Integer.MAX_VALUE, so no trimming happens.
     */
    private int maxLines = Integer.MAX_VALUE;
    private FallbackListener fallbackListener;
    /**
     * This is set just before trimToMaxLines calls setText, so the next report carries true. It is
     * cleared after that report.
     */
    private boolean suppressCallback = false;
    
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = 
    		new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					updateMaxLines();
				}
			};
    private final TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Trimming calls setText, which re-enters this watcher with the new text. If the text
			// was replaced, this outer call stops instead of reporting the old Editable. When no
			// trim happened, the text is reported as usual.
			if (getLineCount() > maxLines) {
	            trimToMaxLines();
	            ToastUtils.showToast(getContext(), R.string.too_wordy);
	            if (getText() != s) {
	            	return;
	            }
			}
			
			if (fallbackListener != null) {
				fallbackListener.onTextEdited(s.toString(), suppressCallback);
				// Resetting here means only the first report after a trim is flagged.
				suppressCallback = false;
			}
		}
	};

    public SubtitleEditText(Context context) {
    	
        super(context);
    }

    public SubtitleEditText(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
    }

    final void updateMaxLines() {
    	
    	// This uses integer division. Example: a height of 300px with a line height of 48 gives 6
    	// lines.
    	maxLines = getHeight() / getLineHeight();
    	
    	if (getLineCount() > maxLines)
    		trimToMaxLines();
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    	
    	// Back key release returns false, so it is not consumed here. Back press reaches the view's
    	// key listener before the input method.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
    		return false;
    	}
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		return super.dispatchKeyEvent(event);
    	}
    	return super.onKeyPreIme(keyCode, event);
    }
    
    @Override
    protected void onAttachedToWindow() {
    	
        super.onAttachedToWindow();
        // Registering here and removing in onDetachedFromWindow adds each listener once per
        // attachment.
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        this.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        this.removeTextChangedListener(textWatcher);
    }
    
    private void trimToMaxLines() {
    	
        int start = getLayout().getLineStart(0);
        int end   = getLayout().getLineEnd(maxLines - 1);
        
        if (maxLines > 1 && end >= start) {
            final CharSequence trimmed = getText().subSequence(start, end - 1);
            suppressCallback = true;
            setText(trimmed);
            // The selection is set after the current call finishes, once setText has taken effect.
            post(new Runnable() {
    			
    			@Override
    			public void run() {
    				// place the cursor at the end of the trimmed text
    				moveCursorToEnd(trimmed);
    			}
    		});
        }
    }
    
    final void moveCursorToEnd(CharSequence trimmed) {
		setSelection(trimmed.length());
	}

	public void setOnFallbackListener(FallbackListener listener) {
    	fallbackListener = listener;
    }
	
	/**
	 * text is the full current text. suppressCallback is true when the change came from trimming.
	 */
	public interface FallbackListener {
		void onTextEdited(String text, boolean suppressCallback);
	}
}

/*
 * An EditText that reports the IME Done action and a Back key release to one optional
 * OnEditListener, as onEditDone and onEditCancel. Without a listener both paths fall through to
 * normal EditText handling.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class AdaptedEditText extends EditText {

	public AdaptedEditText(Context context) {
		super(context);
	}
	
	public AdaptedEditText(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}
	
	public AdaptedEditText(Context context, AttributeSet attrSet, int defStyle) {
		super(context, attrSet, defStyle);
	}
	
	@Override
	public void onEditorAction(int actionCode) {
		if (actionCode == EditorInfo.IME_ACTION_DONE) {
			if (editListener != null) editListener.onEditDone(this);
		}
		// Runs for every action code, Done included, after the listener, so the default IME
		// handling is kept.
		super.onEditorAction(actionCode);
	}

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    boolean ret;
    // Back key release is consumed only when a listener is set
    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && editListener != null) {
    	editListener.onEditCancel(this);
  		// Only the release is intercepted; the Back press itself still reaches super.onKeyPreIme.
  		ret = true;
  	} else {
  		ret = super.onKeyPreIme(keyCode, event);
  	}
    return ret;
  }

  /**
   * Null until set; a new call replaces the previous listener, and setting null turns both
   * callbacks off.
   */
  private OnEditListener editListener;
  public void setOnEditListener(OnEditListener l) {
  	editListener = l;
  }
  public interface OnEditListener {
  	public void onEditDone(EditText view);
  	public void onEditCancel(EditText view) ;
  }
}

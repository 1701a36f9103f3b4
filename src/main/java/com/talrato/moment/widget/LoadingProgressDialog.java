package com.talrato.moment.widget;

import android.app.Dialog;
import android.widget.Button;

import butterknife.BindView;

import com.talrato.moment.R;

public class LoadingProgressDialog extends Dialog {

	/**
	 * Set by LoadingProgressDialog_ViewBinding and cleared again by its unbind().
	 */
	@BindView(R.id.progressbar) ProgressWheel mWheel;
	@BindView(R.id.loading_button_cancel) Button mCancelButton;
	
	protected LoadingProgressDialog() {
		super(null);
	}
}

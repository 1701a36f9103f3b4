package com.talrato.moment.widget;

import android.app.Dialog;
import android.content.Context;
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

	/** The dialog of a long job: its wheel shows the part done, its cancel button cancels it. */
	public LoadingProgressDialog(Context context) {
		super(context, R.style.Widget_Dialog);
		setContentView(R.layout.loading_progress_dialog);
		new LoadingProgressDialog_ViewBinding(this, getWindow().getDecorView());
		mCancelButton.setOnClickListener(v -> cancel());
	}

	/** The part done, in percent (told from the job's thread). */
	public void updateProgress(int percent) {
		mWheel.post(() -> mWheel.setProgress(percent * 360 / 100));
	}
}

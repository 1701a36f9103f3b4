/*
 * Video recorder bar: a progress strip grows with progress, and a forward button rides at its
 * right end. The layout is only inflated in onFinishInflate. For that reason the constructor uses
 * the parent setters for attribute values, and the overridden setProgress and setState need the
 * inflated views. setProgress also drives state: progress 0 returns to IDLE, and reaching
 * maxProgress moves to FINISHED. setState shows or hides the button and strip for IDLE and
 * RECORDING, and posts the state unless told not to.
 */
package com.talrato.moment.base.recorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.talrato.moment.R;
import com.talrato.moment.util.ScreenUtil;

public class TalratoVideoRecorder extends AbstractRecorder {
	public static final String TAG = TalratoVideoRecorder.class.getSimpleName();
	
	CancelListener cancelListener;
	ForwardListener forwardListener;
	
	private View progressBar;
	private Button forwardButton;
	private int forwardAvailableProgress;
	private int forwardButtonStartMargin;

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Clicks go to the progress strip, not to this layout.
		progressBar.setOnClickListener(l);
	}

	public TalratoVideoRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			// The super versions are called because forwardButton is not inflated yet.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TalratoVideoRecorder);
			if (a.hasValue(R.styleable.TalratoVideoRecorder_recorderProgress))
				super.setProgress(a.getInteger(R.styleable.TalratoVideoRecorder_recorderProgress, 0));
			if (a.hasValue(R.styleable.TalratoVideoRecorder_recorderMaxProgress))
				super.setMaxProgress(a.getInteger(R.styleable.TalratoVideoRecorder_recorderMaxProgress, 100));
			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		inflate(getContext(), R.layout.talrato_video_recorder, this);
		progressBar = findViewById(R.id.video_recorder_view_progress_bar);
		findViewById(R.id.video_recorder_button_cancel).setOnClickListener(new CancelClickListener(this));
		forwardButton = (Button)findViewById(R.id.video_recorder_button_forward);
		forwardButton.setOnClickListener(new ForwardClickListener(this));
		// The button's initial left margin from the layout is kept as the base offset added to the
		// progress width.
		forwardButtonStartMargin = ((MarginLayoutParams) forwardButton.getLayoutParams()).leftMargin;
	}

	@Override
	public void setProgress(float progress) {
		if (width == 0)
			width = ScreenUtil.getDimenPx(getContext(), R.dimen.talrato_video_recorder_width);
		super.setProgress(progress);
		boolean ready = isForwardAvailable();
		forwardButton.setEnabled(ready);
		forwardButton.setBackgroundResource(ready ? R.drawable.selector_btn_forward : R.drawable.record_head);
		MarginLayoutParams lp = (MarginLayoutParams)forwardButton.getLayoutParams();
		// Example: a progress width of 360 and a start margin of 16 put the button's left edge at
		// 376.
		lp.leftMargin = getProgressWidth() + forwardButtonStartMargin;
		forwardButton.setLayoutParams(lp);
		// handle state update in general
		if (progress == 0 && !isIdle())
			setState(State.IDLE);
		else if (progress >= maxProgress && !isFinished())
			setState(State.FINISHED);
	}

	@Override
	public void setState(State state) { // default setState will dispatch state change
		// The one-argument form always dispatches. Call setState(state, false) to change state
		// without notifying the listener.
		setState(state, true);
	}

	public void setState(State state, boolean dispatch) {
		super.setState(state);
		// Only IDLE and RECORDING change visibility. PREPARED, PAUSED and FINISHED leave the views
		// as they are.
		switch (state) {
		case IDLE:
			forwardButton.setVisibility(View.GONE);
			findViewById(R.id.video_recorder_view_progress_bar).setVisibility(View.GONE);
			break;
		case RECORDING:
			forwardButton.setVisibility(View.VISIBLE);
			findViewById(R.id.video_recorder_view_progress_bar).setVisibility(View.VISIBLE);
			break;
		}
		if (dispatch) dispatchState(state);
	}
	
	/** The tips' name for pauseRecording. */
	public final void pause() {
		pauseRecording();
	}

	public void setForwardAvailableProgress(int minProgress) {
		this.forwardAvailableProgress = minProgress;
	}
	
	public final boolean isForwardAvailable() {		
		// Compares the float progress with the int threshold. The threshold stays 0 until
		// setForwardAvailableProgress is called.
		return progress >= forwardAvailableProgress; 
	}
	
	public final int getForwardMargin() {
		return ((MarginLayoutParams) forwardButton.getLayoutParams()).leftMargin;
	}

	public final void updateForwardButton() {
		post(new ForwardUpdater(this));
	}
	
	public final void toggleRecording() {
		// IDLE starts recording, and RECORDING and PAUSED swap with each other. PREPARED and
		// FINISHED do nothing here.
		switch (getState()) {
		case IDLE:
			setState(State.RECORDING);
			break; 
		case RECORDING:
			setState(State.PAUSED);
			break;
		case PAUSED: // resume recording
			setState(State.RECORDING);
			break;
		}
	}
	
	public void setOnForwardListener(ForwardListener l) {
		forwardListener = l;
	}

	public void setOnCancelListener(CancelListener l) {
		cancelListener = l;
	}
}

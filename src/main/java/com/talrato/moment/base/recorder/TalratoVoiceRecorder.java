/*
 * Voice recorder panel that rearranges a record area, a record button, status text, a control
 * button and a progress strip according to state. onFinishInflate looks up the views. Each attach
 * to a window sets width to the screen width and calls reset, which restores the idle look and the
 * idle click handlers. setState redraws for PREPARED, RECORDING and FINISHED, then posts every
 * state, including the others, to the listener. RECORDING starts the progress ticker; FINISHED
 * zeroes progress and stops the ticker.
 */
package com.talrato.moment.base.recorder;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.TransitionUtil;

public class TalratoVoiceRecorder extends AbstractRecorder {
	private static final String TAG = TalratoVoiceRecorder.class.getSimpleName();
	
	View prepareView;
	private Button recordButton;
	private Button controlButton;
	private TextView statusText;
	private View progressView;
	private View recordArea;

	public TalratoVoiceRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		inflate(getContext(), R.layout.talrato_voice_recorder, this);
		recordArea = findViewById(R.id.voice_recorder_view_record);
		prepareView = findViewById(R.id.voice_recorder_view_prepare);
		statusText = (TextView)findViewById(R.id.voice_recorder_textview_status);
		recordButton = (Button)findViewById(R.id.voice_recorder_button_record);
		controlButton = (Button)findViewById(R.id.voice_recorder_button_ctrl);
		progressView = findViewById(R.id.voice_recorder_view_progress);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		width = ScreenUtil.getScreenWidth(getContext());
		// Because reset runs on every attach, a reattached recorder always comes back in the idle
		// look.
		reset(); // initialize state
	}

	@Override
	public void setState(State state) {
		// The parent only stores the state; the view changes below depend on it.
		super.setState(state);
		switch (state) {
		case PREPARED:
			recordArea.setOnClickListener(new PrepareClickListener(this));
			recordButton.setVisibility(View.GONE);
			statusText.setText(R.string.tap_to_record);
			statusText.setVisibility(View.VISIBLE);
			// Runs the alpha_fade animation on the prepare view, with a listener bound to this
			// recorder.
			TransitionUtil.animate(prepareView, R.anim.alpha_fade, new PrepareAnimationListener(this), null);
			break;
		case RECORDING:
			prepareView.clearAnimation();
			prepareView.setVisibility(View.GONE);
			recordArea.setBackgroundColor(getResources().getColor(R.color.voice_recorder_recording_background));
			recordArea.setOnClickListener(new RecordClickListener(this));
			statusText.setText(R.string.voice_recording); // no color change
			controlButton.setVisibility(View.VISIBLE);
			controlButton.setBackgroundResource(R.drawable.selector_btn_voice_record_stop);
			
			startTicking();

			break;
		case FINISHED:
			// Progress drops to 0 and the ticker is removed as soon as recording finishes.
			setProgress(0);
			stopTicking();
			
			recordArea.setBackgroundColor(getResources().getColor(R.color.voice_recorder_recorded_background));
			recordArea.setOnClickListener(null);
			RelativeLayout.LayoutParams lp = (LayoutParams) recordButton.getLayoutParams();
			// addRule with 0 removes the rule, so the record button no longer sits centered and
			// can sit beside the status text.
			lp.addRule(CENTER_HORIZONTAL, 0);
			recordButton.setLayoutParams(lp); 
			
			recordButton.setVisibility(View.VISIBLE);
			recordButton.setBackgroundResource(R.drawable.icon_voice_record_green);
			lp = (LayoutParams) statusText.getLayoutParams();
			// The status text changes from centered in the parent to vertically centered, to the
			// right of the record button.
			lp.addRule(CENTER_IN_PARENT, 0);
			lp.addRule(CENTER_VERTICAL);
			lp.addRule(RIGHT_OF, R.id.voice_recorder_button_record);
			statusText.setLayoutParams(lp); 
			statusText.setText(R.string.voice_recorded);
			statusText.setTextColor(getResources().getColor(R.color.voice_recorder_recorded_text));
			controlButton.setBackgroundResource(R.drawable.selector_btn_voice_record_delete);
			break;
		}
		
		// Reached for every state, including IDLE and PAUSED, which change no views here.
		dispatchState(state);
	}
	
	@Override
	public void setProgress(float progress) {
		super.setProgress(progress);
		ViewGroup.LayoutParams lp = progressView.getLayoutParams();
		lp.width = getProgressWidth();
		progressView.setLayoutParams(lp);
		// A new control click listener is set on every progress update, including the
		// setProgress(0) made by reset.
		controlButton.setOnClickListener(new CtrlClickListener(this)); // just keep updated
	}
	
	/** The tips' name for reset. */
	public final void resetRecording() {
		reset();
	}

	@Override
	public final void reset() {
		// The parent sets IDLE through this class's setState, which dispatches IDLE. It also
		// zeroes the strip through setProgress and stops the ticker, all before the views below
		// are restored.
		super.reset();	
		prepareView.clearAnimation();
		prepareView.setVisibility(View.GONE);
		recordArea.setEnabled(true);
		recordArea.setBackgroundResource(R.drawable.selector_btn_voice_record);
		recordArea.setOnClickListener(new ResetRecordClickListener(this));
		RelativeLayout.LayoutParams lp = (LayoutParams) recordButton.getLayoutParams();
		lp.addRule(CENTER_HORIZONTAL);
		recordButton.setLayoutParams(lp); 
		recordButton.setEnabled(true);
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setBackgroundResource(R.drawable.icon_voice_record_white);
		recordButton.setOnClickListener(new ResetRecordButtonListener(this));
		lp = (LayoutParams) statusText.getLayoutParams();
		// Undoes the FINISHED layout: the text is centered in the parent again, and the
		// vertical-center and right-of rules are removed.
		lp.addRule(CENTER_IN_PARENT);
		lp.addRule(CENTER_VERTICAL, 0);
		lp.addRule(RIGHT_OF, 0);
		statusText.setLayoutParams(lp); 
		statusText.setTextColor(Color.WHITE);
		statusText.setVisibility(View.GONE);
		controlButton.setVisibility(View.GONE);
	}
}

/*
 * Base layout for recorder widgets, holding a Recorder.State plus a float progress. The transition
 * methods move only between allowed states: idle or prepared to recording, recording and paused
 * back and forth, and either of those to finished. Every transition goes through setState, which
 * subclasses override. Progress changes are posted to each listener on the view's message queue.
 * getProgressWidth scales progress to pixels using width, which each subclass fills in.
 */
package com.talrato.moment.base.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRecorder extends RelativeLayout implements Recorder {
	State state = State.IDLE;
	StateChangeListener stateListener;
	
	private List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
	
	/**
	 * Posted 100 ms after startTicking is called; stopTicking removes it from the queue.
	 */
	private final Runnable progressTicker = new ProgressTicker(this);

	int width; // ! width should be set by each view (they have different size)
	protected int maxProgress = 100;
	
	protected float progress;
	float progressStep = .1f;
	
	public AbstractRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnStateChangeListener(StateChangeListener l) {
		stateListener = l;
	}
	
	public final void addProgressListener(ProgressListener l) {
		progressListeners.add(l);
	}
	
	public final void removeProgressListener(ProgressListener l) {
		progressListeners.remove(l);
	}
	
	final void startTicking() {
		postDelayed(progressTicker, 100);
	}
	
	final void stopTicking() {
		removeCallbacks(progressTicker);
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
		// Each listener gets its own posted task, so listeners are notified after this call
		// returns.
		if (this.progressListeners != null)
			for (ProgressListener l : this.progressListeners)
				post(new ProgressNotifier(this, l, progress));
	}
	
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
	
	public final int getMaxProgress() {
		return maxProgress;
	}
	
	public final int getProgressWidth() {
		// Example: width 720, progress 50 and maxProgress 100 give 360 pixels. The float result is
		// truncated to an int.
		return (int)(width * progress / maxProgress);
	}
	
	public final State getState() {
		return state;
	}
	
	public void setState(State state) {
		this.state = state;
	}
	
	public void setVisibility(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void reset() {
		// Goes through setState, so a subclass override of setState also runs during reset.
		setState(State.IDLE);
		setProgress(0);
		stopTicking();
	}
	
	// go from prepared or idle to recording
	public final void startRecording() {
		if (state == State.PREPARED || state == State.IDLE)
			setState(State.RECORDING);
	}
	
	public final void resumeRecording() {
		if (state == State.PAUSED)
			setState(State.RECORDING);
	}
	
	// go from recording to paused
	public final void pauseRecording() {
		if (state == State.RECORDING)
			setState(State.PAUSED);
	}
	
	// go from recording or paused to finished
	public final void finishRecording() {
		if (state == State.RECORDING || state == State.PAUSED)
			setState(State.FINISHED);
	}
	
	public final void prepareRecording() {
		if (state == State.IDLE)
			setState(State.PREPARED);
	}
	
	public final boolean isIdle() {
		return state == State.IDLE;
	}
	
	public final boolean isPrepared() {
		return state == State.PREPARED;
	}
	
	public final boolean isFinished() {
		return state == State.FINISHED;
	}

	public final boolean isRecording() {
		return state == State.RECORDING;
	}

	public final boolean isPaused() {
		return state == State.PAUSED;
	}
	
	protected final void dispatchState(State state) {
		// The notification is posted, so listeners hear of the state on a later pass of the
		// message queue.
		post(new StateNotifier(this, state));
	}
}

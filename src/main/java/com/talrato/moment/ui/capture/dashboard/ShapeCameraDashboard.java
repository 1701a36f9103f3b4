/*
 * Camera dashboard whose mask view shows a fixed shape, given at construction, and whose shutter
 * button takes a still picture. After capture it stores the metadata on CaptureActivity and calls
 * showVideoTrimming with 1. A capture reported as too short is cancelled, with takePicture handed
 * over as the follow-up action.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.ui.capture.CaptureActivity;
import com.talrato.moment.ui.capture.MediaMetadata;

@SuppressLint("ValidFragment")
public class ShapeCameraDashboard extends BaseCameraDashboard {
	/**
	 * Final and set only by the constructor; it is passed to the mask view in onViewCreated.
	 */
	private final int shape;
	@BindView(R.id.button_shutter) ImageButton shutterButton;

	public ShapeCameraDashboard(int shape) {
		super();

		this.shape = shape;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.bg_dashboard_camera_for_profile;
	}

	@Override
	public int getIdleColor() {
		// Idle and active colors are the same purple, so the dashboard does not change color
		// between states.
		return ContextCompat.getColor(ApplicationLoader.appContext, R.color.purple);
	}

	@Override
	public int getActiveColor() {
		return ContextCompat.getColor(ApplicationLoader.appContext, R.color.purple);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		maskView.setVisibility(View.VISIBLE);
		maskView.setShape(shape);
		shutterButton.setOnClickListener(v -> onReciprocalClick(v));
	}

	private void onReciprocalClick(View view) {
		takePicture();
	}

	@Override
	protected void onRecordFinished(Uri uri, MediaMetadata metadata) {
		super.onRecordFinished(uri, metadata);

		// The host must be a CaptureActivity, or this cast throws.
		CaptureActivity activity = (CaptureActivity)getActivity();
		activity.currentMetadata = metadata;
		activity.showVideoTrimming(1, metadata);
	}

	@Override
	protected void onRecordTooShort() {
		cancelRecord((Action) this::takePicture);
	}

	@Override
	public void setActionBarVisible(boolean visible) {
		super.setActionBarVisible(visible);

		// The shutter button is hidden and shown together with the action bar.
		shutterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}

/*
 * Base fragment for the camera capture screen. It opens the camera through CameraController,
 * scales the preview to fill the TextureView, and drives video recording from the record button,
 * with an optional 5-second countdown before recording starts. A recording moves from startRecord
 * through RecordStartTask and the record timer to stopRecord or cancelRecord. A finished clip is
 * copied by CopyVideoTask and handed to onRecordFinished, and a failed stop falls back to
 * takePicture. Countdown and progress values travel as local broadcasts that eventReceiver turns
 * into view changes. CameraTouchListener shares touchMode and the bound views for focus and zoom.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.rastermill.FrameSequenceImageView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.capture.CameraController;
import com.talrato.moment.ui.capture.CaptureActivity;
import com.talrato.moment.ui.capture.CaptureFragment;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.ui.capture.sizing.CameraSizeSelector;
import com.talrato.moment.ui.capture.widget.CameraRecordButton;
import com.talrato.moment.ui.capture.widget.CameraTextureView;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CountDownTimer2;
import com.talrato.moment.util.DeviceUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.VerticalBrightnessBar;
import com.talrato.moment.widget.color.MaskView;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * Subclasses supply the idle and active progress colours and may override canCancelRecord and the
 * onRecord hooks; the fragment itself is the record button's action and state listener.
 */
@SuppressWarnings("ConstantConditions")
public abstract class BaseCameraDashboard extends CaptureFragment implements CameraRecordButton.OnActionListener, CameraRecordButton.OnRecordStateListener {

    protected static final String TAG = "BaseCameraDashboard";

    @BindView(R.id.texture_view) CameraTextureView textureView;
    /**
     * Created in code by createBrightnessBar rather than bound, and shown or hidden by
     * CameraTouchListener.
     */
    VerticalBrightnessBar brightnessBar;
    @BindView(R.id.button_flip) ImageButton flipButton;
    @BindView(R.id.button_reciprocal) ImageButton reciprocalButton;
    @BindView(R.id.button_flash) ImageButton flashButton;
    @BindView(R.id.textview_countdown) TextView countDownTextView;
    @BindView(R.id.button_back) ImageButton backButton;
    @BindView(R.id.record) View recordView;
    @BindView(R.id.button_record) CameraRecordButton recordButton;
    @BindView(R.id.mask_view) MaskView maskView;
    @BindView(R.id.action_bar) View actionBar;
    @BindView(R.id.popin_users_layout) RelativeLayout nearbyUsersLayout;
    @BindView(R.id.popin_users_scroll_layout) HorizontalScrollView nearbyUsersScrollLayout;
    @BindView(R.id.dashboard) RelativeLayout dashboardLayout;
    /**
     * Focus animation view, created in createFocusMark and moved to each tap point by
     * CameraTouchListener.
     */
    FrameSequenceImageView focusMarkView;

    /**
     * Null until openCamera runs, which needs the camera permission and cameraEnabled; most
     * methods return early while it is null.
     */
    CameraController cameraController;

    private boolean cameraPermitted;
    /**
     * Read by RecordStartTask when it asks the controller to record, deciding whether sound is
     * requested.
     */
    public boolean audioPermitted;
    /**
     * When false, openCamera returns at once and the controller stays null.
     */
    public boolean cameraEnabled = true;
    /**
     * Set when onStop disconnects the camera, so that the next onStart reconnects it.
     */
    private boolean needsRestart;
    /**
     * Last seen configuration orientation; it starts at 0, so the first orientation reported
     * counts as a change.
     */
    private int orientation;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CountDownTimer countDownTimer;
    private boolean countingDown;
    /**
     * Time the controller started recording, or 0 while the start is still pending; cancelRecord
     * uses it to choose how to stop.
     */
    private long recordStartTime;
    private boolean recording;
    /**
     * Milliseconds measured by the record timer's ticks, compared with minVideoDurationMs to
     * decide whether a clip is long enough.
     */
    private long recordedDuration;
    private CountDownTimer2 recordTimer;
    /**
     * Flash mode that was swapped for torch during recording; restoreFlashMode puts it back and
     * clears it, and it is null when nothing was swapped.
     */
    private String flashModeBeforeRecord;
    private long minVideoDurationMs;
    private boolean actionBarVisible = true;
    /**
     * Gesture state written by CameraTouchListener: 0 idle, 1 one-finger drag, 2 pinch.
     */
    int touchMode = 0;
    /**
     * A positive value turns on the countdown before recording; the saved copy is restored when a
     * countdown is cancelled.
     */
    private int reciprocalDuration;
    private int savedReciprocalDuration;

    TextView messageView;

    /**
     * Turns local broadcasts from the countdown and record timers into view changes. It is
     * registered in onAttach and removed in onDetach. Recording progress arrives on a 0–400 scale.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "event_video_recording":
                    recordButton.setProgress(intent.getIntExtra("data", 0));
                    break;
                case "event_countdown_timer_start":
                    countDownTextView.setText(String.valueOf(intent.getIntExtra("data", 0)));
                    countDownTextView.setVisibility(View.VISIBLE);
                    break;
                case "event_countdown_timer_stop":
                    countDownTextView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds half a second to the configured minimum, so a resource value of 2 gives (2 + 0.5) ×
        // 1000 = 2500 ms.
        minVideoDurationMs = (long) ((getResources().getInteger(R.integer.min_video_duration_sec) + 0.5f) * 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyStatusBarOffset(actionBar, true);

        maskView.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(this::onBackClick);
        reciprocalButton.setOnClickListener(this::onReciprocalClick);
        flashButton.setOnClickListener(this::toggleFlash);
        flipButton.setOnClickListener(this::onFlipClick);
        flipButton.setVisibility(DeviceUtils.isNexus7() ? View.GONE : View.VISIBLE);
        recordButton.setProgressResource(R.drawable.camera_record_progressbar);
        recordButton.setOnActionListener(this);
        recordButton.setOnRecordStateListener(this);

        // The camera opens only if its permission is already granted.
        if (PermissionRequest.isGranted(getContext(), Manifest.permission.CAMERA)) {
            cameraPermitted = true;
            openCamera();
        }
        if (PermissionRequest.isGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {
            audioPermitted = true;
        }

        // Both views are created before the touch listener is attached, so CameraTouchListener
        // always finds them.
        createFocusMark();
        createBrightnessBar();

        setupTouchListener();
    }

    private void onBackClick(View v) {
        consumesBackPress();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            // Only a real change re-applies the display orientation on the controller.
            if (cameraController != null) cameraController.updateDisplayOrientation();
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The three events eventReceiver handles are received for as long as the fragment is
        // attached.
        LocalBroadcasts.register(context, eventReceiver, "event_video_recording",
                "event_countdown_timer_start", "event_countdown_timer_stop");
    }

    @Override public void onDetach() {
        super.onDetach();
        LocalBroadcasts.unregister(getContext(), eventReceiver);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Drops every callback queued through postOnMainThread and postDelayed, including a
        // delayed stop from cancelRecord, so none of them runs after the views are gone.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override public void onStart() {
        super.onStart();
        AnalyticsHelper.setCurrentScreen("Studio_Camera");
        // Reconnects only after onStop disconnected; the connect is posted to the texture view's
        // queue rather than run inline.
        if (cameraPermitted && cameraController != null && needsRestart) {
            textureView.post(this::startCamera);
            needsRestart = false;
        }
    }

    private void startCamera() {
        cameraController.connect(getContext(), null);
    }

    @Override public void onStop() {
        super.onStop();
        // Cancelling the countdown restores the saved reciprocal duration, and the reciprocal
        // button is then re-synced to that value.
        if (countingDown) cancelCountdown();

        boolean reciprocal = reciprocalDuration > 0;
        reciprocalButton.setSelected(reciprocal);
        reciprocalButton.setImageResource(reciprocal ? R.drawable.reciprocal_5s_icon : R.drawable.reciprocal_off_icon);

        // An active recording is discarded, not saved, when the fragment stops.
        if (recording) cancelRecord(null);

        if (cameraController != null) {
            cameraController.disconnect();
            needsRestart = true;
        }
    }

    /**
     * While the fragment is added, the press is always consumed: a running countdown is cancelled
     * and the screen stays; otherwise the gesture listener is removed and the capture flow or
     * activity is closed.
     */
    @Override public boolean consumesBackPress() {
        if (isAdded()) {
            if (countingDown) {
                cancelCountdown();
            } else {
                AnalyticsHelper.logEventWithLabel("Studio", "Close", "Camera");

                // Removing the touch listener stops focus and zoom gestures while the screen
                // closes.
                textureView.setOnTouchListener(null);
                if (getActivity() instanceof CaptureActivity) {
                    ((CaptureActivity) getActivity()).finishCapture();
                } else {
                    getActivity().finish();
                }
            }
            return true;
        }
        return super.consumesBackPress();
    }

    //***** Record control
    @Override public void onActionTriggered() {
        Logger.warn(TAG, "onRecordClick { recording: " + recording
                + ", counting_down: " + countingDown
                + ", counting_down_duration: " + reciprocalDuration
                + " }");
        // The checks run in this order, so one button stops a recording, cancels a countdown, or
        // starts recording with or without a countdown.
        if (recording) stopRecord();
        else if (countingDown) cancelCountdown();
        else if (reciprocalDuration > 0) startCountdown();
        else startRecord();
    }

    @Override public void onRecordStateChanged(CameraRecordButton btn, boolean recording) {
        Logger.debug(TAG, "onButtonStateChanged: " + recording);
        if (recording) {
            btn.setIndicatorResource(R.drawable.record_indicator);
            btn.setBackgroundColor(Color.parseColor("#4cffffff"));
        } else {
            btn.setIndicatorResource(R.drawable.record_icon_normal_poi);
            btn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.purple));
        }
    }

    /**
     * Shows a tap-to-dismiss message just above the record button. A full-size container is
     * inserted at recordView's index, so it draws beneath the record view, and onTap runs on the
     * first touch-down.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void showMessage(CharSequence text, ValueConsumer<View> onTap) {
        // The message view and its container are built once and reused until dismissMessage clears
        // messageView.
        if (messageView == null) {
            FrameLayout container = new FrameLayout(getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            messageView = new TextView(getContext());
            messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            messageView.setTextColor(Color.BLACK);
            messageView.setBackgroundResource(R.drawable.profile_float_message_bg);

            messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            container.addView(messageView);

            ViewGroup root = (ViewGroup) getView();
            int pos = root.indexOfChild(recordView);
            root.addView(container, pos);
        }
        // Positioning waits for layout because it needs the root height and recordView's top; the
        // listener removes itself after one pass. The bottom margin lifts the message above the
        // record view and the extra size of the active button.
        messageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override public void onGlobalLayout() {
                messageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageView.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                params.leftMargin = params.rightMargin = ViewUtils.dpToPixels(24);
                params.bottomMargin = getView().getHeight() - recordView.getTop() - (ViewUtils.getPixelOffset(R.dimen.record_button_active_size) - ViewUtils.getPixelOffset(R.dimen.record_button_size));
                messageView.setLayoutParams(params);
                Logger.debug(TAG, "recordView: " + recordView.getTop() + ", recordButton: " + recordButton.getTop());
            }
        });
        messageView.setText(text);

        ViewGroup container = (ViewGroup) messageView.getParent();
        container.setEnabled(true);
        // The container consumes every touch, so taps do not reach the views under the message
        // while it shows.
        container.setOnTouchListener( (v,e) -> dispatchTouch(onTap, v, e));
    }

    /**
     * Only ACTION_DOWN runs onTap. Disabling the view first stops the touch listener from being
     * called again until showMessage enables it. Returning true consumes the whole gesture.
     */
    private static boolean dispatchTouch(ValueConsumer onTap, View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            v.setEnabled(false);
            onTap.accept(v);
        }
        return true;
    }

    private void createFocusMark() {
        // Created once; the 72 dp size matches the 36 dp that CameraTouchListener subtracts to
        // centre the mark on a tap.
        if (focusMarkView == null) {
            focusMarkView = new FrameSequenceImageView(getContext());
            focusMarkView.setLayoutParams(new RelativeLayout.LayoutParams(ViewUtils.dpToPixels(72), ViewUtils.dpToPixels(72)));
            focusMarkView.setVisibility(View.INVISIBLE);
            dashboardLayout.addView(focusMarkView);
        }
    }

    private void createBrightnessBar() {
        // Added once, pinned to the end edge and vertically centred, and hidden until a tap or a
        // drag on the bar shows it.
        if (brightnessBar == null) {
            brightnessBar = new VerticalBrightnessBar(getContext());
            brightnessBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) brightnessBar.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
            ((RelativeLayout.LayoutParams) brightnessBar.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) brightnessBar.getLayoutParams()).setMarginEnd(ViewUtils.dpToPixels(10));
            brightnessBar.setVisibility(View.INVISIBLE);

            dashboardLayout.addView(brightnessBar);
        }
    }

    /**
     * Returns true only when a message was actually detached. The container is disabled and left
     * in place, so its touch listener no longer fires, and messageView is cleared so the next
     * showMessage builds a new one.
     */
    protected boolean dismissMessage() {
        if (messageView != null) {
            boolean dismissed = false;
            ViewGroup container = (ViewGroup) messageView.getParent();
            if (container != null) {
                container.setEnabled(false);
                container.removeView(messageView);
                dismissed = true;
            }
            messageView = null;
            return dismissed;
        }
        return false;
    }

    //***** Camera setup
    @SuppressLint("ClickableViewAccessibility")
    private void openCamera() {
        if (!cameraEnabled) return;

        // The output size comes from the launching intent; both sides fall back to the screen
        // width, which gives a square frame by default.
        int width = getActivity().getIntent().getIntExtra("video_width", ViewUtils.getScreenWidth());
        int height = getActivity().getIntent().getIntExtra("video_height", ViewUtils.getScreenWidth());

        cameraController = new CameraController(this, textureView, width, height);

        // Size finders are registered before the first connect, which prepareTransform triggers.
        CameraSizeSelector.registerSizeFinders(cameraController);

        // Posted so the texture view has been measured before its size is read.
        textureView.post(this::prepareTransform);
    }

    private void prepareTransform() {
        // The transform is applied only after a connect succeeds, because it needs the preview
        // size.
        runWhenCameraReady(this::applyTransform);
    }

    private void applyTransform() {
        // The preview size is passed with its height as computeTransform's width and its width as
        // the height.
        Matrix matrix = computeTransform(textureView.getWidth(), textureView.getHeight(),
                cameraController.getPreviewSize().height,
                cameraController.getPreviewSize().width);
        textureView.setTransform(matrix);
        ((CaptureActivity) getActivity()).maskView.setVisibility(View.GONE);
    }

    private void startCountdown() {
        countingDown = true;
        setActionBarVisible(false);

        // The countdown length is fixed at 5000 ms; reciprocalDuration only decides whether it
        // runs. Ticks every 200 ms round up, so 4800 ms left shows 5 and 3999 ms shows 4.
        countDownTimer = new CountDownTimer(5000, 200) {
            @Override public void onTick(long millisUntilFinished) {
                int sec = (int) Math.ceil(millisUntilFinished / 1000.0);
                // eventReceiver picks this broadcast up and shows the number.
                LocalBroadcasts.sendLocal(getContext(), new Intent("event_countdown_timer_start").putExtra("data", sec));
                Logger.debug(TAG, "startCountdownTimer:: onTick : " + millisUntilFinished);
            }

            @Override public void onFinish() {
                Logger.debug(TAG, "startCountdownTimer:: onFinish ...");
                countingDown = false;
                LocalBroadcasts.sendLocal(getContext(), new Intent("event_countdown_timer_stop"));
                // countingDown is cleared before startRecord, so the next button press is treated
                // as a stop.
                startRecord();
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countingDown = false;
        // Restores the value last set by setReciprocalDuration.
        reciprocalDuration = savedReciprocalDuration;
        setActionBarVisible(true);

        LocalBroadcasts.sendLocal(getContext(), new Intent("event_countdown_timer_stop"));
    }

    public void setActionBarVisible(boolean visible) {
        actionBarVisible = visible;
        actionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        flipButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        flashButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isActionBarVisible() {
        return actionBarVisible;
    }

    //***** Matrix preparing
    protected Matrix computeTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight) {
        // Scales one axis up so the preview's aspect ratio fills the view and the overflow is
        // cropped, then translates to keep it centred. For a 1080×2160 view (ratio 0.5) and a
        // 1080×1920 preview (0.5625), scaleX = 1.125 and the x shift is (1080 − 1215) / 2 = −67.5
        // px; equal ratios keep scale 1.
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        float viewRatio = (float) viewWidth / viewHeight;
        float previewRatio = (float) previewWidth / previewHeight;

        if (viewRatio < previewRatio) {
            scaleX = previewRatio / viewRatio;
        } else {
            scaleY = viewRatio / previewRatio;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate((viewWidth - scaleX * viewWidth) / 2, (viewHeight - scaleY * viewHeight) / 2);
        return matrix;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        // The listener shares touchMode and the bound views with this fragment.
        textureView.setOnTouchListener(new CameraTouchListener(this));
    }

    /**
     * Progress colours used before and after the minimum recording duration is reached.
     */
    protected abstract int getIdleColor();
    protected abstract int getActiveColor();

    /**
     * Stores the value as both the current and the saved duration, so a cancelled countdown
     * restores it. Returns whether the countdown is now on.
     */
    boolean setReciprocalDuration(int seconds) {
        Logger.debug(TAG, "set reciprocal: " + seconds);
        reciprocalButton.setSelected(seconds > 0);
        reciprocalDuration = seconds;
        savedReciprocalDuration = reciprocalDuration;
        updateReciprocalIcon();
        return reciprocalDuration > 0;
    }

    private void onReciprocalClick(View view) {
        boolean reciprocal = !view.isSelected();
        // Toggles between off and 5000; any positive value turns the countdown on.
        setReciprocalDuration(reciprocal ? 5000 : 0);
    }

    private void updateReciprocalIcon() {
        boolean reciprocal = reciprocalButton.isSelected();
        reciprocalButton.setImageResource(reciprocal ? R.drawable.reciprocal_5s_icon : R.drawable.reciprocal_off_icon);
    }

    private void onFlipClick(View view) {
        if (cameraController == null) return;

        // Clicks are blocked while switching and re-enabled one second after the result arrives.
        view.setClickable(false);
        cameraController.disconnect();
        // Chooses the other facing id based on the current camera id.
        int cameraId = cameraController.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

        cameraController.connect(getContext(), cameraId, success -> onCameraSwitched(cameraId, view, success));
    }

    private void onCameraSwitched(int cameraId, View v, Boolean inited) {
        // Only a true result counts as success. Flash is enabled only on the back camera.
        if (inited != null && inited) {
            Logger.error(TAG, "successfully switch camera to " + cameraId);
            flashButton.setEnabled(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK);
        } else {
            AppDialog.create2(getContext())
                    .setMessage(R.string.camera_not_support)
                    .setOnDismissListener(this::onCameraDialogDismissed)
                    .showSafely();
        }
        // Runs for both outcomes, so the button is clickable again even after the failure dialog.
        v.postDelayed(() -> enableClick(v), 1000);
    }

    private void onCameraDialogDismissed(DialogInterface dialog) {
        // A camera that fails during a switch ends the activity once the dialog closes.
        getActivity().finish();
    }

    private static void enableClick(View v){
        v.setClickable(true);
    }

    /**
     * Forces a fresh connect, disconnecting first if connected, and runs the action only when the
     * connect reports success; on failure a dialog is shown and the activity finishes when it
     * closes.
     */
    private void runWhenCameraReady(Runnable runnable) {
        if (cameraController == null) return;

        if (cameraController.isConnected()) {
            cameraController.disconnect();
        }
        cameraController.connect(getContext(), inited -> onCameraReadyCallback(runnable, inited));
    }

    private void onCameraReadyCallback(Runnable runnable, Boolean inited) {
        if (!inited) {
            AppDialog.create2(getContext())
                    .setMessage(R.string.camera_not_support)
                    .setOnDismissListener(this::onDialogDismissed)
                    .showSafely();
        } else {
            if (runnable != null) runnable.run();
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // The activity finishes only while the fragment is still attached.
        if (isAdded()) {
            getActivity().finish();
        }
    }

    /////// Record
    private void startRecord() {
        Logger.debug(TAG, "start record: " + recording);
        // Any message on screen is removed when recording starts.
        dismissMessage();
        // The recording flag blocks a second start; recordStartTime 0 marks the start as pending
        // for cancelRecord.
        if (cameraController != null && !recording) {
            recording = true;
            recordStartTime = 0;
            new RecordStartTask(this, getIdleColor(), getActiveColor()).execute();
            // The button enters its recording state at once, before the task reports whether the
            // controller started.
            onRecordStart();
        }
    }

    /**
     * Starts the controller's recording and, if it started, runs the progress timer and the torch;
     * every hook receives the dashboard as self.
     */
    static class RecordStartTask extends WeakTargetTask<Void, Void, Boolean, BaseCameraDashboard> {

        int lastProgress;
        int progressColor;

        final int framesPerSecond;
        final int maxFrames;
        final int durationMs;

        final int startColor;
        final int endColor;

        RecordStartTask(BaseCameraDashboard self, int idleColor, int activeColor) {
            super(self);
            startColor = idleColor;
            endColor = activeColor;
            framesPerSecond = self.getResources().getInteger(R.integer.frames_per_second);
            maxFrames = self.getActivity().getIntent().getIntExtra("video_max_frames", self.getResources().getInteger(R.integer.video_max_frames));
            // The length follows from the frame budget: 150 frames at 30 fps gives 150 × 1000 / 30
            // = 5000 ms. The intent's video_max_frames overrides the resource default.
            durationMs = (int) (maxFrames * 1000f / framesPerSecond);

            Logger.error(TAG, "start record: " + self.audioPermitted + ", duration: " + durationMs);
        }

        @Override protected void onTargetPreExecute(BaseCameraDashboard self) {
            self.recordButton.setProgressColor(progressColor = startColor);
        }

        @Override protected Boolean runOnTarget(BaseCameraDashboard self, Void... v) {
            Logger.error(TAG, "start record: " + self.recording);
            // A cancel that ran before this point has already cleared recording, so nothing
            // starts.
            if (!self.recording) return false;

            // The callback gives the controller a way to end the recording through stopRecord.
            if (!self.cameraController.startRecording(self.audioPermitted, durationMs, () -> stopRecording(self))) {
                // The start time is set before cancelling, so cancelRecord takes its timed path
                // instead of waiting for a start broadcast that never comes.
                self.recordStartTime = System.currentTimeMillis();
                self.cancelRecord(null);
                return false;
            }

            self.recordStartTime = System.currentTimeMillis();
            // Broadcast
            LocalBroadcasts.sendLocal(self.getContext(), new Intent("event_video_record_start"));
            Logger.error(TAG, "* record started at " + self.recordStartTime);
            return true;
        }

        private static void stopRecording(BaseCameraDashboard self) {
            self.stopRecord();
        }

        @Override protected void onTargetPostExecute(BaseCameraDashboard self, Boolean started) {
            Logger.error(TAG, "start record (onPostExecute) " + started + ", " + self.recording);
            // Skipped when a cancel arrived while the controller was starting.
            if (started && self.recording) {
                self.recordedDuration = 0;
                // Ticks once per frame interval, about 33 ms at 30 fps, and adds real elapsed wall
                // time, so recordedDuration follows the clock rather than the tick count.
                self.recordTimer = new CountDownTimer2(durationMs, (long) (1000f/framesPerSecond)) {
                    long lastTime = System.currentTimeMillis();
                    @Override public void onTick(long millisUntilFinished) {
                        long timeNow = System.currentTimeMillis();
                        self.recordedDuration += timeNow - lastTime;
                        lastTime = timeNow;
                        if (self.isAdded()) {
                            // At the first tick past the minimum the progress colour switches
                            // once, which the startColor check ensures, and the button becomes
                            // clickable.
                            if (hasReachedMinDuration() && progressColor == startColor) {
                                self.recordButton.setProgressColor(progressColor = endColor);
                                self.recordButton.setClickable(true);
                            }
                            // Progress is on a 0–400 scale: 2500 ms of a 5000 ms clip gives 200.
                            int progress = (int) (self.recordedDuration * 400f / durationMs);
                            if (progress > lastProgress) {
                                lastProgress = progress;
                                showRecordingProgress(progress);
                            }
                        }
                    }

                    @Override public void onFinish() {
                        // The final broadcast fills the bar even if the ticks fell short.
                        showRecordingProgress(400);
                    }

                    private void showRecordingProgress(int progress) {
                        LocalBroadcasts.sendLocal(self.getContext(),
                                new Intent("event_video_recording").putExtra("data", progress));
                    }

                    private boolean hasReachedMinDuration() {
                        return self.recordedDuration > self.minVideoDurationMs;
                    }
                };
                self.recordTimer.start();

                self.setActionBarVisible(false);

                Camera.Parameters params = self.cameraController.getParameters();
                // When flash is on or auto, the mode is remembered and replaced with torch, which
                // lights continuously while recording; restoreFlashMode puts it back.
                if (params!= null && (Camera.Parameters.FLASH_MODE_ON.equals(params.getFlashMode()) || Camera.Parameters.FLASH_MODE_AUTO.equals(params.getFlashMode()))) {
                    self.flashModeBeforeRecord = params.getFlashMode();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    self.cameraController.setParameters(params);
                }
            }
        }
    }

    /**
     * Discards the current recording. State and UI reset at once, but the controller's stop is
     * delayed to at least 1000 ms after recording started. onFinish runs after that stop, or
     * immediately when there is no controller.
     */
    protected void cancelRecord(Action onFinish) {
        Logger.debug(TAG, "[cancelRecord] cancel record: " + recording);
        onRecordCancelled();

        // Clearing recording first makes a pending RecordStartTask abort.
        recording = false;
        if (recordTimer != null) recordTimer.cancel();
        LocalBroadcasts.sendLocal(getContext(), new Intent("event_video_recording").putExtra("data", 0));
        recordedDuration = 0;
        restoreFlashMode();

        if (cameraController != null) {
            Runnable cancelRecordRunnable = () -> finishCancelRecord(onFinish);
            // The button stays disabled until finishCancelRecord re-enables it.
            runOnUiThreadSafely(this::disableRecordButton);

            if (recordStartTime > 0) {
                long diff = System.currentTimeMillis() - recordStartTime;
                // A start 300 ms ago gives a 700 ms delay; a start 1500 ms ago gives 0.
                long delay = Math.max(1000 - diff, 0);
                Logger.debug(TAG, "[cancelRecord] * delay " + delay + " ms to stop record. diff=" + diff);
                postDelayed(cancelRecordRunnable, delay);
            } else {
                Logger.warn(TAG, "[cancelRecord] * await recording start ...");
                // The start is still pending, so the stop waits for RecordStartTask's start
                // broadcast and then one more second; the receiver unregisters itself on first
                // use.
                LocalBroadcasts.register(getContext(), new BroadcastReceiver(){
                    @Override public void onReceive(Context context, Intent intent) {
                        LocalBroadcasts.unregister(context, this);
                        postDelayed(cancelRecordRunnable, 1000);
                    }
                }, "event_video_record_start");
            }
        } else {
            if (onFinish != null) onFinish.call();
        }
    }

    private void finishCancelRecord(Action onFinish) {
        Logger.warn(TAG, "[cancelRecord] * stop record ...");
        // The controller's stop runs only here, after the delay that cancelRecord chose.
        cameraController.stopRecording();
        runOnUiThreadSafely(this::resetRecordButton);

        // On the one device model that isProblemDevice matches, the camera is reconnected before
        // onFinish runs.
        if (isProblemDevice()) {
            runWhenCameraReady(() -> invokeCallback(onFinish));
        } else {
            if (onFinish != null) onFinish.call();
        }
    }

    private void resetRecordButton() {
        setActionBarVisible(true);
        recordButton.setEnabled(true);
    }

    private static void invokeCallback(Action onFinish) {
        if (onFinish != null) onFinish.call();
    }

    private void disableRecordButton() {
        recordButton.setEnabled(false);
    }

    /**
     * Subclasses return true to discard a recording of valid length; the base never does.
     */
    protected boolean canCancelRecord() {
        return false;
    }

    private void stopRecord() {
        Logger.debug(TAG, "* stop record: " + recordedDuration + ", " + (recordedDuration > 300));
        // Stopping the timer freezes recordedDuration for the length check below.
        if (recordTimer != null) recordTimer.cancel();

        // Clips shorter than minVideoDurationMs, or a missing controller, go to onRecordTooShort.
        if (recordedDuration >= minVideoDurationMs && cameraController != null) {
            if (canCancelRecord()) {
                Logger.debug(TAG, "- cancel recorded video.");
                cancelRecord(null);
                CommonDialogs.createAbnormalGpsDialog(getContext()).show();
            } else {
                // A successful stop copies the output in CopyVideoTask; a failed stop falls back
                // to taking a still picture.
                if (cameraController.stopRecording()) {
                    File recorded = cameraController.getOutputFile();
                    // Copy file to TEMP directory.
                    new CopyVideoTask(this).execute(recorded);
                    Logger.debug(TAG, "- recorded video saved: " + recorded);
                } else {
                    Logger.warn(TAG, "Failed stopping record. Use taking picture instead.");
                    takePicture();
                }
            }
        } else {
            Logger.debug(TAG, "- onRecordVideoTooShort Build.MODEL: " + Build.MODEL);
            onRecordTooShort();
        }

        // Reached on every path, so the flags and the flash are reset even when cancelRecord has
        // already done so.
        setActionBarVisible(true);
        recordedDuration = 0;
        recording = false;
        restoreFlashMode();
    }

    /**
     * Shows a loading dialog, requests a picture at the intent's expected size (screen width for
     * both sides by default), and passes the file to onPictureTaken. The supported sizes are only
     * logged.
     */
    protected void takePicture() {
        if (cameraController == null) return;

        LoadingDialog.show(getContext(), R.string.preparing, 10);

        int expectedWidth = getActivity().getIntent().getIntExtra(
                "video_width", ViewUtils.getScreenWidth());
        int expectedHeight = getActivity().getIntent().getIntExtra(
                "video_height", ViewUtils.getScreenWidth());

        Logger.logDebug("[pochi_tag takePicture] expectedWidth: " + expectedWidth
                + ", expectedHeight: " + expectedHeight);

        for (int i = 0; i < cameraController.getParameters().getSupportedPictureSizes().size(); i++) {

            Camera.Size size = cameraController.getParameters().getSupportedPictureSizes().get(i);
            Logger.logDebug("[pochi_tag takePicture] size.width: " + size.width
                    + ", size.height: " + size.height);
        }

        cameraController.takePicture(expectedWidth, expectedHeight, this::onPictureTaken);
    }

    private void onPictureTaken(File image) {
        Logger.error(TAG, "* take picture: " + image);
        // A picture that could not be saved comes back as null.
        if (image == null) {
            LoadingDialog.dismiss();
            ToastUtils.showUnknownError(getContext());
            return;
        }

        // The decoded bitmap is used only for the logged dimensions.
        Bitmap bmp = BitmapFactory.decodeFile(image.getPath());

        Logger.logDebug("[pochi_tag takePicture] bitmap.getWidth(): " + bmp.getWidth()
                + ", bitmap.getHeight(): " + bmp.getHeight());

        CaptureActivity activity = (CaptureActivity) getActivity();
        // The photo's metadata gets the source "gallery" and a location before the activity's
        // photo dashboard shows it.
        activity.currentMetadata = new MediaMetadata("gallery", image.getPath());
        fillLocation(activity.currentMetadata);
        LoadingDialog.dismiss();

        activity.showPhotoDashboard(activity.currentMetadata);
    }

    //***** Copy video in the background
    static class CopyVideoTask extends WeakTargetTask<File, Void, Boolean, BaseCameraDashboard> {

        CopyVideoTask(BaseCameraDashboard self) {
            super(self);
        }

        @Override protected void onTargetPreExecute(BaseCameraDashboard self) {}
        /**
         * Copies the recording to a new temp .mp4 and builds camera metadata whose range ends at
         * the copy's frame count. The Uri passed to onRecordFinished is the original recording,
         * while the metadata points at the copy. Returns false on IOException.
         */
        @Override protected Boolean runOnTarget(BaseCameraDashboard self, File... files) {
            File recorded = files[0];
            try {
                File to = FileUtils.createTempFile("mp4");
                Files.copy(recorded, to);
                Logger.debug(TAG, " - copy video from " + recorded + " to " + to);

                MediaMetadata metadata = new MediaMetadata("camera", to.getPath());
                metadata.range.end = VideoInfo.getVideoFrameCount(metadata.path);

                // If the fragment has detached, the copy is still made but nothing is reported.
                if (self.isAdded()) {
                    self.fillLocation(metadata);
                    self.onRecordFinished(Uri.fromFile(recorded), metadata);
                }
            } catch (IOException e) {
                // On an IOException the user is told and the record button is reset.
                e.printStackTrace();
                self.onRecordCancelled();
                ToastUtils.showUnknownError(self.getContext());
                return false;
            }
            return true;
        }
    }

    /**
     * Reached from cancelRecord and CopyVideoTask; the button reset goes through
     * runOnUiThreadSafely.
     */
    protected void onRecordCancelled() {
        Logger.debug(TAG, "onRecordCancelled ...");
        runOnUiThreadSafely(this::resetRecordProgress);
    }

    private void resetRecordProgress() {
        recordButton.setProgress(0);
        recordButton.setRecording(false);
    }

    /**
     * Hook for subclasses; the base only logs.
     */
    protected void onRecordFinished(Uri source, MediaMetadata metadata) {
        Logger.debug(TAG, "onRecordFinished ... source: " + source + ", metadata: " + metadata);
    }

    protected void onRecordStart() {
        Logger.debug(TAG, "onRecordStart ...");
        runOnUiThreadSafely(this::setRecordingState);
    }

    private void setRecordingState() {
        recordButton.setRecording(true);
    }

    /**
     * The default discards the clip through cancelRecord after the toast; stopRecord then resets
     * the flags.
     */
    protected void onRecordTooShort() {
        ToastUtils.showToast(getContext(), R.string.film_too_short);
        cancelRecord(null);
    }

    //***** Flash
    private void restoreFlashMode() {
        // Nothing to restore unless RecordStartTask swapped in the torch.
        if (flashModeBeforeRecord == null || cameraController == null) return;
        cameraController.setFlashMode(flashModeBeforeRecord);
        flashModeBeforeRecord = null;
    }

    /**
     * Cycles off → on → auto → off and updates the icon to match; any other current mode, such as
     * torch, or missing parameters leave everything as is.
     */
    private void toggleFlash(View v) {
        if (cameraController == null) return;

        Camera.Parameters parameters = cameraController.getParameters();
        Logger.debug(TAG, "current flash mode: " + (parameters != null ? parameters.getFlashMode() : "<null>"));

        if (parameters != null && parameters.getFlashMode() != null) {
            switch (parameters.getFlashMode()) {
                case Camera.Parameters.FLASH_MODE_OFF:
                    cameraController.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    ((ImageButton) v).setImageResource(R.drawable.g_flash_on_btn);
                    break;

                case Camera.Parameters.FLASH_MODE_ON:
                    cameraController.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    ((ImageButton) v).setImageResource(R.drawable.g_flash_auto_btn);
                    break;

                case Camera.Parameters.FLASH_MODE_AUTO:
                    cameraController.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    ((ImageButton) v).setImageResource(R.drawable.g_flash_off_btn);
                    break;
            }
        }
    }

    private void fillLocation(MediaMetadata metadata) {
        Intent intent = getActivity().getIntent();
        // A place position in the launching intent takes precedence over the device's current
        // location.
        if (intent.hasExtra("place_position")) {
            metadata.location = (LatLng) intent.getParcelableExtra("place_position");
        } else {
            metadata.location = LocationService.getInstance(getContext()).getCurrentLatLng();
        }
    }

    /**
     * Matches one device model; finishCancelRecord uses it.
     */
    private boolean isProblemDevice() {
        return Build.MODEL.equalsIgnoreCase("CPH1607");
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Both helpers post on mainHandler, so onDestroyView's removeCallbacksAndMessages cancels
     * anything still queued.
     */
    public void postOnMainThread(Runnable action) {
        mainHandler.post(action);
    }

    public void postDelayed(Runnable action, long delay) {
        mainHandler.postDelayed(action, delay);
    }
}

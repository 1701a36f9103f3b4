/*
 * Plays an imported video as a looping preview, lets the user pick a frame range and starts the
 * export. onViewCreated prepares the player. onPlayerPrepared broadcasts the frame count, and this
 * fragment's own receiver uses it to set up the VideoTrimmer. When the trimmer's data source
 * completes, a FrameSyncHandler is created that loops playback between the range ends and
 * broadcasts the current frame back to the trimmer's indicator. Dragging the trimmer reseeks that
 * handler. The capture type from setCaptureOptions picks the mask shape and the result rectangle
 * that the export crops to.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.capture.CaptureFragment;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;
import com.talrato.moment.ui.capture.CaptureActivity;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.ui.post.pager.VideoPlayer;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.color.MaskView;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.videotrimmer.VideoTrimmer;
import com.ksyun.media.player.IMediaPlayer;

import java.io.IOException;

import org.parceler.Parcels;

public class VideoTrimmingDashboard extends CaptureFragment implements VideoTrimmer.RangeChangeListener {

    private static final String logTag = "VideoTrimmingDashboard";
    @BindView(R.id.texture_view)
    public TextureView textureView;
    @BindView(R.id.mask_view)
    MaskView maskView;
    @BindView(R.id.action_bar)
    HapticActionBar actionBar;
    @BindView(R.id.video_trimmer)
    VideoTrimmer videoTrimmer;
    private MediaMetadata metadata;
    private VideoPlayer player;
    private FrameSyncHandler frameSyncHandler;
    private Surface surface;
    /**
     * Set by setCaptureOptions. The mask branches in onViewCreated and the result rectangle in
     * startExportTask both depend on it, so it must be set before the view is created.
     */
    private int captureType;
    private final Rect maskRect = new Rect();
    /**
     * Consulted by consumesBackPress only when the intent has no data: 1 requests the camera
     * permission, 2 requests the storage permission, and anything else finishes. Defaults to 1.
     */
    private int origin = 1;
    /**
     * Set when the player reports equal width and height. startExportTask then reads the mask
     * rectangle without its bound.
     */
    private boolean isSquare = false;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The metadata arrives Parceler-wrapped under the key "data". Its path feeds the player,
        // the trimmer and the frame-count, angle and frame-rate lookups.
        metadata = (MediaMetadata) Parcels.unwrap(getArguments().getParcelable("data"));
        Logger.debug(logTag, "metadata: " + metadata);

        player = new VideoPlayer(getContext(), hashCode());
        player.setPreparedListener(this::onPlayerPrepared);
        player.setVideoSizeChangedListener(this::onVideoSizeChanged);
    }

    private void onPlayerPrepared(IMediaPlayer player) {
        // The frame count goes out through a local broadcast that this fragment's own receiver
        // handles, which then sets up the trimmer.
        LocalBroadcasts.sendLocal(getContext(), new Intent("event_video_max_frames").putExtra("data", VideoInfo.getVideoFrameCount(metadata.path)));
        LoadingDialog.dismiss();
    }

    private void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        int angle = 0;
        // Only frames wider than tall are rotated: 0, 90 and 180 become 270, and 270 becomes 90,
        // so a 1920x1080 video tagged 90 is shown at 270. Other angles stay as read. Taller frames
        // keep angle 0, and square ones also set isSquare.
        if (width > height) {
            angle = VideoInfo.getVideoAngle(metadata.path);

            Logger.debugWithTag(logTag, "VideoView", "[setOnVideoSizeChangedListener] * before width: " + width + ", height: " + height + ", orientation: " + angle);

            if (angle == 0 || angle == 180 || angle == 90) {
                angle = 270;
            } else if (angle == 270) {
                angle = 90;
            }

            Logger.debugWithTag(logTag, "VideoView", "[setOnVideoSizeChangedListener] * after width: " + width + ", height: " + height + ", orientation: " + angle);
        } else if (width == height) {
            isSquare = true;
        }

        player.setRotation(angle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bg_dashboard_trim_video;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        if (getActivity().getIntent().hasExtra("video_trimming_title")) {
            actionBar.setTitle(getActivity().getIntent().getStringExtra("video_trimming_title"));
        }

        maskView.setMoveable(false);
        maskView.setScaleable(false);
        maskView.setBoundary(ViewUtils.dpToPixels(74), ViewUtils.getScreenHeight() - ViewUtils.dpToPixels(92));
        // Type 4096 hides the mask. Types 4097 and 4098 make it movable but not scalable and use
        // the type itself as the shape.
        if (captureType == 4096) {
            maskView.setVisibility(View.INVISIBLE);
        } else if (captureType == 4097) {
            maskView.setMoveable(true);
            maskView.setVisibility(View.VISIBLE);
            maskView.setShape(4097);
        } else if (captureType == 4098) {
            maskView.setMoveable(true);
            maskView.setVisibility(View.VISIBLE);
            maskView.setShape(4098);
        }

        actionBar.setOnBackButtonClickListener(this::onBackButtonClick);
        actionBar.setOnNextButtonClickListener(this::onNextButtonClick);
        videoTrimmer.setOnRangeChangeListener(this);
        // Stays up until onPlayerPrepared dismisses it, or until the data source fails.
        LoadingDialog.show(getContext(), R.string.preparing, 10);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is detached before the Surface is released. Returning true tells
                // TextureView that it may release the SurfaceTexture.
                player.setSurface(null);
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        try {
            player.setDataSource(metadata.path);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // prepareAsync is never reached on failure, so onPlayerPrepared will not dismiss the
            // dialog; it is dismissed here.
            LoadingDialog.dismiss();
        }
    }

    //********************************************************************************************
    // Button click processing
    //********************************************************************************************
    private void onBackButtonClick(View view) {
        consumesBackPress();
    }

    private void onNextButtonClick(View view) {
        // startExportTask reads the range from frameSyncHandler, so taps before startFrameSync has
        // run are dropped.
        if (frameSyncHandler == null) {
            return;
        }
        AnalyticsHelper.logEventWithLabel("Studio", "Next", "TrimVideo");
        trimAndExport();
    }

    @Override
    public boolean consumesBackPress() {
        Logger.debug(logTag, "onBackPressed: " + getActivity().getIntent().getData());
        // Without intent data, origin decides what back does; with data, the activity just
        // finishes. The press is always reported as consumed.
        if (getActivity().getIntent().getData() == null) {
            if (origin == 1) {
                ((CaptureActivity) getActivity()).requestCameraPermission();
            } else if (origin == 2) {
                AnalyticsHelper.logEventWithLabel("Studio", "Back", "TrimVideo");
                ((CaptureActivity) getActivity()).requestStoragePermission();
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The receiver is registered here and removed in onDetach, so broadcasts arrive only while
        // the fragment is attached. Its handler uses getActivity() and getResources().
        LocalBroadcasts.register(getContext(), eventReceiver, "event_video_frame", "event_video_max_frames");
        LocalBroadcasts.addIgnoredAction("event_video_frame");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcasts.unregister(getContext(), eventReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.setCurrentScreen("Studio_TrimVideo");

        // frameSyncHandler stays null until startFrameSync runs; lifecycle calls before then do nothing.
        if (frameSyncHandler != null) {
            frameSyncHandler.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (frameSyncHandler != null) {
            frameSyncHandler.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (frameSyncHandler != null) {
            frameSyncHandler.stop();
        }
        // Stopping the handler also stops the player, and only then is the player released.
        player.release();
    }

    @Override
    public void onRangeChanged(int startFrame, int endFrame, boolean onSeek) {
        // During a drag, both ends are converted from frames to milliseconds, and the handler
        // pauses and seeks to the new start. When the drag ends, the player is started again. The
        // poll loop keeps running throughout and checks against the new end.
        if (onSeek) {
            int startFrameMillis = VideoInfo.framesToMillis(getContext(), startFrame);
            int endFrameMillis = VideoInfo.framesToMillis(getContext(), endFrame);
            frameSyncHandler.seekRange(startFrameMillis, endFrameMillis);
        } else {
            player.start();
        }
    }

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "event_video_frame":
                    // Moves the trimmer's indicator to the frame number sent by FrameSyncHandler,
                    // or to 0 if the extra is missing.
                    videoTrimmer.setIndicator(intent.getIntExtra("data", 0));
                    break;
                case "event_video_max_frames":
                    final int minFrameCount = ((CaptureActivity) getActivity()).getVideoMinFrames();
                    final int maxFrameCount = ((CaptureActivity) getActivity()).getVideoMaxFrames();
                    final int frameCount = intent.getIntExtra("data", 0);
                    // The initial end is capped by the default frame count resource: 450 frames
                    // with a default of 300 gives 300.
                    final int endFrame = Math.min(frameCount, getResources().getInteger(R.integer.video_default_frames));
                    // Setup is deferred through FFmpegWrapper.cancelProcessing, then moved to the UI
                    // thread before any view is touched.
                    FFmpegWrapper.getInstance().cancelProcessing(true, () -> scheduleSetup(minFrameCount, maxFrameCount, frameCount, endFrame));
                    break;
            }
        }

        private void scheduleSetup(final int minFrameCount, final int maxFrameCount, final int frameCount, final int endFrame) {
            runOnUiThreadSafely(() -> applyTrimmerSetup(minFrameCount, maxFrameCount, frameCount, endFrame));
        }

        private void applyTrimmerSetup(final int minFrameCount, final int maxFrameCount, final int frameCount, final int endFrame) {
            videoTrimmer.setVisibility(View.VISIBLE);
            videoTrimmer.setFrameConstraints(minFrameCount, maxFrameCount);
            videoTrimmer.setDataSource(metadata.path, frameCount);
            videoTrimmer.setOnDataSourceCompleteListener(() -> startFrameSync(endFrame));
        }

        private void startFrameSync(int endFrame) {
            // A range already stored in the metadata wins over the default. A positive end
            // replaces endFrame, and a positive start moves the trimmer's start.
            if (metadata.range.end > 0) {
                endFrame = metadata.range.end;
            }
            if (metadata.range.start > 0) {
                videoTrimmer.setStartFrame(metadata.range.start);
            }
            videoTrimmer.setEndFrame(endFrame);

            // Both ends are converted to milliseconds because the handler compares them with the
            // player's position; a start of 0 gives 0 ms.
            int startPosition = VideoInfo.framesToMillis(getContext(), metadata.range.start);
            int endPosition = VideoInfo.framesToMillis(getContext(), endFrame);
            frameSyncHandler = new FrameSyncHandler(getContext(), player, VideoInfo.getVideoFrameRate(metadata.path));
            frameSyncHandler.setRange(startPosition, endPosition);
        }
    };

    /**
     * Hides and resets the trimmer first. If FFmpeg is busy, export waits behind a loading dialog
     * until cancelProcessing calls back.
     */
    public void trimAndExport() {
        videoTrimmer.setVisibility(View.INVISIBLE);
        videoTrimmer.reset();
        if (FFmpegWrapper.getInstance().isProcessing()) {
            LoadingDialog.show(getContext());
            FFmpegWrapper.getInstance().cancelProcessing(true, this::onProcessingCancelled);
        } else {
            startExportTask();
        }
    }

    private void onProcessingCancelled() {
        LoadingDialog.dismiss();
        startExportTask();
    }

    private void startExportTask() {
        if (4097 == captureType) {
            // Maps the mask's top edge into a 320-wide square result. A mask with top 200 and
            // width 1080 gives 200*320/1080 = 59, so the result is Rect(0, 59, 320, 379).
            Rect rect = isSquare ? maskView.getMaskRectExcludeBound() : maskView.getMaskRect();
            metadata.result = new Rect(0, rect.top * 320 / rect.width(), 320, rect.top * 320 / rect.width() + 320);
        } else if (4098 == captureType) {
            Rect rect = isSquare ? maskView.getMaskRectExcludeBound() : maskView.getMaskRect();
            // The same mapping into a 640-wide, 320-tall result: top 200 and width 1080 give
            // 128000/1080 = 118, so the result is Rect(0, 118, 640, 438).
            metadata.result = new Rect(0, rect.top * 640 / rect.width(), 640, rect.top * 640 / rect.width() + 320);
        }
        maskRect.right = getView().getWidth();
        maskRect.bottom = getView().getHeight();
        // frameSyncHandler.startFrame and endFrame hold milliseconds here. For types other than 4096 the
        // activity finishes at once, without waiting for the export.
        new ExportTrimmedVideoTask(this, frameSyncHandler.startFrame, frameSyncHandler.endFrame, metadata).execute(metadata.path);
        if (captureType != 4096) {
            getActivity().finish();
        }
    }

    /**
     * Polls the player once per frame interval and drives the loop. setRange sets playing on its
     * first call, and stop clears it; pause and resume toggle paused. A message is posted again
     * only while playing and not paused, so pause ends the poll chain and resume starts a new one.
     */
    protected static class FrameSyncHandler extends Handler {

        private final Context context;
        private final VideoPlayer player;
        int startFrame;
        int endFrame;
        boolean playing;
        boolean paused;
        long intervalMs;
        int lastFrame;

        FrameSyncHandler(Context context, VideoPlayer player, int frameRate) {
            this.context = context;
            this.player = player;
            // Delay between polls: 30 fps gives 1000/30 = 33.3, which is truncated to 33 ms.
            this.intervalMs = (long) (1000f / frameRate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int currentFrame = VideoInfo.millisToFrames(context, player.getCurrentPosition());
            // A frame is broadcast only when it is higher than the last one sent, so repeated
            // polls within the same frame send nothing.
            if (currentFrame > lastFrame) {
                lastFrame = currentFrame;
                LocalBroadcasts.sendLocal(context, new Intent("event_video_frame").putExtra("data", currentFrame));
            }
            // Reaching the end seeks back to the start. lastFrame is reset so the indicator is
            // updated again from the start.
            if (player.getCurrentPosition() >= endFrame) {
                lastFrame = 0;
                player.seekTo(startFrame, true);
            }
            if (playing && !paused)
                sendEmptyMessageDelayed(0, intervalMs);
        }

        public void setRange(int startFrame, int endFrame) {
            this.startFrame = startFrame;
            this.endFrame = endFrame;

            // Only the first call starts playback and the poll chain. Later calls only update the
            // range, so no second chain is started here.
            if (!playing) {
                playing = true;
                paused = false;
                if (startFrame > 0) {
                    player.seekTo(startFrame, true);
                }
                player.start();
                sendEmptyMessage(0);
            }
        }

        public void stop() {
            paused = false;
            playing = false;
            player.stop();
        }

        public void resume() {
            // A poll is posted only when paused, since pausing is what ended the previous chain.
            // When not paused, that chain is still running.
            if (paused) {
                sendEmptyMessage(0);
            }
            paused = false;
            player.start();
        }

        public void seekRange(int startFrame, int endFrame) {
            Logger.debug(logTag, "setRange: " + startFrame + ", " + endFrame);
            this.startFrame = startFrame;
            this.endFrame = endFrame;
            lastFrame = 0;
            // The player is paused and moved to the new start, while the poll chain keeps going.
            // onRangeChanged starts the player again when the drag ends.
            player.pause();
            player.seekTo(startFrame, true);
        }

        public void pause() {
            paused = true;
            player.pause();
        }
    }

    /**
     * Must be called before onViewCreated so that the mask setup sees the type.
     * ExportTrimmedVideoTask copies the type when it is constructed.
     */
    public void setCaptureOptions(int captureType, int origin) {
        this.captureType = captureType;
        this.origin = origin;
    }

    public int getCaptureType() {
        return captureType;
    }
}

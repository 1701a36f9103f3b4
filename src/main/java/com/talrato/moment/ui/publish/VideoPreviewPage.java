/*
 * Shows a looping preview of a captured video and can export a scaled copy. The task variant of
 * open plays the task's original video with a save button; the argument variant plays a given path
 * and hides that button. The view stays transparent until the player reports info code 3, then
 * fades in. Saving requests storage permission, cancels any running FFmpeg job, then passes the
 * original and the task's scaled file to PostActions.scaleVideo.
 */
package com.talrato.moment.ui.publish;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;
import com.talrato.moment.model.TalratoMediaInfo;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.ui.post.gesture.PostActions;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import java.io.File;
import java.io.IOException;

public class VideoPreviewPage extends LayerFragment {
    private static final String TAG = "VideoPreviewPage";

    public static final int REQUEST_CODE = IdGenerator.nextId();

    @BindView(R.id.action_bar) HapticActionBar actionBar;
    @BindView(R.id.videoview) KSYTextureView videoView;
    @BindView(R.id.button_save) ImageButton saveButton;
        
    /**
     * Set only by the task variant of open. When null, videoPath is played and saving is hidden.
     */
    private PublishTask publishTask;
    private boolean muted;
    private String videoPath;

    public static void open(LayerFragment parent, PublishTask task, boolean mute) {
        VideoPreviewPage page = new VideoPreviewPage();
        page.publishTask = task;
        page.muted = mute;
        parent.startFragmentForResult(page, REQUEST_CODE, null);
    }

    /**
     * The older publish page's preview: the video it captured ("video" of the arguments), muted as
     * the studio's media ("media") is. There is no publish task to save from, so the save button
     * hides.
     */
    public static void open(LayerFragment parent, Bundle args) {
        TalratoMediaInfo media = args.getParcelable("media");
        VideoPreviewPage page = new VideoPreviewPage();
        page.videoPath = args.getString("video");
        page.muted = media != null && media.mute;
        parent.startFragmentForResult(page, REQUEST_CODE, null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.video_preview_page;
    }

    @Override
    public void onFragmentCreated(View root, Bundle savedInstanceState) {
        super.onFragmentCreated(root, savedInstanceState);

        setScreenName("Studio_PublishPreview");

        actionBar.setOnBackButtonClickListener(v -> onBackClicked(v));
        saveButton.setOnClickListener(v -> onSaveClicked(v));
        if (publishTask == null) saveButton.setVisibility(View.GONE);

        setupPlayer();
    }

    private void onBackClicked(View v) {
        finish2();
    }

    private void onSaveClicked(View v) {
        saveVideo();
    }

    @Override
    public void invalidateToolbar(ToolbarController controller) {
        controller.showBackIcon().hideAppBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onDestroyView() {
        // Releases the player before the base class tears down the view.
        videoView.release();
        super.onDestroyView();
    }

    public void fadeInVideo() {
        // Fades in only while fully transparent, so repeated info events start at most one fade.
        if (videoView.getAlpha() == 0) {
            AnimHelper.fadeIn(videoView, animation -> onFadeInFinished(animation), null);
        }
    }

    private void onFadeInFinished(Animation animation) {
        videoView.setAlpha(1);
    }

    private void setupPlayer() {
        try {
            videoView.setOnPreparedListener(p -> onPrepared(p));
            videoView.setOnInfoListener((mp, what, extra) -> onPlayerInfo(mp, what, extra));
            videoView.setOnVideoSizeChangedListener((mp, width, height, sar_num, sar_den) -> onVideoSizeChanged(mp, width, height, sar_num, sar_den));
    
            // Starts invisible; onPlayerInfo fades it in.
            videoView.setAlpha(0);
            videoView.setLooping(true);
            videoView.setPlayerMute(muted ? 1 : 0);
            videoView.setDataSource(publishTask != null ? publishTask.getOriginalVideo().getPath() : videoPath);
            videoView.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onPrepared(IMediaPlayer p) {
        videoView.setVideoScalingMode(2);
        p.start();
    }

    private boolean onPlayerInfo(IMediaPlayer mp, int what, int extra) {
        if (what == 3) {
            fadeInVideo();
        }
        return false;
    }

    private void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

        // Sizes wider than tall are rotated by 270 degrees; square and portrait sizes play
        // unrotated.
        if(width > height) {
            videoView.setRotateDegree(270);
        }
    }

    public void saveVideo() {
        new PermissionRequest.Builder(getActivity())
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_rationale)
            .onGranted(() -> { exportVideo(); });
    }

    private void exportVideo() {
        File video = publishTask.getScaledVideo();
        // A running FFmpeg job is cancelled first, with a dialog shown until the cancel callback
        // runs; otherwise export starts at once.
        if (FFmpegWrapper.getInstance().isProcessing()) {
            LoadingDialog.show(getContext());
            FFmpegWrapper.getInstance().cancelProcessing(true, () -> onVideoExported(video));
        } else {
            publishVideo(video);
        }
    }

    private void onVideoExported(File video) {
        LoadingDialog.dismiss();
        publishVideo(video);
    }

    private void publishVideo(File video) {
        // Needs publishTask, which holds because the save button is hidden when there is no task.
        PostActions.scaleVideo(this, publishTask.getOriginalVideo(), video, muted, null);
    }
}

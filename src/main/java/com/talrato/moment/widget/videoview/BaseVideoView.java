/*
 * Abstract base for video views inside an aspect-ratio layout. It inflates a layout chosen by the
 * subclass, binds the preview, buffering, progress and unavailable views, and manages their
 * visibility while the subclass drives playback. The URI, looping flag, video surface and player
 * listeners sit in package-visible fields that the subclass reads and updates. A preview image is
 * loaded through ImageLoader2 with a callback that posts the outcome back onto the view, hides the
 * progress bar and reports success or failure. Detaching from the window restores the preview and
 * drops the tag, four listeners and URI.
 */
package com.talrato.moment.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.BasePlayer;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.bitblast.ImageLoadCallback;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.widget.AspectRatioLayout;

import java.io.File;

public abstract class BaseVideoView extends AspectRatioLayout implements VideoPlayer {

    private static final String LOG_TAG = BaseVideoView.class.getSimpleName();

    @BindView(R.id.imageview_preview)
    ImageView preview;

    @BindView(R.id.imageview_buffering)
    ImageView bufferingImageView;

    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    @BindView(R.id.view_unavailable)
    View unavailable;

    /**
     * The returned layout is inflated into this view by onFinishInflate and must contain the four
     * bound ids.
     */
    protected abstract int getLayoutResID();

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet ats) {
        super(context, ats);
    }

    public BaseVideoView(Context context, AttributeSet ats, int defStyle) {
        super(context, ats, defStyle);
    }

    /**
     * Stays null until a subclass calls setVideoSurface, and until then setVideoVisible does
     * nothing.
     */
    View videoSurface;
    /**
     * Only stored by setLooping; nothing in this class reads it.
     */
    boolean looping;
    String videoUri;
    BasePlayer.CompletionListener<BaseVideoView> completionListener;
    BasePlayer.BufferingUpdateListener<BaseVideoView> bufferingUpdateListener;
    OnPreviewLoadedListener previewLoadedListener;
    BasePlayer.PreparedListener<BaseVideoView> preparedListener;
    BasePlayer.RenderingListener<BaseVideoView> renderingListener;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // inflate with this view as root returns this view, so binding runs over the whole
        // inflated tree; the bound fields are null until this runs, so the methods below that use
        // them need inflation to have finished.
        ButterKnife.bind(inflate(getContext(), getLayoutResID(), this));
        Logger2.info(LOG_TAG, "onFinishInflate : " + getWidth() + ", " + getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger2.info(LOG_TAG, "onDetachedFromWindow : " + videoUri);
        super.onDetachedFromWindow();
        // A later attach therefore starts with the preview showing and no video set; the rendering
        // listener and looping flag are kept.
        setPreviewVisible(true);
        setTag(null);
        setOnPreviewLoadedListener(null);
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnBufferingUpdateListener(null);
        this.videoUri = null;
    }

    /**
     * Empty, so muting has no effect unless a subclass overrides it.
     */
    public void setMute(boolean mute) {
    }

    protected void setVideoSurface(View videoSurface) {
        this.videoSurface = videoSurface;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * This version never checks the file and always reports success; the file must be non-null.
     */
    public boolean setVideoFile(File file) {
        setVideoUri(file.getPath());
        return true;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public void setPreviewPath(String path) {
        Logger2.debug(LOG_TAG, "setPreviewPath @ " + Integer.toHexString(hashCode()) + " : " + path);
        // Skipped entirely while the unavailable overlay shows, so no load or spinner starts then;
        // otherwise the progress bar stays visible until the callback hides it on either outcome.
        if (unavailable.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            ImageLoader2.load(getContext(), path, preview, new PreviewLoadCallback(this));
        }
    }

    public void setVideoVisible(boolean visible) {
        Logger2.debug(LOG_TAG, "setVideoVisible @ " + Integer.toHexString(hashCode()) + " : " + visible);
        if (videoSurface != null) {
            // Hiding uses INVISIBLE, so the surface keeps its place in the layout.
            videoSurface.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setBufferingVisibility(boolean visible) {
        Logger2.debug(LOG_TAG, "setBufferingVisibility @ " + Integer.toHexString(hashCode()) + " : " + visible + ", " + bufferingImageView
                .getVisibility());
        // Acts only when the requested state differs from the current one, and INVISIBLE counts as
        // not visible; e.g. calling with true twice starts the animation once, and the second call
        // does nothing.
        if (bufferingImageView.getVisibility() == View.VISIBLE != visible) {
            if (visible) {
                Logger2.debug(LOG_TAG, "setBufferingVisibility ... start...");
                // Fades fully to transparent over 800 ms and repeats without end until the hide
                // branch clears it.
                AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
                anim.setDuration(800);
                anim.setRepeatCount(Animation.INFINITE);
                bufferingImageView.setVisibility(View.VISIBLE);
                bufferingImageView.setAnimation(anim);
                anim.startNow();
            } else {
                Logger2.debug(LOG_TAG, "setBufferingVisibility ... stop...");
                // The animation is cleared before hiding so it stops running.
                bufferingImageView.clearAnimation();
                bufferingImageView.setVisibility(View.GONE);
            }
        }
    }

    public void setVideoAvailable(boolean available) {
        Logger2.debug(LOG_TAG, "setVideoAvailable @ " + Integer.toHexString(hashCode()) + " : " + available);
        // Showing the overlay also makes later setPreviewPath calls skip the load.
        unavailable.setVisibility(available ? GONE : VISIBLE);
    }

    public void setPreviewVisible(boolean visible) {
        Logger2.debug(LOG_TAG, "setPreviewVisible @ " + Integer.toHexString(hashCode()) + " : " + visible);
        // Hiding uses INVISIBLE, so the preview keeps its layout space.
        preview.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setOnCompletionListener(BasePlayer.CompletionListener<BaseVideoView> listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(BasePlayer.BufferingUpdateListener<BaseVideoView> listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnPreparedListener(BasePlayer.PreparedListener<BaseVideoView> listener) {
        preparedListener = listener;
    }

    public void setOnRenderingListener(BasePlayer.RenderingListener<BaseVideoView> listener) {
        renderingListener = listener;
    }

    public void setOnPreviewLoadedListener(OnPreviewLoadedListener listener) {
        previewLoadedListener = listener;
    }

    public interface OnPreviewLoadedListener {

        void onPreviewResult(boolean success);
    }

    /**
     * Holds the view for as long as the loader holds this callback.
     */
    static class PreviewLoadCallback implements ImageLoadCallback {
        final BaseVideoView videoView;

        PreviewLoadCallback(BaseVideoView videoView) {
            this.videoView = videoView;
        }

        // the views are updated on the UI thread
        @Override
        public void onLoaded() {
            // The method reference is posted to the view's message queue and runs later on that
            // queue.
            videoView.post(this::onPreviewLoadSucceeded);
        }

        final void onPreviewLoadSucceeded() {
            videoView.progressBar.setVisibility(View.GONE);
            if (videoView.previewLoadedListener != null) {
                videoView.previewLoadedListener.onPreviewResult(true);
            }
        }

        @Override
        public void onFailed() {
            videoView.post(this::onPreviewLoadFailed);
        }

        final void onPreviewLoadFailed() {
            videoView.progressBar.setVisibility(View.GONE);
            // Removes whatever drawable the preview held, so a failed load leaves it empty.
            videoView.preview.setImageDrawable(null);
            if (videoView.previewLoadedListener != null) {
                videoView.previewLoadedListener.onPreviewResult(false);
            }
        }
    }
}

/*
 * Plays video onto a surface handed over by the Unity side instead of its own texture view.
 * Setting a URI without a surface registers surfaceCallback with VrSurfaceManager, and when the
 * surface arrives onSurfaceAvailable stores it and opens the video. Clicks on the VR image go
 * through vrClickListener to the registered OnVrViewOpenListener. pause saves the URI for resume,
 * and detaching stops playback and drops the URI.
 */
package com.talrato.moment.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.framework.unity.TalratoUnityActivity;
import com.talrato.moment.framework.unity.UnityToAndroid;

public class VrVideoView extends ExoVideoView {
    static final String TAG = VrVideoView.class.getSimpleName();
    String savedVideoUri;

    @BindView(R.id.video_container) public ViewGroup videoContainer;
    @BindView(R.id.imageview_vr) public ImageView vrImageView;

    private OnVrViewOpenListener openListener;

    public VrVideoView(Context context) { super(context); }
    public VrVideoView(Context context, AttributeSet attrs) { super(context, attrs); }
    public VrVideoView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    private void dispatchOpen(View v) {
        if (openListener != null) openListener.onVrViewOpen(this);
    }

    /**
     * Runs when VrSurfaceManager delivers the surface; openVideo then uses the URI already stored
     * by setVideoUri.
     */
    private void onSurfaceAvailable(Surface surface_) {
        this.surface = surface_;
        openVideo();
    }

    public void setOnVrViewOpenListener(OnVrViewOpenListener listener) {
        this.openListener = listener;
    }

    /**
     * Kept as fields so the same listener instances are attached and later removed.
     */
    private final View.OnClickListener vrClickListener = v -> dispatchOpen(v);
    private final ResultCallback<Surface> surfaceCallback = this::onSurfaceAvailable;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        surfaceTextureListener = null;      // we use unity's surface
        setVideoSurface(videoContainer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        vrImageView.setOnClickListener(vrClickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops playback before the Unity player releases the container; the cast throws if the
        // context is not a TalratoUnityActivity.
        stop();
        ((TalratoUnityActivity)getContext()).unityPlayer.detachFromContainerWithCallback(videoContainer, null);
        vrImageView.setOnClickListener(null);
        // Cleared so a later resume takes the URI from savedVideoUri instead.
        videoUri = null;
    }

    @Override
    public void setVideoUri(String uri) {
        super.setVideoUri(uri);
        // Only registers a wait when no surface is stored yet.
        if (surface == null) {
            UnityToAndroid.VrSurfaceManager.getInstance().whenSurfaceReady(surfaceCallback);
        }
        setBufferingVisibility(true);
    }

    @Override protected int getLayoutResID() { return R.layout.vr_video_view; }

    @Override
    public void resume() {
        // Restores the URI saved by pause; before any pause it is null, so openVideo is skipped
        // and only start runs.
        videoUri = savedVideoUri;
        if (surface != null && videoUri != null) openVideo();
        start();
    }

    @Override
    public void pause() {
        savedVideoUri = videoUri;
        stop();
    }

    public interface OnVrViewOpenListener {
        void onVrViewOpen(BaseVideoView videoView);
    }
}

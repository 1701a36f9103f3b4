package com.talrato.moment.widget.videoview;

import android.view.View;

import com.talrato.moment.bitblast.ImageLoadCallback;

/**
 * Callback for setPreviewPath. The listener is read when the posted runnable runs, so a listener
 * cleared before then is not called.
 */
class BaseVideoView$1 implements ImageLoadCallback {
    final BaseVideoView videoView;

    BaseVideoView$1(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    // the views are updated on the UI thread
    @Override
    public void onLoaded() {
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

    /**
     * On failure the preview image is cleared as well as the progress bar, so no stale image
     * remains.
     */
    final void onPreviewLoadFailed() {
        videoView.progressBar.setVisibility(View.GONE);
        videoView.preview.setImageDrawable(null);
        if (videoView.previewLoadedListener != null) {
            videoView.previewLoadedListener.onPreviewResult(false);
        }
    }
}

/*
 * Binds the dashboard's four annotated view fields to their views by id in the constructor and
 * clears them in unbind. findRequiredViewAsType throws when a view is missing or has another type,
 * and the field name appears in the message.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.view.TextureView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.MaskView;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.videotrimmer.VideoTrimmer;

public class VideoTrimmingDashboard_ViewBinding implements Unbinder {
    private VideoTrimmingDashboard target;

    public VideoTrimmingDashboard_ViewBinding(VideoTrimmingDashboard target, View source) {
        this.target = target;

        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", TextureView.class);
        target.maskView = Utils.findRequiredViewAsType(source, R.id.mask_view, "field 'maskView'", MaskView.class);
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", HapticActionBar.class);
        target.videoTrimmer = Utils.findRequiredViewAsType(source, R.id.video_trimmer, "field 'videoTrimmer'", VideoTrimmer.class);
    }

    @Override
    public void unbind() {
        VideoTrimmingDashboard target = this.target;
        // Unbinding works only once: the target reference is cleared before the fields, so a
        // second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textureView = null;
        target.maskView = null;
        target.actionBar = null;
        target.videoTrimmer = null;
    }
}

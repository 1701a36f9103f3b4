/*
 * Binds the preview page's action bar, player view and save button from the root view, and fails
 * when any of them is missing or has the wrong type. unbind clears all three fields once; a second
 * call throws IllegalStateException because the page reference is already null.
 */
package com.talrato.moment.ui.publish;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.ksyun.media.player.KSYTextureView;

public class VideoPreviewPage_ViewBinding implements Unbinder {
  private VideoPreviewPage page;

  public VideoPreviewPage_ViewBinding(VideoPreviewPage target, View root) {
    this.page = target;

    target.actionBar = Utils.findRequiredViewAsType(root, R.id.action_bar, "field 'actionBar'", HapticActionBar.class);
    target.videoView = Utils.findRequiredViewAsType(root, R.id.videoview, "field 'videoView'", KSYTextureView.class);
    target.saveButton = Utils.findRequiredViewAsType(root, R.id.button_save, "field 'saveButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    VideoPreviewPage target = page;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    page = null;

    target.actionBar = null;
    target.videoView = null;
    target.saveButton = null;
  }
}

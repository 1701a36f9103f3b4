/*
 * Connects a BasePublishPage to the views of an inflated layout and later disconnects it. The
 * constructor looks up each view by resource id in source and stores it in the matching field of
 * the page, all in one pass. unbind sets every one of those fields back to null. A binding can be
 * unbound only once: the first unbind clears target, so a second call fails at the null check and
 * throws IllegalStateException.
 */
package com.talrato.moment.ui.publish;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppEditText;
import com.talrato.moment.widget.IconButton;
import com.talrato.moment.widget.rounded.RoundedImageView;

public class BasePublishPage_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by the first unbind; a null value here means the bindings
   * are already gone.
   */
  private BasePublishPage target;

  public BasePublishPage_ViewBinding(BasePublishPage target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is not of the
    // given class, and the quoted field name is used in that error message.
    target.descriptionEditText = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'descriptionEditText'", AppEditText.class);
    target.thumbnailImageView = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail, "field 'thumbnailImageView'", RoundedImageView.class);
    target.playImageView = Utils.findRequiredViewAsType(source, R.id.imageview_play, "field 'playImageView'", ImageView.class);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.location_layout, "field 'locationLayout'", ViewGroup.class);
    // This lookup checks only that the view exists, not its class, so any View with this id is
    // accepted.
    target.locationEditButton = Utils.findRequiredView(source, R.id.location_edit_button, "field 'locationEditButton'");
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.textview_location, "field 'locationTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.textview_address, "field 'addressTextView'", TextView.class);
    target.locationMaskView = Utils.findRequiredViewAsType(source, R.id.location_mask, "field 'locationMaskView'", ViewGroup.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'iconImageView'", ImageView.class);
    target.postButton = Utils.findRequiredViewAsType(source, R.id.button_post, "field 'postButton'", IconButton.class);
    target.showroomActionLayout = Utils.findRequiredViewAsType(source, R.id.showroom_action_layout, "field 'showroomActionLayout'", ViewGroup.class);
    target.showroomTitle = Utils.findRequiredViewAsType(source, R.id.showroom_title, "field 'showroomTitle'", TextView.class);
    target.showroomActionIcon = Utils.findRequiredViewAsType(source, R.id.showroom_action_icon, "field 'showroomActionIcon'", ImageView.class);
    target.showroomActionText = Utils.findRequiredViewAsType(source, R.id.showroom_action_text, "field 'showroomActionText'", TextView.class);
    target.muteLayout = Utils.findRequiredViewAsType(source, R.id.mute_layout, "field 'muteLayout'", ViewGroup.class);
    target.muteVideoSwitch = Utils.findRequiredViewAsType(source, R.id.switch_mute_video, "field 'muteVideoSwitch'", Switch.class);
    target.tagLayout = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'tagLayout'", LinearLayout.class);
    target.tagListView = Utils.findRequiredViewAsType(source, R.id.tag_list_view, "field 'tagListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The page is copied to a local before this.target is cleared, so the fields below can still
    // be reached through it.
    BasePublishPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before the views makes any later unbind hit the check above.
    this.target = null;

    // Dropping each view reference keeps the page from holding on to views of a layout it no
    // longer uses.
    target.descriptionEditText = null;
    target.thumbnailImageView = null;
    target.playImageView = null;
    target.locationLayout = null;
    target.locationEditButton = null;
    target.locationTextView = null;
    target.addressTextView = null;
    target.locationMaskView = null;
    target.iconImageView = null;
    target.postButton = null;
    target.showroomActionLayout = null;
    target.showroomTitle = null;
    target.showroomActionIcon = null;
    target.showroomActionText = null;
    target.muteLayout = null;
    target.muteVideoSwitch = null;
    target.tagLayout = null;
    target.tagListView = null;
  }
}

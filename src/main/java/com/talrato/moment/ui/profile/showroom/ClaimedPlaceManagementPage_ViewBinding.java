/*
 * Binds fourteen views of a ClaimedPlaceManagementPage from an inflated layout and releases them
 * again. The constructor looks up each view by resource id and stores it in a field of the target
 * page, and unbind nulls those same fields. The binding holds the target only between these two
 * calls, so unbind is meant to run once after construction; a second call throws.
 */
package com.talrato.moment.ui.profile.showroom;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.profile.showroom.view.UnclaimCheckView;

public class ClaimedPlaceManagementPage_ViewBinding implements Unbinder {
  /**
   * Page whose fields are filled; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private ClaimedPlaceManagementPage target;

  public ClaimedPlaceManagementPage_ViewBinding(ClaimedPlaceManagementPage target, View source) {
    this.target = target;

    // Each lookup names its field in the message string, so a missing id or a view of the wrong
    // type in the layout fails at bind time naming that field, instead of leaving the field null.
    target.claimedPlaceLayout = Utils.findRequiredViewAsType(source, R.id.claimed_place_layout, "field 'claimedPlaceLayout'", RelativeLayout.class);
    target.claimedPlaceListview = Utils.findRequiredViewAsType(source, R.id.claimed_place_listview, "field 'claimedPlaceListview'", RecyclerView.class);
    target.unclaimPlaceLayout = Utils.findRequiredViewAsType(source, R.id.unclaim_place_layout, "field 'unclaimPlaceLayout'", RelativeLayout.class);
    target.unclaimPlaceScrollView = Utils.findRequiredViewAsType(source, R.id.unclaim_place_scroll_view, "field 'unclaimPlaceScrollView'", ScrollView.class);
    target.businessNameText = Utils.findRequiredViewAsType(source, R.id.business_name_text, "field 'businessNameText'", TextView.class);
    target.businessAddressText = Utils.findRequiredViewAsType(source, R.id.business_address_text, "field 'businessAddressText'", TextView.class);
    target.checkView1 = Utils.findRequiredViewAsType(source, R.id.check_view_1, "field 'checkView1'", UnclaimCheckView.class);
    target.checkView2 = Utils.findRequiredViewAsType(source, R.id.check_view_2, "field 'checkView2'", UnclaimCheckView.class);
    target.checkView3 = Utils.findRequiredViewAsType(source, R.id.check_view_3, "field 'checkView3'", UnclaimCheckView.class);
    target.msgEdit = Utils.findRequiredViewAsType(source, R.id.msg_edit, "field 'msgEdit'", EditText.class);
    target.remainMsgText = Utils.findRequiredViewAsType(source, R.id.remain_msg_text, "field 'remainMsgText'", TextView.class);
    target.unclaimAlertText = Utils.findRequiredViewAsType(source, R.id.unclaim_alert_text, "field 'unclaimAlertText'", TextView.class);
    target.notnowButton = Utils.findRequiredViewAsType(source, R.id.not_now_button, "field 'notnowButton'", TextView.class);
    target.unclaimButton = Utils.findRequiredViewAsType(source, R.id.unclaim_button, "field 'unclaimButton'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is cleared before any view field is nulled, so
    // any later unbind hits the null check and throws IllegalStateException.
    ClaimedPlaceManagementPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, in the same order, so the page keeps no reference to
    // the layout's views after unbinding.
    target.claimedPlaceLayout = null;
    target.claimedPlaceListview = null;
    target.unclaimPlaceLayout = null;
    target.unclaimPlaceScrollView = null;
    target.businessNameText = null;
    target.businessAddressText = null;
    target.checkView1 = null;
    target.checkView2 = null;
    target.checkView3 = null;
    target.msgEdit = null;
    target.remainMsgText = null;
    target.unclaimAlertText = null;
    target.notnowButton = null;
    target.unclaimButton = null;
  }
}

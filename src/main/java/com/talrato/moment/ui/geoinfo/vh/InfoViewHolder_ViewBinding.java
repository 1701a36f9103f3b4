/*
 * Fills each of InfoViewHolder's view fields from a source view when constructed and nulls them
 * all on unbind. Every lookup uses a required-view helper, so a missing id or a wrong view type
 * makes construction throw rather than leave a field null. The holder code relies on some layout
 * nesting: the phone, website and hours text views each sit two levels below the row that is
 * hidden or shown, so changing those layouts needs matching changes in InfoViewHolder. unbind is
 * one-shot. A second call throws because the stored target is already cleared.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorIcon;

public class InfoViewHolder_ViewBinding implements Unbinder {
  private InfoViewHolder target;

  public InfoViewHolder_ViewBinding(InfoViewHolder target, View source) {
    this.target = target;

    // viewAllFramys, uploadView and infoDetail are only shown, hidden or clicked, so they are
    // fetched as plain Views without a type check.
    target.viewAllFramys = Utils.findRequiredView(source, R.id.view_all_framys, "field 'viewAllFramys'");
    target.uploadView = Utils.findRequiredView(source, R.id.upload, "field 'uploadView'");
    target.infoDetail = Utils.findRequiredView(source, R.id.info_detail, "field 'infoDetail'");
    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'icon'", ImageView.class);
    target.phoneColorIcon = Utils.findRequiredViewAsType(source, R.id.phone_color_icon, "field 'phoneColorIcon'", ColorIcon.class);
    target.phoneText = Utils.findRequiredViewAsType(source, R.id.textview_phone, "field 'phoneText'", TextView.class);
    target.websiteColorIcon = Utils.findRequiredViewAsType(source, R.id.website_color_icon, "field 'websiteColorIcon'", ColorIcon.class);
    target.website = Utils.findRequiredViewAsType(source, R.id.textview_website, "field 'website'", TextView.class);
    target.businessHoursColorIcon = Utils.findRequiredViewAsType(source, R.id.business_hours_color_icon, "field 'businessHoursColorIcon'", ColorIcon.class);
    target.businessHours = Utils.findRequiredViewAsType(source, R.id.textview_business_hours, "field 'businessHours'", TextView.class);
    // Must be a ViewGroup because the weekday rows are added to it and removed from it at runtime.
    target.businessHoursDetail = Utils.findRequiredViewAsType(source, R.id.business_hours_detail, "field 'businessHoursDetail'", ViewGroup.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.imageview_arrow, "field 'arrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    InfoViewHolder target = this.target;
    // Guards against unbinding twice, since the target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewAllFramys = null;
    target.uploadView = null;
    target.infoDetail = null;
    target.icon = null;
    target.phoneColorIcon = null;
    target.phoneText = null;
    target.websiteColorIcon = null;
    target.website = null;
    target.businessHoursColorIcon = null;
    target.businessHours = null;
    target.businessHoursDetail = null;
    target.arrow = null;
  }
}

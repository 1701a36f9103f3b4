/*
 * Connects each field of an AboutMeViewHolder to its view in the item layout and later clears
 * those fields. The constructor looks every view up by id in source and assigns it straight into
 * the holder's fields, which works because they are public or package-visible in the same package.
 * unbind nulls every field and drops the target. A second unbind call throws instead of silently
 * doing nothing.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.talrato.moment.R;
import com.talrato.moment.widget.PageIndicator;
import com.talrato.moment.widget.color.ColorIcon;

public class AboutMeViewHolder_ViewBinding implements Unbinder {
    private AboutMeViewHolder target;

    public AboutMeViewHolder_ViewBinding(AboutMeViewHolder target, View source) {
        this.target = target;

        // Butter Knife's findRequiredViewAsType fails right away if the id is absent from the
        // layout or the view is not of the given class; the quoted string names the field in that
        // error.
        target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
        target.bizIcon = Utils.findRequiredViewAsType(source, R.id.biz_icon, "field 'bizIcon'", ColorIcon.class);
        target.aboutMe = Utils.findRequiredViewAsType(source, R.id.textview_about_me, "field 'aboutMe'", TextView.class);
        target.translation = Utils.findRequiredViewAsType(source, R.id.textview_translation, "field 'translation'", TextView.class);
        // Only the View type is needed here, so the lookup skips the class check.
        target.claimedPlaceLayout = Utils.findRequiredView(source, R.id.claimed_place_layout, "field 'claimedPlaceLayout'");
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", RtlViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", PageIndicator.class);
        target.bizActionsView = Utils.findRequiredView(source, R.id.biz_actions, "field 'bizActionsView'");
        target.insightsTextView = Utils.findRequiredViewAsType(source, R.id.textview_insights, "field 'insightsTextView'", TextView.class);
        target.blankView = Utils.findRequiredView(source, R.id.blank_view, "field 'blankView'");
        target.adsBuilderTextView = Utils.findRequiredViewAsType(source, R.id.textview_ads_builder, "field 'adsBuilderTextView'", TextView.class);
        target.paymentAlertImageView = Utils.findRequiredViewAsType(source, R.id.imageview_payment_alert, "field 'paymentAlertImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AboutMeViewHolder target = this.target;
        // Clearing target first makes this call one-shot, so a repeated unbind reports the misuse
        // rather than passing unnoticed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.bizIcon = null;
        target.aboutMe = null;
        target.translation = null;
        target.claimedPlaceLayout = null;
        target.viewpager = null;
        target.indicator = null;
        target.bizActionsView = null;
        target.insightsTextView = null;
        target.blankView = null;
        target.adsBuilderTextView = null;
        target.paymentAlertImageView = null;
    }
}

/*
 * Fills the six view fields of a BusinessOwnerViewHolder by looking each id up under source as its
 * declared type, and unbind nulls all six so the holder drops its view references.
 * findRequiredViewAsType fails when a view is missing or has another type, so the layout must
 * contain every one of these ids.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppImageButton;
import com.talrato.moment.widget.color.ColorIcon;

public class BusinessOwnerViewHolder_ViewBinding implements Unbinder {
    private BusinessOwnerViewHolder target;

    public BusinessOwnerViewHolder_ViewBinding(BusinessOwnerViewHolder target, View source) {
        this.target = target;

        target.iconImage = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'iconImage'", ImageView.class);
        target.bizUidText = Utils.findRequiredViewAsType(source, R.id.biz_uid_textview, "field 'bizUidText'", TextView.class);
        target.bizColorIcon = Utils.findRequiredViewAsType(source, R.id.biz_color_icon, "field 'bizColorIcon'", ColorIcon.class);
        target.bizNameText = Utils.findRequiredViewAsType(source, R.id.biz_name_textview, "field 'bizNameText'", TextView.class);
        target.bizReclaimText = Utils.findRequiredViewAsType(source, R.id.biz_reclaim_textview, "field 'bizReclaimText'", TextView.class);
        target.messageButton = Utils.findRequiredViewAsType(source, R.id.button_action, "field 'messageButton'", AppImageButton.class);
    }

    @Override
    public void unbind() {
        BusinessOwnerViewHolder target = this.target;
        // Unbind may run only once: target is cleared before the fields, so a second call finds it
        // null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconImage = null;
        target.bizUidText = null;
        target.bizColorIcon = null;
        target.bizNameText = null;
        target.bizReclaimText = null;
        target.messageButton = null;
    }
}

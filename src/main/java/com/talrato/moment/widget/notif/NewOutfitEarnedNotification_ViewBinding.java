/*
 * ButterKnife binding for the outfit banner: the constructor finds the icon view in source and
 * stores it in the target's field, and unbind clears that field and the target.
 */
package com.talrato.moment.widget.notif;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class NewOutfitEarnedNotification_ViewBinding implements Unbinder {
    private NewOutfitEarnedNotification target;

    /**
     * findRequiredViewAsType throws if iv_icon is missing or is not an ImageView.
     */
    public NewOutfitEarnedNotification_ViewBinding(NewOutfitEarnedNotification target, View source) {
        this.target = target;

        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iconImageView'", ImageView.class);
    }

    /**
     * Works once; a second call throws because target is already null.
     */
    @Override
    public void unbind() {
        NewOutfitEarnedNotification target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.iconImageView = null;
    }
}

/*
 * Banner that shows an earned accessory's icon. The static show reuses a banner already in the
 * parent under the same id and builds a new one only when there is none.
 */
package com.talrato.moment.widget.notif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.service.avatar.Accessory;

@SuppressLint("ViewConstructor")
public class NewOutfitEarnedNotification extends InAppNotification {
    private final Accessory accessory;

    @BindView(R.id.iv_icon)
    ImageView iconImageView;

    public NewOutfitEarnedNotification(Context context, int layoutResId, int viewId, Accessory accessory) {
        super(context, layoutResId, viewId);
        this.accessory = accessory;
    }

    /**
     * iconImageView is bound only once super has inflated and bound the layout, so showIcon must
     * follow the super call.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        accessory.showIcon(iconImageView);
    }

    /**
     * When a banner is already present it is returned unchanged, and the given accessory and
     * callback are ignored.
     */
    public static NewOutfitEarnedNotification show(ViewGroup parentView, Accessory accessory, Action onClickCallback) {
        NewOutfitEarnedNotification notif = parentView.findViewById(R.id.inapp_outfit_notif_view);
        if (notif == null) {
            notif = new NewOutfitEarnedNotification(parentView.getContext(), R.layout.new_outfit_earned_notif, R.id.inapp_outfit_notif_view, accessory);
            notif.show(parentView, onClickCallback);
        }
        return notif;
    }
}

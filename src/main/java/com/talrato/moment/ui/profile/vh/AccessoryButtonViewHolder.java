/*
 * Shows the avatar and store shortcut buttons and their red "highlighted" dots on a profile, with
 * the layout depending on the app variant. In variant A the avatar button is removed and both dots
 * are hidden. Otherwise both buttons show and each dot follows its flag in MiscPrefs.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;

public class AccessoryButtonViewHolder extends ProfileViewHolder<User> {

    private static final String TAG = "AccessoryButtonViewHolder";

    @BindView(R.id.avatar_button_layout) public View avatarButton;
    @BindView(R.id.avatar_red_dot) public View avatarRedDot;
    @BindView(R.id.store_button_layout) public View storeButton;
    @BindView(R.id.store_red_dot) public View storeRedDot;

    public AccessoryButtonViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
    }

    @Override public void bindData(ProfileAdapter adapter, User user) {
        if (VariantSwitch.isVariantA()) {
            // GONE removes the avatar button from the layout, so the store button takes its space.
            avatarButton.setVisibility(View.GONE);
            storeButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps each dot's space reserved, so the buttons do not
            // shift when a dot toggles.
            avatarRedDot.setVisibility(View.INVISIBLE);
            storeRedDot.setVisibility(View.INVISIBLE);
        } else {
            avatarButton.setVisibility(View.VISIBLE);
            storeButton.setVisibility(View.VISIBLE);
            // Each flag is read from preferences on every bind, so a change shows up on the next
            // refresh of this item.
            avatarRedDot.setVisibility(MiscPrefs.getInstance(getViewContext())
                            .isAvatarFeatureHighlighted() ?
                    View.VISIBLE :
                    View.INVISIBLE);
            storeRedDot.setVisibility(MiscPrefs.getInstance(getViewContext()).isStoreFeatureHighlighted() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

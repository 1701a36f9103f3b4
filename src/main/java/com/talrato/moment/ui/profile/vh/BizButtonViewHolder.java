/*
 * Lays out a row of up to three business contact buttons (call, email, website), each shown only
 * when the profile has the matching value. Every bind sizes the buttons to a third of the usable
 * screen width, hides the buttons with empty data, and adds top spacing only if at least one
 * button remains. applyColor tints the three icons with the user's color.
 */
package com.talrato.moment.ui.profile.vh;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.widget.color.ColorActionButton;

public class BizButtonViewHolder extends ProfileViewHolder<User> {

    private static final String TAG = "BizButtonViewHolder";

    @BindView(R.id.biz_button_layout) LinearLayout bizButtonLayout;
    @BindView(R.id.call_button) public ColorActionButton callButton;
    @BindView(R.id.email_button) public ColorActionButton emailButton;
    @BindView(R.id.website_button) public ColorActionButton websiteButton;

    private int color;

    public BizButtonViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
    }

    @Override public void bindData(ProfileAdapter adapter, User user) {
        // Screen width less 18dp, split three ways with integer division; for example, if 18dp is
        // 54 pixels, a 1080-pixel screen gives (1080 - 54) / 3 = 342 pixels per button.
        int buttonWidth = (ViewUtils.getScreenWidth() - ViewUtils.dpToPixels(18)) / 3;
        ViewUtils.setLayoutSize(callButton, buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewUtils.setLayoutSize(emailButton, buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewUtils.setLayoutSize(websiteButton, buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // TextUtils.isEmpty treats both null and "" as missing, so either hides the button; the
        // email and website values are read from user.profile.biz.
        callButton.setVisibility(TextUtils.isEmpty(user.profile.phone) ? View.GONE : View.VISIBLE);
        emailButton.setVisibility(TextUtils.isEmpty(user.profile.biz.email) ? View.GONE : View.VISIBLE);
        websiteButton.setVisibility(TextUtils.isEmpty(user.profile.biz.web) ? View.GONE : View.VISIBLE);

        // The visibilities set just above are read back, so this must follow them; with no button
        // showing, the top margin drops to 0 and the empty row takes no extra space.
        int newMarginTop = callButton.getVisibility() == View.VISIBLE || emailButton.getVisibility() == View.VISIBLE
                || websiteButton.getVisibility() == View.VISIBLE ?
                ViewUtils.dpToPixels(24) :
                0;
        ViewUtils.setMargins(bizButtonLayout, 0, newMarginTop, 0, 0);
    }

    public void applyColor(User user, int userColor) {
        this.color = userColor;

        // All three icons are tinted the same way, whether or not their button is currently
        // visible.
        callButton.icon.setColor(userColor);
        callButton.icon.setAutoReverse(false);
        emailButton.icon.setColor(userColor);
        emailButton.icon.setAutoReverse(false);
        websiteButton.icon.setColor(userColor);
        websiteButton.icon.setAutoReverse(false);
    }

}

/*
 * Shows a bold, HTML-formatted line saying who collected the user's posts, taken from
 * user.profile.bizCollection. With a count of exactly 1 and a known bizUser it names that user's
 * uid; in every other case it shows the count. applyColor tints the arrow icon.
 */
package com.talrato.moment.ui.profile.vh;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.widget.color.ColorIcon;

public class CollectCountViewHolder extends ProfileViewHolder<User> {

    @BindView(R.id.collect_count_layout) public LinearLayout collectCountLayout;
    @BindView(R.id.collect_count_text) public TextView collectCountText;
    @BindView(R.id.arrow_image) public ColorIcon arrowImage;

    public CollectCountViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
    }

    @Override
    public void bindData(ProfileAdapter adapter, User user) {
        // The superclass binding runs first, and only then is the count text filled in.
        super.bindData(adapter, user);

        bindCount(user);
    }

    public void bindCount(User user) {
        final int count = user.profile.bizCollection.count;

        try {
            // Example: count 1 with a bizUser puts the uid in bold into the first string; count 1
            // without one, or a count of 0 or 5, puts the number in bold into the second.
            if (count == 1) {
                User bizUser = user.profile.bizCollection.bizUser;
                if (bizUser != null) {
                    // Html.fromHtml parses the formatted string so the <b> tags around the
                    // inserted value show as bold text.
                    collectCountText.setText(Html.fromHtml(getViewContext().getString(R.string.profile_my_framys_have_been_collected_by, "<b>" + bizUser.uid + "</b>")));
                } else {
                    collectCountText.setText(Html.fromHtml(getViewContext().getString(R.string.profile_my_framys_have_been_collected_by_2, "<b>" + count + "</b>")));
                }
            } else {
                collectCountText.setText(Html.fromHtml(getViewContext().getString(R.string.profile_my_framys_have_been_collected_by_2, "<b>" + count + "</b>")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyColor(User user, int userColor) {
        // A user with an empty color string gets a fixed arrow color instead of userColor.
        arrowImage.setColor(TextUtils.isEmpty(user.color) ? 0xff000000 : userColor);
        arrowImage.setAutoReverse(false);
        arrowImage.setImageResourceId(R.drawable.arrow_location_post);
    }
}

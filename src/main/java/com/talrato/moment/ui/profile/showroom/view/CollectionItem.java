/*
 * Shows a showroom tile that also carries the owner's headshot. The constructor pins a 36dp
 * circular avatar to the start edge, just above the base info block. setShowroomInfo runs the base
 * bind, then forces the map and save buttons visible, hides the lock icon and loads the owner's
 * headshot. A showroom that is not shown or is empty ends up blank.
 */
package com.talrato.moment.ui.profile.showroom.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.CircleImageView;

public class CollectionItem extends ShowroomItem {

    public CircleImageView avatar;

    public CollectionItem(Context context) {
        super(context);
        avatar = addFreeView(new CircleImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_START }, infoLayout, new int[] { ABOVE });
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setImageResource(R.drawable.default_head_icon);
        setWidthInDp(avatar, 36);
        setHeightInDp(avatar, 36);
        setMarginInDp(avatar, 12, 0, 0, 0);
    }

    @Override
    public void setShowroomInfo(User user, ShowroomInfo info) {
        // The base bind must run first because the lines below overwrite visibilities it sets. For
        // example, the base hides saveButton for the viewer's own profile, and this restores it.
        super.setShowroomInfo(user, info);
        boolean isOpen = info.isShow();
        mapButton.setVisibility(VISIBLE);
        lockIcon.setVisibility(GONE);
        saveButton.setVisibility(VISIBLE);
        UserUtils.loadUserHeadshot(getContext(), info.getOwner(), avatar);
        // A tile that is not shown or has zero videos keeps its space (INVISIBLE) but shows no
        // cover, counts or new badge. mapButton goes GONE again even though it was just made
        // visible.
        if (!isOpen || info.count == 0) {
            newLayout.setVisibility(View.INVISIBLE);
            cover.setVisibility(View.INVISIBLE);
            videoCountText.setVisibility(View.INVISIBLE);
            saveCountText.setVisibility(View.INVISIBLE);
            mapButton.setVisibility(GONE);
        }
    }
}

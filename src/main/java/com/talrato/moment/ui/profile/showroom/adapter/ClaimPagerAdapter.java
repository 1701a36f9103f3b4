/*
 * Shows a one-page pager card that sums up the places a user has claimed, and shows nothing when
 * the list passed to the constructor is empty. The page list is fixed in the constructor. Each
 * page is built on demand in instantiateItem as a wrapper layout with the claim-place layout
 * inflated into it. The icons and filter are tinted from the user and color stored by
 * setUserColor, so that call must come before a page is built, because user.isColorEmpty() is read
 * there. Clicks on the card go to the listener's onClaimedPlacesClick when a listener is set.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.widget.color.ColorIcon;
import com.talrato.moment.widget.color.ColorRoundedCornerView;
import com.talrato.moment.widget.rounded.RoundedImageView;
import com.google.common.collect.Lists;

import java.util.List;

public class ClaimPagerAdapter extends PagerAdapter {

    /**
     * Each entry is a page type, and the list size is the page count, so the count is 0 or 1.
     */
    private final List<Integer> pageTypes = Lists.newArrayList();
    private final List<GeoInfo> geoInfos;
    private User user;
    private int color;

    private ProfileAdapter.ProfileActions listener;

    public ClaimPagerAdapter(List<GeoInfo> geoinfos) {
        geoInfos = geoinfos;
        // Only checked here, so adding places to the list later does not add a page.
        if (!geoInfos.isEmpty()) {
            // page type of the claimed places page
            pageTypes.add(4097);
        }
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Works because instantiateItem returns the wrapper layout itself as the page key.
        return view == obj;
    }

    public int getPageType(int position) {
        return pageTypes.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The wrapper is attached first and is the object later removed in destroyItem.
        RelativeLayout layout = new RelativeLayout(container.getContext());
        container.addView(layout);

        if (getPageType(position) == 4097) {
            // With a root given, View.inflate attaches the layout to it and returns the root, so
            // the click listener sits on the whole wrapper.
            View page = View.inflate(container.getContext(), R.layout.profile_claim_place, layout);
            page.setOnClickListener(this::onLayoutClicked);

            RelativeLayout baseLayout = (RelativeLayout) layout.findViewById(R.id.base_layout);
            RoundedImageView mapImage = (RoundedImageView) layout.findViewById(R.id.map_image);
            ColorRoundedCornerView filterView = (ColorRoundedCornerView) layout.findViewById(R.id.filter_view);
            ColorIcon poiIcon = (ColorIcon) layout.findViewById(R.id.poi_icon);
            TextView nameText = (TextView) layout.findViewById(R.id.name_text);
            ColorIcon arrowIcon = (ColorIcon) layout.findViewById(R.id.arrow_icon);
            // With no user color the tint overlay is hidden; otherwise it is shown and tinted with
            // the stored color.
            if (user.isColorEmpty()) {
                filterView.setVisibility(View.INVISIBLE);
            } else {
                filterView.setVisibility(View.VISIBLE);
                filterView.setColor(color);
            }
            poiIcon.setImageResourceId(R.drawable.location_icon_geoinfo_ext_alpha);
            poiIcon.setColor(color);
            poiIcon.setAutoReverse(false);
            arrowIcon.setImageResourceId(R.drawable.arrow_location_post_alpha);
            arrowIcon.setColor(color);

            mapImage.setImageResource(R.drawable.profile_claimed_geoinfo_map);

            int count = geoInfos.size();
            // Only page 0 exists, so one place shows its own name, while 3 places show the
            // setting_claimed_geoinfos string formatted with "3".
            nameText.setText(count == 1 ? geoInfos.get(position).place.name : container.getContext().getString(R.string.setting_claimed_geoinfos, String.valueOf(count)));
        }

        return layout;
    }

    private void onLayoutClicked(View view) {
        if (listener != null) listener.onClaimedPlacesClick();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void setUserColor(User user, int color) {
        this.user = user;
        this.color = color;
        // Colors are read only while a page is built, so this should run before the pager first
        // builds its page.
        notifyDataSetChanged();
    }

    public void setListener(ProfileAdapter.ProfileActions listener) {
        this.listener = listener;
    }
}

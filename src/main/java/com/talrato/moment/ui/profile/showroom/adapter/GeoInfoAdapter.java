/*
 * Lists places in a recycler view, with every row drawn by a PoiItemView built in code. bind puts
 * each row into exactly one of three states. A null item shows "no results", an item without a
 * valid name shows a "show on map" link, and any other item shows a place row with name, address,
 * thumbnail and at most one action button. That button is unclaim in claim mode, or a follow
 * toggle when the user is not the current account. Taps go through the notify methods to the
 * GeoInfoListener, which sees nothing when it is null.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_END;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static android.widget.RelativeLayout.END_OF;
import static android.widget.RelativeLayout.START_OF;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrato.moment.R;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.talrato.moment.widget.easyview.FreeTextView;

import java.util.List;

public class GeoInfoAdapter extends AppRecyclerView.BaseListAdapter<GeoInfo, AppRecyclerView.BaseViewHolder> {

    /**
     * When true, rows show the unclaim button and never the follow button.
     */
    private boolean claimMode;
    /**
     * Passed to every bind; if claimMode is false and isMe() is false, the follow button appears.
     */
    private User user;
    private GeoInfoAdapter.GeoInfoListener listener;
    /**
     * Same list given to the base class; getItem and getItemCount read this field, and null
     * entries render as the empty-text state.
     */
    private List<GeoInfo> geoInfos;

    public GeoInfoAdapter(Fragment fragment, boolean claimMode, User user, List<GeoInfo> geoinfos) {
        super(fragment, geoinfos);
        this.claimMode = claimMode;
        this.user = user;
        this.geoInfos = geoinfos;
    }

    @Override
    public GeoInfo getItem(int position) {
        return this.geoInfos.get(position);
    }

    @Override
    public int getItemCount() {
        return this.geoInfos.size();
    }

    @Override
    public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows share one code-built layout.
        return new GeoInfoAdapter.PoiViewHolder(parent, new GeoInfoAdapter.PoiItemView(this.getContext()));
    }

    @Override
    public void onBindViewHolder(final AppRecyclerView.BaseViewHolder holder, final int position) {
        GeoInfoAdapter.PoiViewHolder vh = (GeoInfoAdapter.PoiViewHolder)holder;
        vh.bind(user, getItem(position));
        // Listeners are set again on every bind and capture the position at that time, so a click
        // reports the item at that index of geoInfos.
        vh.views.row.setOnClickListener(view -> notifyItemClicked(position, view));
        vh.views.unclaimButton.setOnClickListener(view -> notifyUnclaimClicked(position, view));
        // The follow button is an ImageView, which notifyPhotoClicked casts and passes along with
        // the item.
        vh.views.followButton.setOnClickListener(view -> notifyPhotoClicked(position, view));
        // The map link carries no item, since it only shows for places without a valid name.
        vh.views.mapText.setOnClickListener(this::notifyMapClicked);
    }

    private void notifyItemClicked(int position, View view) {
        if (listener != null) {
            listener.onItemClicked(getItem(position));
        }
    }

    private void notifyUnclaimClicked(int position, View view) {
        if (listener != null) {
            listener.onUnclaimClicked(getItem(position));
        }
    }

    /**
     * The only caller is the follow button's listener, so view is always that ImageView.
     */
    private void notifyPhotoClicked(int position, View view) {
        if (listener != null) {
            listener.onPhotoClicked((ImageView) view, getItem(position));
        }
    }

    private void notifyMapClicked(View view) {
        if (listener != null) {
            listener.onMapClicked();
        }
    }

    public void setListener(GeoInfoAdapter.GeoInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the current place and the code-built row whose child views bind updates.
     */
    private class PoiViewHolder extends AppRecyclerView.BaseViewHolder {
        private GeoInfo geoInfo;
        private GeoInfoAdapter.PoiItemView views;

        public PoiViewHolder(ViewGroup parent, GeoInfoAdapter.PoiItemView views) {
            super(views);
            this.views = views;
        }

        public void bind(User user, GeoInfo geoInfo) {
            this.geoInfo = geoInfo;

            // Recycled rows keep the previous bind's visibility, so all three sections are hidden
            // first and exactly one is turned back on below.
            views.emptyText.setVisibility(View.GONE);
            views.mapText.setVisibility(View.GONE);
            views.row.setVisibility(View.GONE);

            if (geoInfo == null) {
                views.emptyText.setVisibility(View.VISIBLE);
            } else if (!geoInfo.hasValidName()) {
                views.mapText.setVisibility(View.VISIBLE);
            } else {
                views.row.setVisibility(View.VISIBLE);
                views.nameText.setText(this.geoInfo.place.name);
                views.addressText.setText(this.geoInfo.place.address);

                // Reset to the default icon with the pin hidden, so a row reused from a place with
                // a post shows no leftover sticker when this place has none.
                views.thumbnail.setImageResource(R.drawable.search_page_icon_poi);
                views.pinIcon.setVisibility(View.GONE);
                if (geoInfo.hasPost()) {
                    FeedUtils.loadStickerWithFade(geoInfo.post.id, views.thumbnail);
                    views.pinIcon.setVisibility(View.VISIBLE);
                }

                // Claim mode shows unclaim. For another user's list the follow button shows, with
                // its selected state from attr.isCollected and the place kept as its tag. It is
                // hidden again when the place is claimed and its biz equals the current account,
                // for example a place claimed by the viewer themselves.
                views.unclaimButton.setVisibility(View.INVISIBLE);
                views.followButton.setVisibility(View.INVISIBLE);
                if (claimMode) {
                    views.unclaimButton.setVisibility(View.VISIBLE);
                } else if (!user.isMe()) {
                    views.followButton.setSelected(geoInfo.attr.isCollected);
                    views.followButton.setTag(geoInfo);
                    views.followButton.setVisibility(View.VISIBLE);
                    if (geoInfo.isClaimed() && geoInfo.biz.equals(AccountStore.getCurrentUser())) {
                        views.followButton.setVisibility(View.INVISIBLE);
                    }
                }
                views.popinMark.setVisibility(geoInfo.hasPopIn() ? View.VISIBLE : View.GONE);
                // Pop-in type "g" uses the gift mark and any other type uses the pop-in mark; the
                // image is set even when the mark is hidden.
                views.popinMark.setImageResource("g".equals(geoInfo.popIn.type) ? R.drawable.gift_mark_list_20 : R.drawable.popin_mark_list_20);
            }
        }
    }

    /**
     * Children are placed with RelativeLayout rule constants; the empty text, the map link and the
     * row share one container, and bind leaves only one of them visible.
     */
    private class PoiItemView extends FreeLayout {
        public TextView emptyText;
        public FreeLayout row;
        public TextView mapText;
        public CircleImageView thumbnail;
        public TextView nameText;
        public TextView addressText;
        public ImageView pinIcon;
        public ImageView unclaimButton;
        public ImageView followButton;
        public ImageView popinMark;

        public PoiItemView(Context context) {
            super(context);
            FreeLayout layout = this.addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);

            emptyText = layout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
            emptyText.setTextColor(Color.BLACK);
            emptyText.setTextSize(16);
            emptyText.setSingleLine();
            emptyText.setText(R.string.no_results);
            setPaddingInDp(emptyText, 16, 16, 16, 16);

            mapText = layout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
            mapText.setTextColor(getContext().getResources().getColor(R.color.purple));
            mapText.setTextSize(14);
            mapText.setSingleLine();
            mapText.setGravity(Gravity.CENTER);
            mapText.setText(R.string.show_on_map);
            // Relative drawables put the map icon at the start and the arrow at the end, following
            // layout direction.
            mapText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.map_icon, 0, R.drawable.arrow_purple_40, 0);
            mapText.setCompoundDrawablePadding(ViewUtils.dpToPixels(8.0F));
            setHeightInDp(mapText, 48.0F);

            row = layout.addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);
            setPaddingInDp(row, 0, 16, 0, 16);
            {
                // A 40dp square thumbnail with a 16dp pin overlaid at its bottom-end corner.
                FreeLayout thumbnailLayout = row.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL});
                setWidthInDp(thumbnailLayout, 40.0F); setHeightInDp(thumbnailLayout, 40.0F); setMarginInDp(thumbnailLayout, 16, 0, 0, 0);
                thumbnail = thumbnailLayout.addFreeView(new CircleImageView(context), MATCH_PARENT, MATCH_PARENT);
                thumbnail.setImageResource(R.drawable.search_page_icon_poi);

                pinIcon = thumbnailLayout.addFreeView(new ImageView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{ALIGN_PARENT_END, ALIGN_PARENT_BOTTOM});
                pinIcon.setImageResource(R.drawable.location_icon_24h_profile);
                setWidthInDp(pinIcon, 16.0F); setHeightInDp(pinIcon, 16.0F);

                // A 48dp square at the row end that stacks both buttons; bind makes at most one of
                // them visible.
                FreeLayout buttonLayout = row.addFreeView(new FreeLayout(context), 48, 48, new int[]{CENTER_VERTICAL, ALIGN_PARENT_END});
                setWidthInDp(buttonLayout, 48.0F); setHeightInDp(buttonLayout, 48.0F); setMarginInDp(buttonLayout, 0, 0, 8, 0);

                unclaimButton = buttonLayout.addFreeView(new ImageView(context), MATCH_PARENT, MATCH_PARENT);
                unclaimButton.setImageResource(R.drawable.unclaim_poi_btn);

                followButton = buttonLayout.addFreeView(new ImageView(context), MATCH_PARENT, MATCH_PARENT);
                followButton.setImageResource(R.drawable.selector_btn_follow_poi);

                // text column sits between the thumbnail and the buttons
                FreeLayout textLayout = row.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL},
                        thumbnailLayout, new int[]{END_OF}, buttonLayout, new int[]{START_OF});
                setMarginInDp(textLayout, 16, 0, 16, 0);
                nameText = textLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
                nameText.setTypeface(null, Typeface.BOLD);
                nameText.setTextColor(Color.BLACK);
                nameText.setTextSize(14);
                nameText.setSingleLine();
                nameText.setEllipsize(TextUtils.TruncateAt.END);

                // The address sits below the name and may wrap, unlike the single-line, ellipsized
                // name.
                addressText = textLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, nameText, new int[]{BELOW});
                addressText.setTextColor(0xFF9B9B9B);
                addressText.setTextSize(13);
                addressText.setSingleLine(false);

                // Below the address, hidden until bind finds a pop-in.
                popinMark = textLayout.addFreeView(new ImageView(context), WRAP_CONTENT, WRAP_CONTENT, addressText, new int[]{BELOW});
                setWidthInDp(popinMark, 32.0F); setHeightInDp(popinMark, 20.0F); setMarginInDp(popinMark, 0, 2, 0, 0);
                popinMark.setImageResource(R.drawable.popin_mark_list_20);
                popinMark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host; onPhotoClicked receives the follow button view, and onMapClicked
     * carries no place.
     */
    public interface GeoInfoListener {
        public void onItemClicked(GeoInfo geoInfo);
        public void onPhotoClicked(ImageView imageView, GeoInfo geoInfo);
        public void onUnclaimClicked(GeoInfo geoInfo);
        public void onMapClicked();
    }
}

/*
 * Drives a RecyclerView profile screen whose items are ItemId constants. Each item's view type is
 * its ordinal, and createItemViewHolder turns that type back into a constant to pick a layout and
 * holder class. Bound data is read from the hosting ProfilePage at bind time, and clicks are
 * forwarded to the ProfileActions given through setActions, which has to be set before any click
 * arrives. Every holder is also kept in a field, so later calls reach the latest holder of each
 * kind for cover resets, progress, video control and showroom lookups. coverColor is the shared
 * theme color applied during binding and pushed out again by setCoverColor.
 */
package com.talrato.moment.ui.profile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.story.PlaceStory;
import com.talrato.moment.ui.profile.ProfileFollowedByPage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.showroom.view.ShowroomItem;
import com.talrato.moment.ui.profile.showroom.view.VisitedPlaceItem;
import com.talrato.moment.ui.profile.vh.AboutMeViewHolder;
import com.talrato.moment.ui.profile.vh.AccessoryButtonViewHolder;
import com.talrato.moment.ui.profile.vh.BizButtonViewHolder;
import com.talrato.moment.ui.profile.vh.CollectCountViewHolder;
import com.talrato.moment.ui.profile.vh.EmptyViewHolder;
import com.talrato.moment.ui.profile.vh.FollowedByViewHolder;
import com.talrato.moment.ui.profile.vh.HeaderViewHolder;
import com.talrato.moment.ui.profile.vh.HotTagsViewHolder;
import com.talrato.moment.ui.profile.vh.RecentFramysViewHolder;
import com.talrato.moment.ui.profile.vh.ShowroomPlacesViewHolder;
import com.talrato.moment.ui.profile.vh.SuggestedUsersViewHolder;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.color.ColorCircleView;

import java.util.List;

public class ProfileAdapter extends AppRecyclerView.BaseListAdapter {

    /**
     * Items are compared by identity; because they are enum constants, two positions match exactly
     * when they hold the same constant.
     */
    public static class DiffCallback extends AppRecyclerView.BaseListAdapter.DiffCallback<ProfileAdapter.ItemId> {

        @Override
        public boolean areContentsTheSame(int i, int j) {
            // Contents always count as unchanged, so a diff only yields inserts, removals and
            // moves. Redrawing an item whose data changed goes through refresh or updateItem
            // instead.
            return true;
        }

        @Override
        public boolean areItemsTheSame(int i, int j) {
            return oldItems.get(i) == newItems.get(j);
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        public DiffCallback(List<ProfileAdapter.ItemId> oldItems, List<ProfileAdapter.ItemId> newItems) {
            super(oldItems, newItems);
        }
    }

    /**
     * Implemented by the adapter's host. The adapter calls these methods directly, and several
     * holders receive the same object through setActionListener, setListener or setActionDelegate.
     */
    public static interface ProfileActions {

        public abstract void applyCoverColor(ColorCircleView view);

        public abstract void onAdsBuilderClickAction();

        public abstract void onAvatarClickAction();

        public abstract void onSuggestedUsersToggle();

        /**
         * The adapter passes the place returned by the about-me holder, for both onCallPlace and
         * onWebsitePlace.
         */
        public abstract void onCallPlace(GeoInfo place);

        public abstract void onCollectCountClickAction();

        public abstract void onAllFramysClick();

        public abstract void onFollowersClick();

        public abstract void onEmailClickAction();

        public abstract void onConversationsClick();

        public abstract void onFollowClick();

        public abstract void onShowroomsClick();

        public abstract void onInsightsClickAction();

        public abstract void onClaimedPlacesClick();

        public abstract void onMapClick();

        public abstract void onShareClick();

        public abstract void onMessageClick();

        public abstract void onFollowingsClick();

        public abstract void onStoreClickAction();

        public abstract void onWebsitePlace(GeoInfo place);

        public abstract void onProfilePhotoClick(boolean uploading, boolean headshotUploading);

        public abstract void onEditCoverClick(boolean uploading);

        public abstract void onCoverClick(boolean coverUploading);

        public abstract void showHotTags(int pos, List<PopularTag> list);

        public abstract void showPlaces(int pos, List<PlaceStory> list);

        public abstract void showUser(User user);
    }

    public static enum ItemId {

        /**
         * Declaration order matters: the ordinal is the view type, and of reads values() by index,
         * so reordering or inserting constants changes which holder a given type maps to. UNKNOWN,
         * and any constant without a case in createItemViewHolder, gets the empty-state holder.
         */
        HEAD, SUGGEST, ABOUT_ME, FOLLOWED_BY, ACCESSORY_BUTTON, BIZ_BUTTON, RECENT_TALRATO, HOT_TAG, COLLECT_COUNT, SHOWROOM_PLACES, UNKNOWN;

        public static ItemId of(int i) {
            // For example, of(2) returns ABOUT_ME and of(10) returns UNKNOWN; an index outside 0
            // to 10 throws ArrayIndexOutOfBoundsException.
            return values()[i];
        }
    }


    private static final String tag = "ProfileAdapter";
    public boolean enabled;
    private AboutMeViewHolder aboutMeHolder;
    private AccessoryButtonViewHolder accessoryHolder;
    private ProfileActions actions;
    private BizButtonViewHolder bizHolder;
    /**
     * Theme color handed to holders at bind time; it starts at the constructor's value and changes
     * only through setCoverColor.
     */
    private int coverColor;
    private FollowedByViewHolder followedByHolder;
    private HeaderViewHolder headerHolder;
    private HotTagsViewHolder hotTagsHolder;
    private RecentFramysViewHolder recentFramysHolder;
    public String selectedId;
    public int count;
    private ShowroomPlacesViewHolder showroomHolder;
    private SuggestedUsersViewHolder suggestHolder;
    private CollectCountViewHolder collectCountHolder;

    public ProfileAdapter(Fragment fragment, List<ProfileAdapter.ItemId> list) {
        super(fragment, list);
        selectedId = null;
        count = 0;
        coverColor = 0xff9b5baa;
    }

    @Override
    public int getItemViewType(int i) {
        // A position of -1 is left to the base adapter. Any other position maps its ItemId to the
        // ordinal; for example, an ABOUT_ME item gives 2.
        if (i == -1)
            return super.getItemViewType(i);
        else
            return ((ItemId) getItem(i)).ordinal();
    }

    public AppRecyclerView.BaseViewHolder createItemViewHolder(ViewGroup viewgroup, int i) {
        // The user is needed only for the empty-state view, whose layout and text differ when the
        // profile is the viewer's own.
        User user = ((ProfilePage) getFragment()).getUser();
        switch (com.talrato.moment.ui.profile.adapter.ProfileAdapter.ItemId.of(i)) {
            case HEAD:
                // The header holder is created once and reused
                if (headerHolder == null)
                    headerHolder = new HeaderViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_header_view));
                return headerHolder;

            case SUGGEST:
                // Every kind except HEAD gets a new holder on each creation, and the field is
                // overwritten to point at the newest one.
                suggestHolder = new SuggestedUsersViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_suggested_users_view));
                return suggestHolder;

            case ABOUT_ME:
                aboutMeHolder = new AboutMeViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_about_me_view));
                return aboutMeHolder;

            case FOLLOWED_BY:
                followedByHolder = new FollowedByViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_followed_by_view));
                // The clicked view and position are ignored; any click opens the followed-by page
                // for the profile's user.
                followedByHolder.setOnItemClickListener((view, position) -> onFollowedByClick(view, position));
                return followedByHolder;

            case ACCESSORY_BUTTON:
                accessoryHolder = new AccessoryButtonViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_accessory_button_view));
                return accessoryHolder;

            case BIZ_BUTTON:
                bizHolder = new BizButtonViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_biz_button_view));
                return bizHolder;

            case RECENT_TALRATO:
                recentFramysHolder = new RecentFramysViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_content_view));
                return recentFramysHolder;

            case SHOWROOM_PLACES:
                showroomHolder = new ShowroomPlacesViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_showroom_places_view));
                return showroomHolder;

            case COLLECT_COUNT:
                collectCountHolder = new CollectCountViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_collect_count_view));
                return collectCountHolder;

            case HOT_TAG:
                hotTagsHolder = new HotTagsViewHolder(this, viewgroup, createItemView(viewgroup, R.layout.profile_content_view));
                return hotTagsHolder;
        }
        // Reached for UNKNOWN and for every type without a case above.
        EmptyViewHolder emptyviewholder = new EmptyViewHolder(this, viewgroup, createItemView(viewgroup,
                user.isMe() ? R.layout.profile_no_activity_without_beanman : R.layout.profile_no_activity_with_beanman));
        ((TextView) emptyviewholder.itemView.findViewById(R.id.empty_text)).setText(user.isMe() ? R.string.start_journey : R.string.no_activity);

        return emptyviewholder;

    }

    private void onFollowedByClick(View view, int i) {
        ProfileFollowedByPage.show((LayerFragment) getFragment(), getUser().id);
    }

    public void bindItemViewHolder(AppRecyclerView.BaseViewHolder vh, int i) {

        User user = ((ProfilePage) getFragment()).getUser();
        // Each branch first stores the holder in its field, so the field follows the holder most
        // recently bound for that kind, not only the one most recently created.
        if (vh instanceof HeaderViewHolder) {
            headerHolder = (HeaderViewHolder) vh;
            headerHolder.bind(this, user);
            headerHolder.setThemeColor(coverColor);
        } else if (vh instanceof AboutMeViewHolder) {
            aboutMeHolder = (AboutMeViewHolder) vh;
            aboutMeHolder.bind(this, user);
            aboutMeHolder.applyColor(user, coverColor);
            // Listeners are set again on every bind, replacing those from an earlier bind of the
            // same holder.
            aboutMeHolder.insightsTextView.setOnClickListener(view -> onInsightsClick(view));
            aboutMeHolder.adsBuilderTextView.setOnClickListener(view -> onAdsBuilderClick(view));
        } else if (vh instanceof FollowedByViewHolder) {
            followedByHolder = (FollowedByViewHolder) vh;
            followedByHolder.bindData(this, ((ProfilePage) getFragment()).quantityUsers);
        } else if (vh instanceof AccessoryButtonViewHolder) {
            accessoryHolder = (AccessoryButtonViewHolder) vh;
            accessoryHolder.bind(this, user);
            accessoryHolder.avatarButton.setOnClickListener(view -> onAvatarClick(view));
            accessoryHolder.storeButton.setOnClickListener(view -> onStoreClick(view));
        } else if (vh instanceof BizButtonViewHolder) {
            bizHolder = (BizButtonViewHolder) vh;
            bizHolder.bind(this, user);
            bizHolder.applyColor(user, coverColor);
            bizHolder.callButton.setOnClickListener(view -> onCallClick(view));
            bizHolder.emailButton.setOnClickListener(view -> onEmailClick(view));
            bizHolder.websiteButton.setOnClickListener(view -> onWebsiteClick(view));
        } else if (vh instanceof SuggestedUsersViewHolder) {
            suggestHolder = (SuggestedUsersViewHolder) vh;
            suggestHolder.bindData(this, ((ProfilePage) getFragment()).suggestedUsers);
            // The cover color reaches this holder through setIndex.
            suggestHolder.setIndex(coverColor);
            suggestHolder.setActionListener(actions);
        } else if (vh instanceof RecentFramysViewHolder) {
            recentFramysHolder = (RecentFramysViewHolder) vh;
            recentFramysHolder.bind(this, ((ProfilePage) getFragment()).placeStories);
            recentFramysHolder.updateUser(user, coverColor);
            recentFramysHolder.setListener(actions);
        } else if (vh instanceof ShowroomPlacesViewHolder) {
            showroomHolder = (ShowroomPlacesViewHolder) vh;
            showroomHolder.bind(this, user);
            showroomHolder.setShowroomData(((ProfilePage) getFragment()).showrooms, ((ProfilePage) getFragment()).visitedPlaces);
            // Either item view can be absent, so each one gets the action delegate only when
            // present.
            if (showroomHolder.showroomItemView != null)
                showroomHolder.showroomItemView.setActionDelegate(actions);
            if (showroomHolder.visitedPlacesItemView != null)
                showroomHolder.visitedPlacesItemView.setActionDelegate(actions);
        } else if (vh instanceof CollectCountViewHolder) {
            collectCountHolder = (CollectCountViewHolder) vh;
            collectCountHolder.bind(this, user);
            collectCountHolder.applyColor(user, coverColor);
            collectCountHolder.collectCountLayout.setOnClickListener(view -> onCollectCountClick(view));
        } else if (vh instanceof HotTagsViewHolder) {
            hotTagsHolder = (HotTagsViewHolder) vh;
            hotTagsHolder.bind(this, ((ProfilePage) getFragment()).popularTags);
            hotTagsHolder.updateUser(user, coverColor);
            hotTagsHolder.setListener(actions);
        }
    }

    private void onInsightsClick(View view) {
        actions.onInsightsClickAction();
    }

    private void onAdsBuilderClick(View view) {
        actions.onAdsBuilderClickAction();
    }

    private void onAvatarClick(View view) {
        actions.onAvatarClickAction();
    }

    private void onStoreClick(View view) {
        actions.onStoreClickAction();
    }

    private void onCallClick(View view) {
        // The place comes from aboutMeHolder, so that holder must already exist when a call or
        // website click arrives.
        actions.onCallPlace(aboutMeHolder.getGeoInfo());
    }

    private void onEmailClick(View view) {
        actions.onEmailClickAction();
    }

    private void onWebsiteClick(View view) {
        actions.onWebsitePlace(aboutMeHolder.getGeoInfo());
    }

    private void onCollectCountClick(View view) {
        actions.onCollectCountClickAction();
    }

    public User getUser() {
        return ((ProfilePage) getFragment()).getUser();
    }

    public void resetCover() {
        Logger.debug(tag, "[pochi_tag] reset headerViewHolder Cover");
        // The cover is reset at once when the header exists. The HEAD rebind is posted through the
        // page, so it runs after this call returns, and it does nothing if there is still no
        // header holder then.
        if (headerHolder != null)
            headerHolder.resetCover();
        ((ProfilePage) getFragment()).postToHandler(() -> refreshHeaderAfterCover());
    }

    private void refreshHeaderAfterCover() {
        refresh(ItemId.HEAD);
    }

    public void resetHeadshot() {
        Logger.debug(tag, "[pochi_tag] reset headerViewHolder Headshot");
        if (headerHolder != null)
            headerHolder.resetHeadshot();
        ((ProfilePage) getFragment()).postToHandler(() -> refreshHeaderAfterHeadshot());
    }

    private void refreshHeaderAfterHeadshot() {
        refresh(ItemId.HEAD);
    }

    public void resetAll() {
        Logger.debug(tag, "[pochi_tag] reset headerViewHolder All");
        // Same work as resetCover and resetHeadshot together, but with a single posted rebind.
        if (headerHolder != null) {
            headerHolder.resetCover();
            headerHolder.resetHeadshot();
        }
        ((ProfilePage) getFragment()).postToHandler(() -> refreshHeaderAfterAll());
    }

    private void refreshHeaderAfterAll() {
        refresh(ItemId.HEAD);
    }

    public boolean isHeaderCoverReady() {
        // Both readiness checks report false until a header holder has been created.
        return headerHolder == null ? false : headerHolder.isCoverLoaded();
    }

    public boolean isHeaderLoaded() {
        return headerHolder == null ? false : headerHolder.isProfilePhotoLoaded();
    }

    public void setCoverOffset(int i) {
        // The value goes to showCoverProgress unchanged; before the header exists, the call is
        // ignored.
        if (headerHolder != null)
            headerHolder.showCoverProgress(i);
    }

    public void setHeadshotOffset(int i) {
        if (headerHolder != null)
            headerHolder.showHeadshotProgress(i);
    }

    public void setCoverColor(int i) {
        // Stores the color, then rebinds each listed kind: HEAD in place, the rest through
        // updateItem. Kinds not listed keep what they showed until they are bound again.
        coverColor = i;
        refresh(ItemId.HEAD);
        refresh(ItemId.ABOUT_ME);
        refresh(ItemId.BIZ_BUTTON);
        refresh(ItemId.RECENT_TALRATO);
        refresh(ItemId.SHOWROOM_PLACES);
        refresh(ItemId.HOT_TAG);
        refresh(ItemId.COLLECT_COUNT);
    }

    public View getCoverView() {
        // Unlike getAvatarButton, this getter and the next two do not check for a missing holder,
        // so the header, or the about-me holder for getAboutMeView, must exist when they are
        // called.
        return headerHolder.getCoverContainer();
    }

    public View getHeadshotView() {
        return headerHolder.getChangeColorView();
    }

    public View getAboutMeView() {
        return aboutMeHolder.getViewpager();
    }

    public View getAvatarButton() {
        return accessoryHolder == null ? null : accessoryHolder.avatarButton;
    }

    public void refreshShowroom() {
        if (showroomHolder != null)
            showroomHolder.refreshItems();
    }

    public void refreshCover() {
        // Only pauses the header's videos; no item is rebound.
        if (headerHolder != null)
            headerHolder.pauseVideos();
    }

    public void refreshHeader() {
        // Resumes the header's videos, then rebinds HEAD in place.
        if (headerHolder != null)
            headerHolder.resumeVideos();
        refresh(ItemId.HEAD);
    }

    public void refreshHeadshot() {
        // Only releases the header's videos; no item is rebound.
        if (headerHolder != null)
            headerHolder.releaseVideos();
    }

    public ShowroomItem findShowroomItem(Object obj) {
        // Returns null until a showroom holder exists, and so does findVisitedPlaceItem.
        return showroomHolder != null ? showroomHolder.findShowroomItem(obj) : null;
    }

    public VisitedPlaceItem findVisitedPlaceItem(Object obj) {
        return showroomHolder != null ? showroomHolder.findVisitedPlaceItem(obj) : null;
    }

    /**
     * HEAD is always rebound in place through the kept holder, never through the base refreshItem.
     * Every other kind goes to super.updateItem.
     */
    public void refresh(ItemId itemid) {
        ProfilePage profilepage = (ProfilePage) getFragment();
        if (itemid == ItemId.HEAD) {
            // Before the header holder exists, a HEAD refresh does nothing.
            if (headerHolder != null) {
                headerHolder.bind(this, profilepage.getUser());
                headerHolder.setThemeColor(coverColor);
            }
        } else {
            // This calls the base updateItem directly, so it does not loop back through this
            // class's updateItem override.
            super.updateItem(itemid);
        }
    }

    public void setActions(ProfileActions profileactions) {
        actions = profileactions;
    }

    public ProfileActions getActions() {
        return actions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        // RecyclerView's entry points go straight to createItemViewHolder and bindItemViewHolder.
        // The cast in the bind path holds because every holder created here is a BaseViewHolder.
        return createItemViewHolder(viewgroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        bindItemViewHolder((AppRecyclerView.BaseViewHolder) viewholder, i);
    }

    @Override
    public void updateItem(Object obj) {
        // Routes updateItem through refresh so that HEAD is rebound in place. The argument must be
        // an ItemId, or the cast throws ClassCastException.
        refresh((ItemId) obj);
    }
}

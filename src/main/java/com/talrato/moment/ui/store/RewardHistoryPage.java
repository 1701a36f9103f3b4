/*
 * A tab fragment that fetches reward entries from RewardApi and shows them in a RecyclerView, with
 * an empty-state view when the list is empty. Views are set up in onFragmentCreated. loadContent,
 * pull-to-refresh and the rewards broadcast all go through reloadRewards, which replaces the rows,
 * while load-more goes through loadMoreRewards, which appends. Both post their results to the UI
 * thread before touching the adapter, the swipe layout or the warning view. ItemAdapter picks a
 * gift or points row for each entry and builds its description from the entry's type and fields.
 */
package com.talrato.moment.ui.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.RewardApi;
import com.talrato.moment.sdk.model.reward.RewardDetails;
import com.talrato.moment.service.avatar.Accessory;
import com.talrato.moment.ui.avatar.AvatarWardrobePage;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.WarningView;
import com.talrato.moment.widget.haptic.HapticTabChildFragment;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Store history tab that lists reward entries in pages of 30. The list reloads on first load, on
 * pull-to-refresh and on the "com.talrato.moment.UserRewardsChanged" broadcast, and appends on
 * load-more.
 */
public class RewardHistoryPage extends HapticTabChildFragment {

    /**
     * Filled in by RewardHistoryPage_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.swipe_container) AppSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.listview) RecyclerView listView;

    private WarningView warningView;
    /**
     * The same instance that is set on listView. The loaders write through this field, while
     * isListEmpty reads the adapter back through listView.getAdapter().
     */
    private ItemAdapter adapter;
    /**
     * One paging object is shared by both loaders. reloadRewards passes pageParam.clear(), and
     * loadMoreRewards passes it unchanged.
     */
    private final Page<Integer> pageParam = Page.ofKey(30, "offset");

    /**
     * Registered in onAttach and unregistered in onDetach, so broadcasts reload the list only
     * while the fragment is attached. The action is checked again here before reloading.
     */
    private final BroadcastReceiver rewardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talrato.moment.UserRewardsChanged".equals(intent.getAction())) {
                reloadRewards();
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.reward_history_page;
    }

    @Override
    public void onFragmentCreated(View root, Bundle savedInstanceState) {
        super.onFragmentCreated(root, savedInstanceState);
        setScreenName("Points_Details");
        // The empty-state view is laid over the root view. It is visible while isListEmpty
        // returns true, and that is re-checked on each warningView.refresh().
        warningView = new WarningView(getContext())
                .setContent(R.drawable.no_points_history_pic, R.string.no_points_history, R.string.no_points_history_desc)
                .setContainer(getRootView())
                .setVisibilityCondition(this::isListEmpty);

        // A vertical linear list. The adapter starts with an empty list that the loaders fill
        // later.
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter = new ItemAdapter(this, Lists.newArrayList()));

        // Pull-to-refresh restarts through reloadRewards, and the layout's load callback appends
        // through loadMoreRewards.
        swipeRefreshLayout.setOnRefreshListener(this::reloadRewards);
        swipeRefreshLayout.setOnLoadListener(this::loadMoreRewards);
    }

    /**
     * Returns a boxed Boolean because it serves as the warning view's visibility condition. It
     * casts the list's current adapter back to ItemAdapter.
     */
    private Boolean isListEmpty() {
        return ((ItemAdapter)listView.getAdapter()).isItemsEmpty();
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        reloadRewards();
        // Marked complete as soon as the request starts. A failed first fetch sets it back to
        // false in failWith.
        setLoadCompleted(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the layout from calling loadMoreRewards on a destroyed fragment.
        swipeRefreshLayout.setOnLoadListener(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerReceiver(rewardsReceiver, "com.talrato.moment.UserRewardsChanged");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver(rewardsReceiver);
    }

    public void reloadRewards() {
        // Shows the refresh spinner before the request is sent. Both the success path and the
        // failure path turn it off.
        swipeRefreshLayout.setRefreshing(true);
        RewardApi.getRewardDetails(pageParam.clear())
                .then(new ResponseHandler<List<RewardDetails>>() {
                    @Override
                    public void onResult(List<RewardDetails> result) {
                        // View updates are posted through runOnUiThread rather than done in the
                        // callback, so they run on the UI thread whichever thread delivers the
                        // result.
                        runOnUiThread(() -> applyRewards(result));
                    }

                    private void applyRewards(List<RewardDetails> data) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing before adding makes a reload replace the rows. For example, a
                        // reload returning 12 entries while 45 rows are shown leaves 12 rows.
                        adapter.clearItems();
                        adapter.addItems(data);
                        // Refreshed after the adapter changes, so that isListEmpty sees the new
                        // contents.
                        warningView.refresh();
                    }

                    @Override
                    public void failWith(ResponseException ex) {
                        super.failWith(ex);
                        setLoadCompleted(false);
                        // Only the spinner is reset on failure. The rows already shown are kept.
                        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                    }
                });
    }

    public void loadMoreRewards() {
        RewardApi.getRewardDetails(pageParam)
                .then(new ResponseHandler<List<RewardDetails>>() {
                    @Override
                    public void onResult(List<RewardDetails> data) {
                        runOnUiThread(() -> applyMoreRewards(data));
                    }

                    private void applyMoreRewards(List<RewardDetails> data) {
                        // Clears the load-more state. Reloads use setRefreshing instead.
                        swipeRefreshLayout.setLoading(false);
                        // Appends without clearing, so 30 shown rows plus a 12-entry result give
                        // 42 rows.
                        adapter.addItems(data);
                        warningView.refresh();
                    }

                    @Override
                    public void failWith(ResponseException ex) {
                        // Unlike reloadRewards, a failed load-more leaves the load-completed flag
                        // alone.
                        super.failWith(ex);
                        runOnUiThread(() -> swipeRefreshLayout.setLoading(false));
                    }
                });
    }

    public void openWardrobe(String rewardItem) {
        // Requires the parent fragment to be a LayerFragment. Otherwise the cast throws
        // ClassCastException.
        AvatarWardrobePage.openFocused((LayerFragment) getParentFragment(), rewardItem);
    }

    /**
     * Each row is either a gift view or a points view, chosen by entry type. Both kinds share the
     * description and timestamp fields.
     */
    static class ItemAdapter extends AppRecyclerView.BaseListAdapter<RewardDetails, ItemAdapter.ViewHolder> {

        /**
         * One listener serves all rows, but onCreateViewHolder attaches it only to gift holders,
         * so only gift rows open the wardrobe.
         */
        private final AppRecyclerView.OnItemClickListener clickListener = (view, pos) -> onRewardClicked(view, pos);

        public ItemAdapter(Fragment fragment, List<RewardDetails> data) {
            super(fragment, data);
        }

        /**
         * Assumes the adapter was created for a RewardHistoryPage, as onFragmentCreated does. pos
         * indexes the adapter's data.
         */
        private void onRewardClicked(View v, int pos) {
            ((RewardHistoryPage)getFragment()).openWardrobe(getItem(pos).rewardItem);
        }

        // gift rewards use their own layout
        @Override
        public int getItemViewType(int pos) {
            // For example, type "g" gives 1 and type "p" gives 0. A null type also gives 0,
            // because equals is called on the literal.
            return "g".equals(getItem(pos).type) ? 1 : 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            // View type 1 gets the gift layout and the click listener. Every other value gets the
            // points layout with no click handling.
            if (1 == viewType) {
                holder = new GiftViewHolder(createItemView(parent, R.layout.reward_details_gift_view));
                holder.setOnItemClickListener(clickListener);
            } else
                holder = new PointsViewHolder(createItemView(parent, R.layout.reward_details_view));

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            RewardDetails details = getItem(pos);

            // Switching on a null type throws NullPointerException. Types not listed here leave
            // the description text unchanged.
            switch (details.type) {
            case "c":
            case "p":
                // A status of 4 selects the retrieved wording instead of the pop-in wording.
                int res = details.status == 4 ? R.string.reward_details_retrieved : R.string.reward_details_popin;
                // The place name is both the format argument and the substring handed to
                // TextDecorator with a bold style supplier, so the bold text is exactly the text
                // that was inserted.
                holder.description.setText(TextDecorator.applyStyleSupplier(getFormattedString(res, details.place.name), ItemAdapter::boldPlaceStyle, Collections.singletonList(details.place.name)));
                break;

            case "cr": case "pr":
                // Same shape as the "c" and "p" case, with bonus-rush wording. A status of 4
                // selects ev_revoked.
                res = details.status == 4 ? R.string.ev_revoked : R.string.reward_details_popin_bonus_rush;
                holder.description.setText(TextDecorator.applyStyleSupplier(getFormattedString(res, details.place.name), ItemAdapter::boldBonusRushStyle, Collections.singletonList(details.place.name)));
                break;

            case "a":
                // Formatted once, so the same string is inserted into the message and passed for
                // bolding.
                String howMuch = TextDecorator.formatCount(details.points);
                holder.description.setText(TextDecorator.applyStyleSupplier(getFormattedString(R.string.reward_details_points, howMuch), ItemAdapter::boldPointsStyle, Collections.singletonList(howMuch)));
                break;
            case "u":
                // The feature title comes from the redeem type's resource, not from the entry's
                // place or points.
                String feature = getString(details.redeemType.titleResId);
                holder.description.setText(TextDecorator.applyStyleSupplier(getFormattedString(R.string.reward_details_subscription, feature), ItemAdapter::boldSubscriptionStyle, Collections.singletonList(feature)));
                break;
            case "pu":
                String total = TextDecorator.formatCount(details.points);
                holder.description.setText(TextDecorator.applyStyleSupplier(getFormattedString(R.string.reward_details_inapp_purchased, total), ItemAdapter::boldInAppPurchaseStyle, Collections.singletonList(total)));
                break;
            case "af":
                // Fixed text with no arguments and no styling.
                holder.description.setText(R.string.reward_details_avatar);
                break;
            case "g":
                holder.description.setText(TextDecorator.applyStyleSupplier(getFormattedString(R.string.reward_details_gift, details.place.name), ItemAdapter::boldGiftStyle, Collections.singletonList(details.place.name)));
                break;
            }

            // rewardedAt is read as milliseconds since the epoch and printed in the default
            // locale's date-time style.
            holder.timestamp.setText(SimpleDateFormat.getDateTimeInstance().format(new Date(details.rewardedAt)));
            // Only points rows show the count, and only gift rows load an icon. The shared fields
            // were set above for both kinds of row.
            if (holder instanceof PointsViewHolder)
                ((PointsViewHolder)holder).points.setText(TextDecorator.formatCount(details.points));
            else if (holder instanceof GiftViewHolder) {
                // show item's icon image
                new Accessory(details.rewardItem).showIcon(((GiftViewHolder) holder).icon);
            }
        }

        /**
         * Each of the six style suppliers returns a new bold span on every call, so every styled
         * range gets its own span object. Android moves a span rather than duplicating it when the
         * same object is set again on a Spannable.
         */
        private static CharacterStyle boldInAppPurchaseStyle() {
            return new StyleSpan(Typeface.BOLD);
        }

        private static CharacterStyle boldPointsStyle() {
            return new StyleSpan(Typeface.BOLD);
        }

        private static CharacterStyle boldPlaceStyle() {
            return new StyleSpan(Typeface.BOLD);
        }

        private static CharacterStyle boldBonusRushStyle() {
            return new StyleSpan(Typeface.BOLD);
        }

        private static CharacterStyle boldSubscriptionStyle() {
            return new StyleSpan(Typeface.BOLD);
        }

        private static CharacterStyle boldGiftStyle() {
            return new StyleSpan(Typeface.BOLD);
        }

        /**
         * Base holder whose two text fields are filled by
         * RewardHistoryPage$ItemAdapter$ViewHolder_ViewBinding.
         */
        static class ViewHolder extends AppRecyclerView.BaseViewHolder {

            @BindView(R.id.tv_description) TextView description;
            @BindView(R.id.tv_timestamp) TextView timestamp;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Adds the points count text used by every non-gift row.
         */
        static class PointsViewHolder extends ViewHolder {

            @BindView(R.id.tv_points) TextView points;

            public PointsViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Adds the icon used by rows of type "g".
         */
        static class GiftViewHolder extends ViewHolder {

            @BindView(R.id.iv_icon) ImageView icon;

            public GiftViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}

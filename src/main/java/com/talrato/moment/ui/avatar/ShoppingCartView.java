/*
 * Shows a shopping cart for avatar accessories: a grid of chosen items, their total price, an item
 * count and the user's point balance, with a purchase button. setItems loads the chosen ids and
 * their accessories; tapping a grid item puts it on or takes it off and adds it to or drops it
 * from the selection. While the view is attached, broadcasts refresh the summary when worn items
 * change and the balance when rewards change. Purchase hands the still-selected accessories to the
 * wardrobe page, and once the page reports the outcome the view removes itself from its parent.
 */
package com.talrato.moment.ui.avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.service.avatar.Accessory;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.ui.store.PurchasePointsFragment;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSnackbar;
import com.google.common.collect.Lists;

import java.util.List;

public class ShoppingCartView extends RelativeLayout {
    private static final String TAG = "ShoppingCartView";

    @BindView(R.id.tv_my_points)
    TextView myPointsTextView;

    @BindView(R.id.listview)
    RecyclerView listView;

    @BindView(R.id.tv_total_price)
    TextView totalPriceTextView;

    @BindView(R.id.tv_item_count)
    TextView itemCountTextView;

    @BindView(R.id.tv_purchase)
    TextView purchaseTextView;

    /**
     * selectedIds is the cart as given to setItems; selectedAccessories is what is still selected
     * and changes only through setItems and toggling.
     */
    private final List<String> selectedIds = Lists.newArrayList();
    private final List<Accessory> selectedAccessories = Lists.newArrayList();
    private AvatarWardrobePage wardrobePage;

    /**
     * The field initializer runs after super(context), so getContext() already returns the
     * context.
     */
    private AccessoryAdapter adapter = new ShoppingCartAdapter(getContext(), Lists.newArrayList());

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshing the summary here keeps total and count in step with selectedAccessories
            // after toggles.
            switch (intent.getAction()) {
                case "ev_acc_wearing_updated":
                    updateSummary();
                    adapter.notifyDataSetChanged();
                    break;
                case "com.talrato.moment.UserRewardsChanged":
                    updateMyPoints();
                    break;
            }
        }
    };

    static class ShoppingCartAdapter extends AccessoryAdapter {
        ShoppingCartAdapter(Context context, List<Accessory> l) {
            super(context, l, false);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder vh = super.onCreateViewHolder(parent, viewType);
            vh.icon.setLayoutParams(new ConstraintLayout.LayoutParams(ViewUtils.dpToPixels(98.0F), ViewUtils.dpToPixels(98.0F)));
            return vh;
        }
    }

    public ShoppingCartView(Context context) {
        super(context);
        adapter.setOnAccessoryClickListener(accessory -> toggleAccessory(accessory));
    }

    /**
     * Keeps the manager's worn state and selectedAccessories in step: a selected item is taken off
     * and dropped, an unselected one is put on and added; the grid items stay in the adapter
     * either way.
     */
    private void toggleAccessory(Accessory accessory) {
        if (selectedAccessories.contains(accessory)) {
            AccessoryManager.getInstance(getContext()).detachAccessory(accessory);
            selectedAccessories.remove(accessory);
        } else {
            AccessoryManager.getInstance(getContext()).attachAccessory(accessory);
            selectedAccessories.add(accessory);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AnalyticsHelper.setCurrentScreen("AvatarWardrobe_ShoppingCart");

        // Inflation and binding run only while listView is unbound, so later attaches just
        // register the receiver again.
        if (listView == null) {
            View rootView = inflate(getContext(), R.layout.shopping_cart_view, this);
            // Consuming every touch on the root keeps taps from reaching views beneath the cart.
            rootView.setOnTouchListener((view, event) -> consumeTouch(view, event));
            ButterKnife.bind(this, rootView);

            ((ViewGroup) myPointsTextView.getParent()).setOnClickListener(view -> onMyPointsClicked(view));

            updateMyPoints();

            final int NUM_COLS = 3;
            GridLayoutManager layout = new GridLayoutManager(getContext(), NUM_COLS);
            listView.setLayoutManager(layout);
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.addItemDecoration(new AppRecyclerView.GridSpacingDecoration(NUM_COLS, ViewUtils.dpToPixels(16.0F), true));  // 16dp spacing
            listView.setAdapter(adapter);

            purchaseTextView.setOnClickListener(ViewUtils.createClickListener(() -> purchase()));
        }

        // Paired with the unregister in onDetachedFromWindow.
        LocalBroadcasts.register(getContext(), receiver, "ev_acc_wearing_updated", "com.talrato.moment.UserRewardsChanged");
    }

    private void onMyPointsClicked(View view) {
        AnalyticsHelper.logEvent("AvatarWardrobe", "MyPoints");
        // wardrobePage stays null until setItems runs.
        PurchasePointsFragment.prepareFragment(wardrobePage);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcasts.unregister(getContext(), receiver);
    }

    /**
     * Replaces both lists and the grid contents, then calls updateSummary, which writes to bound
     * views, so it has to run after the first attach has bound them.
     */
    public void setItems(AvatarWardrobePage parent, List<String> selectedIds) {
        wardrobePage = parent;

        this.selectedIds.clear();
        this.selectedIds.addAll(selectedIds);
        selectedAccessories.clear();
        selectedAccessories.addAll(AccessoryManager.getInstance(getContext()).findAccessories(selectedIds));
        adapter.clearItems();
        adapter.addItems(selectedAccessories);
        updateSummary();
    }

    private void updateMyPoints() {
        myPointsTextView.setText(TextDecorator.formatLong(AccountStore.getRewards().availablePoints));
    }

    /**
     * Cached by updateSummary and read by purchase to check the balance.
     */
    private int totalPrice;

    private void updateSummary() {
        final int qty = selectedAccessories.size();
        // Sum of prices; items priced 120 and 80 give 200, and an empty cart gives 0.
        totalPrice = Stream.fromList(selectedAccessories).map(a -> a.price).reduce(0, Integer::sum);
        totalPriceTextView.setText(TextDecorator.formatLong((long) totalPrice));
        // One item takes the singular string, zero or several the plural; the purchase button is
        // disabled while the cart is empty.
        itemCountTextView.setText(getContext().getString((qty > 1) ? R.string.count_of_items : R.string.count_of_one_item, String.valueOf(qty)));
        purchaseTextView.setEnabled(qty > 0);
        Logger.debug(TAG, "invalidateSelectedAccessories { size: " + qty + ", total_price: " + totalPrice + " }");
    }

    private void purchase() {
        AnalyticsHelper.logEvent("AvatarWardrobe", "SCPurchase");

        // With enough points, deselected ids are logged one by one as SCCancel before the rest are
        // bought. Otherwise the page's showInsufficientPointsDialog is called instead.
        if (AccountStore.getRewards().availablePoints >= totalPrice) {
            // With ids a, b and c and only a and c still selected, SCCancel is logged once, for b.
            if (selectedAccessories.size() < selectedIds.size()) {
                List<String> unselectedIds = Lists.newArrayList(selectedIds);
                unselectedIds.removeAll(Stream.fromList(selectedAccessories).map(a -> a.id).collect(Collectors.toList()));
                Stream.fromList(unselectedIds).forEach(id -> AnalyticsHelper.logEventWithLabel("AvatarWardrobe", "SCCancel", id));
            }
            wardrobePage.purchaseAccessories(selectedAccessories, success -> onPurchaseResult(success));
        } else {
            wardrobePage.showInsufficientPointsDialog();
        }
    }

    private void onPurchaseResult(Boolean success) {
        // The cart leaves its parent before the snackbar or dialog shows, for both outcomes.
        detach();
        if (success)
            AppSnackbar.make(wardrobePage.getActivity(), R.string.purchased).show();
        else {
            wardrobePage.showInsufficientPointsDialog();
        }
    }

    /**
     * Requires the view to be inside a ViewGroup parent.
     */
    public void detach() {
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Always true, so the root consumes every touch it gets.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }
}

/*
 * Shows an empty list as soon as the view is made, then fills it once the notifications service
 * answers the SKU query, moving that answer onto the UI thread first. Each row's buy button logs
 * the chosen SKU and starts the billing flow for it. The fragment's list field and its SkuAdapter
 * are shared by the setup, the reload and the rows' clicks.
 */
package com.talrato.moment.ui.store;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Points store: lists the point packs that Google Play offers (R.array.sku_list) and starts the
 * purchase of one through PurchaseManager. The points come with the receipt check of the server;
 * PurchaseManager then sends "com.talrato.moment.PointsPurchased", which the activity shows.
 */
public class PurchasePointsFragment extends LayerFragment {

    /**
     * Set in onFragmentCreated; showSkus casts its adapter to SkuAdapter, so the adapter set there
     * must stay one.
     */
    private RecyclerView listView;

    /** Opens over the caller's page; a tab's page (FeaturesPage) opens it over its tab host. */
    public static void prepareFragment(LayerFragment caller) {
        // Null when the caller sits directly in an activity; instanceof is false for null, so the
        // caller itself then starts the store.
        Fragment parent = caller.getParentFragment();
        (parent instanceof LayerFragment ? (LayerFragment) parent : caller).startFragment(new PurchasePointsFragment());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bank_page;
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("Points_Purchase");
        listView = view.findViewById(R.id.listview);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with an empty list so showSkus has a SkuAdapter to fill.
        listView.setAdapter(new SkuAdapter(this, Lists.newArrayList()));
    }

    @Override
    protected void loadContent() {
        // The answer is moved onto the UI thread before the list is touched.
        ServiceManager.getInstance(getContext()).notifications.querySkuDetails(list -> runOnUiThread(() -> showSkus(list)));
    }

    private void showSkus(List<SkuDetails> list) {
        SkuAdapter adapter = (SkuAdapter) listView.getAdapter();
        // Clearing first makes a repeated load replace the rows instead of adding the same SKUs
        // again.
        adapter.clearItems();
        adapter.addItems(list);
        // Marked complete whatever the answer held, an empty list included.
        setLoadCompleted(true);
    }

    void purchase(SkuDetails sku) {
        // The SKU id becomes the analytics label.
        AnalyticsHelper.logEventWithLabel("Store", "PurchasePoints", sku.getSku());
        ServiceManager.getInstance(getContext()).notifications.launchPurchaseFlow(getActivity(), sku);
    }

    static class SkuAdapter extends AppRecyclerView.BaseListAdapter<SkuDetails, SkuViewHolder> {
        SkuAdapter(PurchasePointsFragment fragment, List<SkuDetails> items) {
            super(fragment, items);
        }

        @Override
        public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SkuViewHolder(createItemView(parent, R.layout.bank_cell));
        }

        @Override
        public void onBindViewHolder(SkuViewHolder holder, int position) {
            SkuDetails sku = getItem(position);
            holder.title.setText(sku.getTitle());
            // Set again on each bind, so a recycled row buys the SKU it now shows; the cast holds
            // because the adapter is built with this fragment.
            holder.buy.setOnClickListener(v -> ((PurchasePointsFragment) getFragment()).purchase(sku));
        }
    }

    static class SkuViewHolder extends AppRecyclerView.BaseViewHolder {
        final TextView title;
        final Button buy;

        SkuViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.bank_cell_textview_coin);
            buy = view.findViewById(R.id.bank_cell_button_buy);
        }
    }
}

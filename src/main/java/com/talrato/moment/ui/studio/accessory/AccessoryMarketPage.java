/*
 * Lists the accessory packages from the sticker package service as a market list, and opens a
 * sticker page for the package the user picks. loadPackages fills the adapter at once through
 * setPackages and then returns false. Choosing a package pushes a StickerPage whose page class is
 * MarketStickerPage. The toolbar shows an arrow that runs onBackPressed, and the options menu is
 * cleared.
 */
package com.talrato.moment.ui.studio.accessory;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.market.MarketPackageListPage;
import com.talrato.moment.ui.market.MarketStickerPage;
import com.talrato.moment.ui.sticker.StickerPackageAdapter;
import com.talrato.moment.ui.sticker.StickerPage;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;

public class AccessoryMarketPage extends MarketPackageListPage {

    @Override
    protected AdaptedRecyclerView.ListAdapter createAdapter() {
        // The adapter comes from createPackageAdapter, so the list stays empty until setPackages fills it.
        return createPackageAdapter();
    }

    @Override
    public void setupToolbar() {
        getToolbar().setTitle(R.string.my_accessories).setIconState(MaterialMenuDrawable.IconState.ARROW)
                .setNavigationClickListener(this::onNavigationIconClick);
    }

    private void onNavigationIconClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onPackageSelected(StickerPackage sp) {
        // Passes a null argument bundle, so this sticker page gets no avatar and no preset sticker
        // list, unlike the pages AccessoryPage builds in createPage.
        pushFragment(StickerPage.createInstance(sp, StickerPackage.Category.ACCESSORY, true, MarketStickerPage.class, null));
    }

    @Override
    protected StickerPackageAdapter createPackageAdapter() {
        return new AccessoryMarketAdapter(this, new ArrayList<StickerPackage>());
    }

    @Override
    protected boolean loadPackages() {
        // Copies the service's accessory packages into a new list through the Pipeline collector
        // before handing it to setPackages, and returns false whatever the list holds.
        setPackages(Pipeline.of(ServiceLocator.get(getContext()).stickerPackages.getPackages(StickerPackage.Category.ACCESSORY)).collect(Collectors.toList()));
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing instead of inflating leaves the menu empty and drops any items earlier code
        // added to it.
        menu.clear();
    }
}

/*
 * Hosts the sticker market as a layer fragment whose tab pages sit in a view pager linked both
 * ways to a tab layout. It also offers static helpers that market pages call to open lists and
 * sticker packages, read featured banners and route BACK. Shared market state lives in the
 * Preferences singleton under "market:" keys: onCreate seeds them, onViewCreated replaces the
 * featured list when the banner request succeeds and broadcasts BannerReceived, and onDestroy
 * removes them. The returnToHomeTab flag is cleared whenever a tab is picked; while it is set,
 * BACK goes to the first tab instead of leaving the market.
 */
package com.talrato.moment.ui.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.MarketType;
import com.talrato.moment.rest.api.ApiClient;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.ui.market.fragment.MarketCategoryPage;
import com.talrato.moment.ui.market.fragment.MarketHomePage;
import com.talrato.moment.ui.market.fragment.MarketListPage;
import com.talrato.moment.ui.sticker.StickerPage;
import com.talrato.moment.ui.studio.MainPage;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketPage extends LayerFragment {
    private static final String logTag = MarketPage.class.getSimpleName();

    @BindView(R.id.viewpager) public ViewPager mViewPager;
    @BindView(R.id.tablayout) public TabLayout mTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.getInstance().put("market:data", new HashMap<>());
        // hasFeaturedBanners() casts this key to a list and calls isEmpty(), so seeding an empty
        // list keeps it answering false until the banner request succeeds.
        Preferences.getInstance().put("market:featured", new ArrayList<>());
    }

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
        // The lines below use mViewPager and mTabLayout, so the layout must be inflated and its
        // views bound before them.
        inflateView(R.layout.market_page, container, false);

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.setAdapter(new PagerAdapter(getContext(), getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        // The super call keeps the pager switching to the chosen tab. Clearing the flag means that
        // any tab the user picks cancels a pending return to the home tab.
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                returnToHomeTab = false;
            }
        });
        // The X navigation icon calls onBackPressed, so it follows the same path as the BACK key,
        // including the home-tab step.
        getToolbar().setTitleRes(R.string.designer_market).setIconState(MaterialMenuDrawable.IconState.X).setOnNavigationClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApiClient.getFeaturedBanners().execute(new ApiCallback2<List<Pair<String, String>>>() {
            @Override
            public void onSuccess(List<Pair<String, String>> data) {
                Preferences.getInstance().put("market:featured", data);
                broadcastIntent(new Intent("com.talrato.moment.BannerReceived"));
            }
        });
    }

    public boolean returnToHomeTab; // when set, BACK selects the home tab instead of leaving the market

    @Override
    public boolean onBackPressed() {
        Logger2.debug(logTag, ">>>>> onBackPressed <<<<<<");
        // Trace: a page sets returnToHomeTab; the first BACK selects tab 0 and clears the flag,
        // and the next BACK leaves the market.
        if (returnToHomeTab) {
            mTabLayout.getTabAt(0).select();
            returnToHomeTab = false;
        } else {
            // Only outside a MainPage parent are the window colour, status bar and drawer reset
            // and the launching stack popped. popBackStack2 runs in both cases, and the method
            // returns true, so BACK always counts as handled here.
            if (!(getParentFragment() instanceof MainPage)) {
                setWindowBackgroundColor(R.color.primary);
                setStatusBarColor(0);
                setNavigationDrawer(false, false);
                popLaunchingStack();
            }
            popBackStack2();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With these keys removed, a new MarketPage starts again from the seeds put in onCreate.
        Preferences.getInstance().remove("market:data");
        Preferences.getInstance().remove("market:category");
        Preferences.getInstance().remove("market:featured");
    }

    public static boolean backToMarket(LayerFragment self) {
        // Delegates only when the caller's direct parent is a MarketPage and the caller has no
        // target fragment; otherwise it returns false so that the caller handles BACK itself.
        return self.getParentFragment() instanceof MarketPage && self.getTargetFragment() == null ? ((MarketPage) self.getParentFragment()).onBackPressed() : false;
    }

    public static void openMarketList(LayerFragment self, String typeId, String title) {
        Bundle argument = new Bundle();
        argument.putString("id", typeId);
        // Lists opened here use the animation category, like pager tabs 1 to 3.
        argument.putSerializable("category", StickerPackage.Category.ANIMATION);
        // A null or empty title leaves the "title" key out of the arguments.
        if (!TextUtils.isEmpty(title)) argument.putString("title", title);
        MarketListPage list = new MarketListPage();
        list.setArguments(argument);
        self.pushFragment(list);
    }

    public static boolean hasFeaturedBanners() {
        // True once the banner request has stored a list with at least one pair.
        return !((List<?>) Preferences.getInstance().get("market:featured")).isEmpty();
    }

    @SuppressWarnings("unchecked")
    public static MarketBanner getFeaturedBanner(int index) {
        List<Pair<String, String>> list = (List<Pair<String, String>>) Preferences.getInstance().get("market:featured");
        // An index past the end falls back to the first item: with 3 banners, index 5 gives item
        // 0. An empty list has no item 0, so check hasFeaturedBanners() first.
        Pair<String, String> item = list.get(list.size() <= index ? 0 : index);
        return new MarketBanner(item.first, item.second);
    }

    // the market tabs' names for the helpers above
    public static boolean hasBanners() {
        return hasFeaturedBanners();
    }

    public static MarketBanner getBanner(int index) {
        return getFeaturedBanner(index);
    }

    public static void openPackage(LayerFragment caller, StickerPackage stickerPackage) {
        openStickerPackage(caller, stickerPackage);
    }

    public static boolean handleBackPressed(LayerFragment self) {
        return backToMarket(self);
    }

    public static void openStickerPackage(LayerFragment caller, StickerPackage stickerPackage) {
        Logger2.debug(logTag, "openStickerPackage: " + stickerPackage);
        // The package page is created as a MarketStickerPage, so it gets the preview video, the
        // coin display and the purchase handling.
        caller.pushFragment(StickerPage.createInstance(stickerPackage, StickerPackage.Category.ANIMATION, false, MarketStickerPage.class, null));
    }

    public static class MarketBanner extends StickerPackage {
        // the banner's url, over the package's category; the package it opens is the banner's id
        public String category;
        /**
         * Field initializers run after super(id), so this holds the id that the StickerPackage
         * constructor set.
         */
        public final String packageId = id;

        public MarketBanner(String id, String bannerUrl) {
            super(id);
            this.category = bannerUrl;
            // Sets type to "BANNER", so code that reads type can tell a banner from an ordinary
            // package.
            this.type = "BANNER";
        }

        public String getBannerUrl() {
            return this.category;
        }
    }

    /**
     * The page count follows the market_label_ids array, and the constructor writes four titles,
     * so that array needs at least four entries.
     */
    public static class PagerAdapter extends FragmentStatePagerAdapter {
        private final String[] labels;
        private final String[] labelIds;

        public PagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            labelIds = context.getResources().getStringArray(R.array.market_label_ids);
            labels = new String[labelIds.length];
            labels[0] = context.getString(R.string.market_label_home);
            labels[1] = context.getString(R.string.market_label_popular);
            labels[2] = context.getString(R.string.market_label_new);
            labels[3] = context.getString(R.string.market_label_free);
        }

        public String[] getLabelIds() {
            return labelIds;
        }

        @Override
        public int getCount() {
            return labelIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment whose arguments hold its position and market type
            // id: 0 is home, 1 to 3 are animation lists, and 4 is categories. Any other position
            // returns null.
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    Bundle data = new Bundle();
                    data.putInt("index", 0);
                    data.putString("id", MarketType.HOME.getId());
                    fragment = new MarketHomePage();
                    fragment.setArguments(data);
                    break;
                }
                case 1: {
                    Bundle data = new Bundle();
                    data.putInt("index", 1);
                    data.putString("id", MarketType.RANK.getId());
                    data.putSerializable("category", StickerPackage.Category.ANIMATION);
                    fragment = new MarketListPage();
                    fragment.setArguments(data);
                    break;
                }
                case 2: {
                    Bundle data = new Bundle();
                    data.putInt("index", 2);
                    data.putString("id", MarketType.NEW.getId());
                    data.putSerializable("category", StickerPackage.Category.ANIMATION);
                    fragment = new MarketListPage();
                    fragment.setArguments(data);
                    break;
                }
                case 3: {
                    Bundle data = new Bundle();
                    data.putInt("index", 3);
                    data.putString("id", MarketType.FREE.getId());
                    data.putSerializable("category", StickerPackage.Category.ANIMATION);
                    fragment = new MarketListPage();
                    fragment.setArguments(data);
                    break;
                }
                case 4: {
                    Bundle data = new Bundle();
                    data.putInt("index", 4);
                    data.putString("id", MarketType.CATEGORY.getId());
                    fragment = new MarketCategoryPage();
                    fragment.setArguments(data);
                    break;
                }
            }
            return fragment;
        }
    }
}

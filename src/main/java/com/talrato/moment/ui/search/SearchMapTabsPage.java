/*
 * Hosts five search tabs (all, places, framyers, tags, collections) for a map area, storing the
 * camera position, zoom and bounds in the fragment arguments. A broadcast receiver keeps those
 * arguments up to date while the page is attached. The selected tab is saved in the ObjectRegistry
 * singleton so the next open without a tab resumes it. Presenter actions and visibility events go
 * only to the current tab. When the page is destroyed, registry entries whose keys start with each
 * tab's class name are removed.
 */
package com.talrato.moment.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.prefs.HashedJsonPreferences;
import com.talrato.moment.ui.common.search.SearchTabPage;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.TabPagerAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * <ul>
 *  <li>all
 *  <li>places
 *  <li>framyers
 *  <li>tags
 *  <li>collections
 * </ul>
 */
public class SearchMapTabsPage extends SearchTabPage implements PostCubePresenter.ActionListener {

    public static final String TAG = "a";

    /**
     * Overwrites the camera arguments on each ChangeMapCamera broadcast, so later reads of
     * getArguments see the latest camera. A missing zoom falls back to 14.5, and a missing
     * position or bounds is stored as null.
     */
    private final BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talrato.moment.ChangeMapCamera".equals(intent.getAction())) {
                getArguments().putParcelable("position", intent.getParcelableExtra("position"));
                getArguments().putFloat("zoom", intent.getFloatExtra("zoom", 14.5F));
                getArguments().putParcelable("bounds", intent.getParcelableExtra("bounds"));
            }
        }
    };

    public static void open(LayerFragment parent, LatLng cameraPosition, float cameraZoom, LatLngBounds bounds) {
        // Reuses the tab last recorded by onPageSelected, or tab 0 (the first one, "all") when
        // none has been stored yet.
        open(parent, ObjectRegistry.getInstance().getOrDefault("last_search_tab", Integer.valueOf(0)).intValue(),
                cameraPosition, cameraZoom, bounds);
    }

    /**
     * When the network check fails, nothing is opened and no arguments are built.
     */
    public static void open(LayerFragment parent, int tab, LatLng cameraPosition, float cameraZoom, LatLngBounds bounds) {
        if (!NetworkUtils.checkNetwork(parent.getContext())) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("default_id", tab);
        args.putParcelable("position", cameraPosition);
        args.putFloat("zoom", cameraZoom);
        args.putParcelable("bounds", bounds);

        parent.startFragment(new SearchMapTabsPage(), args);
    }

    @Override
    public void onFragmentCreated(View view, Bundle state) {
        super.onFragmentCreated(view, state);

        // ViewPager keeps up to three pages on each side of the current one. From tab 0, tabs 0 to
        // 3 stay alive; from tab 2, all five stay alive.
        mViewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registration here is matched by the unregister call in onDetach, so broadcasts only
        // reach an attached page.
        registerReceiver(cameraReceiver, "com.talrato.moment.ChangeMapCamera");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        unregisterReceiver(cameraReceiver);
    }

    @Override
    public TabPagerAdapter.TabItem[] createTabs() {
        // Array order sets the tab indices used by "default_id" and "last_search_tab": 0 all, 1
        // places, 2 framyers, 3 tags, 4 collections.
        TabPagerAdapter.TabItem[] pages = new TabPagerAdapter.TabItem[] {
                TabPagerAdapter.create(new SearchAllPage(), ContextCompat.getDrawable(getContext(), R.drawable.selector_search_page_tab_all)),
                TabPagerAdapter.create(new SearchPlacesPage(), ContextCompat.getDrawable(getContext(), R.drawable.selector_search_page_tab_location)),
                TabPagerAdapter.create(new SearchFramyersPage(), ContextCompat.getDrawable(getContext(), R.drawable.selector_search_page_tab_framyers)),
                TabPagerAdapter.create(new SearchPlaceTagsPage(), ContextCompat.getDrawable(getContext(), R.drawable.selector_search_page_tab_tags)),
                TabPagerAdapter.create(new SearchCollectionsPage(), ContextCompat.getDrawable(getContext(), R.drawable.selector_search_page_tab_collection)),
        };

        return pages;
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        toolbar.showBackIcon().hideAppBar();
    }

    @Override
    public HashedJsonPreferences createResultPreferences() {
        // Search results for this page are kept in the preference store named "map_search_v2".
        return HashedJsonPreferences.create(getContext(), "map_search_v2");
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Stored in a singleton, so the index outlives this fragment and is read by the open
        // overload that takes no tab.
        ObjectRegistry.getInstance().put("last_search_tab", Integer.valueOf(position));
    }

    @Override
    public void onDestroyFragment(View view) {
        TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
        // Clears registry entries keyed by each tab's simple class name, for example the prefix
        // "SearchAllPage". This runs before super.onDestroyFragment.
        for (int i = 0, sz = adapter.getCount(); i < sz; ++i) {
            ObjectRegistry.getInstance().removeByPrefix(adapter.getItem(i).getClass().getSimpleName());
            Logger.debug(TAG, "onDestroyFragment [" + this + "] " + adapter.getItem(i).getClass().getSimpleName());
        }

        super.onDestroyFragment(view);
    }

    @Override
    public void onAction(PostCubePresenter<?, ?> presenter, String action, Bundle extra) {
        TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
        // Only the tab shown now receives the action. If that tab is not an ActionListener, the
        // action is dropped.
        Fragment fragment = adapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof PostCubePresenter.ActionListener) {
            ((PostCubePresenter.ActionListener) fragment).onAction(presenter, action, extra);
        }
    }

    @Override
    public void onFragmentVisible2() {
        super.onFragmentVisible2();

        LayerFragment page = getCurrentPage();
        // The visibility event is passed on only if the current tab is attached to its host.
        if (page != null && page.isAdded()) {
            page.onFragmentVisible2();
        }
    }

    public LayerFragment getCurrentPage() {
        TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
        // Returns null before an adapter is set. Otherwise it casts the current tab to
        // LayerFragment, which holds for all five tabs created in createTabs.
        return adapter == null ? null : (LayerFragment) adapter.getItem(mViewPager.getCurrentItem());
    }

}

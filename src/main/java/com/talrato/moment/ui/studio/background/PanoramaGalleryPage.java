/*
 * Hosts a tabbed pager of panorama sources and hands back the chosen photo's path, size and type
 * as a result bundle. Unity frame updates are paused while the page is open, and both exits, back
 * and finishWithPhoto, lift the pause. Child pages call setMetadata when a photo is picked, which
 * rebuilds the options menu so the confirm item can appear. Confirm runs confirmDelete, which asks
 * through a dialog first when the "reset" argument was set. The adapter shows three pages on
 * tablet layouts and two otherwise, and the menu hides confirm while the middle tablet page is
 * selected.
 */
package com.talrato.moment.ui.studio.background;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.PanoramaPhoto;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.MaterialMenuDrawable;

public class PanoramaGalleryPage extends LayerFragment {
    /**
     * When false, onBackPressed swallows the press by returning true, without unpausing frames or
     * leaving; setBackEnabled changes it.
     */
    private boolean backEnabled = true;
    /**
     * Read from the "reset" argument; while true, confirming asks through a dialog first, and the
     * first positive answer clears it, so later confirms skip the dialog.
     */
    private boolean resetOnExit;
    /**
     * The picked photo's details; null until setMetadata is called, and while null no confirm item
     * shows and finishWithPhoto simply goes back.
     */
    private PanoramaPhoto.Metadata metadata;

    @BindView(R.id.tablayout) TabLayout mTabLayout;
    @BindView(R.id.viewpager) ViewPager mViewPager;

    private static final String TAG = PanoramaGalleryPage.class.getSimpleName();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a bundle without the "reset" key reads as false.
        resetOnExit = getArguments().getBoolean("reset");
        // Paused here and unpaused on both exit paths, onBackPressed and finishWithPhoto.
        AndroidToUnity.setUpdateFramePause(true);
    }

    @Override protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
        inflateView(R.layout.panorama_gallery_page, container, false);

        // The pages are children of this fragment, so getParentFragment() inside a photo list page
        // resolves to this page.
        mViewPager.setAdapter(new PanoramaGalleryAdapter(getContext(), getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) { }
            @Override public void onPageSelected(int position) {
                // Rebuilding the menu on each page change lets onCreateOptionsMenu recheck which
                // tab is selected.
                getActivity().invalidateOptionsMenu();
            }
        });

        mTabLayout.setupWithViewPager(mViewPager);
        // Starts on the second tab: the camera page on tablet layouts, and the flat panorama page
        // otherwise, because the phone adapter has only two pages.
        mTabLayout.getTabAt(1).select();

        getToolbar()
                .setTitle(R.string.panorama_gallery)
                .setIconState(MaterialMenuDrawable.IconState.ARROW)
                .setNavigationOnClickListener(this::onNavigationIconClick);
    }

    private void onNavigationIconClick(View v) {
        onBackPressed();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Confirm appears only when a photo has been chosen and the camera tab (index 1 on tablet
        // layouts) is not selected.
        if (metadata != null && !(ScreenUtil.isTabletLayout(getContext(), 4)
                && mTabLayout.getSelectedTabPosition() == 1)) {
            inflater.inflate(R.menu.confirm, menu);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menu_confirm == item.getItemId()) {
            // Confirm goes through confirmDelete, which may show a dialog first; onConfirm, and
            // with it finishWithPhoto, runs only once that step calls back.
            confirmDelete(this::onConfirm);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onConfirm(Void result) {
        finishWithPhoto();
    }

    @Override public boolean onBackPressed() {
        // When back is disabled the press is still reported as handled, so the caller does not act
        // on it either.
        if (backEnabled) {
            AndroidToUnity.setUpdateFramePause(false);
            return super.onBackPressed();
        }
        return true;
    }

    public void finishWithPhoto() {
        AndroidToUnity.setUpdateFramePause(false);
        // With no photo picked there is nothing to return, so it leaves through the base back
        // handling; that direct call skips the backEnabled check.
        if (metadata == null) {
            super.onBackPressed();
        } else {
            Bundle bundle = new Bundle();
            // The result carries the photo's path under "data", plus width, height and type as
            // ints.
            bundle.putString("data", metadata.path);
            bundle.putInt("width", metadata.width);
            bundle.putInt("height", metadata.height);
            bundle.putInt("type", metadata.type);
            finishWithResult(Activity.RESULT_OK, bundle);
        }
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    public void setMetadata(PanoramaPhoto.Metadata metadata) {
        this.metadata = metadata;
        // Before the fragment is added the menu refresh is skipped; the new metadata is still read
        // when the menu is next built.
        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public void confirmDelete(final ResultCallback<Void> callback) {
        // Without the reset flag the callback runs at once with null; otherwise it runs only from
        // the dialog's positive button.
        if (!resetOnExit) {
            callback.onResult(null);
        } else {
            AlertBuilder
                    .create(getContext())
                    .setMessage(R.string.confirm_delete_material)
                    .build()
                    .setPositiveButton(R.string.ok, (dialog, which) -> onDeleteConfirmed(callback, dialog, which))
                    .show();
        }
    }

    /** The camera tab's shot goes on once the gallery has confirmed, as the gallery's own confirm does. */
    public void onConfirm(ResultCallback<Void> callback) {
        confirmDelete(callback);
    }

    private void onDeleteConfirmed(ResultCallback callback, DialogInterface dialog, int which) {
        // Clearing the flag makes every later confirm run its callback straight away without the
        // dialog.
        resetOnExit = false;
        callback.onResult(null);
    }

    /**
     * Maps pager positions to fresh page instances and the titles from the panorama_gallery string
     * array.
     */
    static class PanoramaGalleryAdapter extends FragmentStatePagerAdapter {
        private final String[] titles;
        private final Class[] pageClasses;

        public PanoramaGalleryAdapter(Context context, FragmentManager fm) {
            super(fm);
            String[] titles = context.getResources().getStringArray(R.array.panorama_gallery);
            // Tablet layouts use all three titles and pages; otherwise titles[1] and the camera
            // page are dropped, so titles and pageClasses keep the same length and getCount
            // matches getItem. The string array needs at least three entries.
            if (ScreenUtil.isTabletLayout(context, 4)) {
                this.titles = titles;
                this.pageClasses = new Class[]{PhotoSpherePage.class, PanoramaCameraPage.class, PhotoPanoramaPage.class};
            } else {
                this.titles = new String[] {titles[0], titles[2]};
                this.pageClasses = new Class[]{PhotoSpherePage.class, PhotoPanoramaPage.class};
            }
        }

        @Override public Fragment getItem(int position) {
            Fragment page;
            try {
                // Each call builds a new instance through the page class's no-argument
                // constructor; any failure is printed and null is returned.
                page = (Fragment) pageClasses[position].newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                page = null;
            }
            return page;
        }

        @Override public int getCount() {
            return titles.length;
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}

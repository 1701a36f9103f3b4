/*
 * Feeds a ViewPager from a list of prebuilt tab items, each pairing a fragment with an optional
 * title and icon. getItem hands back the stored fragment instance rather than creating a new one,
 * and saveState drops the per-fragment saved states. The current primary page's fragment is
 * tracked through a weak reference. The static create overloads optionally set arguments on a
 * fragment and wrap it in a TabItem.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.common.base.Objects;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private WeakReference<Fragment> currentFragment;

    static public class TabItem {

        public final Fragment fragment;
        public final String   title;
        public final Drawable icon;

        /**
         * Package-private, so code outside this package obtains items through the create
         * overloads.
         */
        TabItem(Fragment fragment, String title, Drawable icon) {
            this.fragment = fragment;
            this.title = title;
            this.icon = icon;
        }
    }

    private final List<TabItem> items;

    public TabPagerAdapter(FragmentManager fm, TabItem[] items) {
        super(fm);

        // Arrays.asList gives a fixed-size list backed by the array, so replacing an array element
        // changes what the adapter returns.
        this.items = Arrays.asList(items);
    }

    public TabPagerAdapter(FragmentManager fm, List<TabItem> items) {
        super(fm);

        // The list is kept as given, so changes to it must be followed by notifyDataSetChanged.
        this.items = items;
    }

    // saved state without the fragment states
    @Override
    public Parcelable saveState() {
        // super.saveState() returns null when there is nothing to save; that null is passed on.
        Bundle bundle = (Bundle)super.saveState();
        // Leaves a null fragment-state array in the bundle, so a restore finds no saved fragment
        // states.
        if(bundle != null) bundle.putParcelableArray("states", null);
        return bundle;
    }

    // remembers the primary fragment
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Objects.equal tolerates nulls. A new reference is made only when the primary object
        // changes, or after releaseCurrentFragment has cleared the old one.
        if(currentFragment == null || !Objects.equal(object, currentFragment.get())) {
            currentFragment = new WeakReference<>((Fragment) object);
        }

        super.setPrimaryItem(container, position, object);
    }

	// fragment of the page at position
	@Override
	public Fragment getItem(int position) {
        // Returns the same stored instance on every call; an index out of range throws from
        // List.get.
        final TabItem item = getItemAt(position);
		return item != null ? item.fragment : null;
	}

	// number of pages
	@Override
	public int getCount() {
		return items.size();
	}

	// title of the page at position
	@Override
	public CharSequence getPageTitle(int position) {
        final TabItem item = getItemAt(position);
		return item != null ? item.title : null;
	}

	private TabItem getItemAt(int i) {
		return items.get(i);
	}

    public void releaseCurrentFragment() {
        // Drops only the referent, leaving the reference object for setPrimaryItem() to test later.
        if(currentFragment != null) currentFragment.clear();
    }

    public static <T extends Fragment> TabItem create(T fragment, Bundle bundle, String title, Drawable icon) {
        // A null bundle leaves any existing arguments in place; setArguments throws once the
        // fragment's state is saved.
        if(bundle != null) fragment.setArguments(bundle);
        return new TabItem(fragment, title, icon);
    }

    public static <T extends Fragment> TabItem create(Context context, T fragment, Bundle bundle, int title) {
        // The title is a string resource resolved immediately through the context.
        return create(fragment, bundle, context.getString(title), null);
    }

    public static <T extends Fragment> TabItem create(T fragment, String title) {
        return create(fragment, null, title, null);
    }

    public static <T extends Fragment> TabItem create(Context context, T fragment, int title) {
        return create(fragment, null, context.getString(title), null);
    }

    public static <T extends Fragment> TabItem create(T fragment, Drawable icon) {
        return create(fragment, null, null, icon);
    }

    public static <T extends Fragment> TabItem create(T fragment) {
        return create(fragment, null, null, null);
    }
}

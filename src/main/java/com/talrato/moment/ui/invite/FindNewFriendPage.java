/*
 * Shows a toolbar page titled with the invite string, with a tab strip over a ViewPager of two
 * child pages, contacts and Facebook. The pages are fragments named by class and built by
 * reflection inside TabPagerAdapter, which reads titles and class names from two arrays in the
 * same order. The back press finishes the page and is always consumed.
 */
package com.talrato.moment.ui.invite;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.google.android.material.tabs.TabLayout;

public class FindNewFriendPage extends LayerFragment {
    public static final String TAG = InviteFriendsFragment.class.getSimpleName();

    /**
     * titles and fragmentClassNames are parallel: index i gives the title and class of page i, and
     * getCount follows the class name array.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private final String[] fragmentClassNames;
        private final String[] titles;

        public TabPagerAdapter(FragmentManager fm, String[] titles, String[] fragmentClassNames) {
            super(fm);
            this.titles = titles;
            this.fragmentClassNames = fragmentClassNames;
        }

        // creates the page fragment from its class name
        @Override
        public Fragment getItem(int position) {
            try {
                // newInstance needs a public no-argument constructor on the named class.
                Fragment fragment = (Fragment) Class.forName(this.fragmentClassNames[position]).newInstance();
                // Only ContactsInvitePage instances get the set_menu_visibility argument.
                if (fragment instanceof ContactsInvitePage) {
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("set_menu_visibility", true);
                    fragment.setArguments(arguments);
                }
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        // page count
        @Override
        public int getCount() {
            return this.fragmentClassNames.length;
        }
    }

    @BindView(R.id.tablayout) TabLayout mTabLayout;
    @BindView(R.id.viewpager) ViewPager mViewPager;

    /**
     * Left empty so this page adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        // The class names are built from the Java package root of the R class, so they resolve
        // whatever the application's package name is.
        String packageName = R.class.getName().substring(0, R.class.getName().lastIndexOf('.'));
        // The adapter is set before setupWithViewPager so the tabs are built from its page titles
        // in array order: contacts first, Facebook second.
        mViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(),
                new String[] {
                        getString(R.string.contacts),
                        getString(R.string.facebook)
                },
                new String[]{
                        packageName + ".ui.invite.ContactsPage",
                        packageName + ".ui.invite.FacebookPage",
                }));
        // Page swipes move the tab indicator through this listener.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void invalidateToolbar(ToolbarController controller) {
        super.invalidateToolbar(controller);

        controller.setTitle(R.string.invite_friends);
    }

    @Override
    public boolean handleBackPress() {
        // Returning true tells the caller the press was handled here.
        finish2();
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.find_new_friends_page;
    }
}

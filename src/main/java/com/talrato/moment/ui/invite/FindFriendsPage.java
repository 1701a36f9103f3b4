/*
 * Hosts three tabs (recommended friends, contacts and Facebook) in a ViewPager linked to a
 * TabLayout, and owns the invitation context menu. showInviteMenu stores targetUser and opens the
 * context menu on the ViewPager; the menu's items depend on which of the user's phone and email
 * fields are set. Picking an item starts an SMS view intent or an email chooser built from the
 * target user and the current session user.
 */
package com.talrato.moment.ui.invite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.app.ShareCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.widget.MaterialMenuDrawable;

/**
 * Tabs to find friends and to invite them.
 */
public class FindFriendsPage extends LayerFragment {
    public static final String TAG = FindFriendsPage.class.getSimpleName();

    @BindView(R.id.tablayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Groups this fragment's menu items so onContextItemSelected can separate them from other
     * items; item ids 1 and 2 mean SMS and email only within this group.
     */
    private final int menuGroupId = this.hashCode();
    /**
     * Only showInviteMenu sets this, and both menu callbacks read it, so the menu must be opened
     * through showInviteMenu.
     */
    private User targetUser;

    /**
     * Builds each tab's fragment by reflection from a class name, so every class needs a public
     * no-argument constructor; titles and class names are matched by index.
     */
    static class FragmentClassPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles;
        private final String[] fragmentClassNames;

        public FragmentClassPagerAdapter(FragmentManager fm, String[] titles, String[] fragmentClassNames) {
            super(fm);
            this.titles = titles;
            this.fragmentClassNames = fragmentClassNames;
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // If the class cannot be loaded or created, the stack trace is printed and null is
                // returned to the pager.
                return (Fragment) Class.forName(fragmentClassNames[position]).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The tab count comes from the class names, so the titles array must be at least as
            // long.
            return fragmentClassNames.length;
        }
    }

    @Override
    protected void setContentView2(ViewGroup v, Bundle bundle) {
        inflateView(R.layout.find_friends_page, v, false);
        setShowToolbar(false);

        // Cuts the fully qualified name of R at its last dot, for example com.talrato.moment.R
        // gives com.talrato.moment.
        String basePackage = R.class.getName().substring(0, R.class.getName().lastIndexOf('.'));
        // A limit of 2 keeps both neighbours of any tab alive, so with three tabs every page stays
        // created while this view exists.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // Class names are built from the Java package root of the R class, so they resolve whatever
        // the application's package name is.
        mViewPager.setAdapter(new FragmentClassPagerAdapter(getChildFragmentManager(),
                new String[]{getString(R.string.recommend), getString(R.string.contacts), getString(R.string.facebook)},
                new String[]{basePackage + ".ui.home.RecommendFriendsPage",
                        basePackage + ".ui.invite.ContactsPage",
                        basePackage + ".ui.invite.FacebookPage"}));
        mTabLayout.setupWithViewPager(mViewPager);

        // The ViewPager is the view that showInviteMenu opens the menu on, so it is registered
        // here and unregistered in onDestroyView.
        registerForContextMenu(mViewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterForContextMenu(mViewPager);
    }

    /**
     * Create the context menu for sending invitations.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // An item is added only for a non-empty field; for example, a user with a phone but no
        // email gets only the SMS item, and a user with neither gets no items from here.
        if (!TextUtils.isEmpty(targetUser.profile.get(ProfileKey.PHONE)))
            menu.add(menuGroupId, 1, 0, getString(R.string.sms));
        if (!TextUtils.isEmpty(targetUser.profile.get(ProfileKey.EMAIL)))
            menu.add(menuGroupId, 2, 0, getString(R.string.email));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups are passed to the default handling unchanged.
        if (item.getGroupId() != menuGroupId) return super.onContextItemSelected(item);

        boolean handled = true;

        switch (item.getItemId()) {
            case 1:
                // The number follows the sms: scheme, and the message body goes in the sms_body
                // extra, naming the current user and the service link.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + targetUser.profile.get(ProfileKey.PHONE)));
                smsIntent.putExtra("sms_body", getString(R.string.invite_content, UserSession.getCurrentUser().name, getString(R.string.talrato_url)));
                getContext().startActivity(smsIntent);
                break;
            case 2:
                // The message/rfc822 type asks the chooser for email apps; the activity comes from
                // the parent fragment.
                ShareCompat.IntentBuilder.from(getParentFragment().getActivity())
                        .setType("message/rfc822")
                        .addEmailTo(targetUser.profile.get(ProfileKey.EMAIL))
                        .setSubject(getString(R.string.invite_email_title, UserSession.getCurrentUser().name))
                        .setText(getString(R.string.invite_email_content, targetUser.name, UserSession.getCurrentUser().name, getString(R.string.talrato_url)))
                        .setChooserTitle(R.string.feedback)
                        .startChooser();
                break;
            default:
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Show the invitation context menu for the given user.
     */
    public void showInviteMenu(User user) {
        targetUser = user;
        getActivity().openContextMenu(mViewPager);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        getToolbar()
                .setTitle(R.string.find_friends)
                .setIconState(MaterialMenuDrawable.IconState.BURGER)
                .setNavigationListener(this::onNavigationIconClick)
                .setColor(getColorSafe(R.color.primary));
    }

    // the page finds friends to follow and invite: it has no mode that edits the friends
    public boolean isEditMode() {
        return false;
    }

    private void onNavigationIconClick(View view) {
        finishHost();
    }
}

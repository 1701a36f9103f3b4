/*
 * Drawer view whose NavigationItem children switch the hosting activity's top-level fragments,
 * while a stack of chosen items lets popBackStack step back through earlier choices.
 * onFinishInflate binds the views, indexes each item by id, and maps it to a fragment class name
 * and lookup tag taken from its String tag. A click runs through selectItem and switchFragment,
 * which finds or creates the target fragment, shows it, and hides the old one after a short delay.
 * A receiver registered while attached keeps the header's user info and the notification badge
 * current.
 */
package com.talrato.moment.ui.nav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.navigation.NavigationView;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.ui.market.MarketPackageListPage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.DeviceFeatures;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.ImageLoader2;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Drawer whose NavigationItem children switch top-level fragments in the hosting activity and keep
 * their own back history across switches. The context must be a TalratoActivity.
 */
public class AdaptedNavigationView extends NavigationView {
    /**
     * Used only as the log tag for debug messages.
     */
    static final String logTag = AdaptedNavigationView.class.getSimpleName();

    @BindView(R.id.navigation_header)
    View mHeaderView;
    @BindView(R.id.navigation_items)
    ViewGroup mContainer;
    @BindView(R.id.imageview_icon)
    ImageView mUserIcon;
    @BindView(R.id.textview_name)
    TextView mUserName;
    @BindView(R.id.textview_uid)
    TextView mUid;

    /**
     * Item lookup by view id; findItemById and the notification badge rely on it.
     */
    private final SparseArray<NavigationItem> itemsById = new SparseArray<>();
    /**
     * Short tag used to look up each item's fragment, for example "ProfilePage".
     */
    private final Map<NavigationItem, String> itemTags = new HashMap<>();
    private final Map<NavigationItem, String> itemClassNames = new HashMap<>();
    /**
     * Items in selection order; the default item always resets it, so it never holds more than the
     * path from the last default selection.
     */
    private final Stack<NavigationItem> backStack = new Stack<>();
    /**
     * currentItem starts as the child marked selected, if any; defaultItem is the first
     * NavigationItem child.
     */
    private NavigationItem currentItem, defaultItem;

    private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.UpdateUser":
                case "com.talrato.moment.UserProfilePulled":
                case "com.talrato.moment.InvalidateHeadshot":
                    User user = intent.getParcelableExtra("data");

                    // Only a valid user updates the header; an invalid one leaves the old values
                    // in place.
                    if (UserUtils.isValidUser(user)) {
                        ImageLoader2.loadUserIcon(AdaptedNavigationView.this.getContext(), user.id, mUserIcon);
                        mUserName.setText(user.name);
                        mUid.setText("@" + user.uid);
                        // Unlike the first fill in onFinishInflate, an empty uid here hides the
                        // field entirely.
                        mUid.setVisibility(TextUtils.isEmpty(user.uid) ? GONE : VISIBLE);
                    }
                    break;
                case "com.talrato.moment.NotificationAdded":
                    // Shows the badge on the notification item when a notification broadcast
                    // arrives.
                    itemsById.get(R.id.navigation_item_notification).setBadgeVisibility(true);
                    break;
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mHeaderView.setOnClickListener(this::onHeaderClick);

        // Children that are not NavigationItem are skipped, so the container may also hold
        // dividers or other views.
        for (int i = 0; i < mContainer.getChildCount(); i ++) {
            if (mContainer.getChildAt(i) instanceof NavigationItem) {
                NavigationItem item = (NavigationItem) mContainer.getChildAt(i);
                int id = item.getId(); String tag = (String) item.getTag();

                item.setOnClickListener((v) -> onItemClick(item, v));

                if (item.isSelected()) currentItem = item;
                if (defaultItem == null) defaultItem = item;
                itemsById.put(id, item);
                // The tag is appended directly to the package name, so it must start with a dot.
                // For example, package "com.talrato.moment" and tag ".ui.profile.ProfilePage" give
                // "com.talrato.moment.ui.profile.ProfilePage". A child without a String tag fails
                // here.
                itemClassNames.put(item, this.getContext().getPackageName() + tag);
                // Keeps only the text after the last dot, so ".ui.profile.ProfilePage" yields
                // "ProfilePage".
                itemTags.put(item, TextUtils.substring(tag, tag.lastIndexOf(".") + 1, tag.length()));
            }
        }

        // User info
        User user = UserSession.getCurrentUser();
        // The first fill leaves uid text empty rather than hiding the view when the user has no
        // uid.
        if (UserUtils.isUserAvailable(user)) {
            ImageLoader2.loadUserIcon(getContext(), user.id, mUserIcon);
            mUserName.setText(user.name);
            mUid.setText(TextUtils.isEmpty(user.uid) ? "" : "@" + user.uid);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (DeviceFeatures.supportsTranslucentStatus()) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself at once, so the margin is set on the first
                    // layout after each attach only.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mHeaderView.getLayoutParams();
                    lp.topMargin = ScreenUtil.getStatusBarHeight();
                    mHeaderView.setLayoutParams(lp);
                }
            });
        }
        // Registered on attach and unregistered on detach, so updates reach the header only while
        // it is on screen.
        Broadcasts.registerReceiver(getContext(), userReceiver,
                "com.talrato.moment.UserProfilePulled",
                "com.talrato.moment.UpdateUser",
                "com.talrato.moment.InvalidateHeadshot",
                "com.talrato.moment.NotificationAdded");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Broadcasts.unregisterReceiver(getContext(), userReceiver);
    }

    public void setSelectedItem(NavigationItem selecting) {
        for (int i = 0, ilen_i = itemsById.size(); i < ilen_i; i ++) {
            NavigationItem item = itemsById.valueAt(i);
            // Selects exactly the given item and clears all others; passing null clears every
            // item.
            item.setSelected(item == selecting);
        }
    }

    public AdaptedNavigationView(Context context) {
        this(context, null);
    }

    public AdaptedNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptedNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onHeaderClick(View v) {
        openProfilePage();
    }

    void onItemClick(NavigationItem item, View v) {
        selectItem(item);
    }

    private void selectItem(NavigationItem item) {
        // The context is cast directly, so this view must live inside a TalratoActivity.
        TalratoActivity activity = (TalratoActivity) getContext();
        activity.closeDrawer();

        if (item.getId() == R.id.navigation_item_store)
            openStorePage();
        else {
            // Choosing the default item restarts the history, so it becomes the only entry.
            // Example: default A, then B gives [A, B]; choosing A again gives [A].
            if (item == defaultItem) backStack.clear();

            // Selecting the item already on top adds no duplicate entry.
            if (backStack.isEmpty() || backStack.peek() != item) {
                Logger2.debug(logTag, "push stack : " + item);
                backStack.push(item);
            }

            switchFragment(activity, currentItem, item, true);
        }
    }

    private void switchFragment(TalratoActivity activity, NavigationItem oldItem, NavigationItem newItem, boolean clearBackstackNeeded) {
        LayerFragment sourceFrag = (LayerFragment) FragmentHelper.findFragment(activity, itemTags.get(oldItem));
        LayerFragment targetFrag = (LayerFragment) FragmentHelper.findFragment(activity, itemTags.get(newItem));
        // Reselecting the current item with an existing fragment only resets that fragment's inner
        // stack and changes nothing else.
        if (newItem == oldItem && targetFrag != null) {
            Logger2.debug(logTag, "popAllBackStack...");
            targetFrag.clearBackStack();
            return;
        }
        
        boolean newFragCreated = false;
        if (targetFrag == null) {
            newFragCreated = true;
            try {
                // The fragment class is loaded by the name built from the item tag and created
                // through its no-argument constructor.
                targetFrag = (LayerFragment) Class.forName(itemClassNames.get(newItem)).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // A user tap clears the revisited fragment's inner stack; popBackStack passes false so
            // that stack is kept.
            if (clearBackstackNeeded) targetFrag.clearBackStack();
            FragmentHelper.showFragment(activity, targetFrag);
        }

        replaceFragment(sourceFrag, targetFrag, newFragCreated);

        // The current item and highlight change only after the fragment switch, so the old item
        // can still be found during it.
        currentItem = newItem;
        setSelectedItem(newItem);
    }

    public boolean popBackStack() {
        Logger2.debug(logTag, "popStack ... " + backStack.size());

        // A stack holding one entry means the current item is the root, so the caller must handle
        // back itself. Example: [A, B] pops B and returns to A; [A] returns false.
        if (backStack.size() > 1) {
            NavigationItem sourceItem = backStack.pop();
            NavigationItem targetItem = backStack.peek();

            switchFragment((TalratoActivity) getContext(), sourceItem, targetItem, false);

            return true;
        }
        return false;
    }

    public void selectDefaultItem() {
        selectItem(defaultItem);
    }

    public LayerFragment currentFragment() {
        // Looks the fragment up by the current item's tag; it yields null when no item is current.
        return (currentItem != null) ? (LayerFragment) FragmentHelper.findFragment((FragmentActivity) getContext(), itemTags.get(currentItem)) : null;
    }

    public NavigationItem findItemByTag(String tag) {
        for (Map.Entry<NavigationItem, String> entry : itemTags.entrySet()) {
            // Returns the first item whose tag matches; the map's iteration order decides which
            // one wins if two items share a tag.
            if (entry.getValue().equals(tag)) return entry.getKey();
        }
        return null;
    }

    public NavigationItem findItemById(int id) {
        return itemsById.get(id);
    }

    private void replaceFragment(LayerFragment sourceFrag, LayerFragment targetFrag, boolean newFragCreated) {
        // Switching to the fragment already in front does nothing.
        if (sourceFrag == targetFrag) return;

        FragmentActivity activity = (FragmentActivity) getContext();
        if (newFragCreated)
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, targetFrag, FragmentTags.tagOf(targetFrag)).commit();
        else FragmentHelper.showFragment(activity, targetFrag);

        // The old fragment is hidden 200 ms later, so both are briefly visible while the new one
        // comes up; with no old fragment nothing is hidden.
        if (sourceFrag != null) postDelayed(() -> swapFragment(sourceFrag, targetFrag, newFragCreated, activity), 200);
    }

    static void swapFragment(LayerFragment sourceFrag, LayerFragment targetFrag, boolean newFragCreated, FragmentActivity activity) {
        Logger2.debug(logTag, "swapFragment { source: " + FragmentTags.tagOf(sourceFrag) + ", target: " + FragmentTags.tagOf(targetFrag) + ", new : " + newFragCreated + " }");

        FragmentHelper.hideFragment(activity, sourceFrag);
    }

    private void openProfilePage() {
        TalratoActivity activity = (TalratoActivity) getContext();
        activity.closeDrawer();

        LayerFragment parent = currentFragment();
        if (parent != null) {
            // The profile page opens on the innermost visible child fragment when there is one,
            // otherwise on the current top-level fragment.
            LayerFragment host = parent.getTopChildFragment();
            if (host == null) host = parent;
            if (host != null) {
                host.startFragmentForResult(new ProfilePage(), 1001, null);
                // No drawer item stays highlighted while the profile page is shown.
                setSelectedItem(null);
            }
        }
    }

    private void openStorePage() {
        LayerFragment foreground = currentFragment();
        if (foreground != null) {
            LayerFragment topChild = foreground.getTopChildFragment();
            if (topChild != null) foreground = topChild;
            if (foreground != null) {
                final LayerFragment page = foreground;
                ((LayerFragmentActivity) foreground.getActivity()).prepareStore(false, true,
                        ((source) -> AdaptedNavigationView.openMarketList(page, source)));
            }
        }
    }

    static void openMarketList(LayerFragment foreground, Boolean succ) {
        // The market list opens only when the callback reports false, in normal mode with the
        // animation category.
        if (!succ) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("mode", StudioMode.NORMAL);
            bundle.putSerializable("category", StickerPackage.Category.ANIMATION);
            foreground.startFragmentForResult(new MarketPackageListPage(), 1001, bundle);
        }
    }
}

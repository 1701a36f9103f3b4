/*
 * Lists the user's followings as the first tab of SharePrivatePage and keeps the users chosen as
 * mail recipients. allFollowings is copied once in onCreateContent, followings holds a filtered
 * subset, and chosenUsers is seeded from the parent's "users" argument. refresh shows either the
 * filtered or the full list and rebuilds the chosen strip, and every chosen-list rebuild asks the
 * parent to refresh its send button. The touch, scroll, click, search and broadcast helpers get
 * this page and share its package-private fields, such as scroll state, margins and the touch
 * flags.
 */
package com.talrato.moment.ui.share;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.comp.TwoWayListView;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.ListPosition;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ShareFollowingsPage extends TabContentView {
    public static final String TAG = ShareFollowingsPage.class.getSimpleName();
    /**
     * Appended after the chosen users so the chosen strip always ends with a search entry.
     */
    final static Contact searchPlaceholder = new Contact("search");
    /**
     * Inserted at index 0 of the full list, so each real following appears one position lower in
     * the list view.
     */
    final static Contact blankPlaceholder = new Contact("      ");

    /**
     * Filtered results; while empty, refresh shows the full list instead.
     */
    final List<Contact> followings = new ArrayList<Contact>();
    final List<Contact> allFollowings = new ArrayList<Contact>();
    final List<Contact> chosenUsers = new ArrayList<Contact>();

    ListView followingsListView;
    ChosenPanel chosenPanel;
    RelativeLayout childContent;
    float touchStartX, touchStartY;
    boolean touchMoved, scrolling;
    /**
     * selectedMode starts at 1; scrollOffset is reset in onCreateContent.
     */
    int topMargin, topMarginCopy, scrollOffset, selectedMode = 1;

    /**
     * Saved list position that showAllFollowings restores after each adapter swap.
     */
    final ListPosition scrollState = new ListPosition();

    private TwoWayListView chosenListView;
    private final BroadcastReceiver updateReceiver = new RelationshipReceiver(this);
    RelativeLayout.LayoutParams contentLayoutParams;

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
        inflateContent(R.layout.share_following_page, parent, false);
        childContent = findView(R.id.share_child_content);
        chosenListView = findView(R.id.share_following_page_chosen_listview);

        // A snapshot of the followings at creation time; all filtering and matching use this copy.
        allFollowings.addAll(Talrato.data.users.getFollowings());

        Bundle arguments = getParentFragment().getArguments();
        // The parent's "users" argument is matched against the snapshot, so only users who are
        // still followed become chosen.
        chosenUsers.addAll(UserManager.findMatches(allFollowings, arguments.getParcelableArrayList("users")));

        followingsListView = findView(R.id.share_following_page_listview);
        followingsListView.setOnItemClickListener(new FollowingClickListener(this));
        followingsListView.setOnTouchListener(touchListener);
        followingsListView.setOnScrollListener(scrollListener);

        contentLayoutParams = (RelativeLayout.LayoutParams) childContent.getLayoutParams();
        // The XML top margin is scaled by the screen ratio, e.g. 40 × 1.5 = 60; topMarginCopy
        // keeps that starting value.
        topMargin = topMarginCopy = (int) (contentLayoutParams.topMargin * ScreenUtil.getRatio(getActivity()));
        scrollOffset = 0;

        // Runs last because refresh needs both list views bound.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((SharePrivatePage) getParentFragment()).refresh();

        // Registered in onResume and unregistered in onPause, so relationship updates arrive only
        // while this tab is resumed.
        listenForBroadcasts(updateReceiver, "com.talrato.moment.UpdateRelationship");
    }

    @Override
    public void onPause() {
        super.onPause();

        AppContext.getBroadcaster().unregister(updateReceiver);
    }

    @Override
    public final boolean consumesBackPress() {
        // An open search box is closed first and the back press is consumed; otherwise the default
        // handling applies.
        if (!chosenPanel.searchBox.isClosed()) {
            chosenPanel.searchBox.close();
            setChosenPanelVisible(false);
            return true;
        }
        return super.consumesBackPress();
    }

    @Override
    public final void refresh() {
        // An empty filter result falls back to the full list, so a search with no matches shows
        // every following.
        if (!followings.isEmpty()) {
            showFilteredFollowings(followings);
        } else {
            showAllFollowings();
        }
        refreshChosenList();
    }

    public final void setChosenPanelVisible(boolean blind) {
        // The cover shows only when not blind and the search box is closed; e.g. blind false with
        // search open leaves it invisible.
        boolean visible = !blind && chosenPanel.searchBox.isClosed();
        chosenPanel.coverView.setVisibility(visible == false ? View.INVISIBLE : View.VISIBLE);
    }

    public final void showAllFollowings() {
        List<Contact> list = new ArrayList<Contact>(allFollowings);
        list.add(0, blankPlaceholder);
        // A fresh adapter over a copy, so the placeholder never enters allFollowings.
        followingsListView.setAdapter(new FollowingsAdapter(this, this, list));
        followingsListView.setSelectionFromTop(scrollState.position, scrollState.top);
    }

    public final void showFilteredFollowings(List<Contact> list) {
        // Filtered lists get no placeholder and no scroll restore.
        followingsListView.setAdapter(new FollowingsAdapter(this, this, list));
    }

    final void refreshChosenList() {
        List<Contact> users = new ArrayList<Contact>(chosenUsers);
        users.add(searchPlaceholder);
        chosenListView.setAdapter(new ChosenUsersAdapter(this, getActivity(), users));
        // Selects the last chosen user, just before the search entry; with no one chosen the index
        // is -1.
        chosenListView.setSelection(chosenUsers.size() - 1);

        ((SharePrivatePage) getParentFragment()).refresh();
    }

    public final List<Contact> getChosenUsers() {
        // Returns the live list, so SharePrivatePage sees later additions and removals without
        // re-reading.
        return chosenUsers;
    }

    com.talrato.moment.widget.WidgetListener listener = new SearchWidgetListener(this);

    private View.OnTouchListener touchListener = new FollowingsTouchListener(this);

    private AbsListView.OnScrollListener scrollListener = new FollowingsScrollListener(this);
}

/*
 * Base fragment for a profile's following lists. In onCreate it reads the profile's User from the
 * "data" argument and builds a paginator and an adapter through overridable factories; once the
 * view exists, it attaches the adapter to a vertical RecyclerView. Pull-to-refresh is turned off;
 * instead, the swipe layout's load listener calls loadNextPage, which passes the user and
 * paginator to the loadPage hook that subclasses override. showEmptyState inflates a ViewStub into
 * an EmptyStateView and fills in its image, title and description.
 */
package com.talrato.moment.ui.profile.following;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.haptic.HapticTabChildFragment;

import org.parceler.Parcels;

public abstract class FollowingListFragment<ItemType, PageType> extends HapticTabChildFragment {

    @BindView(R.id.swipe_container) AppSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.listview) RecyclerView listView;

    protected Page<PageType> paginator;
    protected AppRecyclerView.BaseListAdapter<ItemType, ?> adapter;
    User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Parcels-wrapped User under "data".
        user = Parcels.unwrap(getArguments().getParcelable("data"));
        // Paginator and adapter are created here, before the view exists, so onFragmentCreated can
        // attach the adapter at once.
        paginator = createPaginator();
        adapter = createAdapter();
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);

        // Disables the pull gesture; the load listener below is what asks for further pages.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnLoadListener(this::loadNextPage);
    }

    private void loadNextPage() {
        loadPage(user, paginator);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener so the swipe layout no longer calls loadNextPage after the fragment
        // is destroyed.
        swipeRefreshLayout.setOnLoadListener(null);
    }

    @Override protected void loadContent() {
        // Turns on the swipe layout's loading state and reports loading as completed.
        swipeRefreshLayout.setLoading(true);
        setLoadCompleted(true);
    }

    void showEmptyState(int imageId, int titleId, String description) {
        // Replaces the stub with its inflated layout, then fills the three views inside it.
        EmptyStateView emptyView = new EmptyStateView((ViewStub) findView(R.id.following_no_results));
        emptyView.setImage(imageId);
        emptyView.setTitle(titleId);
        emptyView.setDescription(description);
    }

    public Page<PageType> createPaginator() {
        // By default asks for pages of 30 with the key "offset"; subclasses may override this.
        return Page.ofKey(30, "offset");
    }

    public abstract AppRecyclerView.BaseListAdapter<ItemType, ?> createAdapter();

    /**
     * Empty by default, so page loads do nothing unless a subclass overrides this.
     */
    protected void loadPage(User user, Page<PageType> paginator) { }

    @Override public int getLayoutResId() { return R.layout.profile_following_list_page; }

    public static class EmptyStateView {
        private final View root;

        public EmptyStateView(ViewStub viewStub) {
            root = viewStub.inflate();
        }
        public void setImage(int imageResId) {
            ImageView imageView = (ImageView) root.findViewById(R.id.imageview);
            imageView.setImageResource(imageResId);
        }
        public void setTitle(int titleResId) {
            TextView textView = (TextView) root.findViewById(R.id.textview_title);
            textView.setText(titleResId);
        }
        public void setDescription(String description) {
            TextView textView = (TextView) root.findViewById(R.id.textview_description);
            textView.setText(description);
        }
    }
}

package com.talrato.moment.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.google.common.collect.Lists;

import org.parceler.Parcels;

import java.util.List;

/**
 * A list of users with a follow button on each row, titled by the "title" argument. The users are
 * either given (the "users" argument of open) or loaded page by page through the loader that a
 * subclass builds in createLoader; each page comes back through deliver.
 */
public class RelationshipPage<K> extends LayerFragment {
    private static final String TAG = "RelationshipPage";

    @BindView(R.id.swipe_container) protected AppSwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.listview) protected RecyclerView mListView;

    /** The adapter's items: the adapter keeps this list by reference. */
    protected final List<User> users = Lists.newArrayList();
    protected UserAdapter adapter;
    protected Page<K> query;
    private boolean hasMore = true;

    /** Shows the given users; nothing is loaded. */
    public static void open(LayerFragment base, String screenName, int titleRes, List<User> users) {
        Bundle args = new Bundle();
        args.putString("title", base.getString(titleRes));
        args.putString("screen_name", screenName);
        args.putParcelable("users", Parcels.wrap(users));
        base.startFragment(new RelationshipPage<Void>(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = createQuery();
        Bundle args = getArguments();
        if (args != null && args.containsKey("users")) {
            List<User> given = Parcels.unwrap(args.getParcelable("users"));
            users.addAll(given);
            hasMore = false;
        }
        adapter = createAdapter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.relationship_page;
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getString("screen_name") != null) setScreenName(args.getString("screen_name"));

        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.addItemDecoration(new AppRecyclerView.DividerItemDecoration(getContext(), ViewUtils.dpToPixels(72.0F)));
        mListView.setAdapter(adapter);

        // Pull-down refresh is off; pages come through the load listener when the list nears its end.
        mSwipeContainer.setEnabled(false);
        mSwipeContainer.setOnLoadListener(this::loadPage);
        mSwipeContainer.setLoadEnabled(hasMore);
        if (hasMore) mSwipeContainer.setLoading(true);
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbarController) {
        super.invalidateToolbar(toolbarController);
        String title = getArguments() != null ? getArguments().getString("title") : null;
        if (!TextUtils.isEmpty(title)) toolbarController.setTitle(title).showTitle();
    }

    @Override
    public void onDestroyView() {
        if (mSwipeContainer != null) mSwipeContainer.setOnLoadListener(null);
        super.onDestroyView();
    }

    /** The first page's request; subclasses choose their page size and keys. */
    public Page<K> createQuery() {
        return Page.of(30);
    }

    /** The adapter over users; subclasses may show other rows. */
    public UserAdapter createAdapter() {
        return new UserAdapter(this, users);
    }

    /** The loader of one page of users, or null when there is nothing to load. */
    public ResponseHandler<List<User>> createLoader(Page<K> request) {
        return null;
    }

    /** Called when a load ends with no user in the list. */
    public void showNoResults() {
    }

    /** false loads only the first page. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** Loads the list again from its first page. */
    public void reload() {
        if (mSwipeContainer == null) return;
        query.clear();
        adapter.clearItems();
        mSwipeContainer.setLoadEnabled(true);
        mSwipeContainer.resetLoading();
        mSwipeContainer.setLoading(true);
    }

    private void loadPage() {
        ResponseHandler<List<User>> loader = createLoader(query);
        if (loader == null) {
            runOnUiThread(() -> deliverOnUi(Lists.newArrayList()));
            return;
        }
        loader.then(new ResponseHandler<List<User>>() {
            @Override
            public void onResult(List<User> result) {
                deliver(result);
            }

            @Override
            public void failWith(ResponseException e) {
                Logger.logException(e);
                runOnUiThread(() -> onLoadFailed());
            }
        });
    }

    /** Adds one loaded page to the list. */
    public void deliver(List<User> page) {
        runOnUiThread(() -> deliverOnUi(page));
    }

    private void deliverOnUi(List<User> page) {
        if (mSwipeContainer == null) return;
        mSwipeContainer.setLoading(false);
        mSwipeContainer.setLoadEnabled(hasMore && query.hasMore() && !page.isEmpty());
        adapter.addItems(page);
        if (adapter.isItemsEmpty()) showNoResults();
    }

    private void onLoadFailed() {
        if (mSwipeContainer != null) mSwipeContainer.setLoading(false);
    }
}

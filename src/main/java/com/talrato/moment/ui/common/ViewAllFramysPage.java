/*
 * Shows a three-column grid of feeds fetched page by page through a caller-supplied query
 * listener, with an optional total-count header in the first cell. launch configures the page and
 * starts it only when the network check passes. The swipe layout's load listener drives paging,
 * and results are appended on the UI thread. Tapping a cell opens a detail page that shares the
 * items, page request and query; on close, onAction finds the matching cell and animates the
 * detail page back into its on-screen rectangle. A broadcast receiver, registered from attach to
 * detach, refreshes collected state and upload progress of visible cells.
 */
package com.talrato.moment.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FragmentUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.PageTransitions;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.ProgressWheel;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import org.parceler.Parcels;

import java.util.List;
import java.util.Locale;

public class ViewAllFramysPage<ItemType, PageType> extends LayerFragment implements PostCubePresenter.ActionListener {

    public static final String TAG = "ViewAllFramysPage";
    public static final int REQUEST_CODE = IdGenerator.nextId();

    @BindView(R.id.swipe_container) AppSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.listview) RecyclerView listView;

    /**
     * Supplies the total shown in the header. Being non-null also means the header exists, which
     * shifts every feed one position later and widens cell 0 to the full row.
     */
    private Supplier<Integer> totalCount;
    private ItemType queryKey;
    private ItemAdapter itemAdapter;
    /**
     * One request of size 30 kept for the page's lifetime; the same object is handed to the detail
     * page as its pagination, so both screens query with it.
     */
    private final Page<PageType> pageRequest = Page.of(30);
    private FeedQueryListener<ItemType, PageType> queryListener;

    /**
     * Implemented by the caller to fetch one page of feeds for the key and pass them to the
     * consumer; showItems reposts the result to the UI thread.
     */
    public interface FeedQueryListener<ItemType, PageType> {
        void onQuery(ItemType key, Page<PageType> request, ValueConsumer<List<Feed>> consumer);
    }

    /**
     * Fields are set directly on the new instance rather than through arguments; when the network
     * check fails nothing is started.
     */
    public static <ItemType, PageType> void launch(LayerFragment host, String screenName,
                                                   ItemType queryKey, Supplier<Integer> totalCount, FeedQueryListener<ItemType, PageType> queryListener) {
        if (NetworkUtils.checkNetwork(host.getContext())) {
            ViewAllFramysPage page = new ViewAllFramysPage();
            page.setScreenName(screenName);
            page.queryKey = queryKey;
            page.totalCount = totalCount;
            page.queryListener = queryListener;
            host.startFragment(page);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.all_framys_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any views exist and starts empty; rows arrive only through
        // updateList.
        itemAdapter = new ItemAdapter(this, Lists.newArrayList());
    }

    @Override
    public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
        super.onFragmentCreated(rootView, savedInstanceState);

        // With a header, position 0 spans all 3 columns and feeds fill rows after it: feed
        // positions 1, 2 and 3 form the first row and position 4 starts the second.
        GridLayoutManager grid = new GridLayoutManager(getContext(), 3);
        // The count header spans the whole row
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                return totalCount != null && position == 0 ? 3 : 1;
            }
        });
        listView.setLayoutManager(grid);
        listView.setItemAnimator(new DefaultItemAnimator());
        // The last argument is 1 when the header is present and 0 otherwise, matching the span
        // lookup above.
        listView.addItemDecoration(new AppRecyclerView.GridSpacingDecoration(3, ViewUtils.dpToPixels(0), true, totalCount != null ? 1 : 0));

        if (totalCount != null) {
            // Top padding is removed only when the header occupies the first row.
            listView.setPaddingRelative(listView.getPaddingStart(), 0, listView.getPaddingEnd(), listView.getPaddingBottom());
        }

        listView.setAdapter(itemAdapter);

        // Pull-to-refresh is turned off; the load listener set next is the only caller of
        // loadNextPage.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnLoadListener(() -> loadNextPage());
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        // A User key selects the my_framys title; any other key gives all_framys.
        toolbar.setTitle(queryKey instanceof User ? R.string.my_framys : R.string.all_framys);
    }

    @Override
    protected void loadContent() {
        // Marks the layout as loading and reports the load complete at once; the feed query itself
        // is made only through the load listener.
        swipeRefreshLayout.setLoading(true);
        setLoadCompleted(true);
    }

    private void loadNextPage() {
        // Every call queries with the same pageRequest object, and the result goes through
        // showItems.
        queryListener.onQuery(queryKey, pageRequest, items -> showItems(items));
    }

    private void showItems(List items) {
        runOnUiThread(() -> updateList(items));
    }

    private void updateList(List items) {
        // An empty Feed at the top is rendered as the count header
        if (itemAdapter.isItemsEmpty() && totalCount != null) itemAdapter.addItem(new Feed());
        // The header placeholder is added only while the adapter is empty, so later pages append
        // after it and it stays at position 0. An empty page still clears the loading state.
        itemAdapter.addItems(items);
        swipeRefreshLayout.setLoading(false);
    }

    /**
     * position is the adapter position and counts the header when one is present.
     */
    public void showPostDetail(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        ViewAllFramysDetailPage<PageType> page = new ViewAllFramysDetailPage<>();
        page.feeds = itemAdapter.getItems();
        page.pagination = pageRequest;
        // First index 1 skips the header placeholder at position 0 of the shared items.
        page.setFirstIndex(totalCount != null ? 1 : 0);
        // The detail page loads further pages through the same listener and key, and any change it
        // reports redraws the whole grid.
        page.setQueryProvider((p, consumer) -> queryFeeds(p, consumer));
        page.setItemsChangedListener(() -> refreshGrid());
        // Results come back under the detail page's REQUEST_CODE; when its callback fragment
        // implements the action listener, as this class does, closing is routed to onAction
        // instead.
        startFragmentForResult(page, ViewAllFramysDetailPage.REQUEST_CODE, args);
    }

    private void queryFeeds(Page<PageType> page, ValueConsumer<List<Feed>> consumer) {
        queryListener.onQuery(queryKey, page, consumer);
    }

    private void refreshGrid() { itemAdapter.notifyDataSetChanged(); }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The three actions are handled in feedReceiver; it is unregistered in onDetach, so
        // updates are received only while attached.
        registerReceiver(feedReceiver, "com.talrato.moment.FeedUpdated", "com.talrato.moment.FeedUploading", "com.talrato.moment.ShowroomPostChanged");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver(feedReceiver);
        swipeRefreshLayout.setOnLoadListener(null);
    }

    /**
     * Refetches one post and copies only its collectedBy into the matching item, then redraws that
     * row; the item's other fields stay as first loaded.
     */
    private void fetchFeed(String postId) {
        PostApi.getPost(postId).then(new ResponseHandler<Feed>() {
            @Override
            public void onResult(Feed feed) { runOnUiThread(() -> updateCollectedBy(feed)); }

            private void updateCollectedBy(Feed feed) {
                for (int i = 0; i < itemAdapter.getItemCount(); i++) {
                    Feed item = itemAdapter.getItem(i);
                    // Matching uses Feed.equals and stops at the first match, so a later duplicate
                    // is not updated.
                    if (item.equals(feed)) {
                        item.collectedBy = feed.collectedBy;
                        itemAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Holds the header placeholder (view type 1) and feed cells (type 0); cell clicks call the
     * owning page's showPostDetail with the adapter position.
     */
    static class ItemAdapter extends AppRecyclerView.BaseListAdapter<Feed, AppRecyclerView.BaseViewHolder> {

        private final AppRecyclerView.OnItemClickListener clickListener = (view, position) -> onItemClick(view, position);

        public ItemAdapter(Fragment fragment, List items) {
            super(fragment, items);
        }

        private void onItemClick(View view, int position) {
            ((ViewAllFramysPage)getFragment()).showPostDetail(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Any item whose source id is empty, not only the header placeholder, is given the
            // count layout.
            return TextUtils.isEmpty(getItem(position).source.id) ? 1 : 0;
        }

        @Override
        public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new CountViewHolder(createItemView(parent, R.layout.all_framys_count_view));
            } else {
                ItemViewHolder viewHolder = new ItemViewHolder(createItemView(parent, R.layout.talrato_view));
                viewHolder.setOnItemClickListener(clickListener);
                // Retry taps look up the upload task by the view's tag, which onBindViewHolder
                // sets to the feed's source id.
                viewHolder.retry.setOnClickListener(view -> onRetryClick(view));
                return viewHolder;
            }
        }

        private void onRetryClick(View view) {
            PublishTask task = Publisher.getInstance(getContext()).getTask((String)view.getTag());
            // Republishes only a failed task that is not uploading, so taps during an upload or
            // after success do nothing.
            if (task != null && task.failed && !task.uploading) {
                Publisher.getInstance(getContext()).publish(task);
            }
        }

        @Override
        public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
            if (holder instanceof CountViewHolder) {
                // The count is read from the page's supplier on every bind, so notifying the
                // header row refreshes it. A count of 0 or 1 uses the talrato string and larger
                // counts the framys string; for example 5 gives "5 " followed by the framys text.
                // Locale.ENGLISH keeps the digits Western.
                int totalCount = (Integer) ((ViewAllFramysPage)getFragment()).totalCount.get();
                ((CountViewHolder)holder).count.setText(String.format(Locale.ENGLISH, "%d %s", totalCount, getString(totalCount <= 1 ? R.string.talrato : R.string.framys)));
            }
            else if (holder instanceof ItemViewHolder) {
                ItemViewHolder h = (ItemViewHolder)holder;
                Feed feed = getItem(position);

                // The tag lets onRetryClick find this feed's task later.
                h.retry.setTag(feed.source.id);

                FeedUtils.loadSticker(getContext(), feed.source.id, h.thumbnail);

                // Upload state is taken from the publisher at bind time, which restores the
                // correct views for rows the broadcast receiver skipped while they were off
                // screen.
                PublishTask task = Publisher.getInstance(getContext()).getTask(feed.source.id);
                // No task, or a task neither uploading nor failed, hides both the retry icon and
                // the progress wheel.
                if (task == null || (!task.uploading && !task.failed)) {
                    h.retry.setVisibility(View.GONE);
                    h.progress.setVisibility(View.GONE);
                }
                else if (task.uploading) {
                    h.retry.setVisibility(View.GONE);
                    h.progress.setVisibility(View.VISIBLE);
                    // Progress is scaled by 3.6, so 50 becomes 180 and 100 becomes 360.
                    h.progress.setProgress((int)(task.progress * 3.6f));
                }
                else if (task.failed) {
                    h.retry.setVisibility(View.VISIBLE);
                    h.progress.setVisibility(View.GONE);
                }

                mapViewToItem(h, feed);

            }
        }

        static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {
            @BindView(R.id.post_image) ImageView thumbnail;
            @BindView(R.id.imageview_collected) ImageView collected;
            @BindView(R.id.imageview_retry) ImageView retry;
            @BindView(R.id.progress_wheel) ProgressWheel progress;
            public ItemViewHolder(View itemView) {
                super(itemView);
                // The collected marker starts hidden in every cell holder.
                collected.setVisibility(View.GONE);
            }
        }

        static class CountViewHolder extends AppRecyclerView.BaseViewHolder {
            @BindView(R.id.textview) TextView count;
            public CountViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * FeedUpdated and ShowroomPostChanged refetch one post by id; FeedUploading updates the
     * progress or retry views of a visible cell.
     */
    private BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.FeedUpdated":
                    Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
                    fetchFeed(feed.id);
                    break;
                case "com.talrato.moment.FeedUploading":
                    PublishTask task = Parcels.unwrap(intent.getParcelableExtra("data"));
                    Publisher.UploadStatus status = (Publisher.UploadStatus)intent.getSerializableExtra("status");
                    // Feeds not in the adapter, or cells not currently laid out, are skipped;
                    // their state is rebuilt from the publisher when they are next bound.
                    int index = itemAdapter.indexOfItem(task.feed);
                    if (index < 0) return;
                    ItemAdapter.ItemViewHolder holder = (ItemAdapter.ItemViewHolder)listView.findViewHolderForAdapterPosition(index);
                    if (holder == null) return;
                    switch (status) {
                        // PREPARE shows an empty wheel and hides retry.
                        case PREPARE:
                            holder.retry.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                            holder.progress.setProgress(0);
                            break;
                        // UPLOADING leaves the retry icon as it is and scales the percentage by
                        // 3.6, as onBindViewHolder does.
                        case UPLOADING:
                            int progress = intent.getIntExtra("progress", 0);
                            holder.progress.setVisibility(View.VISIBLE);
                            holder.progress.setProgress((int)(progress * 3.6f));
                            break;
                        case SUCCESS:
                            holder.retry.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.GONE);
                            break;
                        // Any other status, failure included, shows retry and hides progress.
                        default:
                            holder.retry.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                            break;
                    }
                    break;
                case "com.talrato.moment.ShowroomPostChanged":
                    // Without the post id extra the broadcast is ignored.
                    if (intent.hasExtra("BUNDLE_KEY_POST_ID")) {
                        String postId = intent.getStringExtra("BUNDLE_KEY_POST_ID");
                        fetchFeed(postId);
                    }
                    break;
            }
        }
    };

    @Override
    public void onAction(PostCubePresenter<?, ?> cube, String action, Bundle params) {
        // Called when the detail page closes; locates the closed feed in the grid so the page can
        // animate back to its cell.
        final Feed feed = Parcels.unwrap(params.getParcelable("current_item"));
        int index = itemAdapter.indexOfItem(feed);
        // The detail page is found by its tag rather than passed in.
        ViewAllFramysDetailPage detailPage = (ViewAllFramysDetailPage)FragmentUtils.findFragmentByTag(getActivity(), ViewAllFramysDetailPage.TAG);
        if (index >= 0) {
            AppRecyclerView.BaseViewHolder holder = (AppRecyclerView.BaseViewHolder)listView.findViewHolderForAdapterPosition(index);
            final Rect rect = new Rect();
            // A laid-out holder gives the cell's on-screen rectangle to close into.
            if (holder != null) {
                holder.itemView.getGlobalVisibleRect(rect);
                PageTransitions.closePageToRect(this, detailPage, rect, null);
            }
            else {
                // Bring the item into view, then look for its holder again
                listView.smoothScrollToPosition(index);
                // After 100 ms the holder is looked up again, and the same Rect is filled at that
                // point.
                postToHandlerDelayed(() -> scrollToAndClose(index, rect, detailPage), 100);
            }
        }
        else {
            // An unknown feed closes toward this page's view instead of a cell.
            Logger.debug(TAG, "onClosePresenter: cannot find matched item.");
            PageTransitions.closePageToView(this, detailPage, null);
        }
    }

    /**
     * Second attempt after scrolling: if the cell still has no holder, the page closes toward the
     * view instead of a rectangle.
     */
    private void scrollToAndClose(int index, Rect rect, ViewAllFramysDetailPage detailPage) {
        AppRecyclerView.BaseViewHolder holder = (AppRecyclerView.BaseViewHolder)listView.findViewHolderForAdapterPosition(index);
        if (holder != null) {
            holder.itemView.getGlobalVisibleRect(rect);
            PageTransitions.closePageToRect(this, detailPage, rect, null);
        }
        else {
            PageTransitions.closePageToView(this, detailPage, null);
            Logger.debug(TAG, "onClosePresenter: cannot find matched ViewHolder.");
        }
    }
}

/*
 * A screen that lists the current user's posts in a three-column grid and deletes the ones the
 * user marks. Tapping a cell flips a selected flag kept on the Feed object itself. The check
 * action in the toolbar asks for confirmation, then deletes the marked posts one at a time: each
 * request is sent 200 ms after the previous reply, and the post is announced in a FeedUpdated
 * local broadcast when its delete succeeds. The same receiver also listens for upload-progress and
 * post-change broadcasts. It uses them to update the overlays of visible cells or to re-fetch a
 * single post.
 */
package com.talrato.moment.ui.engineering;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.ProgressWheel;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class DeletePostPage extends LayerFragment {

    public final static String TAG = "DeletePostPage";

    /**
     * Opens the page only when the network check passes; otherwise nothing is started.
     */
    public static void show(final LayerFragment parent) {
        if (NetworkUtils.checkNetwork(parent.getContext()))
            parent.startFragment(new DeletePostPage());
    }

    @BindView(R.id.swipe_container) AppSwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.listview) RecyclerView mListView;
    private ProgressDialog progressDialog;

    private ItemAdapter adapter;
    /**
     * Tags this page's menu items with a group id derived from the instance, so
     * onOptionsItemSelected can tell them apart from items other fragments add to the same menu.
     */
    private final int menuGroupId = hashCode();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created once per fragment instance, before any view exists, and attached to the list in
        // onFragmentCreated.
        adapter = new ItemAdapter(this, Lists.newArrayList());
    }

    @Override
    public void onFragmentCreated(View rootView, Bundle savedInstanceState) {

        super.onFragmentCreated(rootView, savedInstanceState);

        // The pull gesture is turned off. Loading is started from code through startLoading.
        mSwipeContainer.setEnabled(false);
        // loadPosts is reached only through this listener.
        mSwipeContainer.setOnLoadListener(() -> loadPosts());

        mListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);

        // Queues the first load on the handler instead of starting it during view setup.
        postToHandler(this::startLoading);
    }

    private void startLoading() {

        mSwipeContainer.setLoading(true);
    }

    @Override
    public void invalidateToolbar(ToolbarController controller) {

        super.invalidateToolbar(controller);
        controller.setTitle("Delete Framys");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.all_framys_page;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // When this page sits inside a parent fragment, the menu items already present are
        // removed, so only the delete action is shown.
        if (getParentFragment() != null) {
            menu.clear();
        }

        // 0x9010 is the item id that onOptionsItemSelected checks for.
        menu.add(menuGroupId, 0x9010, 0, R.string.delete).setIcon(R.drawable.check_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items from other groups go straight to the default handling.
        if (menuGroupId != item.getGroupId()) return super.onOptionsItemSelected(item);

        if (item.getItemId() == 0x9010) {

            // The dialog has only a positive button. Dismissing it deletes nothing.
            new AlertDialog.Builder(getContext())
                    .setMessage("WARNING!\nVideos including PopIn Video will be deleted.\nAre you sure?")
                    .setPositiveButton("Delete", this::onDeleteConfirmed).create().show();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {

        deleteSelectedPosts();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The three actions registered here are the same three cases handled in feedReceiver.
        registerReceiver(feedReceiver, "com.talrato.moment.FeedUpdated", "com.talrato.moment.FeedUploading", "com.talrato.moment.ShowroomPostChanged");
    }

    @Override
    public void onDetach() {

        super.onDetach();

        unregisterReceiver(feedReceiver);
        // Drops the load listener along with the receiver, so no load can start after the fragment
        // leaves its host.
        mSwipeContainer.setOnLoadListener(null);
    }

    /**
     * Shows a blocking loading dialog and empties the grid. It then requests the current user's
     * posts, with null as the second argument. When the reply arrives, the dialog is dismissed and
     * the posts are appended in the order returned.
     */
    private void loadPosts() {

        LoadingDialog.show(getContext());
        adapter.clearItems();

        PostApi.getPostList(AccountStore.getCurrentUser().id, null).then(new ResponseHandler<List<Feed>>() {
            @Override
            public void onResult(final List<Feed> list) {

                // The reply callback can run off the main thread, so the adapter and dialog are
                // touched only through runOnUiThread.
                runOnUiThread(() -> applyList(list));
            }

            private void applyList(List<Feed> list) {

                LoadingDialog.dismiss();
                adapter.addItems(list);
            }
        });
    }

    /**
     * Re-fetches one post and finds its matching item using Feed.equals. Only collectedBy is
     * copied into that item, and only that cell is redrawn. If the post is not in the grid,
     * nothing changes.
     */
    private void refreshFeed(String postId) {

        PostApi.getPost(postId).then(new ResponseHandler<Feed>() {
            @Override
            public void onResult(final Feed feed) {

                runOnUiThread(() -> applyFeed(feed));
            }

            private void applyFeed(Feed feed) {

                for (int i = 0; i < adapter.getItemCount(); i++) {
                    Feed f = adapter.getItem(i);
                    if (!f.equals(feed)) continue;

                    f.collectedBy = feed.collectedBy;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    /**
     * Takes a snapshot of the selected items before deleting, so later taps do not change which
     * posts are processed. With nothing selected, the dialog shows "0/0" and deleteFrom closes it
     * at once.
     */
    private void deleteSelectedPosts() {

        ArrayList<Feed> list = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i)._isSelected) list.add(adapter.getItem(i));
        }

        // The dialog cannot be cancelled and shows an indeterminate spinner, so the user waits
        // until every listed post has been tried.
        progressDialog = ProgressDialog.show(getContext(), "Deleting Posts", "0/" + list.size(), false, false);
        deleteFrom(list, 0);
    }

    /**
     * Processes the item at index and then schedules itself with index + 1. For example, with 3
     * posts the message reads "1/3", "2/3" and "3/3", and the call with index 3 dismisses the
     * dialog and removes all three posts from the grid.
     */
    private void deleteFrom(ArrayList<Feed> list, int index) {

        if (index >= list.size()) {
            progressDialog.dismiss();
            for (Feed feed : list) {
                adapter.removeItem(feed);
            }

            return;
        }

        progressDialog.setMessage(index + 1 + "/" + list.size());
        PostApi.deletePost(list.get(index), true).then(new BooleanHandler() {
            @Override
            public void onResult(boolean succ) {

                runOnUiThread(() -> handleResult(succ, list, index));
            }

            // The next delete is queued whether or not this one succeeded, so one failure does not
            // stop the rest of the loop. The 200 ms delay spaces out the requests.
            private void handleResult(boolean succ, ArrayList list, int index) {

                if (succ) {
                    postToHandler(() -> sendFeedUpdated(list, index));
                }

                postToHandlerDelayed(() -> deleteNext(list, index), 200L);
            }

            // Announces the deleted post app-wide with action "delete". This page's own receiver
            // also listens for this action.
            private static void sendFeedUpdated(ArrayList list, int index) {

                LocalBroadcasts.sendLocal(ApplicationLoader.appContext, new Intent("com.talrato.moment.FeedUpdated")
                        .putExtra("action", "delete")
                        .putExtra("data", Parcels.wrap(list.get(index))));
            }

            private void deleteNext(ArrayList list, int index) {

                deleteFrom(list, index + 1);
            }
        });
    }

    private BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "com.talrato.moment.FeedUpdated": {
                    // Every FeedUpdated broadcast, whatever its action extra, leads to re-fetching
                    // the post by id.
                    Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
                    final String postId = feed.id;
                    refreshFeed(postId);
                    return;
                }
                case "com.talrato.moment.FeedUploading": {
                    PublishTask publishTask = Parcels.unwrap(intent.getParcelableExtra("data"));
                    Publisher.UploadStatus uploadStatus = (Publisher.UploadStatus) intent.getSerializableExtra("status");
                    // Upload events for posts that are not in this grid are ignored.
                    int position = adapter.indexOfItem(publishTask.feed);
                    if (position < 0) return;

                    // The holder is null when the cell is off-screen. The event is then dropped,
                    // and the overlays are not updated for that cell.
                    ItemAdapter.ItemViewHolder thumbVH = (ItemAdapter.ItemViewHolder) mListView.findViewHolderForAdapterPosition(position);
                    if (thumbVH == null) return;

                    switch (uploadStatus) {
                        case PREPARE:
                            thumbVH.retry.setVisibility(View.GONE);
                            thumbVH.progress.setVisibility(View.VISIBLE);
                            thumbVH.progress.setProgress(0);
                            return;
                        case UPLOADING: {
                            // A missing progress extra counts as 0. For example, 50 becomes 180
                            // and 100 becomes 360.
                            int progress = intent.getIntExtra("progress", 0);
                            thumbVH.progress.setVisibility(View.VISIBLE);
                            // percent to degrees of the wheel
                            thumbVH.progress.setProgress((int) (progress * 3.6f));
                            return;
                        }
                        case SUCCESS:
                            thumbVH.retry.setVisibility(View.GONE);
                            thumbVH.progress.setVisibility(View.GONE);
                            return;
                        // Any status other than PREPARE, UPLOADING or SUCCESS shows the retry icon
                        // and hides the wheel.
                        default:
                            thumbVH.retry.setVisibility(View.VISIBLE);
                            thumbVH.progress.setVisibility(View.GONE);
                            return;
                    }
                }
                case "com.talrato.moment.ShowroomPostChanged":
                    // The post is re-fetched only when the broadcast carries a post id.
                    if (intent.hasExtra("BUNDLE_KEY_POST_ID")) {
                        String postId = intent.getStringExtra("BUNDLE_KEY_POST_ID");
                        refreshFeed(postId);
                    }
                    return;
            }
        }
    };

    /**
     * Selection state is kept on each Feed's _isSelected flag rather than in the adapter. That is
     * why deleteSelectedPosts can read it straight from the items.
     */
    static class ItemAdapter extends AppRecyclerView.BaseListAdapter<Feed, AppRecyclerView.BaseViewHolder> {

        public ItemAdapter(Fragment fragment, List items) {
            super(fragment, items);
        }

        @Override
        public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ItemViewHolder(createItemView(parent, R.layout.talrato_view));
        }

        @Override
        public void onBindViewHolder(AppRecyclerView.BaseViewHolder viewHolder, final int position) {

            Feed feed = getItem(position);

            ItemViewHolder mediaHolder = (ItemViewHolder) viewHolder;
            mediaHolder.setFeed(feed);
            mediaHolder.retry.setTag(feed.source.id);

            FeedUtils.loadSticker(getContext(), feed.source.id, mediaHolder.thumbnail);

            // The check overlay tracks selection. The retry icon is reused here to mark PopIn
            // posts, so upload events and rebinding both change its visibility.
            mediaHolder.collected.setVisibility(feed._isSelected ? View.VISIBLE : View.GONE);
            mediaHolder.retry.setVisibility(feed.isPopIn ? View.VISIBLE : View.GONE);

            // A new listener is set on every bind. It receives the clicked position and toggles
            // that item.
            mediaHolder.setOnItemClickListener((v, p) -> {
                toggleSelection(v, p);
            });
        }

        private void toggleSelection(View v, int position) {

            // Flips the flag on the item itself, then rebinds the cell so the check overlay
            // matches.
            getItem(position)._isSelected = !getItem(position)._isSelected;
            notifyItemChanged(position);
        }

        static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {

            @BindView(R.id.post_image) ImageView thumbnail;
            @BindView(R.id.progress_wheel) ProgressWheel progress;
            @BindView(R.id.imageview_retry) ImageView retry;
            @BindView(R.id.imageview_collected) ImageView collected;

            private Feed feed;

            public ItemViewHolder(View itemView) {

                super(itemView);

                // Sets the fixed icons and hides all overlays when the holder is created.
                // onBindViewHolder then shows the check and retry icons as each item requires.
                collected.setImageResource(R.drawable.custom_face_icon_check);
                collected.setVisibility(View.GONE);
                retry.setImageResource(R.drawable.popin_icon_24);
                retry.setAlpha(0.5f);
                retry.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }

            public void setFeed(Feed feed) {

                this.feed = feed;
            }
        }
    }
}

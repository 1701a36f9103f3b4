/*
 * Shows a feed list in a swipe-to-refresh RecyclerView and auto-plays the video of the most
 * visible row, pausing rows that scroll out of view. Scroll callbacks, lifecycle hooks and list
 * changes all lead into updateVideoPlayback, which picks a row and hands it to playVideo and
 * prepareVideo. playingPosition is the state those methods share with the view counter and the
 * pause paths. Subclasses supply the adapter and the refresh and load requests, and callers set
 * the paginations and callbacks that refreshAll and loadMore pass through. Two broadcast receivers
 * keep rows in step with feed, relationship and link events, and a context menu offers report,
 * edit and delete.
 */
package com.talrato.moment.base;

import com.talrato.moment.rest.api.Models;
import org.parceler.Parcels;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.TalratoUnityActivity;
import com.talrato.moment.model.enums.FeedAction;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.api.FeedApi;
import com.talrato.moment.rest.api.ReportApi;
import com.talrato.moment.rest.callback.BooleanCallback;
import com.talrato.moment.rest.model.Attachment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.FeedSource;
import com.talrato.moment.rest.model.Link;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.service.holder.MomentServiceHolder;
import com.talrato.moment.ui.common.BrowserActivity;
import com.talrato.moment.ui.home.CardboardPage;
import com.talrato.moment.ui.home.CommentsPage;
import com.talrato.moment.ui.home.FeedAdapter;
import com.talrato.moment.ui.post.PostEditPage;
import com.talrato.moment.ui.share.PostSharePage;
import com.talrato.moment.ui.profile.MembersPage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.FeedListChecker;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.RollingTextView;
import com.talrato.moment.widget.videoview.BaseVideoView;
import com.talrato.moment.widget.videoview.ExoVideoView;
import com.talrato.moment.widget.videoview.VrVideoView;
import com.google.common.collect.HashBasedTable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoListFragment extends LayerFragment {
    static final String TAG2 = VideoListFragment.class.getSimpleName();
    /**
     * Loading more starts on a downward scroll once lm.findLastVisibleItemPosition() passes itemCount - 5; with 30 items,
     * that is past 25. These fields are static and non-final, so they are shared by every
     * instance.
     */
    public static int PRELOAD_THRESHOLD = 5, PAGE_SIZE = 30;

    @BindView(R.id.listview) public AdaptedRecyclerView mListView;
    @BindView(R.id.swipe_container) public AdaptedSwipeRefreshLayout mSwipeContainer;

    /**
     * Layout position of the row whose video was last started, or -1 after stopAllVideos sees a
     * post row. updateVideoPlayback compares it with the new winner to pause the old row, and the
     * network receiver restarts view counting from it.
     */
    int playingPosition;

    /**
     * Set by createAdapter in onViewCreated and null before then, so the playback, receiver and
     * list methods that use it must not run earlier.
     */
    FeedAdapter adapter;

    /**
     * Row to scroll to when the view is created, taken from the "position" argument; onBackPressed
     * hands a position back under the same key.
     */
    private int initialPosition;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Set through setPagination(s) and setCallback(s) and passed unchanged to refreshFeeds and
     * loadFeeds; they stay null if never set.
     */
    private Pagination<String> refreshPagination, loadPagination;
    private ResultCallback<List<Feed>> refreshCallback, loadCallback;

    /**
     * Group id for the items this fragment adds to the context menu, so onContextItemSelected can
     * pass items from other fragments' menus to super.
     */
    private final int contextMenuGroup = this.hashCode();
    /**
     * Links parsed from LinkDownloaded broadcasts, with the feed id as row key and the link id as
     * column key; LinkTrigger looks one up with the same two strings.
     */
    final com.google.common.collect.Table<String, String, Link> links = HashBasedTable.create();
    /**
     * Feed the context menu is built for; showContextMenu sets it before opening, and
     * onCreateContextMenu and onContextItemSelected read it.
     */
    private Feed contextFeed;

    final ViewCountHandler viewCounter = new ViewCountHandler(this);

    /**
     * Raises the shown view count of the playing row while it stays on screen. It holds the
     * fragment weakly so queued messages do not keep it alive, and each tick checks that the
     * fragment is still added.
     */
    static class ViewCountHandler extends Handler {
        WeakReference<VideoListFragment> fragmentRef;
        public ViewCountHandler(VideoListFragment fragment) { this.fragmentRef = new WeakReference<>(fragment); }
        // NOTE: video position could be -1
        int viewPosition; boolean counting;
        /**
         * Only the first call after a stop queues a tick; later calls just move viewPosition, so
         * the running tick loop follows the new row instead of a second loop starting.
         */
        public void startCounting(int videoPosition) {
            viewPosition = videoPosition;
            if (! counting) sendEmptyMessageDelayed(0, 3000);
            counting = true;
        }
        /**
         * A tick that is already queued still arrives but returns at the viewPosition check
         * without queuing another, so the loop ends.
         */
        public void stopCounting() {
            viewPosition = -1;
            counting = false;
        }
        @Override public void handleMessage(Message msg) {
            final VideoListFragment f = fragmentRef.get();
            if (f == null || !f.isAdded() || viewPosition == -1) return;

            RecyclerView.ViewHolder vh = f.mListView.findViewHolderForLayoutPosition(viewPosition);
            if (vh instanceof FeedAdapter.PostViewHolder) {
                RollingTextView viewCount = ((FeedAdapter.PostViewHolder) vh).viewCount;
                long current = System.currentTimeMillis();

                // The count label carries the time of its last increase as a tag; with no tag,
                // prev is 0 and the first tick always counts. Example: a bump at 10,000 ms and a
                // tick at 13,200 ms give 3,200, which is over 3000, so the count rises.
                long prev = viewCount.getTag() != null ? ((Long)viewCount.getTag()) : 0;
                boolean viewed = current - prev > 3000;
                if (viewed) {
                    FeedSource source = f.adapter.getItem(viewPosition).source;
                    // nextInt(2) returns 0 or 1, so each accepted tick adds 2 or 3 to the
                    // in-memory feed count and its label.
                    source.count.views += 2 + new Random().nextInt(2);
                    viewCount.setText(StringUtils.formatViews(source.count.views));
                    viewCount.setTag(Long.valueOf(current));
                }
                // The next tick is queued only while counting is still on.
                if (counting) sendEmptyMessageDelayed(0, 3000);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave initialPosition at 0.
        if (getArguments() != null)
            initialPosition = getArguments().getInt("position", 0);
    }

    @Override
    protected View inflateView(int resource, ViewGroup container, boolean attachToRoot, boolean inflateContent) {
        // mListView is used right after this call, so the view binding has to happen inside
        // super.inflateView.
        View view = super.inflateView(resource, container, attachToRoot, inflateContent);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // scrollCallback drives playback selection and preloading, and forwards each event to the
        // listener set by setScrollListener.
        mListView.addOnScrollListener(scrollCallback);
        mListView.setHorizontalScrollDetection(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeContainer.setColorSchemeResources(R.color.primary);
        mSwipeContainer.setOnRefreshListener(this::refreshAll);
        mSwipeContainer.setOnLoadListener(this::loadMore);

        adapter = createAdapter();
        // The list shows the adapter wrapped by LoadingAdapterWrapper, while the adapter field
        // keeps the unwrapped one for item lookups.
        mListView.setAdapter(AdaptedRecyclerView.LoadingAdapterWrapper.create(this, adapter));
        mListView.scrollToPosition(initialPosition);

        // Before the first layout no rows have view holders, so the sync is posted 500 ms later,
        // and only for a list opened at its top.
        if (initialPosition == 0) postDelayed(this::syncVideoPlayback, 500);
    }

    /**
     * Refresh and load use separate stored pairs, so swipe-to-refresh and load-more can differ
     * when set through setPaginations and setCallbacks.
     */
    final void refreshAll() {
        refreshFeeds(refreshPagination, refreshCallback);
    }

    private void loadMore() {
        loadFeeds(loadPagination, loadCallback);
    }

    @Override
    public boolean onBackPressed() {
        // At top level the back press is left to the host by returning false. Nested under a
        // parent fragment, the page finishes with its first visible row under "position", the key
        // onCreate reads.
        if (getParentFragment() == null) return false;

        Bundle bundle = new Bundle();
        bundle.putInt("position", ((LinearLayoutManager) mListView.getLayoutManager()).findFirstVisibleItemPosition());
        finishWithResult(Activity.RESULT_OK, bundle);
        return true;
    }

    public abstract FeedAdapter createAdapter();

    /* --------------- View lifecycle --------------- */

    @Override
    public void onResume() {
        super.onResume();
        // Resuming the activity reruns selection as if the list were idle, but only when this
        // fragment is also the resumed page.
        if (isFragmentResumed()) updateVideoPlayback(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast selects the DownloadListener overload of setDownloadListener for the null
        // argument, replacing the listener that prepareVideo may have set with its lambda on this
        // fragment's views.
        MomentServiceHolder.getInstance().setDownloadListener((MomentServiceHolder.DownloadListener) null);
        mSwipeContainer.setOnRefreshListener(null);
        mSwipeContainer.setOnClickListener(null);
        // Emptied so no stored links outlive the fragment.
        links.clear();
    }

    /* --------------- Fragment lifecycle --------------- */

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // A delayed sync is scheduled only when the adapter exists and has items.
        if (adapter != null && !adapter.isEmpty()) postDelayed(this::syncVideoPlayback, 500);
        // Link broadcasts are received only while the fragment is the resumed page, whereas
        // feedReceiver follows onStart and onStop.
        registerReceiver(linkReceiver, "com.talrato.moment.LinkDownloaded", "com.talrato.moment.LinkTrigger");
        // Each time the page resumes, the Unity side is switched to MINI_FLAT mode with empty
        // arguments.
        AndroidToUnity.enterVRMode("", "", AndroidToUnity.VrMode.MINI_FLAT, "", new JSONArray());
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Leaving the page stops the visible videos rather than pausing them.
        stopAllVideos();
        unregisterReceiver(linkReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An activity pause only pauses the visible videos and dims ad images to 0.3, which
        // playVideoAt later fades back.
        pauseAllVideos();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Active from onStart to onStop, a wider span than linkReceiver's fragment resume and
        // pause.
        registerReceiver(feedReceiver,
                "com.talrato.moment.FeedsUpdated", "com.talrato.moment.NetworkStateChanged", "com.talrato.moment.UpdateRelationship",
                "com.talrato.moment.FeedNotFound", "com.talrato.moment.NoActionPermission");
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(feedReceiver);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Request 1101 comes from editFeed, which sent the feed as a Parcels-wrapped SDK model, so
        // its result is unwrapped and converted back; other requests, such as comments (1102),
        // return a Feed directly. The first equal item is replaced, and a feed not in the list is
        // ignored.
        if (resultCode == Activity.RESULT_OK && data != null && data.containsKey("data")) {
            Feed feed = requestCode == 1101 ? Models.toFeed(Parcels.unwrap(data.getParcelable("data"))) : data.getParcelable("data");
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                if (adapter.getItem(i).equals(feed)) {
                    adapter.set(i, feed);
                    return;
                }
            }
        }
    }

    /* --------------- VideoPlayback --------------- */

    private final RecyclerView.OnScrollListener scrollCallback = new RecyclerView.OnScrollListener() {
        // A winning row is chosen only when scrolling settles to idle (state 0), and the outer
        // listener then receives the same event.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // 0: idle
            if (newState == 0)
                updateVideoPlayback(newState);

            if (scrollListener != null) scrollListener.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // While scrolling the state is non-zero, so updateVideoPlayback only pauses rows that
            // left view and chooses no new row.
            updateVideoPlayback(recyclerView.getScrollState());

            if (scrollListener != null) scrollListener.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int last = lm.findLastVisibleItemPosition();

            // Preload starts only on a downward scroll; last > 0 keeps out a list whose last
            // visible row is the first one or which has no visible rows at all (-1).
            if (dy > 0 && last > 0 && last > adapter.getItemCount() - PRELOAD_THRESHOLD)
                mSwipeContainer.setLoading(true);
        }
    };

    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the actions passed to registerReceiver in onStart reach this switch.
            switch (intent.getAction()) {
                case "com.talrato.moment.FeedsUpdated":
                    FeedAction action = (FeedAction) intent.getSerializableExtra("action");
                    // Without an action extra there is no single feed to update, so adapter.notifyDataSetChanged() is
                    // called, as in onFeedAction with a null feed.
                    if (action == null) {
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    // POST and DELETE change which feeds are in the list. Every other action only
                    // refreshes one row, and for SHARED that row is the feed in the "from" extra
                    // rather than "data".
                    switch (action) {
                        case POST: onFeedAdded((Feed)intent.getParcelableExtra("data")); break;
                        case DELETE: onFeedDeleted((Feed)intent.getParcelableExtra("data")); break;
                        default:
                            Feed feed = (Feed)intent.getParcelableExtra(FeedAction.SHARED.equals(action) ? "from" : "data");
                            onFeedAction(action, feed); break;
                    }
                    break;
                case "com.talrato.moment.NetworkStateChanged":
                    // Regaining the connection restarts view counting on the playing row; losing
                    // it, or having no playing row (-1), stops counting.
                    boolean connected = intent.getBooleanExtra("connected", false);
                    if (connected && playingPosition >= 0)
                        viewCounter.startCounting(playingPosition);
                    else
                        viewCounter.stopCounting();
                    break;
                case "com.talrato.moment.UpdateRelationship":
                    Relationship relation = (Relationship)intent.getSerializableExtra("type");
                    // Only follow and unfollow are handled; other relationship types leave the
                    // rows unchanged.
                    if (Relationship.FOLLOWED == relation || Relationship.UNFOLLOWED == relation) {
                        User user = (User)intent.getParcelableExtra("data");

                        LinearLayoutManager lm = (LinearLayoutManager) mListView.getLayoutManager();
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            // Only rows between lm.findFirstVisibleItemPosition() and lm.findLastVisibleItemPosition() are rebound.
                            if (i < lm.findFirstVisibleItemPosition() || i > lm.findLastVisibleItemPosition()) continue;

                            RecyclerView.ViewHolder vh = mListView.findViewHolderForLayoutPosition(i);
                            if (vh instanceof FeedAdapter.PostViewHolder)
                                adapter.bindFollowButton(((FeedAdapter.PostViewHolder)vh).follow, user);
                        }
                    }
                    break;
                case "com.talrato.moment.FeedNotFound":
                    // The alert appears only when this is the resumed page. Dismissing it runs
                    // onBackPressed, which closes a nested page with its position and leaves a
                    // top-level page as it is.
                    if (isFragmentResumed())
                        AlertBuilder.with(getActivity()).message(R.string.feed_not_found).cancelable()
                                .onDismiss(dialog -> onBackPressed()).show();
                    break;
                case "com.talrato.moment.NoActionPermission":
                    if (isFragmentResumed())
                        AlertBuilder.with(getActivity()).message(R.string.no_action_permission).cancelable()
                                .onDismiss(dialog -> onBackPressed()).show();
                    break;
            }
        }
    };

    private final BroadcastReceiver linkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // The "data" extra holds a JSON object whose parsed links are stored under the
                // "id" extra and also passed to Unity. A malformed payload is logged, and nothing
                // is stored.
                case "com.talrato.moment.LinkDownloaded":
                    try {
                        String id = intent.getStringExtra("id");
                        JSONObject result = new JSONObject(intent.getStringExtra("data"));
                        Pipeline.of(Link.parseList(result)).forEach(link -> onLinkLoaded(id, link));
                        AndroidToUnity.setLinks(id, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.talrato.moment.LinkTrigger":
                    // The trigger names a feed id and a link id; an unknown pair, or a fragment no
                    // longer added, ends here with no action.
                    Link link = links.get(intent.getStringExtra("id"), intent.getStringExtra("data"));
                    if (!isAdded() || link == null) break;

                    switch (link.type) {
                        case URL: BrowserActivity.launchUrl(getActivity(), link.data); break;
                        // For TALRATO links the data is JSON with type, id and angle. Only VR
                        // media types open the cardboard view, at the angle parsed from its
                        // string; other types do nothing.
                        case TALRATO:
                            try {
                                JSONObject mediaData = new JSONObject(link.data);
                                String mediaType = mediaData.getString("type");
                                if (Attachment.Type.isVr(mediaType)) {
                                    CardboardPage.openCardboard(VideoListFragment.this,
                                            mediaData.getString("id"), Float.parseFloat(mediaData.getString("angle")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
            }
        }

        // Guava's Table.put replaces any earlier link stored under the same feed id and link id.
        void onLinkLoaded(String fid, Link l) {
            links.put(fid, l.id, l);
        }
    };

    /**
     * Treats the list as idle, so the most visible row can be chosen; used for the delayed syncs
     * after layout and list changes.
     */
    public void syncVideoPlayback() {
        updateVideoPlayback(0);
    }

    /**
     * Every visible post row is stopped, not only the playing one, and view counting stops as
     * well.
     */
    public void stopAllVideos() {
        Logger.debug(TAG2, "stopAllVideos ...");

        LinearLayoutManager lm = (LinearLayoutManager) mListView.getLayoutManager();
        int firstPosition = lm.findFirstVisibleItemPosition(), lastPosition = lm.findLastVisibleItemPosition();
        for (int i = firstPosition; i <= lastPosition; i++) {
            RecyclerView.ViewHolder vh = mListView.findViewHolderForLayoutPosition(i);
            if (vh instanceof FeedAdapter.PostViewHolder) {
                ((FeedAdapter.PostViewHolder) vh).videoView.stop();
                playingPosition = -1;
            }
            viewCounter.stopCounting();
        }
    }

    /**
     * Queues background downloads for this row and every later FEED-provider row whose video file
     * is not on disk yet, in list order. Example: playing row 4 of 10 collects the missing files
     * among rows 4 to 9.
     */
    private void downloadVideos(int index) {
        Collection<Pair<String, File>> tokens = new ArrayList<>();

        for (int i = index; i < adapter.getItemCount(); i++) {
            Feed feed = adapter.getItem(i);
            if (Feed.Provider.FEED.equals(feed.provider)) {
                File videoFile = FileUtils.getVideoFile(feed.source.id);
                if (!videoFile.exists())
                    tokens.add(new Pair<>(feed.source.id, videoFile));
            }
        }

        MomentServiceHolder.getInstance().download(getContext(), tokens);
    }

    private void playVideoAt(int i) {
        Logger.debug(TAG2, "playVideo : " + i);

        // -1 means no row, as set by stopAllVideos.
        if (i == -1) return;

        RecyclerView.ViewHolder vh = mListView.findViewHolderForLayoutPosition(i);
        if (vh instanceof FeedAdapter.PostViewHolder) {
            playVideo(((FeedAdapter.PostViewHolder) vh).videoView, i);
        } else if (vh instanceof FeedAdapter.NativeAdViewHolder) {
            // Native ad rows have no video; their image is faded back in only if pauseAllVideos
            // dimmed it to exactly 0.3.
            View view = ((FeedAdapter.NativeAdViewHolder) vh).image;

            if (view.getAlpha() == 0.3f)
                ObjectAnimator.ofFloat(view, View.ALPHA, 0.3f, 1.0f).setDuration(500).start();
        }
    }

    private void playVideo(BaseVideoView videoView, int i) {
        // A position at or past the adapter's item count is ignored.
        if (videoView == null || i >= adapter.getItemCount()) return;

        // Set before preparing, so a later scan pauses this row when another row wins.
        playingPosition = i;

        Feed feed = adapter.getItem(i);
        boolean used = prepareVideo(videoView, feed);

        // Downloads are queued only when a new playback was set up, so a resume or an already
        // playing video does not queue them again.
        if (used) downloadVideos(i);

        // Counting starts on every play call, resumes included.
        viewCounter.startCounting(i);
    }

    private void pauseVideoAt(int i) {
        Logger.debug(TAG2, "pauseVideo : " + i);
        if (i == -1) return;

        RecyclerView.ViewHolder vh = mListView.findViewHolderForLayoutPosition(i);
        // Only post rows have a video to pause; other row types at i are left alone.
        if (vh instanceof FeedAdapter.PostViewHolder) {
            pauseView(((FeedAdapter.PostViewHolder) vh).videoView);
        }
    }

    private void pauseAllVideos() {
        LinearLayoutManager lm = (LinearLayoutManager) mListView.getLayoutManager();
        int firstPosition = lm.findFirstVisibleItemPosition(), lastPosition = lm.findLastVisibleItemPosition();

        for (int i = firstPosition; i <= lastPosition; i++) {
            RecyclerView.ViewHolder vh = mListView.findViewHolderForLayoutPosition(i);

            if (vh instanceof FeedAdapter.PostViewHolder)
                pauseView(((FeedAdapter.PostViewHolder) vh).videoView);
            else if (vh instanceof FeedAdapter.NativeAdViewHolder)
                ((FeedAdapter.NativeAdViewHolder) vh).image.setAlpha(0.3f);

            viewCounter.stopCounting();
        }
    }

    private void pauseView(BaseVideoView videoView) {
        // A view that is already paused is not paused again.
        if (!videoView.isPaused()) videoView.pause();
    }

    // returns whether a new playback was set up for the view
    private boolean prepareVideo(BaseVideoView videoView, Feed feed) {
        boolean ret = false;
        Logger.debug(TAG2, "[DBG] playVideo : " + Integer.toHexString(videoView.hashCode()) + " { source: " + feed.source.id+
                ", playing: " + videoView.isPlaying() + ", paused: " + videoView.isPaused() + ", tag: " + videoView.getTag() + " }");
        // A feed with an empty source id has nothing to play, and the method returns false.
        if (!TextUtils.isEmpty(feed.source.id)) {
            // The view's tag records the feed it was set up for. Same feed and paused: resume in
            // place. Different feed, or same feed not playing: full setup. Same feed already
            // playing: nothing, and false is returned.
            if (feed.equals(videoView.getTag()) && videoView.isPaused()) {
                videoView.resume();
            } else if (!feed.equals(videoView.getTag()) || !videoView.isPlaying()) {
                videoView.setTag(feed);
                videoView.setPreviewVisible(true);
                videoView.setVideoVisible(true);
                videoView.setLooping(true);

                // VR views stream from a URI. The prepared and rendering callbacks get the URI
                // captured now, so when they fire they can tell whether the view still shows this
                // feed.
                if (videoView instanceof VrVideoView) {
                    MomentServiceHolder.getInstance().prepareStreaming(getContext());

                    final String uri = MomentServiceHolder.getVideoUri(feed.source.id, true);
                    videoView.setVideoUri(uri);
                    videoView.setOnPreparedListener(view -> resumeIfCurrent(uri, videoView, view));
                    videoView.setOnRenderingListener(view -> onVrRendering(uri, videoView, feed, view));
                } else if (videoView instanceof ExoVideoView) {
                    // ExoVideoView playback needs the downloaded file, so this path prepares
                    // downloading rather than streaming.
                    MomentServiceHolder.getInstance().prepareDownloading(getContext());

                    File videoFile = FileUtils.getVideoFile(feed.source.id);
                    // if no file yet, the download callback sets it on the video
                    if (! videoView.setVideoFile(videoFile))
                        MomentServiceHolder.getInstance().setDownloadListener(
                                (id, success) -> onVideoDownloaded(videoView, videoFile, id, success));
                    // Both the completion and the prepared callbacks report a view through
                    // FeedApi.reportView with false.
                    videoView.setOnCompletionListener(view -> markFeedViewed(feed, view));
                    videoView.setOnPreparedListener(view -> onVideoPrepared(feed, videoView, view));
                }
                // ret is true only on this setup path; playVideo uses it to decide whether to
                // queue downloads.
                ret = true;
            }
        }

        return ret;
    }

    private void resumeIfCurrent(String uri, BaseVideoView videoView, BaseVideoView currentVideoView) {
        // The view may be rebound to another feed before preparing finishes, so it starts only if
        // its current URI still equals the captured one and the page is resumed.
        if (isFragmentResumed() && uri.equals(currentVideoView.getVideoUri())) videoView.start();
    }

    private void onVrRendering(String uri, BaseVideoView videoView, Feed feed, BaseVideoView currentVideoView) {
        // The same URI and resume check guards the rendering step. The host activity must be a
        // TalratoUnityActivity, or the cast fails; the feed's viewAngle string must parse as a
        // float.
        if (isFragmentResumed() && uri.equals(currentVideoView.getVideoUri())) {
            ((TalratoUnityActivity) getActivity()).unityPlayer.attachToContainer(((VrVideoView) videoView).videoContainer);
            AndroidToUnity.setVrSceneAngle(feed.source.id, Float.parseFloat((feed.source.attachment.viewAngle)));

            // Records the view through the feeds service once rendering has started for the
            // current URI.
            ServiceLocator.get(getContext()).feeds.addView(feed.source.id);
        }
    }

    private void onVideoDownloaded(BaseVideoView view, File file, String uri, boolean success) {
        // only applicable to the video playing
        String feedId = view.getTag() != null ? ((Feed) view.getTag()).source.id : null;
        // The download id is compared with the source id of the feed now tagged on the view.
        // Example: a view set up for feed A and then reused for feed B ignores A's finished
        // download. A failed download marks the video unavailable.
        boolean valid = isAdded() && isFragmentResumed() && uri.equals(feedId);
        if (valid) {
            if (success)
                view.setVideoFile(file);
            else
                view.setVideoAvailable(false);
        }
    }

    private static void markFeedViewed(Feed feed, BaseVideoView videoView) {
        FeedApi.reportView(feed, false);
    }

    private void onVideoPrepared(Feed feed, BaseVideoView videoView, BaseVideoView currentVideoView) {
        // Reporting and starting happen only while the page is resumed, so a video prepared after
        // leaving stays stopped.
        if (! isFragmentResumed()) return;

        FeedApi.reportView(feed, false);
        videoView.start();
    }

    private void updateVideoPlayback(int scrollState) {
        // Returns while the list is empty, detached or not the resumed page, so hidden pages never
        // start playback.
        if (adapter.isEmpty() || !isAdded() || !isFragmentResumed()) return;

        LinearLayoutManager lm = (LinearLayoutManager) mListView.getLayoutManager();
        int firstPosition = lm.findFirstVisibleItemPosition(), lastPosition = lm.findLastVisibleItemPosition();
        // candidatePosition stays -1 unless a visible row wins while idle; maxHeight holds the
        // visible height to beat.
        int candidatePosition = -1, maxHeight = 0;

        for (int i = firstPosition; i <= lastPosition; i++) {
            RecyclerView.ViewHolder vh = mListView.findViewHolderForLayoutPosition(i);
            View videoView;

            // Post rows are measured by their video view and the two ad kinds by their item view
            // or ad view, so an ad row can win the slot, which still pauses the previous video.
            if (vh instanceof FeedAdapter.PostViewHolder) {
                videoView = ((FeedAdapter.PostViewHolder) vh).videoView;
            } else if (vh instanceof FeedAdapter.AdViewHolder) {
                videoView = vh.itemView;
            } else if (vh instanceof FeedAdapter.VideoAdViewHolder) {
                videoView = ((FeedAdapter.VideoAdViewHolder) vh).adView;
            } else {
                continue;
            }

            Rect rect = new Rect();
            videoView.getLocalVisibleRect(rect);
            // getLocalVisibleRect fills rect with the visible part in the view's own coordinates.
            // Example: a 400-pixel view with its top 100 pixels scrolled off gives top 100 and
            // height 300, and 400 - 300 >= 100 holds, so it counts as visible.
            boolean visible = rect.top >= 0 && videoView.getHeight() - rect.height() >= rect.top;
            // while idle, the visible item with the largest visible height is played
            if (scrollState == 0 && visible && rect.height() > maxHeight) {
                maxHeight = rect.height();
                candidatePosition = i;
            } else if (!visible) {
                pauseVideoAt(i);
            }
        }

        // When nothing wins, as during a scroll, the playing row keeps its state unless the loop
        // above paused it as not visible.
        if (candidatePosition != -1) { // if really an item is found
            if (candidatePosition != playingPosition)
                pauseVideoAt(playingPosition);
            playVideoAt(candidatePosition);
        }
    }

    /* --------------- Options --------------- */

    public void toggleFavorite(final Feed feed) {
        // Flips the feed's current favorite flag through setFavorite.
        setFavorite(feed, !feed.source.isFavorite);
    }

    public void confirmDelete(final Feed feed) {
        // The delete runs only after the positive button. A false result shows an error through
        // runWhenAdded.
        AlertBuilder.with(getActivity()).message(R.string.delete).cancelable()
                .positive(R.string.ok, (dialog, which) -> onDeleteConfirmed(feed, dialog, which)).show();
    }

    private void onDeleteConfirmed(final Feed feed, DialogInterface dialog, int which) {
        ServiceLocator.get(getActivity()).feeds.delete(feed).enqueue(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) runWhenAdded(this::onDeleteFailed);
            }

            final void onDeleteFailed() {
                AlertBuilder.showError(getActivity());
            }
        });
    }

    public void editFeed(final Feed feed) {
        Bundle args = new Bundle();
        // The edit page gets the feed under "data" as a Parcels-wrapped SDK model, and its result
        // comes back under request code 1101, which onFragmentResult converts back.
        args.putParcelable("data", Parcels.wrap(Models.toSdkFeed(feed)));
        startFragmentForResult(new PostEditPage(), 1101, args);
    }

    public void showContextMenu(final Feed feed) {
        this.contextFeed = feed;
        // Registering just for this call, and unregistering in onCreateContextMenu, means a long
        // press on the list does not open the menu by itself.
        registerForContextMenu(mListView);
        getActivity().openContextMenu(mListView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // A feed owned by someone else gets a report submenu with item ids from 1 up to the number
        // of reasons, ordered by index; the user's own feed gets edit (11) and delete (12).
        if (! UserUtils.isCurrentUser(contextFeed.source.user)) {
            String[] reasons = getResources().getStringArray(R.array.report_reasons);
            SubMenu submenu = menu.addSubMenu(R.string.report);
            for (int i = 0; i < reasons.length; i++)
                submenu.add(contextMenuGroup, i + 1, i, reasons[i]);
        } else {
            menu.add(contextMenuGroup, 11, 0, getString(R.string.edit));
            menu.add(contextMenuGroup, 12, 0, getString(R.string.delete));
        }

        unregisterForContextMenu(mListView);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other fragments' menus carry another group id and are passed to super.
        if (item.getGroupId() != contextMenuGroup)
            return super.onContextItemSelected(item);

        if (!NetworkUtils.isConnected(getContext())) {
            AlertBuilder.showNoConnection(getContext());
            return super.onContextItemSelected(item);
        }

        // Example: choosing the second report reason gives item id 2, so reportFeed sends the type
        // "2".
        switch (item.getItemId()) {
            case 1:
            case 2:
            case 3:
                reportFeed(contextFeed, item.getItemId()); break;
            case 11: editFeed(contextFeed); break;
            case 12: confirmDelete(contextFeed); break;
            default: return super.onContextItemSelected(item);
        }

        return true;
    }

    private void reportFeed(final Feed feed, int type) {
        // The loading dialog is dismissed on any result, and an error alert follows a false
        // result.
        LoadingDialog.show(getContext());
        ReportApi.report(feed.source.id, String.valueOf(type)).enqueue(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                LoadingDialog.dismiss();
                if (!result) AlertBuilder.showError(getActivity());
            }
        });
    }

    /* --------------- Show pages --------------- */

    public void showFavorites(final Feed feed) {
        Bundle b = new Bundle();
        b.putParcelable("feed", feed);
        MembersPage.open(this, MembersPage.Mode.FAVORITES, b);
    }

    public void showGroupMembers(Feed feed) {
        Bundle b = new Bundle();
        b.putParcelable("feed", feed);
        MembersPage.open(this, MembersPage.Mode.GROUP_MEMBERS, b);
    }

    public void showProfile(User user) {
        ProfilePage.open(this, user);
    }

    public void showCardboard(final Feed feed) {
        CardboardPage.openFeed(this, feed);
    }

    public void setFavorite(final Feed feed, final boolean favorite) {
        // Nothing happens offline or when the feed already has the requested state, so repeated
        // taps send no duplicate requests.
        if (!NetworkUtils.isConnected(getActivity()) || feed.source.isFavorite == favorite) return;

        ServiceLocator.get(getActivity()).feeds.setFavorite(feed, favorite,
                result -> showDialogIfAttached(favorite, result));
        // The row is redrawn 10 ms later from the feed's own favorite flag and count.
        postRefreshItem(feed);
    }

    private void showDialogIfAttached(boolean favorite, Feed feed) {
        if (feed == null || ! isAdded()) return;

        if (favorite) new ActionBarSetup(getActivity()).prepare().show();
    }

    /* --------------- List operations --------------- */

    public void onFeedAction(final FeedAction action, final Feed feed) {
        // A null feed redraws the whole list; otherwise only that feed's row is refreshed after a
        // short delay.
        if (feed != null)
            postRefreshItem(feed);
        else
            adapter.notifyDataSetChanged();
    }

    void postRefreshItem(final Feed f) {
        postDelayed(() -> refreshFavoriteViews(f), 10);
    }

    private void refreshFavoriteViews(final Feed feed) {
        // If the feed has no bound row, the holder is null, fails the PostViewHolder check, and
        // nothing is redrawn.
        AdaptedRecyclerView.ItemViewHolder holder = findViewHolder(feed);
        if (holder instanceof FeedAdapter.PostViewHolder) {
            FeedAdapter.PostViewHolder pvh = (FeedAdapter.PostViewHolder)holder;
            pvh.favorite.setSelected(feed.source.isFavorite);
            pvh.favoriteCount.setText(StringUtils.formatCount(feed.source.count.favorites));
        }
    }

    protected AdaptedRecyclerView.ItemViewHolder findViewHolder(Feed feed) {
        int index = adapter.indexOf(feed);
        return (AdaptedRecyclerView.ItemViewHolder) mListView.findViewHolderForAdapterPosition(index);
    }

    public void onFeedDeleted(final Feed feed) {
        // Only deletions of the current user's own feeds are removed here.
        if (!UserUtils.isCurrentUser(feed.source.user)) return;

        adapter.remove(feed);
        // Removal shifts the rows after it, so the whole list is redrawn and playback is re-synced
        // 500 ms later.
        adapter.notifyDataSetChanged();

        postDelayed(this::syncVideoPlayback, 500);
    }

    public void toggleFollow(User user) {
        if (!NetworkUtils.isConnected(getContext())) return;

        // The follow state flips from user.isFollowing, and the visible post rows redraw their
        // follow buttons at once.
        Relationship relationship = user.isFollowing ? Relationship.UNFOLLOWED : Relationship.FOLLOWED;
        ServiceLocator.get(getContext()).relationships.update(user, relationship, null);

        LinearLayoutManager lm = (LinearLayoutManager) mListView.getLayoutManager();
        int start = lm.findFirstVisibleItemPosition();
        // end is one past the last visible row; a position without a holder fails the instanceof
        // check and is skipped.
        int end = lm.findLastVisibleItemPosition() + 1;

        for (int i = start; i <= end; i++) {
            RecyclerView.ViewHolder vh = mListView.findViewHolderForLayoutPosition(i);
            if (vh instanceof FeedAdapter.PostViewHolder)
                adapter.bindFollowButton(((FeedAdapter.PostViewHolder) vh).follow, user);
        }
    }

    public void showShare(Feed feed) {
        Bundle args = new Bundle();
        args.putParcelable("feed", feed);
        PostSharePage.open(this, Models.toSdkFeed(feed));
    }

    public void showComments(Feed feed) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("feed", feed);
        // Comments open under request code 1102, whose result takes the plain Feed path in
        // onFragmentResult.
        startFragmentForResult(new CommentsPage(), 1102, bundle);
    }

    public void onFeedAdded(final Feed feed) {
        // Only the current user's own new posts are added; applyChecker with
        // FeedListChecker.DEFAULT then runs over the list before playback is re-synced.
        if (! UserUtils.isCurrentUser(feed.source.user)) return;

        adapter.add(feed);
        adapter.applyChecker(FeedListChecker.DEFAULT);

        postDelayed(this::syncVideoPlayback, 500);
    }

    public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        // Receives every scroll event after this fragment's own handling; null turns forwarding
        // off.
        this.scrollListener = scrollListener;
    }

    /**
     * One pagination serves both refresh and load-more.
     */
    public void setPagination(Pagination<String> pagination) { setPaginations(pagination, pagination); }

    public void setPaginations(Pagination<String> refreshPagination, Pagination<String> loadPagination) {
        this.refreshPagination = refreshPagination;
        this.loadPagination = loadPagination;
    }

    public void setCallback(ResultCallback<List<Feed>> callback) {
        // One callback receives the results of both refresh and load-more.
        setCallbacks(callback, callback);
    }

    public void setCallbacks(ResultCallback<List<Feed>> refreshCallback, ResultCallback<List<Feed>> loadCallback) {
        this.refreshCallback = refreshCallback;
        this.loadCallback = loadCallback;
    }

    /** The list's paging state: the id of its last post, where a load of more continues (null while it shows none). */
    protected String pageState;

    // the list's feeds changed (and with them its paging state)
    public void onFeedsChanged() {
        // Example: with 30 items, it becomes the source id of the item at index 29.
        pageState = adapter.isEmpty() ? null : adapter.getItem(adapter.getItemCount() - 1).source.id;
        notifyFeedsChanged();
    }

    public void notifyFeedsChanged() {
        // A bulk change redraws every row and re-syncs playback 500 ms later, once the rows are
        // laid out.
        adapter.notifyDataSetChanged();
        postDelayed(this::syncVideoPlayback, 500);
    }

    /**
     * Subclasses receive the stored pagination and callback as they are, either of which is null
     * if never set.
     */
    public abstract void refreshFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback);
    public abstract void loadFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback);
}

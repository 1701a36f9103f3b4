/*
 * Shows a horizontal strip of stories that starts with placeholder loading items, which are
 * replaced once the home-story request answers. Attaching the view registers a local broadcast
 * receiver and queues the placeholders. The receiver then patches stories in place when follow
 * state, feed stats, text or read time change, and drops expired stories or missing posts. A
 * refresh timestamp kept in the shared ObjectRegistry decides staleness; it is written before each
 * request and removed on detach. Taps flow from the adapter's shared click listener into
 * handleStoryClick, which picks the stories passed to OnStoryClickListener.
 */
package com.talrato.moment.ui.home.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.OneShotGuard;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.util.DeviceUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.sdk.api.HomeApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.story.BaseStory;
import com.talrato.moment.sdk.model.story.PlaceStory;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.service.cache.VideoCache;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.StoryIconView;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The list and adapter are created in onFinishInflate, which Android calls only after inflating
 * this view from XML, so every other method assumes that has already happened.
 */
public class MapStoryPicker extends FrameLayout {
    private static final String TAG = "";
    @BindView(R.id.listview) RecyclerView mListView;
    private StoryAdapter adapter;
    /**
     * Gate for handleStoryClick: the body runs only when tryFire returns true, and
     * resetAfterDelay(600L) is called at the end of each such run.
     */
    private final OneShotGuard clickThrottle = new OneShotGuard();
    private OnStoryClickListener storyClickListener;

    /**
     * Registered only while attached; each case edits the adapter's items in place, and several
     * cases change fields without notifying the adapter, so those rows show new values when next
     * bound.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.InvalidateProfileHeadshot":
                    adapter.notifyDataSetChanged();
                    break;
                case "com.talrato.moment.RelationshipUpdated": {
                    // Only the first story whose user equals the broadcast user is updated,
                    // because the inner break leaves the loop, and only its isFollowing flag is
                    // copied.
                    User user = Parcels.unwrap(intent.getParcelableExtra("data"));
                    for (int i = 0, e = adapter.getItemCount(); i < e; i++) {
                        BaseStory story = adapter.getItem(i);
                        if (story instanceof UserStory) {
                            UserStory userStory = (UserStory) story;
                            if (userStory.getUser().equals(user)) {
                                userStory.getUser().isFollowing = user.isFollowing;
                                break;
                            }
                        }
                    }
                    break;
                }
                case "com.talrato.moment.NetworkStateChanged": {
                    boolean connected = intent.getBooleanExtra("connected", false);

                    // Reconnecting reloads only when the last refresh is older than 15 minutes;
                    // e.g. a timestamp 20 minutes old gives 1,200,000 ms > 900,000 ms and calls
                    // refresh.
                    if (connected && isRefreshStale()) {
                        refresh();
                    }
                    break;
                }
                case "com.talrato.moment.FeedUpdated": {
                    String action = intent.getStringExtra("action");
                    Feed updatedFeed = Parcels.unwrap(intent.getParcelableExtra("data"));
                    switch (action) {
                        // Like and reply changes copy only isFavorite and stats, and the loop
                        // checks every story without stopping at the first match.
                        case "like":
                        case "unlike":
                        case "add_reply":
                        case "remove_reply":
                            for (int i = 0, e = adapter.getItemCount(); i < e; i++) {
                                BaseStory story = adapter.getItem(i);
                                // indexOf matches by Feed.equals, so the story's own Feed object
                                // is found and updated, not the unwrapped copy.
                                int index = story.feeds.indexOf(updatedFeed);
                                if (index >= 0) {
                                    Feed storyFeed = story.feeds.get(index);
                                    storyFeed.isFavorite = updatedFeed.isFavorite;
                                    storyFeed.stats = updatedFeed.stats;
                                }
                            }
                            break;
                        // Edits copy only description, hashtags, usertags and geo; stats and
                        // favourite state are left as they were.
                        case "modify":
                            for (int i = 0, e = adapter.getItemCount(); i < e; i++) {
                                BaseStory story = adapter.getItem(i);
                                int index = story.feeds.indexOf(updatedFeed);
                                if (index >= 0) {
                                    Feed storyFeed = story.feeds.get(index);
                                    storyFeed.description = updatedFeed.description;
                                    storyFeed.hashtags = updatedFeed.hashtags;
                                    storyFeed.usertags = updatedFeed.usertags;
                                    storyFeed.geo = updatedFeed.geo;
                                }
                            }
                            break;
                        // Deleting one's own post reloads the whole list instead of removing the
                        // feed locally; deletes by other users are ignored here.
                        case "delete":
                            if (UserUtils.isSelf(updatedFeed.source.user)) {
                                refresh();
                            }
                            break;
                    }
                    break;
                }
                case "com.talrato.moment.PostVideoPlayed": {
                    Object obj = Parcels.unwrap(intent.getParcelableExtra("page_item"));
                    // Items that are not stories end onReceive early with return.
                    if (!(obj instanceof BaseStory)) return;
                    Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
                    BaseStory playedStory = (BaseStory) obj;
                    // Finds the adapter's item equal to the played story, stores the played feed's
                    // createdAt as its read time, and passes it to updateItem.
                    for (BaseStory story : adapter.getItems()) {
                        if (story.equals(playedStory)) {
                            story.setReadTime(context, feed.source.createdAt);
                            adapter.updateItem(story);
                            break;
                        }
                    }
                    break;
                }
                case "com.talrato.moment.StoryExpired": {
                    BaseStory story = Parcels.unwrap(intent.getParcelableExtra("data"));
                    // removeItem receives the unwrapped story, not an item fetched from the
                    // adapter, so removal depends on how the adapter matches items.
                    adapter.removeItem(story);
                    break;
                }
                case "com.talrato.moment.PostNotFound": {
                    String postId = intent.getStringExtra("data");
                    // Loops over a copy of the item list because removeItem can shrink the
                    // adapter's list during the loop.
                    for (BaseStory story : Lists.newArrayList(adapter.getItems())) {
                        Iterator<Feed> itr = story.feeds.iterator();
                        while (itr.hasNext()) {
                            // Each story loses only the first feed with the matching post id; a
                            // story left with no feeds is removed, and every story with a match
                            // calls refresh, so several matches can start several requests.
                            if (itr.next().source.id.equals(postId)) {
                                itr.remove();
                                if (story.feeds.isEmpty()) {
                                    adapter.removeItem(story);
                                }
                                refresh();
                                break;
                            }
                        }
                    }
                    break;
                }
                case "com.talrato.moment.My24hrAvatarUpdated":
                    // Only the first item is redrawn.
                    adapter.notifyItemChanged(0);
                    break;
            }
        }
    };

    public MapStoryPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MapStoryPicker(Context context) {
        this(context, null, 0);
    }

    public MapStoryPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) { // don't initialize in preview mode
            return;
        }
        // View.inflate with this as root attaches the layout to this FrameLayout and returns this,
        // so ButterKnife binds mListView from the inflated children.
        ButterKnife.bind(View.inflate(getContext(), R.layout.map_story_picker, this));

        mListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mListView.setItemAnimator(new PickerItemAnimator());
        // 12 dp between items, the same gap used in the width estimate in scheduleInitialLoad.
        mListView.addItemDecoration(new AppRecyclerView.ItemSpacingDecoration(ViewUtils.dpToPixels(12)));
        // The adapter starts empty and is later changed only through clearItems, addItems,
        // removeItem and updateItem.
        mListView.setAdapter(adapter = new StoryAdapter(this, Lists.newArrayList()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and unregistered in onDetachedFromWindow, so broadcasts arrive only
        // while attached; this action list must match the cases in onReceive.
        LocalBroadcasts.register(getContext(), receiver
                , "com.talrato.moment.InvalidateProfileHeadshot"
                , "com.talrato.moment.RelationshipUpdated"
                , "com.talrato.moment.NetworkStateChanged"
                , "com.talrato.moment.FeedUpdated"
                , "com.talrato.moment.PostVideoPlayed"
                , "com.talrato.moment.StoryExpired"
                , "com.talrato.moment.PostNotFound"
                , "com.talrato.moment.My24hrAvatarUpdated"
        );
        // Every attach shows placeholders again, replacing any stories loaded earlier; it does not
        // call refresh itself.
        scheduleInitialLoad();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcasts.unregister(getContext(), receiver);
        // Removing the shared timestamp makes isRefreshStale return true on its next check, so the
        // next connected broadcast after reattaching reloads.
        ObjectRegistry.getInstance().remove("picker_refresh_timestamp");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // the last refresh is considered stale after 15 minutes
    public boolean isRefreshStale() {
        // A missing key reads as 0, which is far more than 15 minutes ago, so a picker that has
        // never refreshed counts as stale.
        long timestamp = ObjectRegistry.getInstance().getOrDefault("picker_refresh_timestamp", Long.valueOf(0L)).longValue();
        return System.currentTimeMillis() - timestamp > 900000L;
    }

    public void scrollToPosition(int position) {
        mListView.scrollToPosition(position);
    }

    public RecyclerView.ViewHolder getViewHolder(int position) {
        // Returns null when the position has no laid-out holder, such as an item scrolled off
        // screen.
        return mListView.findViewHolderForLayoutPosition(position);
    }

    public BaseStory getStory(int position) {
        return adapter.getItem(position);
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    private void scheduleInitialLoad() {
        // Counts 64 dp icons plus 12 dp gaps across the screen; with 192 px and 36 px, a 1080 px
        // screen gives 1080 / 228 = 4 by integer division.
        int spanCount = ViewUtils.getScreenWidth()
                / (ViewUtils.dpToPixels(64) + ViewUtils.dpToPixels(12));
        Logger.debug(TAG, "initialize: " + spanCount);
        // Posted, so the placeholders are added on the UI thread after the current attach work
        // rather than during it.
        post(() -> showPlaceholderStories());
    }

    // fills the list with placeholder items until the real stories arrive
    private void showPlaceholderStories() {
        adapter.clearItems();
        // Each key from rangeLong becomes one EmptyStory; the key value itself is ignored.
        adapter.addItems(Stream.rangeLong(0L, 6L).map((Function<Long, EmptyStory>)this::createEmptyStory)
            .collect(Collectors.toList()));
    }
    private EmptyStory createEmptyStory(Long key) {
        return new EmptyStory();
    }

    public void refresh() {
        Logger.debug(TAG, "refresh: " + ObjectRegistry.getInstance().get("picker_refresh_timestamp"));
        // Without network there is no request and no timestamp update, so the staleness check
        // keeps seeing the old time.
        if (!NetworkUtils.isNetworkAvailable(getContext()))
            return;

        // Written before the request is sent, so even a request that fails counts as a fresh
        // refresh for the next 15 minutes.
        ObjectRegistry.getInstance().put("picker_refresh_timestamp", System.currentTimeMillis());

        // Clears the download queue named video before the new story list arrives.
        DownloadManager.getInstance(getContext()).clearQueue("video");

        // Two chained handlers: the first parses the JSON into stories and hands them on with
        // complete, the second starts icon downloads, sorts and shows them.
        HomeApi.getHomeStory(true)
        .then(new ResponseHandler<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) throws JSONException {
                List<BaseStory> res = Lists.newArrayList();
                JSONArray data = jsonObject.getJSONArray("");  // pairs of type ("0" = user story, otherwise place story) and story data
                // Steps by two because entries alternate type and data; an odd-length array makes
                // getJSONArray(i + 1) throw JSONException.
                for (int i = 0, e = data.length(); i < e; i += 2) {
                    String type = data.getString(i);
                    JSONArray story = data.getJSONArray(i + 1);
                    res.add(type.equals("0") ? new UserStory().fromJSONArray(story) : new PlaceStory().fromJSONArray(story));
                }
                complete(res);
            }
        })
        .then(new ResponseHandler<List<BaseStory>>() {
            @Override
            public void onResult(List<BaseStory> stories) {
                // Uses the server order, before sorting.
                downloadMissingIcons(stories);
                // compareByUnread passes b's unread flag before a's, reversing the order
                // compareBooleans gives for a then b.
                List<BaseStory> res = Stream.fromList(stories)
                    .sorted((a, b) -> compareByUnread(a, b))
                    .collect(Collectors.toList());
                // post runs replaceStories on the UI thread, where adapter changes belong.
                MapStoryPicker.this.post(() -> replaceStories(res));
            }

            private int compareByUnread(BaseStory a, BaseStory b) {
                return DeviceUtils.compareBooleans(
                        b.hasUnread(MapStoryPicker.this.getContext()),
                        a.hasUnread(MapStoryPicker.this.getContext()));
            }

            // Clears placeholders or older stories first, so the picker shows only this response.
            private void replaceStories(List<BaseStory> stories) {
                adapter.clearItems();
                adapter.addItems(stories);
            }
        });
    }
    /**
     * At most 10 icon downloads start per refresh, and only for files not already on disk.
     */
    private void downloadMissingIcons(List<BaseStory> stories) {
        Stream.fromList(stories)
            .flatMap(story -> buildIconPairs(story))
            .filter(MapStoryPicker::isIconMissing)
            .limit(10L)
            .forEach(this::downloadIcon);
    }
    private static Stream<Pair<String, File>> buildIconPairs(BaseStory story) {
        String id = story.feeds.get(0).id;
        return Stream.of(new Pair[]{});
    }
    private static boolean isIconMissing(Pair<String, File> pair) {
        // pair.second is the target file; files that already exist are skipped.
        return !pair.second.exists();
    }
    private void downloadIcon(Pair<String, File> pair) {
        VideoCache.getInstance().download(getContext(), pair.first, pair.second);
    }

    public void handleStoryClick(BaseStory story) {
        // While the guard is closed, taps are dropped, not queued.
        if (clickThrottle.tryFire()) {
            Logger.debug(TAG, "onStoryClick> has_unread: " + story.hasUnread(getContext()) + ": " + story);
            List<BaseStory> res;
            res = Lists.newArrayList();

            // Tapping an unread story collects only unread stories with an id; tapping a read one
            // collects every story with an id. EmptyStory returns a null id, so placeholders are
            // never passed on.
            if (story.hasUnread(getContext())) {
                res.addAll(Stream.fromList(adapter.getItems())
                    .filter(MapStoryPicker::hasStoryId)
                    .filter(this::isUnread)
                    .collect(Collectors.toList()));
            } else {
                res.addAll(Stream.fromList(adapter.getItems())
                    .filter(MapStoryPicker::hasNonEmptyId)
                    .collect(Collectors.toList()));
            }
            Logger.debug(TAG, "onStoryClick (collected): " + Stream.fromList(res).map(MapStoryPicker::describeStory).collect(Collectors.toList()));

            // The listener gets only a non-empty list, and only if one has been set.
            if (!res.isEmpty()) {
                if (storyClickListener != null) {
                    storyClickListener.onStoryClick(story, res);
                }
            }
            clickThrottle.resetAfterDelay(600L);
        }
    }

    private static boolean hasStoryId(BaseStory story) {
        return !TextUtils.isEmpty(story.getId());
    }
    private boolean isUnread(BaseStory story) {
        return story.hasUnread(getContext());
    }
    private static boolean hasNonEmptyId(BaseStory story) {
        return !TextUtils.isEmpty(story.getId());
    }

    /**
     * The leading newline puts each story on its own line in the debug log.
     */
    private static String describeStory(BaseStory story) {
        return  "\n" +  story.getClass().getSimpleName() + ":"  +  story.getId();
    }

    public void setOnStoryClickListener(OnStoryClickListener listener) {
        storyClickListener = listener;
    }

    /**
     * Placeholder item: its null id makes getItemViewType return 2, so it is drawn as the loading
     * animation and the click filters skip it.
     */
    private class EmptyStory extends BaseStory {
        @Override
        public String getId() {
            return null;
        }
    }

    private static class PickerItemAnimator extends DefaultItemAnimator {
        @Override
        public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder holder) {
            return super.canReuseUpdatedViewHolder(holder);
        }
    }

    /**
     * Maps items to three view types, 0 user story, 1 place story and 2 for any empty id, and
     * keeps the picker so taps can be forwarded to handleStoryClick.
     */
    public static class StoryAdapter extends AppRecyclerView.BaseListAdapter<BaseStory, AppRecyclerView.BaseViewHolder> {
        private MapStoryPicker picker;

        public StoryAdapter(MapStoryPicker picker, List<BaseStory> items) {
            super(picker.getContext(), items);
            this.picker = picker;
        }

        @Override
        public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            BaseStory story = getItem(position);
            // Any story with a null or empty id, not only EmptyStory, gets the loading view.
            if (TextUtils.isEmpty(story.getId())) {
                return 2;
            }
            return story instanceof PlaceStory ? 1 : 0;
        }

        public AppRecyclerView.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            if (2 == viewType) {  // empty story
                return new LoadingViewHolder(new LottieAnimationView(getContext()));
            }

            StoryIconView iconView = new StoryIconView(getContext());
            StoryViewHolder viewHolder = new StoryViewHolder(iconView);
            // User and place stories get the same view and badge; here the view type only
            // separates them from placeholders.
            iconView.setBadge(R.drawable.location_icon_24h);
            return viewHolder;
        }

        public void bindItemViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
            // Loading holders need no binding because their animation starts in the constructor.
            if (holder instanceof StoryViewHolder) {
                StoryViewHolder viewHolder = (StoryViewHolder) holder;
                BaseStory story = getItem(position);
                viewHolder.icon.setStory(story, 1);
                viewHolder.icon.setOnClickListener(itemClickListener);
                // The tag carries the bound story so the shared listener knows which item was
                // tapped; it is set on every bind because holders are recycled.
                viewHolder.icon.setTag(story);
                viewHolder.icon.setHighlightEnabled(story.hasUnread(getContext()));
            }
        }

        /**
         * One listener instance shared by all rows.
         */
        private final View.OnClickListener itemClickListener = this::onItemClick;

        private void onItemClick(View v) {
            BaseStory story = (BaseStory) v.getTag();
            picker.handleStoryClick(story);
        }

        static class LoadingViewHolder extends AppRecyclerView.BaseViewHolder {
            LottieAnimationView animation;
            LoadingViewHolder(LottieAnimationView view) {
                super(view);
                animation = view;
                // Fixed 72 by 112 dp cell; the animation loops forever from the moment the holder
                // is created.
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewUtils.dpToPixels(72), ViewUtils.dpToPixels(112)));
                view.setRepeatMode(LottieDrawable.RESTART);
                view.setRepeatCount(LottieDrawable.INFINITE);
                view.setImageAssetsFolder("images");
                // Loads the animation from app assets, with its images looked up under the images
                // folder.
                view.setAnimation("24h_loading_avatar.json");
                view.playAnimation();
            }
        }

        static class StoryViewHolder extends AppRecyclerView.BaseViewHolder {
            StoryIconView icon;

            public StoryViewHolder(View itemView) {
                super(itemView);
                icon = (StoryIconView) itemView;
            }
        }
    }

    public interface OnStoryClickListener {
        /**
         * stories is the list handleStoryClick collected for this tap and is never empty.
         */
        void onStoryClick(BaseStory story, List<BaseStory> stories);
    }
}

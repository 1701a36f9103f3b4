package com.talrato.moment.ui.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.OneShotGuard;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.DiscoverApi;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Weather;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.sdk.model.story.BaseStory;
import com.talrato.moment.sdk.model.story.StreamlineUserStory;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.discover.vh.AwesomeFramyersViewHolder;
import com.talrato.moment.ui.discover.vh.RandomViewHolder;
import com.talrato.moment.ui.discover.vh.RecommandCollectionsViewHolder;
import com.talrato.moment.ui.discover.vh.WeatherViewHolder;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.search.SearchMapTabsPage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.json.JsonHelper;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.StoryIconView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.parceler.Parcels;

public class DiscoverPage extends LayerFragment implements PostCubePresenter.ActionListener
{
    private static final String TAG = "DiscoverPage";

    /**
     * Does nothing when NetworkUtils.checkNetwork reports no network. Otherwise the camera
     * position, zoom and bounds travel as arguments that onCreate reads back under the same keys,
     * and the page is started on the top fragment rather than on the caller.
     */
    public static void open(LayerFragment fragment, LatLng position, float zoomLevel, LatLngBounds bounds)
    {
        if (!NetworkUtils.checkNetwork(fragment.getContext()))
            return;

        Bundle args = new Bundle();
        args.putParcelable("position", position);
        args.putFloat("zoom", zoomLevel);
        args.putParcelable("bounds",  bounds);
        fragment.getTopFragment().startFragment(new DiscoverPage(), args);
    }

    /**
     * Ascending order of adapter keys, with random group rows (keys 4 to 8) ranked alike so they
     * keep their own order, used to place rows that arrive late.
     */
    private final Comparator<Integer> integerOrder = (a, b) -> Integer.compare(sortRank(a), sortRank(b));

    /**
     * Example: keys 2, 7, 5, 3 rank as 2, 4, 4, 3, so a sort puts the story and showroom rows
     * above the random rows while 7 and 5 compare equal; 0, 1 and 99 keep their own values, so the
     * end state sorts last.
     */
    private static int sortRank(int key)
    {
        return (key >= 4 && key <= 8) ? 4 : key;
    }

    /**
     * Each flag is set by its section's response and reset to true by every runQuery;
     * notifyIfAllLoaded adds the end state only when all four are false, so a section still
     * loading counts as having content.
     */
    private boolean hasUsers = true;
    private boolean hasCollections = true;
    private boolean hasPlaces = true;
    private boolean hasTags = true;

    /**
     * Read from the arguments in onCreate and replaced by a ChangeMapCamera broadcast; runQuery
     * asks for weather only when zoomLevel is at least 8.
     */
    private LatLng position;
    private float zoomLevel;
    private LatLngBounds bounds;

    @BindView(R.id.listview) RecyclerView listView;

    /**
     * Assigned before each adapter.updateItem(0) call, so the weather row is updated only after
     * the new value is in place.
     */
    Weather currentWeather;
    private DiscoverAdapter adapter;
    /**
     * The repeating weather refresh, or null when stopped; runQuery reads that null to decide
     * whether to restart it after clearing the list.
     */
    private TimerTask weatherTask;

    /**
     * Lets one story tap through at a time; resetAndHide re-arms it 600 ms after the loading
     * indicator hides.
     */
    private final OneShotGuard clickGuard = new OneShotGuard();

    /**
     * Filled by fetchRecommendedUsers; the PostVideoPlayed handler and onAction search it for the
     * played or closed story.
     */
    final List<UserStory> users = Lists.newArrayList();
    /**
     * Filled by fetchRecommendedCollections and handed whole to the showroom video page, so page
     * index follows list index; CollectionsChanged updates entries in place.
     */
    final List<ShowroomInfo> collections = Lists.newArrayList();
    /**
     * Places and tags in the order mixFeeds chose; buildGroups cuts it into rows and
     * openRandomCard passes it to the video page.
     */
    final ArrayList<Object> mixedItems = new ArrayList<>();
    /**
     * One ItemGroup per random row, in row order: onAction finds a row's group by subtracting the
     * first random position from the row's position.
     */
    final ArrayList<ItemGroup> groups= new ArrayList<>();

    /**
     * Replaced rather than reused in startWeatherTimer, since a cancelled java.util.Timer cannot
     * schedule tasks again.
     */
    private Timer weatherTimer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Expects the three arguments that open() puts; they seed the first query and the search
        // page.
        position = getArguments().getParcelable("position");
        zoomLevel = getArguments().getFloat("zoom");
        bounds = getArguments().getParcelable("bounds");
        // Starts with no rows; runQuery adds the weather row and the response handlers add the
        // rest.
        adapter = new DiscoverAdapter(DiscoverPage.this, Lists.newArrayList());
    }

    @Override
    public void onFragmentCreated(View v, Bundle savedInstanceState)
    {
        super.onFragmentCreated(v, savedInstanceState);
        setScreenName("Discover_Main");

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new AppRecyclerView.EdgeSpacingDecoration(ViewUtils.dpToPixels(8.0F), false, true));
        listView.setNestedScrollingEnabled(false);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadContent()
    {
        super.loadContent();
        // setLoadCompleted(true) follows right after the requests are sent, not when they answer;
        // rows appear later from the response handlers.
        runQuery();
        setLoadCompleted(true);
    }

    @Override
    public void onFragmentVisible2()
    {
        super.onFragmentVisible2();
        // Both this and onResume start the timer; startWeatherTimer cancels any earlier task and
        // timer first, so calling it twice still leaves one running.
        startWeatherTimer();
    }

    @Override
    public void onFragmentInvisible()
    {
        super.onFragmentInvisible();
        // Only the task stops here; the next start replaces the timer anyway.
        cancelTimers(false);
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar)
    {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.discover);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_with_icon, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.menu_search:
            // The search page opens on the same camera this page is showing.
            SearchMapTabsPage.open(this, position, zoomLevel, bounds);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Registered for the whole time the page is attached, not just while visible, so camera
        // changes and story updates still apply while hidden; onDetach unregisters the same
        // receiver.
        registerReceiver(receiver, "com.talrato.moment.PostVideoPlayed", "com.talrato.moment.StoryExpired",
            "com.talrato.moment.FeedUpdated", "com.talrato.moment.ChangeMapCamera", "com.talrato.moment.CollectionsChanged");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startWeatherTimer();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        cancelTimers(false);
    }

    @Override
    public void onDestroyFragment(View v)
    {
        super.onDestroyFragment(v);
        cancelTimers(true);
        // Drops the suggested users, collections, places and tags that the fetch handlers stored
        // under keys starting with search:suggested.
        ObjectRegistry.getInstance().removeByPrefix("search:suggested");
    }

    /**
     * With includingTimer false, only the repeating task stops and the Timer is kept, as on pause or when
     * hidden. With includingTimer true, the Timer is cancelled too, as before a new query and on destroy.
     */
    private void cancelTimers(boolean includingTimer)
    {
        if (weatherTask != null)
        {
            weatherTask.cancel();
            weatherTask = null;
        }
        if (includingTimer && weatherTimer != null)
        {
            weatherTimer.cancel();
            // purge clears the cancelled tasks out of the timer's queue.
            weatherTimer.purge();
        }
    }

    /**
     * Schedules the refresh at once and then every 60000 ms, one minute, on a fresh Timer thread,
     * after cancelling both the old task and the old timer.
     */
    private void startWeatherTimer()
    {
        if (weatherTask != null)
            weatherTask.cancel();

        weatherTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the timer's thread. The lookup and the view refresh are both posted to
                // the UI thread.
                runOnUiThread(() -> refreshWeatherTime());
            }

            private void refreshWeatherTime()
            {
                // The weather row is the item with key 0; when it is off screen
                // findViewHolderForAdapterPosition returns null and the instanceof check skips the
                // refresh.
                int pos = adapter.indexOfItem(Integer.valueOf(0));
                if (pos >= 0)
                {
                    RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(pos);
                    if (holder instanceof WeatherViewHolder)
                        ((WeatherViewHolder) holder).refreshTime(getContext());
                }
            }
        };
        if (weatherTimer != null)
            weatherTimer.cancel();
        weatherTimer = new Timer();
        weatherTimer.schedule(weatherTask, 0, 60000L);
    }

    /**
     * Removes the rows from the first random row to the end of the list, then requests places and
     * tags again outside the runQuery countdown; any exception from the removal is ignored so the
     * refetch still happens.
     */
    void reloadPlacesAndTags(Feed feed)
    {
        try
        {
            if (adapter.findRandomPosition() != -1)
                adapter.removeItemRange(adapter.findRandomPosition(), adapter.getItemCount());
        }
        catch (Exception e) { }
        fetchRecommendedPlaces(bounds);
    }

    private void runQuery()
    {
        Logger.warn(TAG, "*** query ***");
        // Captured before cancelTimers(true) nulls weatherTask, so a query started while the page
        // is paused or hidden does not start the timer.
        boolean timerRunning = weatherTask != null;
        cancelTimers(true);

        adapter.clearItems();

        // Key 0, the weather row, is the only row added before any response arrives.
        adapter.addItem(0);
        if (timerRunning)
            startWeatherTimer();
        // Below zoom 8 no weather request is made and a fixed code is shown with the current
        // position instead.
        if (zoomLevel >= 8.0F)
            fetchWeather(position, bounds);
        else
        {
            Logger.warn(TAG, "* camera is too high: " + zoomLevel);

            currentWeather = new Weather("10016", position);
            Logger.debug(TAG, "DiscoverAdapter: set outerspace weather: " + currentWeather);
            adapter.updateItem(0);
        }

        // All four start true so the end state cannot show before the responses arrive.
        hasUsers = hasCollections = hasPlaces = hasTags = true;
        DiscoverPage page = this;
        // Each of the three fetch chains ends in handler, so the third result to arrive calls
        // notifyIfAllLoaded; the weather request is not counted.
        Countdown countdown = new Countdown(3).setCallback(() -> page.notifyIfAllLoaded());
        ResponseHandler<Boolean> handler = new ResponseHandler<Boolean>()
        {
            @Override
            public void onResult(Boolean result)
            {
                countdown.countDown();
            }
        };
        fetchRecommendedUsers(position, bounds).then(handler);
        fetchRecommendedCollections(position, bounds).then(handler);
        fetchRecommendedPlaces(bounds).then(handler);
    }

    private void fetchWeather(LatLng curr, LatLngBounds bounds)
    {
        // onResult fills in what the response lacks: the queried position when none came back, the
        // city from the geocoder, and a code from WeatherRegistry or a fixed fallback when the
        // code is empty; only then is the row updated on the UI thread.
        DiscoverApi.getWeather(curr, bounds).then(new ResponseHandler<Weather>()
        {
            @Override
            public void onResult(Weather result)
            {
                Logger.debug(TAG, "- queryWeather: " + result);
                if (result.position == null)
                    result.position = curr;

                // resolveCity runs its geocoder lookup inside this callback, before currentWeather
                // is replaced.
                resolveCity(result, curr);

                if (TextUtils.isEmpty(result.code))
                {
                    String zone = WeatherRegistry.getInstance(getContext()).getAreaCode(curr);
                    if (TextUtils.isEmpty(zone))
                    {
                        Logger.warn(TAG, "- cannot find any special weather code.");

                        result.code = "10017";
                    }
                    else
                    {
                        Logger.debug(TAG, "- find special weather code: " + zone);
                        result.code = zone;
                    }
                }
                currentWeather = result;
                runOnUiThread(() -> applyWeather(result));
            }

            private void applyWeather(Weather result)
            {
                Logger.debug(TAG, "DiscoverAdapter: set weather: " + result);
                adapter.updateItem(0);
            }

            @Override
            public void failWith(ResponseException e)
            {
                super.failWith(e);

                // The fallback code is paired with the page's current position, which differs from
                // curr if the camera changed since the request.
                currentWeather = new Weather("10017", DiscoverPage.this.position);
                Logger.debug(TAG, "DiscoverAdapter: set fail loading weather: " + currentWeather);
                runOnUiThread(() -> refreshWeatherItem());
            }

            private void refreshWeatherItem()
            {
                adapter.updateItem(0);
            }
        });
    }

    /**
     * Two chained handlers: the first maps the ru array into stories and passes them on through
     * complete2, the second stores and shows them and passes hasUsers on to runQuery's handler.
     */
    private ResponseHandler<Boolean> fetchRecommendedUsers(LatLng curr, LatLngBounds bounds)
    {
        return DiscoverApi.getRecommendedUsers(curr, bounds).then(new ResponseHandler<JSONObject>()
        {
            @Override
            public void onResult(JSONObject result)
            {
                complete2(JsonHelper.mapJsonArray(result.optJSONArray("ru"), StreamlineUserStory::deflate));
            }
        }).then(new ResponseHandler<List<UserStory>>()
        {
            @Override
            public void onResult(List<UserStory> result)
            {
	            // Stored under a search:suggested key, which onDestroyFragment removes again.
	            ObjectRegistry.getInstance().put("search:suggested:users", result);
                //if no avatars don't show
                hasUsers = !result.isEmpty();
                // The list is replaced, not appended to, so a rerun query keeps only the latest
                // users.
                users.clear();
                users.addAll(result);
                // The story row, key 2, shows them.
                if (hasUsers)
                    postAddRow(2);
                complete2(hasUsers);
            }
        });
    }

    private ResponseHandler<Boolean> fetchRecommendedCollections(LatLng curr, LatLngBounds bounds)
    {
        return DiscoverApi.getRecommendedShowrooms(curr, bounds).then(new ResponseHandler<List<ShowroomInfo>>()
        {
            @Override
            public void onResult(List<ShowroomInfo> result)
            {
                ObjectRegistry.getInstance().put("search:suggested:collections", result);
                hasCollections = !result.isEmpty();
                collections.clear();
                collections.addAll(result);

                // The title goes in before row 3; addSectionTitle adds key 1 only once, however
                // many sections call it.
                if (!result.isEmpty())
                    runOnUiThread(() -> showCollections());

                complete2(hasCollections);
            }

            private void showCollections()
            {
                addSectionTitle();
                postAddRow(3);
            }
        });
    }

    /**
     * Also called by reloadPlacesAndTags, which ignores the returned handler, so that result is
     * not counted by any countdown.
     */
    private ResponseHandler<Boolean> fetchRecommendedPlaces(LatLngBounds bounds)
    {
        return DiscoverApi.getRecommendations(bounds).then(new ResponseHandler<JSONObject>()
        {
            @Override
            public void onResult(JSONObject result)
            {
                // Places come from rp and tags from rt of the same response; each list is stored
                // and sets its own flag.
                List<GeoInfo> places = JsonHelper.mapJsonArray(result.optJSONArray("rp"), GeoInfo::deflate);
                ObjectRegistry.getInstance().put("search:suggested:places", places);
                hasPlaces = !places.isEmpty();

                List<PopularTag> tags = JsonHelper.mapJsonArray(result.optJSONArray("rt"), PopularTag::deflate);
                ObjectRegistry.getInstance().put("search:suggested:tags", tags);
                hasTags = !tags.isEmpty();

                // mixFeeds relies on mixedItems starting empty for its first-place rule.
                // reloadPlacesAndTags also re-enters here.
                mixedItems.clear();

                // if both empty don't show
                if (!hasPlaces && !hasTags)
                    complete2(false);
                else
                {
                    // force the first item in mixed items to be place
                    mixFeeds(places, 0, tags, 0);

                    // mixFeeds has already filled mixedItems on this thread before buildGroups
                    // reads it on the UI thread.
                    runOnUiThread(() -> showPlacesAndTags());
                    // True even when only one of places and tags has items; notifyIfAllLoaded
                    // reads the flags, not this value.
                    complete2(true);
                }
            }

            private void showPlacesAndTags()
            {
                // Random rows are appended after the title without sorting; story and showroom
                // rows that arrive later are sorted in above them by addRow.
                addSectionTitle();
                buildGroups();
            }
        });
    }

    // interleaves places and tags into mixedItems in random order, starting with a place
    private void mixFeeds(List<GeoInfo> places, int i, List<PopularTag> tags, int j)
    {
        // base case: both places and tags have nothing else
        if (i >= places.size() && j >= tags.size())
            return;

        // force to have one place as the first recommendation
        if (places.size() > 0 && mixedItems.size() == 0)
        {
            // Example: places [P1, P2] and tags [T1] always start with P1, then the coin toss
            // picks P2 or T1 and the other follows, giving P1 P2 T1 or P1 T1 P2. There is one
            // recursive call per item added.
            mixedItems.add(places.get(i));
            mixFeeds(places, i + 1, tags, j);
            return;
        }

        // tag only: tag
        if (i >= places.size())
        {
            // With no places at all the first-place rule never applies, and the list is all tags
            // in their given order.
            mixedItems.add(tags.get(j));
            mixFeeds(places, i, tags, j + 1);
        }
        // place only: place
        else if (j >= tags.size())
        {
            mixedItems.add(places.get(i));
            mixFeeds(places, i + 1, tags, j);
        }
        else
        {
            // randomly select place or tag
            if (Math.random() > 0.5)
            {
                // Math.random() > 0.5 gives each side about an even chance at every step.
                mixedItems.add(places.get(i));
                mixFeeds(places, i + 1, tags, j);
            }
            else
            {
                mixedItems.add(tags.get(j));
                mixFeeds(places, i, tags, j + 1);
            }
        }
    }

    // splits mixedItems into groups of two or three and picks a row layout for each group
    private void buildGroups()
    {
        List<Integer> layouts = Lists.newArrayList();
        ArrayList<Object> items;
        groups.clear();

        int size = mixedItems.size();

        int i = 0;
        // A single item becomes group index -1, shown as a key 4 row that is added straight to the
        // adapter instead of through layouts.
        if (size == 1)
        {
            items = new ArrayList<>();

            items.add(mixedItems.get(0));
            groups.add(new ItemGroup(-1, items));
            adapter.addItem(Integer.valueOf(4));
            i = 1;
        }
        else if (size < 3 || size == 4)
        {
            // there is no layout between 1 and 3
        }
        else
        {
            // For 3 items or for 5 and more, the first three form a group of index 0 with layout
            // key 5; for 2 or 4 the loop splits them into pairs.
            items = new ArrayList<>();
            items.add(mixedItems.get(0));
            items.add(mixedItems.get(1));
            items.add(mixedItems.get(2));

            groups.add(new ItemGroup(0, items));
            layouts.add(5);
            i += 3;
        }

        // remains never drops to 1: 2, 3 and 4 are cut to finish exactly, and the random branch
        // runs only with 5 or more left and takes 2 or 3. Example with 7 items: the first group of
        // 3 (key 5), then remains 4 gives a pair (key 7) and remains 2 another pair (key 7), so
        // layouts is [5, 7, 7].
        while (i < size)
        {
            int remains = size - i;
            if (remains == 4 || remains == 2)
            {
                // the layout index must be 2 for group size equals to 2
                int idx = 2;

                items = new ArrayList<>();
                items.add(mixedItems.get(i++));
                items.add(mixedItems.get(i++));
                groups.add(new ItemGroup(idx, items));
                layouts.add(7);
            }
            else if (remains == 3)
            {
                // the layout index must be 3 for group size equals to 3
                int idx = 3;

                items = new ArrayList<>();
                items.add(mixedItems.get(i++));
                items.add(mixedItems.get(i++));
                items.add(mixedItems.get(i++));

                groups.add(new ItemGroup(idx, items));
                layouts.add(8);
            }
            else
            {
                // Math.random() is below 1, so the product is 0 to just under 4 and idx is 0 to 3;
                // min(3, idx) holds that bound.
                int idx = (int) (Math.random() * 4);
                idx = Math.min(3, idx);

                // Rolls again when idx equals the previous group's index, with i unchanged by
                // continue; the fixed 2- and 3-item branches above do not make this check, so two
                // key 7 rows can follow each other.
                if (groups.size() > 0)
                {
                    ItemGroup group = groups.get(groups.size() - 1);
                    if (group.index == idx)
                        continue;
                }

                items = new ArrayList<>();
                items.add(mixedItems.get(i++));
                items.add(mixedItems.get(i++));

                // Index 2 takes two items, indexes 0, 1 and 3 take three, and the row key is 5
                // plus the index.
                if (idx == 0 || idx == 1 || idx == 3)
                    items.add(mixedItems.get(i++));

                groups.add(new ItemGroup(idx, items));
                if (idx == 0)
                    layouts.add(5);
                else if (idx == 1)
                    layouts.add(6);
                else if (idx == 2)
                    layouts.add(7);
                else if (idx == 3)
                    layouts.add(8);
            }
        }

        // layouts lines up one to one with groups in the same order; in the single-item case the
        // key 4 row added above stands for the only group.
        adapter.addItems(layouts);
    }

    private void addSectionTitle()
    {
        if (!adapter.containsItem(Integer.valueOf(1)))
            adapter.addItem(Integer.valueOf(1));
    }

    private void notifyIfAllLoaded()
    {
        // The end row is added only when every section came back empty and no key 99 row is
        // already in the list.
        if (!hasUsers && !hasCollections && !hasPlaces && !hasTags)
        {
            if (!adapter.containsItem(Integer.valueOf(99)))
            {
                DiscoverPage page = this;
                runOnUiThread(() -> page.showEndState());
            }
        }
    }

    private void showEndState()
    {
        adapter.addItem(Integer.valueOf(99));
    }

    private void postAddRow(Integer key)
    {
        // Lets the network callbacks add rows, since every adapter change goes through
        // runOnUiThread.
        DiscoverPage page = this;
        runOnUiThread(() -> page.addRow(key));
    }

    /**
     * Sorting puts rows in ascending key order, whatever order the responses arrived in, with
     * random group rows keeping their own order.
     */
    private void addRow(Integer key)
    {
        adapter.addItem(key);
        adapter.sortItems(integerOrder);
    }

    public void openStory(StoryIconView icon, List<UserStory> avatars, UserStory story)
    {
        // A second tap is ignored until resetAndHide re-arms the guard.
        if (!clickGuard.tryFire()) return;

        List<UserStory> convToArray = Lists.newArrayList();

        // When the tapped story still has something unread, only avatars with unread stories go to
        // the video page; otherwise every avatar does.
        if (story.hasUnread(getContext()))
        {
            DiscoverPage page = this;
            convToArray.addAll(Stream.fromList(avatars).filter(item -> page.isUnread(item)).collect(Collectors.toList()));
        }
        else
            convToArray.addAll(avatars);

        PostCubePresenter presenter = PostCubeLauncher.openWithAwesomeAvatars(this, convToArray, story);
        presenter.getArguments().putString("view_source", "discover_story");
        // openPresenter gets three callbacks: show the icon's loading state, re-arm the guard and
        // hide that state, and handle an expired story.
        FeedUtils.openPresenter(this, presenter, icon::showLoading, () -> this.resetAndHide(icon), () -> notifyStoryExpired(story));
        AnalyticsHelper.logEvent("Discover", "24Click");
    }

    private boolean isUnread(UserStory avatar)
    {
        return avatar.hasUnread(getContext());
    }

    private void resetAndHide(StoryIconView icon)
    {
        clickGuard.resetAfterDelay(600);
        icon.hideLoading();
    }

    private void notifyStoryExpired(UserStory story)
    {
        // The StoryExpired broadcast also reaches this page's own receiver, which takes the story
        // out of row 2.
        sendLocalBroadcast(new Intent("com.talrato.moment.StoryExpired").putExtra("data", Parcels.wrap(story)));

        showDialog(AppDialog.create2(getContext()).setMessageFormat(R.string.no_videos_for_someone, new Object[]{story.getUser().uid}).enableDefaultButtons());
    }

    public void openRandomCard(RandomRoundView item)
    {
	    // Prefers the card's place, then its tag; a card with neither opens nothing.
	    Object target = item.getGeoInfo() != null ? item.getGeoInfo() : (item.getPopularTag() != null ? item.getPopularTag() : null);
	    if (target == null)
        {
            return;
        }

        int start = adapter.getItemCount();
        for (int i = 0; i < start; i++)
        {
            int each = adapter.getItem(i);
            if (each < 4)
                continue;

            break;
        }

        // One page per mixed item, in the same order handed to the presenter: a tag's page starts
        // with its feed as the only entry, and a place's page starts empty.
        List pages = Stream.fromList(mixedItems)
                .map(item_ -> recommendedFeedsOf(item_)).collect(Collectors.toList());

        PostCubePresenter presenter = PostCubeLauncher.openWithRecommendedPlacesAndTags(this, bounds, mixedItems, target);
        presenter.getArguments().putString("view_source", "discover_recommended_places_and_tags");
        FeedUtils.openPresenterWithPages(this, presenter, pages);
        AnalyticsHelper.logEvent("Discover", "ViewVideo");
    }

    private static List recommendedFeedsOf(Object result)
    {
        return result instanceof GeoInfo ? Lists.newArrayList() : Collections.singletonList(((PopularTag) result).feed);
    }

    /**
     * Asks LocationService for at most one address and writes four entries into result.city:
     * locality, sub-admin area, admin area and country, with an empty string for any missing part.
     * With no address found, the list keeps what the response had; on any exception it becomes
     * four empty strings.
     */
    public void resolveCity(Weather result, LatLng latLng)
    {
        try
        {
            Logger.warn(TAG, "- looking up locality based on " + latLng + " ...");
            List<Address> addrs = LocationService.getInstance(getContext()).getAddresses(latLng.latitude, latLng.longitude, 1);
            if (!addrs.isEmpty())
            {
                Address addr = addrs.get(0);
                Logger.warn(TAG, "- locality found: " + addr);

                result.city.clear();

                result.city.add(Optional.fromNullable(addr.getLocality()).or(""));
                result.city.add(Optional.fromNullable(addr.getSubAdminArea()).or(""));
                result.city.add(Optional.fromNullable(addr.getAdminArea()).or(""));
                result.city.add(Optional.fromNullable(addr.getCountryName()).or(""));

                // show city
                Logger.warn(TAG, "- city: " + result.city);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            result.city.clear();
            result.city.add(""); // locality
            result.city.add(""); // sub-admin area
            result.city.add(""); // admin area
            result.city.add(""); // country
        }
    }

	public void openShowroomFeed(User user, ShowroomInfo showroom)
	{
		// The loading dialog is dismissed on both the success and failure paths, on the UI thread.
		LoadingDialog.show(getContext());
		PostApi.getPost(showroom.fPst.id).then(new ResponseHandler<Feed>()
		{
			@Override
			public void onResult(Feed result)
			{
				runOnUiThread(() -> showPost(result));
			}

			private void showPost(Feed result)
			{
				LoadingDialog.dismiss();
				openShowroomPosts(result);
			}

			@Override
			public void failWith(ResponseException e)
			{
				super.failWith(e);

				runOnUiThread(() -> handleShowroomInfo(showroom));
			}

			private void handleShowroomInfo(ShowroomInfo showroom)
			{
				LoadingDialog.dismiss();
				// Without the fetched post, the showroom's first uploading post is shown instead,
				// or a not-found dialog when it has none.
				if (showroom.getUploadingPosts().size() == 0)
				{
					showDialog(AppDialog.create2(getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
					return;
				}
				openShowroomPosts(showroom.getUploadingPosts().get(0));
			}

			private void openShowroomPosts(Feed post)
			{
				// One page per showroom in collections, with only the tapped showroom's page
				// holding the post. Example: three showrooms with the tapped one at index 1 give
				// pages [[], [post], []]; if the showroom is not in the list, indexOf returns -1
				// and every page is empty.
				List<ShowroomInfo> showrooms = collections;
				PostCubePresenter presenter = PostCubeLauncher.openWithDiscoverShowrooms(DiscoverPage.this, bounds, user, showrooms, showroom);
				presenter.getArguments().putString("view_source", "profile_showroom_info");
				presenter.getArguments().putParcelable("profile_showroom_source", Parcels.wrap(showroom));

				List<List<Feed>> pages = Lists.newArrayList();

				int size = showrooms.size();
				int idx = showrooms.indexOf(showroom);

				for (int i = 0; i < size; i++)
					pages.add(i == idx ? Lists.newArrayList(post) : Lists.newArrayList());

				FeedUtils.openPresenterWithPages(DiscoverPage.this, presenter, pages);
			}
		});
	}

	// closes the video page towards the item it was opened from
	@Override
	public void onAction(PostCubePresenter<?, ?> presenter, String tag, Bundle args)
	{
		Logger.debug(TAG, "onClosePresenter [" + this + "] " + tag);
		// current_item is the item the video page showed as it closed; the tag picks which row's
		// views the closing animation aims at.
		Object data = Parcels.unwrap(args.<Parcelable>getParcelable("current_item"));

		if (TextUtils.equals(tag, "discover_story"))
		{
			// The row holder is null when the row is off screen; null fails every instanceof in
			// dismissFromList, so the page then closes onto the whole view.
			int pos = adapter.indexOfItem(Integer.valueOf(2));
			dismissFromList(presenter, (AppRecyclerView.BaseViewHolder) listView.findViewHolderForAdapterPosition(pos), users, data);
		}
		else if (TextUtils.equals(tag, "profile_showroom_info"))
		{
			int pos = adapter.indexOfItem(Integer.valueOf(3));
			dismissFromList(presenter, (AppRecyclerView.BaseViewHolder) listView.findViewHolderForAdapterPosition(pos), collections, data);
		}
		else if (!TextUtils.isEmpty(tag) && tag.contains("discover_recommended_places_and_tags"))
		{
			int pos = adapter.findRandomPosition();
			int size = adapter.getItemCount();

			// Scans the random rows from the first one; pos minus findRandomPosition is the group
			// index, which holds because groups follows row order.
			for (; pos<size; pos++)
			{
				int idx = adapter.getItem(pos);
				if (idx < 4 || idx > 8)
					continue;

				List objects = groups.get(pos - adapter.findRandomPosition()).items;
				for (int j=0; j<objects.size(); j++)
				{
					Object object = objects.get(j);
					if (data.equals(object))
					{
						Logger.debug(TAG, "POST_VIDEO_CLOSED>> specified item @ " + j + " found.");
						// Scrolls to the row, then waits 250 ms before reopenAt looks up its
						// holder, giving the list time to lay it out.
						listView.scrollToPosition(pos + 1);
						int row = pos;
						postToHandlerDelayed(() -> reopenAt(row, presenter, objects, data), 250);
						return;
					}
				}
			}

			// Reached when no group holds the item, so the page closes onto the whole view.
			presenter.dismissToView(this, getView());
		}
	}

    private void reopenAt(int pos, PostCubePresenter<?, ?> presenter, List objects, Object object)
    {
        AppRecyclerView.BaseViewHolder holder = (AppRecyclerView.BaseViewHolder) listView.findViewHolderForAdapterPosition(pos);
        Logger.debug(TAG, "POST_VIDEO_CLOSED>> onClosePresenter @ " + pos + " : " + holder);
        dismissFromList(presenter, holder, objects, object);
    }

    /**
     * Finds the item's index j in objects, which must follow the order of the row's children, and
     * closes the video page onto that child's on-screen rect. An item that is not found, an
     * unknown holder type, or a missing random card (the loop then goes on to later equal entries)
     * ends in closing onto the whole page view.
     */
    private void dismissFromList(PostCubePresenter<?, ?> presenter, AppRecyclerView.BaseViewHolder topLevel, List<?> objects, Object item)
    {
        int size = objects.size();

        Logger.debug(TAG, "POST_VIDEO_CLOSED>> closeVideoPage : " + topLevel + ": " + item);
        for (int j=0; j<size; j++)
        {
            Object object = objects.get(j);
            if (!object.equals(item))
                continue;

            if (topLevel instanceof AwesomeFramyersViewHolder)
            {
                AwesomeFramyersViewHolder holder = (AwesomeFramyersViewHolder) topLevel;

                AppRecyclerView.BaseViewHolder child = (AppRecyclerView.BaseViewHolder) holder.listView.findViewHolderForAdapterPosition(j);
                if (child != null)
                {
                    Logger.debug(TAG, "POST_VIDEO_CLOSED>> closeVideoPage@ " + j);
                    Rect rect = new Rect();
                    child.itemView.getGlobalVisibleRect(rect);
                    presenter.dismissToRect(this, rect);
                    return;
                }
                else
                {
                    // When the child holder is not available, the lookup is retried 100 ms after
                    // listView.scrollToPosition(j). If it is still missing, dismissAwesome falls back to the
                    // whole view.
                    holder.listView.scrollToPosition(j);
                    int scrollj = j;
                    postToHandlerDelayed(() -> this.dismissAwesome(holder, scrollj, presenter), 100);
                    return;
                }
            }
            else if (topLevel instanceof RecommandCollectionsViewHolder)
            {
                RecommandCollectionsViewHolder holder = (RecommandCollectionsViewHolder) topLevel;

                AppRecyclerView.BaseViewHolder child = (AppRecyclerView.BaseViewHolder) holder.listView.findViewHolderForAdapterPosition(j);
                if (child != null)
                {
                    Logger.debug(TAG, "POST_VIDEO_CLOSED>> closeVideoPage@ " + j);
                    Rect rect = new Rect();
                    child.itemView.getGlobalVisibleRect(rect);
                    presenter.dismissToRect(this, rect);
                    return;
                }
                else
                {
                    holder.listView.scrollToPosition(j);
                    int scrollj = j;
                    postToHandlerDelayed(() -> this.dismissCollections(holder, scrollj, presenter), 100);
                    return;
                }
            }
            else if (topLevel instanceof RandomViewHolder)
            {
                RandomViewHolder holder = (RandomViewHolder) topLevel;

                // Random cards are direct children of container in group order, so j indexes them.
                RandomRoundView v = (RandomRoundView) holder.container.getChildAt(j);
                if (v != null)
                {
                    Logger.debug(TAG, "POST_VIDEO_CLOSED>> closeVideoPage@ " + j);
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    presenter.dismissToRect(this, rect);
                    return;
                }
            }
            else
            {
                presenter.dismissToView(this, getView());
                return;
            }
        }
        presenter.dismissToView(this, getView());
    }

    /**
     * Second try after the 100 ms wait; the scroll afterwards leaves the story row at the item the
     * page closed on.
     */
    private void dismissAwesome(AwesomeFramyersViewHolder holder, int scrollj, PostCubePresenter<?, ?> presenter)
    {
        AppRecyclerView.BaseViewHolder child = (AppRecyclerView.BaseViewHolder) holder.listView.findViewHolderForAdapterPosition(scrollj);
        if (child != null)
        {
            Rect rect = new Rect();
            child.itemView.getGlobalVisibleRect(rect);
            presenter.dismissToRect(this, rect);
        }
        else
            presenter.dismissToView(this, getView());

        holder.listView.scrollToPosition(scrollj);
    }

    /**
     * Same second try as dismissAwesome, for the showroom row.
     */
    private void dismissCollections(RecommandCollectionsViewHolder holder, int scrollj, PostCubePresenter<?, ?> presenter)
    {
        AppRecyclerView.BaseViewHolder child = (AppRecyclerView.BaseViewHolder) holder.listView.findViewHolderForAdapterPosition(scrollj);
        if (child != null)
        {
            Rect rect = new Rect();
            child.itemView.getGlobalVisibleRect(rect);
            presenter.dismissToRect(this, rect);
        }
        else
            presenter.dismissToView(this, getView());

        holder.listView.scrollToPosition(scrollj);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch (intent.getAction())
            {
            case "com.talrato.moment.ChangeMapCamera":
                // The new camera is stored even when the page is not added, so the next runQuery
                // uses it; the query itself runs only while added.
                position = intent.getParcelableExtra("position");
                // Falls back to zoom 14.5 when the intent carries no zoom extra.
                zoomLevel = intent.getFloatExtra("zoom", 14.5F);
                bounds = intent.getParcelableExtra("bounds");
                if (!isAdded()) return;

                runQuery();
                break;

            case "com.talrato.moment.PostVideoPlayed":
                Feed value = Parcels.unwrap(intent.<Parcelable>getParcelableExtra("data"));
                Logger.debug(TAG, "POST_VIDEO_PLAYED ... " + value.source.id);
                // Only the first avatar whose user posted the played video is handled; the break
                // after the if ends the loop either way.
                for (UserStory avatar : users)
                {
                    if (!avatar.getUser().equals(value.source.user))
                        continue;

                    // The highlight goes off only when setReadTime returns true and the story then
                    // has nothing unread, and only if row 2 and that avatar's icon holder are on
                    // screen.
                    if (avatar.setReadTime(context, value.source.createdAt))
                    if (!avatar.hasUnread(context))
                    {
                        int position2 = adapter.indexOfItem(Integer.valueOf(2));
                        if (position2 < 0)
                            break;

                        AwesomeFramyersViewHolder holder = (AwesomeFramyersViewHolder) listView.findViewHolderForAdapterPosition(position2);
                        if (holder != null)
                        {
                            int position = ((StoryAdapter) holder.listView.getAdapter()).indexOfItem(avatar);
                            StoryAdapter.ItemViewHolder holder2 = (StoryAdapter.ItemViewHolder) holder.listView.findViewHolderForAdapterPosition(position);
                            if (holder2 != null)
                            {
                                holder2.icon.setHighlightEnabled(false);
                                Logger.debug(TAG, "POST_VIDEO_PLAYED ... " + value.source.id + ": disable highlight.");
                            }
                        }
                    }
                    break;
                }
                break;

            case "com.talrato.moment.StoryExpired":
                BaseStory story = Parcels.unwrap(intent.<Parcelable>getParcelableExtra("data"));
                int position = adapter.indexOfItem(Integer.valueOf(2));
                if (position < 0)
                    break;

                AwesomeFramyersViewHolder holder = (AwesomeFramyersViewHolder) listView.findViewHolderForAdapterPosition(position);
                if (holder != null)
                {
                    StoryAdapter adapter = (StoryAdapter) holder.listView.getAdapter();
                    // With more than one story left only this story leaves the inner list; the
                    // last one takes the whole row 2 with it. The local adapter hides the field,
                    // hence DiscoverPage.this.adapter below.
                    if (adapter.getItemCount() > 1)
                        adapter.removeItem((UserStory) story);
                    else
                        DiscoverPage.this.adapter.removeItemAt(position);
                }
                break;

            case "com.talrato.moment.FeedUpdated":
                String action = intent.getStringExtra("action");
                Feed feed = Parcels.unwrap(intent.<Parcelable>getParcelableExtra("data"));
                // Only deleting one of the user's own posts triggers a reload, and only places and
                // tags are fetched again.
                if ("delete".equals(action) && UserUtils.isSelf(feed.source.user))
                    reloadPlacesAndTags(feed);
                break;

            case "com.talrato.moment.CollectionsChanged":
                // Each matching showroom copies isSave and saveCnt; pos keeps the last match, and
                // that item in the showroom row is redrawn.
                int pos = -1;
                ShowroomInfo showroomInfo = Parcels.unwrap(intent.<Parcelable>getParcelableExtra("BUNDLE_KEY_COLLECTION"));
                for (ShowroomInfo showroom_ : collections)
                {
                    if (showroom_.equals(showroomInfo))
                    {
                        pos = collections.indexOf(showroom_);
                        showroom_.isSave = showroomInfo.isSave;
                        showroom_.saveCnt = showroomInfo.saveCnt;
                    }
                }
                if (pos != -1)
                    DiscoverPage.this.adapter.collectionsHolder.listView.getAdapter().notifyItemChanged(pos);
                break;
            }
        }
    };

    @Override
    public int getLayoutResId()
    {
        return R.layout.discover_page;
    }

    /*
     * The older discover feed list (DiscoverFeedsPage) shows the posts that this page lists, and
     * asks it for more or for them again. This page lists places, stories and showrooms and no
     * posts: there are none to give, and each ask ends at once, as a refresh with nothing new does.
     */
    private final List<com.talrato.moment.rest.model.Feed> olderFeeds = new ArrayList<>();

    /**
     * Returns the same list every time; nothing in this class adds to it.
     */
    public List<com.talrato.moment.rest.model.Feed> getFeeds() {
        return olderFeeds;
    }

    /**
     * Asking for more is handled the same way as asking again.
     */
    public void loadMoreFeeds() {
        reloadFeeds();
    }

    public void reloadFeeds() {
        // Only sends a RefreshFeeds local broadcast tagged refresh_discover; no request is made
        // and getFeeds stays as it was.
        LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.RefreshFeeds").putExtra("category", "refresh_discover"));
    }
}

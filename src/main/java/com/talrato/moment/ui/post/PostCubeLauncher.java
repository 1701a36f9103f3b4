/*
 * Builds full-screen paged feed presenters for many entry points: plain and popular tags, a user's
 * tags, recommended places and tags, recent posters and place stories, a user's posts, stories and
 * avatars, visited places, showrooms and place lists. A builder creates a presenter, gives it a
 * list of page items and a query strategy lambda, and usually records the starting page in the
 * presenter's argument Bundle. When the presenter needs a page, the lambda runs a private loader
 * with that page's item and pagination. The loader fetches feeds through Geo or ProfileApi, may
 * prepend the signed-in user's pending publish tasks, and hands the final list to the
 * ValueConsumer. Error payloads with some codes become an empty list, sometimes after a not-found
 * dialog on a visible page.
 */
package com.talrato.moment.ui.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.VisitedPlace;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.sdk.model.story.BaseStory;
import com.talrato.moment.sdk.model.story.PlaceStory;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.home.StoryPagesPresenter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.widget.AppDialog;
import com.google.android.gms.maps.model.LatLngBounds;

import org.parceler.Parcels;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and no instance state; anything that varies per presenter, such as
 * cutoffs and per-story Page maps, is captured by the lambdas each builder creates.
 */
public class PostCubeLauncher {

    /**
     * Short tag passed to every Logger call in this class.
     */
    private static final String TAG = "c";

    /**
     * Adds the preloaded feed lists, then starts the presenter full screen, passing
     * PostCubePresenter.PAGE_LIMIT and a null Bundle with a full-screen FragmentConfig. If source
     * is not resumed, nothing happens: the preloads are not added, the presenter is not shown, and
     * the caller gets no sign of it.
     */
    public static <ItemType, PageType> void openPresenter(LayerFragment source, PostCubePresenter<ItemType, PageType> presenter,
                                                          List<List<Feed>> preloads) {
        // preloads must not be null, because its size is read for this log before the resume
        // check.
        Logger.debug(TAG, "openPostCubePresenter @ " + source + " > " + presenter + ":" + preloads.size() + ", " + source.isFragmentResumed());
        if (source.isFragmentResumed()) {
            // Preloads are added before the fragment starts, so they are already in place when it
            // begins showing pages.
            presenter.addPreloadFeeds(preloads);
            source.startFragmentForResultWithConfig(presenter, PostCubePresenter.PAGE_LIMIT, null, (new LayerFragment.FragmentConfig()).setFullScreen(true));
        }
    }

    /**
     * Same as openPresenter, but it also hands the presenter pagination state for its pages.
     * Preloads go in before paginations, and both are added only when source is resumed.
     */
    public static <ItemType, PageType> void openPresenterWithPages(LayerFragment source, PostCubePresenter<ItemType, PageType> presenter,
                                                                   List<List<Feed>> preloads, List<Page<PageType>> pages) {
        Logger.debug(TAG, "openPostCubePresenter:" + presenter + ":" + preloads.size() + ":" + pages);
        if (source.isFragmentResumed()) {
            presenter.addPreloadFeeds(preloads);
            presenter.addPreloadPaginations(pages);
            source.startFragmentForResultWithConfig(presenter, PostCubePresenter.PAGE_LIMIT, null, (new LayerFragment.FragmentConfig()).setFullScreen(true));
        }
    }

    /**
     * Builds a presenter whose pages are the given pid strings, all loaded against one tag. The
     * tag id is kept under the "tag" argument key, and no default_page is set here.
     */
    public static PreloadPresenter<String, ?> openWithTag(LayerFragment source, String tagId, List<String> pidList) {
        Logger.debug(TAG, "openWithTag { tag: "+tagId+", items: "+pidList+" }");

        PreloadPresenter<String, ?> presenter = new PreloadPresenter<>();
        // Each page's pid, with the presenter's page and pagination, is forwarded to loadTagFeeds
        // together with the fixed tagId.
        presenter.setQueryStrategy(pidList, (page, pid, pagination, next) -> loadTagFeeds(tagId, page, pid, pagination, next)); // load tag feeds

        Bundle args = presenter.getArguments();
        // Reuses an existing argument Bundle so keys already set are kept; a new one is attached
        // only when none exists. The same pattern recurs in every builder below.
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putString("tag", tagId);

        return presenter;
    }

    /**
     * Fetches one batch of tag feeds for a pid, passes it through emptyFeedCallback and gives the
     * result to next. source is the page being filled and is used only for its visibility hint and
     * dialogs.
     */
    private static void loadTagFeeds(String tagId, PostClosingPage source, String pid , Page pagination, ValueConsumer next) {
        Geo.fetchTagFeedsWithPid(tagId, pid, pagination)
                .then(emptyFeedCallback())
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) { next.accept(feeds); }

                    @Override public void failWith(ResponseException e) { // empty on error
                        // Only an ErrorResponse payload is inspected. Codes 33 and 34 both lead to
                        // an empty list, after showing feed_not_found if the page is visible to
                        // the user. Any other code, or any other payload type, leaves next
                        // uncalled here.
                        if (e.getPayload() instanceof ErrorResponse) switch (((ErrorResponse)e.getPayload()).code) {
                            case 33:
                            case 34:
                                if (source.getUserVisibleHint()) source.showDialog(AppDialog.create(source.getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
                                // next is called whether or not the dialog was shown, and it does
                                // not wait for the dialog to close.
                                next.accept(Collections.emptyList());
                                break;

                            default: break;
                        }
                    }
                });
    }

    /**
     * Pages are popular tags for one location pid. The start page is the position of popularTag in
     * tagList as found by indexOf, so it is -1 when the tag is absent.
     */
    public static PreloadPresenter<?, ?> openWithPopularTag(LayerFragment source, String pid, List<PopularTag> tagList, PopularTag popularTag) {
        int index = tagList.indexOf(popularTag);
        Logger.debug(TAG, "openWithTag { index: "+index+", location: "+pid+", tag: "+popularTag+", items: "+tagList.size()+" }");

        PreloadPresenter<PopularTag, ?> presenter = new PreloadPresenter<>();
        // Each page is titled with the hashtag string for its own tag.
        presenter.setTitleProvider(o -> popularTagTitle(source, o)); // default title
        // pid is fixed for the whole presenter; only the tag changes from page to page.
        presenter.setQueryStrategy(tagList, (page, tag, pagination, next) -> loadPopularTagFeeds(pid, page, tag, pagination, next)); // load tag feeds

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", index);

        return presenter;
    }

    /**
     * Formats R.string.hashtag with the tag text, so o must not be null.
     */
    private static String popularTagTitle(LayerFragment source, PopularTag o) {
        return source.getString(R.string.hashtag, o.tag);
    }

    /**
     * Same request, trimming and error handling as loadTagFeeds, but the tag comes from the page
     * item and the pid is the presenter-wide location.
     */
    private static void loadPopularTagFeeds(String pid, PostClosingPage source, PopularTag popularTag, Page pagination, ValueConsumer next) {
        Geo.fetchTagFeedsWithPid(popularTag.tag, pid , pagination)
                .then(emptyFeedCallback())
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) { next.accept(feeds); }

                    @Override public void failWith(ResponseException e) {
                        if (e.getPayload() instanceof ErrorResponse) switch (((ErrorResponse)e.getPayload()).code) {
                            case 33:
                            case 34:
                                if (source.getUserVisibleHint()) source.showDialog(AppDialog.create(source.getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
                                next.accept(Collections.emptyList());
                                break;

                            default: break;
                        }
                    }
                });
    }

    /**
     * Pages are one user's tags. Each page loads that user's posts for the tag rather than
     * location tag feeds. popularTag must not be null, because its tag is read for the log.
     */
    public static PreloadPresenter<?, ?> openWithUserTag(LayerFragment source, User user, List<PopularTag> tagList, PopularTag popularTag) {
        int index = tagList.indexOf(popularTag);
        Logger.debug(TAG, "openWithTag { index: "+index+", user: "+user.id+", tag: "+popularTag.tag+", items: "+tagList.size()+" }");

        PreloadPresenter<PopularTag, ?> presenter = new PreloadPresenter<>();
        // Titles each page with the hashtag string for its tag, just as the popular-tag builder
        // does.
        presenter.setTitleProvider(tag -> userTagTitle(source, tag));
        presenter.setQueryStrategy(tagList, (page, tag, pagination, next) -> loadUserTagFeeds(user, page, tag, pagination, next)); // load the user's tag feeds

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", index);

        return presenter;
    }

    private static String userTagTitle(LayerFragment source, PopularTag tag) {
        return source.getString(R.string.hashtag, tag.tag);
    }

    /**
     * Fetches the user's posts for the tag through ProfileApi.getPostsByTime. This path does not
     * go through emptyFeedCallback, so next receives the list exactly as returned.
     */
    private static void loadUserTagFeeds(User user, PostClosingPage source, PopularTag popularTag, Page pagination, ValueConsumer next) {
        ProfileApi.getPostsByTime(user.id, popularTag.tag, pagination)
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) { next.accept(feeds); }

                    @Override public void failWith(ResponseException e) {
                        if (e.getPayload() instanceof ErrorResponse) switch (((ErrorResponse)e.getPayload()).code) {
                            case 33:
                            case 34:
                                if (source.getUserVisibleHint()) source.showDialog(AppDialog.create(source.getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
                                next.accept(Collections.emptyList());
                                break;

                            default: break;
                        }
                    }
                });
    }

    /**
     * Pages mix places and tags. Items are expected to be GeoInfo or PopularTag, because
     * recommendedTitle and loadRecommendedFeeds cast anything that is not a GeoInfo to PopularTag.
     * The map bounds are captured once and used for every tag page.
     */
    public static PreloadPresenter<?, ?> openWithRecommendedPlacesAndTags(LayerFragment source, LatLngBounds bounds, List<Object> adapter, Object defaultOne) {
        int index = adapter.indexOf(defaultOne);
        // Only a PopularTag default gets its tag text logged. Any other default, including a
        // GeoInfo, is logged through its toString.
        if ( defaultOne instanceof PopularTag) Logger.debug(TAG, "openWithRecommendedPlacesAndTags { index: "+index+", tag: "+((PopularTag)defaultOne).tag+", items: "+adapter+" }");
        else Logger.debug(TAG, "openWithRecommendedPlacesAndTags { default: " + defaultOne + ", items: " + adapter + " }");

        PreloadPresenter<Object, ?> presenter = new PreloadPresenter<>();
        presenter.setTitleProvider(o -> recommendedTitle(source, o)); // default title
        // source is passed along with the page so the loader can reach the Publisher through its
        // Context.
        presenter.setQueryStrategy(adapter, (page, o, pagination, next) -> loadRecommendedFeeds(bounds, source, page, o, pagination, next)); // load recommended feeds

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", index);

        return presenter;
    }

    /**
     * A place page gets an empty title; a tag page gets the hashtag string.
     */
    private static String recommendedTitle(LayerFragment source, Object o) {
        return (o instanceof GeoInfo) ? "" : source.getString(R.string.hashtag, ((PopularTag)o).tag);
    }

    /**
     * Runs one of two requests and then a three-step chain. The first step turns a GeoInfo
     * response into an empty result, the second trims the list through emptyFeedCallback, and the
     * third prepends pending uploads for place pages. source supplies the Context and top
     * fragment; page is the page being filled, used for its visibility hint and dialogs.
     */
    private static void loadRecommendedFeeds(LatLngBounds bounds, LayerFragment source, PostClosingPage page, Object o, Page pagination, ValueConsumer next) {
        // Decided from the page item, not the response, so the last handler knows whether to add
        // pending uploads even though its own input is always a feed list.
        boolean isGeoInfo = (o instanceof GeoInfo);

        // A place page asks for paged posts of the place id; a tag page asks for feeds inside
        // bounds that carry the tag.
        ResponseHandler promise = isGeoInfo ? Geo.fetchPostsPaged(((GeoInfo)o).place.id, pagination)
                                            : Geo.fetchFeedsInBoundsCounted(((PopularTag)o).tag, bounds, pagination);
        promise.then(new ResponseHandler<Object>() {
            @Override public void onResult(Object o) {
                // A GeoInfo response yields no feeds. Next gets an empty list when the not-found
                // dialog is dismissed, or at once when the page is not visible. Only other
                // responses are passed on via complete.
                if (o instanceof GeoInfo) {
                    if (page.getUserVisibleHint()) page.showDialog(AppDialog.create(page.getContext())
                            .setMessage(R.string.feed_not_found).enableDefaultButtons()
                            .setOnDismissListener(di -> next.accept(Collections.emptyList())));
                    else next.accept(Collections.emptyList());
                }
                else complete(o);
            }
        }).then(emptyFeedCallback()).then(new ResponseHandler<List<Feed>>() {
            @Override public void onResult(List<Feed> feeds) {
                // Only place pages get pending uploads; tag pages pass through unchanged.
                if (isGeoInfo) {
                    List<Feed> pendingFeeds = this.pendingFeeds(); // add published
                    // Pending feeds go before the server feeds. For example, two uploads at this
                    // place and eight server feeds give ten items, with the uploads at indexes 0
                    // and 1. addAll changes the received list in place, so that list must be
                    // mutable.
                    if (!pendingFeeds.isEmpty()) feeds.addAll(0, pendingFeeds);
                }
                next.accept(feeds); // give feeds
            }

            @Override public void failWith(ResponseException e) {
                Logger.warn(TAG, "onError:: " + e + source.getTopFragment());
                // Code 33 shows no_videos_for_location and 34 shows feed_not_found, each only when
                // the page is visible. Both then give next an empty list at once.
                if (e.getPayload() instanceof ErrorResponse) switch (((ErrorResponse)e.getPayload()).code) {
                    case 33:
                        if (page.getUserVisibleHint()) page.showDialog(AppDialog.create(page.getContext()).setMessage(R.string.no_videos_for_location).enableDefaultButtons());
                        next.accept(Collections.emptyList());
                        break;

                    case 34:
                        if (page.getUserVisibleHint()) page.showDialog(AppDialog.create(page.getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
                        next.accept(Collections.emptyList());
                        break;

                    default: break;
                }
            }

            // Turns each Publisher task whose feed is at the same place as this page's GeoInfo
            // into a feed, sorted with FeedUtils.BY_CREATED_DESC. It reads the outer page item o,
            // so it is called only for place pages, where the cast holds.
            List<Feed> pendingFeeds() {
                return Stream.fromIterable(Publisher.getInstance(source.getContext()).getAllTasks())
                        .filter(task -> sameGeoPlace(o, task))
                        .map(task -> taskFeed(task))
                        .sorted(FeedUtils.BY_CREATED_DESC)
                        .collect(Collectors.toList());
            }
            // Compares the place objects with equals. Each task must have a feed with geo and
            // place set, because both are dereferenced.
            private static boolean sameGeoPlace(Object o, PublishTask task) { return task.feed.geo.place.equals(((GeoInfo)o).place); }
            private static Feed taskFeed(PublishTask task) { return task.feed; }
        });
    }

    /**
     * Pages are users who posted at locationId recently. The cutoff from
     * TimeUtils.yesterdayMillis() is taken once, when the presenter is built, so it stays fixed
     * however long the pages are browsed. defaultOne must not be null, because its id is logged.
     */
    public static PostCubePresenter<UserStory, ?> openWithRecentFramyers(LayerFragment source, String locationId, List<UserStory> recentFramyers, UserStory defaultOne) {
        int index = recentFramyers.indexOf(defaultOne);
        final long last24hr = TimeUtils.yesterdayMillis();
        Logger.debug(TAG, "openWithRecentFramyers { index: "+index+", location: "+locationId+", user: "+defaultOne.getId()+", items: "+recentFramyers.size()+" }");
        // A FeedPresenter is used here, while the tag builders use PreloadPresenter.
        PostCubePresenter<UserStory, ?> presenter = new FeedPresenter<>();
        presenter.setQueryStrategy(recentFramyers, (page, s, pagination, consumer) -> loadRecentFramyerFeeds(locationId, last24hr, page, s, pagination, consumer));

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", index);
        return presenter;
    }

    /**
     * Loads a user's feeds at the location, advances a count-based pagination, then keeps only
     * posts newer than the cutoff and falls back to one post when none are new.
     */
    private static void loadRecentFramyerFeeds(String locationId, long last24hr, PostClosingPage page, UserStory story, Page pagination, ValueConsumer next) {
        Geo.fetchPidFeedsCounted(story.getId(), locationId, pagination)
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) {
                        // The page value is a running count. With no value yet, valueOr gives 0,
                        // so a first response of 12 feeds stores 12 and a second of 5 stores 17.
                        // updateHasMore gets the size before filtering, so expired posts still
                        // count toward paging.
                        pagination.setValue(((Integer) pagination.valueOr(0/*default*/)) + feeds.size())
                                .updateHasMore(feeds.size()); // hasMore

                        // filter out expired posts
                        List<Feed> alive = Stream
                                .fromList(feeds)
                                .filter(feed -> isCreatedAfter(last24hr, feed))
                                .collect(Collectors.toList());

                        // Example: three feeds with only the second after the cutoff give a
                        // one-item list. Three feeds all older give a list holding only the first
                        // returned feed. Zero feeds give an empty list. The two fallback branches
                        // build new mutable lists with Guava.
                        if (!alive.isEmpty())        next.accept(alive);
                        else if (!feeds.isEmpty())   next.accept(com.google.common.collect.Lists.newArrayList(new Feed[]{feeds.get(0)})); // pick the latest one
                        else                    next.accept(com.google.common.collect.Lists.newArrayList()); // totally empty
                    }

                    // Strictly greater: a post created exactly at the cutoff counts as expired.
                    private static boolean isCreatedAfter(long last24hr, Feed feed) { return (feed.source.createdAt > last24hr); }

                    @Override public void failWith(ResponseException e) { // empty on error
                        if (e.getPayload() instanceof ErrorResponse) switch (((ErrorResponse)e.getPayload()).code) {
                            // Only code 33 is handled here, so unlike the tag loaders, code 34
                            // does not produce an empty list.
                            case 33:
                                if (page.getUserVisibleHint()) page.showDialog(AppDialog.create(page.getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
                                next.accept(Collections.emptyList());
                                break;

                            default: break;
                        }
                    }
                });
    }

    /**
     * Pages are place stories whose feeds are already in memory, so no request is made. A plain
     * PostCubePresenter is used. defaultOne must not be null, because its place id and name are
     * logged.
     */
    public static PostCubePresenter<?, ?> openWithRecentFramys(LayerFragment source, List<PlaceStory> recentFramys, PlaceStory defaultOne) {
        int index = recentFramys.indexOf(defaultOne);
        // Logs the story id and place id of every item so the page order can be checked in the
        // log.
        Logger.debug(TAG, "openWithRecentFramys > " + Stream.fromList(recentFramys).map(PostCubeLauncher::placeStoryKey).collect(Collectors.toList()));
        Logger.debug(TAG, "openWithRecentFramys { index: "+index+", recent: "+defaultOne.getPlace().id+"/"+defaultOne.getPlace().name+", items: "+recentFramys+" }");
        PostCubePresenter<PlaceStory, ?> presenter = new PostCubePresenter<>();
        presenter.setQueryStrategy(recentFramys, (page, recent, pagination, consumer) -> loadRecentFramys(page, recent, pagination, consumer)); // load recent framys from story data

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", index);
        return presenter;
    }

    /**
     * The leading newline puts each story on its own line in the logged list.
     */
    private static String placeStoryKey(PlaceStory story) { return "\n" + story.getId() + ", " + story.getPlace().id; }

    /**
     * Copies the story's feeds into a new list and does not read pagination, so each page is
     * served from memory in a single step.
     */
    private static void loadRecentFramys(PostClosingPage page, PlaceStory recent, Page pagination, ValueConsumer next) {
        next.accept(com.google.common.collect.Lists.newArrayList(recent.feeds));
    }

    /**
     * Shows a fixed list of one user's posts as a single page. The start position is found by id:
     * posts a, b and c with a default id of b give position 1, and with no match it stays 0. It is
     * stored under "position" rather than "default_page", and "max_videos" is set to
     * Integer.MAX_VALUE.
     */
    public static PostCubePresenter<?, ?> openWithUserPosts(LayerFragment fragment, User user, List<Feed> posts, Feed defaultOne) {
        Logger.debug(TAG, "openWithUserPosts { user: "+user.id+" }");

        int index = 0; // default to the first post

        // find default position
        for (Feed post : posts) {
            if (TextUtils.equals(post.id, defaultOne.id)) {
                // indexOf uses equals, so if an earlier post is equal to this one, that earlier
                // position is returned instead.
                index = posts.indexOf(post);
                break;
            }
        }

        PostCubePresenter<User, ?> presenter = new PostCubePresenter<>();
        // The user is the only page item, and every request for it returns the whole posts list.
        presenter.setQueryStrategy(Collections.singletonList(user), (page, owner, pagination, consumer) -> loadUserPosts(posts, page, owner, pagination, consumer));

        if (presenter.getArguments() == null) presenter.setArguments(new Bundle());
        presenter.getArguments().putInt("position", index);
        presenter.getArguments().putInt("max_videos", Integer.MAX_VALUE);

        return presenter;
    }

    private static void loadUserPosts(List posts, PostClosingPage page, User owner, Page pagination, ValueConsumer next) {
        // Wraps the list in a new ArrayList, so the presenter can change what it receives without
        // touching the caller's posts.
        next.accept(com.google.common.collect.Lists.newArrayList(posts));
    }

    /**
     * Same as openWithUserPosts, but it builds a PreloadPresenter. Its log line uses the same
     * openWithUserPosts label.
     */
    public static PreloadPresenter<?, ?> createUserPostsFragment(LayerFragment fragment, User user, List<Feed> posts, Feed defaultOne) {
        Logger.debug(TAG, "openWithUserPosts { user: "+user.id+" }");

        int index = 0; // default to the first post

        // find default position
        for (Feed post : posts) {
            if (TextUtils.equals(post.id, defaultOne.id)) {
                index = posts.indexOf(post);
                break;
            }
        }

        PreloadPresenter<User, ?> presenter = new PreloadPresenter<>();
        presenter.setQueryStrategy(Collections.singletonList(user), (page, viewer, pagination, consumer) -> loadPostList(posts, page, viewer, pagination, consumer));

        if (presenter.getArguments() == null) presenter.setArguments(new Bundle());
        presenter.getArguments().putInt("position", index);
        presenter.getArguments().putInt("max_videos", Integer.MAX_VALUE);

        return presenter;
    }

    private static void loadPostList(List posts, PostClosingPage page, User owner, Page pagination, ValueConsumer next) {
        next.accept(com.google.common.collect.Lists.newArrayList(posts));
    }

    /**
     * Builds a StoryPagesPresenter over stories whose feeds are already loaded. If defaultOne is
     * not in the list, it is treated as expired and null is returned, so callers must handle null.
     * Otherwise each page serves its story's own feeds.
     */
    public static StoryPagesPresenter<?> openWithPreloadedStories(LayerFragment source, List<BaseStory> adapter, BaseStory defaultOne) {
        int index = adapter.indexOf(defaultOne);
        Logger.debug(TAG, "openWithPreloadedStories { index: "+index+", default: "+defaultOne+", items: "+adapter+" }");

        // Debug only: logs each story's feed source ids so a missing default can be traced.
        for (int i = 0, n = adapter.size(); i < n; i++) {
            BaseStory story = adapter.get(i);
            Logger.debug(TAG, "    - openWithPreloadedStories #"+i+":"+story.getId()+": "+Stream.fromList(story.feeds).map(PostCubeLauncher::sourceIdOfFeed).collect(Collectors.toList()));
        }

        if (index < 0) {
            // The expired story is sent with a local broadcast, wrapped with Parcels under "data",
            // before the not-found dialog is queued.
            source.sendLocalBroadcast(new Intent("com.talrato.moment.StoryExpired").putExtra("data", Parcels.wrap(defaultOne)));
            source.runOnUiThread(() -> showNotFound(source));
            return null;
        }

        StoryPagesPresenter<BaseStory> presenter = new StoryPagesPresenter<>();
        presenter.setQueryStrategy(adapter, (page, preloaded, pagination, consumer) -> loadPreloadedStory(page, preloaded, pagination, consumer));

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", index);
        return presenter;
    }

    private static String sourceIdOfFeed(Feed feed) { return feed.source.id; }

    private static void showNotFound(LayerFragment source) {
        source.showDialog(AppDialog.create(source.getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
    }

    /**
     * Hands over the story's own feeds list, not a copy, unlike loadRecentFramys.
     */
    private static void loadPreloadedStory(PostClosingPage source, BaseStory preloaded, Page pagination, ValueConsumer next) {
        next.accept(preloaded.feeds);
    }

    /**
     * Same expiry check as openWithPreloadedStories, but without a dialog: only the broadcast is
     * sent before null is returned. Otherwise each page loads one batch for its user story.
     */
    public static PreloadPresenter<?, ?> openWithAwesomeAvatars(LayerFragment source, List<UserStory> adapter, UserStory defaultOne) {
        int index = adapter.indexOf(defaultOne);
        Logger.debug(TAG, "openWithAwesomeAvatars { index: "+index+", default: "+defaultOne+", items: "+adapter+" }");

        for (int i = 0, n = adapter.size(); i < n; i++) {
            UserStory story = adapter.get(i);
            Logger.debug(TAG, "    - openWithAwesomeAvatars #"+i+":"+story.getId()+": "+Stream.fromList(story.feeds).map(PostCubeLauncher::sourceIdOfAvatarFeed).collect(Collectors.toList()));
        }

        if (index < 0) {
            source.sendLocalBroadcast(new Intent("com.talrato.moment.StoryExpired").putExtra("data", Parcels.wrap(defaultOne)));
            return null;
        }

        PreloadPresenter<UserStory, ?> presenter = new PreloadPresenter<>();
        // Auto advance is turned off for this presenter, as it is in openWithStories.
        presenter.setAutoAdvance(false);
        presenter.setQueryStrategy(adapter, (page, userStory, pagination, consumer) -> loadAwesomeAvatarFeeds(source, page, userStory, pagination, consumer)); // load the story presented feeds

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", index);
        return presenter;
    }

    private static String sourceIdOfAvatarFeed(Feed feed) { return feed.source.id; }

    /**
     * Builds a fresh Page.of(20) on each call instead of using the presenter's pagination, so
     * every load asks for the first batch again.
     */
    private static void loadAwesomeAvatarFeeds(LayerFragment source, PostClosingPage page, UserStory story, Page pagination, ValueConsumer next) {
        Logger.warn(TAG, "openWithAwesomeAvatars["+story.getClass().getSimpleName()+"] "+story.getId());
        Page feedPage = Page.of(20);
        Geo.fetchFeedsCounted(story.getId(), feedPage)
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> x) {
                        List<Feed> feeds = Stream.fromList(x).collect(Collectors.toList());
                        // Only the local feedPage is marked as finished; the presenter's
                        // pagination is not changed here.
                        feedPage.setHasMore(false); // only fetch one page

                        // 1. prepend published tasks when it's me
                        if (story.getUser().isMe()) {
                            // When the story belongs to the signed-in user, every Publisher task
                            // is prepended as a feed, sorted with FeedUtils.BY_CREATED_DESC. No
                            // place filter applies here.
                            List<Feed> pendingFeeds = Stream.fromIterable(Publisher.getInstance(source.getContext()).getAllTasks())
                                                            .map(task -> taskFeed(task))
                                                            .sorted(FeedUtils.BY_CREATED_DESC)
                                                            .collect(Collectors.toList());
                            feeds.addAll(0, pendingFeeds);
                        }

                        Logger.debug(TAG, "loadNextFeed [openWithAwesomeAvatars:" + story.getId() + "] source: "+ x.size() +", items: "+ feeds.size());

                        // 2. pick the latest one when there is nothing else
                        if (!feeds.isEmpty())   Logger.debug(TAG, "loadNextFeed [openWithAwesomeAvatars:" + story.getId() + "] 24hr items: " + feeds.size());
                        else if (!x.isEmpty()) { // pick the latest one
                            Feed latest = x.get(0);
                            Logger.debug(TAG, "loadNextFeed [openWithAwesomeAvatars:" + story.getId() + "] all items are expired. pick the latest one: " + latest);
                            feeds.add(latest);
                        }
                        // Passes the list to the next handler in the chain, which logs it and
                        // gives it to next.
                        complete(feeds);
                    }

                    private static Feed taskFeed(PublishTask task) { return task.feed; }
                })
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) {
                        Logger.debug(TAG, "    - loadNextFeed [openWithAwesomeAvatars:" + story.getId() + "] " + Stream.fromList(feeds).map(feed -> feedLogLine(feed)).collect(Collectors.toList()));
                        next.accept(feeds);
                    }

                    private static String feedLogLine(Feed feed) { return "\n" + feed.source.id + "/" + feed.geo.place; }

                    @Override public void failWith(ResponseException e) { // empty on error
                        e.printStackTrace();
                        // Only an ErrorResponse payload yields an empty list; any other failure
                        // only prints the stack trace.
                        if (e.getPayload() instanceof ErrorResponse) {
                            next.accept(com.google.common.collect.Lists.newArrayList());
                        }
                    }
                });
    }

    /**
     * Builds a FeedPresenter over mixed user and place stories. Each story keeps its own Page in
     * one of two maps created here, so coming back to a story continues from where it stopped
     * instead of starting over. The cutoff is fixed when the presenter is built. With
     * followUpToTheLastUnreadPost, the presenter also gets each story's last read time.
     */
    public static <T extends BaseStory> FeedPresenter<?, ?> openWithStories(LayerFragment source, List<T> adapter, T defaultOne,
                                                                            boolean followUpToTheLastUnreadPost) {
        int index = adapter.indexOf(defaultOne);
        final long createdBefore = TimeUtils.yesterdayMillis();
        Logger.debug(TAG, "openWithStories { forwardToLastPosition: " + followUpToTheLastUnreadPost + ", timestamp: " + createdBefore + ", index: " + index + ", default: " + defaultOne + ", items: " + adapter + " }");

        for (int i = 0, n = adapter.size(); i < n; i++) {
            BaseStory story = adapter.get(i);
            Logger.debug(TAG, "    - openWithStories #" + i +":"+story.getId()+": "+Stream.fromList(story.feeds).map(PostCubeLauncher::storySourceId).collect(Collectors.toList()));
        }

        // Same expiry handling as openWithAwesomeAvatars: broadcast the missing story and return
        // null.
        if (index < 0) {
            source.sendLocalBroadcast(new Intent("com.talrato.moment.StoryExpired").putExtra("data", Parcels.wrap(defaultOne)));
            return null;
        }

        // The maps are keyed by the story objects, so lookups rely on their equals and hashCode.
        // They are created once per presenter and captured by the query lambda, which keeps them
        // alive.
        final Map<UserStory, Page> userStoryPages = com.google.common.collect.Maps.newHashMap();
        final Map<PlaceStory, Page> placeStoryPages = com.google.common.collect.Maps.newHashMap();
        FeedPresenter<T, ?> presenter = new FeedPresenter<>();
        presenter.setAutoAdvance(false);

        presenter.setQueryStrategy(adapter, (page, story, pagination, consumer) ->
                loadStoryFeeds(userStoryPages, placeStoryPages, createdBefore, source, page, story, pagination, consumer)); // load feeds

        // Without this provider the presenter has no last read time to use for the stories.
        if (followUpToTheLastUnreadPost) presenter.setLastReadProvider(story -> lastReadTime(source, story));

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", index);

        return presenter;
    }

    private static String storySourceId(Feed feed) { return feed.source.id; }

    /**
     * Chooses the request by story type and takes its paging state from the story's entry in the
     * maps. It then drops expired posts and, on the first batch of the signed-in user's own story,
     * adds pending uploads.
     */
    private static void loadStoryFeeds(Map<UserStory, Page> userStoryPages,
                                       Map<PlaceStory, Page> placeStoryPages,
                                       long createdBefore,
                                       LayerFragment source,
                                       PostClosingPage page,
                                       BaseStory story, Page cursor, ValueConsumer next) {
        final ResponseHandler promise;
        Page paged;

        // User stories use a Page keyed by "offset" and place stories use Page.of; both are built
        // with 30. Any story that is not a UserStory is cast to PlaceStory, so no other subtype
        // may appear in the list.
        if (story instanceof UserStory) {
            paged = userStoryPages.get(story);
            if (paged == null) userStoryPages.put((UserStory)story, paged = Page.ofKey(30, "offset"));
            promise = Geo.fetchFeedsCounted(story.getId(), paged);
        }
        else {
            paged = placeStoryPages.get(story);
            if (paged == null) placeStoryPages.put((PlaceStory)story, paged = Page.of(30));
            promise = Geo.fetchPostsPaged(story.getId(), paged);
        }

        // Read before the request is sent, so it reflects the Page as it was for this call.
        final boolean first_page = (paged.getValue() == null);
        Logger.warn(TAG, "openWithStories["+story.getClass().getSimpleName()+"] "+story.getId() +" querying ... first_page: "+ first_page);

        // Copied into an effectively final local so the anonymous handler can capture it, because
        // paged is assigned in two branches.
        Page currentPage = paged;
        promise.then(new ResponseHandler<List<Feed>>() {
            @Override public void onResult(List<Feed> x) {
                List<Feed> feeds = Stream.fromList(x)
                                         .filter(feed -> isCreatedAfter(createdBefore, feed)) // filter invalid feeds
                                         .collect(Collectors.toList());
                // Example: 30 returned with 2 older than the cutoff leaves 28 and stops further
                // paging for this story.
                if (feeds.size() < x.size()) currentPage.setHasMore(false); // no more data if invalid feeds exists.

                // 1. prepend published tasks when it's me
                if (story instanceof UserStory && ((UserStory)story).getUser().isMe() && first_page) {
                    // Reached only on the first batch of the signed-in user's own story, so
                    // pending uploads appear once at the top and not on every later batch.
                    Stream<PublishTask> tasks = Stream.fromIterable(Publisher.getInstance(source.getContext()).getAllTasks());

                    List<Feed> pendingFeeds = tasks.map(task -> taskFeed(task))
                                                   .sorted(FeedUtils.BY_CREATED_DESC)
                                                   .collect(Collectors.toList());
                    feeds.addAll(0, pendingFeeds);
                }

                Logger.debug(TAG, "loadNextFeed [openWithStories:" + story.getId() + "] source: "+ x.size() +", items: "+ feeds.size());

                if (!feeds.isEmpty())   Logger.debug(TAG, "loadNextFeed [openWithStories:" + story.getId() + "] 24hr items: " + feeds.size());
                else if (!x.isEmpty() && first_page) { // pick the latest one
                    Feed latest = x.get(0);
                    Logger.debug(TAG, "loadNextFeed [openWithStories:" + story.getId() + "] all items are expired. pick the latest one: " + latest);
                    feeds.add(latest);
                }
                complete(feeds);
            }

            private static boolean isCreatedAfter(long last24hr, Feed feed) { return (feed.source.createdAt > last24hr); }
            private static Feed taskFeed(PublishTask task) { return task.feed;}
        }).then(new ResponseHandler<List<Feed>>() {
            @Override public void onResult(List<Feed> x) {
                Logger.debug(TAG, "    - loadNextFeed [openWithStories:" + story.getId() + "] " + Stream.fromList(x).map(feed -> feedLogLine(feed)).collect(Collectors.toList()));
                next.accept(x);
            }

            private static String feedLogLine(Feed feed) { return "\n" + feed.source.id + "/" + feed.geo.place; }

            @Override public void failWith(ResponseException e) {
                e.printStackTrace();
                // Only an ErrorResponse payload yields an empty list; any other failure only
                // prints the stack trace.
                if (e.getPayload() instanceof ErrorResponse) {
                    next.accept(com.google.common.collect.Lists.newArrayList());
                }
            }
        });
    }

    /**
     * Delegates to the story's own stored last read time for this Context.
     */
    private static long lastReadTime(LayerFragment source, BaseStory story) {
        return story.getLastReadTime(source.getContext());
    }

    /**
     * Pages are string ids from adapter, but the log and every load read adapter.get(0), so the
     * list must not be empty. No default_page is set; the builder only makes sure an argument
     * Bundle exists.
     */
    public static PreloadPresenter<?, ?> openWithPlaceAndCollection(List<String> adapter, ShowroomInfo showroomInfo) {
        Logger.debug(TAG, "openWithPlaceAndCollection { plcId: " + adapter.get(0) + ", items: " + adapter + ", showroomInfo: " + showroomInfo + " }");

        PreloadPresenter<String, ?> presenter = new PreloadPresenter<>();
        presenter.setQueryStrategy(adapter, (page, preloaded, pagination, next) -> loadPlaceCollection(adapter, showroomInfo, page, preloaded, pagination, next)); // load place feeds

        if (presenter.getArguments() == null) presenter.setArguments(new Bundle());
        return presenter;
    }

    /**
     * The request always uses adapter.get(0) and showroomInfo, whichever page asks.
     */
    private static void loadPlaceCollection(List adapter, ShowroomInfo showroomInfo, PostClosingPage page, String preloaded, Page pagination, ValueConsumer next) {
        Geo.fetchShowroomFeeds((String) adapter.get(0), showroomInfo)
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) { next.accept(feeds); }

                    @Override public void failWith(ResponseException e) { // show dialog when error
                        if (e.getPayload() instanceof ErrorResponse) switch (((ErrorResponse)e.getPayload()).code) {
                            case 33:
                                // The dialog appears only when the page is visible, but next gets
                                // the empty list either way.
                                if (page.getUserVisibleHint()) page.showDialog(AppDialog.create(page.getContext())
                                        .setMessage(R.string.feed_not_found).enableDefaultButtons());
                                next.accept(Collections.emptyList());
                                break;

                            default: break;
                        }
                    }
                });
    }

    /**
     * Pages are place ids for one user. Each page loads that user's feeds at the place with
     * count-based paging. No default_page is set.
     */
    public static PreloadPresenter<?, ?> openWithUser(LayerFragment source, User user, List<String> plcIds) {
        Logger.debug(TAG, "openWithUser { user: "+user.id+", items: "+plcIds+" }");

        PreloadPresenter<String, ?> presenter = new PreloadPresenter<>();
        presenter.setQueryStrategy(plcIds, (page, preloaded, pagination, next) -> loadUserFeeds(user, source, page, preloaded, pagination, next)); // load user's feeds

        if (presenter.getArguments() == null) presenter.setArguments(new Bundle());
        return presenter;
    }

    private static void loadUserFeeds(User user, LayerFragment source, PostClosingPage page, String preloaded, Page pagination, ValueConsumer next) {
        Geo.fetchPidFeedsCounted(user.id, preloaded, pagination)
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) {
                        // Must be read before setValue below. Once setValue stores a number, every
                        // page would look like a later one.
                        boolean firstPage = (pagination.getValue() == null);
                        // Same running count as the recent-poster loader: on a first page, 0 plus
                        // 10 feeds stores 10.
                        pagination.setValue(((Integer) pagination.valueOr(0/*default*/)) + feeds.size())
                                  .updateHasMore(feeds.size()); // hasMore

                        // insert to the first when the loaded page is the first page
                        if (user.isMe() && firstPage) {
                            // IMPORTANT! we're inserting upload feeds manually when it's the first page
                            List<Feed> uploadFeeds = Stream
                                    .fromIterable(Publisher.getInstance(source.getContext()).getAllTasks())
                                    .filter(task -> matchesGeoId(preloaded, task))
                                    .map(task -> taskFeed(task))
                                    .sorted(FeedUtils.BY_CREATED_DESC)
                                    .collect(Collectors.toList());
                            // Uploads for this place id go first, and only on the first page, so
                            // later batches do not repeat them.
                            feeds.addAll(0, uploadFeeds);
                        }
                        next.accept(feeds);
                    }

                    // Compares the task's place id with the page's id using equals, so
                    // task.feed.geo must be set.
                    private static boolean matchesGeoId(String plcId, PublishTask task) { return task.feed.geo.getId().equals(plcId); }
                    private static Feed taskFeed(PublishTask task) {return task.feed; }

                    @Override public void failWith(ResponseException e) { // empty on error
                        if (e.getPayload() instanceof ErrorResponse) switch (((ErrorResponse)e.getPayload()).code) {
                            case 33:
                                if (page.getUserVisibleHint()) page.showDialog(AppDialog.create(page.getContext())
                                        .setMessage(R.string.feed_not_found).enableDefaultButtons());
                                next.accept(Collections.emptyList());
                                break;

                            default: break;
                        }
                    }
                });
    }

    /**
     * Pages are the user's visited place types. The user is stored under "user" as a Parcels
     * wrapper next to default_page. The return type is the raw PreloadPresenter.
     */
    public static PreloadPresenter openWithVisitedPlaces(LayerFragment source, User user, List<VisitedPlace> visitedPlaces, VisitedPlace defaultOne) {
        int index = visitedPlaces.indexOf(defaultOne);
        Logger.debug(TAG, "openWithVisitedPlaces { index: "+index+", default: "+defaultOne+", places: "+ visitedPlaces +" }");

        PreloadPresenter<VisitedPlace, ?> presenter = new PreloadPresenter<>();
        presenter.setQueryStrategy(visitedPlaces, (page, place, pagination, next) -> loadVisitedPlaceFeeds(user, source, page, place, pagination, next)); // load feeds

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putParcelable("user", Parcels.wrap(user));
        args.putInt("default_page", index);

        return presenter;
    }

    private static void loadVisitedPlaceFeeds(User user, LayerFragment source, PostClosingPage page, VisitedPlace place, Page pagination, ValueConsumer next) {
        Logger.debug(TAG, "  openWithVisitedPlaces... query:" + place);
        // Requests by place.type, not by a place id, so one page covers every post of that type.
        ProfileApi.getPostsByFilter(user.id, place.type, pagination)
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) {
                        Stream.fromList(feeds).forEach(f -> logVisitedFeed(place, f));

                        // Read before select, so it reflects the Page as it was before this
                        // response was recorded.
                        boolean firstPage = (pagination.getValue() == null);

                        pagination.select(feeds, f -> feedIdOf((Feed) f)); // IMPORTANT! must be called before we merge upload feeds.
                        // prepend published feeds
                        if (user.isMe() && firstPage) {
                            // Unlike the other loaders, this asks Publisher directly for the tasks
                            // of this place type instead of filtering all tasks.
                            Collection<PublishTask> tasks = Publisher.getInstance(source.getContext()).getTasksByPlaceType(place.type);

                            if (!tasks.isEmpty()) {
                                List<Feed> pendingFeeds = Stream.fromIterable(tasks)
                                                                .map(task -> taskFeed(task))
                                                                .sorted(FeedUtils.BY_CREATED_DESC)
                                                                .collect(Collectors.toList());
                                // Pending feeds are sorted with FeedUtils.BY_CREATED_DESC and
                                // placed before the server feeds.
                                feeds.addAll(0, pendingFeeds);
                            }
                        }
                        next.accept(feeds);
                    }

                    private static void logVisitedFeed(VisitedPlace place, Feed feed) {
                        Logger.debug(TAG, "  - openWithVisitedPlaces: " + place.type + ", feed: " + feed.source.id + ": created_at: " + feed.source.createdAt);
                    }
                    private static String feedIdOf(Feed feed) { return feed.id; }
                    private static Feed taskFeed(PublishTask task) { return task.feed;}

                    @Override public void failWith(ResponseException e) { // empty on error
                        if (e.getPayload() instanceof ErrorResponse) switch (((ErrorResponse)e.getPayload()).code) {
                            case 33:
                                if (page.getUserVisibleHint()) page.showDialog(AppDialog.create(page.getContext())
                                        .setMessage(R.string.feed_not_found).enableDefaultButtons());
                                next.accept(Collections.emptyList());
                                break;

                            default: break;
                        }
                    }
                });
    }

    /**
     * Pages are showrooms, and every page is titled with getSrmN of the current showroom. The
     * collect time of currentInfo is saved when the presenter is built. A page select listener
     * saves the collect time again and swaps the title as the user moves between pages. The owner
     * of currentInfo is stored under "user".
     */
    public static PostCubePresenter openWithShowroomInfos(LayerFragment source, List<ShowroomInfo> showroomInfos, ShowroomInfo currentInfo) {
        int selectedPage = showroomInfos.indexOf(currentInfo);
        Logger.debug(TAG, "openWithShowroomInfos { showroomInfos: "+ showroomInfos +" }");
        PreloadPresenter<ShowroomInfo, ?> presenter = new PreloadPresenter<>();
        // The title depends only on currentInfo, so all pages share it until the listener replaces
        // the provider.
        presenter.setTitleProvider(info -> showroomSrmName(currentInfo, info));
        MiscPrefs.getInstance(source.getContext()).saveShowroomCollectTime(currentInfo); // save the last collect time of showroom
        presenter.setQueryStrategy(showroomInfos, (page, info, pagination, next) -> loadShowroomFeeds(page, info, pagination, next)); // load feeds

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putParcelable("user", Parcels.wrap(currentInfo.getOwner()));
        args.putInt("default_page", selectedPage);

        // updateShowroomInfo reads the showroom from presenter.getCurrentItem() rather than from
        // the listener's own argument.
        presenter.setPageSelectListener(index ->
                updateShowroomInfo(showroomInfos, presenter, source, index)); // listener to collect time of showroom

        return presenter;
    }

    private static String showroomSrmName(ShowroomInfo currentInfo, ShowroomInfo info) {
        return currentInfo.getSrmN();
    }

    /**
     * Loads one batch of the owner's showroom posts by showroom id and type, prepends posts still
     * uploading, records the batch in pagination and gives the list to next.
     */
    private static void loadShowroomFeeds(PostClosingPage page, ShowroomInfo info, Page pagination, ValueConsumer next) {
        Logger.debug(TAG, "openWithShowroomInfos... query:" + info);
        Logger.debug(TAG, "[openWithShowroomInfos] before pagination -> " + pagination.toString());
        ProfileApi.getShowroomPosts(pagination, info.getOwner().id, info.srmId, info.type)
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) {

                        // Each uploading post is inserted at index 0 in turn, which reverses their
                        // order. Uploading posts u1 and u2 in front of server feed f1 give u2, u1,
                        // f1. The received list must be mutable.
                        for (Feed feed : info.getUploadingPosts()){
                            feeds.add(0, feed);
                        }
                        Stream.fromList(feeds).forEach(f -> logPostedFeed(f));

                        // Called after the merge, so the uploading posts' ids are part of what
                        // select records, unlike in the visited-places loader.
                        pagination.select(feeds, f -> feedIdOf((Feed) f));

                        Logger.debug(TAG, "[openWithShowroomInfos] after pagination -> " + pagination.toString());
                        next.accept(feeds);
                    }

                    private static void logPostedFeed(Feed feed) {
                        Logger.debug(TAG, "  - openWithShowroomInfos:  feed: " + feed.source.id + ": created_at: " + feed.source.createdAt);
                    }
                    private static String feedIdOf(Feed feed) { return feed.id; }
                });
    }

    /**
     * Maps the presenter's current page to the list with getCurrentItem()-1, so page 1 selects
     * adapter.get(0).
     */
    private static void updateShowroomInfo(List adapter, PreloadPresenter<ShowroomInfo, ?> presenter, LayerFragment source, int index) {

        //update ShowroomInfo
        ShowroomInfo currentInfo = (ShowroomInfo) adapter.get(presenter.getCurrentItem()-1);
        // Saves the collect time of the showroom now in view, just as the builder did for
        // currentInfo.
        MiscPrefs.getInstance(source.getContext()).saveShowroomCollectTime(currentInfo); // update the last collect time of showroom
        // Replaces the provider so every page title now shows this showroom's name.
        presenter.setTitleProvider(info -> showroomTitle(currentInfo, info)); // update title

        Logger.debug(TAG, "  - openWithShowroomInfos:  currentShowroomInfo: " + currentInfo);
    }

    private static String showroomTitle(ShowroomInfo currentInfo, ShowroomInfo info) {
        return currentInfo.getSrmN();
    }

    /**
     * Same as openWithShowroomInfos, but pages load showroom feeds inside the map bounds, and the
     * given user, not the showroom owner, is stored under "user".
     */
    public static PostCubePresenter openWithDiscoverShowrooms(LayerFragment source, LatLngBounds bounds, User user, List<ShowroomInfo> collections, ShowroomInfo currentInfo) {
        int selectedPage = collections.indexOf(currentInfo);
        Logger.debug(TAG, "openWithDiscoverShowroomInfos { collections: "+ collections +" }");
        PreloadPresenter<ShowroomInfo, ?> presenter = new PreloadPresenter<>();
        presenter.setTitleProvider(info -> discoverShowroomTitle(currentInfo, info));
        MiscPrefs.getInstance(source.getContext()).saveShowroomCollectTime(currentInfo); // save the last collect time of showroom
        presenter.setQueryStrategy(collections, (page, info, pagination, next) -> loadDiscoverShowroomFeeds(source, bounds, page, info, pagination, next)); // load feeds

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putParcelable("user", Parcels.wrap(user));
        args.putInt("default_page", selectedPage);

        presenter.setPageSelectListener(index ->
                updateDiscoverShowroomInfo(collections, presenter, source, index)); // listener to collect time of showroom

        return presenter;
    }

    private static String discoverShowroomTitle(ShowroomInfo currentInfo, ShowroomInfo info) {
        return currentInfo.getSrmN();
    }

    /**
     * Fetches showroom feeds inside bounds using the fragment's Context, records them in
     * pagination without merging any uploads, and gives the list to next.
     */
    private static void loadDiscoverShowroomFeeds(LayerFragment fragment, LatLngBounds bounds, PostClosingPage page, ShowroomInfo info, Page pagination, ValueConsumer next) {
        Logger.debug(TAG, "openWithDiscoverShowroomInfos... query:" + info);
        Geo.fetchShowroomFeedsInBounds(fragment.getContext(), bounds, info)
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) {
                        Stream.fromList(feeds).forEach(f -> logDiscoverFeed(f));

                        pagination.select(feeds, f -> feedIdOf((Feed) f));

                        next.accept(feeds);
                    }

                    private static void logDiscoverFeed(Feed feed) {
                        Logger.debug(TAG, "  - openWithDiscoverShowroomInfos:  feed: " + feed.source.id + ": created_at: " + feed.source.createdAt);
                    }
                    private static String feedIdOf(Feed feed) { return feed.id; }
                });
    }

    /**
     * Same mapping as updateShowroomInfo. The showroom at getCurrentItem()-1 becomes current, its
     * collect time is saved and the title provider is replaced.
     */
    private static void updateDiscoverShowroomInfo(List adapter, PreloadPresenter<ShowroomInfo, ?> presenter, LayerFragment source, int index) {
        //update ShowroomInfo
        ShowroomInfo currentInfo = (ShowroomInfo) adapter.get(presenter.getCurrentItem()-1);
        MiscPrefs.getInstance(source.getContext()).saveShowroomCollectTime(currentInfo); // update the last collect time of showroom
        presenter.setTitleProvider(info -> discoverSrmName(currentInfo, info)); // update title

        Logger.debug(TAG, "  - openWithDiscoverShowroomInfos:  currentShowroomInfo: " + currentInfo);
    }

    private static String discoverSrmName(ShowroomInfo currentInfo, ShowroomInfo info) {
        return currentInfo.getSrmN();
    }

    /**
     * Pages are place ids, and default_page is the index of defaultId, or -1 if it is absent. Each
     * page loads paged posts for its place and prepends the user's pending uploads for that place.
     */
    public static PostCubePresenter<String, String> openWithPlaces(LayerFragment source, List<String> placeIds, String defaultId) {
        Logger.debug(TAG, "openWithPlaces { default: "+defaultId+", items: "+placeIds+" }");
        PreloadPresenter<String, String> presenter = new PreloadPresenter<>();
        presenter.setQueryStrategy(placeIds, (page, preloaded, pagination, consumer) -> loadPlaceFeeds(source, page, preloaded, pagination, consumer));

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", placeIds.indexOf(defaultId));
        return presenter;
    }

    /**
     * A GeoInfo response becomes an empty list that still flows through emptyFeedCallback and the
     * upload merge, so pending uploads for that place are still added.
     */
    private static void loadPlaceFeeds(LayerFragment source, PostClosingPage page, String preloaded, Page pagination, ValueConsumer next) {
        Geo.fetchPostsPaged(preloaded, pagination)
                .then(new ResponseHandler<Object>() {
                    @Override public void onResult(Object o) { // skip geoInfo
                        Logger.debug(TAG, "openWithPlaces: " + o);
                        complete((o instanceof GeoInfo) ? com.google.common.collect.Lists.newArrayList() : o);
                    }
                })
                .then(emptyFeedCallback())
                .then(new ResponseHandler<List<Feed>>() {
                    @Override public void onResult(List<Feed> feeds) {
                        List<Feed> uploadFeeds = this.publishedFeeds(); // add published
                        // Uploads for this place id are placed before the server feeds.
                        if (!uploadFeeds.isEmpty()) feeds.addAll(0, uploadFeeds);
                        next.accept(feeds); // give feeds
                    }

                    @Override public void failWith(ResponseException e) {
                        Logger.warn(TAG, "onError:: " + e + source.getTopFragment());
                        // Only code 33 is handled, and silently: no dialog is shown, and next gets
                        // an empty list.
                        if (e.getPayload() instanceof ErrorResponse) switch (((ErrorResponse)e.getPayload()).code) {
                            case 33:
                                next.accept(Collections.emptyList());
                                break;

                            default: break;
                        }
                    }

                    // Turns each Publisher task whose feed's place id equals this page's id into a
                    // feed, sorted with FeedUtils.BY_CREATED_DESC.
                    List<Feed> publishedFeeds() {
                        return Stream.fromIterable(Publisher.getInstance(source.getContext()).getAllTasks())
                                .filter(task -> sameGeoId(preloaded, task))
                                .map(task -> taskFeed(task))
                                .sorted(FeedUtils.BY_CREATED_DESC)
                                .collect(Collectors.toList());
                    }
                    private static boolean sameGeoId(String plcId, PublishTask task) { return task.feed.geo.getId().equals(plcId); }
                    private static Feed taskFeed(PublishTask task) { return task.feed;}
                });
    }

    /**
     * Like openWithPlaces, but loading does no trimming and no upload merge, and any failure
     * becomes an empty list.
     */
    public static PostCubePresenter<String, String> openWithClaimedPlaces(LayerFragment source, List<String> placeIds, String defaultId) {
        Logger.debug(TAG, "openWithClaimedPlaces { default: "+defaultId+", items: "+placeIds+" }");
        PreloadPresenter<String, String> presenter = new PreloadPresenter<>();
        presenter.setQueryStrategy(placeIds, (page, preloaded, pagination, consumer) -> loadClaimedPlaceFeeds(page, preloaded, pagination, consumer));

        Bundle args = presenter.getArguments();
        if (args == null) presenter.setArguments(args = new Bundle());
        args.putInt("default_page", placeIds.indexOf(defaultId));
        return presenter;
    }

    private static void loadClaimedPlaceFeeds(PostClosingPage page, String preloaded, Page pagination, ValueConsumer next) {
        Geo.fetchPostsPaged(preloaded, pagination)
                .then(new ResponseHandler<Object>() {
                    @Override public void onResult(Object o) {
                        // A GeoInfo response gives an empty list; any other result is cast to List
                        // and passed on as is.
                        next.accept((o instanceof GeoInfo) ? Collections.emptyList() : (List) o);
                    }

                    @Override public void failWith(ResponseException e) { // empty on error
                        next.accept(Collections.emptyList());
                    }
                });
    }

    /**
     * Shared middle step for loadTagFeeds, loadPopularTagFeeds, loadRecommendedFeeds and
     * loadPlaceFeeds. It runs the feed list through FeedUtils.limitConsecutivePosts and hands the
     * result to the next handler with complete. A new handler is made on each call, because each
     * chain links its own instance.
     */
    private static ResponseHandler<List<Feed>> emptyFeedCallback() {
        return new ResponseHandler<List<Feed>>() {
            @Override public void onResult(List<Feed> feeds) {
                complete(FeedUtils.limitConsecutivePosts(feeds));
            }
        };
    }
}

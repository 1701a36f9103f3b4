/*
 * Holds static helpers for feed posts: ordering, filtering and converting Feed lists, opening post
 * viewers, map locations and posts by id, and loading sticker and video thumbnail images.
 * openPresenter and openPresenterWithPages both stop early when NetworkUtils.checkNetwork reports
 * no connection; that check also shows the no-network toast. openPresenter then waits for the
 * presenter's first page before handing it to PostCubeLauncher. Each image loader goes through
 * ImageLoader with the sticker CDN host from SettingsManager, a cached local file path, a
 * transparent placeholder and the expire_thumb drawable on error.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageFader;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.bitblast.ImageTarget;
import com.talrato.moment.bitblast.LoadRequest;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.PoiMapFragment;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Attachment;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.service.cache.VideoCache;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.post.FeedPostPage;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.widget.AppDialog;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedUtils {

    static final String TAG = "m";

    /**
     * Puts newer posts first by source.createdAt, e.g. a post at 200 sorts before one at 100.
     */
    public static final Comparator<Feed> BY_CREATED_DESC = (a, b) -> FeedUtils.compareByCreatedDesc(a, b);

    public static final Predicate<Object> NOT_NULL = Predicates.notNull();

    private static int compareByCreatedDesc(Feed a, Feed b) {
        return Long.compare(b.source.createdAt, a.source.createdAt);
    }

    /**
     * Optional callbacks: pre runs synchronously once the network check passes, onReady runs once
     * results arrive, and onComplete runs only when the first query returns no items. If the
     * fragment is detached when results arrive, none of onReady or onComplete runs.
     */
    public static <ItemType, PageType> void openPresenter(LayerFragment fragment, PostCubePresenter<ItemType, PageType> presenter, Action pre, Action onReady, Action onComplete) {
        Logger.debug(TAG, "openPresenter:: " + fragment.getClass().getSimpleName()+":"+presenter + ", " + CommonUtils.bundleToString(presenter.getArguments()));
        if (!NetworkUtils.checkNetwork(fragment.getContext()))
            return;

        if (pre != null)
            pre.call();

        // queryFirstItem answers asynchronously; the lambda gets the first page and its feeds.
        presenter.queryFirstItem((page, items) -> {
            Logger.debug(TAG, "openPresenter:: " + fragment.getClass().getSimpleName()+": resumed: " + fragment.isFragmentResumed() + ", added: "+ fragment.isAdded() + ", items: " + items.size());
            // If pause before network api
            if (!fragment.isAdded())
                return;
            if (!items.isEmpty()) {
                // PostCubeLauncher takes one list of feeds per page, so the single first page is
                // wrapped as a one-element list of feeds and a one-element list of pages.
                List<List<Feed>> allFeedsList = com.google.common.collect.Lists.newArrayList();
                allFeedsList.add(items);
                List<Page<PageType>> pages = com.google.common.collect.Lists.newArrayList();
                pages.add(page);
                // The launch is posted to the fragment's handler; onReady still runs there even if
                // the fragment is no longer resumed, but the viewer opens only on the top fragment
                // of a resumed fragment.
                fragment.postToHandler(() -> {
                    Logger.debug(TAG, "openPresenter:: " + fragment.getClass().getSimpleName() + ", top: " + fragment.getTopFragment());
                    if (onReady != null)
                        onReady.call();
                    if (fragment.isFragmentResumed())
                        PostCubeLauncher.openPresenterWithPages(fragment.getTopFragment(), presenter, allFeedsList, pages);
                });
            } else {
                Logger.debug(TAG, "openPresenter:: " + fragment.getClass().getSimpleName() + " >> no_more_items");
                // With no items, onReady runs before onComplete so the caller can end its loading
                // state before handling the empty result.
                fragment.runOnUiThread(() -> {
                    if (onReady != null)
                        onReady.call();
                    if (onComplete != null)
                        onComplete.call();
                });
            }
        });
    }

    /**
     * Opens the viewer on feeds already loaded, without page objects, after the same network check
     * as openPresenter.
     */
    public static void openPresenterWithPages(LayerFragment fragment, PostCubePresenter<?, ?> presenter, List<List<Feed>> allFeedsList) {
        Logger.debug(TAG, "openPresenter:: " + fragment.getClass().getSimpleName()+":"+presenter + ", " + CommonUtils.bundleToString(presenter.getArguments()));

        if (!NetworkUtils.checkNetwork(fragment.getContext()))
            return;
        PostCubeLauncher.openPresenter(fragment, presenter, allFeedsList);
    }

    /**
     * Copies the feed's place, popIn flag, post id, description (as the caption) and creation time
     * into a map item.
     */
    public static PointOfInterest toPointOfInterest(Feed feed) {
        PointOfInterest poi = new PointOfInterest();
        poi.place = feed.geo.place;
        poi.popIn = feed.geo.popIn;
        poi.post.id = feed.source.id;
        poi.post.caption = feed.description;
        poi.post.createdAt = feed.source.createdAt;
        return poi;
    }

    /**
     * Sorts the list in place, newest first.
     */
    public static void sortNewestFirst(List<Feed> feeds) {
        Collections.sort(feeds, BY_CREATED_DESC);
    }

    /**
     * Exact, case-sensitive match against the two tags; a null tag gives false.
     */
    public static boolean isSantaTag(String tag) {
        return "santa~".equals(tag) || "gift~".equals(tag);
    }
    public static boolean isSimpleSantaTag(String tag) {
        return "simple_santa~".equals(tag) || "simple_gift~".equals(tag);
    }

    /**
     * An id made on the device for a map item, not a post on the server: the santa and gift
     * promotion markers.
     */
    public static boolean isLocalId(String id) {
        return isSantaTag(id) || isSimpleSantaTag(id);
    }

    /**
     * The feeds among the items, in order; other items are left out.
     */
    public static List<Feed> toFeedList(List<?> items) {
        // A null element fails instanceof, so nulls are dropped too.
        List<Feed> feeds = com.google.common.collect.Lists.newArrayList();
        for (Object item : items) {
            if (item instanceof Feed) feeds.add((Feed) item);
        }
        return feeds;
    }

    /**
     * Returns the proxy cache's URL for the full-size video request, not the remote URL itself.
     */
    public static String prepareVideoPath(Context context, String postId) {
        String url = VideoCache.fullVideoRequest(context, postId).getUrl();
        ApplicationLoader.getProxyCache(context).isCached(url);
        String path = ApplicationLoader.getProxyCache(context).getProxyUrl(url);
        Publisher.getInstance(context).getTask(postId);
        return path;
    }

    /**
     * Like prepareVideoPath but for the small video request; it also logs whether that URL is
     * already cached and whether a local video file exists.
     */
    public static String getMiniVideoPath(Context context, String postId) {
        String url = VideoCache.smallVideoRequest(context, postId).getUrl();
        boolean miniCacheExists = ApplicationLoader.getProxyCache(context).isCached(url);
        String path = ApplicationLoader.getProxyCache(context).getProxyUrl(url);
        Logger.debug(TAG, "getMiniVideoPath { id: " + postId + ", cached: " + miniCacheExists + ", local: " + FileUtils.getLocalVideo(postId));
        Publisher.getInstance(context).getTask(postId);
        return path;
    }

    // Limit 3 posts in a row per user
    public static List<Feed> limitConsecutivePosts(List<Feed> feeds) {
        List<Feed> result = com.google.common.collect.Lists.newArrayList();
        // record the creator of current post (= previous post, at the initial state)
        User user = null;
        int counter = 0;
        for (Feed feed : feeds) {
            // Clearing user to null makes the next other-user post start a new run at 1.
            if (UserUtils.isSelf(feed.source.user)) {
                user = null;
                counter = 0;
            } else if (!feed.source.user.equals(user)) {
                user = feed.source.user;
                counter = 1;
            } else if (counter < 3) {
                counter++;
            } else {
                // skip
                continue;
            }
            result.add(feed);
        }
        return result;
    }

    public static void openFeedLocation(LayerFragment fragment, String geoId) {
        // Only the first page is fetched; the first feed's geo position centres the map, and an
        // empty result opens nothing.
        Geo.fetchTagFeedsCounted(geoId, Page.of(1)).then(new ResponseHandler<List<Feed>>() {
            @Override
            public void onResult(List<Feed> response) {
                if (response.size() > 0) {
                    Feed feed = response.get(0);
                    PoiMapFragment.showPoiMap(fragment, geoId, feed.geo.getPosition(), null);
                }
            }

            @Override
            public void failWith(ResponseException e) {
                // The base handler runs first; a dialog is shown only when the error payload is an
                // ErrorResponse carrying code 34.
                super.failWith(e);
                ErrorResponse error = (ErrorResponse) e.getPayload();
                if (error != null && error.code == 34)
                    fragment.showDialog(AppDialog.create2(fragment.getContext())
                        .setMessage(R.string.feed_not_found)
                        .enableDefaultButtons());
            }
        });
    }

    public static void openPostById(LayerFragment fragment, String postId, ValueConsumer<Boolean> callback) {
        // The Feed carries only its id; FeedPostPage receives this bare feed and the callback.
        Feed feed = new Feed();
        // The id is URL-decoded first, e.g. "a%20b" becomes "a b"; URLDecoder also turns '+' into
        // a space.
        feed.source.id = URLDecoder.decode(postId);
        FeedPostPage.openFeedWithCallback(fragment, feed, callback);
    }

    // hide the image view until the sticker image has loaded or failed
    public static void loadStickerWithFade(String stickerId, ImageView imageView) {
        // INVISIBLE rather than GONE keeps the view's layout space while the image loads.
        imageView.setVisibility(View.INVISIBLE);
        loadStickerImageWithCallback(imageView.getContext(), stickerId, imageView, new LoadRequest.LoadCallback() {
            @Override
            public void onSuccess() {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void loadSticker(Context context, String stickerId, ImageView imageView) {
        loadStickerWithCallback(context, stickerId, imageView, null);
    }

    public static void loadStickerWithCallback(Context context, String stickerId, ImageView imageView, LoadRequest.LoadCallback callback) {
        // The wrapper forwards to callback only when it is non-null, so callers may pass null.
        loadStickerImageWithCallback(context, stickerId, imageView, new LoadRequest.LoadCallback() {
            @Override
            public void onSuccess() {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError();
            }
        });
    }

    public static void loadStickerImage(Context context, String stickerId, ImageView imageView) {
        loadStickerImageWithCallback(context, stickerId, imageView, null);
    }

    public static void loadStickerImageWithCallback(Context context, String stickerId, ImageView imageView, LoadRequest.LoadCallback callback) {
        // Loads from the CDN sticker URL, with the sticker's file as the local path, a transparent
        // placeholder, expire_thumb on error, and a fade-in.
        ImageLoader.with(context)
            .load(stickerUrl(context, stickerId))
            .localPath(FileUtils.getStickerFile(stickerId).getPath())
            .placeholder(android.R.color.transparent)
            .error(R.drawable.expire_thumb)
            .fade()
            .into(imageView, callback);
    }

    public static void loadVideoThumbnail(Context context, Feed feed, ImageView imageView) {
        // An attachment id starting with "post_" is used as-is, e.g. "post_42"; any other id falls
        // back to the post's source id.
        final String id = feed.attachment.id.startsWith("post_") ? feed.attachment.id : feed.source.id;
        // With an empty id the view is left unchanged.
        if (TextUtils.isEmpty(id))
            return;

        Logger.debug(TAG, "loadVideoThumbnail { att_id: " + feed.attachment.id + ", webp: " + feed.attachment.webpSupported + ", id: " + id + " }");

        // Uses the sticker thumbnail URL pattern with the chosen id and a custom target, so the
        // view is set by hand instead of through into().
        ImageLoader.with(context)
            .load(stickerThumbUrl(context, id))
            .localPath(FileUtils.getThumbnailFile(id).getPath())
            .placeholder(android.R.color.transparent)
            .error(R.drawable.expire_thumb)
            .intoTarget(new ImageTarget<Bitmap>() {
                @Override
                public void onResult(Bitmap bitmap, ImageLoader.LoadedFrom from) {
                    // Bitmaps read from disk fade in; any other source is set directly.
                    if (ImageLoader.LoadedFrom.DISK == from)
                        ImageFader.fadeInBitmap(imageView, bitmap);
                    else
                        imageView.setImageBitmap(bitmap);
                }

                @Override
                public void setPlaceholder(Drawable drawable) {
                    imageView.setImageDrawable(drawable);
                }

                @Override
                public void setError(Drawable drawable) {
                    imageView.setImageDrawable(drawable);
                }
            });
    }

    public static void loadStickerThumbnail(Context context, String stickerId, ImageView imageView) {
        loadStickerThumbnailWithCallback(context, stickerId, imageView, null);
    }

    public static void loadStickerThumbnailWithCallback(Context context, String stickerId, ImageView imageView, LoadRequest.LoadCallback callback) {
        // A null or empty id shows expire_thumb at once without starting a load, and the callback
        // is not called.
        if (!TextUtils.isEmpty(stickerId)) {
            ImageLoader.with(context)
                .load(stickerThumbUrl(context, stickerId))
                .localPath(FileUtils.getThumbnailFile(stickerId).getPath())
                .placeholder(android.R.color.transparent)
                .error(R.drawable.expire_thumb)
                .fade()
                .into(imageView, callback);
        } else {
            imageView.setImageResource(R.drawable.expire_thumb);
        }
    }

    public static ResponseHandler<List<Feed>> createFeedCallback() {
        return new ResponseHandler<List<Feed>>() {
            @Override
            public void onResult(List<Feed> response) {
                // Feeds whose attachment type is VR are removed before the handler completes with
                // the filtered list.
                complete(Stream.fromList(response).filter(feed -> isNotVr(feed)).collect(Collectors.toList()));
            }

            private boolean isNotVr(Feed feed) {
                return !Attachment.Type.isVr(feed.attachment.type);
            }
        };
    }

    public static String stickerUrl(Context context, String stickerId) {
        // E.g. host "h" and id "7" give "h/stk/7.jpg".
        return String.format("%s/stk/%s.jpg", SettingsManager.getInstance(context).getCdn().getStickerHost(), stickerId);
    }

    public static String stickerThumbUrl(Context context, String stickerId) {
        // Same pattern with a "_n" suffix, e.g. "h/stk/7_n.jpg".
        return String.format("%s/stk/%s_n.jpg", SettingsManager.getInstance(context).getCdn().getStickerHost(), stickerId);
    }

}

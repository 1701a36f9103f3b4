package com.talrato.moment.service.core;

import android.content.Context;
import android.os.HandlerThread;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.rest.api.Models;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.FeedSource;
import com.talrato.moment.rest.model.Reply;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.FavoriteApi;
import com.talrato.moment.sdk.api.FollowingApi;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.FavoriteResult;
import com.talrato.moment.sdk.callback.BooleanHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The older code's services of the process, found by context: a worker thread, the index of the
 * posts made here, the post calls and the follow calls (made on the newer sdk/api paths).
 */
public class ServiceLocator {

  private static ServiceLocator instance;

  public final HandlerThread worker = new HandlerThread("ServiceLocator");
  public final FeedIndex feedIndex = new FeedIndex();
  public final FeedManager feedManager = new FeedManager(feedIndex);
  public final FeedManager feeds = feedManager;
  /** What the services hold for the user, which a new account clears. */
  public final FeedIndex cache = feedIndex;
  public final UserCalls userApi = new UserCalls();
  public final SearchHistory searchHistory;
  public final FeedAds ads = new FeedAds();
  public final Playlist playlist = new Playlist();
  public final Relationships relationships = new Relationships();
  public final Relationships relationshipManager = relationships;
  // the older sticker market's services: its calls, purchases and the user's points
  public final StickerMarket market = new StickerMarket();
  public final StickerMarket stickers = market;
  public final MarketPurchases purchases = MarketPurchases.get();
  public final MarketPurchases purchaseManager = purchases;
  public final Wallet wallet = new Wallet();
  public final AvatarManager avatarManager = BaseManager.started(new AvatarManager(this));
  // the older studio's names for it: its avatars, and the faces they wear
  public final AvatarManager avatars = avatarManager;
  public final AvatarManager faces = avatarManager;
  /** The older Unity studio's session. */
  public final StudioState studioState = new StudioState();
  // the older sticker manager, under each name the older pages give it
  public final StickerPackageRepository stickerPackageRepository = new StickerPackageRepository();
  public final StickerPackageRepository stickerRepository = stickerPackageRepository;
  public final StickerPackageRepository stickerManager = stickerPackageRepository;
  public final StickerPackageRepository stickerStore = stickerPackageRepository;
  public final StickerPackageRepository stickerPackages = stickerPackageRepository;
  // the older notification list and profile editor's services
  public final Notifications notifications;
  public final ProfileCalls userManager;
  // the older home page's feed and its friend recommendations
  public final FeedService feedService = new FeedService();
  public final FriendRecommender friendRecommender;

  private ServiceLocator(Context context) {
    worker.start();
    notifications = new Notifications(context);
    userManager = new ProfileCalls(context);
    searchHistory = new SearchHistory(context);
    friendRecommender = new FriendRecommender(context);
  }

  public static synchronized ServiceLocator getInstance(Context context) {
    if (instance == null) instance = new ServiceLocator(context.getApplicationContext());
    return instance;
  }

  public static ServiceLocator get(Context context) { return getInstance(context); }
  public static ServiceLocator from(Context context) { return getInstance(context); }

  /** Drops the services (at shutdown); the worker stops. */
  public static synchronized void release() {
    if (instance != null) {
      instance.worker.quitSafely();
      instance.avatarManager.onStop();
      instance = null;
    }
  }

  /** Forgets what the services hold for the user (at sign-out). */
  public void clear() {
    feedIndex.clear();
    avatarManager.onClear();
  }

  /** The posts made or loaded here, by their source id. */
  public static class FeedIndex {
    private final Map<String, Feed> feeds = new ConcurrentHashMap<>();

    public void add(Feed feed) {
      feeds.put(feed.source.id, feed);
    }

    public Feed get(String id) {
      return feeds.get(id);
    }

    public void remove(String id) {
      feeds.remove(id);
    }

    public void clear() {
      feeds.clear();
    }
  }

  /** The older pages' post calls. */
  public static class FeedManager {
    private final FeedIndex index;

    FeedManager(FeedIndex index) {
      this.index = index;
    }

    /** The source of the indexed post of the id (a bare source of that id when none is). */
    public FeedSource getFeedSource(String id) {
      Feed feed = index.get(id);
      if (feed != null) return feed.source;
      FeedSource source = new FeedSource();
      source.id = id;
      return source;
    }

    public FeedSource getSource(Feed feed) {
      Feed indexed = index.get(feed.source.id);
      return indexed != null ? indexed.source : feed.source;
    }

    /** Counts a view of the post (post/add_view_count). */
    public void addView(String postId) {
      com.talrato.moment.sdk.model.feed.Feed f = new com.talrato.moment.sdk.model.feed.Feed();
      f.source.id = postId;
      PostApi.addViewCount(f);
    }

    /** Deletes the post (post/rm_p); the call answers true once it is gone. */
    public ApiCall<Boolean> delete(final Feed feed) {
      return new ApiCall<>(PostApi.deletePost(Models.toSdkFeed(feed), false).then(new ResponseHandler<Boolean>() {
        @Override
        public void onResult(Boolean deleted) {
          if (deleted) index.remove(feed.source.id);
          complete(deleted);
        }
      }));
    }

    /**
     * Likes the post or takes the like back (favorites/add or remove); the callback gets the post
     * with its new state and count, or null when the call failed.
     */
    public void setFavorite(final Feed feed, boolean favorite, final ResultCallback<Feed> callback) {
      ResponseHandler<?> call = favorite ? FavoriteApi.addFavorite(feed.source.id) : FavoriteApi.removeFavorite(feed.source.id);
      call.then(new ResponseHandler<FavoriteResult>() {
        @Override
        public void onResult(FavoriteResult result) {
          feed.source.isFavorite = result.isFavorite;
          feed.source.count.favorites = result.count;
          if (callback != null) callback.onResult(feed);
        }

        @Override
        public void failWith(ResponseException e) {
          e.printStackTrace();
          if (callback != null) callback.onResult(null);
        }
      });
    }

    /**
     * Posts the text as a reply of the user's to the post (post/add_reply); the callback gets the
     * reply once it is posted.
     */
    public void postReply(Feed feed, String text, final ResultCallback<Reply> callback) {
      com.talrato.moment.sdk.model.feed.Reply reply = new com.talrato.moment.sdk.model.feed.Reply();
      reply.comment = text;
      reply.originator = AccountStore.getCurrentUser();
      PostApi.addReply(feed.source.id, reply, null, null).then(new ResponseHandler<com.talrato.moment.sdk.model.feed.Reply>() {
        @Override
        public void onResult(com.talrato.moment.sdk.model.feed.Reply posted) {
          callback.onResult(Models.toReply(posted));
        }
      });
    }

    /** Deletes the reply from the post (post/rm_reply); the callback hears whether it went. */
    public void deleteReply(Feed feed, Reply reply, final ResultCallback<Boolean> callback) {
      com.talrato.moment.sdk.model.feed.Reply r = new com.talrato.moment.sdk.model.feed.Reply();
      r.createdAt = reply.createdAt;
      PostApi.deleteReply(Models.toSdkFeed(feed), r, null, null).then(new BooleanHandler() {
        @Override
        public void onResult(boolean deleted) {
          callback.onResult(deleted);
        }
      });
    }

    /**
     * Loads the post again (post/g_post) into the same post object; the callback gets it, or null
     * when the call failed.
     */
    public void fetchFeed(final Feed feed, final ResultCallback<Feed> callback) {
      PostApi.getPost(feed.source.id).then(new ResponseHandler<com.talrato.moment.sdk.model.feed.Feed>() {
        @Override
        public void onResult(com.talrato.moment.sdk.model.feed.Feed f) {
          Feed loaded = Models.toFeed(f);
          feed.id = loaded.id;
          feed.description = loaded.description;
          feed.createdAt = loaded.createdAt;
          feed.source = loaded.source;
          feed.hashtags = loaded.hashtags;
          feed.usertags = loaded.usertags;
          index.add(feed);
          callback.onResult(feed);
        }

        @Override
        public void failWith(ResponseException e) {
          e.printStackTrace();
          callback.onResult(null);
        }
      });
    }

    /**
     * The VR videos to show in the VR player; the newer server keeps no such list, so the call
     * fails as a request that reached no server does.
     */
    public ApiCall<List<String>> fetchVrList() {
      return ApiCall.unanswered("fetchVrList");
    }
  }

  /** The older pages' follow calls. */
  public static class Relationships {

    /**
     * Follows the user (followings/add) or stops following (followings/remove); the user's state
     * changes once the call succeeds, and the callback, if any, hears whether it did.
     */
    public void updateRelationship(User user, Relationship relationship, ResultCallback<Boolean> callback) {
      update(user, relationship, callback);
    }

    public void update(final User user, final Relationship relationship, final ResultCallback<Boolean> callback) {
      boolean follow = relationship == Relationship.FOLLOWED;
      ResponseHandler<?> call = follow ? FollowingApi.addFollowing(user.id) : FollowingApi.removeFollowing(user.id);
      call.then(new BooleanHandler() {
        @Override
        public void onResult(boolean success) {
          if (success) user.isFollowing = follow;
          if (callback != null) callback.onResult(success);
        }
      });
    }

    public void changeRelationship(User user, Relationship relationship, ResultCallback<Boolean> callback) {
      update(user, relationship, callback);
    }
  }
}

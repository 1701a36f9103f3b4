package com.talrato.moment.rest.api;

import com.talrato.moment.base.Logger;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.enums.FeedType;
import com.talrato.moment.rest.model.Attachment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.Reply;
import com.talrato.moment.rest.model.Tags;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.rest.callback.ApiCallback;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.callback.SuccessHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older pages' post calls, made on the newer post paths of sdk/api (PostApi's), with the older
 * rest models.
 */
public class FeedApi {
  private static final String TAG = "FeedApi";

  /** A new post's id, as the server gives it (post/g_id). */
  public static ApiCall<String> requestId() {
    return new ApiCall<>(PostApi.getPostId());
  }

  /**
   * Publishes the post (post/add_p) with the attachment it was given; the answer's creation time
   * is set on the post, which the call then gives back. A post whose low-quality video was not
   * made goes out the same way.
   */
  public static ApiCall<Feed> post(final Feed feed, boolean lowQualitySkipped) {
    try {
      Attachment att = feed.source.attachment;
      JSONObject params = RestApiHelper.buildRequestParams()
          .put("id", feed.id)
          .put("desc", feed.description)
          .put("coord", new JSONArray().put(feed.coordinates.latitude).put(feed.coordinates.longitude))
          .put("uids", feed.usertags.toJSON())
          .put("tags", feed.hashtags.toJSON())
          .put("att", att.toJson())
          .put("is_prv", 0)
          .put("m", "0");
      return new ApiCall<>(MomentApi.request("s2", "post/add_p").withParams(params).execute()
          .then(new ResponseHandler<JSONObject>() {
            @Override
            public void onResult(JSONObject data) throws JSONException {
              feed.source.id = feed.id;
              feed.source.createdAt = data.getLong("created_at");
              feed.createdAt = feed.source.createdAt;
              complete(feed);
            }
          }));
    } catch (JSONException e) {
      Logger.logException(e);
      return new ApiCall<>(ApiClient.error(e));
    }
  }

  /** A page of the post's replies (post/l_reply); the page moves on by the replies' times. */
  public static ApiCall<List<Reply>> getReplies(String postId, final Pagination<Long> pagination) {
    final Page<Long> page = Page.<Long>ofDirection(pagination.getSize(), false).setValue((Long) pagination.getValue());
    return new ApiCall<>(PostApi.getReplies(postId, page).then(new ResponseHandler<List<com.talrato.moment.sdk.model.feed.Reply>>() {
      @Override
      public void onResult(List<com.talrato.moment.sdk.model.feed.Reply> result) {
        List<Reply> replies = new ArrayList<>();
        for (com.talrato.moment.sdk.model.feed.Reply r : result) replies.add(Models.toReply(r));
        pagination.selectFrom(replies, reply -> reply.createdAt);
        complete(replies);
      }
    }));
  }

  /**
   * A page of the user's posts (post/g_list), all of them or, for FeedType.VR, its VR posts; the
   * newer server keeps no other post lists by type, so those fail as a request that reached no
   * server does.
   */
  public static void getFeeds(User user, final FeedType type, final Pagination<String> pagination, ApiCallback2<List<Feed>> callback) {
    if (type != FeedType.POST && type != FeedType.PUBLIC && type != FeedType.VR) {
      ApiCall.<List<Feed>>unanswered("post/g_list").enqueue(callback);
      return;
    }
    final Page<String> page = Page.<String>ofDirection(pagination.getSize(), false).setValue((String) pagination.getValue());
    PostApi.getPostList(user.id, page).then(new ResponseHandler<List<com.talrato.moment.sdk.model.feed.Feed>>() {
      @Override
      public void onResult(List<com.talrato.moment.sdk.model.feed.Feed> result) {
        List<Feed> feeds = new ArrayList<>();
        for (com.talrato.moment.sdk.model.feed.Feed f : result) {
          if (type != FeedType.VR || Attachment.Type.isVr(f.attachment.type)) feeds.add(Models.toFeed(f));
        }
        pagination.selectFrom(result, f -> f.source.id);
        complete(feeds);
      }
    }).then(callback);
  }

  /** Saves the edited text and tags of the post (post/up_p), with the tags it had before. */
  public static void update(Feed feed, Tags oldHashtags, Tags oldUsertags, ApiCallback callback) {
    try {
      JSONObject params = RestApiHelper.buildRequestParams()
          .put("id", feed.source.id)
          .put("desc", feed.description)
          .put("org_uids", oldUsertags.toJSON())
          .put("uids", feed.usertags.toJSON())
          .put("org_tags", oldHashtags.toJSON())
          .put("tags", feed.hashtags.toJSON())
          .put("att", feed.source.attachment.toJson());
      MomentApi.request("s2", "post/up_p").withParams(params).execute()
          .then(new SuccessHandler("Failed updating feed: " + feed)).then(callback);
    } catch (JSONException e) {
      Logger.logException(e);
      ApiClient.error(e).then(callback);
    }
  }

  /** Counts a view of the post (post/add_view_count), and at once in the post's own count. */
  public static void reportView(Feed feed, boolean repeated) {
    PostApi.addViewCount(Models.toSdkFeed(feed));
    feed.source.count.views += 1;
  }
}

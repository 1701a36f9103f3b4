/*
 * Wraps the post endpoints of service "s2": users who liked a post, @-mention suggestions,
 * replies, post ids, and creating, updating, listing, viewing, fetching and deleting posts. Each
 * call builds JSON parameters with RestApiHelper, sends them through MomentApi and chains
 * ResponseHandler stages that decode users, replies or Feed objects. Several stages write server
 * values such as ids and creation times back into the Feed or Reply passed in, and deleteReply
 * later identifies a reply by that stored creation time. Errors while building parameters are
 * printed or logged and turned into ApiClient error handlers, except in addViewCount, which
 * returns nothing.
 */
package com.talrato.moment.sdk.api;

import android.text.TextUtils;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.Tags;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.feed.Reply;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.json.JsonHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostApi {
    public static ResponseHandler<List<User>>
            getLikedByUsers(String postId, Page<Integer> page) {
        // Catches any Exception rather than only JSONException, so runtime errors while building
        // the request also become an ApiClient error handler.
        try {
            return MomentApi.request("s2", "post/g_colby")
                    .withParams(RestApiHelper.buildRequestParams().put("id", postId))
                    .withPage(page)
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) throws JSONException {
                            List<User> results = com.google.common.collect.Lists.newArrayList();
                            JSONArray users = data.getJSONArray("u");

                            // Each row of "u" is itself an array decoded by User.deflate;
                            // getJSONArray throws when "u" is missing, which fails this stage.
                            for (int i = 0; i < users.length(); i++) {
                                results.add(User.deflate(users.getJSONArray(i)));
                            }

                            complete(results);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Sends the keyword as "k" and decodes "u" the same way as getLikedByUsers, with the same
     * broad Exception catch.
     */
    public static ResponseHandler<List<User>> getAtRecommendations(String keyword) {
        try {
            return MomentApi.request("s2", "post/at_rcmp")
                    .withParams(RestApiHelper.buildRequestParams().put("k", keyword))
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) throws JSONException {
                            List<User> results = com.google.common.collect.Lists.newArrayList();
                            JSONArray users = data.getJSONArray("u");

                            for (int i = 0; i < users.length(); i++) {
                                results.add(User.deflate(users.getJSONArray(i)));
                            }

                            complete(results);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    public static ResponseHandler<?> addReply(String feedId, Reply reply, Tags hashtags, Tags usertags) {
        try {
            // Hashtags and user tags are optional: a null or empty Tags leaves "t" or "u" out
            // entirely.
            JSONObject params = RestApiHelper.buildRequestParams().put("id", feedId).put("m", reply.comment);
            if (hashtags != null && !hashtags.isEmpty()) {
                params.put("t", hashtags.toJSONArray());
            }
            if (usertags != null && !usertags.isEmpty()) {
                params.put("u", usertags.toJSONArray());
            }
            return MomentApi.request("s2", "post/add_reply")
                    .withParams(params)
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) {
                            // The Reply passed in gets the server's "cAt" (0 when absent) and is
                            // then completed; deleteReply sends this same createdAt as "cAt" to
                            // name the reply.
                            reply.createdAt = data.optLong("cAt");
                            complete(reply);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    public static ResponseHandler<?> deleteReply(Feed feed, Reply reply, Tags hashtags, Tags usertags) {
        try {
            JSONObject params = RestApiHelper.buildRequestParams()
                                             .put("id", feed.source.id).put("cAt", reply.createdAt);
            if (hashtags != null && !hashtags.isEmpty()) {
                params.put("t", hashtags.toJSONArray());
            }
            if (usertags != null && !usertags.isEmpty()) {
                params.put("u", usertags.toJSONArray());
            }
            return MomentApi.request("s2", "post/rm_reply")
                    .withParams(params)
                    .execute()
                    .then(new SuccessHandler("Failed deleting reply: " + feed.source.id + ":" + reply));
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    public static ResponseHandler<?> getReplies(String postId, final Page<Long> page) {
        try {
            return MomentApi.request("s2", "post/l_reply")
                    .withParams(RestApiHelper.buildRequestParams().put("id", postId))
                    .withPage(page)
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) throws JSONException {
                            // Replies are mapped from "d" through toReply, and the page then
                            // receives them keyed by each reply's createdAt.
                            List<Reply> results = JsonHelper.mapJsonArray(data.getJSONArray("d"), this::toReply);
                            page.select(results, reply -> reply.createdAt);
                            complete(results);
                        }

                        private Reply toReply(JSONObject json) {
                            return new Reply().fromJSONObject(json);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    public static ResponseHandler<String> getPostId() {
        return MomentApi.request("s2", "post/g_id")
                .execute()
                .then(new ResponseHandler<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data) {
                        // optString yields "" when "id" is absent, which the length check below
                        // catches.
                        StringBuilder builder = new StringBuilder(data.optString("id"));
                        // For example "p12345" becomes "p1234~"; when the id is empty, complete is
                        // not called in this stage.
                        if (builder.length() > 0) {
                            // replace the last char of the post id with '~'.
                            builder.setCharAt(builder.length() - 1, '~');
                            complete(builder.toString());
                        }
                    }
                });
    }

    public static ResponseHandler<?> addPost(final Feed feed, String source, String cmpId, int usrCount, LatLng at) {
        try {
            // Base params come from buildRequestParamsAt(at), while "coord" is read separately
            // from the app context; "is_prv" is always 0, and "m" is "1" only when source is
            // exactly "camera", so any other value, null included, gives "0".
            JSONObject params = RestApiHelper.buildRequestParamsAt(at)
                    .put("id", feed.id)
                    .put("desc", feed.description)
                    .put("coord", RestApiHelper.getCoordinates(ApplicationLoader.appContext).toJSONArray())
                    .put("uids", feed.usertags.toJSONArray())
                    .put("tags", feed.hashtags.toJSONArray())
                    .put("att", feed.attachment.toJSONObject())
                    .put("is_prv", 0)
                    .put("srmId", feed.showroomId)
                    .put("m", "camera".equals(source) ? "1" : "0")
                    .put("plcId", feed.geo.place.id);
            
            // popUsrCnt is sent only when positive and cmpId only when non-empty; zero, negative,
            // null or "" leave them out.
            if (usrCount > 0) {
                params.put("popUsrCnt", usrCount);
            }
            if (!TextUtils.isEmpty(cmpId)) {
                params.put("cmpId", cmpId);
            }

            return MomentApi.request("s2", "post/add_p")
                    .withParams(params)
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) throws JSONException {
                            // The source id becomes the locally chosen feed.id and createdAt comes
                            // from "created_at"; getLong throws when that key is missing, so the
                            // stage fails instead of completing with a zero time.
                            feed.source.id = feed.id;
                            feed.source.createdAt = data.getLong("created_at");
                            complete(feed);
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(e);
            return ApiClient.error(e);
        }
    }

    public static ResponseHandler<?> updatePost(Feed feed, Tags originalHashtags, Tags originalUsertags) {
        try {
            // Sends the original and current tag lists side by side; originalHashtags and
            // originalUsertags must be non-null, because toJSONArray is called on them directly
            // and only JSONException is caught.
            JSONObject params = RestApiHelper.buildRequestParams()
                    .put("id", feed.source.id)
                    .put("desc", feed.description)
                    .put("org_uids", originalUsertags.toJSONArray())
                    .put("uids", feed.usertags.toJSONArray())
                    .put("org_tags", originalHashtags.toJSONArray())
                    .put("tags", feed.hashtags.toJSONArray())
                    .put("att", feed.attachment.toJSONObject())
                    .put("plcId", feed.geo.place.id);

            return MomentApi.request("s2", "post/up_p")
                    .withParams(params)
                    .execute()
                    .then(new SuccessHandler("Failed updating feed: " + feed));
        } catch (JSONException e) {
            Logger.logException(e);
            return ApiClient.error(e);
        }
    }


    public static ResponseHandler<?> getPostList(String userId, final Page<String> page) {
        try {
            return MomentApi.request("s2", "post/g_list")
                    .withParams(RestApiHelper.buildRequestParams().put("u", userId).put("t", "1"))
                    .withPage(page)
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) throws JSONException {
                            complete(JsonHelper.mapJsonArray(data.getJSONArray("p"), Feed::deflate));
                        }
                    })
			        .then(FeedUtils.createFeedCallback());
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    public static void addViewCount(Feed feed) {
        try {
            // The local view count is raised before the params are built, so it stays raised even
            // when building them throws; the result of send() is not used, so no outcome reaches
            // the caller.
            feed.stats.views += 1;

            MomentApi.request("s2", "post/add_view_count")
                     .withParams(RestApiHelper.buildRequestParams().put("id", feed.source.id))
                     .send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ResponseHandler<?> getPost(String postId) {
        try {
            return MomentApi.request("s2", "post/g_post")
                    .withParams(RestApiHelper.buildRequestParams().put("id", postId))
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) throws JSONException {
                        // Only the first element of "p" is decoded; an empty array makes
                        // getJSONObject throw, which fails this stage.
                        complete(Feed.deflate(data.getJSONArray("p").getJSONObject(0)));
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(e);
            return ApiClient.error(e);
        }
    }

    public static ResponseHandler<?> deletePost(Feed feed, boolean isReplyRemoved) {
        try {
            return MomentApi.request("s2", "post/rm_p")
                    .withParams(RestApiHelper.buildRequestParams().put("id", feed.source.id).put("force", isReplyRemoved))
                    .execute()
                    .then(new SuccessHandler("Failed deleting feed: " + feed.id));
        } catch (JSONException e) {
            Logger.logException(e);
            return ApiClient.error(e);
        }
    }
}

/*
 * Each call here turns the older arguments into a newer sdk/api request, then chains a
 * ResponseHandler that converts the newer models into the older rest models and hands the list to
 * complete, all wrapped in an ApiCall for the older callback. No state is shared between calls,
 * and they may be made in any order.
 */
package com.talrato.moment.rest.api;

import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.enums.TagCategory;
import com.talrato.moment.rest.model.MatchedUser;
import com.talrato.moment.rest.model.TagCount;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.DiscoverApi;
import com.talrato.moment.sdk.api.FollowingApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.story.StreamlineUserStory;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older pages' searches for people and tags, and the matching of friends, on the newer paths
 * of sdk/api. Each search gives one page of the pagination's size.
 */
public class FriendMatchApi {

  /**
   * Only the pagination's size is read, never its value, so every search asks for the first page
   * and the pagination is not moved on.
   */
  private static Page<Integer> firstPage(Pagination<?> pagination) {
    return Page.of(pagination.getSize());
  }

  /** The signed-in user's followings that match the query (followings/sh). */
  public static ApiCall<List<User>> search(String query, Pagination<?> pagination) {
    // The search is limited to the signed-in user's followings, whose id AccountStore supplies at
    // the time of the call.
    return new ApiCall<>(FollowingApi.searchFollowings(AccountStore.getCurrentUserId(), query, firstPage(pagination))
        .then(new ResponseHandler<List<com.talrato.moment.sdk.model.User>>() {
          @Override
          public void onResult(List<com.talrato.moment.sdk.model.User> users) {
            List<User> list = new ArrayList<>();
            for (com.talrato.moment.sdk.model.User u : users) list.add(Models.toUser(u));
            complete(list);
          }
        }));
  }

  /** The users whose name matches the query (discover/sh_usr). */
  public static ApiCall<List<User>> searchUsers(String query, Pagination<?> pagination) {
    return new ApiCall<>(DiscoverApi.searchUserStories(query, firstPage(pagination))
        .then(new ResponseHandler<List<StreamlineUserStory>>() {
          @Override
          public void onResult(List<StreamlineUserStory> stories) {
            List<User> list = new ArrayList<>();
            // Stories without a user are skipped, so the list can hold fewer users than the page
            // size asked for.
            for (StreamlineUserStory s : stories) if (s.user != null) list.add(Models.toUser(s.user));
            complete(list);
          }
        }));
  }

  /** The tags that match the text (discover/s_tp2); the newer path gives no counts. */
  public static ApiCall<List<TagCount>> searchTags(final TagCategory category, String tag) {
    // The page size is fixed at 30 whatever the caller wants, and the category is never sent to
    // the server.
    return new ApiCall<>(DiscoverApi.searchTopics(tag, Page.of(30)).then(new ResponseHandler<List<String>>() {
      @Override
      public void onResult(List<String> tags) {
        List<TagCount> list = new ArrayList<>();
        for (String t : tags) {
          TagCount c = new TagCount();
          // The caller's category is stamped on every tag, since the newer answer carries none;
          // the count keeps its default.
          c.category = category;
          c.tag = t;
          list.add(c);
        }
        complete(list);
      }
    }));
  }

  /** The users that the ids (phone numbers, emails, Facebook ids) belong to (users/match). */
  public static ApiCall<List<MatchedUser>> matchFriends(Map<MatchedUser.Provider, Collection<String>> ids) {
    Map<com.talrato.moment.sdk.model.MatchedUser.Provider, Collection<String>> data = new HashMap<>();
    for (Map.Entry<MatchedUser.Provider, Collection<String>> e : ids.entrySet()) {
      // Providers are matched by enum name, so valueOf throws IllegalArgumentException if the
      // newer enum has no constant of the same name.
      data.put(com.talrato.moment.sdk.model.MatchedUser.Provider.valueOf(e.getKey().name()), e.getValue());
    }
    return new ApiCall<>(UserApi.matchUsers(data).then(new ResponseHandler<Pair<List<com.talrato.moment.sdk.model.MatchedUser>, ?>>() {
      @Override
      public void onResult(Pair<List<com.talrato.moment.sdk.model.MatchedUser>, ?> result) {
        List<MatchedUser> list = new ArrayList<>();
        // Only the pair's first element, the matched users, is read.
        for (com.talrato.moment.sdk.model.MatchedUser m : result.first) {
          MatchedUser u = new MatchedUser();
          User user = Models.toUser(m);
          // Only id, uid, name and isFollowing are copied from the converted user.
          u.id = user.id;
          u.uid = user.uid;
          u.name = user.name;
          u.isFollowing = user.isFollowing;
          // The pair is set only when the newer match names a provider; it holds the provider and
          // the id that matched.
          if (m.provider != null) u.pair = new Pair<>(MatchedUser.Provider.valueOf(m.provider.name()), m.source);
          list.add(u);
        }
        complete(list);
      }
    }));
  }
}

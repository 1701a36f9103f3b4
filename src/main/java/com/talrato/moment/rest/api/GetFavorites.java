package com.talrato.moment.rest.api;

import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.User;

import java.util.List;

/**
 * The older member list's users that favorited a post; the newer server keeps no such list, so
 * the call fails as a request that reached no server does.
 */
public class GetFavorites {

  public static ApiCall<List<User>> request(String postId, Pagination pagination) {
    return ApiCall.unanswered("post/g_favorites");
  }
}

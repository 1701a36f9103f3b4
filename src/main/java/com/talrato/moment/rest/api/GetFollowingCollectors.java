package com.talrato.moment.rest.api;

import com.talrato.moment.rest.model.User;

import java.util.List;

/**
 * The older member list's followings that collected a post; the newer server keeps no such list,
 * so the call fails as a request that reached no server does.
 */
public class GetFollowingCollectors {

  public static ApiCall<List<User>> request(String postId) {
    return ApiCall.unanswered("post/g_following_collectors");
  }
}

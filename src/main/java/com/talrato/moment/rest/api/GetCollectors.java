package com.talrato.moment.rest.api;

import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.sdk.api.PostApi;

import java.util.List;

/** The older member list's users that collected a post (post/g_colby), a page at a time. */
public class GetCollectors {

  public static ApiCall<List<User>> request(String postId, Pagination pagination) {
    return GetFollowers.users(PostApi.getLikedByUsers(postId, GetFollowers.page(pagination)), pagination);
  }
}

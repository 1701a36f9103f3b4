package com.talrato.moment.rest.api;

import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.sdk.api.FollowingApi;

import java.util.List;

/** The older member list's users that a user follows (followings/g_list), a page at a time. */
public class GetFollowings {

  public static ApiCall<List<User>> request(String userId, Pagination pagination) {
    return GetFollowers.users(FollowingApi.getFollowings(userId, GetFollowers.page(pagination)), pagination);
  }
}

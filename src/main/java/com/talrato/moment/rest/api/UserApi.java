package com.talrato.moment.rest.api;

import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.User;

import java.util.List;

/** The older share-target picker's user calls. */
public class UserApi {

  /** A page of the user's followers (followers/g_list). */
  public static ApiCall<List<User>> getFollowers(String userId, Pagination<String> pagination) {
    return GetFollowers.request(userId, pagination);
  }
}

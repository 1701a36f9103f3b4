package com.talrato.moment.rest.api;

import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.Group;

/**
 * The older member list's group of a post shared with a group; the newer server keeps no groups,
 * so the call fails as a request that reached no server does.
 */
public class GetGroupMembers {

  public static ApiCall<Group> request(String postId, Pagination pagination) {
    return ApiCall.unanswered("group/g_members");
  }
}

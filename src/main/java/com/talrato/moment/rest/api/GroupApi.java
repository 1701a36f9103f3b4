package com.talrato.moment.rest.api;

import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.Group;

import java.util.List;

/**
 * The older share-target picker's groups of the user; the newer server keeps no groups, so the
 * call fails as a request that reached no server does.
 */
public class GroupApi {

  public static ApiCall<List<Group>> getGroups(Pagination<String> pagination) {
    return ApiCall.unanswered("group/g_list");
  }
}

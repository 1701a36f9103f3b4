package com.talrato.moment.rest.api;

import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.FollowerApi;

import java.util.ArrayList;
import java.util.List;

/** The older member list's followers of a user (followers/g_list), a page at a time. */
public class GetFollowers {

  public static ApiCall<List<User>> request(String userId, Pagination pagination) {
    return users(FollowerApi.getFollowers(userId, page(pagination)), pagination);
  }

  /** The newer page that the older pagination stands for: its value is the number of users had so far. */
  static Page<Integer> page(Pagination pagination) {
    Object offset = pagination.getValue();
    return Page.<Integer>of(pagination.getSize()).setValue(offset instanceof Integer ? (Integer) offset : 0);
  }

  /** The newer call's users in the older model; the pagination moves on past them. */
  static ApiCall<List<User>> users(ResponseHandler<?> call, final Pagination pagination) {
    return new ApiCall<>(call.then(new ResponseHandler<List<com.talrato.moment.sdk.model.User>>() {
      @Override
      public void onResult(List<com.talrato.moment.sdk.model.User> result) {
        List<User> users = new ArrayList<>();
        for (com.talrato.moment.sdk.model.User u : result) users.add(Models.toUser(u));
        Object offset = pagination.getValue();
        final int next = (offset instanceof Integer ? (Integer) offset : 0) + users.size();
        pagination.selectFrom(users, user -> next);
        complete(users);
      }
    }));
  }
}

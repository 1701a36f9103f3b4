package com.talrato.moment.rest.api;

import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.RecommendUser;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.UserApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The older pages' friend calls, on the newer users paths of sdk/api (UserApi's).
 */
public class FriendRecommendApi {

  /** Stores the user's Facebook id (users/update). */
  public static ApiCall<Object> sendFacebookId(String facebookId) {
    return new ApiCall<>(UserApi.updateFacebookId(facebookId));
  }

  /** Whether the user id is free to take (users/s_uid); a taken one fails the call. */
  public static ApiCall<Boolean> checkUserId(String uid) {
    return new ApiCall<>(UserApi.verifyUid(uid));
  }

  /**
   * The users suggested to the signed-in user (users/g_sug). The newer path gives them in one
   * list, so the pagination is not moved on.
   */
  public static ApiCall<List<RecommendUser>> recommend(Pagination<?> pagination) {
    return new ApiCall<>(UserApi.getSuggestedUsers(AccountStore.getCurrentUserId()).then(new ResponseHandler<List<com.talrato.moment.sdk.model.User>>() {
      @Override
      public void onResult(List<com.talrato.moment.sdk.model.User> users) {
        List<RecommendUser> list = new ArrayList<>();
        for (com.talrato.moment.sdk.model.User u : users) {
          RecommendUser r = new RecommendUser();
          r.user = Models.toUser(u);
          list.add(r);
        }
        complete(list);
      }
    }));
  }

  public static ApiCall<List<RecommendUser>> list(Pagination<?> pagination) { return recommend(pagination); }
  public static ApiCall<List<RecommendUser>> queryRecommends(Pagination<?> pagination) { return recommend(pagination); }
}

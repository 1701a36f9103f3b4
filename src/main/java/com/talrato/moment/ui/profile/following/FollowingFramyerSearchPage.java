/*
 * Supplies the inherited search page with its loader, which passes the initial query, the current
 * query and the paginator to the followings search call of the API.
 */
package com.talrato.moment.ui.profile.following;

import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.FollowingApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.FramyerSearchPage;

import java.util.List;

public class FollowingFramyerSearchPage extends FramyerSearchPage {

    private static final String TAG = "c";

    @Override
    public ResponseHandler<List<User>> createLoader(Page<Integer> paginator) {
        return FollowingApi.searchFollowings(initialQuery, currentQuery, paginator);
    }
}

/*
 * Searches one user's followers by reusing FramyerSearchPage's search screen and supplying only
 * its loader, which passes initialQuery, currentQuery and the requested page to
 * FollowerApi.searchFollowers.
 */
package com.talrato.moment.ui.profile.followers;

import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.FollowerApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.FramyerSearchPage;

import java.util.List;

public class FollowerSearchPage extends FramyerSearchPage {

    private static final String tag = "a";

    public FollowerSearchPage() {
    }

    @Override
    public ResponseHandler<List<User>> createLoader(Page<Integer> page) {
        return FollowerApi.searchFollowers(initialQuery, currentQuery, page);
    }
}

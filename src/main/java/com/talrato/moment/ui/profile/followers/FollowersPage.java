/*
 * Lists a user's followers in a paged relationship screen. open packs a title and the wrapped user
 * into the arguments, onCreate unwraps that user, and createLoader fetches each page for the
 * user's id. When the user is the viewer, a search menu item opens FollowerSearchPage with the id
 * under "data".
 */
package com.talrato.moment.ui.profile.followers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.FollowerApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.common.RelationshipPage;
import com.talrato.moment.util.UserUtils;

import java.util.List;

import org.parceler.Parcels;

public class FollowersPage extends RelationshipPage<Integer> {

    private static final String tag = "b";
    protected User user;

    public FollowersPage() {
    }

    /**
     * The user is stored wrapped by Parcels.wrap under "user". onCreate unwraps it with
     * Parcels.unwrap under the same key, so the two must stay in step.
     */
    public static void open(LayerFragment fragment, User user) {
        Bundle bundle = new Bundle();
        bundle.putString("title", fragment.getString(R.string.followers));
        bundle.putParcelable("user", Parcels.wrap(user));
        fragment.startFragment(new FollowersPage(), bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // The search item is added with this fragment's hashCode as its group id, so items from
        // any other group go to super.
        if (menuitem.getGroupId() != hashCode())
            return super.onOptionsItemSelected(menuitem);
        Bundle bundle = new Bundle();
        bundle.putString("data", user.id);
        startFragment(new FollowerSearchPage(), bundle);
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments must hold "user", which open supplies; starting the page another way
        // leaves them without it.
        user = (User) Parcels.unwrap(getArguments().getParcelable("user"));
    }

    @Override
    public ResponseHandler<List<User>> createLoader(Page<Integer> page) {
        // Depends on onCreate having set user before the first page is requested.
        return FollowerApi.getFollowers(user.id, page);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        super.onCreateOptionsMenu(menu, menuinflater);
        // The search action is added only when isSelf(user).
        if (UserUtils.isSelf(user))
            menu.add(hashCode(), 0, 0, R.string.search).setIcon(R.drawable.search_icon_navi).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onFragmentCreated(View view, Bundle bundle) {
        super.onFragmentCreated(view, bundle);
        setScreenName("Profile_Followers");
    }
}

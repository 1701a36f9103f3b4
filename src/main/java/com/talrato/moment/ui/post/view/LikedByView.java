/*
 * Shows the users who liked a post in a paged list below a header that closes the panel when
 * tapped. prepare builds the adapter and onViewInflated wires it and the swipe container. The
 * swipe container's load listener is the only caller of loadLikedUsers, which fetches the next
 * page with one shared pager and appends the result. While attached, a local broadcast receiver
 * keeps each listed user's follow state in step with relationship changes made elsewhere.
 */
package com.talrato.moment.ui.post.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.FavoriteApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.common.UserAdapter;
import com.talrato.moment.ui.post.widget.PostInfoHeaderView;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.google.common.collect.Lists;

import org.parceler.Parcels;

import java.util.List;

public class LikedByView extends PostInfoView {

  @BindView(R.id.header_view) PostInfoHeaderView headerView;
  @BindView(R.id.swipe_container) AppSwipeRefreshLayout swipeContainer;
  @BindView(R.id.listview) RecyclerView listView;

  private UserAdapter userAdapter;
  private final Page<String> pager = Page.of(30);
  /**
   * Only the first list entry equal to the broadcast user is changed, and only its isFollowing
   * flag is copied over before that row is redrawn.
   */
  private BroadcastReceiver relationshipReceiver = new BroadcastReceiver() {
    public void onReceive(final Context context, final Intent intent) {
      String action = intent.getAction();
      if ("com.talrato.moment.RelationshipUpdated".equals(action)) {
        User user = Parcels.unwrap(intent.getParcelableExtra("data"));
        for (User u : userAdapter.getItems()) {
          if (u.equals(user)) {
            u.isFollowing = user.isFollowing;
            userAdapter.updateItem(u);
            break;
          }
        }
      }
    }
  };

  @Override
  public void prepare() {
    super.prepare();

    // The adapter starts empty and has to exist before onViewInflated, which attaches it to the
    // list.
    userAdapter = new UserAdapter(getParentFragment(), Lists.newArrayList());
    userAdapter.setOnUserClickListener(user -> openProfile(user));
  }

  private void openProfile(User user) {
    ProfilePage.open(getParentFragment(), user);
  }

  public LikedByView (Context context) {
    super(context);
  }

  @Override
  public int getLayoutResource() {
    return R.layout.post_liked_by_page;
  }

  @Override
  public void onViewInflated(View view) {
    super.onViewInflated(view);

    headerView.setOnClickListener(v -> onHeaderClick(v));

    listView.setLayoutManager(new LinearLayoutManager(getContext()));
    listView.setItemAnimator(new DefaultItemAnimator());
    listView.setAdapter(userAdapter);

    swipeContainer.setEnabled(false);
    swipeContainer.setOnLoadListener(() -> loadLikedUsers());
    swipeContainer.setLoading(true);
  }

  private void onHeaderClick(View view) {
    dismiss(this);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The receiver is registered on each attach and removed in onDetachedFromWindow, so follow
    // updates are applied only while the view is in a window.
    LocalBroadcasts.register(getContext(), relationshipReceiver, "com.talrato.moment.RelationshipUpdated");
    // swipeContainer is null until the layout is bound. The listener is set again here because
    // onDetachedFromWindow clears it.
    if (swipeContainer != null) {
      swipeContainer.setOnLoadListener(() -> loadLikedUsers());
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    LocalBroadcasts.unregister(getContext(), relationshipReceiver);
    swipeContainer.setOnLoadListener(null);
  }

  private void loadLikedUsers() {
    // The same pager is passed on every call, so its state carries from one request to the next.
    // feed must be set before the first load, since its source id names the post.
    FavoriteApi.getFavorites(feed.source.id, pager).then(new ResponseHandler<List<User>>() {
      @Override
      public void onResult(List<User> users) {
        // Results may arrive after the view has left the window, so UI work goes through
        // postWhenAttached.
        postWhenAttached(() -> onLoadResult(users));
      }

      private void onLoadResult(List<User> users) {
        // Further loads stay enabled only while the pager reports more pages, and new users are
        // appended to the list rather than replacing it.
        swipeContainer.setLoadEnabled(pager.hasMore());
        swipeContainer.setLoading(false);
        userAdapter.addItems(users);
      }

      @Override
      public void failWith(ResponseException e) {
        Logger.logException(e);
        postWhenAttached(() -> swipeContainer.setLoading(false));

        // The cast expects the payload to be an ErrorResponse or null.
        ErrorResponse error = (ErrorResponse) e.getPayload();
        if (error != null && error.code == 30) {    // 30 => post not found
          // Other error codes only stop the spinner and log. This one is sent to local receivers
          // with the post id under "data".
          LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.PostNotFound").putExtra("data", feed.source.id));
        }
      }
    });
  }
}

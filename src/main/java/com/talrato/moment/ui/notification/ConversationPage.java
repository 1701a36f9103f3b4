/*
 * Shows the signed-in user's conversations, newest first, and opens chats, profiles or a delete
 * confirmation from row actions. The adapter is made in onCreate. The list and empty-state view
 * are wired once the fragment's view exists, and loadContent then fills rows from the locally held
 * conversations and marks all messages read. Whenever rows change, the code calls
 * emptyView.refresh, which re-checks adapter emptiness. While the page is started, a local
 * broadcast triggers a reload. Deletion goes through a confirm dialog, an asynchronous service
 * call and a UI-thread callback that removes the row.
 */
package com.talrato.moment.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.message.UserMessageState;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.messsage.MessagePage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.WarningView;
import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;

public class ConversationPage extends LayerFragment implements AppSwipeRefreshLayout.OnLoadListener {

  private static final String TAG = "ConversationPage";

  @BindView(R.id.listview)
  RecyclerView listView;
  
  @BindView(R.id.swipe_container)
  AppSwipeRefreshLayout swipeContainer;

  private ConversationAdapter adapter;

  WarningView emptyView;

  public static void open(LayerFragment fromFragment) {
    fromFragment.startFragment(new ConversationPage());
  }

  @Override
  public int getLayoutResId() {
    return R.layout.conversation_page;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created once per fragment instance, before any view exists; rows are filled later by
    // reloadConversations.
    adapter = new ConversationAdapter(this, Lists.newArrayList());
    adapter.setListener(new ConversationAdapter.Listener() {
      @Override
      public void onMessageClick(UserMessageState conversation) {
        MessagePage.openChat(ConversationPage.this, conversation.user);
      }

      @Override
      public void onProfileClick(User user) {
        ProfilePage.open(ConversationPage.this, user);
      }

      @Override
      public void onMessageDelete(UserMessageState conversation) {
        confirmDelete(conversation);
      }
    });
  }

  @Override
  public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);

    setScreenName("Notif_Messages");

    // The warning view decides its own visibility by calling isListEmpty, so it has to be
    // refreshed after every change to the adapter's items.
    emptyView = new WarningView(getContext())
        .setContent(R.drawable.no_message_pic, R.string.no_messages, R.string.no_messages_desc)
        .setContainer(getRootView())
        .setVisibilityCondition(() -> isListEmpty());

    listView.setLayoutManager(new LinearLayoutManager(getContext()));
    listView.setItemAnimator(new DefaultItemAnimator());
    listView.setAdapter(adapter);

    // Disabled, so pull gestures do not start onLoad, although the listener is still attached for
    // the container to call.
    swipeContainer.setEnabled(false);
    swipeContainer.setOnLoadListener(this);
  }

  private Boolean isListEmpty() {
    return adapter.isItemsEmpty();
  }

  @Override
  public void invalidateToolbar(ToolbarController tc) {
    super.invalidateToolbar(tc);
    tc.setTitle(R.string.message);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    swipeContainer.setOnLoadListener(null);
  }

  @Override
  protected void loadContent() {
    super.loadContent();
    reloadConversations();
    // reset the unread messages count
    sendLocalBroadcast(new Intent("com.talrato.moment.ResetMessagesCount"));
    ServiceManager.getInstance(getContext()).messages.markAllRead();
    setLoadCompleted(true);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only while started, so updates that arrive while stopped are missed until the
    // next reloadConversations.
    registerReceiver(updateReceiver, "com.talrato.moment.ConversationUpdated");
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver(updateReceiver);
  }

  private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      reloadConversations();
    }
  };

  private void confirmDelete(UserMessageState conversation) {
    AppDialog.create2(getContext())
        .setMessage(R.string.delete)
        .setPositiveButton(R.string.ok, (dialog, which) -> deleteConversation(conversation, dialog, which))
        .enableDefaultButtons().showSafely();
  }

  /**
   * The loading dialog stays up until the service answers. A failure only dismisses it and keeps
   * the row. A success removes just this item instead of reloading the whole list.
   */
  private void deleteConversation(UserMessageState conversation, DialogInterface dialog, int which) {
    LoadingDialog.show(getContext());
    ServiceManager.getInstance(getContext()).messages.deleteConversation(conversation)
        .then(new BooleanHandler() {
          @Override
          public void onResult(boolean success) {
            // The service callback may arrive off the main thread, and views and adapter data may
            // only be touched on it.
            runOnUiThread(() -> onDeleted(conversation, success));
          }

          private void onDeleted(UserMessageState conversation, boolean success) {
            LoadingDialog.dismiss();
            if (!success) {
              return;
            }
            adapter.removeItem(conversation);
            emptyView.refresh();
          }
        });
  }

  @Override
  public void onLoad() {
    // On success the returned list is ignored, and reloadConversations reads the service's stored
    // list instead. Both outcomes stop the loading indicator.
    ServiceManager.getInstance(getContext()).messages.refreshConversations()
        .then(new ResponseHandler<List<UserMessageState>>() {
          @Override
          public void onResult(List<UserMessageState> result) {
            runOnUiThread(() -> onLoadSucceeded());
          }

          private void onLoadSucceeded() {
            swipeContainer.setLoading(false);
            reloadConversations();
          }

          @Override
          public void failWith(ResponseException e) {
            super.failWith(e);
            runOnUiThread(() -> onLoadFailed());
          }

          private void onLoadFailed() {
            swipeContainer.setLoading(false);
            emptyView.refresh();
          }
        });
  }

  /**
   * The list is cleared and refilled in full each time, so no stale or duplicate conversation
   * survives a reload; sorting follows the add, so order never depends on what the service
   * returns.
   */
  private void reloadConversations() {
    adapter.clearItems();
    adapter.addItems(ServiceManager.getInstance(getContext()).messages.getConversations());
    adapter.sortItems((Comparator<UserMessageState>) ConversationPage::compareByTimeDesc);
    emptyView.refresh();
  }

  /**
   * Newest first: for createdAt 100 in c1 and 200 in c2, Long.compare(200, 100) returns 1, so c2
   * sorts before c1. Long.compare also avoids the overflow that subtracting two longs could cause.
   */
  private static int compareByTimeDesc(UserMessageState c1, UserMessageState c2) {
    return Long.compare(c2.message.createdAt, c1.message.createdAt);
  }

}

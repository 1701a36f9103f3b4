/*
 * Shows a one-to-one chat with a single user. It displays stored messages, refreshes them from the
 * message service, polls for new ones every 5 s while started, and sends text typed into the input
 * view. Additions and removals go through the nested MessageHandler, which is built in onCreate on
 * the main thread, keeps items sorted newest first and inserts date separators; network callbacks
 * either post to it or use runOnUiThread. The list uses a reversed layout, so adapter position 0,
 * the newest item, sits at the bottom. A hidden trigger view carries a tag, either the chat user
 * or a message, and that tag decides which context menu opens: block, notifications, resend or
 * delete.
 */
package com.talrato.moment.ui.messsage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.Action;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.callback.VoidHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.message.DomainMessage;
import com.talrato.moment.sdk.model.message.TextMessage;
import com.talrato.moment.sdk.model.message.TimestampMessage;
import com.talrato.moment.sdk.model.message.UserMessageState;
import com.talrato.moment.service.core.MessageService;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.core.TaskScheduler;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.UserInputView;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.parceler.Parcels;

public class MessagePage extends LayerFragment implements SwipeRefreshLayout.OnRefreshListener {

   private static final String TAG = MessagePage.class.getSimpleName();

   /**
    * Opens a chat page above the given fragment after a network check. If the caller is already a
    * chat page, it is closed first and its callback fragment becomes the parent. Otherwise the
    * child back stack is popped back to the entry named TAG, and flag 1 (inclusive) removes that
    * entry as well. Showing the page waits 500 ms on the fragment's handler, so the close or pop
    * runs first.
    */
   public static void openChat(LayerFragment fragment, User chatter) {
      // check network
      if (!NetworkUtils.checkNetwork(fragment.getContext())) return;

      if (fragment instanceof MessagePage) { // in messagePage now
         fragment.handleBackPress();
         fragment = fragment.getCallbackFragment();
      } else {
         fragment.getChildFragmentManager().popBackStack(TAG, 1);
      }
      final LayerFragment f = fragment;
      fragment.postToHandlerDelayed(() -> showMessagePage(f, chatter), 500);
   }

   private static void showMessagePage(LayerFragment parent, User user) {
      // The delayed post can run after the parent has been detached; in that case nothing is
      // shown.
      if (!parent.isAdded()) return;

      // show page
      TalratoActivity activity = (TalratoActivity) parent.getActivity();
      activity.hideInAppMessage();

      // The user is wrapped with Parceler under the key "user", which onCreate unwraps.
      Bundle b = new Bundle();
      b.putParcelable("user", Parcels.wrap(user));
      parent.startFragmentForResult(new MessagePage(), PRIMARY_VIEW_ID, b);
   }

   @BindView(R.id.menu_trigger) View mMenuTrigger;
   @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeContainer;
   @BindView(R.id.listview) RecyclerView mListView;
   @BindView(R.id.user_input) UserInputView mUserInputView;
   @BindView(R.id.hide_keyboard_view) View mHideKeyboardView;

   /**
    * Context-menu group ids come from this instance's hash, so this page's items can be told apart
    * by group. The message group is one higher, so the two groups never share a value.
    */
   private final int contextMenuUserGroup = hashCode();
   private final int stateNone = 0;
   private final int stateActive = 1;
   private final int stateSending = 2;
   private final int stateDone = 3;

   private final int contextMenuMessageGroup = contextMenuUserGroup + 1;
   private final int messageMenuNone = 0;
   private final int messageMenuOne = 1;

   private UserMessageState conversation;
   private MessageHandler messageHandler;
   KeyboardHelper inputController;

   /**
    * Set while a polling fetch is in flight, so an overlapping 5-second tick does not start a
    * second fetch.
    */
   private final AtomicBoolean isQuerying = new AtomicBoolean();

   /**
    * Loaded from the user settings and changed by the context-menu actions; these two flags choose
    * which block and notification items the menu shows.
    */
   private boolean notificationEnabled;
   private boolean blocked;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Every later callback reads conversation.user and messageHandler, so both must be set here
      // before the view is created.
      User user = Parcels.unwrap(getArguments().getParcelable("user"));
      conversation = ServiceManager.getInstance(getContext()).messages.getConversation(user);
      messageHandler = new MessageHandler(this);
   }

   @Override
   public void onFragmentCreated(View view, Bundle savedInstanceState) {
      super.onFragmentCreated(view, savedInstanceState);

      setScreenName("Messages_Main");

      mSwipeContainer.setOnRefreshListener(this);

      // Reverse layout with stack-from-end puts position 0 at the bottom, matching the
      // newest-first order that MessageHandler keeps.
      final LinearLayoutManager lm = new LinearLayoutManager(getContext());
      lm.setReverseLayout(true);
      lm.setStackFromEnd(true);
      mListView.setLayoutManager(lm);
      mListView.setItemAnimator(new DefaultItemAnimator());
      mListView.setAdapter(new MessageAdapter(this, Lists.newArrayList()));
      mHideKeyboardView.setOnTouchListener((v, event) -> onHideKeyboardViewTouch(v, event));
      mUserInputView.setOnInputListener((v, content) -> sendMessage(v, content));
      mUserInputView.setOnFocusChangeListener((v, hasFocus) -> updateKeyboardVisibility(v, hasFocus));

      // The settings arrive as a map. The "n" entry feeds notificationEnabled, and the "b" entry
      // sets the block state, which also locks or unlocks the input view.
      UserApi.getUserSettings(conversation.user.id).then(new ResponseHandler<Map<String, Boolean>>() {
         @Override
         public void onResult(Map<String, Boolean> result) {
            notificationEnabled = result.get("n");
            updateBlockStatus(result.get("b"));
         }
      });
   }

   private boolean onHideKeyboardViewTouch(View v, MotionEvent event) {
      // Clearing focus triggers updateKeyboardVisibility(false), which hides both the keyboard and
      // this overlay.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         mUserInputView.clearFocus();
      }
      return false; // return false so the touch is not consumed
   }

   private void sendMessage(UserInputView v, CharSequence content) {
      // Blank or whitespace-only input is ignored; otherwise the trimmed text is sent, so "  hi "
      // becomes "hi".
      if (content.toString().trim().isEmpty()) {
         return;
      }
      v.clearText();

      final MessageService messageService = ServiceManager.getInstance(getContext()).messages;
      TextMessage textMsg = new TextMessage(AccountStore.getCurrentUser(), content.toString().trim());
      // The order matters. The message is marked sending and stored, then posted as a single item
      // (code 2) so it appears at the bottom, and only then handed to the network; resendMessage
      // later redraws that same row with the result.
      textMsg.markSending();

      messageService.addMessage(conversation, textMsg); // add directly here
      messageHandler.postSentStatusUpdate(textMsg); // show it in the list
      resendMessage(textMsg); // send
   }

   private void updateKeyboardVisibility(View v, boolean hasFocus) {
      if (hasFocus) {
         scrollToLatestDelayed();
      } else {
         ViewUtils.hideKeyboard(v);
      }
      // The overlay is shown only while the input has focus, so a touch anywhere on it dismisses
      // the keyboard.
      mHideKeyboardView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
   }

   /** a static Handler class to avoid memory leak */
   private static class MessageHandler extends Handler {
      private final WeakReference<MessagePage> pageRef; /** [weak-ref] to page */
      private String newestDate;
      private String oldestDate;
      private final Comparator<DomainMessage> timeComparator = (lhs, rhs) -> compareByTime(lhs, rhs); /** sort with time */

      public MessageHandler(MessagePage page) {
         this.pageRef = new WeakReference<>(page);
      }

      /**
       * Sorts descending by createdAt, newest first. For example, times 200 and 100 sort as [200,
       * 100], so the message at 200 lands at position 0, the bottom row.
       */
      private static int compareByTime(DomainMessage lhs, DomainMessage rhs) {
         return Long.compare(rhs.createdAt, lhs.createdAt); /** sort with time */
      }

      /** post to ui to show one new message */
      public void postSentStatusUpdate(DomainMessage message) {
         this.obtainMessage(2, message).sendToTarget();
      }

      /** post to ui to sort & show refreshed messages */
      public void postNewMessages(List<DomainMessage> messages) {
         this.obtainMessage(1, messages).sendToTarget();
      }

      /** post to ui to insert & sort messages at the front */
      public void postOlderMessages(List<DomainMessage> messages) {
         this.obtainMessage(0, messages).sendToTarget();
      }

      /** post to ui to remove one message */
      public void postSingleMessage(DomainMessage message) {
         this.obtainMessage(3, message).sendToTarget();
      }

      @Override
      public void handleMessage(Message msg) {
         // Posts that arrive after the page has been garbage-collected are dropped.
         MessagePage page = pageRef.get();
         if (page == null) return;

         MessageAdapter adapter = (MessageAdapter) page.mListView.getAdapter();

         List<DomainMessage> messages;
         switch (msg.what) {
            case 0:
               messages = (List<DomainMessage>) msg.obj;
               Collections.reverse(messages);
               // The loop iterates over a copy because separators are appended to messages inside
               // it, and changing the live list during iteration would break it. The appended
               // separators reach their proper place only through the later sort.
               for (DomainMessage message : Lists.newArrayList(messages)) {
                  if (!DomainMessage.Type.TEXT.equals(message.type)) continue;
                  String messageDate = formatMessageDate(message);
                  if (!TextUtils.equals(newestDate, messageDate)) {
                     newestDate = messageDate;
                     if (oldestDate == null) oldestDate = messageDate;
                     messages.add(createDateSeparator(message));
                  }
               }
               // Captured before inserting, so the list jumps to the newest item only on the first
               // fill.
               boolean firstComeIn = adapter.isItemsEmpty();
               adapter.insertItems(0, messages);
               // Sorting after insertion puts everything, separators included, into time order,
               // whatever position each item was inserted at.
               adapter.sortItems(timeComparator);
               if (firstComeIn) page.scrollToLatestDelayed();
               break;
            case 1:
               messages = (List<DomainMessage>) msg.obj;
               Collections.reverse(messages);
               for (DomainMessage message : Lists.newArrayList(messages)) {
                  if (!DomainMessage.Type.TEXT.equals(message.type)) continue;
                  String messageDate = formatMessageDate(message);
                  if (!TextUtils.equals(newestDate, messageDate)) {
                     newestDate = messageDate;
                     if (oldestDate == null) oldestDate = messageDate;
                     messages.add(createDateSeparator(message));
                  }
               }
               firstComeIn = adapter.isItemsEmpty();
               adapter.addItems(messages);
               adapter.sortItems(timeComparator);
               if (firstComeIn) page.scrollToLatestDelayed();
               break;
            case 2:
               // A single message skips sorting. A new separator, if any, goes in at 0 and is then
               // pushed to 1 when the message is inserted, so on screen the separator sits just
               // above the message.
               DomainMessage m = (DomainMessage) msg.obj;
               String messageDate = formatMessageDate(m);
               if (!TextUtils.equals(newestDate, messageDate)) {
                  newestDate = messageDate;
                  if (oldestDate == null) oldestDate = messageDate;
                  adapter.insertItem(0 /* latest message is at the beginning*/, createDateSeparator(m));
               }
               adapter.insertItem(0, m);
               page.scrollToLatestDelayed();
               break;
            case 3:
               DomainMessage message = (DomainMessage) msg.obj;
               // Posted by removeMessage after a successful delete.
               adapter.removeItem(message);
               break;
         }
      }

      private TimestampMessage createDateSeparator(DomainMessage m) {
         // Example: a message at 5000 gets a separator at 4999. The descending sort places the
         // separator right after the message, and the reversed layout draws it just above.
         return new TimestampMessage(m.createdAt - 1); // just -1, so it is at the right position
      }

      private String formatMessageDate(DomainMessage m) {
         // Uses the default locale's date format, so any two times on the same calendar day give
         // the same string and share one separator.
         return SimpleDateFormat.getDateInstance().format(new Date(m.createdAt));
      }
   }

   @Override
   protected void loadContent() {
      super.loadContent();
      setLoadCompleted(true);

      // Stored messages are shown at once as older messages (code 0), then onRefresh fetches from
      // the service.
      final List<DomainMessage> messages = ServiceManager.getInstance(getContext()).messages.getMessages(conversation.user.id);
      messageHandler.postOlderMessages(messages);// insert the stored messages
      onRefresh(); // then refresh
   }

   @Override
   public void onFragmentVisible2() {
      super.onFragmentVisible2();
      // The service is told which conversation is on screen only while the page is visible; when
      // the page becomes invisible the value is reset to null.
      ServiceManager.getInstance(getContext()).messages.setFocusedConversation(conversation);
   }

   @Override
   public void onFragmentInvisible() {
      super.onFragmentInvisible();
      ServiceManager.getInstance(getContext()).messages.setFocusedConversation((UserMessageState) null);
   }

   @Override
   public void invalidateToolbar(ToolbarController tc) {
      super.invalidateToolbar(tc);
      tc.setTitle(conversation.user.uid);
   }

   @Override
   public void onStart() {
      super.onStart();
      // While the page is started, the keyboard starts hidden and the window resizes around it;
      // onStop switches back to adjusting nothing.
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      // The keyboard helper is built on the first start only; later starts re-add the layout
      // listener that onStop removes.
      if (null == inputController) {
         inputController = new KeyboardHelper(getActivity(), mUserInputView);
      } else {
         inputController.addLayoutListener();
      }
      // Polling runs only between onStart and onStop. The task id "polling_messages" must match
      // the one used in onStop and queryNewMessages.
      ServiceManager.getInstance(getContext()).polling.addTask(new TaskScheduler.ScheduledTask("polling_messages", 5000L, ()-> queryNewMessages()));
   }

   @Override
   public void onStop() {
      super.onStop();
      // Clearing focus first hides the keyboard through the focus listener, before the window mode
      // changes.
      mUserInputView.clearFocus();
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      inputController.removeLayoutListener();
      ServiceManager.getInstance(getContext()).polling.removeTask("polling_messages");
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      inputController.release();
   }

   @Override
   public boolean handleBackPress() {
      Logger.warn(TAG, "onBackPressed (MessagePage)");
      // The newest qualifying text message is saved as the conversation's last message before the
      // page closes.
      saveLastMessage();
      return super.handleBackPress();
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      // Adds a single settings item with group hashCode() and id 0, the same pair that
      // onOptionsItemSelected checks before opening the conversation menu.
      menu.add(this.hashCode(), 0, 0, R.string.settings).setIcon(R.drawable.option).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getGroupId() == this.hashCode() && item.getItemId() == 0) {
         showConversationMenu();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      // The trigger's tag picks the menu. For the chat user, id 0 blocks and id 1 unblocks; when
      // not blocked, id 2 (labelled on) turns notifications off and id 3 turns them on. For
      // example, blocked false with notifications on gives ids 0 and 2. For a message, id 0
      // resends and id 1 deletes.
      Object obj = v.getTag();
      if (obj instanceof User) {
         menu.add(contextMenuUserGroup, blocked ? 1 : 0, 0, blocked ? R.string.unblock : R.string.block);
         if (!blocked) {
            menu.add(contextMenuUserGroup, notificationEnabled ? 2 : 3, 0, notificationEnabled ? R.string.notification_on : R.string.notification_off);
         }
      } else if (obj instanceof DomainMessage) {
         menu.add(contextMenuMessageGroup, 0, 0, R.string.resend);
         menu.add(contextMenuMessageGroup, 1, 0, R.string.delete);
      }

      // The trigger stays unregistered between menus. It opens a menu only through
      // showConversationMenu or showMessageMenu, which register it again each time.
      unregisterForContextMenu(mMenuTrigger); // unregister immediately
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      int groupId = item.getGroupId();
      int id = item.getItemId();
      if (contextMenuUserGroup == groupId) {
         // The dialog is dismissed by the callback from createActionCallback, and the local flags
         // change only after the server accepts the update.
         LoadingDialog.show(getContext());
         String userId = conversation.user.id;
         switch (id) {
            case 0:
               UserApi.updateStatus(userId, "b", true).then(createActionCallback(() -> blockUser()));
               break;
            case 1:
               UserApi.updateStatus(userId, "b", false).then(createActionCallback(() -> unblockUser()));
               break;
            case 2:
               UserApi.updateStatus(userId, "n", false).then(createActionCallback(() -> disableNotification()));
               break;
            case 3:
               UserApi.updateStatus(userId, "n", true).then(createActionCallback(() -> enableNotification()));
               break;
         }
         return true;
      } else if (contextMenuMessageGroup == groupId) {
         // The message was stored in the trigger's tag by showMessageMenu.
         DomainMessage message = (DomainMessage) mMenuTrigger.getTag();
         switch (id) {
            case 0:
               markAsSending(message);
               break;
            case 1:
               // The row is removed only when the service reports success.
               ServiceManager.getInstance(getContext()).messages.deleteMessage(conversation, message, (success) -> removeMessage(message, success));
               break;
         }
         return true;
      }
      return super.onContextItemSelected(item);
   }

   private void unblockUser() { updateBlockStatus(false); }
   private void blockUser() { updateBlockStatus(true); }
   private void enableNotification() { notificationEnabled = true; }
   private void disableNotification() { notificationEnabled = false; }

   private void removeMessage(DomainMessage message, Boolean success) {
      if (Boolean.TRUE.equals(success)) messageHandler.postSingleMessage(message);
   }

   @Override
   public void onRefresh() {
      // The spinner is turned off on both result and failure; results go through the handler as
      // refreshed messages (code 1).
      mSwipeContainer.setRefreshing(true);
      ServiceManager.getInstance(getContext()).messages.queryMessages(conversation.user.id).then(new ResponseHandler<List<DomainMessage>>() {
         @Override
         public void onResult(final List<DomainMessage> result) {
            runOnUiThread(() -> showMessages(result));
         }

         private void showMessages(final List<DomainMessage> result) {
            mSwipeContainer.setRefreshing(false);
            messageHandler.postNewMessages(result);
         }

         @Override
         public void failWith(ResponseException err) {
            super.failWith(err);
            runOnUiThread(() -> hideRefreshing());
         }

         private void hideRefreshing() {
            mSwipeContainer.setRefreshing(false);
         }
      });
   }

   /** scroll to the latest */
   private void scrollListToLatest() {
      mListView.scrollToPosition(0);
   }

   void scrollToLatestDelayed() {
      // Position 0 holds the newest item; the scroll runs 300 ms later on the list's own queue.
      mListView.postDelayed(() -> scrollListToLatest(), 300);
   }

   private void queryNewMessages() {
      Logger.debug(TAG, "queryNewMessages ... " + isQuerying.get());

      // Returns at once if another fetch is still running. The flag is cleared on both the result
      // path and the failure path, so the next tick can query again.
      if (!isQuerying.compareAndSet(false, true)) return;
      ServiceManager.getInstance(getContext()).messages.fetchMessages(conversation.user.id).then(new ResponseHandler<List<DomainMessage>>() {
         @Override
         public void onResult(final List<DomainMessage> result) {
            isQuerying.set(false);
            // An empty result leaves the list untouched.
            if (!result.isEmpty()) {
               messageHandler.postNewMessages(result);
            }
            ServiceManager.getInstance(getContext()).polling.setPeriod("polling_messages", 5000L); // fetch ok, so reset to short span
         }

         @Override
         public void failWith(ResponseException err) {
            super.failWith(err);
            isQuerying.set(false);
            ErrorResponse errResp = (ErrorResponse) err.getPayload();
            // With no error payload, the poll period stretches from 5 s to 60 s until a fetch
            // succeeds. Error code 21 stops the polling task altogether, and any other code keeps
            // the current period.
            if (errResp == null) {
               ServiceManager.getInstance(getContext()).polling.setPeriod("polling_messages", 60000L); // prolong to long span
            } else if (21 == errResp.code) {
               ServiceManager.getInstance(getContext()).polling.stopTaskById("polling_messages");
            }
         }
      });
   }

   /**
    * Wraps an API call. On success the dialog closes and the local action runs; on failure only
    * the dialog closes, so the local flags keep their old values.
    */
   private VoidHandler createActionCallback(Action action) {
      return new VoidHandler() {
         @Override
         public void onSuccess() {
            LoadingDialog.dismiss();
            action.call();
         }

         @Override
         public void onFailure() {
            LoadingDialog.dismiss(false);
         }
      };
   }

   private void resendMessage(DomainMessage message) {
      // On success the row is updated with the message the service returns. On failure the same
      // message object is redrawn so its row shows its current state. Both updates go through
      // runOnUiThread, so the adapter is changed on the UI thread.
      ServiceManager.getInstance(getContext()).messages.sendMessage(conversation, message).then(new ResponseHandler<DomainMessage>() {
         private void updateAdapterItem(DomainMessage msg) { ((MessageAdapter) mListView.getAdapter()).updateItem(msg); }

         @Override
         public void onResult(DomainMessage msg) {
            runOnUiThread(() -> updateAdapterItem(msg));
         }

         @Override
         public void failWith(ResponseException err) {
            super.failWith(err);
            runOnUiThread(() -> refreshItem(message));
         }

         private void refreshItem(DomainMessage msg) {
            ((MessageAdapter) mListView.getAdapter()).updateItem(msg);
         }
      });
   }

   /** mark message as sending */
   private void markAsSending(DomainMessage message) {
      // Setting the state and redrawing before the resend shows the row as sending at once.
      message.sendState = DomainMessage.SendState.SEND;
      ((MessageAdapter) mListView.getAdapter()).updateItem(message);
      resendMessage(message);
   }

   /** update the conversation's last message */
   private void saveLastMessage() {
      // Items are sorted newest first, so a scan from 0 finds the newest match; separators and
      // other non-text types are skipped. The first text message whose sent flag is false or whose
      // send state is SUCCESS is stored as the last message, a "ConversationUpdated" broadcast
      // goes out, and the scan stops. If no item matches, nothing changes.
      MessageAdapter msgAdapter = (MessageAdapter) mListView.getAdapter();
      int count = msgAdapter.getItemCount();
      for (int i = 0; i < count; i++) {
         DomainMessage message = (DomainMessage) msgAdapter.getItem(i);
         if (message.type != DomainMessage.Type.TEXT) continue;
         if (!message.sent || message.sendState == DomainMessage.SendState.SUCCESS) {
            ServiceManager.getInstance(getContext()).messages.updateLastMessage(conversation, message);
            sendLocalBroadcast(new Intent("com.talrato.moment.ConversationUpdated"));
            break;
         }
      }
   }

   private void updateBlockStatus(boolean isBlocked) {
      Logger.debug(TAG, "onBlockStatusChanged: " + isBlocked);
      blocked = isBlocked;
      // Blocking forces notificationEnabled to true, and the menu then offers only unblock.
      if (blocked) notificationEnabled = true;
      // Called from network callbacks, so the view change is posted to the UI thread.
      runOnUiThread(() -> updateInputState(isBlocked));
   }

   private void updateInputState(boolean isBlocked) {
      // When blocked, the input is disabled, its text is cleared and its hint switches to the
      // blocked message.
      mUserInputView.setEnabled(!isBlocked);
      if (isBlocked) {
         mUserInputView.clearText();
         mUserInputView.setHint(R.string.user_blocked);
      } else {
         mUserInputView.setHint(R.string.write_message);
      }
   }

   /** open the menu to block or change notifications */
   public void showConversationMenu() {
      // The tag is read back in onCreateContextMenu. Registering right before opening is required
      // because that method unregisters the trigger again.
      mMenuTrigger.setTag(conversation.user);
      registerForContextMenu(mMenuTrigger);
      getActivity().openContextMenu(mMenuTrigger);
   }

   public void showMessageMenu(DomainMessage message) {
      // Tagging a message instead of the user gives the resend and delete menu.
      mMenuTrigger.setTag(message);
      registerForContextMenu(mMenuTrigger);
      getActivity().openContextMenu(mMenuTrigger);
   }

   @Override
   public int getLayoutResId() {
      return R.layout.message_page;
   }
}

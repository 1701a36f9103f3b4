/*
 * Shows the replies of one feed in a reverse-layout list, posts new replies and deletes a reply
 * through a context menu. loadReplies appends fetched replies and runs on view creation, on swipe
 * refresh and on a reconnect broadcast until the first success. Network callbacks go through
 * runWhenAdded before they touch views. openReplyMenu stores pendingReply, which
 * onCreateContextMenu and the delete path then read, so it must run before the menu opens.
 * hasNewReply records any post or delete, and onBackPressed uses it to choose the result code and
 * to decide whether to rewrite feed.replies.
 */
package com.talrato.moment.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.ClickGuard;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.api.FeedApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.Reply;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.FeedListChecker;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.TimeFormatter;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.RichTextView;
import com.talrato.moment.widget.UserInputView;
import com.talrato.moment.widget.WarningMessageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentsPage extends LayerFragment {
  public static final String TAG = CommentsPage.class.getSimpleName(); 
  /**
   * The menu item id comes from this instance's hashCode, so onContextItemSelected can tell its
   * own delete item apart from other items.
   */
  private final int deleteMenuId = hashCode();

  static class CommentAdapter extends AdaptedRecyclerView.ListAdapter<Reply, CommentAdapter.ViewHolder> {
    /**
     * A long press hands the reply to openReplyMenu and returns true, which marks the event as
     * consumed.
     */
    private final AdaptedRecyclerView.OnItemLongClickListener longClickListener = (v, pos) -> {
      ((CommentsPage) getFragment()).openReplyMenu(getItem(pos));
      return true;
    };
    
    /**
     * A tap flips showTranslation on the Reply and redraws only the tapped cell's text. Because
     * the flag lives on the model, onBindViewHolder shows the same text when the cell is rebound.
     */
    private final AdaptedRecyclerView.OnItemClickListener clickListener = (v, pos) -> {
      Reply r = getItem(pos);
      r.showTranslation = !r.showTranslation;

      RichTextView tv = (RichTextView) v.findViewById(R.id.feed_reply_textview_description);
      tv.set(r.showTranslation ? r.translation : r.comment);
    };
    
    /**
     * The listeners are fields, so every cell shares one instance instead of a new lambda on each
     * bind.
     */
    private final View.OnClickListener headshotClickListener = v -> onHeadshotClick(v); 
    
    private void onHeadshotClick(View v) {
      ProfilePage.launch((LayerFragment)getFragment(), (User) v.getTag());
    }
    
    private final RichTextView.OnTextClickListener textClickListener = (v, type, url) -> onMentionClick(v, url);
    
    private void onMentionClick(View v, String url) {
      // A link opens only when ClickGuard.canClick allows it, and onClicked is reported only after
      // an open that actually happened.
      if (ClickGuard.canClick()) {
        FeedListChecker.openLink((LayerFragment)getFragment(), url);
        ClickGuard.onClicked();
      }
    }
    
    public CommentAdapter(Fragment f, List<Reply> data) {
      super(f, data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ViewHolder vh = new ViewHolder(inflate2(parent, R.layout.post_reply_cell));
      vh.setOnItemLongClickListener(longClickListener);
      vh.setOnItemClickListener(clickListener);
      return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      Reply reply = getItem(position);
      ImageLoader2.loadHeadshot(getContext2(), reply.originator.id, holder.headshot);
      // onHeadshotClick casts this tag back to User to open the profile, so the tag must always be
      // the reply's originator.
      holder.headshot.setTag(reply.originator);
      holder.headshot.setOnClickListener(headshotClickListener);
      
      holder.name.setText(reply.originator.name);
      
      // This uses the same translation flag as clickListener, so a recycled cell keeps the text
      // the user chose.
      holder.description.set(reply.showTranslation ? reply.translation : reply.comment);
      holder.description.setOnTextClickListener(textClickListener);
      
      holder.timestamp.setText(TimeFormatter.format(getContext2(), reply.createdAt));
    }
    
    class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
      @BindView(R.id.imageview_icon) ImageView headshot;

      @BindView(R.id.feed_reply_textview_name)
      TextView name;

      @BindView(R.id.feed_reply_textview_description)
      RichTextView description;
      
      @BindView(R.id.feed_reply_textview_timestamp)
      TextView timestamp;
      
      public ViewHolder(View itemView) {
        super(itemView);
      }
    }
  }

  @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeContainer;
  @BindView(R.id.listview) RecyclerView mListView;
  @BindView(R.id.warning_message_view) WarningMessageView mWarningMessageView;
  @BindView(R.id.user_input) UserInputView mUserInputView;

  /**
   * Pages of 10. The same Pagination object is reused by every loadReplies call.
   */
  private Pagination<Long> pagination = new Pagination<>(10);
  CommentAdapter adapter;
  private Feed feed;
  /**
   * This is set by the first successful load; after that, reconnect broadcasts no longer reload
   * and the no-network warning is no longer shown.
   */
  boolean loaded;
  /**
   * This holds the reply that was long-pressed last. It is null until openReplyMenu runs, and both
   * the menu check and the delete read it.
   */
  private Reply pendingReply;
  /**
   * A post or a delete sets this, so the opener gets RESULT_OK and the changed reply list.
   */
  private boolean hasNewReply;

  // ================= View components =================
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The caller must pass the feed under "feed"; loadReplies and the menu check both read
    // feed.source.
    feed = getArguments().getParcelable("feed");
    adapter = new CommentAdapter(this, new ArrayList<>());
  }

  @Override
  protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
    inflateView(R.layout.comments_page, container, false);
    setClearOnPause(true);

    // In reverse layout, position 0 sits at the bottom. onReplyPosted inserts at 0 and scrolls
    // there, so a new reply appears at the bottom.
    LinearLayoutManager mgr = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
    mgr.setReverseLayout(true);
    mListView.setLayoutManager(mgr);
    DefaultItemAnimator animator = new DefaultItemAnimator();
    mListView.setItemAnimator(animator);
    mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity()));    
    mListView.setAdapter(adapter);

    // A pull to refresh passes its result to addAll2, which appends to the list rather than
    // replacing it.
    mSwipeContainer.setOnRefreshListener(() -> loadReplies());

    mUserInputView.setOnInputListener((v, text) -> sendComment(v, text.toString()));
  }

  // ================= Control methods =================
  
  /**
   * Send a comment to the feed
   */
  private void sendComment(UserInputView uiv, String text) {
    // When offline, only an alert is shown: nothing is sent and no loading dialog opens.
    if (NetworkUtils.isConnected(getActivity()) == false) {
      AlertBuilder.showNoConnection(getActivity());
    } else {
      LoadingDialog.show(getContext());
      // The reply callback is routed through showPostedReply, so the list is only touched while the page
      // is added.
      ServiceLocator.get(getActivity()).feedManager.postReply(feed, text, r -> showPostedReply(uiv, r));   
    }
  }
  
  /**
   * Shows the posted reply once the page is attached
   */
  private void showPostedReply(UserInputView uiv, Reply reply) {
    runWhenAdded(() -> onReplyPosted(reply, uiv));
  }

  /**
   * When reply successfully posted
   */
  private void onReplyPosted(Reply reply, UserInputView uiv) {
    LoadingDialog.dismiss();
    
    // Index 0 is the bottom of the reversed list, where the newest reply belongs.
    adapter.add(0, reply);
    
    mListView.scrollToPosition(0);
    uiv.clear();
    hasNewReply = true;
    updateEmptyMessage();
  }

  // ================= Life cycle methods =================
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // When offline, no load starts here; networkReceiver starts it after a reconnect, as long as
    // loaded is still false.
    if (NetworkUtils.isConnected(getActivity())) {
      loadReplies();
      // Posting defers the spinner to a later pass of the UI thread's queue instead of starting it
      // inside onViewCreated.
      mSwipeContainer.post(()-> showRefreshing());
    }
    
    updateNetworkWarning();
  }
  
  final void showRefreshing() {
    mSwipeContainer.setRefreshing(true);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The receiver is live only between onStart and onStop. Broadcasts that arrive while stopped
    // are missed, and onResume then checks the network state again.
    registerReceiver(networkReceiver, new String[] { "com.talrato.moment.NetworkStateChanged" });
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver(networkReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    updateEmptyMessage();
    updateNetworkWarning();
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    getToolbar().setTitle(R.string.comments).setNavigationIcon(MaterialMenuDrawable.IconState.ARROW).setNavigationOnClickListener(__ -> onBackClick(__));
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  }
  
  private void onBackClick(View v) {
    onBackPressed();
  }

  @Override
  public void onFragmentPause() {
    super.onFragmentPause();
    // The window's soft-input mode is shared with other pages, so pausing resets the ADJUST_PAN
    // mode set in onFragmentResume.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
  }
  
  @Override
  public boolean onBackPressed() {
    // The list is rewritten only after a change. feed.replies takes the adapter's items reversed
    // in place, so its order is the opposite of the adapter positions.
    if (hasNewReply) {
      feed.replies = adapter.getItems();
      Collections.reverse(feed.replies);
    }
    
    Bundle data = new Bundle();
    data.putParcelable("data", feed);
    
    // The feed travels in the data either way; only the result code shows whether replies changed.
    // Returning true consumes the back press.
    finishWithResult(hasNewReply ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    return true;
  }

  // ================= Context Menu =================
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // Delete is offered to the feed's owner, to the author of pendingReply, or to an admin.
    // pendingReply must be non-null here.
    if (UserUtils.isCurrentUser(feed.source.user) ||
        UserUtils.isCurrentUser(pendingReply.originator) || UserUtils.isAdmin()) {
      menu.add(0, deleteMenuId, 0, getString(R.string.delete));
    }
    // Registration lasts for one menu only, so plain list interactions do not open it;
    // openReplyMenu registers the list again each time.
    unregisterForContextMenu(mListView);
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean handled;
    if (item.getItemId() == deleteMenuId) {
      LoadingDialog.show(getContext());
      ServiceLocator.get(getActivity()).feedManager.deleteReply(feed, pendingReply, v -> onDeleteResult(v));
      handled = true;
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }
  
  private void onDeleteResult(Boolean success) {
    // Boolean.TRUE.equals treats a null result as failure. Both branches dismiss the dialog only
    // while the page is added.
    if (Boolean.TRUE.equals(success)) {
      runWhenAdded(() -> onReplyDeleted());
    } else {
      runWhenAdded(() -> LoadingDialog.dismiss());
    }
  }
  
  // ================= Utility methods =================
  
  /** 
   * Removes the deleted reply from the list
   */
  final void onReplyDeleted() {
    LoadingDialog.dismiss();
    adapter.remove(pendingReply);
    // A deletion also counts as a change, so onBackPressed returns the shorter list with
    // RESULT_OK.
    hasNewReply = true;
    updateEmptyMessage();
  }

  /**
   * The empty message and the no-network message share one view, and whichever update ran last
   * decides what it shows.
   */
  void updateEmptyMessage() {
    if (adapter.isEmpty2()) {
      mWarningMessageView.showMessageResource(R.string.no_comments);
    } else {
      mWarningMessageView.hide();
    }
  }

  private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast can arrive after the page is detached; its views must not be touched then.
      if (!isAdded()) return;
      
      boolean isOn = intent.getBooleanExtra("connected", false);
      // The warning is refreshed only while nothing has loaded yet, which avoids covering replies
      // already shown.
      if (adapter.isEmpty2() && !loaded) {
        updateNetworkWarning();
      }
      // A reconnect triggers a load only until the first success; after that, new data comes only
      // from a pull to refresh.
      if (isOn && !loaded) {
        mSwipeContainer.setRefreshing(true);
        loadReplies();
      }
    }
  };

  void updateNetworkWarning() {
    if (NetworkUtils.isConnected(getActivity())) {
      mWarningMessageView.hide();
    } else {
      // When offline with replies already loaded, the view is left as it is, so the list is not
      // hidden behind the warning.
      if (!loaded) {
        mWarningMessageView.showNoNetworkMessage();
      }
    }
  }

  void openReplyMenu(Reply reply) {
    pendingReply = reply;
    // The list is registered first so that openContextMenu has a menu to build.
    // onCreateContextMenu then unregisters it.
    registerForContextMenu(mListView);
    getActivity().openContextMenu(mListView);
  }

  //call webservice to get replies
  void loadReplies() {
    FeedApi.getReplies(feed.source.id, pagination)
    .enqueue(new ApiCallback2<List<Reply>>() {
      @Override
      public void onSuccess(List<Reply> result) {
        loaded = true;
        // The count is taken before the append. For example, with 10 replies shown and 10 more
        // arriving, index is 10 and the scroll target becomes the new count, 20. On the first load
        // index is 0, so the list scrolls to the bottom item.
        int index = adapter.getItemCount();
        runWhenAdded(() -> {
          adapter.addAll2(result);
          mListView.smoothScrollToPosition(index > 0 ? adapter.getItemCount() : 0);
          mSwipeContainer.setRefreshing(false);
          updateEmptyMessage();
        });        
      }

      @Override
      public void onFailure(ResponseException exception) {
        // On failure the error is logged and the spinner stops; updateNetworkWarning shows the
        // offline message only if nothing has loaded yet.
        FileLog.logError(exception);
        runWhenAdded(() -> {
          mSwipeContainer.setRefreshing(false);
          updateNetworkWarning();
          updateEmptyMessage();
        });
      }
    });
  }
}

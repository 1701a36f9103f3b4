/*
 * Shows a user's showrooms as a list and the posts of one selected showroom as a grid, swapping
 * between two swipe-refresh panes by visibility. A static open method builds the page and picks
 * the first showroom with posts; once the views are set up, reloadAll runs on the handler and
 * loads both panes. Showrooms come from one of three ProfileApi calls chosen by mode, and posts
 * arrive in chained pages up to the showroom's count, with a generation counter that drops pages
 * from a replaced chain. The mode also sets the toolbar title, whether the OK view shows, and what
 * the showroom callbacks do with the page result. A receiver registered in onAttach reloads or
 * patches both panes when showroom, post or upload broadcasts arrive.
 */
package com.talrato.moment.ui.profile.showroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FragmentUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Objects;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomPostKey;
import com.talrato.moment.sdk.model.showroom.ShowroomResult;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.common.ViewAllFramysDetailPage;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.post.gesture.PostActions;
import com.talrato.moment.ui.profile.showroom.adapter.ShowroomInfoAdapter;
import com.talrato.moment.ui.profile.showroom.adapter.ShowroomPostAdapter;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.PageTransitions;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.dialog.TextInputDialog;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Implements PostCubePresenter.ActionListener so that onAction can animate an opened post detail
 * page back onto its cell in the grid.
 */
public class ShowroomPage extends LayerFragment implements PostCubePresenter.ActionListener {
  private static final String TAG = "ShowroomPage";

  @BindView(R.id.showroom_swipe_container)    AppSwipeRefreshLayout showroomLayout;
  @BindView(R.id.showroom_listview)           RecyclerView          showroomList;

  @BindView(R.id.showroom_post_swipe_container)AppSwipeRefreshLayout  showroomPostLayout;
  @BindView(R.id.showroom_post_listview)      RecyclerView            showroomPostList;
  @BindView(R.id.delete_toast_layout)         RelativeLayout          deleteToastLayout;

  private TextView                okView;

  private ShowroomPostAdapter     postAdapter;
  private ShowroomInfoAdapter     infoAdapter;

  private User                    user;
  private List<ShowroomInfo>      infos;
  private ShowroomInfo            selectedInfo;
  private Feed                    feed;

  /**
   * Compared against 4097, 4098, 4099 and 4100 throughout; both open methods overwrite this
   * default through createPage.
   */
  private int                     mode = 4097;
  /**
   * Set while a showroom request is in flight so that a second refresh only stops the spinner;
   * cleared by both the result and the failure handler.
   */
  private boolean                 infosLoading = false;
  /**
   * Blocks a new loadPosts while a page chain runs; cleared by the first page that lands, by a
   * failure, by the end of the chain, or by a null showroom.
   */
  private boolean                 postsLoading = false;
  /**
   * Bumped by each loadPosts that starts a chain; every fetchPosts call captures it, and
   * applyFeeds ignores results whose captured value no longer matches.
   */
  private int                     postsGeneration = 0;

  /**
   * Failed publish tasks shown at the top of the grid; rebuilt on every loadPosts, and only filled
   * when the user is the signed-in one.
   */
  private List<PublishTask>       pendingTasks = Lists.newArrayList();

  /**
   * Upper limit of posts per request; a showroom with count 130 is fetched as 60, 60 and 10.
   */
  private int                     pageSize = 60;

  /**
   * Created and registered in onAttach, unregistered in onDetach; openPost also registers it for
   * showroom-change broadcasts.
   */
  private BroadcastReceiver       receiver;

  /**
   * Passed to ProfileApi.getAllShowrooms in modes 4098 and 4100; only the second open method sets
   * it.
   */
  private boolean                 showAll = true;

  /**
   * Starts the page without asking for a result and without a feed, so the feed-based actions have
   * no post to work on.
   */
  public static void open(LayerFragment fragment, String screenName, int mode, User user, List<ShowroomInfo> infos) {
    // When the network check fails the page is not opened and the caller gets nothing back.
    if (!NetworkUtils.checkNetwork(fragment.getContext()))  return;

    ShowroomPage page = createPage(mode, user, infos, null);
    page.setScreenName(screenName);
    fragment.startFragment(page, null);
  }

  /**
   * Starts the page for a result with the mode as request code, so the caller can tell which flow
   * returned a picked showroom or a cleared state.
   */
  public static void open(LayerFragment fragment, String screenName, int mode, User user, List<ShowroomInfo> infos, Feed feed, boolean showAll) {
    if (!NetworkUtils.checkNetwork(fragment.getContext()))  return;
    ShowroomPage page = createPage(mode, user, infos, feed);
    page.setScreenName(screenName);
    page.showAll = showAll;
    fragment.startFragmentForResult(page, mode, null);
  }

  /**
   * Copies the given list so that later additions by applyShowrooms and decorateInfos do not
   * change the caller's list. The first showroom whose count is above zero becomes selected, or
   * the first one if none has posts: counts [0, 0, 5] select the third entry, counts [0, 0] the
   * first, and an empty list leaves the selection null, which makes loadPosts clear the grid.
   */
  private static ShowroomPage createPage(int mode, User user, List<ShowroomInfo> infos, Feed feed) {
    ShowroomPage page = new ShowroomPage();
    page.mode = mode;
    page.user = user;
    page.infos = new ArrayList<>();
    page.infos.addAll(infos);
    page.feed = feed;

    if (page.infos.size() > 0) {
      page.selectedInfo = page.infos.get(0);
      for (int i = 0; i < page.infos.size(); ++i) {
        if (page.infos.get(i).count > 0) {
          page.selectedInfo = page.infos.get(i);
          break;
        }
      }
    }
    else {
      page.selectedInfo = null;
    }

    return page;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.showroom_page;
  }

  @Override
  public void invalidateToolbar(ToolbarController toolbar) {
    super.invalidateToolbar(toolbar);

    // Mode 4099 gets its own title, while modes 4097, 4098 and 4100 share the showrooms title; any
    // other mode keeps the title set by the base class.
    if (4097 == mode) {
      toolbar.setTitle(R.string.profile_showrooms);
    }
    else if (4098 == mode || 4100 == mode) {
      toolbar.setTitle(R.string.profile_showrooms);
    }
    else if (4099 == mode) {
      toolbar.setTitle(R.string.showroom_uncollect_from);
    }
  }

  @Override
  public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
    super.onFragmentCreated(rootView, savedInstanceState);

    setupViews();
    bindListeners();
  }

  private void setupViews() {
    // The OK view is added to the toolbar only once; later calls only restyle it, and it is
    // removed again in clearToolbarExtras when the page closes.
    if (okView == null) {
      okView = getToolbar().getRootLayout().addFreeView(new TextView(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
          new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_END});
    }
    okView.setTextSize(14);
    okView.setTextColor(-6645094);
    okView.setText(Html.fromHtml("<b>" + getString(R.string.ok) + "</b>"));
    // The OK view confirms removal of the post from the checked showrooms, so it is shown only in
    // mode 4099.
    okView.setVisibility(4099 == mode ? View.VISIBLE : View.GONE);
    getToolbar().getRootLayout().setMarginInDp(okView, 0, 0, 16, 0);

    // The post adapter starts empty and is filled by loadPosts; the info adapter starts with the
    // showrooms passed to open, which the API result later replaces.
    postAdapter = new ShowroomPostAdapter(this, Lists.newArrayList(), user);

    infoAdapter = new ShowroomInfoAdapter(this, showroomList, infos, user);

    // Pull-to-refresh is off on the post pane and on for the list pane; neither pane loads more on
    // scroll, since fetchPosts already walks every page.
    showroomPostLayout.setEnabled(false);
    showroomPostLayout.setLoadEnabled(false);
    showroomPostLayout.setOnRefreshListener(this::reloadPosts);

    showroomLayout.setEnabled(true);
    showroomLayout.setLoadEnabled(false);
    showroomLayout.setOnRefreshListener(this::reloadInfos);

    // Three columns, with adapter position 0 spanning all three; it holds the null header
    // placeholder that loadPosts inserts first.
    GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return position == 0 ? 3 : 1;
      }
    });
    showroomPostList.setLayoutManager(manager);
    showroomPostList.setItemAnimator(new DefaultItemAnimator());
    showroomPostList.addItemDecoration(new AppRecyclerView.GridSpacingDecoration(3, ViewUtils.dpToPixels(0), true, 1));
    showroomPostList.setAdapter(postAdapter);
    showroomPostList.setPadding(ViewUtils.dpToPixels(3), 0, ViewUtils.dpToPixels(3), 0);

    showroomList.setLayoutManager(new LinearLayoutManager(getContext()));
    showroomList.setItemAnimator(new DefaultItemAnimator());
    showroomList.setAdapter(infoAdapter);
    showroomList.setPadding(ViewUtils.dpToPixels(3), 0, ViewUtils.dpToPixels(3), 0);

    // Posting defers the first load until the current call returns, after the adapters and layout
    // managers are in place.
    postToHandler(this::reloadAll);
  }

  private void reloadPosts() {
    loadPosts(selectedInfo);
  }

  private void reloadInfos() {
    loadShowrooms(user, feed);
  }

  private void reloadAll() {
    loadShowrooms(user, feed);
    loadPosts(selectedInfo);
  }

  /**
   * Runs again at the end of applyShowrooms, because that step replaces infoAdapter and the new
   * adapter has no listener yet.
   */
  private void bindListeners() {
    if (okView != null) {
      okView.setOnClickListener(this::onDoneClicked);
    }
    postAdapter.setItemClickListener(this::onPostItemClicked);
    infoAdapter.setListener(new ShowroomInfoAdapter.ActionListener() {
      @Override
      public void onItemClick(int position) {
        // Tapping the showroom that is already selected only switches to the post pane, without
        // reloading posts.
        if (infoAdapter.getInfo(position).equals(selectedInfo)) {
          showroomLayout.setVisibility(View.GONE);
          showroomPostLayout.setVisibility(View.VISIBLE);
          if (4097 == mode) {
            getToolbar().setTitle(selectedInfo.getSrmN());
          }
          return;
        }
        // A different showroom becomes the selection; notifyDataSetChanged redraws the list so the
        // selection mark moves before the posts load.
        selectedInfo = infoAdapter.getInfo(position);
        infoAdapter.notifyDataSetChanged();
        loadPosts(selectedInfo);
        showroomLayout.setVisibility(View.GONE);
        showroomPostLayout.setVisibility(View.VISIBLE);
        if (4097 == mode) {
          getToolbar().setTitle(selectedInfo.getSrmN());
        }
      }

      @Override
      public void onAddClick(int position) {
        // The dialog rejects empty input and names over 40 characters; input matching an existing
        // showroom name goes to showDuplicateError instead of onAddConfirmed.
        new TextInputDialog(getContext())
          .setTitleText(getString(R.string.publish_new_showroom)).setAllowEmpty(false).setMaxLength(40)
          .setRestrictedWords(getShowroomNames()).setInputClickListener(this::onAddConfirmed)
          .setRestrictedWordsListener(this::showDuplicateError).show();
      }

      private void showDuplicateError(String inputStr) {
        // The wording depends on user.isBiz, choosing between the showroom and the album text.
        new AlertDialog.Builder(getActivity())
          .setMessage(getString(user.isBiz ? R.string.showroom_you_already_have_a_showroom_like_this :
                                             R.string.album_you_already_have_a_album_like_this))
          .setPositiveButton(R.string.ok, this::dismissAddDialog)
          .setCancelable(false)
          .create().show();
      }

      private void dismissAddDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
      }

      private void onAddConfirmed(int which, String newName) {
        // Only the positive button creates the showroom; any other button value is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE) {
          AnalyticsHelper.logEvent("Showroom", "AddNewShowroom");
          createShowroom(newName);
        }
      }

      @Override
      public void onRename(int position) {
        // The tapped showroom is stored as the selection so that onRenameConfirmed, which gets
        // only the new name, knows which entry to rename.
        selectedInfo = infoAdapter.getInfo(position);
        new TextInputDialog(getContext())
          .setTitleText(getString(R.string.rename)).setAllowEmpty(false).setMaxLength(40).setInputText(selectedInfo.getSrmN())
          .setRestrictedWords(getShowroomNames()).setInputClickListener(this::onRenameConfirmed)
          .setRestrictedWordsListener(this::showDuplicateRenameError)
          .show();
      }

      private void showDuplicateRenameError(String inputString) {
        new AlertDialog.Builder(getActivity())
          .setMessage(getString(user.isBiz ? R.string.showroom_you_already_have_a_showroom_like_this :
                                R.string.album_you_already_have_a_album_like_this))
          .setPositiveButton(R.string.ok, this::dismissRenameDialog)
          .setCancelable(false)
          .create().show();
      }

      private void dismissRenameDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
      }

      private void onRenameConfirmed(int which, String newName) {
        // Passing null visibility leaves the shown flag untouched in updateShowroom.
        if (which == DialogInterface.BUTTON_POSITIVE) {
          updateShowroom(selectedInfo, newName, null);
        }
      }

      @Override
      public void onToggleVisibility(int position) {
        // Flips the shown flag as a string: a shown showroom is sent "0", a hidden one "1", with a
        // null name so the name stays.
        selectedInfo = infoAdapter.getInfo(position);
        String showStr = selectedInfo.isShow() ? "0" : "1";
        updateShowroom(selectedInfo, null, showStr);
      }

      @Override
      public void onDelete(int position) {
        confirmDelete(infoAdapter.getInfo(position));
      }

      @Override
      public void onChanged() {
        saveOrder(null);
      }

      @Override
      public void onPreview(int position) {
        // The tapped showroom receives the page's feed; on success addFeedToShowroom closes the
        // page with the showroom name as result.
        selectedInfo = infoAdapter.getInfo(position);
        addFeedToShowroom(selectedInfo, feed);
      }

      @Override
      public void onSelect(int position) {
        List<ShowroomPostKey> selected = Lists.newArrayList();
        for (int i = 0; i < infoAdapter.getItemCount(); ++i) {
          ShowroomInfo info = infoAdapter.getInfo(i);
          if (info.local_selected) {
            selected.add(new ShowroomPostKey(info.getSrmN(), info.srmId, feed.source.id, feed.geo.place.id));
          }
        }

        okView.setTextColor(selected.isEmpty() ? -6645094 : -6595670);
      }

      @Override
      public void onReorder(int position) {
        selectedInfo = infoAdapter.getInfo(position);

        Bundle extras = new Bundle();
        extras.putParcelable("RESULT_PICKED_SHOWROOM", Parcels.wrap(selectedInfo));
        setResult(Activity.RESULT_OK, extras);

        finish2();
      }
    });
  }

  private void onDoneClicked(View view) {
    // Removes the page's feed from every checked showroom.
    removeFromShowrooms(feed);
  }

  /**
   * The position includes the header cell at 0, which openPost accounts for.
   */
  private void onPostItemClicked(View view, int position) {
    openPost(position, postAdapter.getItems());
  }

  public int getMode() {
    return mode;
  }

  /**
   * Picks the endpoint by mode: all showrooms for 4098 and 4100, the showrooms holding the feed's
   * post for 4099, and the given user's showrooms otherwise. The adapter is cleared before the
   * request, and results are applied on the UI thread.
   */
  private void loadShowrooms(User user, Feed feed) {
    // A request already in flight wins; this call only stops the spinner that the pull gesture
    // started.
    if (infosLoading) { showroomLayout.setRefreshing(false);  return; }

    infosLoading = true;

    ResponseHandler<List<ShowroomInfo>> request;
    if ((4098 == mode) || (4100 == mode)) {
      request = ProfileApi.getAllShowrooms(showAll);
    }
    else if (4099 == mode) {
      request = ProfileApi.getShowroomsByPost(feed.source.id);
    }
    else {
      request = ProfileApi.getShowrooms(user.id);
    }

    if (infoAdapter != null) {
      infoAdapter.clear();
    }

    showroomLayout.setRefreshing(true);
    request.then(new ResponseHandler<List<ShowroomInfo>>() {
      @Override
      public void onResult(List<ShowroomInfo> result) {
        infosLoading = false;
        runOnUiThread(() -> applyShowrooms(user, result));
      }

      @Override
      public void failWith(ResponseException ex) {
        super.failWith(ex);
        runOnUiThread(() -> {
          infosLoading = false;
          showroomLayout.setRefreshing(false);
        });
      }

      private void applyShowrooms(User user, List<ShowroomInfo> result) {
        // In mode 4097 for another user, only showrooms that have posts and are marked shown are
        // listed; the signed-in user and the other modes get every entry.
        if ((4097 == getMode()) && !user.isMe()) {
          for (int i = 0; i < result.size(); ++i) {
            if (result.get(i).count != 0 && result.get(i).isShow()) {
              infos.add(result.get(i));
            }
          }
        }
        else {
          // Results are appended to infos rather than replacing it, so the list passed to open and
          // any earlier entries stay in front.
          infos.addAll(result);
        }
        // A fresh adapter is built over infos and attached; bindListeners then gives it the same
        // listener the old one had.
        infoAdapter = new ShowroomInfoAdapter(ShowroomPage.this, showroomList, infos, user);
        showroomList.setAdapter(infoAdapter);

        decorateInfos();

        showroomLayout.setRefreshing(false);

        bindListeners();
      }
    });
  }

  /**
   * Marks every entry with local_type 4098 and its index as local_id. For the signed-in user in
   * modes 4097, 4098 and 4100 it inserts an add-button entry at index 0 when the first entry's
   * local_type is not 4097, then adds an empty-hint entry when the list holds only one item: no
   * showrooms gives [add, hint], while one showroom gives [add, showroom].
   */
  private void decorateInfos() {
    for (int i = 0; i < infos.size(); ++i) {
      infos.get(i).local_type = 4098;
      infos.get(i).local_id = i;
    }

    if (user.isMe()) {
      if (4097 == mode || 4098 == mode || 4100 == mode) {
        if (infos.size() == 0 || infos.get(0).local_type != 4097) {
          infos.add(0, new ShowroomInfo().createAsAddButton());
        }

        if (infos.size() == 1) {
          infos.add(new ShowroomInfo().createAsEmptyHint());
        }
      }
    }

    infoAdapter.notifyDataSetChanged();
  }

  /**
   * A null showroom clears the grid and releases the guard without any request. Otherwise the grid
   * is reset to a null header followed by matching failed tasks, and pages are then fetched from
   * offset 0.
   */
  private void loadPosts(ShowroomInfo info) {
    if (info == null) {
      postsLoading = false;
      postAdapter.clearItems();
      return;
    }

    if (postsLoading) { return; }
    postsLoading = true;
    // Starting a new generation makes pages still arriving from the previous chain get dropped in
    // applyFeeds.
    postsGeneration++;

    showroomPostLayout.setRefreshing(true);
    postAdapter.clearItems();
    postAdapter.addItem(null);    // add a null as placeholder for header item

    pendingTasks.clear();
    if (UserUtils.isSelf(user)) {
      // Each failed task's feed gets the task attached so that openPost can republish it when
      // tapped.
      pendingTasks.addAll(pendingTasksFor(info));

      for (int i = 0; i < pendingTasks.size(); ++i) {
        Feed feed = pendingTasks.get(i).feed;
        feed.failedTask = pendingTasks.get(i);
        // Each insert goes to position 1, right after the header, so the order reverses: tasks [A,
        // B] end up as [header, B, A].
        postAdapter.insertItem(1, feed);
      }
    }

    // The supplier reads info.count on each call, so a count decremented by the receiver is seen
    // later.
    postAdapter.setCountSupplier(() -> info.count);
    fetchPosts(info, 0);
  }

  /**
   * Keeps failed publisher tasks belonging to the showroom: same showroom id, any failed task when
   * the showroom type is "2", or a matching place name when the type is "1". Each match is also
   * recorded on the showroom through putFailedPost, so calling this has a side effect on info.
   */
  List<PublishTask> pendingTasksFor(ShowroomInfo info) {
    return Stream.fromList(Publisher.getInstance(getContext()).getAllTasks())
                  .filter(task ->               task.failed)    //  only show failed task
                  .filter(task -> {
                    if (TextUtils.equals(info.srmId, task.feed.showroomId)) {
                      info.putFailedPost(task);
                      return true;
                    }
                    if (TextUtils.equals(info.type, "2")) {
                      info.putFailedPost(task);
                      return true;
                    }
                    if (TextUtils.equals(info.type, "1") &&
                        TextUtils.equals(info.getSrmN(), task.feed.geo.place.name)) {
                      info.putFailedPost(task);
                      return true;
                    }
                    return false;
                  })
                  .collect(Collectors.toList());
  }

  private void fetchPosts(ShowroomInfo info, int offset) {
    // Stops the chain once the fragment is no longer attached, since the handlers below touch its
    // views.
    if (!isAdded()) { return; }
    final int generation = postsGeneration;

    // Reaching the showroom's count ends the chain and releases the spinner and the guard; a
    // showroom with count 0 ends here at once.
    if (offset >= info.count) {
      showroomPostLayout.setRefreshing(false);
      postsLoading = false;
      return;
    }

    int count = pageSize;
    // The last page is clipped to what remains: count 130 at offset 120 asks for 10.
    if (offset + count >= info.count) {
      count = info.count - offset;
    }
    final int count2 = count;
    ProfileApi.getShowroomPosts(count2, offset, user.id, info.srmId, info.type).then(new ResponseHandler<List<Feed>>() {
      @Override
      public void onResult(List<Feed> result) {
        runOnUiThread(() -> applyFeeds(result, info, offset, count2));
      }

      @Override
      public void failWith(ResponseException ex) {
        super.failWith(ex);
        runOnUiThread(() -> {
          showroomPostLayout.setRefreshing(false);
          postsLoading = false;
        });
      }

      // Appends one page, then starts the next request at curOffset + count, so pages run one
      // after another and never in parallel.
      private void applyFeeds(List<Feed> result, ShowroomInfo info, int curOffset, int count) {
        // A page of a chain that a newer loadPosts call replaced is dropped.
        if (generation != postsGeneration) { return; }
        showroomPostLayout.setRefreshing(false);
        postsLoading = false;
        postAdapter.addItems(result);

        fetchPosts(info, curOffset + count);
      }
    });
  }

  /**
   * Outside modes 4098 and 4100 a successful create only broadcasts ShowroomChanged, whose missing
   * refresh extra makes this page's receiver reload both panes. In mode 4100 the new showroom is
   * returned as the picked result; in mode 4098 the page's feed is added to it. A failed result
   * shows the server's message as a toast.
   */
  private void createShowroom(String name) {
    ProfileApi.addShowroomName(name).then(new ResponseHandler<ShowroomResult>() {
      @Override
      public void onResult(ShowroomResult result) {
        runOnUiThread(() -> applyCreateResult(result, name));
      }

      private void applyCreateResult(ShowroomResult result, String name) {
        if (result.isSuccess()) {
          if (4100 != mode && 4098 != mode) {
            sendLocalBroadcast(new Intent("com.talrato.moment.ShowroomChanged"));
          }
          else {
            ShowroomInfo item = new ShowroomInfo();
            item.local_type = 4098;
            item.srmId  = result.srmId;
            item.srmN   = name;
            if (4100 == mode) {
              Bundle extras = new Bundle();
              extras.putParcelable("RESULT_PICKED_SHOWROOM", Parcels.wrap(item));
              setResult(Activity.RESULT_OK, extras);
              finish2();
            }
            else if (4098 == mode) {
              addFeedToShowroom(item, feed);
            }
          }
        }
        else {
          ToastUtils.showToast(getContext(), result.getErrorMessage());
        }
      }
    });
  }

  /**
   * Applies the new name or visibility to the local entry and redraws it before the request, so
   * the list changes without waiting. A null argument leaves that field as it is.
   */
  private void updateShowroom(final ShowroomInfo info, String newName, String visibility) {
    if (newName != null) {
      info.srmN = newName;
    }
    if (visibility != null) {
      info.isShow = visibility;
    }
    infoAdapter.notifyInfoChanged(info);
    ProfileApi.editShowroomName(info.srmId, newName, visibility).then(new ResponseHandler<ShowroomResult>() {
      @Override
      public void onResult(ShowroomResult result) {
        runOnUiThread(() -> applyUpdate(info, result));
      }

      private void applyUpdate(ShowroomInfo info, ShowroomResult result) {
        // The broadcast goes out whether or not the server accepted the edit. Its refresh extra is
        // false, so this page's own receiver skips the reload, while action 1 and the wrapped
        // showroom reach other listeners.
        Intent intent = new Intent("com.talrato.moment.ShowroomChanged");
        intent.putExtra("refresh", false);
        intent.putExtra("BUNDLE_KEY_SHOWROOM_ACTION", 1);
        intent.putExtra("BUNDLE_KEY_SHOWROOM", Parcels.wrap(info));
        sendLocalBroadcast(intent);

        if (result.isSuccess()) {
          infoAdapter.notifyInfoChanged(info);
        }
        else {
          ToastUtils.showToast(getContext(), result.getErrorMessage());
        }
      }
    });
  }

  /**
   * Sends showroom ids in the adapter's current order; entries with no id are left out. The
   * optional callback runs on the UI thread after the server answers.
   */
  private void saveOrder(Runnable callback) {
    ProfileApi.reorderShowrooms(
      Stream.fromList(infoAdapter.getInfos())
              .map(info -> info.srmId)
              .filter(id -> !TextUtils.isEmpty(id))
              .collect(Collectors.toList())).then(
        new BooleanHandler() {
          @Override
          public void onResult(boolean value) {
            runOnUiThread(() -> invokeRunnable(callback));
          }

          private void invokeRunnable(Runnable callback) {
            if (callback != null) {
              runOnUiThread(callback);
            }
          }
        });
  }

  /**
   * Asks for confirmation first; only the yes button starts the delete request.
   */
  private void confirmDelete(final ShowroomInfo info) {
    showDialog(AppDialog.create2(getContext())
      .setTitle(R.string.showroom_delete_this_showroom)
      .setMessage(getString(R.string.showroom_deleting_a_showroom))
      .setPositiveButton(R.string.yes, (dialog, which) -> deleteShowroom(info, dialog, which))
      .setNegativeButton(R.string.no, ShowroomPage::dismissDialog)
      .enableDefaultButtons());
  }

  /**
   * The dialog closes right away, without waiting for the server. On success the ShowroomChanged
   * broadcast carries action 0 and no refresh extra, so this page's receiver also reloads both
   * panes.
   */
  private void deleteShowroom(ShowroomInfo info, DialogInterface dialog, int which) {
    ProfileApi.deleteShowroom(info.srmId).then(new BooleanHandler() {
      @Override
      public void onResult(boolean value) {
        if (value) {
          runOnUiThread(() -> applyDeleted(info));
        }
      }

      private void applyDeleted(ShowroomInfo info) {
        Intent intent = new Intent("com.talrato.moment.ShowroomChanged");
        intent.putExtra("BUNDLE_KEY_SHOWROOM_ACTION", 0);
        intent.putExtra("BUNDLE_KEY_SHOWROOM", Parcels.wrap(info));
        sendLocalBroadcast(intent);
        //  show deleted toast
        deleteToastLayout.setVisibility(View.VISIBLE);
        deleteToastLayout.startAnimation(AnimationUtils.loadAnimation(deleteToastLayout.getContext(), R.anim.slide_in_bottom));
        // The delete notice slides in and is hidden again 3000 ms later.
        postToHandlerDelayed(this::hideDeleteToast, 3000L);
      }

      private void hideDeleteToast() {
        // Returns without touching anything while the bound notice view is null.
        if (deleteToastLayout == null) { return; }
        deleteToastLayout.setVisibility(View.GONE);
        deleteToastLayout.startAnimation(AnimationUtils.loadAnimation(deleteToastLayout.getContext(), R.anim.slide_out_bottom));
      }
    });
    dialog.dismiss();
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * A missing showroom or feed closes the page with RESULT_CANCELED and sends no request.
   */
  private void addFeedToShowroom(ShowroomInfo info, final Feed feed) {
    if(info == null || feed == null) {
      finishWithResultCode(Activity.RESULT_CANCELED);
      return;
    }

    ProfileApi.addPostToShowroom(info.srmId, feed.source.id, feed.geo.place.id).then(new BooleanHandler() {
      @Override
      public void onResult(boolean value) {
        if (value) {
          // Other screens get the post id so they can refresh; the caller gets the showroom's name
          // in the result bundle.
          LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.ShowroomPostChanged")
            .putExtra("BUNDLE_KEY_POST_ID", feed.source.id));
          Bundle bundle = new Bundle();
          bundle.putString("srmN", info.getSrmN());
          finishWithResult(Activity.RESULT_OK, bundle);
        }
      }
      @Override
      public void failWith(ResponseException ex) {
        super.failWith(ex);
        // A post-not-found error closes the page as cancelled and broadcasts PostNotFound with the
        // post id; other errors leave the page open.
        if (PostActions.isPostNotFound((ErrorResponse) ex.getPayload())) {
          finishWithResultCode(Activity.RESULT_CANCELED);
          LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.PostNotFound").putExtra("data", feed.source.id));
        }
      }
    });
  }

  /**
   * Builds one key per checked showroom for the feed's post; with nothing checked it returns and
   * the page stays open.
   */
  private void removeFromShowrooms(Feed feed) {
    List<ShowroomPostKey> srmIds = Stream.fromList(infoAdapter.getInfos())
        .filter(info -> info.local_selected)
        .map(info -> new ShowroomPostKey(info.getSrmN(), info.srmId, feed.source.id, feed.geo.place.id))
        .collect(Collectors.toList());

    if (srmIds.isEmpty()) { return; }

    // The removal request is sent without waiting for its answer; the page closes and the
    // broadcast goes out right after.
    ProfileApi.removePostsFromShowroom(srmIds);

    Bundle bundle = new Bundle();
    // RESULT_CLEAR_ALL is true when the number of checked showrooms equals the adapter's item
    // count, that is every listed entry is checked.
    bundle.putBoolean("RESULT_CLEAR_ALL", srmIds.size() == infoAdapter.getItemCount());
    finishWithResult(Activity.RESULT_OK, bundle);
    LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.ShowroomPostChanged")
      .putExtra("BUNDLE_KEY_POST_ID", feed.source.id));
  }

  /**
   * Names of all listed entries, used by the add and rename dialogs to reject duplicates.
   */
  private List<String> getShowroomNames() {
    return Stream.fromList(infos).map(ShowroomInfo::getSrmN).collect(Collectors.toList());
  }

  /**
   * Saves the collect time for the selected showroom and registers the receiver for
   * ShowroomChanged. A cell holding a failed task is republished instead of opened.
   */
  public void openPost(int position, List<Feed> feeds) {
    if (selectedInfo != null) {
      MiscPrefs.getInstance(getContext()).saveShowroomCollectTime(selectedInfo);
      LocalBroadcasts.register(getContext(), receiver, "com.talrato.moment.ShowroomChanged");
    }

    Feed current = feeds.get(position);
    if (current.failedTask != null) {
      Publisher.getInstance(getContext()).publish(current.failedTask);
    }
    else {
      Bundle extras = new Bundle();
      // The detail page gets the list without the null header, so the index moves down by one:
      // grid position 3 becomes index 2.
      extras.putInt("position", position - 1); //  the first one is null

      List<Feed> result = Stream.fromList(feeds).filter(Objects::nonNull).collect(Collectors.toList());
      Page page = Page.of(result.size());
      ViewAllFramysDetailPage fragment = new ViewAllFramysDetailPage<>();
      fragment.feeds = result;
      fragment.pagination = page;
      // Every loaded feed is already handed over, so a query request only logs the paging and
      // reports completion.
      fragment.setQueryProvider((paging, key) -> logOpenPagination(fragment, paging, key));
      // Changes made in the detail page redraw the grid.
      fragment.setItemsChangedListener(this::refreshPostAdapter);
      startFragmentForResult(fragment, ViewAllFramysDetailPage.REQUEST_CODE, extras);
    }
  }

  private static void logOpenPagination(ViewAllFramysDetailPage fragment, Page paging, ValueConsumer key) {
    Logger.logDebug("[openShowroomPostVideoPage] pagination: " + paging);
    fragment.setQueryComplete();
  }

  private void refreshPostAdapter() {
    postAdapter.notifyDataSetChanged();
  }

  /**
   * Finds the post in the grid. A cell on screen gives the rectangle the detail page shrinks into;
   * an item in the adapter but not laid out is scrolled into view and retried after 100 ms; an
   * item not in the adapter closes to the page as a whole.
   */
  @Override
  public void onAction(PostCubePresenter<?, ?> presenter, String action, Bundle extras) {
    Feed feed = Parcels.unwrap(extras.getParcelable("current_item"));
    int index = postAdapter.indexOfItem(feed);
    ViewAllFramysDetailPage targetPage = (ViewAllFramysDetailPage) FragmentUtils.findFragment(getActivity(), ViewAllFramysDetailPage.TAG);
    if (index >= 0) {
      AppRecyclerView.BaseViewHolder holder = (AppRecyclerView.BaseViewHolder) showroomPostList.findViewHolderForAdapterPosition(index);
      Rect rect = new Rect();
      if (holder != null) {
        holder.itemView.getGlobalVisibleRect(rect);
        PageTransitions.closePageToRect(this, targetPage, rect, null);
      }
      else {  //  make sure this item is visible
        showroomPostList.scrollToPosition(index);
        postToHandlerDelayed(() -> closePostPageAt(index, rect, targetPage), 100L);
      }
    }
    else {
      PageTransitions.closePageToView(this, targetPage, null);
    }
  }

  /**
   * Retry after scrolling; if the cell is still not bound, the page closes to the whole view
   * instead of a rectangle.
   */
  private void closePostPageAt(int index, Rect rect, ViewAllFramysDetailPage targetPage) {
    AppRecyclerView.BaseViewHolder holder = (AppRecyclerView.BaseViewHolder) showroomPostList.findViewHolderForAdapterPosition(index);
    if (holder != null) {
      holder.itemView.getGlobalVisibleRect(rect);
      PageTransitions.closePageToRect(this, targetPage, rect, null);
    }
    else {
      PageTransitions.closePageToView(this, targetPage, null);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Built here so that it exists before the fragment's views, and registered for four actions at
    // the end of this method.
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
          case "com.talrato.moment.ShowroomChanged": {
            // Senders that leave out refresh, such as create and delete, trigger a full reload;
            // updateShowroom sends false to skip it.
            if (intent.getBooleanExtra("refresh", true)) {
              loadShowrooms(user, feed);
              loadPosts(selectedInfo);
            }
            break;
          }
          case "com.talrato.moment.ShowroomPostChanged": {
            loadPosts(selectedInfo);
            break;
          }
          case "com.talrato.moment.FeedUpdated": {
            Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
            if (feed != null) {
              // A deleted feed still in the grid lowers the selected showroom's count by one, so
              // the reload that follows requests one post fewer.
              if ("delete".equals(intent.getStringExtra("action"))) {
                for (int i = 0, cnt = postAdapter.getItemCount(); i < cnt; ++i) {
                  if (feed.equals(postAdapter.getItem(i))) {
                    --selectedInfo.count;
                    break;
                  }
                }
              }
            }
            loadPosts(selectedInfo);
            break;
          }
          case "com.talrato.moment.FeedUploading": {   //  add new uploading feed to current adapter
            PublishTask task = Parcels.unwrap(intent.getParcelableExtra("data"));
            Publisher.UploadStatus status = (Publisher.UploadStatus)intent.getSerializableExtra("status");
            // Uploads are shown only for the selected showroom, using the same three match rules
            // as pendingTasksFor, and never while the grid is empty.
            switch (status) {
              case PREPARE:
                if (postAdapter.getItems().size() == 0) { break; }// if current list is empty, do not add uploading feed
                if (TextUtils.equals(selectedInfo.srmId, task.feed.showroomId)) {
                   postAdapter.addUploadingFeed(task.feed, 0);
                }
                if (TextUtils.equals(selectedInfo.type, "2")) {
                  postAdapter.addUploadingFeed(task.feed, 0);
                }
                if (TextUtils.equals(selectedInfo.type, "1") &&
                    TextUtils.equals(selectedInfo.getSrmN(), task.feed.geo.place.name)) {
                  postAdapter.addUploadingFeed(task.feed, 0);
                }
                break;
              case UPLOADING:
                if (postAdapter.getItems().size() == 0) { break; }// if current list is empty, do not add uploading feed
                int progress = intent.getIntExtra("progress", 0);
                if (TextUtils.equals(selectedInfo.srmId, task.feed.showroomId)) {
                  // Progress is scaled by 3.6 before it reaches the adapter: 50 becomes 180 and
                  // 100 becomes 360.
                  postAdapter.addUploadingFeed(task.feed, (int)(progress * 3.6f));
                }
                if (TextUtils.equals(selectedInfo.type, "2")) {
                  postAdapter.addUploadingFeed(task.feed, (int)(progress * 3.6f));
                }
                if (TextUtils.equals(selectedInfo.type, "1") &&
                    TextUtils.equals(selectedInfo.getSrmN(), task.feed.geo.place.name)) {
                  postAdapter.addUploadingFeed(task.feed, (int)(progress * 3.6f));
                }
                break;
              // A finished upload, whether it succeeded or failed, reloads both panes so counts
              // and the failed-task list are rebuilt.
              case SUCCESS:
                loadShowrooms(user, feed);
                loadPosts(selectedInfo);
                break;
              case FAIL:
                loadShowrooms(user, feed);
                loadPosts(selectedInfo);
                break;
            }
            break;
          }
        }
      }
    };

    registerReceiver(receiver, "com.talrato.moment.ShowroomChanged",
                               "com.talrato.moment.ShowroomPostChanged",
                               "com.talrato.moment.FeedUpdated",
                               "com.talrato.moment.FeedUploading");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Unregistering first stops broadcasts from reaching a detached page; the refresh listeners
    // are then cleared to drop their references to this page.
    if (receiver != null) {
      unregisterReceiver(receiver);
    }

    showroomLayout.setOnRefreshListener(null);
    showroomLayout.setOnLoadListener(null);

    showroomPostLayout.setOnRefreshListener(null);
    showroomPostLayout.setOnLoadListener(null);
  }

  @Override
  public void finish2() {
    if (4097 == mode && showroomPostLayout.isShown()) {
      getToolbar().setTitle(R.string.profile_showrooms);
      showroomPostLayout.setVisibility(View.GONE);
      showroomLayout.setVisibility(View.VISIBLE);
    }
    else {
      if (getToolbar() != null) {
        runOnUiThread(this::clearToolbarExtras);
      }

      if (user.isMe() && 4097 == mode) {
        saveOrder(this::finishPage);
      }
      else {
        super.finish2();
      }
    }
  }

  private void clearToolbarExtras() {
    getToolbar().getRootLayout().removeView(okView);
    getToolbar().setArrowCallback(null);
  }

  /**
   * Runs after saveOrder's request answers, so the caller gets RESULT_OK only after the order has
   * been sent.
   */
  private void finishPage() {
    setResultCode(Activity.RESULT_OK);
    super.finish2();
  }
}

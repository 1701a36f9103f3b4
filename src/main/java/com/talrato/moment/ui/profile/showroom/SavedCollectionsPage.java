/*
 * Shows the current user's saved collections as a staggered two-column grid of CollectionItem
 * views or, after the toolbar toggle is tapped, as a RecyclerView list driven by
 * SavedCollectionAdapter. loadCollections fetches pages from ProfileApi into the shared showrooms
 * list, which renderItems draws and which is handed to the adapter. Every network callback moves
 * to the UI thread before it touches views. Tapping a grid item fetches its cover post and opens a
 * PostCubePresenter, and onAction later scrolls the grid so the presenter can close onto the
 * matching item. Save and unsave results are sent as local broadcasts, and the receiver registered
 * in onAttach applies such changes to both the grid and the list.
 */
package com.talrato.moment.ui.profile.showroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.profile.showroom.adapter.SavedCollectionAdapter;
import com.talrato.moment.ui.profile.showroom.view.CollectionItem;
import com.talrato.moment.ui.profile.showroom.view.ShowroomItem;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.google.common.collect.Lists;

import java.util.List;

import org.parceler.Parcels;

public class SavedCollectionsPage extends LayerFragment implements PostCubePresenter.ActionListener {
  private static final String TAG = "SavedCollectionsPage";

  /**
   * These four fields are filled by SavedCollectionsPage_ViewBinding. itemLayout holds the grid,
   * and its children are rebuilt or rebound by renderItems, while collectionsList is the list mode
   * shown in place of collectionsLayout.
   */
  @BindView(R.id.collections_layout) LinearLayout collectionsLayout;
  @BindView(R.id.collections_listview) RecyclerView collectionsList;
  @BindView(R.id.scroll_view) ScrollView scrollView;
  @BindView(R.id.item_layout) FreeLayout itemLayout;

  /**
   * Created once in setupCollectionsToggle and added to the toolbar's root layout; finish2 removes
   * it when the page closes.
   */
  private ImageView collectionsToggle;
  private User user;

  /**
   * offset advances by pageSize after each full page; setting it back to 0 makes loadCollections
   * clear everything and start over.
   */
  private int pageSize = 30;
  private int offset = 0;
  /**
   * Grows with each loaded page. When renderItems builds the grid, index i here matches child i of
   * itemLayout.
   */
  private List<ShowroomInfo> showrooms = Lists.newArrayList();
  private SavedCollectionAdapter adapter;

  /**
   * Returns without opening anything when the network check fails, and captures the current user,
   * whose id loadCollections needs.
   */
  public static void show(LayerFragment launcher) {
    if (!NetworkUtils.checkNetwork(launcher.getContext())) return;

    SavedCollectionsPage fragment = new SavedCollectionsPage();
    fragment.user = AccountStore.getCurrentUser();
    launcher.startFragment(fragment, null);
  }

  /**
   * Shows a loading dialog and fetches the collection's cover post by the id in fPst. On success
   * that post seeds the presenter; on failure the first uploading post is used instead.
   */
  public void openCollectionPosts(User user, ShowroomInfo showroom) {
    LoadingDialog.show(getContext());
    PostApi.getPost(showroom.fPst.id)
            .then(new ResponseHandler<Feed>() {
              @Override public void onResult(Feed feed) {
                runOnUiThread(() -> onFeedFetched(feed));
              }

              private void onFeedFetched(Feed feed) {
                LoadingDialog.dismiss();
                openFeedPresenter(feed);
              }

              @Override public void failWith(ResponseException e) {
                // The base handler runs first, then the fallback is scheduled on the UI thread.
                super.failWith(e);
                runOnUiThread(() -> openUploadingPost(showroom));
              }

              // Falls back to a post that is still uploading when the cover post can't be fetched
              private void openUploadingPost(ShowroomInfo showroom) {
                LoadingDialog.dismiss();
                // With no uploading post to fall back on, only a not-found dialog is shown and no
                // presenter opens.
                if (showroom.getUploadingPosts().size() == 0) {
                  showWidget(AppDialog.create2(getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
                } else {
                  openFeedPresenter(showroom.getUploadingPosts().get(0));
                }
              }

              private void openFeedPresenter(Feed feed) {
                // Only collections that are shown and hold at least one post become presenter
                // pages. This is the same filter the click handlers apply before calling here.
                List<ShowroomInfo> showroomInfos = Lists.newArrayList();
                for (int i = 0; i < showrooms.size(); i++) {
                  if (showrooms.get(i).isShow() && showrooms.get(i).count > 0) {
                    showroomInfos.add(showrooms.get(i));
                  }
                }
                PostCubePresenter presenter = PostCubeLauncher.openWithShowroomInfos(SavedCollectionsPage.this, showroomInfos, showroom);
                // Uses the same literal that onAction accepts as a type.
                presenter.getArguments().putString("view_source", "profile_showroom_info");
                presenter.getArguments().putParcelable("profile_showroom_source", Parcels.wrap(showroom));

                // Only the opened collection's page is preloaded with the fetched feed
                List<List<Feed>> pageFeeds = Lists.newArrayList();
                int size = showroomInfos.size();
                // indexOf uses equals. For 3 pages with idx 1 the list becomes [[], [feed], []].
                // If the showroom was filtered out, idx is -1 and every page stays empty.
                int idx = showroomInfos.indexOf(showroom);
                for (int i = 0; i < size; i++) {
                  pageFeeds.add(i == idx ? Lists.newArrayList(feed) : Lists.newArrayList());
                }
                FeedUtils.openPresenterWithPages(SavedCollectionsPage.this, presenter, pageFeeds);
              }
            });
  }

  @Override
  public void invalidateToolbar(ToolbarController toolbar) {
    super.invalidateToolbar(toolbar);
    toolbar.setTitle(R.string.saved_collections);
  }

  @Override public int getLayoutResId() {
    return R.layout.saved_collections_page;
  }

  /**
   * Order matters: setupCollectionsToggle creates collectionsToggle, and setupToggleClick dereferences
   * it.
   */
  @Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);
    setupCollectionsToggle();
    setupToggleClick();
  }

  /**
   * The null check means the 48dp toggle with 12dp padding is built only once. Loading still
   * starts on every call, from whatever offset is current.
   */
  private void setupCollectionsToggle() {
    if (collectionsToggle == null) {
      collectionsToggle = getToolbar().getRootLayout().addFreeView(new ImageView(getContext()),
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
              new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_END});

      collectionsToggle.setImageResource(R.drawable.navi_btn_collection_list);
      getToolbar().getRootLayout().setWidthInDp(collectionsToggle, 48);
      getToolbar().getRootLayout().setHeightInDp(collectionsToggle, 48);
      getToolbar().getRootLayout().setPaddingInDp(collectionsToggle, 12, 12, 12, 12);
    }
    loadCollections();
  }

  private void setupToggleClick() {
    collectionsToggle.setOnClickListener(this::onCollectionsToggleClick);
  }

  /**
   * Switches to list mode by hiding the toggle and the grid layout and showing the list; finish2
   * reverses this.
   */
  private void onCollectionsToggleClick(View view) {
    collectionsToggle.setVisibility(View.GONE);
    collectionsLayout.setVisibility(View.GONE);
    collectionsList.setVisibility(View.VISIBLE);

    renderItems();
  }

  private void loadCollections() {
    Logger.logDebug("[getSavedCollections] before offset -> " + offset + ", size -> " + pageSize + ", collections.size() -> " + showrooms.size());
    // An offset of 0 marks a fresh load, so the list, the grid views and any existing adapter rows
    // are cleared before the first page arrives.
    if (offset == 0) {
      showrooms.clear();
      itemLayout.removeAllViews();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    // Needs user set by show(); it pages with the current pageSize and offset.
    ProfileApi.getCollectionList(user.id, pageSize, offset)
            .then(new ResponseHandler<List<ShowroomInfo>>() {
              @Override public void onResult(List<ShowroomInfo> showrooms) {
                runOnUiThread(() -> onShowroomsLoaded(showrooms));
              }

              private void onShowroomsLoaded(List<ShowroomInfo> showrooms) {
                // local_id is the index within this page only, so each page restarts at 0; for
                // example, the second page of 30 again gets ids 0 to 29.
                for (int i = 0; i < showrooms.size(); i++) {
                  showrooms.get(i).local_type = 4098;
                  showrooms.get(i).local_id = i;
                }
                // Appends a copy of the page to the field; the parameter shadows the field, which
                // is why the qualified name is needed.
                SavedCollectionsPage.this.showrooms.addAll(Lists.newArrayList(showrooms));
                Logger.logDebug("[getSavedCollections] after offset -> " + offset + ", size -> " + pageSize + ", showrooms.size() -> " + showrooms.size() + ", collections.size() -> " + SavedCollectionsPage.this.showrooms.size());
                renderItems();
                // Creates the adapter on the first page and afterwards only notifies it, so each
                // page reaches the list.
                setupAdapter();
                // The toggle appears only in grid mode and only when at least one collection is
                // loaded.
                collectionsToggle.setVisibility(collectionsList.isShown() || isEmpty() ? View.GONE : View.VISIBLE);

                // A full page means more may follow; keep loading up to 500 collections
                if (pageSize == showrooms.size() && SavedCollectionsPage.this.showrooms.size() < 500) {
                  offset += pageSize;
                  loadCollections();
                }
              }
            });
  }

  private boolean isEmpty() {
    return showrooms.size() == 0;
  }

  /**
   * There are three cases. An empty list shows the empty view. A count equal to the child count
   * rebinds the existing items in place without rebuilding them. Any other count rebuilds the
   * whole grid.
   */
  private void renderItems() {
    Context context = getContext();
    if (showrooms.size() == 0) {
      itemLayout.removeAllViews();
      showNoCollectionView();
    } else if (showrooms.size() == itemLayout.getChildCount()) {
      for (int i = 0; i < itemLayout.getChildCount(); i++) {
        ((CollectionItem) itemLayout.getChildAt(i)).setShowroomInfo(user, showrooms.get(i));
      }
    } else {
      itemLayout.removeAllViews();
      // Staggered two-column grid: the first item is shorter, the rest stack below the item two places earlier
      for (int i = 0; i < showrooms.size(); i++) {
        CollectionItem item;
        if (i == 0) {
          // Item 0 is 240dp tall and item 1 is 288dp, placed at its end. Every later item sits
          // below the item two places before it and aligns with that item's start, so even indexes
          // form one column and odd indexes the other.
          item = itemLayout.addFreeView(new CollectionItem(context), 168, 240);
          itemLayout.setHeightInDp(item, 240);
          itemLayout.setMargin(item, 8, 0, 0, 0);
        } else if (i == 1) {
          item = itemLayout.addFreeView(new CollectionItem(context), 168, 288, itemLayout.getChildAt(i - 1), new int[]{RelativeLayout.END_OF});
          itemLayout.setHeightInDp(item, 288);
          itemLayout.setMargin(item, 8, 0, 0, 0);
        } else {
          item = itemLayout.addFreeView(new CollectionItem(context), 168, 288, itemLayout.getChildAt(i - 2), new int[]{RelativeLayout.BELOW, RelativeLayout.ALIGN_START});
          itemLayout.setHeightInDp(item, 288);
          itemLayout.setMarginInDp(item, 0, 8, 0, 0);
        }
        item.setShowroomInfo(user, showrooms.get(i));
        item.setOnShowroomClickListener(new ShowroomItem.ShowroomClickListener() {
          @Override public void onItemClick(ShowroomInfo showroomInfo) {
            // Taps on empty or hidden collections are ignored, which matches the page filter in
            // openFeedPresenter.
            if (showroomInfo.count == 0 || !showroomInfo.isShow()) return;
            openCollectionPosts(showroomInfo.getOwner(), showroomInfo);
          }

          @Override public void onMapClick(ShowroomInfo showroomInfo) {
            if (showroomInfo.count == 0 || !showroomInfo.isShow()) return;
            ShowroomMapPage.show(SavedCollectionsPage.this, showroomInfo.getOwner(), showroomInfo);
          }

          @Override public void onSaveClick(ShowroomInfo showroomInfo) {
            // Toggles the saved state: unsaved collections are saved at once, while saved ones ask
            // for confirmation first.
            if (!showroomInfo.isSave()) saveCollection(showroomInfo);
            else confirmUnsave(showroomInfo);
          }
        });
      }
    }
  }

  /**
   * The adapter is built once around the showrooms list and set up as a vertical list with 3dp
   * side padding. The listener below is reassigned on every call.
   */
  private void setupAdapter() {
    if (adapter == null) {
      adapter = new SavedCollectionAdapter(SavedCollectionsPage.this, collectionsList, showrooms, user);

      collectionsList.setLayoutManager(new LinearLayoutManager(getContext()));
      collectionsList.setItemAnimator(new DefaultItemAnimator());
      collectionsList.setAdapter(adapter);
      collectionsList.setPadding(ViewUtils.dpToPixels(3), 0, ViewUtils.dpToPixels(3), 0);
    } else {
      adapter.notifyDataSetChanged();
    }

    adapter.setListener(new SavedCollectionAdapter.Listener() {
      @Override public void onItemClicked(ShowroomInfo info) {
        if (info.count == 0 || !info.isShow()) return;
        // In list mode a tap opens SavedCollectionPostsPage rather than the post presenter.
        SavedCollectionPostsPage.launch(SavedCollectionsPage.this, "", info.getOwner(), info);
      }

      @Override public void onDataChanged() {
        // A data change in the list, such as a reorder, is sent to the server through
        // refreshSaveState.
        refreshSaveState();
      }
    });
  }

  protected void showNoCollectionView() {
    // Inflated without a parent and centred in itemLayout.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.profile_no_collection, null);
    itemLayout.addFreeView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
  }

  /**
   * Sends the adapter's current order to the server. The grid is redrawn only when the server
   * returns true and the fragment is still added.
   */
  private void refreshSaveState() {
    ProfileApi.editCollectionOrder(adapter.getShowroomInfos())
            .then(new BooleanHandler() {
              @Override public void onResult(boolean b) {
                if (!b || !isAdded()) return;
                runOnUiThread(() -> onReorderComplete());
              }

              private void onReorderComplete() {
                renderItems();
              }
            });
  }

  private void saveCollection(ShowroomInfo info) {
    ProfileApi.saveCollection(info).then(new ResponseHandler<Integer>() {
      @Override public void onResult(Integer result) {
        runOnUiThread(() -> handleSaveResult(result, info));
      }

      private void handleSaveResult(Integer result, ShowroomInfo info) {
        // A result of 0 marks the collection saved, raises its count, puts it at the top of the
        // list and broadcasts a "save". A result of -10 shows the maximum-reached message, and any
        // other result does nothing.
        if (result == 0) {
          info.isSave = true;
          info.saveCnt++;
          adapter.insertItem(0, info);
          LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.CollectionsChanged")
                  .putExtra("BUNDLE_KEY_COLLECTION_ACTION", "save")
                  .putExtra("BUNDLE_KEY_COLLECTION", Parcels.wrap(info)));
        } else if (result == -10) AppDialog.create2(getContext()).setMessage(R.string.saved_collection_reach_maximum).enableDefaultButtons().showSafely();
      }
    });
  }

  private void confirmUnsave(ShowroomInfo info) {
    // Asks before unsaving; OK runs unsaveCollection and Cancel just closes the dialog.
    showWidget(AppDialog.create2(getContext())
            .setMessage(getString(R.string.collections_unsave_collection))
            .setPositiveButton(R.string.ok, (d, w) -> unsaveCollection(info, d, w))
            .setNegativeButton(R.string.cancel, SavedCollectionsPage::dismissDialog)
            .enableDefaultButtons());
  }

  /**
   * The saved flag and count change on the callback's thread. Only the list removal and the
   * "unsave" broadcast move to the UI thread.
   */
  private void unsaveCollection(ShowroomInfo info, DialogInterface dialog, int which) {
    ProfileApi.unsaveCollection(info)
            .then(new BooleanHandler() {
              @Override public void onResult(boolean b) {
                if (b && isAdded()) {
                  info.isSave = false;
                  info.saveCnt--;
                  runOnUiThread(() -> onUnsaved(info));
                }
              }

              private void onUnsaved(ShowroomInfo info) {
                adapter.removeItem(info);
                LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.CollectionsChanged")
                        .putExtra("BUNDLE_KEY_COLLECTION_ACTION", "unsave").putExtra("BUNDLE_KEY_COLLECTION", Parcels.wrap(info)));
              }
            });
    // The dialog closes right away instead of waiting for the request to finish.
    dialog.dismiss();
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Only the "profile_showroom_info" type goes on to locate a grid item; any other type closes the
   * presenter onto the whole page view. Any exception along the way falls back to the same
   * dismissal.
   */
  @Override public void onAction(PostCubePresenter<?, ?> presenter, String type, Bundle bundle) {
    try {
      Object info = Parcels.unwrap(bundle.getParcelable("current_item"));
      Logger.debug(TAG, "onClosePresenter [" + this + "] " + type + ": " + info);

      switch (type) {
        case "profile_showroom_info":
          break;
        default:
          presenter.dismissToView(this, getView());
          Logger.warn(TAG, "onClosePresenter: cannot find any matched item: " + info);
          return;
      }

      CollectionItem item = null;
      int index = 0;
      for (int i = 0; i < itemLayout.getChildCount(); i++) {
        // Matches by equals; if several children match, the last one wins.
        if (((CollectionItem) itemLayout.getChildAt(i)).getShowroomInfo().equals(info)) {
          item = (CollectionItem) itemLayout.getChildAt(i);
          index = i;
        }
      }
      Rect rect = new Rect();
      if (item == null) {
        (getView()).getGlobalVisibleRect(rect);
        presenter.dismissToRect(this, rect);
      } else {
        // Scroll to the item's grid row, then let the presenter close onto it once laid out
        int scrollTo = (index / 2) * ViewUtils.dpToPixels(288) - ViewUtils.dpToPixels(48);
        Logger.logDebug("[SOURCE_PROFILE_SHOWROOM_INFO] scroll -> " + scrollTo);
        scrollView.setScrollY(scrollTo);
        CollectionItem target = item;
        // The 300ms delay lets the scroll settle before the item's on-screen rect is measured. The
        // 500ms refresh of every item follows after that.
        postToHandlerDelayed(() -> scrollToItem(target, rect, presenter), 300);
      }
      postToHandlerDelayed(() -> resetItemViews(), 500);
    } catch (Exception ex) {
      presenter.dismissToView(this, getView());
    }
  }

  private void scrollToItem(CollectionItem item, Rect rect, PostCubePresenter presenter) {
    item.getGlobalVisibleRect(rect);
    presenter.dismissToRect(SavedCollectionsPage.this, rect);
  }

  private void resetItemViews() {
    for (int i = 0; i < itemLayout.getChildCount(); i++) {
      ((CollectionItem) itemLayout.getChildAt(i)).refresh();
    }
  }

  private BroadcastReceiver collectionsReceiver;

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The receiver lives from onAttach until onDetach and reacts only to the CollectionsChanged
    // action.
    collectionsReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
          case "com.talrato.moment.CollectionsChanged":
            break;
          default:
            return;
        }

        // While hidden, simply reload everything from the first page
        if (!isVisible()) {
          offset = 0;
          loadCollections();
          return;
        }

        // While visible, the broadcast's save flag and count are copied into every equal entry of
        // showrooms and of the adapter. This path relies on the adapter already existing from a
        // first load.
        ShowroomInfo info = (ShowroomInfo) Parcels.unwrap(intent.getParcelableExtra("BUNDLE_KEY_COLLECTION"));
        for (int i = 0; i < showrooms.size(); i++) {
          ShowroomInfo showroomInfo = showrooms.get(i);
          if (showroomInfo.equals(info)) {
            showroomInfo.isSave = info.isSave;
            showroomInfo.saveCnt = info.saveCnt;
          }
        }
        renderItems();

        for (int i = 0; i < adapter.getItemCount(); i++) {
          ShowroomInfo showroomInfo = adapter.getShowroomInfo(i);
          if (showroomInfo.equals(info)) {
            showroomInfo.isSave = info.isSave;
            showroomInfo.saveCnt = info.saveCnt;
            adapter.updateItem(showroomInfo);
          }
        }
      }
    };
    registerReceiver(collectionsReceiver, "com.talrato.moment.CollectionsChanged");
  }

  @Override public void onDetach() {
    super.onDetach();
    if (collectionsReceiver != null) unregisterReceiver(collectionsReceiver);
  }

  @Override public void onFragmentShown() {
    super.onFragmentShown();
    // Redraws the toolbar each time the page is shown again.
    refreshToolbar();
  }

  @Override public void finish2() {
    // Back in list mode returns to the grid, shows the toggle when collections exist and sends the
    // current order; the page stays open. Otherwise the toggle added to the toolbar is removed
    // before closing.
    if (collectionsList.isShown()) {
      collectionsToggle.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
      collectionsList.setVisibility(View.GONE);
      collectionsLayout.setVisibility(View.VISIBLE);
      refreshSaveState();
    } else {
      if (getToolbar() != null) {
        getToolbar().getRootLayout().removeView(collectionsToggle);
      }
      super.finish2();
    }
  }
}

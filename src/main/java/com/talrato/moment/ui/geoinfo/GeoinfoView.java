/*
 * Shows a place's information panel as a list of rows that collapses to a short header or expands
 * to full detail, loaded in two stages from the Geo API. The static helpers find or create the
 * view with the geoinfo id, set its options and call showGeoInfo. showGeoInfo reuses a cached copy
 * or queries the mini data, and the end of the expand animation triggers the detail query. An
 * AtomicInteger load state moves from none through querying, mini and showing more to has more,
 * and each stage runs only when compareAndSet finds the stage before it. Network replies are
 * applied only when they match the place still shown, and local broadcasts patch the current place
 * and rebuild rows.
 */
package com.talrato.moment.ui.geoinfo;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.ViewFragment;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.InsightApi;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.claim.ClaimStatus;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.biz.InsightsPage;
import com.talrato.moment.ui.biz.campaign.dashboard.CampaignDashboardPage;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter.ItemId;
import com.talrato.moment.ui.geoinfo.vh.HeaderViewHolder;
import com.talrato.moment.ui.geoinfo.vh.HorizontalListViewViewHolder;
import com.talrato.moment.ui.messsage.MessagePage;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.share.LocationSharePage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.GeoFollowUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.haptic.HapticButton;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.parceler.Parcels;

/**
 * Implements the presenter's action listener so that a closing post presenter can animate back to
 * the row and item it was opened from.
 */
public class GeoinfoView extends ViewFragment implements PostCubePresenter.ActionListener {

  public static final String TAG = "GeoinfoView";

  @BindView(R.id.listview) RecyclerView listView;
  @BindView(R.id.buttons_container) ViewGroup buttonsContainer;
  @BindView(R.id.button_more) HapticButton moreButton;
  @BindView(R.id.button_home) HapticButton homeButton;

  /**
   * Built in initAnimationListeners, which runs from onViewInflated, so it is null until the
   * layout is inflated; showGeoInfo, closeNestedPages and the static helpers all read it.
   */
  public GeoinfoSlider transition;
  /**
   * Every context menu item this instance adds carries this group id, and onContextItemSelected
   * returns false for any other group, so items from other menus are left to their owners.
   */
  private final int menuGroupId = hashCode();

  /**
   * The place currently shown. Reply handlers compare against it with equals before writing, and
   * many handlers dereference its place, biz and more fields without null checks.
   */
  GeoInfo geoInfo;
  GeoinfoAdapter adapter;
  /**
   * Set by the static show helpers before showGeoInfo runs; makeMap and setMapSnapshot read it to
   * hide the map container or skip the fade-in.
   */
  boolean showMiniMap;
  boolean dismissEnabled = true;
  /**
   * Set to true only by the claimed broadcast; while true, populateDetail leaves out the gift or
   * pop-in row.
   */
  boolean claimed = false;
  private StateListener stateListener;
  private String postId;

  /**
   * Keyed by place id so that rebinding the header for the same place does not take a new
   * snapshot; on detach from the window every bitmap is recycled and the map is emptied.
   */
  private Map<String, Bitmap> snapshotCache = Maps.newHashMap(); // placeId, snapshot
  /**
   * Created in onAttachedToWindow at 340 by 112 dp and released in onDetachedFromWindow;
   * onAttached and onDetached only toggle its visibility.
   */
  private GeoInfoSnapshotMap miniMap;  // reuse the same one

  /**
   * Receives the three STATE_ values below when the slider's dismiss, collapse and expand
   * animations start and end; the static dismiss helper also sends entered collapsing.
   */
  public interface StateListener {
    void onStateEntered(GeoinfoView view, int state);
    void onStateExited(GeoinfoView view, int state);
  }

  /**
   * These values are only passed to StateListener. They are separate from the load-state constants
   * further down, even though STATE_DISMISSING and STATE_NONE are both 0.
   */
  private static final int STATE_DISMISSING = 0;
  private static final int STATE_COLLAPSING = 1;
  private static final int STATE_EXPANDING  = 2;

  public GeoinfoView(Context context) {
    super(context);
  }

  public GeoinfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GeoinfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void prepare() {
    super.prepare();

    // The adapter starts with an empty list and is created before inflation; onViewInflated
    // attaches it to the list.
    adapter = new GeoinfoAdapter(this, Lists.newArrayList());
    // Rows report taps through this callback. Each handler reads geoInfo at the moment of the tap,
    // so it acts on whichever place is shown then.
    adapter.setCallback(new GeoinfoAdapter.Callback() {

      @Override
      public void onExpandRequested() {
        transition.animateExpand();
      }

      @Override
      public void onInsightsRequested() {
        InsightsPage.openForPlace(getParentFragment(), geoInfo);
      }

      @Override
      public void onMessageRequested() {
        // The owner is fetched by uid first because MessagePage.openChat takes a User object
        // rather than a uid.
        RestApiHelper.fetchUserByUid(geoInfo.biz.uid)
            .then(new ResponseHandler<User>() {
              @Override
              public void onResult(User user) {
                MessagePage.openChat(getParentFragment(), user);
              }
            });
      }

      @Override
      public void onBusinessOwnerRequested() {
        // An insight record is written only for claimed places; the owner's profile opens in
        // either case.
        if (geoInfo.isClaimed()) {
          InsightApi.addInsightRecord(geoInfo.biz.id, "130", getPostId(),
              null, geoInfo.place.id, null);
        }

        ProfilePage.open(getParentFragment(), geoInfo.biz.uid);
      }

      @Override
      public void onClaimPlaceRequested() {
        if (!CampaignUtils.blockIfRestricted(getParentFragment())) {
          return;
        }

        // The reply can arrive while the view is detached. postWhenAttached delays the handling
        // until it is attached, so the dialogs and activities use a context that is in use.
        Geo.fetchGeoSummary(geoInfo.place.id).then(new ResponseHandler<ClaimStatus>() {
          @Override
          public void onResult(ClaimStatus r) {
            postWhenAttached(() -> handleClaimStatus(r));
          }

          void handleClaimStatus(ClaimStatus r) {
            // Status 0 starts the claim flow, going through the tutorial activity unless the
            // preference says it was already shown. Status 2 and every other value show a
            // non-cancelable dialog whose only button closes it.
            switch (r.status) {
              case 0: {
                if (MiscPrefs.getInstance(getContext()).hasClaimPlaceTutorialShown()) {
                  Intent intent = ClaimPlaceActivity.createIntent(getContext(), geoInfo);
                  getContext().startActivity(intent);
                } else {
                  Intent intent = ClaimPlaceTutorialActivity.createIntent(getContext(), geoInfo);
                  getContext().startActivity(intent);
                }

                break;
              }
              case 2: // limit reached
              {
                new AlertDialog.Builder(getContext())
                    .setMessage(R.string.geoinfo_you_have_reached_your_phone_verification_limit)
                    .setPositiveButton(R.string.geoinfo_return_to_geoInfo,
                        GeoinfoView.this::onLimitDismissed)
                    .setCancelable(false)
                    .create()
                    .show();
              }
              break;


              default: {
                new AlertDialog.Builder(getContext())
                    .setMessage(R.string.unknown_error)
                    .setPositiveButton(R.string.geoinfo_return_to_geoInfo,
                        GeoinfoView::onUnknownErrorDismissed)
                    .setCancelable(false)
                    .create()
                    .show();
              }
            }
          }

        });
      }

      @Override
      public void onRecordRequested(boolean inRange, boolean started) {
        // A pop-in with type "g" counts as a gift throughout this class; the same test chooses
        // between GIFT and POPIN rows.
        boolean gift = "g".equals(geoInfo.popIn.type);
        AnalyticsHelper.logEvent("GeoInfo", gift ? "GiftRecord" : "BonusRecord");
        // The checks run in order: not started, then out of range, then posting blocked. The
        // studio launches only when all three pass, so a user who is out of range of a pop-in that
        // has not started sees only the not-started dialog.
        if (!started) {
          getParentFragment().showDialog(CommonDialogs.createNotStartedDialog(getContext(), geoInfo));

        } else if (!inRange) {
          // When the out-of-range dialog is dismissed, onPopInDismissed rebinds the gift or pop-in
          // row through updateItem.
          getParentFragment().showDialog(
              CommonDialogs.createOutOfRangeDialog(getContext(), geoInfo, __ -> onPopInDismissed(gift, __)));

        } else if (ServiceManager.getInstance(getContext()).settings.isPostingBlocked()) {
          CommonDialogs.createPostingBlockedDialog(getContext()).show();

        } else {
          Logger.debug(TAG, "onRecordClick: " + geoInfo);
          // The studio is launched through a local broadcast that carries the place wrapped with
          // Parcels, with show_popin_hint set to false.
          LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.launchStudio")
              .putExtra("location", Parcels.wrap(geoInfo))
              .putExtra("show_popin_hint", false));
        }
      }

      void onPopInDismissed(boolean gift, DialogInterface dialog) {
        adapter.updateItem(gift ? ItemId.GIFT : ItemId.POPIN);
      }

      @Override
      public void onCampaignRequested(String campaignId) {
        CampaignDashboardPage.loadAndShow(GeoinfoView.this.getParentFragment(), campaignId, 1);
      }

      @Override
      public void onUploadVideoRequested() {
        AnalyticsHelper.logEvent("GeoInfo", "UploadVideo");
        // Uploading skips the started and range checks that recording applies but still honours
        // the posting block. It sends the same extras as recording plus open_gallery set to true.
        if (ServiceManager.getInstance(getContext()).settings.isPostingBlocked()) {
          CommonDialogs.createPostingBlockedDialog(getContext()).show();

        } else {
          Logger.debug(TAG, "onUploadVideo: " + geoInfo);
          LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.launchStudio")
              .putExtra("location", Parcels.wrap(geoInfo))
              .putExtra("show_popin_hint", false)
              .putExtra("open_gallery", true));
        }
      }
    });
  }

  @Override
  public void onViewInflated(View view) {
    super.onViewInflated(view);

    // The button bar starts hidden and becomes visible only when the expand animation ends.
    ViewUtils.applyStatusBarOffset(buttonsContainer, true);
    buttonsContainer.setVisibility(View.GONE);

    moreButton.setOnClickListener(this::showContextMenuFor);
    homeButton.setOnClickListener(this::onHomeClick);
    listView.setLayoutManager(new LinearLayoutManager(getContext()));
    listView.setItemAnimator(new DefaultItemAnimator());
    // Adds 20 dp edge spacing to every row except SPACER and ARROW. The exclusions use ItemId
    // ordinals, which must match the view types the adapter reports.
    listView.addItemDecoration(new AppRecyclerView.EdgeSpacingDecoration(ViewUtils.dpToPixels(20.0f))
        .excludeViewType(ItemId.SPACER.ordinal())
        .excludeViewType(ItemId.ARROW.ordinal()));
    listView.setAdapter(adapter);

    // Creates transition, so nothing that touches transition may run before the layout is
    // inflated.
    initAnimationListeners();
  }

  private void onHomeClick(View view) {
    // Collapses the panel and also sends the close_nested_pages local broadcast to whatever
    // listens for it.
    closeNestedPages();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // The receiver lives for the window attachment only and is unregistered in
    // onDetachedFromWindow, so broadcasts sent while detached are missed.
    LocalBroadcasts.register(getContext(), receiver,
        "com.talrato.moment.GeoinfoCollected",
        "com.talrato.moment.GeoinfoClaimed",
        "com.talrato.moment.GeoinfoUnclaimed",
        "com.talrato.moment.GeoinfoUnclaimedAll",
        "com.talrato.moment.EditPost");

    // make an instance for all snapshots
    miniMap = new GeoInfoSnapshotMap(new Rect(0, 0, ViewUtils.dpToPixels(340.0f), ViewUtils.dpToPixels(112.0f)));
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    LocalBroadcasts.unregister(getContext(), receiver);
    // Recycling and clearing together ensure a later attach cannot hand a recycled bitmap to an
    // ImageView.
    releaseSnapshotCache();

    if (miniMap != null) {
      miniMap.release();
    }
  }

  @Override
  public void onDetached() {
    super.onDetached();

    if (miniMap != null) {
      miniMap.setVisible(false);
    }
  }

  @Override
  public void onAttached() {
    super.onAttached();

    if (miniMap != null) {
      miniMap.setVisible(true);
    }
  }

  @Override
  protected void onCreateContextMenu(ContextMenu menu) {
    super.onCreateContextMenu(menu);

    final Context c = getContext();
    // The first item's label follows the current isNotifEnabled value. Items are added with ids
    // 10, 12, 11, so Share is listed before Report.
    menu.add(menuGroupId, 10, 0, c.getString(geoInfo.attr.isNotifEnabled ? R.string.notification_off : R.string.notification_on));
    menu.add(menuGroupId, 12, 0, c.getString(R.string.share));
    menu.add(menuGroupId, 11, 0, c.getString(R.string.report));
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    Logger.warn(TAG, "onContextItemSelected { group: " + item.getGroupId() + ", id: " + item.getItemId() + ", item: " + item + " }");
    if (item.getGroupId() != menuGroupId) {
      return false;
    }

    // These ids match those added in onCreateContextMenu: 10 toggles notifications, 11 reports the
    // place, 12 opens sharing. Any other id in this group returns false.
    switch (item.getItemId()) {
      case 10:
        GeoFollowUtils.updateGeoNotification(getContext(), this.geoInfo);
        return true;
      case 11:
        GeoFollowUtils.reportPlace(getParentFragment(), geoInfo.place);
        return true;
      case 12:
        AnalyticsHelper.logEvent("Share", "ShareGeoinfo");
        LocationSharePage.open(getParentFragment(), geoInfo);
        return true;
    }

    return false;
  }

  private void initAnimationListeners() {
    // A new slider is made on each inflation, and the three listeners below are its only link back
    // to this view's buttons, menu and listener.
    transition = new GeoinfoSlider(this);

    transition.setDismissListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {
        if (stateListener != null) {
          stateListener.onStateEntered(GeoinfoView.this, STATE_DISMISSING);
        }
      }

      @Override public void onAnimationEnd(Animator animation) {
        if (stateListener != null) {
          stateListener.onStateExited(GeoinfoView.this, STATE_DISMISSING);
        }
      }

      @Override public void onAnimationCancel(Animator animation) { }
      @Override public void onAnimationRepeat(Animator animation) { }
    });

    transition.setCollapseListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // The more button's context menu is removed when collapsing starts and added again when
        // expanding starts, so the menu exists only in the expanded state.
        unregisterContextMenu(moreButton);
        if (stateListener != null) {
          stateListener.onStateEntered(GeoinfoView.this, STATE_COLLAPSING);
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // When collapsing ends, the buttons are hidden and the list parent's background becomes
        // fully transparent.
        buttonsContainer.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).setBackgroundColor(0x00000000);

        if (stateListener != null) {
          stateListener.onStateExited(GeoinfoView.this, STATE_COLLAPSING);
        }
      }

      @Override public void onAnimationCancel(Animator animation) { }
      @Override public void onAnimationRepeat(Animator animation) { }
    });

    transition.setExpandListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        registerContextMenu(moreButton);

        if (stateListener != null) {
          stateListener.onStateEntered(GeoinfoView.this, STATE_EXPANDING);
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Detail loading starts here. fetchDetail advances the load state past mini,
        // refreshBusinessInfo re-fetches owner and pop-in data, and a view insight is recorded for
        // postId. The parent is then tinted with half-transparent black.
        fetchDetail(false);
        refreshBusinessInfo();
        recordInsight(postId);

        buttonsContainer.setVisibility(View.VISIBLE);
        ((ViewGroup) listView.getParent()).setBackgroundColor(Color.parseColor("#80000000"));

        if (stateListener != null) {
          stateListener.onStateExited(GeoinfoView.this, STATE_EXPANDING);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) { }
      @Override public void onAnimationRepeat(Animator animation) { }

    });

  }

  public void closeNestedPages() {
    transition.animateCollapse();
    LocalBroadcasts.sendLocal(getContext(), new Intent("close_nested_pages"));
  }

  public boolean isExpanded() {
    return transition.expanded;
  }

  private GeoInfo getCachedGeoInfo(String placeId) {
    // Keys combine "geoinfo:" with the place id, so cached places do not collide with other
    // objects in the shared registry.
    return (GeoInfo) ObjectRegistry.getInstance().get("geoinfo:" + placeId);
  }

  private void cacheGeoInfo(GeoInfo geoInfo) {
    ObjectRegistry.getInstance().put("geoinfo:" + geoInfo.place.id, geoInfo);
  }

  public void showGeoInfo(LayerFragment parent, GeoInfo geoInfo) {
    Logger.debug(TAG, "showGeoInfo@ " + Integer.toHexString(geoInfo.hashCode()) + ": " + geoInfo);

    // Showing the same place again, as judged by GeoInfo.equals, does nothing and keeps the rows,
    // load state and expansion as they are.
    if (geoInfo.equals(this.geoInfo)) {
      return;
    }

    setParentFragment(parent);
    transition.fadeEnabled = false;

    // 1. get Mini
    geoInfo.queried = false; // reset the mini geoInfo
    // The argument's queried flag was just cleared, so the incoming object always counts as
    // unqueried; only a cached copy can supply data that was already fetched.
    boolean placeChanged = !geoInfo.equals(this.geoInfo);
    if (placeChanged) {
      this.geoInfo = geoInfo;
      transition.fadeEnabled = true;
      adapter.clearItems();
      // On a place change the rows are dropped and the state returns to none, so that queryMini's
      // compareAndSet from STATE_NONE can succeed.
      loadState.set(STATE_NONE);
    }

    if (!this.geoInfo.queried) {
      // A cached object replaces the current one, but its more.queried is overwritten with the
      // argument's flag. Whether detail is reused is therefore decided by the caller's object, not
      // the cache.
      GeoInfo cached = getCachedGeoInfo(this.geoInfo.place.id);
      if (cached != null) {
        this.geoInfo = cached;
        this.geoInfo.more.queried = geoInfo.more.queried;
        Logger.debug(TAG, "  >> GeoInfo loaded from cache: " + this.geoInfo);
      }
    }

    setVisibility(View.VISIBLE);
    // refreshGeoInfo runs only after the slider has measured the layout.
    transition.measureLayout(this::refreshGeoInfo);
  }

  private void refreshGeoInfo() {
    // A queried object, which can only be a cached one, is shown at once. The state is forced to
    // querying so populateMini's compareAndSet succeeds, then to showing more so populateDetail's
    // does. Otherwise the mini query runs from none.
    if (geoInfo.queried) {
      loadState.set(STATE_QUERYING);
      populateMini();

      if (geoInfo.more.queried) {
        loadState.set(STATE_SHOWING_MORE);
        populateDetail(false);
      }
    } else {
      queryMini();
    }
  }

  /**
   * Load stages in order. Each loader advances from the stage before it: queryMini 0 to 1,
   * populateMini 1 to 2, queryDetail 2 to 3, populateDetail 3 to 4. The force flag skips the check
   * in the two detail methods.
   */
  private static final int STATE_NONE        = 0;
  private static final int STATE_QUERYING    = 1;
  private static final int STATE_HAS_MINI    = 2;
  private static final int STATE_SHOWING_MORE= 3;
  private static final int STATE_HAS_MORE    = 4;

  /**
   * Besides the loaders, refreshGeoInfo and the broadcast receiver write it directly to move the
   * stage.
   */
  public final AtomicInteger loadState = new AtomicInteger();

  public void populateMini() {
    Logger.debug(TAG, " - populateMini: " + geoInfo.place.id + ", state: " + loadState.get());

    // Returns unless the state is querying. For example, if it is called twice after one reply,
    // the second call finds HAS_MINI and does nothing.
    if (!loadState.compareAndSet(STATE_QUERYING, STATE_HAS_MINI)) {
      return;
    }

    Logger.debug(TAG, " - populateMini: " + geoInfo.place.id + ", item_count: " + adapter.getItemCount());

    // An empty list means nothing is shown yet, so the base rows are built with an optional gift
    // or pop-in row. queryMini leaves SPACER, ARROW and HEADER in place before its reply, so that
    // reply takes the second branch and refreshes the rows instead.
    if (adapter.isItemsEmpty()) {
      List<ItemId> items = Lists.newArrayList(
          ItemId.SPACER,
          ItemId.ARROW,
          ItemId.HEADER
      );

      if (geoInfo.hasPopIn()) {
        items.add("g".equals(geoInfo.popIn.type) ? ItemId.GIFT : ItemId.POPIN);
      }

      adapter.addItems(items);

    } else if (adapter.containsItem(ItemId.HEADER)) {
      // Only one of POPIN or GIFT is refreshed. If neither row exists and the place now has a
      // pop-in, the matching row is appended.
      if (adapter.containsItem(ItemId.POPIN)) {
        adapter.updateItem(ItemId.POPIN);

      } else if (adapter.containsItem(ItemId.GIFT)) {
        adapter.updateItem(ItemId.GIFT);

      } else if (geoInfo.hasPopIn()) {
        adapter.addItem("g".equals(geoInfo.popIn.type) ? ItemId.GIFT : ItemId.POPIN);
      }

      adapter.updateItem(ItemId.HEADER);
      transition.showWithFade();
    }

    Logger.debug(TAG, " >> populateMini: " + adapter.getItems());
  }

  private void queryMini() {
    Logger.debug(TAG, " - queryMini: " + geoInfo.place.id + ", " + loadState.get());

    // Starts only from none, so a second call while a query is running, or after data has arrived,
    // returns at once.
    if (!loadState.compareAndSet(STATE_NONE, STATE_QUERYING)) {
      return;
    }

    // Placeholder rows are shown with a fade before the reply, so the header appears at once;
    // populateMini rebinds it once the data arrives.
    adapter.clearItems();
    adapter.addItems(Lists.newArrayList(
        ItemId.SPACER,
        ItemId.ARROW,
        ItemId.HEADER
    ));

    transition.showWithFade();

    updateMini(this::populateMini);
  }

  private void updateMini(Runnable callback) {
    Logger.debug(TAG, " - updateMini [" + Integer.toHexString(geoInfo.hashCode()) + "] " + geoInfo);

    Geo.fetchGeoInfo(geoInfo.place.id).then(new ResponseHandler<GeoInfo>() {

      @Override
      public void onResult(GeoInfo geoInfo) {
        // Every reply is cached under its own place id, even if another place is now shown, so a
        // later showGeoInfo for that place can use it.
        cacheGeoInfo(geoInfo); // cache geoInfo

        // A reply for a place that is no longer shown is discarded without running the callback.
        if (geoInfo.equals(GeoinfoView.this.geoInfo)) {
          GeoinfoView.this.geoInfo = geoInfo;
        } else {
          Logger.warn(TAG, " -- updateMini [" + Integer.toHexString(GeoinfoView.this.geoInfo.hashCode()) + "] cannot update data due to unmatched place. current: "
              + GeoinfoView.this.geoInfo.place.id + ", expected: " + geoInfo.place.id);
          return;
        }

        Logger.debug(TAG, " -- updateMini [" + Integer.toHexString(GeoinfoView.this.geoInfo.hashCode()) + "] " + GeoinfoView.this.geoInfo);

        postWhenAttached(callback);
      }

    });

  }

  private void queryDetail(boolean force) {
    Logger.debug(TAG, " - queryDetail: " + geoInfo.place.id + ", " + loadState.get());
    // Without force this needs HAS_MINI, so the expand end starts at most one detail query per
    // place load. The claimed and edit broadcasts force it in any state.
    if (!force && !loadState.compareAndSet(STATE_HAS_MINI, STATE_SHOWING_MORE)) {
      return;
    }

    // The LOADING row appears at once; populateDetail later removes it along with every other row
    // below the header.
    adapter.addItem(ItemId.LOADING);

    Geo.fetchGeoMoreDetails(geoInfo).then(new ResponseHandler<GeoInfo>() {

      @Override
      public void onResult(GeoInfo current) {
        if (current.equals(geoInfo)) {
          // Only the more part of the reply is copied into the current object; its other fields
          // stay as they were.
          geoInfo.more = current.more;
        } else {
          Logger.warn(TAG, " -- queryDetail [" + Integer.toHexString(geoInfo.hashCode()) + "] cannot update data due to unmatched place. current: "
              + geoInfo.place.id + ", expected: " + current.place.id);
          return;
        }

        Logger.debug(TAG, " -- queryDetail [" + Integer.toHexString(geoInfo.hashCode()) + "] " + geoInfo);

        postWhenAttached(() -> populate(force));
      }

      void populate(boolean force) {
        populateDetail(force);
      }
    });
  }

  private void populateDetail(boolean force) {
    Logger.debug(TAG, " - populateDetail: " + geoInfo.place.id + ", " + loadState.get());
    // Without force this needs SHOWING_MORE, which queryDetail or refreshGeoInfo set beforehand.
    if (!force && !loadState.compareAndSet(STATE_SHOWING_MORE, STATE_HAS_MORE)) {
      return;
    }

    // Every row below HEADER, including LOADING and earlier detail rows, is removed before the new
    // rows are appended, so repeated calls do not duplicate rows.
    final int header = adapter.indexOfItem(ItemId.HEADER);
    if (header + 1 < adapter.getItemCount()) {
      adapter.removeItemRange(header + 1, adapter.getItemCount());
    }

    List<ItemId> items = Lists.newArrayList();
    // Rows follow a fixed order: owner or claim, gift or pop-in, recent visits, hot tags, info,
    // nearby. A claim row needs a non-empty phone and no claim block. Empty lists leave their row
    // out, and INFO is always added.
    if (geoInfo.isClaimed()) {
      items.add(ItemId.BUSINESS_OWNER);
    } else if (!TextUtils.isEmpty(geoInfo.detail.phone) && !geoInfo.isClaimBlocked()) {
      items.add(ItemId.CLAIM_PLACE);
    }

    if (geoInfo.hasPopIn() && !claimed) {
      items.add("g".equals(geoInfo.popIn.type) ? ItemId.GIFT : ItemId.POPIN);
    }

    if (!geoInfo.more.recentVisits.isEmpty()) {
      items.add(ItemId.RECENT_VISITS);
    }

    if (!geoInfo.more.tags.isEmpty()) {
      items.add(ItemId.HOT_TAGS);
    }

    items.add(ItemId.INFO);

    if (!geoInfo.more.nearby.isEmpty()) {
      items.add(ItemId.NEARBY);
    }

    Logger.debug(TAG, " >> populateDetail mGeoInfo.more.nearby: " + geoInfo.more.nearby);
    adapter.addItems(items);

    // After a forced rebuild that has an owner row, the list scrolls to the row after the owner.
    // For rows SPACER, ARROW, HEADER, BUSINESS_OWNER, INFO, ref becomes INFO and the scroll
    // targets index 4. If the owner row is last, ref stays BUSINESS_OWNER.
    if (force) {
      if (adapter.containsItem(ItemId.BUSINESS_OWNER)) {
        ItemId ref = ItemId.BUSINESS_OWNER;
        for (int i = 0; i < adapter.getItemCount(); ++i) {
          if (adapter.getItem(i) == ItemId.BUSINESS_OWNER && i + 1 < adapter.getItemCount()) {
             ref = adapter.getItem(i + 1);
          }
        }

        listView.scrollToPosition(adapter.indexOfItem(ref));
        adapter.showBusinessOwner();
      }
    }

    adapter.updateItem(ItemId.HOT_TAGS);
    adapter.updateItem(ItemId.NEARBY);

    Logger.debug(TAG, " >> populateDetail: " + adapter.getItems());
  }

  private void fetchDetail(boolean force) {
    // If detail was already fetched and force is false, only the rows are rebuilt, which still
    // requires the SHOWING_MORE state; otherwise the detail query runs.
    if (force || !geoInfo.more.queried) {
      queryDetail(force);
    } else {
      populateDetail(false);
    }
  }

  private void releaseSnapshotCache() {
    Logger.debug(TAG, "releaseSnapshotCache");

    // Each cached bitmap is recycled before the map is cleared.
    Stream.fromIterable(snapshotCache.values()).forEach(Bitmap::recycle);
    snapshotCache.clear();
  }

  public void makeMap(HeaderViewHolder view, String placeId, LatLng location) {
    // The screenshot's parent is the map container. It is hidden and no snapshot is taken when
    // showMiniMap is false.
    Logger.debug(TAG, "makeMap { id: " + placeId + ", position: " + location + ", showMiniMap: " + showMiniMap + " }");

    // show or hide the minimap
    ((View) view.screenshot.getParent()).setVisibility(showMiniMap ? View.VISIBLE : View.GONE);

    // none or snapshot mode
    if (!showMiniMap) {
      return;
    }

    final Bitmap cache = snapshotCache.get(placeId);
    if (cache != null) {
      Logger.warn(TAG, "  >> makeMap: " + placeId + ". set snapshot from cache: " + cache);
      setMapSnapshot(view, cache, true);

    } else {
      // The one shared snapshot map renders the location at zoom 14.5 into the root view. Its
      // callback can arrive after the user has switched to another place.
      miniMap.takeSnapshot((ViewGroup) getRootView(), location, 14.5f, snapshot -> {

        // If the shown place changed in the meantime, the snapshot is neither cached nor shown,
        // and makeMap runs again with the same holder for the current place.
        if (!TextUtils.equals(placeId, geoInfo.getId())) {
          makeMap(view, geoInfo.getId(), geoInfo.getPosition());
          return;
        }

        snapshotCache.put(placeId, snapshot);
        Logger.warn(TAG, "  >> makeMap: " + placeId + ". set snapshot: " + snapshot);
        setMapSnapshot(view, snapshot, true);
      });
    }
  }

  private void setMapSnapshot(HeaderViewHolder view, Bitmap snapshot, boolean animated) {
    Logger.debug(TAG, "setMapSnapshot: " + view + ", bitmap: " + snapshot + ", animated: " + animated);

    view.screenshot.setOnClickListener(this::onScreenshotClick);
    view.screenshot.setImageBitmap(snapshot);
    // The 500 ms fade from zero alpha runs only when the image was not yet visible, so rebinding
    // an image that is already shown does not flash.
    if (showMiniMap && view.screenshot.getVisibility() != View.VISIBLE) {
      view.screenshot.setVisibility(View.VISIBLE);
      if (animated) {
        view.screenshot.setAlpha(0f);
        view.screenshot.animate().alpha(1f).setDuration(500);
      }
    }

    // The claim activity's static placeholder receives the shown drawable, or null when the
    // screenshot is not on screen.
    ClaimPlaceActivity.mapPlaceholderDrawable = view.screenshot.isShown()
        ? view.screenshot.getDrawable()
        : null;
  }

  private void onScreenshotClick(View view) {
    GeoInfoMapFragment.show(getParentFragment(), geoInfo);
  }

  public String getPostId() { return postId; }

  public GeoInfo getGeoInfo() {
    return geoInfo;
  }

  public void recordInsight(String postId) {
    // Records an insight for the shown place's business and place, tagged with the given post id.
    InsightApi.addInsightRecord(geoInfo.biz.id, "110", postId,
        null, geoInfo.place.id, null);
  }

  private void refreshBusinessInfo() {
    // Runs when expanding ends. It copies only the fresh owner and pop-in into the current object,
    // and only when the reply matches the shown place.
    Geo.fetchGeoInfo(geoInfo.place.id).then(new ResponseHandler<GeoInfo>() {
      @Override
      public void onResult(GeoInfo geoInfo) {
        if (geoInfo.equals(GeoinfoView.this.geoInfo)) {
          GeoinfoView.this.geoInfo.biz = geoInfo.biz;
          GeoinfoView.this.geoInfo.popIn = geoInfo.popIn;
        } else {
          return;
        }

        postWhenAttached(this::applyPopIn);
      }

      void applyPopIn() {
        // With a pop-in, its row is inserted or refreshed. Without one, whichever POPIN or GIFT
        // row exists is removed.
        if (geoInfo.hasPopIn()) {
          insertOrUpdate("g".equals(geoInfo.popIn.type) ? ItemId.GIFT : ItemId.POPIN);

        } else if (adapter.containsItem(ItemId.POPIN)) {
          adapter.removeItem(ItemId.POPIN);

        } else if (adapter.containsItem(ItemId.GIFT)) {
          adapter.removeItem(ItemId.GIFT);
        }
      }

      // Inserts the row when it is missing, otherwise refreshes it in place. It goes before the
      // first row that orders after it, or at the end when no row does.
      void insertOrUpdate(ItemId gift) {
        // The new row goes before the first row whose ItemId ordinal is larger, so rows already
        // kept in ordinal order stay in that order.
        if (!adapter.containsItem(gift)) {
          int index = adapter.getItemCount();
          for (int i = 0; i < adapter.getItemCount(); ++i) {
            if (adapter.getItem(i).ordinal() > gift.ordinal()) {
              index = i;
              break;
            }
          }

          adapter.insertItem(Math.max(index, 0), gift);

        } else {
          adapter.updateItem(gift);
        }
      }
    });
  }

  // ============== static methods

  public static void show(LayerFragment parent, GeoInfo geoInfo, String postId, boolean showMiniMap, boolean dismissEnabled, StateListener stateListener) {
    // Reuses the view with the geoinfo id. Otherwise a new one is created and added to the
    // parent's root view at full size.
    GeoinfoView infoView = (GeoinfoView) parent.findView(R.id.geoinfo_view);
    if (infoView == null) {
      infoView = new GeoinfoView(parent.getContext());
      infoView.setId(R.id.geoinfo_view);
      parent.getRootView().addView(infoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    Logger.warn(TAG, "show { info: " + geoInfo + ", post: " + postId + ", show_mini_map: " + showMiniMap + ", dismiss_enabled: " + dismissEnabled + ", view: " + infoView + " }");
    // The options are set before showGeoInfo because row binding reads showMiniMap, and the expand
    // end reads postId and stateListener.
    infoView.showMiniMap = showMiniMap;
    infoView.dismissEnabled = dismissEnabled;
    infoView.stateListener = stateListener;
    infoView.postId = postId;
    infoView.showGeoInfo(parent, geoInfo);
  }

  public static void showDismissibleInContainer(LayerFragment owner, int containerId, GeoInfo geoInfo, String postId, boolean showMiniMap, StateListener stateListener) {
    showInContainer(owner, containerId, geoInfo, postId, showMiniMap, true, stateListener);
  }

  public static void showInContainer(LayerFragment parent, int containerId, GeoInfo geoInfo, String postId, boolean showMiniMap, boolean dismissEnabled, StateListener stateListener) {
    ViewGroup container = (ViewGroup) parent.findView(containerId);
    // Only the container's first child is checked, and it must be a GeoinfoView for the cast to
    // succeed.
    GeoinfoView infoView = container.getChildCount() > 0 ? (GeoinfoView) container.getChildAt(0) : null;
    if (infoView == null) {
      infoView = new GeoinfoView(parent.getContext());
      infoView.setId(R.id.geoinfo_view);
      container.addView(infoView);
    }

    Logger.warn(TAG, "show { info: " + geoInfo + ", post: " + postId + ", show_mini_map: " + showMiniMap + ", dismiss_enabled: " + dismissEnabled + ", view: " + infoView + " }");
    infoView.showMiniMap = showMiniMap;
    infoView.dismissEnabled = dismissEnabled;
    infoView.stateListener = stateListener;
    infoView.postId = postId;
    infoView.showGeoInfo(parent, geoInfo);
  }

  public static boolean hide(LayerFragment parent) {
    Logger.warn(TAG, "hide");
    GeoinfoView view = find(parent);
    if (view == null) { return false; }

    // Only the visibility changes; the rows, load state and listeners stay in place.
    view.setVisibility(View.GONE);
    return true;
  }

  public static boolean minimize(LayerFragment parent) {
    Logger.warn(TAG, "minimize");
    GeoinfoView view = find(parent);
    // Collapses only when expanded, and returns whether it did so.
    if (view != null && view.transition.expanded) {
      view.transition.animateCollapse();
      return true;
    }

    return false;
  }

  public static boolean isExpanded(LayerFragment parent) {
    GeoinfoView view = find(parent);
    return view != null && view.transition.expanded;
  }

  public static boolean dismiss(LayerFragment parent) {
    Logger.warn(TAG, "dismiss");
    GeoinfoView view = find(parent);
    if (view == null) { return false; }

    // The listener is told that collapsing has started, and then the view is removed. Removal
    // detaches it from the window, which unregisters the receiver and releases the bitmaps and the
    // map. Returns false if the view has no parent.
    if (view.stateListener != null) {
      view.stateListener.onStateEntered(view, STATE_COLLAPSING);
    }

    ViewGroup container = (ViewGroup) view.getParent();
    if (container != null) {
      container.removeView(view);
      return true;
    }

    return false;
  }

  public static GeoinfoView find(LayerFragment parent) {
    return (GeoinfoView) parent.findView(R.id.geoinfo_view);
  }

  public static void notifyShown(LayerFragment parent) {
    // Calls onDetached, which sets the shared snapshot map invisible; nothing happens when no view
    // with the geoinfo id exists.
    GeoinfoView view = find(parent);
    if (view != null) {
      view.onDetached();
    }
  }

  public static void notifyHidden(LayerFragment parent) {
    // Calls onAttached, which sets the shared snapshot map visible again; nothing happens when no
    // view with the geoinfo id exists.
    GeoinfoView view = find(parent);
    if (view != null) {
      view.onAttached();
    }
  }

  private void onLimitDismissed(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private static void onUnknownErrorDismissed(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {

        case "com.talrato.moment.GeoinfoCollected": {

          String placeId = intent.getStringExtra("data");
          // Applied only when the broadcast names the shown place. The header holder is rebound
          // directly if it is on screen; otherwise the new values appear the next time it is
          // bound.
          if (geoInfo.place.id.equals(placeId)) {
            geoInfo.attr.isCollected = intent.getBooleanExtra("result", false);
            geoInfo.stats.followers = intent.getIntExtra("count", 0);

            int header = adapter.indexOfItem(ItemId.HEADER);
            if (header >= 0) {
              RecyclerView.ViewHolder vh =
                  listView.findViewHolderForAdapterPosition(header);
              if (vh instanceof HeaderViewHolder) {
                ((HeaderViewHolder) vh).bind(adapter, header, geoInfo);
              }
            }
          }

          break;
        }

        case "com.talrato.moment.GeoinfoClaimed": {
          // The current user becomes the owner marked as a business, and the place is followed. A
          // forced detail query then rebuilds the rows with an owner row and scrolls to it,
          // without a gift or pop-in row.
          claimed = true; // mark claimed

          geoInfo.biz = AccountStore.getCurrentUser();
          geoInfo.biz.isBiz = true;

          GeoFollowUtils.followGeo(getParentFragment(), geoInfo, getPostId());

          queryDetail(true);

          break;
        }

        case "com.talrato.moment.GeoinfoUnclaimed": {

          String placeId = intent.getStringExtra("data");
          if (geoInfo.place.id.equals(placeId)) {
            // The owner is replaced with an empty User, and the state is set to querying so the
            // posted populateMini passes its check. populateDetail(true) rebuilds the detail rows
            // right away; populateMini runs later, refreshing the header and pop-in rows and
            // moving to HAS_MINI.
            geoInfo.biz = new User();
            loadState.set(STATE_QUERYING); // reset the state
            postWhenAttached(this::onUnclaimed);
            populateDetail(true);
          }

          break;
        }

        case "com.talrato.moment.GeoinfoUnclaimedAll": {

          geoInfo.biz = new User();
          loadState.set(STATE_QUERYING); // reset the state
          postWhenAttached(this::onUnclaimedAll);
          populateDetail(true);

          break;
        }

        // An edited post forces a fresh detail query and a row rebuild.
        case "com.talrato.moment.EditPost":
          queryDetail(true);
          break;
      }
    }

    private void onUnclaimed() {
      populateMini();
    }

    private void onUnclaimedAll() {
      populateMini();
    }
  };

  @Override
  public void onAction(PostCubePresenter<?, ?> presenter, String sourceId, Bundle params) {
    // current_item is the item the presenter was showing, and sourceId tells which horizontal row
    // it was opened from.
    Object item = Parcels.unwrap(params.getParcelable("current_item"));
    View transitionView = getParentFragment().getView();

    Logger.debug(TAG, "onClosePresenter @ " + Integer.toHexString(hashCode()) + ":" + presenter + ", " + sourceId + ", " + item);

    switch (sourceId) {

      case "geoinfo_nearby": {

        int header = adapter.indexOfItem(ItemId.NEARBY);
        int index = CommonUtils.indexOfMatch(geoInfo.more.nearby, feed -> matchesNearby(item, feed));
        Logger.warn(TAG, "onClosePresenter: SOURCE_GEOINFO_NEARBY: " + header + ", " + index);

        // If the row is missing or the item is not in its data, the presenter dismisses to the
        // whole page view instead.
        if (header == -1 || index == -1) {
          presenter.dismissToView(getParentFragment(), transitionView);
          return;
        }

        // The holder is null when the row is not laid out, for example when it is scrolled off
        // screen; the presenter then falls back to the page view.
        HorizontalListViewViewHolder holder =
            (HorizontalListViewViewHolder) listView.findViewHolderForAdapterPosition(header);
        if (holder != null) {
          scrollHolderTo(transitionView, presenter, holder, index);
        } else {
          presenter.dismissToView(getParentFragment(), transitionView);
        }

        break;
      }

      case "geoinfo_recent_visit": {
        int header = adapter.indexOfItem(ItemId.RECENT_VISITS);
        int index = CommonUtils.indexOfMatch(geoInfo.more.recentVisits, userStory -> matchesRecentVisit(item, userStory));
        Logger.warn(TAG, "onClosePresenter: SOURCE_GEOINFO_RECENT_VISIT: " + header + ", " + index);

        if (header == -1 || index == -1) {
          presenter.dismissToView(getParentFragment(), transitionView);
          return;
        }

        HorizontalListViewViewHolder holder =
            (HorizontalListViewViewHolder) listView.findViewHolderForAdapterPosition(header);
        if (holder != null) {
          scrollHolderTo(transitionView, presenter, holder, index);
        } else {
          presenter.dismissToView(getParentFragment(), transitionView);
        }

        break;
      }

      case "geoinfo_hot_tag": {
        int header = adapter.indexOfItem(ItemId.HOT_TAGS);
        int index = CommonUtils.indexOfMatch(geoInfo.more.tags, tag -> matchesHotTag(item, tag));
        Logger.warn(TAG, "onClosePresenter: SOURCE_GEOINFO_HOT_TAG: " + header + ", " + index);

        if (header == -1 || index == -1) {
          presenter.dismissToView(getParentFragment(), transitionView);
          return;
        }

        HorizontalListViewViewHolder holder =
            (HorizontalListViewViewHolder) listView.findViewHolderForAdapterPosition(header);
        if (holder != null) {
            scrollHolderTo(transitionView, presenter, holder, index);
        } else {
            presenter.dismissToView(getParentFragment(), transitionView);
        }

        break;
      }

    }
  }

  /**
   * A hot tag matches when its tag string equals the item, a recent visit through
   * UserStory.equals, and a nearby feed when its geo id equals the item.
   */
  private static boolean matchesHotTag(Object given, PopularTag tag) {
    return tag.tag.equals(given);
  }

  private static boolean matchesRecentVisit(Object given, UserStory userStory) {
    return userStory.equals(given);
  }

  private static boolean matchesNearby(Object given, Feed feed) {
    return feed.geo.getId().equals(given);
  }

  private void scrollHolderTo(View transitionView, PostCubePresenter<?, ?> presenter, HorizontalListViewViewHolder holder, int index) {
    Logger.warn(TAG, "onClosePresenter { holder: " + holder + ", index: " + index + " }");
    if (holder != null) {
      holder.listView.scrollToPosition(index);

      // Waits 100 ms so the inner list can lay out the scrolled-to item before its holder is
      // looked up for the dismiss animation.
      postDelayed(() -> presentMatchedItem(holder, index, presenter), 100);
    } else {
      presenter.dismissToView(getParentFragment(), transitionView);
    }
  }

  private void presentMatchedItem(HorizontalListViewViewHolder holder, int index, PostCubePresenter presenter) {
    AppRecyclerView.BaseViewHolder item = (AppRecyclerView.BaseViewHolder) holder.listView.findViewHolderForAdapterPosition(index);
    Logger.warn(TAG, "onClosePresenter: matched item @ " + index + ": " + item);
    presenter.dismissToRecyclerItem(getParentFragment(), item, holder.listView);
  }

  @Override
  public int getLayoutResource() {
    return R.layout.geoinfo_view;
  }
}

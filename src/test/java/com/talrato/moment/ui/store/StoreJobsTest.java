package com.talrato.moment.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.reward.Subscription;
import com.talrato.moment.service.core.PurchaseManager;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.account.LandingPage;
import com.talrato.moment.ui.biz.payment.PaymentFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.BizSeed;

/**
 * The store jobs: features bought with points, points bought through Play billing
 * (which stays unpaid, and whose receipts the server refuses), the points history, the refund
 * notice and the banner of risen points.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

  private static <T extends Fragment> T child(StorePage store, Class<T> type) {
    if (store.getView() == null) return null;
    for (Fragment f : store.getChildFragmentManager().getFragments()) {
      if (type.isInstance(f) && f.getView() != null) return type.cast(f);
    }
    return null;
  }

  private static Object field(Object owner, String name) throws ReflectiveOperationException {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  private static StorePage openStore(TalratoActivity activity, int tab) {
    StorePage.showStoreTab(AppHarness.homeMap(activity), tab);
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof StorePage);
    return (StorePage) activity.findTopLayerFragment();
  }

  private static View row(RecyclerView list, int position) {
    list.scrollToPosition(position);
    AppHarness.idle();
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static void subscribeTo(FeaturesPage page, Subscription.Type type) {
    int position = -1;
    for (int i = 0; i < page.adapter.getItemCount(); i++) {
      if (page.adapter.getItem(i).type == type) position = i;
    }
    row(page.listView, position).findViewById(R.id.btn_subscribe).performClick();
    // the subscribe dialog shows the cost and confirms
    dialogWith(R.id.btn_subscribe).findViewById(R.id.btn_subscribe).performClick();
  }

  /** The showing dialog that holds the view; the app may show others, such as the terms. */
  private static Dialog dialogWith(int viewId) {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) return shown.get(i);
    }
    throw new AssertionError("no dialog shows " + viewId);
  }

  private static FeaturesPage featuresOf(TalratoActivity activity) {
    StorePage store = openStore(activity, 0);
    AppHarness.waitFor(() -> child(store, FeaturesPage.class) != null && child(store, FeaturesPage.class).adapter.getItemCount() > 0);
    return child(store, FeaturesPage.class);
  }

  /** With enough points a feature is subscribed; the server takes its cost. */
  @Test
  public void subscribingToAFeaturePaysItsPoints() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUserId();
    BizSeed.setPoints(AppHarness.server(), me, 150);

    FeaturesPage page = featuresOf(activity);
    subscribeTo(page, Subscription.Type.CONTACT);

    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.feature_subscribed_goto_settings)));
    assertEquals(50, BizSeed.pointsOf(AppHarness.server(), me));
  }

  /** A feature bought with too few points: the app asks to buy more, and Sure opens the points store. */
  @Test
  public void tooFewPointsLeadToThePointsStore() {
    TalratoActivity activity = AppHarness.startAsGuest();
    BizSeed.setPoints(AppHarness.server(), AccountStore.getCurrentUserId(), 0);
    FeaturesPage page = featuresOf(activity);
    subscribeTo(page, Subscription.Type.PROMOTE);

    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.insufficient_points_to_purchase)));
    dialogWith(R.id.btn_positive).findViewById(R.id.btn_positive).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PurchasePointsFragment);
  }

  /**
   * The point packs come from Play billing; a purchase there stays unpaid, and one that a
   * test pays still brings no points, as the server refuses its receipt.
   */
  @Test
  public void boughtPointsNeedTheServersReceiptCheck() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUserId();
    long points = BizSeed.pointsOf(AppHarness.server(), me);
    PurchasePointsFragment.prepareFragment(AppHarness.homeMap(activity));
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PurchasePointsFragment);
    PurchasePointsFragment page = (PurchasePointsFragment) activity.findTopLayerFragment();
    RecyclerView list = page.getView().findViewById(R.id.listview);
    AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 3);
    assertTrue(AppHarness.visibleTexts().contains("points_100"));

    List<Intent> purchased = new ArrayList<>();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) { purchased.add(intent); }
    };
    LocalBroadcasts.register(activity, receiver, "com.talrato.moment.PointsPurchased");

    // a user's purchase ends unpaid: no order is even noted
    PurchaseManager purchases = ServiceManager.getInstance(activity).notifications;
    Context service = purchases.getContext();
    row(list, 0).findViewById(R.id.bank_cell_button_buy).performClick();
    AppHarness.idle();
    assertTrue(purchased.isEmpty());
    assertTrue(service.getSharedPreferences("iap", Context.MODE_PRIVATE).getAll().isEmpty());

    // a test alone can pay: it hands the listener that the app registered with billing a purchase
    PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field(field(purchases, "billingClient"), "listener");
    listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase(new JSONObject()
        .put("orderId", "GPA.test-1").put("packageName", activity.getPackageName()).put("productId", "points_100")
        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", "token-1").toString(), "")));
    // the paid order is checked with the server, which refuses it: the order is marked refused
    AppHarness.waitFor(() -> service.getSharedPreferences("iap", Context.MODE_PRIVATE).getAll().containsValue(-1));
    AppHarness.idle();
    assertTrue(purchased.isEmpty());
    assertEquals(points, BizSeed.pointsOf(AppHarness.server(), me));
    LocalBroadcasts.unregister(activity, receiver);
  }

  /** The history tab lists the points earned. */
  @Test
  public void historyListsEarnedPoints() {
    TalratoActivity activity = AppHarness.startAsGuest();
    BizSeed.points(AppHarness.server(), AccountStore.getCurrentUserId(), 30);
    StorePage store = openStore(activity, 1);
    AppHarness.waitFor(() -> child(store, RewardHistoryPage.class) != null && AppHarness.visibleTexts().contains("30"));
    assertFalse(AppHarness.visibleTexts().contains(activity.getString(R.string.no_points_history)));
  }

  /** A refund notice that reaches the running app opens the payments on the transactions tab. */
  @Test
  public void refundNoticeOpensThePayments() {
    ActivityController<TalratoActivity> controller = AppHarness.launch();
    TalratoActivity activity = controller.get();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof LandingPage && activity.findTopLayerFragment().isResumed());
    activity.findViewById(R.id.tv_start).performClick();
    AppHarness.waitFor(() -> AppHarness.homeMap(activity) != null && AppHarness.homeMap(activity).isResumed());

    controller.newIntent(new Intent("action_refund").setClass(activity, TalratoActivity.class));
    controller.pause().stop().restart().start().resume();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PaymentFragment && activity.findTopLayerFragment().isResumed());
    ViewPager pager = activity.findTopLayerFragment().getView().findViewById(R.id.viewpager);
    assertEquals(1, pager.getCurrentItem());
  }

  /**
   * Points that rose since the store last looked show a banner over the app; its tap opens the
   * store on the points tab. (The banner of bought points needs a receipt the server takes.)
   */
  @Test
  public void risenPointsShowABannerThatOpensTheStore() {
    TalratoActivity activity = AppHarness.startAsGuest();
    // the store's first look at the balance only notes it
    openStore(activity, 0);
    AppHarness.waitFor(() -> MiscPrefs.getInstance(activity).getLong("query_user_rewards_timestamp", 0) > 0);
    activity.onBackPressed();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() == AppHarness.homeMap(activity) && AppHarness.homeMap(activity).isResumed());

    BizSeed.points(AppHarness.server(), AccountStore.getCurrentUserId(), 30);
    StorePage store = openStore(activity, 0);
    AppHarness.waitFor(() -> activity.findViewById(R.id.inapp_points_notif_view) != null && activity.findViewById(R.id.inapp_points_notif_view).isShown());
    View banner = activity.findViewById(R.id.inapp_points_notif_view);
    assertTrue(AppHarness.visibleTexts().contains(activity.getString(R.string.bonus_received)));

    long now = SystemClock.uptimeMillis();
    banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof StorePage && activity.findTopLayerFragment() != store
        && activity.findTopLayerFragment().isResumed());
    assertEquals(1, ((StorePage) activity.findTopLayerFragment()).viewPager.getCurrentItem());
  }
}

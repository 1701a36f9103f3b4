package com.talrato.moment.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.message.UserMessageState;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.api.MessageApi;
import com.talrato.moment.service.gcm.GcmPushListenerService;
import com.talrato.moment.service.gcm.PushIntentFactory;
import com.talrato.moment.ui.market.RedeemPage;
import com.talrato.moment.ui.share.PostSharePage;
import com.talrato.moment.ui.messsage.MessagePage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.Steps;
import com.talrato.moment.widget.UserInputView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.BizSeed;
import standin.Seed;

/** The conversation, event, map and push jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

  private static boolean showsTextWith(String part) {
    for (String text : AppHarness.visibleTexts()) if (text.contains(part)) return true;
    return false;
  }

  /**
   * A chat shows in the conversation list; a long press deletes it there and on the server.
   * After a trip to the background, the polls bring a new sender's chat to the list.
   */
  @Test
  public void conversationListShowsAndDeletesAChat() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User other = Steps.newUser();
    MessagePage.openChat(AppHarness.homeMap(activity), other);
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof MessagePage && activity.findTopLayerFragment().isResumed());
    ((UserInputView) AppHarness.view(activity, R.id.user_input)).getEditText().setText("see you");
    AppHarness.view(activity, R.id.button_send).performClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("see you"));
    activity.findTopLayerFragment().handleBackPress();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() == AppHarness.homeMap(activity));

    ConversationPage.open(AppHarness.homeMap(activity));
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof ConversationPage && AppHarness.visibleTexts().contains(other.uid));
    RecyclerView list = AppHarness.view(activity, R.id.listview);
    list.getChildAt(0).performLongClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.ok)));
    AppHarness.clickText(activity.getString(R.string.ok));
    AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 0);

    // the server's list no longer has it either
    AtomicReference<List<UserMessageState>> left = new AtomicReference<>();
    MessageApi.getMessageList(Page.of(30)).then(new ResponseHandler<List<UserMessageState>>() {
      @Override public void onResult(List<UserMessageState> result) {
        left.set(result);
      }
    });
    AppHarness.waitFor(() -> left.get() != null);
    for (UserMessageState conversation : left.get()) assertFalse(other.equals(conversation.user));

    // the app leaves and comes back; a new sender's message then reaches the list at a poll
    AppHarness.controller().pause().stop();
    AppHarness.controller().restart().resume();
    String sender = "nora" + System.nanoTime() % 1_000_000;
    Seed.message(AppHarness.server(), Seed.user(AppHarness.server(), sender), AccountStore.getCurrentUserId(), "are you there");
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(sender), 25_000);
  }

  /** The free coins' page, whose promotions no server answers, ends its loading with an error. */
  @Test
  public void failedPromotionsEndTheRedeemLoadingWithAnError() {
    TalratoActivity activity = AppHarness.startAsGuest();
    AppHarness.open(activity, new RedeemPage(), null);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.unknown_error)));
    for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
  }

  /** Someone following me shows in the activity feed the home map's bell opens. */
  @Test
  public void aNewFollowerShowsInTheActivityFeed() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = Steps.newUser(), follower = Steps.newUser();
    Steps.logIn(follower);
    Steps.follow(me);
    Steps.logIn(me);
    // past the event list's 3-second throttle (wall clock), which still holds the last session's list
    try {
      Thread.sleep(3100);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }

    AppHarness.view(activity, R.id.iv_notif).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof EventPage && showsTextWith(follower.uid));
  }

  /** A hot-place row of the activity feed whose posts can't load (a blank path here, see README) takes down its loading dialog at once. */
  @Test
  public void hotPlaceRowThatCannotLoadTakesDownItsLoadingDialog() {
    TalratoActivity activity = AppHarness.startAsGuest();
    Seed.placeEvent(AppHarness.server(), AccountStore.getCurrentUserId(), "35", "pl-n3-" + System.nanoTime() % 1_000_000, "Night bazaar");
    // past the event list's 3-second throttle (wall clock), which still holds the last session's list
    try {
      Thread.sleep(3100);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }

    AppHarness.view(activity, R.id.iv_notif).performClick();
    String row = activity.getString(R.string.ev_location_is_hot1, "Night bazaar");
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof EventPage && AppHarness.visibleTexts().contains(row));
    Dialog before = ShadowDialog.getLatestDialog();
    AppHarness.clickText(row);
    AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != before);
    Dialog loading = ShadowDialog.getLatestDialog();
    AppHarness.waitFor(() -> !loading.isShowing(), 4_000);
  }

  /** A message push to the app in the background shows a notification whose tap opens the chat with its sender. */
  @Test
  public void messagePushShowsANotificationThatOpensTheChat() {
    TalratoActivity activity = AppHarness.startAsGuest();
    ActivityController<TalratoActivity> controller = AppHarness.controller();
    User sender = Steps.newUser();
    controller.pause().stop(); // pushes show as notifications while the app is in the background

    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
        .putExtra("from", "talrato").putExtra("type", "msg").putExtra("body", sender.uid + ": hello")
        .putExtra("cAt", String.valueOf(System.currentTimeMillis()))
        .putExtra("id", sender.id).putExtra("uid", sender.uid).putExtra("name", "");
    Robolectric.buildService(GcmPushListenerService.class, push).create().startCommand(0, 1);
    NotificationManager manager = (NotificationManager) ApplicationLoader.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    AppHarness.waitFor(() -> shadowOf(manager).size() >= 2);
    Notification shown = null;
    for (Notification n : shadowOf(manager).getAllNotifications()) if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) shown = n;
    assertEquals(sender.uid + ": hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
    assertEquals("action_message", tap.getAction());
    controller.newIntent(tap);
    controller.start().resume();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof MessagePage && AppHarness.visibleTexts().contains(sender.uid));
  }

  /** An activity push, opened while the app is in the background, routes to the activity feed. */
  @Test
  public void eventPushRoutesToTheActivityFeed() {
    TalratoActivity activity = AppHarness.startAsGuest();
    ActivityController<TalratoActivity> controller = AppHarness.controller();
    controller.pause().stop();
    controller.newIntent(new Intent("action_event").putExtra("type", "61"));
    controller.restart().resume();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof EventPage && activity.findTopLayerFragment().isResumed());
    // and, over that page, the next link routes too
    User user = Steps.newUser();
    controller.pause().stop();
    controller.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("moment://pfl/" + user.id)));
    controller.restart().resume();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof ProfilePage && AppHarness.visibleTexts().contains(user.uid));
  }

  /** Hands the push to the app in the background as a tap on its notification does. */
  private static void tapPush(TalratoActivity activity, Bundle push) {
    ActivityController<TalratoActivity> controller = AppHarness.controller();
    controller.pause().stop();
    controller.newIntent(PushIntentFactory.buildIntent(activity, push));
    controller.start().resume();
  }

  /** A "someone is close to you" push opens the notification map on the post's place; its share button shares the post. */
  @Test
  public void closeByPushOpensTheNotificationMap() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String n = String.valueOf(System.nanoTime() % 1_000_000);
    String poster = Seed.user(AppHarness.server(), "poster" + n);
    Bundle push = new Bundle();
    push.putString("type", "60");
    push.putString("cAt", String.valueOf(System.currentTimeMillis()));
    push.putString("plcId", "pl-n4-" + n);
    push.putString("post_id", Seed.post(AppHarness.server(), poster, "pl-n4-" + n, "Fisherman's wharf", 25.18, 121.41));
    push.putString("id", poster);
    push.putString("uid", "poster" + n);
    tapPush(activity, push);
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof NotificationMapPage && AppHarness.visibleTexts().contains("Fisherman's wharf"));
    AppHarness.view(activity, R.id.button_share).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PostSharePage);
  }

  /** A pop-in push opens the nearby pop-in map with the place of the running campaign. */
  @Test
  public void popInPushOpensTheNearbyPopInMap() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUserId(), placeId = "pl-n5-" + System.nanoTime() % 1_000_000;
    BizSeed.claim(AppHarness.server(), me, placeId, "Night bazaar", 25.05, 121.51);
    Campaign c = new Campaign();
    c.type = "v";
    c.name = "Night visits";
    c.place.id = placeId;
    c.schedule.timeZone = "UTC";
    c.schedule.startDate = c.schedule.endDate = System.currentTimeMillis();
    c.budget.currency = "USD";
    c.budget.bid = 1;
    c.budget.total = 20;
    AtomicReference<Campaign> made = new AtomicReference<>();
    CampaignApi.addCampaign(c).then(new ResponseHandler<Campaign>() {
      @Override public void onResult(Campaign campaign) {
        made.set(campaign);
      }
    });
    AppHarness.waitFor(() -> made.get() != null);
    try {
      Bundle push = new Bundle();
      push.putString("type", "303");
      push.putString("cAt", String.valueOf(System.currentTimeMillis()));
      push.putString("plcId", placeId);
      push.putString("cmpId", made.get().id);
      tapPush(activity, push);
      AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof NearbyPopInMapPage
          && Steps.mapShows((NearbyPopInMapPage) activity.findTopLayerFragment(), "Night bazaar"));
    } finally {
      // the campaign pauses and the place is no business's, for the tests that follow
      CampaignApi.toggleCampaign(made.get().id);
      BizSeed.unclaimAll(AppHarness.server(), me);
    }
  }
}

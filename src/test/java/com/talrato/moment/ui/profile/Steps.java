package com.talrato.moment.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrato.moment.AppHarness;
import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.map.BaseMapPage;
import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.UserUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Steps the profile, chat and notification job tests share, each through the app's own calls:
 * other users signed up on the server stand-in, a log-in as one of them, a follow; what a map page shows.
 */
public final class Steps {
  public static final String PASSWORD = "secret1";
  private static int users;

  private Steps() {}

  /** Signs up another user on the server, leaving the app's own session as it is. */
  public static User newUser() {
    String uid = "other" + System.nanoTime() % 1_000_000_000 + (++users);
    AtomicReference<Object> result = new AtomicReference<>();
    AccountApi.createAccount(ApplicationLoader.appContext, uid, uid + "@example.com", PASSWORD).then(new ResponseHandler<User>() {
      @Override public void onResult(User user) {
        result.set(user);
      }

      @Override public void failWith(ResponseException e) {
        result.set(e);
      }
    });
    AppHarness.waitFor(() -> result.get() != null);
    if (!(result.get() instanceof User)) throw new AssertionError("sign-up failed: " + result.get());
    return (User) result.get();
  }

  /** Logs the app in as the user, as the log-in pages do (the session changes, the pages stay). */
  public static void logIn(User user) {
    logIn(user, PASSWORD);
  }

  public static void logIn(User user, String password) {
    AtomicReference<Object> result = new AtomicReference<>();
    RestApiHelper.login(ApplicationLoader.appContext, "fm_id", user.uid, password, "", false).then(new ResponseHandler<ErrorResponse>() {
      @Override public void onResult(ErrorResponse error) {
        result.set(error == null ? "ok" : error);
      }
    });
    AppHarness.waitFor(() -> result.get() != null);
    if (!"ok".equals(result.get())) throw new AssertionError("log-in failed: " + result.get());
    // the Authorized broadcast hands the new session to the REST client on the main looper
    AppHarness.waitFor(() -> true);
  }

  /** Follows the user as the current session, as the app's follow buttons do, until the server has it. */
  public static void follow(User user) {
    AtomicBoolean done = new AtomicBoolean();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        done.set(true);
      }
    };
    LocalBroadcastManager.getInstance(ApplicationLoader.appContext).registerReceiver(receiver, new IntentFilter("com.talrato.moment.RelationshipUpdated"));
    UserUtils.follow(ApplicationLoader.appContext, user, null);
    AppHarness.waitFor(done::get);
    LocalBroadcastManager.getInstance(ApplicationLoader.appContext).unregisterReceiver(receiver);
  }

  /** Whether the map page has a marker of the named place, in its major or minor layer. */
  public static boolean mapShows(BaseMapPage map, String placeName) {
    for (PoiClusterManager layer : new PoiClusterManager[] {map.getMajorLayer(), map.getMinorLayer()}) {
      if (layer != null && layer.getAlgorithm().getItems().stream().anyMatch(p -> placeName.equals(p.place.name))) return true;
    }
    return false;
  }
}

package com.talrato.moment.ui.profile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.account.LandingPage;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/**
 * Small steps the profile, chat and notification job tests share: waiting while the main looper's
 * clock runs (the pages post delayed work), and other users made on the server stand-in through
 * the app's own sign-up call.
 */
public final class Steps {
  public static final String PASSWORD = "secret1";
  private static int users;

  private Steps() {}

  /** The guest start of AppHarness, keeping the activity's controller for later intents. */
  public static ActivityController<TalratoActivity> startAsGuest() {
    ActivityController<TalratoActivity> controller = AppHarness.launch();
    TalratoActivity activity = controller.get();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof LandingPage && activity.findTopLayerFragment().isResumed());
    AppHarness.view(activity, R.id.tv_start).performClick();
    AppHarness.waitFor(() -> AppHarness.homeMap(activity) != null && AppHarness.homeMap(activity).isResumed());
    return controller;
  }

  /** Runs the main looper until the condition holds, letting its clock run for delayed posts. */
  public static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; visible: " + AppHarness.visibleTexts());
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** Lets the main looper's clock run on, running what falls due. */
  public static void advance(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Logs the app in as the user, as the log-in pages do (the session changes, the pages stay). */
  public static void logIn(User user) {
    AtomicReference<Object> result = new AtomicReference<>();
    RestApiHelper.login(ApplicationLoader.appContext, "fm_id", user.uid, PASSWORD, "", false).then(new ResponseHandler<ErrorResponse>() {
      @Override public void onResult(ErrorResponse error) {
        result.set(error == null ? "ok" : error);
      }
    });
    await(() -> result.get() != null);
    if (!"ok".equals(result.get())) throw new AssertionError("log-in failed: " + result.get());
    // the Authorized broadcast hands the new session to the REST client on the main looper
    advance(100);
  }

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
    await(() -> result.get() != null);
    if (!(result.get() instanceof User)) throw new AssertionError("sign-up failed: " + result.get());
    return (User) result.get();
  }
}

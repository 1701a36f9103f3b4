package com.talrato.moment.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.talrato.moment.AppHarness;
import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.RecyclingPool;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.gcm.GcmRegistrationIntentService;
import com.talrato.moment.util.AppUtils;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.ViewIds;
import com.talrato.moment.ui.profile.ProfilePage;
import com.squareup.leakcanary.internal.HeapAnalyzerService;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The start and account jobs, each from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

  private static Context app() {
    return ApplicationLoader.appContext;
  }

  private static String unique(String prefix) {
    return prefix + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
  }

  /** Makes a full account with the app's own sign-up call, as another device would. */
  private static void createAccount(String uid, String email, String password) {
    AtomicReference<User> made = new AtomicReference<>();
    AccountApi.createAccount(app(), uid, email, HashUtils.hashTwice(password)).then(new ResponseHandler<User>() {
      @Override public void onResult(User user) { made.set(user); }
    });
    AppHarness.waitFor(() -> made.get() != null);
  }

  private static LayerFragment top(TalratoActivity activity) {
    return activity.findTopLayerFragment();
  }

  /** The application sets up settings, language and display preferences at process start. */
  @Test
  public void processStartSetsUpSettingsAndLanguage() {
    assertEquals(ViewIds.currentLanguage(), AppPrefs.getInstance(app()).getLanguage());
    assertEquals("time_display_24hr", MiscPrefs.getInstance(app()).getTimeDisplay());
    assertTrue(SettingsManager.getInstance(app()).getService().getConfig().length() > 0);
  }

  /**
   * LeakCanary, set up at the start, watches each page that closes; one still held after it
   * closes (this test holds it) is dumped and its analysis started, and the app runs on.
   */
  @Test
  public void aClosedPageStillHeldIsAnalysedForLeaks() {
    TalratoActivity activity = AppHarness.startAsGuest();
    AppHarness.view(activity, R.id.iv_profile).performClick();
    ProfilePage page = AppHarness.top(activity, ProfilePage.class);
    page.handleBackPress();
    AppHarness.waitFor(() -> !page.isAdded());
    AtomicReference<Intent> analysis = new AtomicReference<>();
    AppHarness.waitFor(() -> {
      for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
        if (HeapAnalyzerService.class.getName().equals(started.getComponent().getClassName())) analysis.set(started);
      }
      return analysis.get() != null;
    }, 30_000);
    assertFalse(activity.isFinishing());
  }

  /** The launcher activity queues the push registration and, with no account, shows LandingPage. */
  @Test
  public void bootRegistersForPushAndShowsTheLandingPage() {
    TalratoActivity activity = AppHarness.startAtLanding();
    assertFalse(GcmRegistrationIntentService.getRegistrationId(activity).isEmpty());
    assertTrue(AppHarness.visibleTexts().contains(activity.getString(R.string.get_started)));
  }

  /** A newer published version asks to update and sends the user to the store. */
  @Test
  public void newerPublishedVersionPromptsAnUpdate() {
    AppHarness.server().publishVersion("99.0.0", true);
    try {
      TalratoActivity activity = AppHarness.startAtLanding();
      String prompt = activity.getString(R.string.new_version_available);
      AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(prompt));
      AppHarness.clickText(activity.getString(R.string.ok));
      Intent store = shadowOf(activity).getNextStartedActivity();
      assertTrue(store.getData().toString().startsWith("market://details?id=" + activity.getPackageName()));
      assertTrue(activity.isFinishing());
    } finally {
      AppHarness.server().publishVersion("0.0.0", false);
    }
  }

  /** The server config is downloaded where the settings are read, and applied. */
  @Test
  public void serverConfigIsDownloadedAndApplied() throws Exception {
    TalratoActivity activity = AppHarness.startAtLanding();
    File config = FileUtils.getFile(activity, "sv-ctl.json");
    AppHarness.waitFor(config::exists);
    String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
    assertTrue(text.contains(AppHarness.server().host()));
    assertEquals(AppHarness.server().host(), SettingsManager.getInstance(activity).getService().getConfig().getString("s0"));
  }

  /** A new version code clears data the older version kept, a guest's session with it, and records the new code. */
  @Test
  public void upgradeClearsStaleDataAndRecordsTheVersion() {
    AppHarness.startAsGuest();
    AppPrefs.getInstance(app()).setAppVersion(250);
    app().getSharedPreferences(HashUtils.hash("map_search_v2"), Context.MODE_PRIVATE).edit().putString("q", "old").commit();
    TalratoActivity activity = AppHarness.relaunch().get();
    AppHarness.waitFor(() -> top(activity) instanceof LandingPage && top(activity).isResumed());
    assertFalse(app().getSharedPreferences(HashUtils.hash("map_search_v2"), Context.MODE_PRIVATE).contains("q"));
    assertEquals(AppUtils.getVersionCode(app()), AppPrefs.getInstance(app()).getAppVersion());
  }

  /** LandingPage's start makes a device account, logs it in and opens the home map. */
  @Test
  public void guestStartMakesAnAccountAndOpensTheHomeMap() {
    TalratoActivity activity = AppHarness.startAsGuest();
    assertTrue(AccountStore.hasAccessToken());
    assertTrue(AppHarness.homeMap(activity).isResumed());
  }

  /** A guest start whose log-in the server fails tells so, and the loading dialog goes. */
  @Test
  public void failedGuestLogInIsToldAndTheLoadingDialogGoes() throws Exception {
    TalratoActivity activity = AppHarness.startAtLanding();
    Field client = RecyclingPool.class.getDeclaredField("client");
    client.setAccessible(true);
    OkHttpClient before = RecyclingPool.getClient();
    client.set(null, before.newBuilder().addInterceptor(chain -> chain.request().url().encodedPath().endsWith("auth/auth_n")
        ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(503).message("unavailable")
            .body(ResponseBody.create(null, "")).build()
        : chain.proceed(chain.request())).build());
    try {
      AppHarness.view(activity, R.id.tv_start).performClick();
      String error = activity.getString(R.string.unknown_error);
      AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(error));
      assertFalse(AppHarness.visibleTexts().contains(activity.getString(R.string.loading)));
    } finally {
      client.set(null, before);
    }
  }

  /** Log in with a user id and password from LandingPage. */
  @Test
  public void logInWithUserIdAndPassword() {
    TalratoActivity activity = AppHarness.startAtLanding();
    String uid = unique("amy");
    createAccount(uid, "", "secret1");
    AppHarness.view(activity, R.id.tv_login).performClick();
    AppHarness.waitFor(() -> top(activity) instanceof AccountLoginPage && top(activity).isResumed());
    ((EditText) AppHarness.view(activity, R.id.et_account)).setText(uid);
    ((EditText) AppHarness.view(activity, R.id.et_password)).setText("secret1");
    AppHarness.view(activity, R.id.tv_login).performClick();
    AppHarness.waitFor(() -> AppHarness.homeMap(activity) != null && AppHarness.homeMap(activity).isResumed());
    assertEquals(uid, AccountStore.getCurrentUser().uid);
  }

  /** A wrong password is refused and the log-in page stays. */
  @Test
  public void wrongPasswordIsRefused() {
    TalratoActivity activity = AppHarness.startAtLanding();
    String uid = unique("bob");
    createAccount(uid, "", "secret1");
    AppHarness.view(activity, R.id.tv_login).performClick();
    AppHarness.waitFor(() -> top(activity) instanceof AccountLoginPage && top(activity).isResumed());
    ((EditText) AppHarness.view(activity, R.id.et_account)).setText(uid);
    ((EditText) AppHarness.view(activity, R.id.et_password)).setText("secret2");
    AppHarness.view(activity, R.id.tv_login).performClick();
    String error = activity.getString(R.string.login_error);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(error));
    assertFalse(AccountStore.hasAccessToken());
  }

  /**
   * A quick sign-up by nickname makes an account with a password of its own, not the one every
   * quick sign-up shared, and the stored password logs in again.
   */
  @Test
  public void quickSignUpGetsAPasswordOfItsOwnThatLogsInAgain() {
    TalratoActivity activity = AppHarness.startAtLanding();
    AppHarness.open(activity, new AccountFastStartPage(), null);
    ((EditText) AppHarness.view(activity, R.id.edittext_username)).setText(unique("dan"));
    AppHarness.view(activity, R.id.button_signup).performClick();
    AppHarness.waitFor(AccountStore::hasAccessToken);
    assertNotEquals(StringUtils.hash("app.example"), AccountStore.credentials.password);

    AccountStore.accessToken = "";
    RestApiHelper.reLogin(app());
    AppHarness.waitFor(AccountStore::hasAccessToken);
  }

  /** A Google account new to the server, by the log-in page's Google button, picks a user id and becomes an account. */
  @Test
  public void googleSignInOfANewUserPicksAUserIdAndCreatesTheAccount() {
    String name = unique("carol");
    shadowOf(AccountManager.get(app())).addAccount(new Account(name + "@example.org", "com.google"));
    TalratoActivity activity = AppHarness.startAtLanding();
    AppHarness.view(activity, R.id.tv_login).performClick();
    AppHarness.waitFor(() -> top(activity) instanceof AccountLoginPage && top(activity).isResumed());
    AppHarness.view(activity, R.id.tv_connect_google).performClick();
    AppHarness.waitFor(() -> top(activity) instanceof AccountUserIdPage && top(activity).isResumed());
    EditText userId = AppHarness.view(activity, R.id.input_userid);
    AppHarness.waitFor(() -> userId.getText().toString().equals(name));
    AppHarness.view(activity, R.id.tv_start).performClick();
    AppHarness.waitFor(() -> AppHarness.homeMap(activity) != null && AppHarness.homeMap(activity).isResumed());
    assertEquals(name, AccountStore.getCurrentUser().uid);
  }

  /** A forgotten password is reset by the account's email. */
  @Test
  public void forgottenPasswordIsResetByEmail() {
    TalratoActivity activity = AppHarness.startAtLanding();
    String uid = unique("dan");
    createAccount(uid, uid + "@example.org", "secret1");
    AppHarness.view(activity, R.id.tv_login).performClick();
    AppHarness.waitFor(() -> top(activity) instanceof AccountLoginPage && top(activity).isResumed());
    AppHarness.view(activity, R.id.tv_forget_password).performClick();
    AppHarness.waitFor(() -> top(activity) instanceof AccountForgetPasswordPage && top(activity).isResumed());
    ((EditText) AppHarness.view(activity, R.id.input_loginid)).setText(uid + "@example.org");
    AppHarness.view(activity, R.id.button_reset_passwd).performClick();
    String sent = activity.getString(R.string.email_sent);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(sent));
  }

  /** A reset that the server refuses (no account has the email) is told, from the identification page. */
  @Test
  public void refusedResetIsTold() {
    TalratoActivity activity = AppHarness.startAsGuest();
    Bundle args = new Bundle();
    args.putString("target", "password");
    AccountIdentificationPage page = AppHarness.open(activity, new AccountIdentificationPage(), args);
    page.getView().findViewById(R.id.account_identification_page_button_forget_password).performClick();
    String notice = activity.getString(R.string.incorrect_email);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(notice));
  }

  /** The reset broadcast signs out, clears the account and returns to LandingPage. */
  @Test
  public void resetLogsOutAndReturnsToTheLandingPage() {
    TalratoActivity activity = AppHarness.startAsGuest();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.user_terms_changed)));
    LocalBroadcasts.sendLocal(activity, new Intent("com.talrato.moment.ResetApp"));
    AppHarness.waitFor(() -> top(activity) instanceof LandingPage && top(activity).isResumed());
    assertFalse(AccountStore.hasAccessToken());
    assertTrue(AppHarness.homeMap(activity) == null);
  }

  /** A reported post in the user's status shows the complaint notice. */
  @Test
  public void reportedPostInTheStatusShowsTheComplaint() {
    TalratoActivity activity = AppHarness.startAsGuest();
    ServiceManager.getInstance(activity).settings.pendingReports.offer("post_reported");
    LocalBroadcasts.sendLocal(activity, new Intent("user_status_changed"));
    String notice = activity.getString(R.string.received_post_complaints);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(notice));
    assertTrue(ServiceManager.getInstance(activity).settings.pendingReports.isEmpty());
  }

  /** An account without its own id and password is reminded on every fifth resume. */
  @Test
  public void unsafeguardedAccountIsRemindedOnTheFifthResume() {
    TalratoActivity activity = AppHarness.startAsGuest();
    MiscPrefs.getInstance(activity).setAppResumeCount(0);
    String reminder = activity.getString(R.string.remind_account_safeguard);
    for (int i = 1; i < 5; i++) {
      AppHarness.controller().pause().resume();
      AppHarness.idle();
      assertFalse(AppHarness.visibleTexts().contains(reminder));
    }
    AppHarness.controller().pause().resume();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(reminder));
  }

  /** Changed terms are shown on the home map, and agreeing records them on the server. */
  @Test
  public void changedTermsAreAgreedAndRecorded() {
    TalratoActivity activity = AppHarness.startAsGuest();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.user_terms_changed)));
    AppHarness.clickText(activity.getString(R.string.agree));
    AtomicReference<JSONObject> terms = new AtomicReference<>();
    AppHarness.waitFor(() -> {
      if (terms.get() != null && terms.get().optJSONObject("ut").optString("u").length() > 0) return true;
      AccountApi.getTerms().then(new ResponseHandler<JSONObject>() {
        @Override public void onResult(JSONObject json) { terms.set(json); }
      });
      AppHarness.waitFor(() -> terms.get() != null);
      return false;
    });
    assertEquals(terms.get().optJSONObject("ut").optString("s"), terms.get().optJSONObject("ut").optString("u"));
  }
}

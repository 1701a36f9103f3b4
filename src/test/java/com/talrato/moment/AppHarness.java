package com.talrato.moment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.talrato.moment.base.ClickThrottle;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.OneShotGuard;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.account.LandingPage;
import com.talrato.moment.ui.home.HomeMapPage;
import com.talrato.moment.util.PageTransitions;
import com.google.firebase.FirebaseApp;

import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The shared start of the UI tests: the server stand-in (one for the whole run), the app's own
 * start through the manifest's ApplicationLoader and TalratoActivity, the guest start from
 * LandingPage to HomeMapPage, and small helpers to wait, open a page and read the visible texts.
 */
public final class AppHarness {
  private static StandInServer server;
  private static ActivityController<TalratoActivity> controller;

  private AppHarness() {}

  /** The server stand-in, started on a free port at first use. */
  public static synchronized StandInServer server() {
    if (server == null) {
      try {
        server = StandInServer.start(0);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
    return server;
  }

  /** Points the app at the stand-in: its local sv-ctl.json, as a downloaded config is kept. */
  public static void pointAtServer(Context context) {
    File settings = FileUtils.getFile(context, "sv-ctl.json");
    try (FileOutputStream out = new FileOutputStream(settings)) {
      out.write(server().settings().toString().getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    SettingsManager.getInstance(context).reload();
  }

  /** Gives the phone a location fix at this place, with the app allowed to read it. */
  public static void setLocation(double lat, double lng) {
    Application app = (Application) ApplicationLoader.appContext;
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    for (String provider : manager.getAllProviders()) {
      Location fix = new Location(provider);
      fix.setLatitude(lat);
      fix.setLongitude(lng);
      fix.setAccuracy(10);
      fix.setTime(System.currentTimeMillis());
      shadowOf(manager).setProviderEnabled(provider, true);
      shadowOf(manager).setLastKnownLocation(provider, fix);
    }
  }

  /** Starts TalratoActivity as the launcher does, with the app pointed at the stand-in. */
  public static ActivityController<TalratoActivity> launch() {
    return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
  }

  public static ActivityController<TalratoActivity> launch(Intent intent) {
    return launch(intent, false);
  }

  /** Starts the app again by the launcher as a new process on the same phone, its stored data kept (as after an update). */
  public static ActivityController<TalratoActivity> relaunch() {
    return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
  }

  private static ActivityController<TalratoActivity> launch(Intent intent, boolean samePhone) {
    startAsNewProcess(samePhone);
    pointAtServer(ApplicationLoader.appContext);
    // a phone's connectivity broadcast is sticky: each activity's resume hears it
    ApplicationLoader.appContext.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    intent.setClass(ApplicationLoader.appContext, TalratoActivity.class);
    controller = Robolectric.buildActivity(TalratoActivity.class, intent).setup();
    runJobs();
    return controller;
  }

  /** Launches the app and waits for LandingPage (no account stored). */
  public static TalratoActivity startAtLanding() {
    return startAtLanding(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
  }

  /** Launches the app by this intent (a link, say, which waits for the home map) and waits for LandingPage. */
  public static TalratoActivity startAtLanding(Intent intent) {
    TalratoActivity activity = launch(intent).get();
    waitFor(() -> activity.findTopLayerFragment() instanceof LandingPage && activity.findTopLayerFragment().isResumed());
    return activity;
  }

  /** The guest start: LandingPage's start button, then the home map. */
  public static TalratoActivity startAsGuest() {
    return startAsGuest(startAtLanding());
  }

  /** The guest start from the LandingPage that shows. */
  public static TalratoActivity startAsGuest(TalratoActivity activity) {
    view(activity, R.id.tv_start).performClick();
    waitFor(() -> homeMap(activity) != null && homeMap(activity).isResumed() && homeMap(activity).getView() != null);
    return activity;
  }

  /** The controller of the last launch, to pause, resume or stop the activity. */
  public static ActivityController<TalratoActivity> controller() {
    return controller;
  }

  public static HomeMapPage homeMap(TalratoActivity activity) {
    return activity.getHomeMapPage();
  }

  /**
   * Runs the work that the app queued on JobIntentServices, as the device's job scheduler would:
   * Robolectric's scheduler only records jobs.
   */
  public static void runJobs() {
    Context context = ApplicationLoader.appContext;
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
      try {
        Class<?> cls = Class.forName(job.getService().getClassName());
        if (!JobIntentService.class.isAssignableFrom(cls)) continue;
        scheduler.cancel(job.getId());
        JobIntentService service = (JobIntentService) Robolectric.buildService(cls.asSubclass(JobIntentService.class)).create().get();
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    idle();
  }

  /** The app's singletons, which a new process starts without. */
  private static final String[] SINGLETONS = {
      "com.talrato.moment.prefs.AppPrefs", "com.talrato.moment.prefs.MiscPrefs",
      "com.talrato.moment.sdk.SettingsManager", "com.talrato.moment.service.core.ServiceManager",
      "com.talrato.moment.service.download.DownloadManager", "com.talrato.moment.service.download.GcsUploader",
      "com.talrato.moment.service.location.LocationService", "com.talrato.moment.service.publish.Publisher",
      "com.talrato.moment.service.avatar.AccessoryManager", "com.talrato.moment.service.avatar.AvatarExporter",
      "com.talrato.moment.map.marker.MarkerCreator", "com.talrato.moment.bitblast.ImageLoader",
      "com.talrato.moment.framework.ffmpeg.FFmpegWrapper", "com.talrato.moment.util.TimeZoneLookup",
      "com.talrato.moment.util.Countdown", "com.talrato.moment.ui.discover.WeatherRegistry",
      "com.talrato.moment.widget.dialog.TutorialDialog", "androidx.localbroadcastmanager.content.LocalBroadcastManager"};

  /**
   * Each test is a new phone: its own ANDROID_ID (the server knows a device by it) and the
   * mock-location setting a phone reports. Robolectric gives each test a new application but, in
   * one JVM, the statics of the last test: here they start over as in a new process (the app's
   * singletons, signed-in account and REST key, Firebase's apps, JobIntentService's cached job scheduler,
   * the once-a-process upgrade check, and the click and page guards, which re-arm through delayed
   * main-looper posts that Robolectric drops when a test ends), and the application starts again on them.
   * On the same phone, its ANDROID_ID and stored account stay.
   */
  private static void startAsNewProcess(boolean samePhone) {
    ContentResolver resolver = ApplicationLoader.appContext.getContentResolver();
    if (!samePhone) Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
    Settings.Secure.putString(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, "0");
    // The last test's session stops as the app stops it when its process ends, and the answers
    // it still had on the way land before its state is dropped, not in this test's.
    ServiceManager.stopInstance();
    try {
      Thread.sleep(500);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
    try {
      for (String name : SINGLETONS) {
        Class<?> cls = Class.forName(name);
        for (Field field : cls.getDeclaredFields()) {
          if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == cls) {
            field.setAccessible(true);
            field.set(null, null);
          }
        }
      }
      Field field = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
      field.setAccessible(true);
      ((Map<?, ?>) field.get(null)).clear();
      field = ApplicationLoader.class.getDeclaredField("upgradeChecked");
      field.setAccessible(true);
      field.setBoolean(null, false);
      freeClickThrottle();
      field = LayerFragment.class.getDeclaredField("transitionGate");
      field.setAccessible(true);
      ((OneShotGuard) field.get(null)).reset();
      PageTransitions.entranceLock.reset();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    if (!samePhone && AccountStore.credentials != null) AccountStore.clearAccount();
    MomentApi.client.resetToDefaults();
    FirebaseApp.clearInstancesForTest();
    ((ApplicationLoader) ApplicationLoader.appContext).onCreate();
  }

  /**
   * Frees the click throttle that the whole run shares, as a new process has it: an earlier test's
   * last tap may have left it held, its re-arm dropped with that test's looper.
   */
  public static void freeClickThrottle() throws ReflectiveOperationException {
    Field instance = ClickThrottle.class.getDeclaredField("instance");
    Field throttles = ClickThrottle.class.getDeclaredField("throttles");
    instance.setAccessible(true);
    throttles.setAccessible(true);
    ((SparseArray<?>) throttles.get(instance.get(null))).clear();
  }

  /** Runs what is due on the main looper. */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Runs the main looper until the condition holds; the network and workers run meanwhile, and
   * the looper's clock follows the time waited, so delayed work comes due.
   */
  public static void waitFor(BooleanSupplier condition) {
    waitFor(condition, 20_000);
  }

  public static void waitFor(BooleanSupplier condition, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
      if (condition.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; visible: " + visibleTexts());
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** A view of the top page (pages below keep views with the same ids). */
  @SuppressWarnings("unchecked")
  public static <V extends View> V view(TalratoActivity activity, int id) {
    View found = activity.findTopLayerFragment().getView().findViewById(id);
    if (found == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on the top page");
    return (V) found;
  }

  /** Waits until a page of this type is on top and showing, and returns it. */
  public static <T extends LayerFragment> T top(TalratoActivity activity, Class<T> page) {
    waitFor(() -> page.isInstance(activity.findTopLayerFragment()) && activity.findTopLayerFragment().isResumed()
        && activity.findTopLayerFragment().getView() != null);
    return page.cast(activity.findTopLayerFragment());
  }

  /** Opens a page over the top one, as the app's navigation does, and waits until it shows. */
  public static <T extends LayerFragment> T open(TalratoActivity activity, T page, Bundle args) {
    activity.findTopLayerFragment().startFragment(page, args);
    waitFor(() -> page.isResumed() && page.getView() != null);
    return page;
  }

  /** The texts on screen: the showing dialogs', newest first, then the activity's, each view top-down. */
  public static List<String> visibleTexts() {
    List<String> texts = new ArrayList<>();
    for (Dialog dialog : showingDialogs()) collect(dialog.getWindow().getDecorView(), texts);
    TalratoActivity activity = (TalratoActivity) ApplicationLoader.currentActivity;
    if (activity != null) collect(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  /** Clicks the shown view (dialog first, then the activity) whose text is the given one. */
  public static void clickText(String text) {
    View found = null;
    for (Dialog dialog : showingDialogs()) if (found == null) found = find(dialog.getWindow().getDecorView(), text);
    if (found == null && ApplicationLoader.currentActivity != null) found = find(ApplicationLoader.currentActivity.getWindow().getDecorView(), text);
    if (found == null) throw new AssertionError("no \"" + text + "\" on screen; visible: " + visibleTexts());
    // A row's label is clicked through the row that listens for it.
    while (!found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
    found.performClick();
    idle();
  }

  private static List<Dialog> showingDialogs() {
    List<Dialog> showing = new ArrayList<>();
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && dialog.getWindow() != null) showing.add(0, dialog);
    }
    return showing;
  }

  /** The first view of this type in the tree, or null. */
  public static <V extends View> V find(View view, Class<V> type) {
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      V found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }

  /** The visible text view in the tree that shows the text, or null. */
  public static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View hit = find(group.getChildAt(i), text);
        if (hit != null) return hit;
      }
    }
    return null;
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) texts.add(text.toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
    }
  }

  /** The value written to a parcel and read back, as an intent or a page's saved state carries it. */
  public static <T> T throughParcel(T value) {
    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(Parcels.wrap(value), 0);
    parcel.setDataPosition(0);
    T read = Parcels.unwrap(parcel.readParcelable(AppHarness.class.getClassLoader()));
    parcel.recycle();
    return read;
  }
}

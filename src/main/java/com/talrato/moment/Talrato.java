package com.talrato.moment;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import androidx.multidex.MultiDex;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import com.external.component.Component;
import com.external.component.ComponentFactory;
import com.talrato.moment.base.Logger;
import com.talrato.moment.data.AppData;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.base.config.AppConfig;
import com.talrato.moment.base.settings.AppSettings;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.service.gcm.GcmRegistrationIntentService;
import com.talrato.moment.util.AppUtils;
import com.talrato.moment.util.DatabaseUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.rest.ApiEndpoints;
import com.talrato.moment.engine.Engine;
import com.talrato.moment.service.DownloadManager;
import com.talrato.moment.service.DownloadManager2;
import com.talrato.moment.service.holder.MomentServiceHolder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Application subclass that holds process-wide static state. appContext and mainHandler are set in
 * onCreate, so the static helpers below depend on onCreate having run first.
 */
public class Talrato extends Application {

  public static com.google.android.gms.analytics.GoogleAnalytics analytics;
  public static com.google.android.gms.analytics.Tracker tracker;

  public static FragmentActivity currentActivity;

  public static volatile Context appContext;
  public static volatile Handler mainHandler;
  private static final String TAG = Talrato.class.getSimpleName();
  private static volatile boolean initialized = false;
  private static volatile Thread.UncaughtExceptionHandler previousHandler;
  private Component component;
  
  public static Logger log;
  public static boolean enabled;

  /** The running older app; null while it is not the process's Application (ApplicationLoader is). */
  public static Talrato instance;
  public static final com.talrato.moment.model.AppState appState = new com.talrato.moment.model.AppState();

  /**
   * The older app's state, made with this class from the application context alone (so it is
   * there without onCreate), under the names that the older pages of each version read it by.
   */
  public static final AppData appData = new AppData(appState);
  public static final AppData app = appData, core = appData, managers = appData, dataManager = appData, data = appData;
  /** The older app's faces (read on instance, which may be null: they are the process's). */
  public static final com.talrato.moment.data.FaceCache faces = appData.faces;
  /** The studio's tabs end with a way into the shop; the face list, with a new face. */
  public static boolean storeEnabled = true, faceCreationEnabled = true;

  /**
   * Casts the application context to Talrato, so this works only when this class is the app's
   * Application.
   */
  public static Component getComponent(Context ctx) {
    return ((Talrato) ctx.getApplicationContext()).component;
  }
  
  @Override
  protected void attachBaseContext(Context context) {
    super.attachBaseContext(context);
    // MultiDex must be installed here, before onCreate, so classes in secondary dex files can be
    // loaded.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    component = ComponentFactory.create(this);
    appContext = getApplicationContext();
    mainHandler = new Handler(appContext.getMainLooper());

    analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this);
    // The period is in seconds: 1800 means hits are sent every 30 minutes.
    analytics.setLocalDispatchPeriod(1800);
    tracker = analytics.newTracker(AppUtils.getTrackingId(this));
    tracker.enableExceptionReporting(true);

    previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(Talrato::handleUncaughtException);
    io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

    log = new Logger("Talrato");
    Logger2.prefix = AppSettings.getInstance(this).getLogPrefix();
  }

  /**
   * Prints the stack trace, then passes the exception on to the handler that was set before this
   * one, or ends the process if there was none.
   */
  static void handleUncaughtException(Thread thread, Throwable ex) {
    ex.printStackTrace();
    if (previousHandler != null) {
      previousHandler.uncaughtException(thread, ex);
    } else {
      System.exit(1);
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    ScreenUtil.refresh();
  }

  public static void initialize() {
    // The flag is set before any step runs, so if a later step throws, further calls will not
    // retry the setup.
    if (!initialized) {
      initialized = true;

      DatabaseUtils.installDatabase(appContext, "local.db", false);

      // SQLCipher native libraries must be loaded before any encrypted database is opened.
      SQLiteDatabase.loadLibs(appContext);

      UserSession.init();
      ApiEndpoints.host = AppSettings.getInstance(appContext).getApiHost();
      ((Talrato) appContext).initPlayServices();
      ((Talrato) appContext).upgradeDatabase();
      ServiceLocator.getInstance(appContext);
    }
  }

  private void initPlayServices() {
    Logger2.debug(TAG, "initPlayServices...");
    ScreenUtil.post(this::checkPlayServices);
  }

  private void checkPlayServices() {
    GoogleApiAvailability api = GoogleApiAvailability.getInstance();
    int resultCode = api.isGooglePlayServicesAvailable(this);
    if (resultCode == ConnectionResult.SUCCESS) {
      String token = GcmRegistrationIntentService.getRegistrationToken(this);
      // The registration service is started only when no token is stored yet.
      if (TextUtils.isEmpty(token)) {
        Intent intent = new Intent(appContext, GcmRegistrationIntentService.class);
        startService(intent);
      }
    } else {
      Logger2.warn(TAG, "No valid Google play services available.");
    }
  }

  public static void restart() {
    Logger2.notice(TAG, ">>>>> restart <<<<<");

    Intent intent = new Intent(appContext, TalratoActivity.class);
    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so only
    // one relaunch is ever scheduled.
    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager mgr = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
    // RTC does not wake the device. The alarm stays with AlarmManager after the process exits and
    // relaunches TalratoActivity one second later.
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
    System.exit(0);
  }

  public static void shutdown() {
    Logger2.notice(TAG, ">>>>> shutdown <<<<<");
    DownloadManager.getInstance(appContext).stop();
    DownloadManager2.getInstance(appContext).stop();
    ServiceLocator.release();
    Engine.release();
    ImageLoader.release();
    FileUtils.delete(FileUtils.getTempDir());

    MomentServiceHolder.getInstance().stop();

    System.exit(0);
  }

  /**
   * In-memory state and stored files are cleared first, because restart() ends the process and
   * never returns.
   */
  public static void clearAllData(Context ctx) {
    UserSession.clear();
    ServiceLocator.getInstance(ctx).clear();
    AppConfig.getInstance(ctx).clear();

    FileUtils.delete(FileUtils.getUserDir());
    FileUtils.delete(FileUtils.getAssetFile("stateInfo43.asset"));
    FileUtils.delete(FileUtils.getAssetFile("vrstateInfo.asset"));
    FileUtils.delete(FileUtils.getFile("autosave"));

    restart();
  }

  private void upgradeDatabase() {
    AppSettings config = AppSettings.getInstance(appContext);
    int appVersion = AppUtils.getVersionCode(appContext);
    int dbVersion = config.getStoredVersion();
    // Any mismatch, including a downgrade, counts as an upgrade. The new version is stored before
    // the cache is deleted.
    if (appVersion != dbVersion) {
      Logger2.debug(TAG, "upgrade " + dbVersion + " to " + appVersion);
      config.setStoredVersion(appVersion);
      FileUtils.delete(FileUtils.getCacheDir());
    }
  }
}

/*
 * Sets up process-wide state when the application starts: leak watching, a main-thread handler, a
 * crash handler, crash reporting, analytics, the app's singletons, and the stored language. Static
 * fields give the rest of the app a shared context, handler, analytics tracker and logger thread.
 * Static helpers handle the rest of the lifecycle: a one-time upgrade check that migrates data by
 * previous version code, a lazily built video proxy cache, restarting or shutting down the
 * process, and wiping local data while keeping the A/B variant. The helpers read appContext, so
 * they depend on onCreate having run first.
 */
package com.talrato.moment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ProxyCacheUtils;
import com.talrato.libwebp.LibwebpJNI;
import com.talrato.moment.base.AppRater;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LooperThread;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.map.marker.MarkerCreator;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.model.story.BaseStory;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.avatar.AvatarExporter;
import com.talrato.moment.service.cache.VideoCache;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.service.download.GcsUploader;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.util.AppUtils;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.ViewIds;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class ApplicationLoader extends MultiDexApplication {

    /**
     * Set in onCreate. Every static helper below reads it, so none of them may run before then.
     */
    public static volatile Context appContext;
    public static volatile Handler mainHandler;

    public static FragmentActivity currentActivity;
    public static FirebaseAnalytics firebaseAnalytics;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    public static LooperThread logger;
    public static boolean isForeground;
    public static volatile boolean isStarted;

    private static final String TAG = ApplicationLoader.class.getSimpleName();
    // The default handler from before the app's own: taken once, so an onCreate run again in the
    // same process doesn't wrap the handler it set before.
    private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Casts the caller's application context, so the context must belong to this application. In
     * the analyzer process the field stays null, because onCreate returns early.
     */
    public static RefWatcher getRefWatcher(Context context) {
        ApplicationLoader application = (ApplicationLoader) context.getApplicationContext();
        return application.refWatcher;
    }
    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate ...");
        // In LeakCanary's separate analysis process nothing else is set up, so appContext, the
        // handler and the crash handler stay unset there.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        // LeakCanary installs once per process; an application created again in the same process
        // keeps the watcher installed first.
        refWatcher = LeakCanary.installedRefWatcher() != RefWatcher.DISABLED ? LeakCanary.installedRefWatcher() : LeakCanary.install(this);

        appContext = getApplicationContext();
        VariantSwitch.applyVariant(true, "B");
        mainHandler = new Handler(appContext.getMainLooper());
        // Replaces any earlier default handler, so uncaught exceptions on every thread go to Logger
        // and then to the system's handler (kept when the class loaded), which ends the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            ApplicationLoader.handleUncaughtException(thread, ex);
            if (systemHandler != null) {
                systemHandler.uncaughtException(thread, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        logger = new LooperThread("ApplicationLoader");
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(R.xml.global_tracker);
        FileUtils.init(this);
        SettingsManager.getInstance(this).loadSettings();

        GcsUploader.getInstance(this).initFirebase();
        Publisher.getInstance(this).initialize();

        AppPrefs prefs = AppPrefs.getInstance(this);
        // Logger output follows the debuggable flag stored in prefs.
        Logger.enabled = prefs.isDebuggable();

        String currentLanguage = ViewIds.currentLanguage();
        // When the device language differs from the stored one, it is saved, and the time display
        // is reset to the "time_display_24hr" setting.
        if (!currentLanguage.equals(prefs.getLanguage())) {
            prefs.setLanguage(currentLanguage);
            MiscPrefs.getInstance(this).setTimeDisplay("time_display_24hr");
        }
        // Calling WebPGetEncoderVersion here also makes LibwebpJNI load its native library during
        // startup.
        Logger.debug(TAG, "lang :: " + currentLanguage + ", model: " + Build.MODEL + ", webp: " + LibwebpJNI.WebPGetEncoderVersion());
    }

    private static void handleUncaughtException(Thread thread, Throwable ex) {
        Logger.logException(ex);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewUtils.updateDisplayMetrics();
    }

    /**
     * Once set, later calls in the same process return at once without reading prefs.
     */
    private static volatile boolean upgradeChecked;
    public static void upgradeIfNeeded() {
        if (upgradeChecked) return;
        upgradeChecked = true;

        AppPrefs prefs = AppPrefs.getInstance(appContext);
        int prev = prefs.getAppVersion();
        int curr = AppUtils.getVersionCode(appContext);
        // Example: stored version 250 and installed 266 give upgradeData(250, 266), which runs the
        // 258 and 266 steps; version 266 is then stored, so later launches skip the upgrade.
        if (curr != prev) {
            ((ApplicationLoader) appContext).upgradeData(prev, curr);
            prefs.recordInstallationTime();
            prefs.setAppVersion(curr);
        }
    }

    private HttpProxyCacheServer proxyCache;
    public static HttpProxyCacheServer getProxyCache(Context context) {
        ApplicationLoader app = (ApplicationLoader) context.getApplicationContext();
        // Built on first request and reused for the lifetime of the application object.
        if (app.proxyCache == null) {
            app.proxyCache = new HttpProxyCacheServer.Builder(app)
                    .maxCacheFilesCount(100)
                    .fileNameGenerator((String url) -> generateProxyKey(url))
                    .build();
        }
        return app.proxyCache;
    }

    private static String generateProxyKey(String url) {
        // The key is the MD5 of the URL's file name without its extension. So ".../a/clip.mp4" and
        // ".../b/clip.webm" both hash "clip" and share one cache entry.
        String key = ProxyCacheUtils.computeMD5(com.google.common.io.Files.getNameWithoutExtension(url));
        Logger.debug(TAG, "HttpProxyCacheServer:generate:" + url + " => " + key);
        return key;
    }

    public static void restartApp() {
        Logger.wtf(TAG, ">>>>> restart <<<<<");
        Intent intent = new Intent(appContext, TalratoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 123456, so only
        // the latest restart remains scheduled.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires one second after exit and relaunches TalratoActivity; without it,
        // System.exit would leave the app closed.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        System.exit(0);
    }

    /**
     * Stops background workers, clears memory and cache files, then exits. Unlike restartApp, no
     * relaunch is scheduled.
     */
    public static void shutdownApp() {
        Logger.wtf(TAG, ">>>>> shutdown <<<<<");
        MarkerCreator.getInstance(appContext).quitThread();
        DownloadManager.getInstance(appContext).shutdown();
        GcsUploader.getInstance(appContext).shutdown();
        AvatarExporter.getInstance(appContext).cancelAll();
        ServiceManager.stopInstance();
        ImageLoader.clearMemory();
        FileUtils.deleteFiles(FileUtils.getCacheDir());
        VideoCache.getInstance().trimCache();

        System.exit(0);
    }

    @SuppressLint("ApplySharedPref")
    public static void clearLocalData(Context context) {
        // Read before clear2 below wipes MiscPrefs, since the check needs the A/B setting that is
        // stored there.
        boolean noVariant = MiscPrefs.getInstance(context).getABTesting().equalsIgnoreCase("DEFAULT");
        Logger.wtf(TAG, ">>>>> clearLocalData <<<<<");
        // commit() writes synchronously, which is why the ApplySharedPref lint warning is
        // suppressed; the preferences are empty before the next step runs.
        context.getSharedPreferences(AppRater.TAG, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(HashUtils.hash(BaseStory.TAG), Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(HashUtils.hash("map_search_v2"), Context.MODE_PRIVATE).edit().clear().commit();
        ObjectRegistry.getInstance().clear();
        Publisher.clearAll();

        ImageLoader.clearDisk();
        AccessoryManager.getInstance(context).reset();
        ServiceManager.getInstance(context).resetAll();
        MiscPrefs.getInstance(context).clear2();
        // Unless the stored value was "DEFAULT", the current variant, "A" or "B", is written back
        // and reapplied after the wipe.
        if (!noVariant) {
            String abVariant = VariantSwitch.isVariantA() ? "A" : "B";
            MiscPrefs.getInstance(context).setABTesting(abVariant);
            VariantSwitch.applyVariant(false, abVariant);
        }
    }

    /**
     * The thresholds add up. Previous version 200 runs all three blocks, and 260 runs only the 266
     * block. Reloading the account and clearing the temp folder run on every upgrade.
     */
    private void upgradeData(int prev, int curr) {
        Logger.debug(TAG, "upgrade " + prev + " to " + curr);
        if (prev < 210) {
            FileUtils.deleteFiles(FileUtils.getFile(ApplicationLoader.appContext, "sv-ctl.json"));
        }
        if (prev < 258) {
            getSharedPreferences(HashUtils.hash("map_search_v2"), Context.MODE_PRIVATE).edit().clear().commit();
        }
        if (prev < 266) {
            FileUtils.deleteFiles(FileUtils.getLogDir());
            AccessoryManager.getInstance(this).copyResources(true);
        }
        AccountStore.loadAccount();
        // After each upgrade, a stored access token that contains "guest" is discarded.
        if (AccountStore.accessToken.contains("guest")) AccountStore.clearAccount();

        //--- general clean up ---
        FileUtils.deleteFiles(FileUtils.getTempDir());
    }
}

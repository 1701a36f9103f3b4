/*
 * Main activity of the app, built on the Unity player activity, that starts the app, shows its
 * first screen and reacts to app-wide broadcasts. Startup goes onCreate, then onPostCreate and its
 * Play services check, then the version check, the server config download and initiate. initiate
 * chooses an out-of-service dialog, the signed-in home map (shown once an ApiReady broadcast
 * arrives) or the landing page (shown once a GCM registration id exists). While the activity is
 * started, actionReceiver turns action broadcasts into dialogs, in-app notifications and counter
 * updates. Static debug-overlay helpers, deep-link queuing through NotificationRouter and touch
 * guards for the Unity studio share this one activity.
 */
package com.talrato.moment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.model.LottieCompositionCache;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.FragmentUtils;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.UserStatus;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.avatar.Accessory;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.cache.VideoCache;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.core.UserManager;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.service.download.DownloadRequest;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.service.gcm.GcmRegistrationIntentService;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.account.LandingPage;
import com.talrato.moment.ui.biz.BizDialogs;
import com.talrato.moment.ui.biz.payment.PaymentFragment;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.ui.home.HomeMapPage;
import com.talrato.moment.ui.home.checkin.CheckInRecordPage;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.ui.messsage.MessagePage;
import com.talrato.moment.ui.profile.ProfileSettingPage;
import com.talrato.moment.ui.publish.PublishPostPage;
import com.talrato.moment.ui.store.PurchasePointsFragment;
import com.talrato.moment.ui.store.StorePage;
import com.talrato.moment.ui.store.SubscriptionDialogs;
import com.talrato.moment.unity.UnityPlayerActivity;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.AppUtils;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.json.JsonHelper;
import com.talrato.moment.model.enums.ControlMode;
import com.talrato.moment.model.enums.ScreenGuard;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppSnackbar;
import com.talrato.moment.widget.InAppMessageNotification;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.notif.NewOutfitEarnedNotification;
import com.talrato.moment.widget.notif.PointsChangedNotification;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Queues;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Extends UnityPlayerActivity, whose mUnityPlayer view is what getUnityHeight and
 * dispatchTouchEvent measure.
 */
public class TalratoActivity extends UnityPlayerActivity {

    public static final String TAG = TalratoActivity.class.getSimpleName();

    /**
     * Request code taken from IdGenerator; onActivityResult matches it to recognise the result of
     * the Play services error dialog that initPlayService shows.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = IdGenerator.nextId();

    /**
     * Both counters start at zero. EventAdded adds its count, NewMessageReceived adds one, and the
     * Reset actions and resetAppState set them back to zero.
     */
    private final AtomicInteger eventsCount = new AtomicInteger();
    private final AtomicInteger messagesCount = new AtomicInteger();

    /**
     * Holds intents pushed by initiate and onNewIntent until routePendingIntent hands them to the
     * top layer fragment.
     */
    private final NotificationRouter deepLinkHandler = new NotificationRouter();

    /**
     * Bound by ButterKnife in onCreate, so these are null until that call.
     */
    @BindView(R.id.coordinator_layout) CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.content_frame) ViewGroup mContentFrame;
    @BindView(R.id.debug_text) TextView mDebugText;
    @BindView(R.id.clear_debug_icon) ImageView mClearDebugIcon;
    /**
     * Static copies of the bound debug views, so the static debug helpers can reach them without
     * an activity reference. appendDebugLine and setDebugVisibility return early while they are
     * still null.
     */
    public static TextView debugTextView;
    public static ImageView clearDebugIconView;
    /**
     * Static, so lines are kept for the whole process. They are joined with newlines each time a
     * line is appended.
     */
    private static final List<String> debugLines = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The check runs both before and after super.onCreate. Whenever it finds restored
        // fragments, it finishes the activity and restarts the app, and onCreate stops there
        // without building the UI.
        if (checkAbnormalState(savedInstanceState)) return;
        isPortraitOnly();
        setTheme(R.style.App_Theme);

        super.onCreate(savedInstanceState);
        // Published as the current activity. appendDebugLine posts through it and initPlayService
        // shows its dialog on it; onDestroy sets it back to null.
        ApplicationLoader.currentActivity = this;
        setContentView(R.layout.activity_talrato);
        ButterKnife.bind(this);
        // After super.onCreate and setContentView the fragment manager holds any restored
        // fragments, so the check is repeated here.
        if (checkAbnormalState(savedInstanceState)) return;

        // The overlay is drawn at 75% opacity, so the screen beneath stays visible.
        mDebugText.setAlpha(0.75f);
        debugTextView = mDebugText;
        clearDebugIconView = mClearDebugIcon;
        // Tapping the clear icon resets the overlay to a single start line.
        clearDebugIconView.setOnClickListener(TalratoActivity::onDebugIconClick);
    }

    private static void onDebugIconClick(View v) {
        // true clears the earlier lines first, so a visible overlay then shows only this line.
        appendDebugLine(true, "--Start debugging--");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Without Play services startup stops here. If the user resolves the error through the
        // dialog, onActivityResult runs the same remaining steps.
        if (false == initPlayService()) return;

        // The remaining startup steps are the same as in onActivityResult's success branch:
        // colour-format detection, upgrade, version check, server config, then initiate.
        FFmpegWrapper.getInstance().detectColorFormat();
        ApplicationLoader.upgradeIfNeeded();
        checkAppVersion(this);
        downloadServerConfig(this);
        initiate(false);
    }

    /**
     * Picks the first screen. isUpgrade is true when ClearDataTask calls this after a logout:
     * local state is then reset instead of queuing the launch intent for routing.
     */
    public void initiate(boolean isUpgrade) {
        if (isUpgrade) {
            resetAppState();
        }
        else {
            // Only a fresh start queues the launch intent. After a logout the old intent is not
            // routed again.
            deepLinkHandler.pushIntent(getIntent());
        }
        AccountStore.loadAccount();
        UserStatus.OutOfService oos = AppPrefs.getInstance(this).getOutOfService();
        Logger.warn(TAG, "initiate: reset=" + isUpgrade + ", user: " + AccountStore.hasUser() + ", access_token: " + AccountStore.hasAccessToken() + ", outOfService: " + oos.timestamp);

        // A positive timestamp means the account is out of service. Once the current time is past
        // it, the dialog finishes the activity on dismiss, the app bar is hidden and startup
        // stops. Before that time the dialog shows but startup continues.
        if (oos.timestamp > 0) {
            // Example: timestamp 1000 and current time 2000 gives true, so the activity closes
            // when the dialog is dismissed. A current time of 500 gives false and startup carries
            // on.
            boolean istemporarily = System.currentTimeMillis() > oos.timestamp;
            showOutOfService(oos, istemporarily);
            if (istemporarily) {
                getAppBarLayout().setVisibility(View.GONE);
                return;
            }
        }

        // An access token leads straight to the main page. Without one the landing page is shown,
        // after waiting for a GCM registration id if none is stored yet.
        if (AccountStore.hasAccessToken()) {
            runOnUiThread(this::populateMainPage);
        } else if (TextUtils.isEmpty(GcmRegistrationIntentService.getRegistrationId(this))) {
            // wait for the GCM registration id before showing the landing page
            LocalBroadcasts.register(this, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver unregisters itself on first delivery, so the landing flow
                    // starts once. Until a RegistrationIdRefresh broadcast arrives, nothing is
                    // shown.
                    LocalBroadcasts.unregister(context, this);
                    startLandingFlow();
                }
            }, "RegistrationIdRefresh");
        } else {
            startLandingFlow();
        }
    }

    /**
     * Returns without storing the line when the overlay is missing or not shown, so lines sent
     * while it is hidden are dropped. Otherwise the whole text is rebuilt from the stored lines on
     * each call.
     */
    public static void appendDebugLine(boolean resetLines, final String line) {
        if (debugTextView == null || !isDebugTextShown())
            return;

        // With resetLines true the overlay ends up holding only the new line.
        if (resetLines) {
            debugLines.clear();
        }
        debugLines.add(line);

        // The empty-text test puts no separator before the first line. For lines "a" then "b" the
        // text becomes "a\nb".
        String text = "";
        for (int i = 0; i < debugLines.size(); i++) {
            if (TextUtils.isEmpty(text)) {
                text = debugLines.get(i);
            } else {
                text = text + "\n" + debugLines.get(i);
            }
        }

        final String finalText = text;
        // The text view is changed on the UI thread, posted through the current activity, because
        // callers may be on any thread.
        ApplicationLoader.currentActivity.runOnUiThread(() -> setDebugText(finalText));
    }

    private static void setDebugText(String text) {
        debugTextView.setText(text);
    }

    /**
     * Applies the same visibility to the text and its clear icon, and does nothing until both are
     * bound.
     */
    public static void setDebugVisibility(int visibility) {
        if (debugTextView == null || clearDebugIconView == null)
            return;

        debugTextView.setVisibility(visibility);
        clearDebugIconView.setVisibility(visibility);
    }

    public static boolean isDebugTextShown()
    {
        if (debugTextView == null)
            return false;

        // View.isShown is true only when the view and all its ancestors are visible and attached
        // to a window, so a hidden parent also hides the overlay from appendDebugLine.
        return debugTextView.isShown();
    }

    @Override
    protected void onDestroy() {
        Logger.warn(TAG, ">>> onDestroy <<<");

        // The app is shut down together with this activity, and the current-activity reference is
        // cleared before the framework teardown.
        ApplicationLoader.shutdownApp();
        ApplicationLoader.currentActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationLoader.isStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationLoader.isStarted = false;

        // For signed-in accounts that need a safeguard, every fifth counted resume shows the
        // reminder. Resumes while the check-in or publish page is on top are not counted.
        if (AccountStore.hasAccessToken() && AccountStore.getCurrentUser().profile.account.needSafegaurd()) {
            if (!(findTopLayerFragment() instanceof CheckInRecordPage) &&
                    !(findTopLayerFragment() instanceof PublishPostPage)) {
                MiscPrefs pref = MiscPrefs.getInstance(this);
                // The count is stored modulo 5. From a stored 4, (4 + 1) % 5 = 0 is saved and the
                // reminder shows; from 2 the value saved is 3 and nothing shows.
                int c = (pref.getAppResumeCount() + 1) % 5;
                pref.setAppResumeCount(c);
                if (c == 0) {
                    showSafeguardReminder();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so these actions reach actionReceiver
        // only while the activity is started.
        registerActionReceiver(actionReceiver, "com.talrato.moment.AccessRejected", "com.talrato.moment.CampaignActionBlocked",
                "com.talrato.moment.NewMessageReceived", "com.talrato.moment.launchStudio", "com.talrato.moment.EventAdded",
                "com.talrato.moment.EventRemoved", "com.talrato.moment.ResetMessagesCount", "com.talrato.moment.ResetEventsCount",
                "com.talrato.moment.UserRewardsChanged", "com.talrato.moment.PointsPurchased", "user_status_changed");
        // Location updates switch to foreground mode while the activity is started. onStop
        // switches them back to background.
        LocationService.getInstance(this).requestForeground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.warn(TAG, ">>> onStop <<<");

        unregisterActionReceiver(actionReceiver);
        LocationService.getInstance(this).requestBackground();
        // Cache cleanup is posted to ApplicationLoader.logger instead of running inside onStop.
        ApplicationLoader.logger.post(TalratoActivity::cleanupCache);
    }

    /**
     * Trims the video cache first, then deletes every cache-directory file that isStaleFile
     * accepts.
     */
    private static void cleanupCache() {
        VideoCache.getInstance().trimCache();

        FileUtils.deleteStaleFiles(FileUtils.getCacheDir(), TalratoActivity::isStaleFile);
    }

    /**
     * A file last modified two or more days ago, as counted by TimeUtils.daysSince, is stale.
     */
    private static boolean isStaleFile(final File f) {
        return TimeUtils.daysSince(f.lastModified()) >= 2;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Logger.warn(TAG, ">>> onResumeFragments <<<");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.warn(TAG, ">>> onNewIntent <<<");

        // While the publish page is on top, the new intent is held until the home map page is back
        // (its runOnReturn), then pushed and routed.
        if (findTopLayerFragment() instanceof PublishPostPage) {
            // The intent is captured now but queued and routed only when the home map page runs
            // its return actions.
            getHomeMapPage().runOnReturn(() -> handleIntentAfterFlow(intent));
        }
        else {
            // The intent is only queued here and waits for the next routePendingIntent call.
            deepLinkHandler.pushIntent(intent);
        }
    }

    /**
     * Queues the intent and routes it at once, because by the time this runs the home map page is
     * back on top.
     */
    private void handleIntentAfterFlow(final Intent intent) {
        deepLinkHandler.pushIntent(intent);
        routePendingIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The relationships service sees every activity result before the Play services request
        // code is checked.
        ServiceManager.getInstance(this).relationships.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            Logger.debug(TAG, "onActivityResult: PLAY_SERVICES_RESOLUTION_REQUEST: " + resultCode);
            // On success, startup continues as onPostCreate's does once Play services are ready;
            // any other result closes the activity.
            if (resultCode == Activity.RESULT_OK) {
                // initPlayService is called again because a resolved dialog does not prove Play
                // services are now usable. If it still fails, startup waits for another dialog
                // result.
                if (initPlayService()) {
                    FFmpegWrapper.getInstance().detectColorFormat();
                    ApplicationLoader.upgradeIfNeeded();
                    checkAppVersion(this);
                    downloadServerConfig(this);
                    initiate(false);
                }
            } else {
                // Any result other than RESULT_OK, including a cancelled dialog, closes the
                // activity.
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change handled by the activity triggers an account settings sync.
        ServiceManager.getInstance(this).settings.syncAccount();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.warn(TAG, ">>> onLowMemory <<< " + Runtime.getRuntime().freeMemory());
        // Only the image loader's memory is trimmed on low memory. The free-memory figure is
        // logged first.
        ImageLoader.trimMemory();
    }


    /**
     * Returns true only when Play services report SUCCESS. Callers must stop their startup on
     * false, because a resolvable error continues later through onActivityResult.
     */
    public boolean initPlayService() {
        GoogleApiAvailability gooApiAvail = GoogleApiAvailability.getInstance();
        int result = gooApiAvail.isGooglePlayServicesAvailable(this.getApplicationContext());
        Logger.warn(TAG, "initPlayService: " + result);
        // GCM registration is queued only on success.
        // A resolvable error shows a dialog whose result comes back through onActivityResult;
        // otherwise this returns false with no dialog.
        if (result == ConnectionResult.SUCCESS) {
            GcmRegistrationIntentService.enqueue(this, new Intent());
            return true;
        } else if (gooApiAvail.isUserResolvableError(result) && ApplicationLoader.currentActivity != null) {
            // The dialog is shown on the current activity and its result comes back with
            // PLAY_SERVICES_RESOLUTION_REQUEST. It is skipped when no current activity is set.
            gooApiAvail.getErrorDialog(ApplicationLoader.currentActivity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        }
        return false;
    }

    public ViewGroup getContentFrame() {
        return mContentFrame;
    }

    /**
     * Builds the signed-in UI in two stages. Receivers are registered and all services started
     * now, and the home map is shown only after the ApiReady broadcast arrives.
     */
    public void populateMainPage() {
        Logger.warn(TAG, "populateMainPage...");
        getAppBarLayout().setVisibility(View.GONE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AccessoryManager.getInstance(this).initialize();

        // logoutReceiver answers ResetApp by logging out. clearLocalDataAndLogout unregisters it,
        // and it is registered again here on the next sign-in.
        registerActionReceiver(logoutReceiver, "com.talrato.moment.ResetApp");
        // One-shot receiver for ApiReady. If a receiver is still waiting, the home map has not
        // been shown yet.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterActionReceiver(this);

                // runWhenResumed defers the fragment transaction until the activity is resumed.
                runWhenResumed(() -> showHomePage());
            }

            private void showHomePage() {
                final FragmentManager fm = getSupportFragmentManager();

                // The back-stack listener is off while the stack is emptied and the home map
                // added, then turned back on with the home map as the only entry.
                unregisterBackStackListener();
                clearBackStack();

                // commitAllowingStateLoss lets the commit go ahead even after the activity state
                // has been saved.
                fm.beginTransaction().add(R.id.content_frame, new HomeMapPage(),
                        HomeMapPage.TAG).addToBackStack(HomeMapPage.TAG).commitAllowingStateLoss();
                registerBackStackListener();
                Logger.warn(TAG, "populateMainPage... completed.");

                // The loading dialog is dismissed as soon as the page is committed, before it has
                // drawn.
                LoadingDialog.dismiss(); // early dismiss
            }
        }, "com.talrato.moment.ApiReady");

        ServiceManager.getInstance(this).startAll();
    }

    /**
     * The landing page is also built only once the activity is resumed.
     */
    private void startLandingFlow() {
        runWhenResumed(() -> populateLandingPage());
    }

    /**
     * Does the same as the home map transaction in populateMainPage, but with a full-screen
     * LandingPage as the only back-stack entry.
     */
    private void populateLandingPage() {
        final FragmentManager fm = getSupportFragmentManager();

        unregisterBackStackListener();
        clearBackStack();

        LandingPage landingPage = new LandingPage();
        landingPage.setFragmentConfig(new LayerFragment.FragmentConfig().setFullScreen(true));
        fm.beginTransaction().add(R.id.content_frame, landingPage, LandingPage.TAG)
                .addToBackStack(LandingPage.TAG).commitAllowingStateLoss();

        registerBackStackListener();
        Logger.warn(TAG, " ... populateLandingPage: " + ViewUtils.getBackStackNames(fm) + ", " + fm.getFragments());
        LoadingDialog.dismiss(); // early dismiss
    }


    /**
     * Hands any queued deep-link intent to the fragment currently on top.
     */
    public void routePendingIntent() {
        deepLinkHandler.routePendingIntent(findTopLayerFragment());
    }

    /**
     * Returns true, after finishing the activity and restarting the app, when the fragment manager
     * already holds fragments. That means the system rebuilt the activity, and callers must stop
     * at once.
     */
    private boolean checkAbnormalState(Bundle savedInstanceState) {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // A null fragment list counts as not recreated.
        final boolean activityRecreated = fragments != null && !fragments.isEmpty();
        Logger.wtf(TAG, "checkAbnormalState >> " + fragments + ", " + CommonUtils.bundleToString(savedInstanceState));
        if (activityRecreated) {
            Logger.wtf(TAG, "!!! Activity is recreated. App is going to restart to fix abnormal state. !!!");
            finish();
            ApplicationLoader.restartApp();
        }
        return activityRecreated;
    }

    /**
     * Visibility callbacks are turned off on every LayerFragment first, so the pops below do not
     * fire them. A null fragment list is treated as empty.
     */
    private void clearBackStack() {
        Stream.fromList(Optional.fromNullable(getSupportFragmentManager().getFragments()).or(Collections.emptyList()))
                .filter(TalratoActivity::isLayerFragment)
                .forEach(TalratoActivity::disableVisibilityCallbacks);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, including the bottom one,
        // and finishes before returning.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private static boolean isLayerFragment(final Fragment f) {
        return f instanceof LayerFragment;
    }

    private static void disableVisibilityCallbacks(final Fragment f) {
        ((LayerFragment) f).disableVisibilityCallbacks();
    }

    /**
     * Does nothing when no home map page is added, for example while the landing page is shown.
     */
    public void showHomeUploadButton() {
        final HomeMapPage f = getHomeMapPage();
        if (f != null) {
            f.showUploadButton();
        }
    }

    public void hideInAppMessage() {
        InAppMessageNotification.hide(getContentFrame());
    }

    /**
     * Part of the logout path through initiate(true). It clears local data, both counters, the
     * access-rejected flag and the Lottie composition cache.
     */
    public void resetAppState() {
        ApplicationLoader.clearLocalData(ApplicationLoader.currentActivity);
        eventsCount.set(0);
        messagesCount.set(0);
        // Resetting the flag lets a later AccessRejected broadcast show its dialog again.
        accessRejected = false;
        LottieCompositionCache.getInstance().clear();
    }

    /**
     * Logs out in the background: shows the loading dialog, signs out of Google or Facebook by
     * account type, clears the stored account, then restarts the flow with initiate(true). Each
     * step receives the activity passed to the constructor.
     */
    private static class ClearDataTask extends WeakTargetTask<Void, Void, Void, TalratoActivity> {

        public ClearDataTask(final TalratoActivity activity) {
            super(activity);
        }

        @Override
        protected void onTargetPreExecute(final TalratoActivity activity) {
            LoadingDialog.show(activity);
        }

        @Override
        protected Void runOnTarget(final TalratoActivity activity, final Void... params) {
            // Only the two listed account types trigger a provider sign-out. Any other type goes
            // straight to clearing the account.
            switch (AccountStore.credentials.accountType) {
                case "gp_id":
                    ServiceManager.getInstance(activity).relationships.getGoogleAgent(activity).signOut();
                    break;
                case "fb_id":
                    ServiceManager.getInstance(activity).relationships.getFacebookAgent(activity).logout();
                    break;
            }
            AccountStore.clearAccount();
            return null;
        }

        @Override
        protected void onTargetPostExecute(final TalratoActivity activity, final Void aVoid) {
            // initiate(true) resets app state and, with no access token left, leads to the landing
            // flow.
            activity.initiate(true);
        }
    }

    /**
     * logoutReceiver is unregistered before the task starts, so further ResetApp broadcasts do not
     * start another logout while this one runs.
     */
    public void clearLocalDataAndLogout() {
        Logger.warn(TAG, "*** clearLocalDataAndLogout ***");
        unregisterActionReceiver(logoutReceiver);
        new ClearDataTask(this).execute();
    }

    /**
     * Null when no fragment carries the home map tag.
     */
    public HomeMapPage getHomeMapPage() {
        return (HomeMapPage) getSupportFragmentManager().findFragmentByTag(HomeMapPage.TAG);
    }

    /**
     * Downloads the version file into the cache. When the app's version name compares below the
     * file's android version, the user is prompted to update, and force_update makes that dialog
     * impossible to cancel. Failed downloads are ignored.
     */
    public void checkAppVersion(final Context context) {
        DownloadManager.getInstance(this)
                .downloadWithKey("text", "sys", "version-ctl/version.json", FileUtils.getCacheFile(context, "version.json"),
                        new TransferListener<DownloadRequest>() {
            @Override
            public void onSuccess(DownloadRequest request) {
                try {
                    // A malformed file, or one missing the android, version or force_update keys,
                    // is logged and no prompt is shown.
                    JSONObject json = JsonHelper.readJsonFile(request.localFile).getJSONObject("android");
                    String version = json.getString("version");
                    if (CommonUtils.compareVersions(AppUtils.getVersionName(context), version) < 0) {
                        promptUpdate(json.getBoolean("force_update"));
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }

            private void openStore(Context ctx) {
                try {
                    // The market scheme opens the store app. When no activity handles it, the
                    // public store web page is opened instead.
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + ctx.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps")));
                }
            }

            private void promptUpdate(boolean forceUpdate) {
                // The dialog is built on the UI thread with the context given to checkAppVersion.
                TalratoActivity.this.runOnUiThread(() -> showUpdateDialog(context, forceUpdate));
            }

            private void showUpdateDialog(Context ctx, boolean forceUpdate) {
                AppDialog dialog = AppDialog.create(ctx)
                        .setMessage(R.string.new_version_available)
                        .setPositiveButton(R.string.ok, (dialogInterface, which) -> onUpdateClicked(ctx));
                // A forced update has only the OK button and cannot be cancelled. Otherwise the
                // default buttons let the user dismiss it.
                if (forceUpdate) {
                    dialog.disableCancel();
                } else {
                    dialog.enableDefaultButtons();
                }
                dialog.showSafely();
            }

            private void onUpdateClicked(Context ctx) {
                openStore(ctx);
                // The activity finishes after the store opens, whether the update was forced or
                // not.
                TalratoActivity.this.finish();
            }

            @Override
            public void onFailure(DownloadRequest request, int code) {}
        });
    }

    /**
     * Downloads the server config into the app's files, and reloads the settings manager when a
     * new copy arrives.
     */
    public void downloadServerConfig(final Context context) {
        DownloadManager.getInstance(context)
                .downloadWithKey("text", "sys", "sv-ctl/sv-ctl.json", FileUtils.getFile(context, "sv-ctl.json"),
                        new TransferListener<DownloadRequest>() {
            @Override
            public void onSuccess(DownloadRequest request) {
                // Settings are reloaded only for a fresh copy: a 304 leaves responseCode at 304.
                if (request.responseCode == 0) {
                    Logger.debug(TAG, "- new server config downloaded");
                    SettingsManager.getInstance(context).reload();
                }
            }
        });
    }

    /**
     * Field receiver, so the same instance can be registered in populateMainPage and unregistered
     * in clearLocalDataAndLogout.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearLocalDataAndLogout();
        }
    };

    /**
     * Dispatches each registered action by name. Actions not listed are ignored.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.AccessRejected":
                    Logger.warn(TAG, "ACCESS_REJECTED received... " + accessRejected);
                    // Only the first rejection shows a dialog. The flag stays set until
                    // resetAppState, and dismissing the dialog logs the user out.
                    if (accessRejected) return;
                    accessRejected = true;
                    AppDialog.create(TalratoActivity.this)
                            .setMessage(R.string.unknown_error)
                            .enableDefaultButtons()
                            .setOnDismissListener(this::onRejectDialogDismissed)
                            .showSafely();
                    break;
                case "com.talrato.moment.CampaignActionBlocked":
                    showDialog(BizDialogs.showActionBlocked(TalratoActivity.this));
                    break;
                case "com.talrato.moment.NewMessageReceived":
                    // notified defaults to true, so the banner shows unless the sender says false.
                    // The message count and upload button are updated either way.
                    if (intent.getBooleanExtra("notified", true)) {
                        final User user = Parcels.unwrap(intent.getParcelableExtra("user"));
                        final String preview = intent.getStringExtra("data");
                        InAppMessageNotification.show(findViewById(R.id.root_view), user, preview, () -> openChat(user));
                    }
                    messagesCount.incrementAndGet();
                    showHomeUploadButton();
                    break;
                case "com.talrato.moment.EventAdded":
                    // Adds the sent count, 0 if absent. "EventRemoved" only shows the upload button
                    // again and does not decrement.
                    eventsCount.addAndGet(intent.getIntExtra("count", 0));
                    showHomeUploadButton();
                    break;
                case "com.talrato.moment.EventRemoved":
                    showHomeUploadButton();
                    break;
                case "com.talrato.moment.ResetMessagesCount":
                    messagesCount.set(0);
                    showHomeUploadButton();
                    break;
                case "com.talrato.moment.ResetEventsCount":
                    eventsCount.set(0);
                    showHomeUploadButton();
                    break;
                case "com.talrato.moment.launchStudio":
                    Logger.warn(TAG, "LAUNCH_STUDIO>> " + intent.getExtras());
                    LocationService.checkPermissionAndStart(TalratoActivity.this,
                            R.string.permission_location_rationale_title_2, R.string.permission_location_rationale_content_2,
                            true, ls -> onStudioLocationReady(intent, ls));
                    break;

                case "com.talrato.moment.UserRewardsChanged":
                    long from = intent.getLongExtra("from", 0);
                    long to = intent.getLongExtra("data", 0);
                    // A notification is shown only for an increase flagged with need_notif. For
                    // example, from 100 to 150 with need_notif true shows one, while 150 to 100
                    // does not.
                    if (to > from && intent.getBooleanExtra("need_notif", false)) {
                        PointsChangedNotification.show(findViewById(R.id.root_view),
                                from, to, () -> openStorePoints());
                    }
                    break;

                case "com.talrato.moment.PointsPurchased":
                    int delta = intent.getIntExtra("data", 0);
                    // Reuses the points notification, counting from 0 to the purchased delta, and
                    // replaces its description text with the purchase message.
                    TextView message = PointsChangedNotification.show(findViewById(R.id.root_view),
                                    0, delta, () -> openStorePurchase())
                            .findViewById(R.id.tv_description);
                    message.setText(R.string.talrato_points_purchased);
                    break;

                case "user_status_changed":
                    checkUserStatus();
                    break;
            }
        }

        private void onRejectDialogDismissed(final DialogInterface dialog) {
            clearLocalDataAndLogout();
        }

        private void openChat(final User user) {
            MessagePage.openChat(findTopLayerFragment(), user);
        }

        // A null location service means location could not be started, so the studio does not
        // open.
        private void onStudioLocationReady(final Intent intent, final LocationService ls) {
            if (ls == null) return;

            // The gallery path opens without asking for camera or audio permission.
            if (intent.hasExtra("open_gallery")) {
                openCameraOrGallery(intent);
            } else {
                (new PermissionRequest.Builder(TalratoActivity.this))
                        .addPermission(Manifest.permission.CAMERA, R.string.permission_camera_rationale)
                        .addPermission(Manifest.permission.RECORD_AUDIO, R.string.permission_record_audio_rationale, false)
                        .request(ps -> onCameraPermissionResult(intent, ps));
            }
        }

        // Only a granted CAMERA result opens the studio. The RECORD_AUDIO result is not checked
        // here.
        private void onCameraPermissionResult(final Intent intent, final PermissionRequest.PermissionResult[] ps) {
            for (PermissionRequest.PermissionResult p: ps) {
                if (p.permission.equals(Manifest.permission.CAMERA) && p.granted) {
                    openCameraOrGallery(intent);
                    break;
                }
            }
        }

        // Both store shortcuts open store tab 1.
        private void openStorePoints() {
            StorePage.showStoreTab(findTopLayerFragment(), 1);
        }

        private void openStorePurchase() {
            StorePage.showStoreTab(findTopLayerFragment(), 1);
        }
    };

    /**
     * Set by the first AccessRejected broadcast and cleared by resetAppState.
     */
    private boolean accessRejected;

    /**
     * Handles one status per call, in priority order: ban, out of service, pending reports, then
     * reminders. The report and reminder dialogs get checkUserStatus back as a callback, so queued
     * items are worked through one dialog at a time.
     */
    void checkUserStatus() {
        UserManager um = ServiceManager.getInstance(this).settings;
        UserStatus us = um.userStatus;

        // A banned account opens the restricted payment page unless one is already present, so
        // repeated status broadcasts do not stack it.
        if (us.accountBanned && !FragmentUtils.hasFragment(this, PaymentFragment.TAG)) {
            Bundle args = new Bundle();
            args.putBoolean("restricted", true);
            findTopLayerFragment().startFragment(new PaymentFragment(), args);
        } else if (us.outOfService.timestamp > 0) {
            // Passes true when the current time is past the out-of-service timestamp, so the
            // activity closes on dismiss.
            showOutOfService(us.outOfService, System.currentTimeMillis() > us.outOfService.timestamp);
        } else if (!um.pendingReports.isEmpty()) {
            showReportDialog();
        } else if (!um.reminders.isEmpty()) {
            showReminders();
        }
    }

    /**
     * The dialog cannot be cancelled. Dismissing it closes the activity only when istemporarily is
     * true.
     */
    void showOutOfService(UserStatus.OutOfService oos, boolean istemporarily) {
        AppDialog.create(this).setMessage(oos.message).enableDefaultButtons().disableCancel()
                .setOnDismissListener(dialogInterface -> finishIfNeeded(istemporarily, dialogInterface))
                .showSafely();
    }

    private void finishIfNeeded(boolean istemporarily, DialogInterface dialogInterface) {
        if (istemporarily) {
            finish();
        }
    }

    /**
     * Takes one report key off the shared queue and shows its complaint dialog.
     */
    void showReportDialog() {
        Queue<String> reports = ServiceManager.getInstance(this).settings.pendingReports;

        // Returns before polling while another dialog is showing, so the report stays queued for a
        // later call.
        if (reports.isEmpty() || isDialogShowing()) return;

        String key = reports.poll();

        // The key has already been removed, so an unknown key is dropped with nothing shown.
        switch (key) {
            case "post_reported":
                showDialog(CommonDialogs.createPostComplaintDialog(this, this::checkUserStatus));
                break;
            case "profile_reported":
                showDialog(CommonDialogs.createProfileComplaintDialog(this, this::checkUserStatus));
                break;
        }
    }

    void showSafeguardReminder() {
        AppSnackbar.make(this, R.string.remind_account_safeguard)
                .setOnClickListener(this::openProfileSetting)
                .show();
        AnalyticsHelper.logEvent("SetUpNotif", "View");
    }

    private void openProfileSetting(final View v) {
        findTopLayerFragment().startFragment(new ProfileSettingPage());
        AnalyticsHelper.logEvent("SetUpNotif", "Click");
    }

    /**
     * Shows the reminders of one key, the first in keySet order, then removes every reminder under
     * that key. Other keys wait for the next call through checkUserStatus.
     */
    void showReminders() {
        Multimap<String, UserStatus.Reminder> reminders = ServiceManager.getInstance(this).settings.reminders;

        if (reminders.isEmpty() || isDialogShowing()) return;

        Queue<String> keys = Queues.newArrayDeque(reminders.keySet());
        if (keys.isEmpty()) return;

        String key = keys.poll();
        switch (key) {
            case "sub_exp":
                AnalyticsHelper.logEventWithLabel("Redeem", "ExpiredReminder", "View");
                // All expired-subscription reminders are listed in one dialog, one text line each.
                // Confirming goes to points purchase.
                showDialog(SubscriptionDialogs.createExpiredReminderDialog(this, Stream.fromIterable(reminders.get(key)).map(this::reminderText).collect(Collectors.toList()), this::onExpiredRedeemSure, this::checkUserStatus));
                break;
            case "gift_recv":
                List<UserStatus.Reminder> recentReminders = Lists.newArrayList(reminders.get(key));
                if (!recentReminders.isEmpty()) {
                    // Only the last gift reminder is shown. With three under gift_recv, the third
                    // one's itemId is used.
                    showGiftReceived(recentReminders.get(recentReminders.size() - 1).itemId, this::checkUserStatus);
                }
                break;
        }
        // Keys other than sub_exp and gift_recv are also removed here without being shown.
        reminders.removeAll(key);
    }

    /**
     * Turns a reminder into a bullet line: "- " followed by its sub-type's title string.
     */
    private String reminderText(final UserStatus.Reminder reminder) {
        return "- " + getString(reminder.subType.titleResId);
    }

    /**
     * Logs the confirmation, then opens points purchase from the page on top.
     */
    private void onExpiredRedeemSure() {
        AnalyticsHelper.logEventWithLabel("Redeem", "ExpiredReminder", "Sure");
        PurchasePointsFragment.prepareFragment(findTopLayerFragment());
    }

    // the older navigation drawer's call; this activity holds no drawer, so there is none to close
    public void closeDrawer() {
    }

    /**
     * Posting blocks are checked before GPS. Each failure shows its own dialog and returns false,
     * so callers must stop.
     */
    public boolean checkLocationReady() {
        UserManager um = ServiceManager.getInstance(this).settings;
        if (um.isPostingBlocked()) {
            showDialog(CommonDialogs.createPostingBlockedDialog(TalratoActivity.this));
            return false;
        }

        LocationService ls = LocationService.getInstance(this);
        if (ls.isSuspicious()) {
            showDialog(CommonDialogs.createAbnormalGpsDialog(TalratoActivity.this));
            return false;
        }
        return true;
    }

    /**
     * Opens the publish page in one of three ways: the gallery, a tagged location, or nothing when
     * neither extra is present. It stops first if checkLocationReady fails.
     */
    private void openCameraOrGallery(final Intent intent) {
        if (!checkLocationReady()) return;

        if (intent.hasExtra("open_gallery")) {
            PublishPostPage.start(findTopLayerFragment(), intent.getExtras());
        } else if (intent.hasExtra("location")) {
            // show_popin_hint defaults to true when the intent leaves it out.
            final boolean showHint = intent.getBooleanExtra("show_popin_hint", true);
            final Parcelable location = intent.getParcelableExtra("location");
            final GeoInfo geoInfo = Parcels.unwrap(location);
            // SphericalUtil gives the distance in meters from the current position to the
            // location.
            double distance = SphericalUtil.computeDistanceBetween(LocationService.getInstance(this).getCurrentLatLng(),
                    geoInfo.getPosition());
            // A location without an attainable pop-in opens publishing with attending set to
            // false.
            if (geoInfo.hasPopIn() && geoInfo.popIn.isAttainable(this)) {
                // Attending needs the pop-in area's range check and a distance of no more than 100
                // meters. Exactly 100.0 passes, and 100.5 goes to the else branch.
                if (geoInfo.popIn.area.inRange(distance) && !(distance > 100.0)) {
                    LoadingDialog.show(this);
                    final String popInId = geoInfo.popIn.id;
                    // The server's count for this pop-in decides attendance. The loading dialog
                    // stays up until the answer arrives.
                    CampaignApi.checkCampaigns(Collections.singletonList(popInId))
                            .then(new ResponseHandler<Map<String, Integer>>() {
                                @Override
                                public void onResult(final Map<String, Integer> result) {
                                    // A count above zero means the user attends. The page opens on
                                    // the UI thread.
                                    final boolean res = result.get(popInId) > 0;
                                    runOnUiThread(() -> onPopInChecked(location, res, showHint));
                                }

                                private void onPopInChecked(final Parcelable location, final boolean attend, final boolean showHint) {
                                    LoadingDialog.dismiss();
                                    openPublish(location, attend, showHint);
                                }
                            });
                } else {
                    openPublish(location, false, showHint);
                }
            } else {
                openPublish(location, false, showHint);
            }
        }
    }

    /**
     * Packs the location and both flags into the arguments PublishPostPage reads, then starts it
     * from the page on top.
     */
    void openPublish(final Parcelable location, final boolean attendPopIn, final boolean showHint) {
        final Bundle args = new Bundle();
        args.putParcelable("location", location);
        args.putBoolean("attend_popin", attendPopIn);
        args.putBoolean("show_popin_hint", showHint);
        PublishPostPage.start(findTopLayerFragment(), args);
    }

    /**
     * Shows the new-outfit banner for the item and runs dismissCallback when it closes.
     * showReminders uses this to move on to the next status.
     */
    void showGiftReceived(final String item, final Action dismissCallback) {
        AnalyticsHelper.logEvent("GIftReceiveNotif", "View");

        // Tapping the banner logs the click and opens store tab 1.
        NewOutfitEarnedNotification.show(findViewById(R.id.root_view), new Accessory(item), this::onGiftReceiveClick)
                .setDismissCallback(dismissCallback);
    }

    private void onGiftReceiveClick() {
        AnalyticsHelper.logEvent("GIftReceiveNotif", "Click");
        StorePage.showStoreTab(findTopLayerFragment(), 1);
    }

    /** The older account pages' hooks: a new account, or a sign-in by a password reset, shows the app as a sign-in does. */
    public void onAccountCreated() {
        initiate(false);
    }

    public void onPasswordReset() {
        initiate(false);
    }

    /** The older pages' name for the page on top. */
    public LayerFragment getTopFragment() {
        return findTopLayerFragment();
    }

    /* ----- the older studio's calls on its activity (ui/main and its share preview) ----- */

    private ControlMode controlMode = ControlMode.PREVIEW;
    /**
     * Parts of the screen whose touches dispatchTouchEvent swallows. When the set is empty, every
     * touch is passed on.
     */
    private final EnumSet<ScreenGuard> screenGuards = EnumSet.noneOf(ScreenGuard.class);

    /** The tab-bar studio, when it is open (null otherwise): the root of its pages, which it navigates. */
    public MainPage getMainPage() {
        // Null when no fragment carries MainPage.PAGE_TAG, or when that fragment is not a
        // MainPage.
        Fragment page = FragmentHelper.findFragment(this, MainPage.PAGE_TAG);
        return page instanceof MainPage ? (MainPage) page : null;
    }

    /**
     * Same as getMainPage, under the name some studio pages call.
     */
    public MainPage getRootPage() {
        return getMainPage();
    }

    /**
     * Same as getMainPage, under the name some studio pages call.
     */
    public MainPage getNavigator() {
        return getMainPage();
    }

    /** The height of the Unity view, which the studio's pages size their display to. */
    public int getUnityHeight() {
        // Measured from the Unity view inherited from UnityPlayerActivity. Before layout this may
        // be 0.
        return mUnityPlayer.getHeight();
    }

    /**
     * Returns the Unity view height, as getUnityHeight does.
     */
    public int getDisplayHeight() {
        return getUnityHeight();
    }

    public int getUnityViewHeight() {
        return getUnityHeight();
    }

    /** The studio's header: the app bar, expanded or collapsed, with or without animation. */
    public ToolbarController getHeader() {
        return getToolbarController();
    }

    /**
     * Looks the id up in the whole activity's view tree.
     */
    public View getPageView(int id) {
        return findViewById(id);
    }

    /** What the studio is doing in Unity: previewing, recording or editing clips. */
    public void setControlMode(ControlMode mode) {
        controlMode = mode;
    }

    /** A tip's request (its tag) to the studio's tips. */
    public void doSendBroadcast(String action, String tag) {
        // Sent as a local broadcast, with the tag carried in the tag extra.
        LocalBroadcasts.sendLocal(this, new Intent(action).putExtra("tag", tag));
    }

    /** A guarded part of the screen (above the Unity view's bottom, below it, or all) takes no touch. */
    public void addScreenGuards(ScreenGuard[] guards) {
        // An EnumSet keeps no duplicates. Adding a guard twice and removing it once leaves it off.
        screenGuards.addAll(Arrays.asList(guards));
    }

    public void removeScreenGuards(ScreenGuard[] guards) {
        screenGuards.removeAll(Arrays.asList(guards));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches above the bottom edge of the Unity view count as UPPER, all others as LOWER. A
        // guarded part, or FULL, swallows the event by returning true.
        if (!screenGuards.isEmpty()) {
            int[] at = new int[2];
            mUnityPlayer.getLocationOnScreen(at);
            // Example: the Unity view at screen y 200 with height 800. Raw y 900 is UPPER, and raw
            // y 1000 is LOWER because 1000 < 1000 is false.
            ScreenGuard part = event.getRawY() < at[1] + mUnityPlayer.getHeight() ? ScreenGuard.UPPER : ScreenGuard.LOWER;
            if (screenGuards.contains(ScreenGuard.FULL) || screenGuards.contains(part)) return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** The studio's help: the picture over the screen until it is tapped. */
    public void showExplanation(int resId) {
        ImageView image = new ImageView(this);
        image.setImageResource(resId);
        // A translucent, untitled dialog, so the picture shows over the screen.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(image);
        // Tapping the picture dismisses the dialog.
        image.setOnClickListener(v -> dialog.dismiss());
        showDialog(dialog);
    }
}

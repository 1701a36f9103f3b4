/*
 * Singleton that gathers the device position and compass heading and publishes them as local
 * broadcasts. Candidate fixes come from every enabled LocationManager provider, from cached
 * last-known fixes, and from a server IP lookup when GPS is not requested. Each candidate must
 * pass isBetterLocation; saveLocation then uploads it at most once per mode.updateTime, broadcasts
 * it and persists it to AppPrefs. Mode sets the provider interval and distance and turns the
 * LocationMonitoringService job on or off. Requests made before any fix exists wait in
 * pendingCallbacks until a fix or a timeout arrives. Manual offsets, speed and direction override
 * the sensed values in getters and broadcasts.
 */
package com.talrato.moment.service.location;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.api.ServiceApi;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.dialog.RoundedAppDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationService implements SensorEventListener, LocationListener {
    private static final String TAG = LocationService.class.getSimpleName();

    /**
     * FOREGROUND asks providers for 1000 ms / 2 m updates and BACKGROUND for 1,800,000 ms (30 min)
     * / 500 m. updateTime also throttles server uploads in saveLocation.
     */
    public enum Mode {
        // UI model for more frequence && accurate updates in minumim distance
        FOREGROUND(1000, 2),
        // Power saving mode with infrequence updates in maximum distance
        BACKGROUND(30 * 60 * 1000, 500);

        final long updateTime;
        final int updateDistance;

        Mode(long updateTime, int updateDistance) {
            this.updateTime = updateTime;
            this.updateDistance = updateDistance;
        }
    }

    /**
     * Kept static so that repeated showPermissionDialog calls update the dialog that is already
     * showing instead of stacking new ones.
     */
    private static RoundedAppDialog settingsDialog;

    /**
     * Volatile for the double-checked locking in getInstance. The instance keeps only the
     * application context, because the constructor converts whatever it receives.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile LocationService instance;

    private final Context appContext;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final SensorManager sensorManager;
    /**
     * Wall-clock ms of the last server upload. It starts at 0, so the first save made with an
     * access token always uploads.
     */
    private long lastSaveTime;
    /**
     * Set when onLocationChanged accepts a fix and reset on the first startUpdates. While it is
     * true, requireLocationByIp makes no network call.
     */
    private boolean locationUpdated;
    private Runnable locationTimeoutTask;
    private Runnable dispatchTimeoutTask;
    /**
     * Degree offsets added to both coordinates in getCurrentLatLng, set by randomizeLocation and
     * cleared by resetOverrides.
     */
    private double offsetLatitude = 0, offsetLongitude = 0;
    /**
     * -999 is the "no override" marker. getSpeed uses manualSpeed only when it is >= 0.
     */
    private int manualSpeed = -999;
    private String manualDirection = null;

    private Sensor accelerometer, magnetometer;

    /**
     * Latest raw sensor readings, replaced by each event's values array and combined in
     * updateDirection.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];

    /**
     * Flips from false to true only once, in startUpdates. Until then, requestLocationUpdates
     * returns immediately, so setMode alone registers nothing.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    private final List<ValueConsumer<LatLng>> pendingCallbacks = Lists.newArrayList();
    /**
     * Compass heading letter. It reports "E" until the first sensor event arrives.
     */
    private String direction = "E";
    private Mode mode = Mode.BACKGROUND;
    private Location lastLocation;

    private LocationService(Context context) {
        appContext = context.getApplicationContext();
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.getDefault());
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public static void showLocationSettingsDialog(final Context context) {
        new AlertDialog.Builder(context)
            .setMessage(R.string.turn_on_location_services)
            .setPositiveButton(R.string.yes, (dialog, id) -> openLocationSettings(context, dialog, id))
            .setNegativeButton(R.string.no,  (dialog, id) -> dismissDialog(dialog, id))
            .create().show();
    }

    private static void openLocationSettings(Context context, DialogInterface dialog, int id) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * A dialog that is still showing is reused and only its texts and buttons are replaced.
     * Otherwise a new dialog bound to the given context is created.
     */
    public static void showPermissionDialog(Context context, @StringRes int title, @StringRes int description) {
        if (settingsDialog == null || !settingsDialog.isShowing())
            settingsDialog = new RoundedAppDialog(context);

        settingsDialog.setTitle(title);
        settingsDialog.setDescription(description);
        settingsDialog.setPositiveButton(R.string.goto_settings, () -> openAppSettings(context));
        settingsDialog.setNegativeButton(R.string.remind_me_later);
        settingsDialog.show();
    }

    private static void openAppSettings(Context context) {
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI makes the settings screen open this app's own details page.
        appSettings.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(appSettings);
    }

    public static void checkPermissionAndStart(Activity activity, @StringRes int rationale, @StringRes int reason, ValueConsumer<LocationService> onResult) {
        checkPermissionAndStart(activity, rationale, reason, false, onResult);
    }

    /**
     * granted and shouldShowRationale are captured before the request, so onPermissionResult can
     * compare the state before and after the user answers.
     */
    public static void checkPermissionAndStart(Activity activity, @StringRes int rationale, @StringRes int reason, boolean showDialog, ValueConsumer<LocationService> onResult) {
        boolean granted = PermissionRequest.isPermissionGranted(activity, ACCESS_FINE_LOCATION);
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_FINE_LOCATION);

        Logger.debug(TAG, "checkPermissionAndStart... granted: " + granted + ", need_rationale: " + shouldShowRationale);
        requestPermission(activity, rationale, reason, granted_ ->
            onPermissionResult(activity, granted, onResult, showDialog, shouldShowRationale, rationale, reason, granted_));
    }

    /**
     * There are three outcomes. If permission is granted now, a fix held from before the grant is
     * dropped when permission was newly granted, foreground updates start and the service is
     * handed over. If it is denied and no dialog was asked for, or a rationale could be shown,
     * onResult gets null. Otherwise the settings dialog is shown and onResult is not called at
     * all.
     */
    private static void onPermissionResult(Activity activity, boolean granted, ValueConsumer onResult, boolean showDialog,
                                           boolean shouldShowRationale, int rationale, int reason, Boolean granted_) {
        LocationService service = LocationService.getInstance(activity);
        Logger.debug(TAG, "  > checkPermissionAndStart: granted=" + granted_);
        if (granted_) {
            if (!granted) {
                Logger.warn(TAG, "  > checkPermissionAndStart: reset current best location");
                // With lastLocation null, isBetterLocation accepts the first provider fix
                // regardless of its time or accuracy.
                service.lastLocation = null;
            }

            activity.runOnUiThread(() -> startForeground(service));
            if (onResult != null)
                onResult.accept(service);

        } else if (!showDialog || shouldShowRationale) {
            if (onResult != null)
                onResult.accept(null);

        } else showPermissionDialog(activity, rationale, reason);
    }

    private static void startForeground(LocationService service) {
        service.startUpdates(Mode.FOREGROUND);
    }

    /**
     * The builder registers ACCESS_FINE_LOCATION only, and notifyPermissionResult reports
     * requests[0], the result for that single permission.
     */
    private static void requestPermission(Activity activity, @StringRes int title, @StringRes int description, ValueConsumer<Boolean> callback) {
        new PermissionRequest.Builder(activity).
                addPermission(ACCESS_FINE_LOCATION, title, description).
                setCallback(requests -> notifyPermissionResult(callback, requests));
    }

    private static void notifyPermissionResult(ValueConsumer callback, PermissionRequest.PermissionResult[] requests) {
        if (callback != null)
            callback.accept(requests[0].granted);
    }

    /**
     * A missing LOCATION_MODE setting is treated as location being switched off.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        int mode;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        boolean enabled = Settings.Secure.LOCATION_MODE_OFF != mode;
        Logger.debug(TAG, "isLocationServiceEnabled: " + enabled);
        return enabled;
    }

    public static boolean hasLocationPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Double-checked locking: the unsynchronized read is the fast path, and the second check
     * inside the lock stops two threads from both constructing. Only the first caller's context is
     * ever used.
     */
    public static LocationService getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationService.class) {
                if (instance == null)
                    instance = new LocationService(context.getApplicationContext());
            }
        }
        return instance;
    }

    boolean isForeground() {
        return Mode.FOREGROUND == mode;
    }

    public void requestForeground() {
        setMode(Mode.FOREGROUND);
    }

    public void requestBackground() {
        setMode(Mode.BACKGROUND);
    }

    /**
     * Does nothing when the mode is unchanged, so repeated requestForeground calls neither
     * re-register providers nor touch the job. On a change it re-registers the listeners with the
     * new interval and distance, which has no effect before the first start.
     */
    private void setMode(Mode mode) {
        if (!mode.equals(this.mode)) {
            Logger.debug(TAG, "setMode: from " + this.mode + " to " + mode);
            this.mode = mode;
            requestLocationUpdates();

            // BACKGROUND: schedule job / FOREGROUND: unschedule job
            if (Mode.BACKGROUND.equals(mode))
                LocationMonitoringService.scheduleJob(appContext);
            else LocationMonitoringService.cancelJob(appContext);
        }
    }

    boolean isStarted() {
        return started.get();
    }

    /**
     * Without permission this falls back to the IP lookup and leaves started false, so no
     * providers or sensors are registered.
     */
    public void start(Mode mode) {
        boolean granted = hasLocationPermission(appContext);

        Logger.debug(TAG, "start { granted: " + granted + ", mode: " + this.mode + " }");
        if (granted) startUpdates(mode);
        else requireLocationByIp();
    }

    @SuppressLint("MissingPermission")
    private void startUpdates(Mode mode) {
        Logger.debug(TAG, "start_ { started: " + started.get() + ", mode: " + this.mode + " }");
        setMode(mode);
        if (started.compareAndSet(false, true)) {
            locationUpdated = false;
            requestLocationUpdates();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        Logger.debug(TAG, "requestLocationUpdates { mode: " + mode + ", started: " + started + " }");
        if (!started.get()) return;

        boolean alreadyRequested = false;
        // Registers this listener on each enabled provider with the current mode's interval and
        // distance. Only an enabled GPS provider counts as having GPS requested.
        for (String provider : locationManager.getAllProviders()) {
            Logger.debug(TAG, " - requestLocationUpdates: " + provider + ":" + locationManager.isProviderEnabled(provider));
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, mode.updateTime, mode.updateDistance, this);
                if (LocationManager.GPS_PROVIDER.equals(provider))
                    alreadyRequested = true;
            }
        }
        // Seeds lastLocation from cached provider fixes when no fix is held yet, so callers get a
        // position before the first live update.
        useLastKnownLocation();

        // don't require location by ip if gps is already requested
        if (!alreadyRequested) requireLocationByIp();

        // Each sensor event recomputes the heading and broadcasts it. The accelerometer runs at
        // game rate and the magnetometer at UI rate.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            accelerometerValues = event.values;
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            magnetometerValues = event.values;
        updateDirection(accelerometerValues, magnetometerValues);
        broadcastSensor();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * The azimuth in values[0] is converted from radians to degrees and bucketed: -45..45 gives N,
     * 45..135 gives E, 135..180 or -180..-135 gives S, and -135..-45 gives W. For example, 100°
     * gives E. Exactly 135° gives E because that branch is tested first.
     */
    private void updateDirection(float[] accelerometerValues, float[] magneticValues) {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticValues);
        SensorManager.getOrientation(R, values);
        values[0] = (float)Math.toDegrees(values[0]);
        if (values[0] >= -45 && values[0] < 45) {
            direction = "N";
        } else if (values[0] >= 45 && values[0] <= 135) {
            direction = "E";
        } else if ((values[0] >= 135 && values[0] <= 180) || (values[0] >= -180 && values[0] < -135)) {
            direction = "S";
        } else if (values[0] >= -135 && values[0] < -45) {
            direction = "W";
        }
    }

    /**
     * The IP lookup is skipped once a fix has been accepted, when there is no network, or when
     * there is no access token. The result is wrapped as a NETWORK_PROVIDER Location with no time
     * or accuracy set and still has to pass isBetterLocation in onLocationChanged. It is therefore
     * mostly accepted when no fix is held yet.
     */
    private void requireLocationByIp() {
        Logger.debug(TAG, "requireLocationByIp ... updated=" + locationUpdated);
        if (!locationUpdated && NetworkUtils.isNetworkAvailable(appContext) && AccountStore.hasAccessToken()) {
            AccountApi.getLocation().then(new ResponseHandler<LatLng>() {
                @Override
                public void onResult(LatLng location) {
                    Logger.debug(TAG, "requireLocationByIp: " + location);
                    Location l = new Location(LocationManager.NETWORK_PROVIDER);
                    l.setLatitude(location.latitude);
                    l.setLongitude(location.longitude);
                    LocationService.this.onLocationChanged(l);
                }
            });
        }
    }

    /**
     * Keeps the best of the enabled providers' cached fixes, judged by isBetterLocation. Providers
     * without a cached fix return null, and isBetterLocation rejects null.
     */
    private void useLastKnownLocation() {
        Logger.debug(TAG, "useLastKnownLocation: " + lastLocation);
        if (lastLocation != null) return; // already have a location

        Location found = null;
        for (String provider : locationManager.getAllProviders()) {
            if (!locationManager.isProviderEnabled(provider)) continue;
            Location l = locationManager.getLastKnownLocation(provider);
            if (isBetterLocation(l, found)) {
                Logger.debug(TAG, "useLastKnownLocation: find better location: provider=" + provider + ", " + l);
                found = l;
            }
        }
        if (found != null) saveLocation(found);
    }

    /**
     * A fix equal to the current one is ignored. For other fixes the upload is throttled by
     * mode.updateTime. Example: in BACKGROUND mode with the last upload 10 min ago, 600,000 ms is
     * not more than 1,800,000 ms, so nothing is sent, but the fix is still stored, persisted and
     * broadcast if its coordinates changed. lastSaveTime advances even when the point then fails
     * isValidLatLng.
     */
    private void saveLocation(Location location) {
        Logger.debug(TAG, "saveLocation: " + location);
        if (location == null || location.equals(lastLocation)) return;

        long t = System.currentTimeMillis();
        if (AccountStore.hasAccessToken() && (t - lastSaveTime > mode.updateTime)) {
            Logger.debug(TAG, ">> updatePosition: " + location + " ...");
            lastSaveTime = t;
            LatLng point = LocationUtils.toLatLng(location);
            if (LocationUtils.isValidLatLng(point))
                ServiceApi.updateGpsPosition(point);
        }

        if (!isSameLocation(lastLocation, location))
            broadcastLocation(LocationUtils.toLatLng(location), getSpeed());

        lastLocation = location;
        AppPrefs.getInstance(appContext).saveLocation(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        // An accepted fix is stored, unblocks every queued requestLocation caller and cancels the
        // pending timeout task, whose work is then no longer needed.
        boolean better = isBetterLocation(location, lastLocation);
        Logger.debug(TAG, "onLocationChanged { new: " + location + ", current: " + lastLocation + ", better: " + better);
        if (!better) return;

        saveLocation(location);
        locationUpdated = true;
        dispatchPendingCallbacks();

        // remove location timeout task
        if (locationTimeoutTask != null) {
            ApplicationLoader.logger.cancel(locationTimeoutTask);
            locationTimeoutTask = null;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.debug(TAG, "onProviderEnabled { provider=" + provider + " }");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.debug(TAG, "onProviderDisabled { provider=" + provider + " }");
    }

    /**
     * Each queued consumer receives getCurrentLatLng, which falls back to the position saved in
     * AppPrefs when no fix exists. The list is cleared afterwards, so each callback fires once.
     */
    private void dispatchPendingCallbacks() {
        Logger.debug(TAG, "dispatchPendingCallbacks: " + pendingCallbacks.size());
        Stream.fromList(pendingCallbacks).forEach(this::notifyCallback);
        pendingCallbacks.clear();
    }

    private void notifyCallback(ValueConsumer callback) {
        callback.accept(getCurrentLatLng());
    }

    // last known location (or the stored one) plus the manual offset
    public LatLng getCurrentLatLng() {
        LatLng loc = (lastLocation != null) ? LocationUtils.toLatLng(lastLocation) : AppPrefs.getInstance(appContext).getLocation();
        return new LatLng(loc.latitude + offsetLatitude, loc.longitude + offsetLongitude);
    }

    /**
     * Each offset is uniform within ±0.005 degrees. Example: Math.random() = 0.8 gives (0.8 - 0.5)
     * * 0.01 = 0.003.
     */
    public void randomizeLocation() {
        offsetLatitude = (Math.random() - 0.5) * 0.01;
        offsetLongitude = (Math.random() - 0.5) * 0.01;
        broadcastLocation(getCurrentLatLng(), getSpeed());
    }

    /**
     * The first call sets the speed to offset directly; a negative value then makes getSpeed fall
     * back to the sensed speed. Later calls add offset and clamp at 0. Example: starting unset, +5
     * gives 5, then -10 gives max(-5, 0) = 0.
     */
    public void adjustSpeed(int offset) {
        if (manualSpeed == -999) manualSpeed = offset;
        else manualSpeed = Math.max(manualSpeed + offset, 0);
        broadcastLocation(getCurrentLatLng(), getSpeed());
    }

    /**
     * Clears the offsets and the speed override but not the manual direction, which only
     * clearDirection resets.
     */
    public void resetOverrides() {
        offsetLatitude = 0;
        offsetLongitude = 0;
        manualSpeed = -999;
        broadcastLocation(getCurrentLatLng(), getSpeed());
    }

    /**
     * Location speed is in m/s; multiplying by 3600/1000 gives km/h, so 10 m/s reports 36. Without
     * a fix or an override the speed is 0.
     */
    public float getSpeed() {
        return (manualSpeed >= 0) ? manualSpeed : (lastLocation != null) ? lastLocation.getSpeed() * 60 * 60 / 1000 : 0;
    }

    public void setDirection(String direction) {
        manualDirection = direction;
        broadcastSensor();
    }

    public void clearDirection() {
        manualDirection = null;
        broadcastSensor();
    }

    public String getDirection() {
        return (manualDirection != null) ? manualDirection : direction;
    }

    public void requestLocation(ValueConsumer<LatLng> onResult) {
        requestLocationWithTimeout(onResult, 0);
    }

    /**
     * Answers immediately when a fix is held. Otherwise the consumer is queued and any earlier
     * timeout task is replaced. With timeout 0, as in requestLocation, the earlier dispatch
     * deadline is cancelled and none is set, so all queued callbacks wait for a real fix. With a
     * timeout of 5000, for example, they are flushed after 5 s with the stored AppPrefs position
     * plus offsets.
     */
    public void requestLocationWithTimeout(ValueConsumer<LatLng> onResult, long timeout) {
        Logger.debug(TAG, "getLastLocationAsync { current:" + lastLocation + ", timeout: " + timeout + " }");
        if (lastLocation != null) {
            onResult.accept(getCurrentLatLng());
        } else {
            pendingCallbacks.add(onResult);

            if (locationTimeoutTask != null) {
                ApplicationLoader.logger.cancel(locationTimeoutTask);
            }
            // Posted with no delay. It runs on the next turn of the handler and either tries the
            // IP lookup or, with a fix, dispatches the queued callbacks. Without network they stay
            // queued until a fix arrives.
            locationTimeoutTask = this::onLocationTimeout;
            ApplicationLoader.logger.post(locationTimeoutTask);

            // overwrite dispatch task, the last request wins
            if (dispatchTimeoutTask != null) {
                ApplicationLoader.logger.cancel(dispatchTimeoutTask);
            }
            if (timeout > 0) {
                dispatchTimeoutTask = this::dispatchPendingCallbacks;
                ApplicationLoader.logger.postDelayed(dispatchTimeoutTask, timeout);
            }
        }
    }

    /**
     * Without a fix the IP lookup runs only when the network is available. With a fix the queue is
     * flushed; otherwise callbacks stay queued.
     */
    private void onLocationTimeout() {
        if (lastLocation == null && NetworkUtils.isNetworkAvailable(appContext))
            requireLocationByIp();
        else if (lastLocation != null) dispatchPendingCallbacks();
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    @SuppressWarnings("RedundantIfStatement")
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) return false;
        else if (currentBestLocation == null) return true; // accept whatever we got if currentBest is null

        // Check whether the new location fix is newer or older
        int ONE_MINUTE = 1000 * 60;
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > ONE_MINUTE / 3;
        boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE / 3;
        boolean isNewer = timeDelta > 0;

        // accept anything significantly newer, reject anything significantly older
        if (isSignificantlyNewer) return true;
        else if (isSignificantlyOlder) return false;

        // check accuracy... not a criteria but need to be taken into consideration
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check whether the new location fix comes from the same provider as the previous one
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // finally, do what we actually want
        if (isMoreAccurate) return true;
        else if (isNewer && !isLessAccurate) return true;
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) return true;

        return false;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Null-safe comparison: two null providers count as the same.
        if (provider1 == null) return provider2 == null;
        return provider1.equals(provider2);
    }

    /**
     * Any geocoder failure yields an empty list, so callers never see the exception.
     */
    public List<Address> getAddresses(double latitude, double longitude, final int maxResults) {
        Logger.debug(TAG, "getAddresses { lat: " + latitude + ", lng: " + longitude + " }");
        try {
            return geocoder.getFromLocation(latitude, longitude, maxResults);
        } catch (Exception e) {
            e.printStackTrace();
            return Lists.newArrayList();
        }
    }

    /**
     * Receivers read the LatLng from the "data" extra and the km/h speed from "speed".
     */
    private void broadcastLocation(LatLng location, float speed) {
        LocalBroadcasts.sendLocal(appContext, new Intent("ev_location_changed")
            .putExtra("data", location)
            .putExtra("speed", speed));
    }

    private void broadcastSensor() {
        LocalBroadcasts.sendLocal(appContext, new Intent("ev_sensor_changed")
            .putExtra("data", getDirection()));
    }

    /**
     * Exact double comparison, so even the smallest coordinate change triggers a location
     * broadcast.
     */
    private static boolean isSameLocation(Location loc, Location rhs) {
        return loc != null && rhs != null && loc.getLatitude() == rhs.getLatitude() && loc.getLongitude() == rhs.getLongitude();
    }

    /**
     * God mode in MiscPrefs disables the check. Any detector result other than NORMAL marks the
     * location as suspicious, including a running app that merely declares the mock permission.
     */
    public boolean isSuspicious() {
        return !MiscPrefs.getInstance(appContext).isGodMode() && (MockLocationDetector.detectMockLocation(appContext, lastLocation) != MockLocationDetector.NORMAL);
    }
}

/*
 * Connects the API client to the account layer: server error codes become a fresh login, a local
 * broadcast or a settings sync, and login results are stored in AccountStore. Error handling is
 * active only after registerErrorHandler installs a listener on MomentApi.client. In login,
 * AuthApi replies, then the user, credentials and token are written into AccountStore, saveAccount
 * persists them, and an Authorized broadcast notifies listeners. The remaining helpers build the
 * device and coordinate objects and the JSON request parameters, which combine language, country,
 * optional coordinates, a stats flag and a variant flag.
 */
package com.talrato.moment.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.sdk.api.AuthApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.Coordinates;
import com.talrato.moment.sdk.model.Device;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.util.AppUtils;
import com.talrato.moment.util.ViewIds;
import com.talrato.moment.base.VariantSwitch;
import com.google.android.gms.maps.model.LatLng;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for REST API
 */
public class RestApiHelper {
	private static final String TAG = "j";
	
	static String getTag() { return TAG; }

	/**
	 * The given context is kept by the listener and used for every later error.
	 */
	public static void registerErrorHandler(final Context context) {
		MomentApi.client.setErrorListener(new ApiClient.ErrorListener() {
			@Override
			public void onError(ErrorResponse error) {
				handleError(context, error);
			}
		});
	}

	private static void handleError(Context context, ErrorResponse error) {
		Logger.wtf(TAG, "onError : " + error);
		// Codes 13 and 14 start a fresh login with the stored credentials; 21 and 500 are
		// forwarded as local broadcasts; 22 resyncs settings; any other code is only logged.
		switch (error.code) {
			case 13:
			case 14:
				reLogin(context);
				break;
			case 21:
				LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.AccessRejected"));
				break;
			case 22:
				ServiceManager.getInstance(context).settings.syncSettings();
				break;
			case 500:
				LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.CampaignActionBlocked"));
				break;
			default:
				break;
		}
	}

	/**
	 * Replays AccountStore.credentials with createAccount false; an empty account type falls back
	 * to "fm_id", as after Credentials.clear. The returned handler is ignored, so the outcome
	 * shows only through AccountStore and the Authorized broadcast.
	 */
	public static void reLogin(Context context) {
		login(context,
				TextUtils.isEmpty(AccountStore.credentials.accountType) ? "fm_id" : AccountStore.credentials.accountType,
				AccountStore.credentials.loginId, AccountStore.credentials.password, AccountStore.credentials.displayName, false);
	}

    /**
     * Completes with null on success, with ErrorResponse(1) when the reply lacks a true "success"
     * flag, and with the failure's ErrorResponse payload, or ErrorResponse(-1) when none is
     * attached.
     */
    public static ResponseHandler<ErrorResponse> login(final Context context, final String accountType, final String loginId, final String password, final String displayName, boolean createAccount) {
        return AuthApi.authenticate(context, accountType, loginId, password, createAccount).then(new ResponseHandler<JSONObject>() {
            @Override
            public void onResult(JSONObject response) throws JSONException {
                if (response.optBoolean("success")) {
                    JSONObject user = response.getJSONObject("user");
                    User currentUser = new User().fromJSONObject(user);
                    // The user, credentials and token are all set before saveAccount runs, since
                    // it writes them together.
                    AccountStore.setCurrentUser(currentUser);
                    AccountStore.credentials = new AccountStore.Credentials(accountType, loginId, password, displayName);
                    AccountStore.accessToken = response.getString("access_token");
                    AccountStore.saveAccount();

                    Logger.debug(getTag(), "AUTHORIZED is sent from RestApiHelper.login()");

                    // Sent after the in-memory account is replaced, so receivers that read
                    // AccountStore see the new account.
                    LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.Authorized"));
                    complete((Object) null);
                }
                else complete(new ErrorResponse(1));
            }

            @Override
            public void failWith(ResponseException exception) {
                Logger.errorWithStack(getTag(), exception);
                // A null payload maps to ErrorResponse(-1) below.
                ErrorResponse error = (ErrorResponse) exception.getPayload();
                complete(error == null ? new ErrorResponse(-1) : error);
            }
        });
    }

	/**
	 * Generates a device id on the first call and stores it in AppPrefs so later calls reuse it;
	 * an empty stored id counts as absent. The installer name is null when the platform does not
	 * know the installer.
	 */
	public static Device getDevice(Context context) {
		final AppPrefs prefs = AppPrefs.getInstance(context);
		String deviceId = prefs.getDeviceUid();
		if (deviceId.isEmpty()) {
			deviceId = AppUtils.generateDeviceId(context);
			prefs.setDeviceUid(deviceId);
		}
		return new Device(deviceId, "android", context.getPackageManager().getInstallerPackageName(context.getPackageName()),
				AppUtils.getDeviceModel(), prefs.getGcmId(), AppUtils.getVersionName(context));
	}

	public static Coordinates getCoordinates(Context context) {
        return new Coordinates(LocationService.getInstance(context).getCurrentLatLng(), ViewIds.getCountry(context));
	}

	/**
	 * Looks up by id when one is present and by uid otherwise, so a user restored with only a uid
	 * can still be fetched.
	 */
	public static ResponseHandler<?> fetchUser(com.talrato.moment.sdk.model.User user) {
		return TextUtils.isEmpty(user.id) ? UserApi.getUserProfileByUid(user.uid) : UserApi.getUserProfile(user.id);
	}

	public static ResponseHandler<?> fetchUserByUid(String uid) {
		return UserApi.getUserProfileByUid(uid);
	}

    /**
     * Mutates and returns the given payload. Coordinates appear twice, as a string pair under "g"
     * and as "y" and "x" inside "inf"; both are left out when latlng is null, since putOpt skips
     * null values. For example (37.5, 127.0) gives "g": ["37.5","127.0"], "y": "37.5", "x":
     * "127.0". The "d" flag appears only when stats dumping is enabled.
     */
    public static JSONObject putRequestParams(Context context, JSONObject payload, LatLng latlng) throws JSONException {
        payload.put("a", new JSONArray().put(ViewIds.getLanguage()).put(ViewIds.getCountry(context)));

        if (latlng != null) payload.put("g", new JSONArray().put(String.valueOf(latlng.latitude)).put(String.valueOf(latlng.longitude)));

        if (AppPrefs.getInstance(context).isDumpUserStats()) payload.put("d", "1");

        payload.put("inf", new JSONObject()
                        .put("l", ViewIds.getLanguage())
                        .put("c", ViewIds.getCountry(context))
                        .put("p", "android")             // platform
                        .put("v", AppUtils.getVersionName(context))
                        .put("z", TimeZone.getDefault().getID())
                        .putOpt("y", latlng != null ? String.valueOf(latlng.latitude) : null)
                        .putOpt("x", latlng != null ? String.valueOf(latlng.longitude) : null)
                        .putOpt("rc", new JSONObject()
                                        .put("avt", VariantSwitch.isVariantB() ? "1" : "0")
                        )
        );

        return payload;
    }

    /**
     * Uses the location service's current position; if that is null, the coordinate fields are
     * omitted.
     */
    public static JSONObject buildRequestParams() throws JSONException {
        final Context context = ApplicationLoader.appContext;
        return putRequestParams(context, new JSONObject(), LocationService.getInstance(context).getCurrentLatLng());
    }

    /**
     * For requests tied to a chosen point rather than the device's current position.
     */
    public static JSONObject buildRequestParamsAt(LatLng latLng) throws JSONException {
        return putRequestParams(ApplicationLoader.appContext, new JSONObject(), latLng);
    }
}

/*
 * Holds the signed-in account in static fields and mirrors it to the private "account" shared
 * preferences. loadAccount rebuilds the user, access token and credentials from those preferences
 * and, when no stored profile parses, asks the server for the user. saveAccount writes the same
 * fields back, and clearAccount wipes both memory and storage. Most static methods synchronize on
 * one lock object, so a server reply that lands after a reload or logout can be detected by
 * checking object identity under that lock. Rewards are read lazily from the same preferences on
 * first use.
 */
package com.talrato.moment.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.Profile;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.reward.UserRewards;
import com.talrato.moment.util.HashUtils;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {
    private static final String TAG = "l";
	/**
	 * Guards currentUser and rewards, and the reassignment of accessToken and credentials inside
	 * these methods; the fetch callback in loadAccount takes it too.
	 */
	private static final Object lock = new Object();

	/**
	 * Login details that RestApiHelper.reLogin replays when the server asks for a fresh login;
	 * saveAccount persists all four fields.
	 */
	public static class Credentials {
		public String accountType;
		public String loginId;
		public String password;
		public String displayName;

        public Credentials(String type, String loginId, String password, String displayName) {
            this.accountType = type;
			this.loginId = loginId;
			this.password = password;
			this.displayName = displayName;
		}

        /**
         * Blanks the fields in place rather than nulling the object, so readers of
         * AccountStore.credentials after logout see empty strings; an empty accountType makes
         * reLogin fall back to "fm_id".
         */
        public void clear() {
            accountType = "";
			loginId = "";
			password = "";
            displayName = "";
		}

		@Override
		public String toString() {
			// Leaves the password out, so a credentials object can be logged.
			return com.google.common.base.MoreObjects.toStringHelper(this)
				.add("type", accountType)
				.add("id", loginId)
                .add("display_name", displayName)
            .toString();
		}
	}

	/**
	 * Null after clearAccount; getCurrentUserId and hasUser treat null as no user.
	 */
	private static User currentUser;
	private static UserRewards rewards;

	/**
	 * An empty string means not authorized, as tested by hasAccessToken; RestApiHelper.login
	 * assigns it directly.
	 */
	public static String accessToken;
	public static Credentials credentials;

	/**
	 * Has to run before saveAccount, clearAccount or reLogin, which read currentUser and
	 * credentials directly.
	 */
	public static void loadAccount() {
		synchronized (lock) {
			SharedPreferences prefs = ApplicationLoader.appContext.getSharedPreferences("account", Context.MODE_PRIVATE);
			// A fresh User is built each time; missing keys load as empty strings, so a first run
			// yields a user with id "" that hasUser reports as absent.
			currentUser = new User();
			currentUser.id = prefs.getString("user_id", "");
			currentUser.name = prefs.getString("user_name", "");
			currentUser.uid = prefs.getString("user_uid", "");
			try {
				if (prefs.contains("profile")) {
					final String profile = prefs.getString("profile", "");
					currentUser.profile = Profile.deflate(new JSONObject(profile));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				currentUser.profile = null;
			}
			if (null == currentUser.profile) {
				// pending captures this exact object; if setCurrentUser, clearAccount or another
				// load replaces currentUser before the reply arrives, the reply is dropped instead
				// of overwriting newer state.
				final User pending = currentUser;
				RestApiHelper.fetchUser(pending).then(new ResponseHandler<User>() {
					@Override
					public void onResult(User user) {
						synchronized (lock) {
							if (currentUser == pending) currentUser = user;
						}
					}
				});
			}
			accessToken = prefs.getString("access_token", "");
			credentials = new Credentials(
                prefs.getString("account_type", ""),
                prefs.getString("login_id", ""),
                prefs.getString("password", ""),
                prefs.getString("display_name", ""));
			// only the stored keys are logged, never the password or access token
			Logger.debug(TAG, "load ...\n" + prefs.getAll().keySet());
		}
	}

	/**
	 * Writes asynchronously with apply; the profile is written only when a raw form exists, so an
	 * earlier stored profile stays in place otherwise.
	 */
	public static void saveAccount() {
		synchronized (lock) {
		SharedPreferences.Editor editor = ApplicationLoader.appContext.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
		editor.putString("user_id", currentUser.id);
		editor.putString("user_name", currentUser.name);
		editor.putString("user_uid", currentUser.uid);
		editor.putString("access_token", accessToken);
		editor.putString("login_id", credentials.loginId);
		editor.putString("password", credentials.password);
        editor.putString("account_type", credentials.accountType);
        editor.putString("display_name", credentials.displayName);

		if (null != currentUser.profile && null != currentUser.profile.raw) {
			try {
				editor.putString("profile", new JSONObject(currentUser.profile.raw).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.apply();

		Logger.debug(TAG, "save ...\n" + currentUser);
		}
	}

	/**
	 * Uses commit rather than apply so the preferences are empty on disk before the method
	 * returns.
	 */
	public static void clearAccount() {
		synchronized (lock) {
			currentUser = null;
			rewards = null;
			accessToken = "";
			credentials.clear();

			ApplicationLoader.appContext.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	public static User getCurrentUser() {
		synchronized (lock) {
			return currentUser;
		}
	}

	public static void setCurrentUser(User user) {
		Logger.debug(TAG, "setCurrentUser ...\n" + user);
		synchronized (lock) {
			currentUser = user;
		}
	}

	public static String getCurrentUserId() {
		synchronized (lock) {
			return null == currentUser ? "" : currentUser.id;
		}
	}

	/**
	 * Loads once and caches; a missing or unparsable "rewards" entry yields an empty UserRewards,
	 * and the cache is replaced only by clearAccount or setRewards.
	 */
	public static UserRewards getRewards() {
		synchronized (lock) {
			if (null == rewards) {
				rewards = new UserRewards();
				SharedPreferences prefs = ApplicationLoader.appContext.getSharedPreferences("account", Context.MODE_PRIVATE);
				if (prefs.contains("rewards")) try {
					rewards.fromJSONObject(new JSONObject(prefs.getString("rewards", "{}")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return rewards;
		}
	}

	/**
	 * Updates the cache and persists its JSON form asynchronously; the next getRewards returns
	 * this object without reading storage.
	 */
	public static void setRewards(UserRewards rewards) {
		synchronized (lock) {
			AccountStore.rewards = rewards;
			ApplicationLoader.appContext.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
				.putString("rewards", rewards.toJSONObject().toString())
				.apply();
		}
	}

	/**
	 * SHA-1 over the id's bytes in the platform default charset, turned into hex by
	 * HashUtils.toHex.
	 */
	public static String getUserIdHash() {
		return HashUtils.toHex(Hashing.sha1().hashString(currentUser.id, Charset.defaultCharset()).asBytes(), true);
	}

	/**
	 * An empty id counts as no user, matching what loadAccount builds on a first run.
	 */
	public static boolean hasUser() {
		synchronized (lock) {
			return null != currentUser && !TextUtils.isEmpty(currentUser.id);
		}
	}

	public static boolean hasAccessToken() {
		synchronized (lock) {
			return !TextUtils.isEmpty(accessToken);
		}
	}
}

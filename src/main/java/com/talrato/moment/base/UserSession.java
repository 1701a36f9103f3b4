package com.talrato.moment.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.rest.api.Models;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.rest.model.auth.EmailCredential;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.reward.UserRewards;

/**
 * The signed-in user as the older pages see it: AccountStore's account, its user in the older
 * rest model, and the email and password that wait for an email activation.
 */
public class UserSession {
  private static final String PREFS = "user_session";

  /** The user's points (the older pages' coins and credits). */
  public static long coins, credits;

  private static User user;
  private static String pendingEmail = "", pendingPassword = "";

  private static SharedPreferences prefs() {
    return ApplicationLoader.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public static synchronized void init() {
    pendingEmail = prefs().getString("pending_email", "");
    pendingPassword = prefs().getString("pending_password", "");
    UserRewards rewards = AccountStore.getRewards();
    coins = credits = rewards != null ? rewards.availablePoints : 0;
    user = null;
  }

  public static synchronized void clear() {
    user = null;
    pendingEmail = pendingPassword = "";
    coins = credits = 0;
    prefs().edit().clear().apply();
  }

  /** The signed-in user (in the older model), made again when the account's user has changed. */
  public static synchronized User getUser() {
    String id = AccountStore.getCurrentUserId();
    if (user == null || !user.id.equals(id)) user = Models.toUser(AccountStore.getCurrentUser());
    return user;
  }

  public static User getCurrentUser() { return getUser(); }
  public static User getCurrent() { return getUser(); }

  public static String getUserId() {
    return AccountStore.getCurrentUserId();
  }

  /** Whether the account's user has its profile (it is fetched after a sign-in). */
  public static boolean isProfileLoaded() {
    com.talrato.moment.sdk.model.User u = AccountStore.getCurrentUser();
    return u != null && u.profile != null;
  }

  public static String getEmail() {
    com.talrato.moment.sdk.model.User u = AccountStore.getCurrentUser();
    return u != null && u.profile != null && u.profile.email != null ? u.profile.email : "";
  }

  public static String getPasswordHash() {
    return AccountStore.credentials != null ? AccountStore.credentials.password : "";
  }

  /** The email and password hash that wait for the email's activation ("" when none waits). */
  public static synchronized void setPendingCredentials(String email, String password) {
    pendingEmail = email;
    pendingPassword = password;
  }

  public static synchronized String getPendingEmail() { return pendingEmail; }

  private static final Credentials credentials = new Credentials();

  /** The account's sign-ins that the older pages add to. */
  public static Credentials getCredentials() {
    return credentials;
  }

  public static class Credentials {
    /** An activated email: the user's email from now on, its hash the account's password. */
    public void put(EmailCredential credential) {
      com.talrato.moment.sdk.model.User u = AccountStore.getCurrentUser();
      if (u != null && u.profile != null) u.profile.email = credential.email;
      if (AccountStore.credentials != null && !credential.passwordHash.isEmpty()) AccountStore.credentials.password = credential.passwordHash;
    }
  }

  /** Stores the session: the user's name on the account, and the waiting credentials. */
  public static synchronized void save() {
    com.talrato.moment.sdk.model.User u = AccountStore.getCurrentUser();
    if (u != null && user != null && u.id.equals(user.id) && AccountStore.credentials != null) {
      u.name = user.name;
      AccountStore.saveAccount();
    }
    prefs().edit().putString("pending_email", pendingEmail).putString("pending_password", pendingPassword).apply();
  }
}

package com.talrato.moment.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.model.MatchedUser;
import com.talrato.moment.sdk.model.ContactDirectory;
import com.talrato.moment.sdk.model.CountryCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Countries and the phone's contacts, for the older invite and profile pages: the app's country
 * list (country.json), and the contacts matched to users (UserContactUtils).
 */
public class CountryUtils {

  /** The dialling code of the country (its ISO code), e.g. "886"; "" when it is not listed. */
  public static String getCountryCode(Context context, String isoCode) {
    return UserContactUtils.getDialCode(context, isoCode);
  }

  /** The name of the country (its ISO code); "" when it is not listed. */
  public static String getCountryName(Context context, String isoCode) {
    for (CountryCode country : UserContactUtils.getCountryCodes(context)) {
      if (country.isoCode.equals(isoCode)) return country.name;
    }
    return "";
  }

  /** Whether reading the contacts still needs the user's leave. */
  public static boolean needsPermissionDialog(Context context) {
    return !PermissionRequest.isGranted(context, Manifest.permission.READ_CONTACTS);
  }

  /** Asks for leave to read the contacts; the callback hears once it is given. */
  public static void showPermissionDialog(Activity activity, ResultCallback<Void> onGranted) {
    new PermissionRequest.Builder(activity).addPermission(Manifest.permission.READ_CONTACTS, R.string.permission_contacts_rationale)
        .onGranted(() -> onGranted.onResult(null));
  }

  /**
   * The users whose phone numbers or emails are among the contacts, by the way they were matched
   * (UserContactUtils.loadMatchedUsers), in the older model.
   */
  public static void matchContacts(Context context, ResultCallback<Map<String, List<MatchedUser>>> callback) {
    UserContactUtils.loadMatchedUsers(context, matched -> {
      Map<String, List<MatchedUser>> result = new HashMap<>();
      for (Map.Entry<String, List<com.talrato.moment.sdk.model.MatchedUser>> e : matched.entrySet()) {
        List<MatchedUser> users = new ArrayList<>();
        for (com.talrato.moment.sdk.model.MatchedUser m : e.getValue()) {
          MatchedUser u = new MatchedUser();
          u.id = m.id;
          u.uid = m.uid;
          u.name = m.name;
          u.isFollowing = m.isFollowing;
          if (m.provider != null) u.pair = new Pair<>(MatchedUser.Provider.valueOf(m.provider.name()), m.source);
          users.add(u);
        }
        result.put(e.getKey(), users);
      }
      callback.onResult(result);
    });
  }

  /**
   * The phone numbers among the contacts, by the contact's name (none without leave to read the
   * contacts), read off the main thread; the callback hears them on the main thread.
   */
  public static void collectPhoneNumbers(Context context, ResultCallback<Map<String, String>> callback) {
    new Thread(() -> {
      Map<String, String> phones = needsPermissionDialog(context) ? new HashMap<>() : ContactDirectory.loadContacts(context).phones;
      ApplicationLoader.mainHandler.post(() -> callback.onResult(phones));
    }).start();
  }
}

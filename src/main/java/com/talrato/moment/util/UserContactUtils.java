/*
 * Entry points for contact and profile lookups: starting the contact match task, checking the
 * signed-in user's phone, loading and caching country dial codes from an asset, and simple device
 * checks.
 */
package com.talrato.moment.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.CountryCode;
import com.talrato.moment.sdk.model.MatchedUser;
import com.talrato.moment.sdk.model.Profile;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserContactUtils {
  private static final String EMPTY = "";

  /**
   * Starts MatchTask; the consumer later receives the talrato and non_talrato lists through
   * MatchCallback.
   */
  @SuppressLint("StaticFieldLeak")
  public static void loadMatchedUsers(Context context, ValueConsumer<Map<String, List<MatchedUser>>> consumer) {
    new MatchTask(context, consumer).execute();
  }

  public static boolean isPhoneMissing(Context context) {
    Profile profile = AccountStore.getCurrentUser().profile;
    // True only when a profile exists and its phone is null or empty; a null profile gives false.
    return null != profile && TextUtils.isEmpty(profile.phone);
  }

  /**
   * Parsed once from country.json, an array of objects with iso, country and code fields, then
   * cached in ObjectRegistry under country_codes for later calls.
   */
  public static List<CountryCode> getCountryCodes(Context context) {
    if (ObjectRegistry.getInstance().contains("country_codes")) {
      return (List<CountryCode>) ObjectRegistry.getInstance().get("country_codes");
    }

    List<CountryCode> countryCodes = Lists.newArrayList();
    try {
      JSONArray array = new JSONArray(AssetUtils.readAsset(context, "country.json"));
      for (int i = 0, len = array.length(); i < len; ++i) {
        JSONObject json = array.getJSONObject(i);
        countryCodes.add(new CountryCode(json.getString("iso"), json.getString("country"), json.getString("code")));
      }
      ObjectRegistry.getInstance().put("country_codes", countryCodes);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return countryCodes;
  }

  /**
   * Linear search with an exact, case-sensitive iso match; isoCode must not be null, and no match
   * returns EMPTY.
   */
  public static String getDialCode(Context context, String isoCode) {
    for (CountryCode country : UserContactUtils.getCountryCodes(context)) {
      if (isoCode.equals(country.isoCode)) {
        return country.dialCode;
      }
    }
    return EMPTY;
  }

  public static boolean isDefaultLocale() {
    return Locale.getDefault().getLanguage().equals(new Locale(EMPTY).getLanguage());
  }

  public static boolean isLegacyDevice() {
    // True below API 23, or when the model equals EMPTY ignoring case.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || EMPTY.equalsIgnoreCase(Build.MODEL);
  }
}

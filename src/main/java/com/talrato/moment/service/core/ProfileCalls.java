/*
 * Bridges the older profile editor's User to the newer account. updateUser copies the name, uid
 * and six profile keys onto AccountStore's current account and saves it through ServiceManager's
 * settings. pullProfile loads the account, rebuilds an older User with its profile keys, and
 * broadcasts it as UserProfilePulled.
 */
package com.talrato.moment.service.core;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.api.Models;
import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.rest.model.Profile;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.sdk.AccountStore;

/**
 * The older profile editor's calls (ServiceLocator.userManager): the signed-in user's profile,
 * saved and fetched by the newer UserManager.
 */
public class ProfileCalls {
  private final Context context;

  ProfileCalls(Context context) {
    this.context = context;
  }

  /** Saves the user's name, user id and the profile fields that the newer profile holds. */
  public void updateUser(User user, final ResultCallback<Boolean> callback) {
    // Only about, location, country code, phone, gender and birthday are copied from the profile.
    // Email is read back by pullProfile but not written here.
    com.talrato.moment.sdk.model.User account = AccountStore.getCurrentUser();
    Profile profile = user.profile;
    account.name = user.name;
    account.uid = user.uid;
    account.profile.about = profile.get(ProfileKey.ABOUT);
    account.profile.location = profile.get(ProfileKey.LOCATION);
    account.profile.countryCode = profile.get(ProfileKey.COUNTRY_CODE);
    account.profile.phone = profile.get(ProfileKey.PHONE);
    account.profile.gender = profile.get(ProfileKey.GENDER);
    account.profile.birthday = profile.get(ProfileKey.BIRTHDAY);
    // callback::onResult is evaluated on the spot, so a null callback throws NullPointerException
    // here, before the save starts.
    ServiceManager.getInstance(context).settings.updateUser(account, callback::onResult);
  }

  /** Fetches the user's profile; UserProfilePulled then carries it, in the older model. */
  public void pullProfile() {
    ServiceManager.getInstance(context).settings.loadUser(account -> {
      // A null account ends the pull without any broadcast.
      if (account == null) return;
      User user = Models.toUser(account);
      // NAME is put even when the account's name is null. The other keys are only put when set, so
      // an unset field leaves the key as toUser's profile had it.
      user.profile.put(ProfileKey.NAME, account.name);
      putIfSet(user.profile, ProfileKey.ABOUT, account.profile.about);
      putIfSet(user.profile, ProfileKey.LOCATION, account.profile.location);
      putIfSet(user.profile, ProfileKey.COUNTRY_CODE, account.profile.countryCode);
      putIfSet(user.profile, ProfileKey.PHONE, account.profile.phone);
      putIfSet(user.profile, ProfileKey.GENDER, account.profile.gender);
      putIfSet(user.profile, ProfileKey.BIRTHDAY, account.profile.birthday);
      putIfSet(user.profile, ProfileKey.EMAIL, account.profile.email);
      // The cast picks the Parcelable overload of putExtra.
      LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.UserProfilePulled").putExtra("data", (Parcelable) user));
    });
  }

  private static void putIfSet(Profile profile, ProfileKey key, String value) {
    // Only null is skipped, so an empty string is still stored.
    if (value != null) profile.put(key, value);
  }
}

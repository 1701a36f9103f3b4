package com.talrato.moment.util;

import android.os.Parcelable;

import com.talrato.moment.model.Contact;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The older account and share pages' users: the signed-in user as a contact, and the contacts
 * among a list that stand for given users.
 */
public class UserManager {

  /** The signed-in user (its id and name; an empty id when no one is signed in). */
  public static Contact getProfile() {
    User user = AccountStore.getCurrentUser();
    Contact profile = new Contact(user != null ? user.id : "");
    if (user != null) {
      profile.userId = user.uid;
      profile.name = profile.displayName = user.name;
    }
    return profile;
  }

  /** The contacts of the list that the given users (contacts, by id) stand for, in the list's order. */
  public static List<Contact> findMatches(List<Contact> contacts, List<? extends Parcelable> users) {
    List<Contact> matches = new ArrayList<>();
    if (users == null) return matches;
    for (Contact contact : contacts) {
      if (users.contains(contact)) matches.add(contact);
    }
    return matches;
  }
}

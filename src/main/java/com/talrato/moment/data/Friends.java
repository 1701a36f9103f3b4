package com.talrato.moment.data;

import com.talrato.moment.model.Contact;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's friends, the users they follow (the newer profile/g_fu_l path), as contacts: the list
 * as last loaded (with those befriended since), a new load asked for on each read, and the friends
 * who are new since the list was last seen.
 */
public class Friends {
  private final List<Contact> friends = new ArrayList<>();

  public synchronized List<Contact> getAll() {
    load();
    return new ArrayList<>(friends);
  }

  public List<Contact> getFollowings() {
    return getAll();
  }

  private void load() {
    String userId = AccountStore.getCurrentUserId();
    if (userId.isEmpty()) return;
    ProfileApi.getFollowingUsers(userId).then(new ResponseHandler<List<User>>() {
      @Override
      public void onResult(List<User> users) {
        List<Contact> loaded = new ArrayList<>();
        for (User user : users) {
          Contact contact = new Contact(user.id);
          contact.userId = user.uid;
          contact.name = contact.displayName = user.name;
          contact.isFriend = true;
          loaded.add(contact);
        }
        synchronized (Friends.this) {
          friends.clear();
          friends.addAll(loaded);
        }
      }
    });
  }

  /** A new friend (followed from the inbox). */
  public synchronized void add(Contact contact) {
    if (!friends.contains(contact)) friends.add(contact);
  }

  /** The ids of the friends not seen yet. */
  public synchronized List<String> getNewIds() {
    Set<String> seen = AppData.preferences().getStringSet("seen_ids", new HashSet<String>());
    List<String> ids = new ArrayList<>();
    for (Contact friend : friends) if (!seen.contains(friend.id)) ids.add(friend.id);
    return ids;
  }

  /** The friends now listed have been seen. */
  public synchronized void clearNewIds() {
    Set<String> seen = new HashSet<>(AppData.preferences().getStringSet("seen_ids", new HashSet<String>()));
    for (Contact friend : friends) seen.add(friend.id);
    AppData.preferences().edit().putStringSet("seen_ids", seen).apply();
  }
}

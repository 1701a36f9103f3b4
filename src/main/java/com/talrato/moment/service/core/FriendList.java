package com.talrato.moment.service.core;

import com.talrato.moment.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The older inbox's friends: the contacts who are friends, and the ids of those new since the
 * friend list was last seen. No newer server path serves the older friend list, so it holds the
 * contacts befriended (followed) from the inbox while the app runs.
 */
public class FriendList {
  private final List<Contact> friends = new ArrayList<>();
  private final List<String> newIds = new ArrayList<>();

  public synchronized List<Contact> getAll() {
    return new ArrayList<>(friends);
  }

  public synchronized List<String> getNewIds() {
    return new ArrayList<>(newIds);
  }

  /** A new friend. */
  public synchronized void add(Contact contact) {
    if (friends.contains(contact)) return;
    friends.add(contact);
    newIds.add(contact.id);
  }

  /** The friend list has been seen: no friend is new any more. */
  public synchronized void clearNewIds() {
    newIds.clear();
  }
}

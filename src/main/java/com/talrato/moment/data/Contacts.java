package com.talrato.moment.data;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.model.Contact;
import com.talrato.moment.rest.model.MatchedUser;
import com.talrato.moment.util.CountryUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The users among the phone's contacts (CountryUtils' matched contacts), as contacts, matched once
 * on the first read; those the user follows are friends. The contacts are kept as they are, so a
 * friend hidden from the face lists stays hidden.
 */
public class Contacts {
  private final Map<String, Contact> contacts = new LinkedHashMap<>();
  private boolean matching;

  public synchronized List<Contact> getAll() {
    if (!matching) {
      matching = true;
      CountryUtils.matchContacts(ApplicationLoader.appContext, this::add);
    }
    return new ArrayList<>(contacts.values());
  }

  private synchronized void add(Map<String, List<MatchedUser>> matched) {
    for (List<MatchedUser> users : matched.values()) {
      for (MatchedUser user : users) {
        if (contacts.containsKey(user.id)) continue;
        Contact contact = new Contact(user.id);
        contact.userId = user.uid;
        contact.name = contact.displayName = user.name;
        contact.isFriend = user.isFollowing;
        contacts.put(user.id, contact);
      }
    }
  }

  public List<Contact> getFriends() {
    List<Contact> friends = new ArrayList<>();
    for (Contact contact : getAll()) if (contact.isFriend) friends.add(contact);
    return friends;
  }

  /** The contact that the id (or user id) is of; null when none is. */
  public Contact getFriend(String id) {
    for (Contact contact : getAll()) if (contact.id.equals(id) || contact.userId.equals(id)) return contact;
    return null;
  }
}

/*
 * Loads the device contacts, sends their phone numbers and emails to UserApi.matchUsers, and
 * splits the contacts into users the server matched and the rest. A loading dialog is shown before
 * the work starts. runOnTarget returns at once, and the outcome reaches the consumer only later,
 * when MatchCallback calls mergeMatches. The directory's phones and emails maps share keys, which
 * name the contact and tie its two entries together.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.util.Pair;

import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.ContactDirectory;
import com.talrato.moment.sdk.model.MatchedUser;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MatchTask extends WeakTargetTask<Void, Void, Void, Context> {
  /**
   * Raw consumer that receives the map built by mergeMatches; MatchCallback reads it directly.
   */
  final ValueConsumer consumer;

  MatchTask(Context context, ValueConsumer consumer) {
    super(context);
    this.consumer = consumer;
  }

  @Override protected void onTargetPreExecute(Context context) {
    super.onTargetPreExecute(context);
    LoadingDialog.show(context);
  }

  /**
   * Provider lists that are empty are not sent, so the request map may hold two, one or no
   * entries.
   */
  @Override protected Void runOnTarget(Context context, Void... voids) {
    ContactDirectory directory = ContactDirectory.loadContacts(context);
    Collection<String> phoneList = directory.phones.values();
    Collection<String> mailList = directory.emails.values();
    Map<MatchedUser.Provider, Collection<String>> data = new HashMap<>();
    if (!phoneList.isEmpty()) {
      data.put(MatchedUser.Provider.PHONE, phoneList);
    }
    if (!mailList.isEmpty()) {
      data.put(MatchedUser.Provider.EMAIL, mailList);
    }
    // The null return does not carry the result; the result arrives through the callback attached
    // to the request.
    UserApi.matchUsers(data).then(new MatchCallback(this, directory));
    return null;
  }

  /**
   * Removes every contact the server matched from both maps, then builds a MatchedUser for each
   * remaining contact, merging its phone and email by key. For example, phones {Ann: 555}, emails
   * {Ann: a@x} and a PHONE match with source 555 leave Ann out of non_talrato. Users whose
   * provider is neither PHONE nor EMAIL change nothing.
   */
  Map<String, List<MatchedUser>> mergeMatches(ContactDirectory directory, Pair<List<MatchedUser>, Map<MatchedUser.Provider, Collection<String>>> match) {
    // process talrato user matched by phone / email
    for (MatchedUser user : match.first) {
      switch (user.provider) {
        case PHONE:
          // The iterator's remove lets entries be dropped while the map is walked; every entry
          // with that value goes, not just the first.
          for (Iterator<Map.Entry<String, String>> i = directory.phones.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, String> entry = i.next();
            if (entry.getValue().equals(user.source)) {
              i.remove();
              // Also drops the contact's email, so a contact matched by phone is not listed again
              // as a non-user through its email.
              directory.emails.remove(entry.getKey());
            }
          }
          break;
        case EMAIL:
          for (Iterator<Map.Entry<String, String>> i = directory.emails.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, String> entry = i.next();
            if (entry.getValue().equals(user.source)) {
              i.remove();
              directory.phones.remove(entry.getKey());
            }
          }
          break;
      }
    }

    // append non talrato user
    Map<String, MatchedUser> nonTalratoUsers = new HashMap<>();
    // The name is the shared key; since this is a HashMap, the order of the non_talrato list is
    // unspecified.
    for (Map.Entry<String, String> entry : directory.phones.entrySet()) {
      String key = entry.getKey();
      MatchedUser user = new MatchedUser();
      user.name = key;
      user.profile.phone = entry.getValue();
      nonTalratoUsers.put(key, user);
    }
    for (Map.Entry<String, String> entry : directory.emails.entrySet()) {
      String key = entry.getKey();
      MatchedUser user = nonTalratoUsers.get(key);
      if (null == user) {
        user = new MatchedUser();
        user.name = key;
        nonTalratoUsers.put(key, user);
      }
      user.profile.email = entry.getValue();
    }

    Map<String, List<MatchedUser>> results = new HashMap<>();
    // Lists.newArrayList copies the matched users into a new list.
    results.put("talrato", Lists.newArrayList(match.first));
    results.put("non_talrato", Lists.newArrayList(nonTalratoUsers.values()));
    return results;
  }
}

/*
 * Receives the server's contact-match reply for a MatchTask, merges it with the same
 * ContactDirectory the task sent, and hands the grouped result to the task's consumer.
 */
package com.talrato.moment.util;

import android.util.Pair;

import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.ContactDirectory;
import com.talrato.moment.sdk.model.MatchedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

class MatchCallback extends ResponseHandler<Pair<List<MatchedUser>, Map<MatchedUser.Provider, Collection<String>>>> {
  final MatchTask task;
  final ContactDirectory directory;

  MatchCallback(MatchTask task, ContactDirectory directory) {
    this.task = task;
    this.directory = directory;
  }

  @Override public void onResult(Pair<List<MatchedUser>, Map<MatchedUser.Provider, Collection<String>>> value) {
    // mergeMatches reads only value.first and changes the directory in place.
    task.consumer.accept(task.mergeMatches(directory, value));
  }
}

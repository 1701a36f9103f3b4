package com.talrato.moment.service.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talrato.moment.base.AppContext;
import com.talrato.moment.db.Database2;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.model.Mail;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The older inbox's mails: the inboxes, each with its mails, as the last fetch brought them, and
 * the mail database that marks them. While resumed it fetches again each minute. No newer server
 * path serves the older inbox, so a fetch (mail/fetch) fails, as a request that reached no server
 * does, and the inboxes stay as they were.
 */
public class MailStore {
  private static final long POLL_MS = 60 * 1000;

  private final Database2 database;
  private final List<Inbox> inboxes = new ArrayList<>();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable poll = new Runnable() {
    @Override
    public void run() {
      fetch(null);
      handler.postDelayed(this, POLL_MS);
    }
  };

  public MailStore(Database2 database) {
    this.database = database;
  }

  public synchronized List<Inbox> getInboxes() {
    return new ArrayList<>(inboxes);
  }

  /** The mails of the inbox, none for an inbox not known. */
  public synchronized List<Mail> getMails(String inboxId) {
    for (Inbox inbox : inboxes) {
      if (inbox.id.equals(inboxId)) return new ArrayList<>(inbox.mails);
    }
    return new ArrayList<>();
  }

  /**
   * Asks for the inboxes and their mails; an answer replaces the ones kept and is told as
   * MailsArrival. The callback (if any) hears the answer or the failure.
   */
  public void fetch(final ResponseHandler<List<Inbox>> callback) {
    ResponseHandler<List<Inbox>> store = new ResponseHandler<List<Inbox>>() {
      @Override
      public void onResult(List<Inbox> result) {
        synchronized (MailStore.this) {
          inboxes.clear();
          inboxes.addAll(result);
        }
        AppContext.broadcasts().broadcast(new Intent("com.talrato.moment.MailsArrival"));
        complete(result);
      }
    };
    ApiCall.<List<Inbox>>unanswered("mail/fetch").enqueue(store);
    store.then(callback);
  }

  /** Fetches as above; done runs once the fetch ends, answered or not (the pulled-down lists). */
  public void fetchThen(final Runnable done) {
    fetch(new ResponseHandler<List<Inbox>>() {
      @Override
      public void onResult(List<Inbox> result) {
        done.run();
      }

      @Override
      public void failWith(com.talrato.moment.sdk.ResponseException error) {
        done.run();
      }
    });
  }

  /** Forgets the inbox and its mails. */
  public synchronized void remove(Inbox inbox) {
    inboxes.remove(inbox);
  }

  /** A statement on the mail database, its values bound in turn. */
  public Database2.Statement compile(String sql) {
    return database.prepare(sql);
  }

  /** Fetches each minute from now on. */
  public void resume() {
    handler.removeCallbacks(poll);
    handler.postDelayed(poll, POLL_MS);
  }

  public void pause() {
    handler.removeCallbacks(poll);
  }
}

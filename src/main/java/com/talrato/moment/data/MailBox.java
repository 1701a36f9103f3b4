package com.talrato.moment.data;

import android.os.Handler;
import android.os.Looper;

import com.talrato.moment.db.Database2;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.model.Mail;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older inbox's mails: the user's inboxes and the mails in each, as the mail server last gave
 * them, and the local mails table. No newer server path gives the older inbox's mails, so a fetch
 * fails, as a request that reached no server does, and the callback hears that; the inboxes stay
 * as they were. While the inbox's feed shows (resumed), the mails are fetched each minute.
 */
public class MailBox {
  private final Database2 database;
  private final List<Inbox> inboxes = new ArrayList<>();
  private final Map<String, List<Mail>> mails = new HashMap<>();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable poll = new Runnable() {
    @Override
    public void run() {
      fetch(null);
      handler.postDelayed(this, 60000);
    }
  };

  public MailBox(Database2 database) {
    this.database = database;
  }

  public synchronized List<Inbox> getInboxes() {
    return new ArrayList<>(inboxes);
  }

  /** The inbox's mails (none for an inbox the server has not given). */
  public synchronized List<Mail> getMails(String inboxId) {
    List<Mail> list = mails.get(inboxId);
    return list != null ? new ArrayList<>(list) : new ArrayList<Mail>();
  }

  /**
   * Asks the mail server for the inboxes and their mails, which are kept; the callback hears the
   * answer (the mails by inbox) or the failure.
   */
  public void fetch(ResponseHandler<?> callback) {
    ResponseHandler<Map<Inbox, List<Mail>>> keep = new ResponseHandler<Map<Inbox, List<Mail>>>() {
      @Override
      public void onResult(Map<Inbox, List<Mail>> answer) {
        synchronized (MailBox.this) {
          inboxes.clear();
          mails.clear();
          for (Map.Entry<Inbox, List<Mail>> e : answer.entrySet()) {
            inboxes.add(e.getKey());
            mails.put(e.getKey().id, new ArrayList<>(e.getValue()));
          }
        }
        complete(answer);
      }
    };
    ApiCall.<Map<Inbox, List<Mail>>>unanswered("mail/fetch").enqueue(keep);
    keep.then(callback);
  }

  /** Forgets the inbox and its mails (the inbox list's delete). */
  public synchronized void remove(Inbox inbox) {
    inboxes.remove(inbox);
    mails.remove(inbox.id);
  }

  /** A statement on the local mails table, its values bound in turn. */
  public Database2.Statement compile(String sql) {
    return database.prepare(sql);
  }

  /** The feed shows: the mails are fetched now and each minute until it pauses. */
  public void resume() {
    handler.removeCallbacks(poll);
    handler.post(poll);
  }

  public void pause() {
    handler.removeCallbacks(poll);
  }
}

/*
 * Sends queued mails one at a time. enqueue stores the mail in the database and starts processing
 * only when no send is running. runState walks each mail through the PREVIEW, RESOURCE and MAIL
 * states: it uploads through FaceLoader and sends through the database, handing callback objects
 * the service, the item and the state. processNext either takes the next queued mail or clears the
 * sending flag. Progress is broadcast at the start of each state, as 100 when a mail is marked
 * SENT, and as -1 when a mail is set back to PENDING.
 */
package com.talrato.moment.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrato.moment.Talrato;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.db.Database2;
import com.talrato.moment.enums.ParcelState;
import com.talrato.moment.model.Mail;
import com.talrato.moment.model.MailItem;
import com.talrato.moment.util.FaceLoader;
import com.talrato.moment.util.MailStatusUtil;
import com.talrato.moment.util.NetworkUtil;
import com.talrato.moment.util.file.MailFileUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MailSenderService {
  private static final String TAG = MailSenderService.class.getSimpleName();

  final Context context;
  public MailSenderService(Context context) { this.context = context; }

  private final Queue<MailItem> pendingMails = new LinkedList<MailItem>();
  /**
   * True while a mail is being worked on. processNext clears it once the queue is empty, so the
   * next enqueue can start processing again.
   */
  private final AtomicBoolean sending = new AtomicBoolean();

  public enum State { PREVIEW, RESOURCE, MAIL; }

  // progress reported when each state starts
  final static int[] RETRY_DELAYS = new int[] {0, 30, 90};

  /**
   * A progress of -1 first sets the mail to PENDING and stores that state by its ordinal. The
   * broadcast then goes out for every progress value.
   */
  static void sendProgress(MailItem mailItem, int progress) {
    if (progress == -1) {
      Mail mail = mailItem.mail;
      mail.state = ParcelState.PENDING;
      Talrato.appData.database.prepare("update mails set state=? where id=?")
      .bind(1, mail.state.ordinal()).bind(2, mail.id).execute();
    }

    AppContext.getBroadcaster().sendBroadcast(new Intent("com.talrato.moment.ChangeProgress")
      .putExtra("category", "mail").putExtra("data", mailItem.mail).putExtra("progress", progress));
  }

  final void processNext() {
    if (pendingMails.isEmpty()) sending.set(false);
    else runState(pendingMails.poll(), State.PREVIEW);
  }

  /**
   * If the result holds a forwarded mail, its preview and photo are copied into this mail's file.
   * Otherwise the file is built from the preview and saved to the item's folder. In both cases the
   * mail is then queued.
   */
  public final void sendFromPreview(Activity activity, MailItem mailItem, Bundle resultData) {
    Mail forwarding = resultData.getParcelable("forwarding");
    String previewPath = resultData.getString("preview_path");

    if (forwarding != null) {
      MailFileUtil.copyPreview(previewPath, mailItem.file);
      MailFileUtil.copyResource(forwarding.photo.uri, mailItem.file);
    }
    else {
      MailFileUtil.createFromPreview(activity, mailItem.file, previewPath);
      MailFileUtil.saveToFolder(mailItem.file, mailItem.folder);
    }
    enqueue(mailItem);
  }

  /** Stores the mail and queues it for sending. */
  public final void enqueue(MailItem mailItem) {
    // The sent time is stamped before the insert, so the stored row carries it.
    mailItem.mail.sentTime = System.currentTimeMillis();
    Database2 database = Talrato.appData.database;
    database.insertMail(mailItem.mail, mailItem.sendOptions.config);

    pendingMails.offer(mailItem);
    // Only the caller that flips the flag from false to true starts processing. While a send is
    // running, the item simply waits in the queue.
    if (sending.compareAndSet(false, true)) processNext();
  }

  final void runState(final MailItem mailItem, final State state) {
    // Without a network connection, the mail is set to PENDING with progress -1 and the queue
    // moves on. The mail is not put back in the queue here.
    if (!NetworkUtil.isAvailable(context)) {
      sendProgress(mailItem, -1);
      processNext();
      return;
    }

    Mail mail = mailItem.mail;
    // When the status already counts as sent, each state passes straight to the next, and MAIL
    // only marks the mail SENT.
    boolean alreadyUploaded = MailStatusUtil.isSent(mailItem.sendOptions.status);
    // The start progress is indexed by state ordinal: PREVIEW reports 0, RESOURCE 30 and MAIL 90.
    sendProgress(mailItem, RETRY_DELAYS[state.ordinal()]);

    switch (state) {
    case PREVIEW:
      // This recursive call checks the network again and broadcasts the next state's progress.
      if (alreadyUploaded) runState(mailItem, State.RESOURCE);
      else FaceLoader.uploadPreview(mail.photo.uri, new PreviewUploadCallback(this, mailItem, state));
      break;
    case RESOURCE:
      if (alreadyUploaded) runState(mailItem, State.MAIL);
      else FaceLoader.uploadResource(mail.photo.uri, new ResourceUploadCallback(this, mailItem, state));
      break;
    case MAIL:
      // For an already uploaded mail, the mail is saved as SENT, 100 is reported and the next
      // queued item starts.
      if (alreadyUploaded) {
        mail.state = ParcelState.SENT;
        Talrato.appData.database.updateMail(mail.id, mail);
        sendProgress(mailItem, 100);
        processNext();
      }
      else {
        Talrato.appData.database.sendMail(mail, mailItem.sendOptions, new MailSendCallback(this, mailItem));
      }
      break;
    }
  }
}

/*
 * Builds the older notification list from the user's events. refresh asks ServiceManager's
 * EventService for the events, turns each into a Notification and replaces the kept list. getAll
 * hands out a copy and delete drops one entry. flush marks every kept entry read, then marks the
 * events read up to the newest one.
 */
package com.talrato.moment.service.core;

import android.content.Context;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.api.Models;
import com.talrato.moment.rest.enums.NotificationType;
import com.talrato.moment.rest.model.Notification;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The older notification list (ServiceLocator.notifications): the user's events, which the newer
 * EventService fetches, in the older model.
 */
public class Notifications {
  private final Context context;
  /**
   * A copy-on-write list, so the loops in getAll and flush each walk a snapshot even while a
   * refresh callback clears and refills it.
   */
  private final List<Notification> notifications = new CopyOnWriteArrayList<>();

  Notifications(Context context) {
    this.context = context;
  }

  /** Fetches the events again; false when none can be fetched (signed out). */
  public boolean refresh(final ResultCallback<Boolean> callback) {
    // When signed out, nothing is fetched and the callback is never called.
    if (!AccountStore.hasAccessToken()) return false;
    ServiceManager.getInstance(context).events.fetchEvents(events -> {
      List<Notification> list = new ArrayList<>();
      // The id is the event's position in the new list, so the first event gets 0, the second 1,
      // and so on.
      for (Event event : events) list.add(toNotification(event, list.size()));
      // The new list replaces the kept one rather than being merged into it, so an event the fetch
      // no longer returns disappears.
      notifications.clear();
      notifications.addAll(list);
      if (callback != null) callback.onResult(true);
    });
    return true;
  }

  public List<Notification> getAll() {
    return new ArrayList<>(notifications);
  }

  public void delete(Notification notification) {
    notifications.remove(notification);
  }

  /** Marks every notification read, as the events are read up to the newest. */
  public void flush() {
    for (Notification notification : notifications) notification.isRead = true;
    EventService events = ServiceManager.getInstance(context).events;
    // With no latest event, only the local read flags change.
    if (events.getLatestEvent() != null) events.markRead(events.getLatestEvent());
  }

  private static Notification toNotification(Event event, int id) {
    Notification notification = new Notification(id);
    // POST_UTAG and COMMENT_UTAG both become POST_UTAG, and POST_COLLECTED and SAVE_COLLECTION
    // both become POST_COLLECT. Any category not listed becomes SYSTEM_MESSAGE.
    switch (event.category) {
      case POST_FAVORITE: notification.type = NotificationType.POST_FAVORITE; break;
      case POST_UTAG: case COMMENT_UTAG: notification.type = NotificationType.POST_UTAG; break;
      case POST_COMMENT: notification.type = NotificationType.POST_COMMENT; break;
      case MENTION_POST_COMMENT: notification.type = NotificationType.POST_REPLY; break;
      case ATTENT_POST: notification.type = NotificationType.ATTENT_POST; break;
      case POST_COLLECTED: case SAVE_COLLECTION: notification.type = NotificationType.POST_COLLECT; break;
      case SOMEONE_FOLLOW: notification.type = NotificationType.RELATIONSHIP_FOLLOW; break;
      case SOMEONE_JOIN: notification.type = NotificationType.RELATIONSHIP_JOIN; break;
      case REFUND: notification.type = NotificationType.SYSTEM_REFUND; break;
      default: notification.type = NotificationType.SYSTEM_MESSAGE; break;
    }
    notification.isRead = !event.unread;
    notification.createdAt = event.createdAt;
    // arguments.id and attachment.id both take the event's post id.
    notification.arguments.id = event.post.id;
    notification.arguments.text = event.argument;
    notification.attachment.id = event.post.id;
    for (com.talrato.moment.sdk.model.User user : event.users) notification.users.add(Models.toUser(user));
    return notification;
  }
}

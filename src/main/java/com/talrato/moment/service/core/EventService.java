/*
 * Keeps an in-memory list of the user's events, newest first, loaded from EventApi, and keeps read
 * and received timestamps in MiscPrefs. fetchEvents replaces the list with the first page and runs
 * every 180 seconds as a task on the owner's scheduler. loadMoreEvents appends the next page
 * through the same paging object. Both send each response through collapseDuplicates, which folds
 * events of one group into the newest one and records the folded timestamps in eventsByKey, so
 * dismissEvent can delete the whole group. The fetching flag lets only one request of either kind
 * run at a time.
 */
package com.talrato.moment.service.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.EventApi;
import com.talrato.moment.sdk.model.Event;
import com.talrato.moment.sdk.model.User;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import org.parceler.Parcels;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventService extends SessionBase {

    private static final String TAG = "c";

    /**
     * Orders events by createdAt descending, so an event created at 500 sorts before one created
     * at 300.
     */
    public static final Comparator<Event> NEWEST_FIRST = (e1, e2) -> compareByCreatedAt(e1, e2);

    /**
     * Starts at 0, so the first fetchEvents call always passes the 3-second throttle.
     */
    private long lastFetchTime;

    /**
     * Shared paging state: fetchEvents resets it before each request, while loadMoreEvents passes
     * it unchanged to continue from the earlier requests.
     */
    private final Page<Long> fetchLimiter = Page.of(30);

    private final List<Event> events = Lists.newArrayList();
    /**
     * Events the user dismissed; collapseDuplicates drops any incoming event equal to one of
     * these, so a later fetch does not bring them back.
     */
    private final List<Event> removedEvents = Lists.newArrayList();

    /**
     * Set through compareAndSet by both fetch methods and cleared in their final handler, on
     * success or failure, and by onReset.
     */
    private final AtomicBoolean fetching = new AtomicBoolean();

    /**
     * Maps each event kept by collapseDuplicates to the createdAt of every event folded into it;
     * dismissEvent reads and removes these entries.
     */
    private final Multimap<Event, Long> eventsByKey = ArrayListMultimap.create();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.talrato.moment.ApiReady":
                    owner.polling.startTaskById("polling_events");
                    break;
                case "com.talrato.moment.RelationshipUpdated":
                    // For every held event, the first user in its list equal to the updated user
                    // takes the new follow state.
                    User user = Parcels.unwrap(intent.getParcelableExtra("data"));
                    for (Event event : events)
                        for (User target : event.users)
                            if (target.equals(user)) {
                                target.isFollowing = user.isFollowing;
                                // Leaves only the inner loop, so the remaining events are still
                                // checked.
                                break;
                            }
                    break;
            }
        }
    };

    private static int compareByCreatedAt(Event e1, Event e2) {
        // Newest first, thus the order is opposite!
        return Long.compare(e2.createdAt, e1.createdAt);
    }

    public EventService(ServiceManager owner) {
        super(owner);
        MiscPrefs prefs = MiscPrefs.getInstance(getContext());
        if (!prefs.contains("last_read_event")) // First run: everything up to now counts as read
            prefs.edit().putLong("last_read_event", System.currentTimeMillis()).apply();
    }

    private void refresh() {
        fetchEvents(null);
    }

    @Override public void onStart() {
        // 180000 ms is 3 minutes; refresh calls fetchEvents with no callback.
        owner.polling.registerTask(new TaskScheduler.ScheduledTask("polling_events", 180000L, this::refresh));
        registerReceiver(receiver, "com.talrato.moment.ApiReady",
                "com.talrato.moment.RelationshipUpdated");
    }

    @Override public void onStop() {
        owner.polling.clearTasks();
        unregisterReceiver(receiver);
    }

    /**
     * Clears in-memory state only; the read and received timestamps in MiscPrefs stay. Resetting
     * fetching lets a new fetch start even while an older response is pending.
     */
    @Override public void onReset() {
        eventsByKey.clear();
        fetching.set(false);
        events.clear();
        fetchLimiter.clear();
    }

    /**
     * Stores the event's time as the read mark, then recomputes every held event's flag. With
     * latestEvent at 100, an event at 100 becomes read and one at 120 stays unread.
     */
    public void markRead(Event latestEvent) {
        MiscPrefs.getInstance(getContext()).edit()
            .putLong("last_read_event", latestEvent.createdAt).apply();

        for (Event event : events)
            event.unread = event.createdAt > latestEvent.createdAt;
    }

    /** Events marked unread when they came in (Event.unread). */
    public static final Predicate<Event> IS_UNREAD = event -> event.unread;

    /**
     * Compares against the stored read mark rather than each event's unread flag; only events
     * strictly newer than the mark are returned.
     */
    public List<Event> getUnreadEvents() {
        long lastReadTime = getLastReadTime();
        return Stream.fromList(events).filter((Predicate<Event>) e -> isNewerThan(lastReadTime, e)).collect(Collectors.toList());
    }

    private static boolean isNewerThan(long lastTime, Event event) {
        return event.createdAt > lastTime;
    }

    public Event getLatestEvent() {
        // Index 0 is the newest, because fetchEvents stores the list sorted newest first.
        return events.isEmpty() ? null : events.get(0);
    }

    /**
     * The constructor writes this key on first run, so the 0 default is only seen if the key is
     * later removed.
     */
    public long getLastReadTime() {
        return MiscPrefs.getInstance(getContext()).getLong("last_read_event", 0L);
    }

    /**
     * With the 0 default, every event of the next fetch counts as newly received.
     */
    public long getLastReceivedTime() {
        return MiscPrefs.getInstance(getContext()).getLong("last_received_event", 0L);
    }

    public void setLastReceivedTime(long lastReceivedTimestamp) {
        MiscPrefs.getInstance(getContext()).edit()
            .putLong("last_received_event", lastReceivedTimestamp).apply();
    }

    public void dismissEvent(Event event) {
        // The API deletes by timestamp: the event's own createdAt plus the createdAt of every
        // event collapsed into it, and removeAll drops those entries from eventsByKey.
        List<Long> keys = Lists.newArrayList(event.createdAt);
        keys.addAll(eventsByKey.removeAll(event));
        EventApi.deleteEvents(keys);
        // Recorded so collapseDuplicates filters this event out of later responses.
        removedEvents.add(event);
        events.remove(event);
        sendBroadcast(new Intent("com.talrato.moment.EventRemoved"));
    }
    
    /**
     * Both early returns hand the callback the live events field, not a copy. Example: after a
     * fetch at t=3500, a call at t=5000 is 1500 ms later, under 3000, so no request is made.
     */
    public void fetchEvents(ValueConsumer<List<Event>> callback) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastFetchTime < 3000L) {
            if (callback != null)
                callback.accept(events);
            return;
        }

        if (!fetching.compareAndSet(false, true)) {
            if (callback != null)
                callback.accept(events);
            return;
        }

        // Set only after both guards pass, so a call turned away because a request is running does
        // not restart the throttle window.
        lastFetchTime = currentTimeMillis;
        EventApi.getEvents(fetchLimiter.clear()).
                then(new ResponseHandler<List<Event>>() {
                    @Override public void onResult(List<Event> res) {
                        // This local list shadows the field; the field is reached as
                        // EventService.this.events.
                        List<Event> events = collapseDuplicates(res);
                        // An empty result leaves the held list and both timestamps untouched and
                        // sends no broadcast, but still completes.
                        if (!events.isEmpty()) {
                            sortNewestFirst(events);

                            EventService.this.events.clear();
                            EventService.this.events.addAll(events);

                            long lastReceivedTime = getLastReceivedTime();
                            // events is sorted newest first here, so the filtered list is too, and
                            // updateLastReceived stores its first item. Example: mark 100 and
                            // events 300, 200, 50 give 300 and 200, and 300 is stored.
                            List<Event> newSources = Stream.fromList(events)
                                    .filter(((Predicate<Event>) e -> isNewerThanLastReceived(lastReceivedTime, e))).collect(Collectors.toList());
                            updateLastReceived(newSources);

                            long lastReadTime = getLastReadTime();
                            // The filter sets each event's unread flag as a side effect, so this
                            // one pass both marks events and counts them; the broadcast is sent
                            // even when the count is 0.
                            List<Event> unreadEvents = Stream.fromList(events)
                                    .filter((Predicate<Event>) e -> markUnreadIfNewer(lastReadTime, e)).collect(Collectors.toList());
                            sendBroadcast(new Intent("com.talrato.moment.EventAdded").putExtra("count", unreadEvents.size()));
                        }
                        // Passes the collapsed list, not the raw response, to the next handler.
                        complete(events);
                    }

                    private boolean isNewerThanLastReceived(long lastReceivedTime, Event event) {
                        return event.createdAt > lastReceivedTime;
                    }

                    private boolean markUnreadIfNewer(long lastReadTime, Event event) {
                        return event.unread = event.createdAt > lastReadTime;
                    }
                }).
                then(new ResponseHandler<List<Event>>() {
                    // Runs after the first handler; releases the guard before calling back so the
                    // callback can start another fetch.
                    @Override public void onResult(List<Event> res) {
                        fetching.set(false);
                        if (callback != null)
                            callback.accept(res);
                    }

                    // Releasing the guard here keeps a failed request from blocking all later
                    // fetches; the callback is not called on failure.
                    @Override public void failWith(ResponseException e) {
                        super.failWith(e);
                        fetching.set(false);
                    }
                });
    }

    /**
     * Has no time throttle; while a request runs, the callback gets an empty list. The new page is
     * appended, and timestamps, unread flags and broadcasts are not touched.
     */
    public void loadMoreEvents(ValueConsumer<List<Event>> callback) {
        if (!fetching.compareAndSet(false, true)) {
            if (callback != null)
                callback.accept(Lists.newArrayList());
            return;
        }

        EventApi.getEvents(fetchLimiter).
            then(new ResponseHandler<List<Event>>() {
                @Override public void onResult(List<Event> res) {
                    List<Event> events = collapseDuplicates(res);
                    if (!events.isEmpty()) {
                        sortNewestFirst(events);
                        // Sorted only within the page and added after the events already held.
                        EventService.this.events.addAll(events);
                    }
                    complete(events);
                }
            }).
            then(new ResponseHandler<List<Event>>() {
                @Override public void onResult(List<Event> res) {
                    fetching.set(false);
                    if (callback != null)
                        callback.accept(res);
                }

                @Override public void failWith(ResponseException e) {
                    super.failWith(e);
                    fetching.set(false);
                }
            });
    }

    public void sortNewestFirst(List<Event> events) {
        Collections.sort(events, NEWEST_FIRST);
    }

    /**
     * Groups events by a key built from the category and one field. Non-stackable USER events
     * split by their first user, POI by place, POST by post, and CAMPAIGN and REFUND by campaign.
     * POPIN and WARNING split by timestamp, so they merge only when their times are equal.
     * Stackable USER events and LOOKING share one group per category. Other types pass through
     * unchanged. The output is not sorted; callers sort it.
     */
    private List<Event> collapseDuplicates(List<Event> from) {
        Multimap<String, Event> map = ArrayListMultimap.create();
        List<Event> outs = Lists.newArrayList();

        for (Event event : from) {
            // Uses Event.equals, so an equal event from a new response is also skipped.
            if (removedEvents.contains(event))
                continue;

            switch (event.category.type) {
                case USER:
                    // Example: a non-stackable category with first user id 42 gets its category
                    // name followed by 42 as its key.
                    map.put(event.category.stackable ? event.category.name() : (event.category.name() + event.users.get(0).id), event);
                    break;
                case POI:
                    map.put(event.category.name() + event.placeId, event);
                    break;
                case POST:
                    map.put(event.category.name() + event.post.id, event);
                    break;
                case POPIN:
                    map.put(event.category.name() + event.createdAt, event);
                    break;
                case LOOKING:
                    map.put(event.category.name(), event);
                    break;
                case CAMPAIGN:
                    map.put(event.category.name() + event.campaignId, event);
                    break;
                case REFUND:
                    map.put(event.category.name() + event.campaignId, event);
                    break;
                case WARNING:
                    map.put(event.category.name() + event.createdAt, event);
                    break;
                default:
                    outs.add(event);
                    break;
            }
        }

        Event latestEvent;
        User nextUser;
        for (String key : map.keySet()) {
            // Copied so the sort does not reorder the multimap's own value list.
            List<Event> events = Lists.newArrayList(map.get(key));
            sortNewestFirst(events);

            // Each key has at least one event, so index 0 exists and is the newest of the group.
            latestEvent = events.get(0);

            for (Event event : events) {
                // Identity check, so an equal but separate event is still folded in.
                if (event == latestEvent)
                    continue;

                // Users already on the latest event are skipped, except for POI_HAS_NEW_POST.
                nextUser = event.users.get(0);
                if (!latestEvent.users.contains(nextUser) || event.category == Event.Category.POI_HAS_NEW_POST)
                    latestEvent.users.add(nextUser);

                // Example: a group at 300 (user A), 200 (user B) and 100 (user A) keeps the event
                // at 300 with users A and B and records 200 and 100 under it.
                eventsByKey.put(latestEvent, event.createdAt);
            }

            outs.add(latestEvent);
        }
        return outs;
    }

    private void updateLastReceived(List<Event> events) {
        // The list is sorted newest first, so index 0 is the newest new arrival.
        if (!events.isEmpty())
            setLastReceivedTime(events.get(0).createdAt);
    }
}

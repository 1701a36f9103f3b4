/*
 * Tracks one conversation per user id and each user's messages, sorted newest first, and caches
 * outgoing messages in a private SharedPreferences file named "message" until the server accepts
 * them. A task registered to run every 10 seconds calls pollConversations, which merges the
 * returned conversations and broadcasts the newest unread message from someone else.
 * refreshConversations, fetchMessages and queryMessages read pages through their own Page objects,
 * kept apart so each source pages independently. On start, loadCachedMessages rebuilds
 * conversations and history paging from cached messages marked failed, and onReset wipes the file
 * and all in-memory state. Response handlers and public accessors lock on the conversations map
 * when they touch it.
 */
package com.talrato.moment.service.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.api.MessageApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.message.DomainMessage;
import com.talrato.moment.sdk.model.message.UserMessageState;
import com.talrato.moment.util.UserUtils;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import org.parceler.Parcels;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends SessionBase {

    private static final String TAG = "e";

    /**
     * Sorts by createdAt descending, so index 0 of a sorted list is the newest message.
     */
    private static final Comparator<DomainMessage> NEWEST_FIRST = (m1, m2) -> compareByCreatedAt(m1, m2);

    // keyed by user id
    private final LinkedHashMap<String, UserMessageState> conversations = Maps.newLinkedHashMap();
    /**
     * Each insert below is followed by sorting that user's list view with NEWEST_FIRST, so the
     * newest message stays first.
     */
    private final LinkedListMultimap<String, DomainMessage> messagesByUser = LinkedListMultimap.create();

    /**
     * Used by refreshConversations, while pollLimiter is used only by polling, so manual refreshes
     * and polls keep separate paging.
     */
    private final Page<Long> conversationLimiter = Page.of(30);
    private final Page<Long> pollLimiter = Page.ofDirection(30, true);
    /** Whether a poll has answered since the start or the last reset, an empty one too. */
    private boolean polled;

    /**
     * Per-user paging, created on first use: queryLimiters for queryMessages with Page.of,
     * historyLimiters for fetchMessages with Page.ofDirection, also seeded from cache at start.
     */
    private final Map<String, Page<Long>> queryLimiters = Maps.newHashMap();
    private final Map<String, Page<Long>> historyLimiters = Maps.newHashMap();

    /**
     * Holds last_read_timestamp and one entry per unsent message under keys of the form
     * conv:userId:messageId.
     */
    private final SharedPreferences prefs;

    /**
     * Compared with the sender in pollConversations so an open chat does not raise a notification.
     */
    private UserMessageState focusedConversation;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Ignores the intent's action; it is registered only for ApiReady.
            owner.polling.startTaskById("polling_conversations");
        }
    };

    private static int compareByCreatedAt(DomainMessage m1, DomainMessage m2) {
        return Long.compare(m2.createdAt, m1.createdAt);
    }

    public MessageService(ServiceManager owner) {
        super(owner);
        prefs = owner.context.getSharedPreferences("message", Context.MODE_PRIVATE);
    }

    @Override public void onStart() {
        // 10000 ms between polls; pollConversations and refreshConversations change this period on
        // success or failure.
        owner.polling.registerTask(new TaskScheduler.ScheduledTask("polling_conversations", 10000L, this::pollConversations));
        registerReceiver(receiver, "com.talrato.moment.ApiReady");
        // Runs after registration, in the same call, so the cached state is in place by the time
        // onStart returns.
        loadCachedMessages();
    }

    @Override public void onStop() {
        owner.polling.clearTasks();
        unregisterReceiver(receiver);
    }

    @Override public void onReset() {
        // commit writes at once, so the cached messages and read mark are gone before the maps are
        // cleared.
        prefs.edit().clear().commit();
        conversations.clear();
        messagesByUser.clear();
        queryLimiters.clear();
        historyLimiters.clear();
        conversationLimiter.clear();
        pollLimiter.clear();
        polled = false;
        focusedConversation = null;
    }

    /**
     * True if any conversation changed after the read mark, or if none was ever marked read and at
     * least one conversation exists; an empty map gives false. Example: mark 500 and a
     * conversation at 600 give true.
     */
    public boolean hasUnreadConversations() {
        long lastRead = prefs.getLong("last_read_timestamp", 0L);
        Logger.debug(TAG, "hasUnreadConversations: " + lastRead);
        for (UserMessageState message : conversations.values())
            if (message.updatedAt > lastRead || lastRead == 0L)
                return true;
        return false;
    }

    /**
     * Checks before moving the mark, so the broadcast goes out only when something was unread. The
     * new mark is the device clock, not a conversation's time.
     */
    public void markAllRead() {
        if (hasUnreadConversations())
            sendBroadcast(new Intent("com.talrato.moment.AllConversationsRead"));
        prefs.edit().putLong("last_read_timestamp", System.currentTimeMillis()).apply();
    }

    /**
     * Reads every conv entry: "u" holds the user as a JSON array and "m" the message.
     */
    private void loadCachedMessages() {
        try {
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith("conv")) {
                    JSONObject pack = new JSONObject(prefs.getString(key, "{}"));
                    Logger.debug(TAG, "loadCachedMessages [" + key + "] " + pack);

                    User user = new User().fromJSONArray(pack.getJSONArray("u"));
                    DomainMessage message = DomainMessage.fromJSON(pack.getJSONObject("m"));
                    // All cached messages are failed messages.
                    message.sendState = DomainMessage.SendState.FAILED;

                    messagesByUser.put(user.id, message);
                    // Re-sorted after every single insert so the user's list stays newest first.
                    Collections.sort(messagesByUser.get(user.id), NEWEST_FIRST);

                    // The first cached message for a user creates the conversation; later ones for
                    // the same user replace its message only when they are newer.
                    UserMessageState cached = conversations.get(user.id);
                    if (cached == null)
                        conversations.put(user.id, new UserMessageState(user, message.createdAt, message));
                    else if (cached.message == null || message.createdAt > cached.message.createdAt) {
                        cached.message = message;
                        cached.updatedAt = message.createdAt;
                    }
                }
            }
            // keys() repeats a user id once per message, so the null check builds each user's
            // limiter only once, seeded from that user's cached timestamps.
            for (String userId : messagesByUser.keys())
                if (historyLimiters.get(userId) == null) {
                    Page<Long> limiter = Page.ofDirection(30, true);
                    limiter.select(messagesByUser.get(userId), (Function<DomainMessage, Long>) MessageService::getTimestamp);
                    historyLimiters.put(userId, limiter);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Long getTimestamp(DomainMessage message) {
        return message.createdAt;
    }

    /**
     * Example: user u7 and message 12 give key conv:u7:12. The key is returned even if building
     * the JSON failed and nothing was saved.
     */
    private String cacheMessage(UserMessageState conversation, DomainMessage message) {
        String key = String.format(Locale.ENGLISH, "conv:%s:%d", conversation.user.id, message.messageId);
        try {
            JSONObject data = new JSONObject()
                    .put("u", conversation.user.toJSONArray())
                    .put("m", message.toJSON());
            Logger.debug(TAG, "save cached message { key: " + key + ", conversation: " + conversation + ", message: " + message + " }");
            prefs.edit().putString(key, data.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return key;
    }

    private void deleteCachedMessage(String key) {
        Logger.debug(TAG, "delete cached message: " + key);
        prefs.edit().remove(key).apply();
    }

    /**
     * Changes local state only, with no request or cache write, and replaces the user's
     * conversation entry with the one passed in.
     */
    public void addMessage(UserMessageState conversation, DomainMessage message) {
        String userId = conversation.user.id;
        messagesByUser.put(userId, message);
        Collections.sort(messagesByUser.get(userId), NEWEST_FIRST);

        synchronized (conversations) {
            conversations.put(userId, conversation);
        }
    }

    /**
     * Changes local state only, and the callback must not be null: it is always called with true.
     */
    public void deleteMessage(UserMessageState conversation, DomainMessage message, ValueConsumer<Boolean> callback) {
        String userId = conversation.user.id;
        messagesByUser.remove(userId, message);
        // peekFirst on a LinkedList gives null when the user has no messages left, so the
        // conversation's message becomes the newest remaining one or null.
        conversation.message = Lists.newLinkedList(messagesByUser.get(userId)).peekFirst();
        callback.accept(true);
    }

    /**
     * Updates the conversation locally, then sends its user id and the message time to the server.
     */
    public void updateLastMessage(UserMessageState conversation, DomainMessage message) {
        Logger.debug(TAG, "update message with : " + message);
        conversation.updatedAt = message.createdAt;
        conversation.message = message;

        MessageApi.updateMessage(conversation.user.id, message.createdAt);
    }

    public void setFocusedConversation(UserMessageState conversation) {
        Logger.debug(TAG, "setFocusingConversation: " + conversation);
        focusedConversation = conversation;
    }

    public ResponseHandler<DomainMessage> sendMessage(UserMessageState conversation, DomainMessage message) {
        conversation.setMessage(message);
        // Cached before sending, so a message whose send fails stays in prefs and comes back as
        // FAILED on the next start.
        String key = cacheMessage(conversation, message);

        return MessageApi.sendMessage(conversation.user.id, message).
            then(new ResponseHandler<DomainMessage>() {
                @Override public void onResult(DomainMessage res) {
                    // Only a successful send removes the cache entry and broadcasts
                    // ConversationUpdated with the user id.
                    deleteCachedMessage(key);
                    complete(res);
                    sendBroadcast(new Intent("com.talrato.moment.ConversationUpdated").putExtra("user_id", conversation.user.id));
                }
            });
    }

    /**
     * Only a true result removes local state and cache entries; false is passed on unchanged.
     */
    public ResponseHandler<Boolean> deleteConversation(UserMessageState conversation) {
        final String userId = conversation.user.id;

        return MessageApi.deleteConversation(userId).then(new BooleanHandler() {
            @Override public void onResult(boolean res) {
                if (res) {
                    synchronized (conversations) {
                        conversations.remove(userId);
                        messagesByUser.removeAll(userId);
                        queryLimiters.remove(userId);
                        historyLimiters.remove(userId);
                    }
                    // The trailing colon in the prefix keeps user u1 from matching the entries of
                    // user u12.
                    for (String key : prefs.getAll().keySet())
                        if (key.startsWith("conv:" + userId + ":"))
                            deleteCachedMessage(key);
                }
                complete(res);
            }
        });
    }

    /**
     * The poll result replaces each returned conversation by user id and picks one message to
     * announce.
     */
    private void pollConversations() {
        // Until a poll has answered this is the first poll, and the broadcast below is then marked
        // not to notify; an empty inbox's answer leaves no page value, yet its poll was the first.
        boolean first = !polled;
        MessageApi.getMessageList(pollLimiter).
            then(new ResponseHandler<List<UserMessageState>>() {
                @Override public void onResult(List<UserMessageState> res) {
                    // Restores the 10-second period after a success, undoing the 60-second
                    // back-off set on failure.
                    owner.polling.setPeriod("polling_conversations", 10000L);
                    polled = true;
                    DomainMessage message = null;
                    synchronized (conversations) {
                        for (UserMessageState conv : res) {
                            Logger.debug(TAG, "  - " + conv);
                            conversations.put(conv.user.id, conv);
                            // Among new conversations whose last message is not the user's own,
                            // keeps the newest. Example: messages at 400 and 700 leave the one at
                            // 700.
                            if (conv.isNew() && !UserUtils.isSelf(conv.message.sender)) {
                                long lastMessageTime = message != null ? message.createdAt : 0L;
                                if (conv.message.createdAt > lastMessageTime)
                                    message = conv.message;
                            }
                        }
                    }

                    if (message != null) {
                        // A message in the open chat, or one from the first poll, is broadcast
                        // with notified set to false.
                        boolean focused = focusedConversation != null && focusedConversation.user.equals(message.sender);
                        sendBroadcast(new Intent("com.talrato.moment.NewMessageReceived").
                            putExtra("data", message.text).
                            putExtra("user", Parcels.wrap(message.sender)).
                            putExtra("notified", !focused && !first));
                    }

                    // Sent without a user id whenever anything came back, so listeners reload the
                    // whole list.
                    if (!res.isEmpty())
                        sendBroadcast(new Intent("com.talrato.moment.ConversationUpdated"));
                }

                @Override public void failWith(ResponseException e) {
                    // A null payload slows polling to 60 seconds; error code 21 stops the poll
                    // task; any other code leaves the schedule as it is.
                    ErrorResponse errResp = (ErrorResponse) e.getPayload();
                    if (errResp == null)
                        owner.polling.setPeriod("polling_conversations", 60000L);
                    else if (21 == errResp.code)
                        owner.polling.stopTaskById("polling_conversations");
                }
            });
    }

    /**
     * Merges the next page into conversations without broadcasting and completes with the raw
     * response. Failures adjust polling as pollConversations does, then pass on.
     */
    public ResponseHandler<List<UserMessageState>> refreshConversations() {
        return MessageApi.getMessageList(conversationLimiter).
            then(new ResponseHandler<List<UserMessageState>>() {
                @Override public void onResult(List<UserMessageState> res) {
                    if (!res.isEmpty())
                        synchronized (conversations) {
                            Stream.fromList(res).forEach(
                                    new ValueConsumer<UserMessageState>() {
                                        @Override public void accept(UserMessageState conv) {
                                            Logger.debug(TAG, "  - " + conv);
                                            conversations.put(conv.user.id, conv);
                                        }
                                    });
                        }
                    complete(res);
                }

                @Override public void failWith(ResponseException e) {
                    ErrorResponse errResp = (ErrorResponse) e.getPayload();
                    if (errResp == null)
                        owner.polling.setPeriod("polling_conversations", 60000L);
                    else if (21 == errResp.code)
                        owner.polling.stopTaskById("polling_conversations");
                    super.failWith(e);
                }
            });
    }

    /**
     * Uses the per-user history limiter. The first returned message becomes the conversation's
     * message, and only messages not stored yet are passed on.
     */
    public ResponseHandler<List<DomainMessage>> fetchMessages(final String userId) {
        Page<Long> limiter = historyLimiters.get(userId);

        if (limiter == null) {
            limiter = Page.ofDirection(30, true);
            historyLimiters.put(userId, limiter);
        }

        return MessageApi.getMessages(userId, limiter).
                then(new ResponseHandler<List<DomainMessage>>() {
                    @Override public void onResult(List<DomainMessage> res) {
                        UserMessageState conversation;
                        synchronized (conversations) {
                            conversation = conversations.get(userId);
                            if (conversation != null && !res.isEmpty())
                                conversation.setMessage(res.get(0));
                        }
                        complete(storeMessages(userId, res));
                    }
                });
    }

    /**
     * Pages with a separate Page.of limiter and, unlike fetchMessages, leaves the conversation's
     * message unchanged.
     */
    public ResponseHandler<List<DomainMessage>> queryMessages(final String userId) {
        Page<Long> limiter = queryLimiters.get(userId);

        if (limiter == null) {
            limiter = Page.of(30);
            queryLimiters.put(userId, limiter);
        }

        return MessageApi.getMessages(userId, limiter).
                then(new ResponseHandler<List<DomainMessage>>() {
                    private void logQuery(DomainMessage m) {
                        Logger.debug(TAG, "query_message : " + m);
                    }

                    @Override public void onResult(List<DomainMessage> res) {
                        Stream.fromList(res).forEach(m -> logQuery(m));
                        complete(storeMessages(userId, res));
                    }
                });
    }

    private List<DomainMessage> storeMessages(String userId, List<DomainMessage> messages) {
        // Checked with equals against what is stored. Example: stored m5 and m3 with a response of
        // m6 and m5 give only m6.
        List<DomainMessage> newMessages = Stream.fromList(messages).
                filter((Predicate<DomainMessage>) (m -> isNewMessage(userId, m))).
                collect(Collectors.toList());

        Stream.fromList(messages).forEach(m -> logReceivedMessage(m));

        messagesByUser.putAll(userId, newMessages);
        Collections.sort(messagesByUser.get(userId), NEWEST_FIRST);

        return newMessages;
    }

    private boolean isNewMessage(String userId, DomainMessage message) {
        return !messagesByUser.containsEntry(userId, message);
    }

    private static void logReceivedMessage(DomainMessage m) {
        Logger.debug(TAG, "on_message_received : " + m.createdAt + ", " + m.text + ", " + m.sender.id);
    }

    /**
     * Copied under the lock so callers can iterate while polls change the map.
     */
    public List<UserMessageState> getConversations() {
        synchronized (conversations) {
            return Lists.newArrayList(conversations.values());
        }
    }

    public List<DomainMessage> getMessages(String userId) {
        return Lists.newArrayList(messagesByUser.get(userId));
    }

    public UserMessageState getConversation(User user) {
        synchronized (conversations) {
            // A user with no conversation gets a new state that is not added to the map;
            // addMessage adds it later.
            return conversations.containsKey(user.id) ? conversations.get(user.id) : new UserMessageState(user);
        }
    }
}

/*
 * Wraps the chat endpoints of service "s1": updating a conversation up to a message time, deleting
 * a conversation, sending a message, and fetching one conversation or the list of conversations.
 * Each call builds JSON parameters with RestApiHelper, sends them through MomentApi and chains
 * ResponseHandler stages that turn the reply into model objects. A JSONException while building
 * parameters is printed and turned into an ApiClient error handler. Both fetch paths decode
 * message arrays through parseMessages, which yields a TextMessage or an UnknownMessage per entry,
 * and hand the page each result's creation time.
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.message.DomainMessage;
import com.talrato.moment.sdk.model.message.TextMessage;
import com.talrato.moment.sdk.model.message.UnknownMessage;
import com.talrato.moment.sdk.model.message.UserMessageState;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi {
    /**
     * Sends the conversation id as "id" and the cut-off creation time as "c" to msg/up; the
     * SuccessHandler text carries both values, so a failure names the exact conversation and
     * cut-off.
     */
    public static ResponseHandler<?> updateMessage(String id, long upToMsgCreatTime) {
        try {
            return MomentApi.request("s1", "msg/up")
                .withParams(RestApiHelper.buildRequestParams().put("id", id).put("c", upToMsgCreatTime))
                .execute()
                .then(new SuccessHandler("Failed up msg with " + id + ", " + upToMsgCreatTime));
        } catch (JSONException e) {
            // Only building the params can throw JSONException here; the exception is printed and
            // an ApiClient error handler is returned in place of a request handler.
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    public static ResponseHandler<?> deleteConversation(String id) {
        try {
            return MomentApi.request("s1", "msg/del_chat")
                .withParams(RestApiHelper.buildRequestParams().put("id", id))
                .execute()
                .then(new SuccessHandler("Failed deleting conversation with " + id));
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * The "m" parameter is a positional array in the order recipient, type id, text, for example
     * ["u1", the TEXT id, "hi"].
     */
    public static ResponseHandler<?> sendMessage(String recipientUserId, DomainMessage message) {
        try {
            return MomentApi.request("s1", "msg/s_msg")
                .withParams(RestApiHelper.buildRequestParams().put("m", new JSONArray()
                    .put(recipientUserId).put(message.type.getId()).put(message.text)))
                .execute()
                .then(new ResponseHandler<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data) {
                        // The message object passed in is updated in place and then completed:
                        // messageId is reset to 0, createdAt comes from the reply's "c" (0 when
                        // absent, per optLong) and sendState becomes SUCCESS.
                        message.messageId = 0L;
                        message.createdAt = data.optLong("c");
                        message.sendState = DomainMessage.SendState.SUCCESS;
    
                        complete(message);
                    }
    
                    @Override
                    public void failWith(ResponseException e) {
                        // The state is set to FAILED before delegating to super, so the caller's
                        // message object already shows the failure when the error propagates.
                        message.sendState = DomainMessage.SendState.FAILED;
                        super.failWith(e);
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Fetches one conversation, sending recipientUserId as "id" plus the page; a first stage picks
     * an entry of "ms" and a second decodes it.
     */
    public static ResponseHandler<?> getMessages(String recipientUserId, final Page<Long> page) {
        try {
            return MomentApi.request("s1", "msg/g_msg")
                .withParams(RestApiHelper.buildRequestParams().put("id", recipientUserId))
                .withPage(page)
                .execute()
                .then(new ResponseHandler<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data) throws JSONException {
                        JSONArray messages = data.getJSONArray("ms");
                        // Only the first element of "ms" is used; an empty array yields an empty
                        // JSONObject, which the next stage reads as no messages.
                        complete(messages.length() > 0 ? messages.getJSONObject(0) : new JSONObject());
                    }
                })
                .then(new ResponseHandler<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data) throws JSONException {
                        List<DomainMessage> results = com.google.common.collect.Lists.newArrayList();
                        // An empty object leaves the page untouched and completes an empty list;
                        // otherwise the sender comes from the first row of "u" and the messages
                        // from "cb".
                        if (data.length() > 0) {
                            results.addAll(parseMessages(User.deflate(data.getJSONArray("u").getJSONArray(0)), data.getJSONArray("cb")));
                            page.select(results, message -> message.createdAt);
                        }
                        complete(results);
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Builds no parameters beyond the page, so nothing here throws JSONException and no try block
     * is needed.
     */
    public static ResponseHandler<?> getMessageList(final Page<Long> page) {
        return MomentApi.request("s1", "msg/g_l")
            .withPage(page)
            .execute()
            .then(new ResponseHandler<JSONObject>() {
                @Override
                public void onResult(JSONObject data) throws JSONException {
                    // This stage only extracts the "ms" array; the next stage decodes it entry by
                    // entry.
                    complete(data.getJSONArray("ms"));
                }
            })
            .then(new ResponseHandler<JSONArray>() {
                @Override
                public void onResult(JSONArray data) throws JSONException {
                    List<UserMessageState> results = com.google.common.collect.Lists.newArrayList();
                    // Each entry gives one UserMessageState from its first "u" row, its "r" long
                    // and only the first parsed message of "cb"; an empty "cb" makes get(0) throw
                    // IndexOutOfBoundsException.
                    for (int i = 0, n = data.length(); i < n; i++) {
                        JSONObject message = data.getJSONObject(i);
                        User sender = User.deflate(message.getJSONArray("u").getJSONArray(0));
                        List<DomainMessage> messages = parseMessages(sender, message.getJSONArray("cb"));
                        results.add(new UserMessageState(sender, message.getLong("r"), messages.get(0)));
                    }
                    // The page receives every state keyed by the createdAt of its message.
                    page.select(results, state -> state.message.createdAt);
                    complete(results);
                }
            });
    }

    /**
     * Each chatBag entry is a positional array: index 0 type id, 1 text, 2 creation time and, for
     * TEXT only, 3 the direction.
     */
    private static List<DomainMessage> parseMessages(User sender, JSONArray chatBag) throws JSONException {
        List<DomainMessage> results = com.google.common.collect.Lists.newArrayList();
        
        for (int i = 0, n = chatBag.length(); i < n; i++) {
            JSONArray content = chatBag.getJSONArray(i);
            DomainMessage message;
            switch (DomainMessage.Type.fromId(content.getInt(0))) {
                case TEXT :
                    // Direction "s" marks a message sent by the current account: an entry like
                    // [TEXT id, "hi", 1000, "s"] becomes a TextMessage authored by
                    // AccountStore.getCurrentUser() with fromMe true, and any other value uses the
                    // sender passed in.
                    boolean fromMe = "s".equals(content.getString(3));
                    message = new TextMessage(fromMe ?
                        AccountStore.getCurrentUser() : sender, content.getString(1), content.getLong(2), fromMe);
                    message.sendState = DomainMessage.SendState.SUCCESS;
                    break;
                default :
                    // Every other type becomes an UnknownMessage built from text and time alone;
                    // unlike TEXT, its sendState is not set here.
                    message = new UnknownMessage(content.getString(1), content.getLong(2));
            }
            results.add(message);
        }
        return results;
    }
}

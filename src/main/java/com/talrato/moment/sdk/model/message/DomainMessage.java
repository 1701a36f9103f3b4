/*
 * Models a chat message: its type, sender, text, creation time and send status. fromJSON chooses a
 * subclass from the numeric type code, and toJSON writes the fields back out. The subclasses fix
 * the type and, for most of them, the sender. equals matches two messages on createdAt and sender.
 */
package com.talrato.moment.sdk.model.message;

import com.talrato.moment.sdk.model.User;
import com.google.common.base.MoreObjects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainMessage {

    /**
     * Each constant carries the numeric code used in JSON. fromId scans all values in turn and
     * returns null for any unlisted code.
     */
    public enum Type {
        TEXT(0),
        POST(1),
        PROFILE_PAGE(2),
        FAN_PAGE(3),
        PROMOTE_PAGE(4),
        TIMESTAMP(98),
        UNKNOWN(99),
        ;

        int id;

        Type(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
        
        public static Type fromId(int id) {
            for (Type type : Type.values()) {
                if (type.id == id) return type;
            }
            return null;
        }
    }
    public static enum SendState {
        SEND,
        SUCCESS,
        FAILED,
    }

    /**
     * A single shared User that is the sender of every SystemMessage and TimestampMessage.
     */
    public static final User systemUser = new User("system");

    /**
     * final, so only the constructor sets it.
     */
    public final Type type;

    public long messageId;
    public boolean sent;
    /**
     * Starts as SEND. markSending resets it to SEND.
     */
    public SendState sendState = SendState.SEND;
    public User sender;
    public CharSequence text;
    public long createdAt;

    public DomainMessage(long messageId, Type type, User sender, CharSequence text, long createdAt) {
        this.messageId = messageId;
        this.type = type;
        this.sender = sender;
        this.text = text;
        this.createdAt = createdAt;
    }

    public static DomainMessage fromJSON(JSONObject json) {
        DomainMessage message = null;
        try {
            Type type = Type.fromId(json.getInt("type"));
            // A null type is treated as UNKNOWN. Only TEXT builds a TextMessage. Every other code,
            // including POST (1) or an unlisted 7, builds a SystemMessage from only text and
            // created_at.
            switch(type == null ? Type.UNKNOWN : type) {
                case TEXT:
                    message = new TextMessage(
                            json.getLong("id"),
                            new User().fromJSONArray(json.getJSONArray("sender")),
                            json.getString("text"),
                            json.getLong("created_at"),
                            json.getBoolean("sent"));
                    break;
                default:
                    message = new SystemMessage(json.getString("text"), json.getLong("created_at"));
                    break;
            }

        } catch (JSONException e) {
            // A missing or mistyped key ends up here, and the method then returns null.
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Resets createdAt to the current time. Because equals compares createdAt, a message may stop
     * matching copies taken before this call.
     */
    public void markSending() {
        this.sent = true;
        this.sendState = SendState.SEND;
        this.createdAt = System.currentTimeMillis();
    }

    public boolean isSent() {
        return sent;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", messageId);
            json.put("type", type.id);
            json.put("text", text);
            json.put("created_at", createdAt);
            json.put("sent", sent);
            // Stored as the constant's name, for example "FAILED".
            json.put("state", sendState.name());
            // The sender is written as a positional array: id, uid, name, isFollowing.
            json.put("sender", new JSONArray().put(sender.id).put(sender.uid).put(sender.name).put(sender.isFollowing));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) return true;
        
        if (o instanceof DomainMessage) {
            DomainMessage v = (DomainMessage) o;
            // Messages sent by the same user at the same millisecond count as equal, whatever
            // their text or type.
            if (v.createdAt == this.createdAt && v.sender.equals(this.sender)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("text", text)
                .add("created_at", createdAt)
                .add("sent", sent)
                .add("id", messageId)
                .add("sender", sender)
                .toString();
    }
}

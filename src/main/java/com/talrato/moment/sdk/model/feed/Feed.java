/*
 * Models a feed post: its id, description, source, attachment, counts, geo data, tags, collection
 * info, plus upload, selection and mute state that is not read from JSON. fromJSONObject and
 * deflate build it from server JSON and fill the nested objects in place. clone makes a deep copy
 * through a Java serialization round trip, and the parceler wrapper moves it between Android
 * components. equals and hashCode go by the source id, not the feed id, and the helper methods
 * derive publisher, upload and collection status from source, failedTask, _uploadingProgress and
 * collectedBy.
 */
package com.talrato.moment.sdk.model.feed;

import android.text.TextUtils;

import com.talrato.moment.sdk.model.Tags;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.UserUtils;
import com.google.common.base.MoreObjects;
import com.google.common.io.Closer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@org.parceler.Parcel
public class Feed implements Serializable, Cloneable {

    /**
     * Holds a collect count, the is_collect flag and a collecting user, parsed from the "cby"
     * object.
     */
    @Parcel
    public static class CollectedBy implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;

        public int count = 0;
        public boolean is_collect = false;
        public User user;

        /**
         * Shallow copy: the user reference is shared between the original and the clone.
         */
        @Override
        public CollectedBy clone() {
            try {
                return (CollectedBy) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // 原本有 implements Cloneable 不應到這裡
            return new CollectedBy();
        }

        /**
         * Missing keys give 0 and false through optInt and optBoolean; user is replaced only when
         * "u" is an array, so an absent "u" keeps the previous user.
         */
        public CollectedBy fromJSONObject(JSONObject json) {
            if (json != null) {
                count = json.optInt("count");
                is_collect = json.optBoolean("is_collect");
                if (json.optJSONArray("u") != null) {
                    user = User.deflate(json.optJSONArray("u"));
                }
            }
            return this;
        }

        /**
         * org.json drops a key put with a null value, so a missing user writes no "u" at all.
         */
        public JSONObject toJSONObject() {
            try {
                // The user is written as the positional array that fromJSONObject reads back.
                return new JSONObject().put("count", count).put("is_collect", is_collect).put("u", user != null ? user.toJSONArray() : null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("count", count)
                    .add("is_collect", is_collect)
                    .add("u", user)
                    .toString();
        }
    }

    @Parcel
    public static class Stats implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;

        public int replies;
        public int views;
        public int likes;

        @Override
        public Stats clone() {
            try {
                return (Stats) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // 原本有 implements Cloneable 不應到這裡
            return new Stats();
        }

        public Stats() {
            // The default constructor is for parceler
        }

        /**
         * The array is positional: [12, 3, 40] gives likes 12, replies 3 and views 40, and missing
         * positions become 0; toJSONArray writes the same order back.
         */
        public Stats fromJSONArray(JSONArray json) {
            if (json != null) {
                likes = json.optInt(0);
                replies = json.optInt(1);
                views = json.optInt(2);
            }
            return this;
        }

        public JSONArray toJSONArray() {
            return new JSONArray()
                    .put(likes).put(replies).put(views);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("likes", likes)
                    .add("replies", replies)
                    .add("views", views)
                    .toString();
        }
    }

    public String id = "";
    public String description = "";
    /**
     * Nested objects are created up front and never replaced by fromJSONObject, which fills them
     * in place.
     */
    public FeedSource source = new FeedSource();
    public boolean isFavorite;
    public boolean isPopIn;
    public CollectedBy collectedBy = new CollectedBy();
    public GeoInfo geo = new GeoInfo();
    public Attachment attachment = new Attachment();
    public Stats stats = new Stats();
    /**
     * The two-argument constructor replaces this default with its type argument.
     */
    public String provider = "feed";
    public Tags hashtags = new Tags();
    public Tags usertags = new Tags();
    public String showroomId = "";
    /**
     * isUploadFailed reports true exactly when this is non-null.
     */
    public PublishTask failedTask;
    /**
     * -1 means no upload in progress; isUploading treats any value from 0 up as uploading.
     */
    public int _uploadingProgress = -1;
    public boolean _isSelected = false;
    public boolean _isMute = false;

    private static final long serialVersionUID = 1L;

    public Feed() {
        // The default constructor is for parceler
    }

    public Feed(String id) {
        this.id = id;
    }

    public Feed(String id, String type) {
        this.id = id;
        this.provider = type;
    }

    /**
     * Deep copy: the Feed is written to a byte array and read back, so nested objects such as
     * attachment and stats become new instances. Every referenced object must be Serializable; any
     * exception prints its stack trace and returns null, and the Closer closes both streams in
     * finally.
     */
    @Override
    public Feed clone() {
        Closer closer = Closer.create();
        ObjectOutputStream oos;
        ObjectInputStream ois;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = closer.register(new ObjectOutputStream(baos));
            oos.writeObject(this);
            oos.flush();
            oos.close();

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ois = closer.register(new ObjectInputStream(bais));
            return (Feed)ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                closer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Calling this on a used Feed merges rather than resets: attachment ids accumulate, and
     * isPopIn keeps its old value when "cmp" is absent. Missing string keys give "" through
     * optString.
     */
    public Feed fromJSONObject(JSONObject json) {
        if (json != null) {
            id = json.optString("id");
            description = json.optString("desc");
            source.fromJSONArray(json.optJSONArray("source"));
            isFavorite = json.optBoolean("is_favorite");
            attachment.fromJSONObject(json.optJSONObject("att"));
            stats.fromJSONArray(json.optJSONArray("count"));
            geo.fromJSONObject(json.optJSONObject("geo"));
            // queried is forced to false after parsing, whatever the geo JSON held.
            geo.queried = false;
            hashtags.fromJSONArray(json.optJSONArray("tags"));
            usertags.fromJSONArray(json.optJSONArray("uids"));
            collectedBy.fromJSONObject(json.optJSONObject("cby"));

            JSONObject cmp = json.optJSONObject("cmp");
            if (cmp != null) {
                isPopIn = cmp.optBoolean("is_popin");
            }
        }
        return this;
    }

    /**
     * Accepts either a wrapper that nests the feed under "p" or the feed object itself; for
     * {"p":{"id":"x"}} the result has id "x". A "p" that is not an object yields a Feed with
     * default fields.
     */
    public static Feed deflate(JSONObject json) {
        if (json.has("p")) {
            return new Feed().fromJSONObject(json.optJSONObject("p"));
        }
        return new Feed().fromJSONObject(json);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("provider", provider)
                .add("description", description)
                .add("attachment", attachment)
                .add("is_favorite", isFavorite)
                .add("is_popin", isPopIn)
                .add("stats", stats)
                .add("source", source)
                .add("collectedBy", collectedBy)
                .add("tags", hashtags)
                .add("uids", usertags)
                .add("provider", provider)
                .toString();
    }

    /**
     * Two feeds are equal when they are the same object or share source.id, even with different
     * feed ids; hashCode uses the same source.id, so hash-based collections agree with equals.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o) || o instanceof Feed && ((Feed) o).source.id.equals(source.id);
    }

    @Override
    public int hashCode() {
        return source.id.hashCode();
    }

    public User getPublisher() {
        return source.user;
    }

    public boolean isOfficial() {
        return FeedUtils.isSantaTag(source.id);
    }

    public boolean isMine() {
        return UserUtils.isSelf(source.user);
    }

    public boolean isUploadFailed() {
        return failedTask != null;
    }

    public boolean isUploading() {
        return _uploadingProgress >= 0;
    }

    /**
     * Returns collectedBy.user only when it is set, differs from the publisher by User.equals and
     * has a non-empty id; otherwise null, so a feed collected by its own publisher counts as not
     * collected.
     */
    public User getCollector() {
        return collectedBy.user != null
               && !source.user.equals(collectedBy.user)
               && !TextUtils.isEmpty(collectedBy.user.id)
               ? collectedBy.user : null;
    }

    public boolean isCollected() {
        return getCollector() != null;
    }

    /**
     * Calls getCollector twice and also excludes the current user through isMe.
     */
    public boolean isCollectedByOthers() {
        return getCollector() != null && !getCollector().isMe();
    }

    /**
     * Reads the is_collect flag as parsed from JSON, with none of the collector checks above.
     */
    public boolean isCollectedByMe() {
        return collectedBy.is_collect;
    }

    public int getCollectedCount() {
        return collectedBy.count;
    }

}

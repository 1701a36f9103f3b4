/*
 * Holds a user's identity, flags, display color, counters, profile and notification settings. It
 * can be filled from two JSON shapes: a compact form keyed "u", "nc", "ps" and "r" that uses
 * positional arrays, and a flat object with named keys. It writes back to a flat object or a
 * positional array. The color is kept as a hex string with no '#', and getColor falls back to
 * DEFAULT_COLOR when the string is empty or cannot be parsed. recentPostCount is filled on first
 * demand from a network fetch and then cached. The @Parcel annotation lets Parceler carry the
 * type, and its fields are public so that the parcel code can write and read them directly.
 */
package com.talrato.moment.sdk.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.util.UserUtils;
import com.google.common.base.MoreObjects;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class User implements Serializable, Cloneable {
  /**
   * Opaque purple returned by getColor when color is empty or cannot be parsed.
   */
  public static final int DEFAULT_COLOR = 0xFF9B5BAA;
  
  private static final long serialVersionUID = 1L;
  public String id = "";
  public String uid = ""; 
  public String name = "";
  /**
   * The nested objects start out non-null, so accessors such as getLatestPostId and the
   * subscription checks can reach into profile without a null check.
   */
  public Stats stats = new Stats();
  public Profile profile = new Profile();
  public NotificationState notification = new NotificationState();
  /**
   * Hex digits with no '#': six digits mean an opaque RGB value and eight include alpha (see
   * getColor); null until it is set.
   */
  public String color; 
  /**
   * -1 marks the count as not yet known; syncRecentPostCount fetches it only in that case.
   */
  public int recentPostCount = -1;
  
  public boolean isFollowing;

  public boolean isBiz;
  public boolean isBot;
  public boolean wasBiz;

  public User() {
  }
  
  public User(String id) {
    this(id, "", "", false);
  }
  
  public User(String id, String name, String uid) {
    this(id, name, uid, false);
  }
  
  public User(String id, String name, String uid, boolean following) {
    this.id = id;
    this.name = name;
    this.uid = uid;
    this.isFollowing = following;
  }

  public static User deflate(JSONArray field) {
    return new User().fromJSONArray(field);
  }
  
  /**
   * A null object leaves every field untouched; absent keys give "" for strings and false or 0 for
   * flags, so a missing color reads as empty.
   */
  public void deflateEssentials(JSONObject jo) {
    if (jo != null) {
      // falls back to "id" when "usrId" is absent
      this.id = jo.optString("usrId", jo.optString("id"));
      this.name = jo.optString("name");
      this.uid = jo.optString("uid");
      // the flag may arrive either as an integer or as a boolean
      if (jo.opt("isFollowing") instanceof Integer) {
        this.isFollowing = jo.optInt("isFollowing") != 0;
      } else {
        this.isFollowing = jo.optBoolean("isFollowing");
      }
      // Only the value 1 counts as business; 0, 2 or an absent key give false.
      this.isBiz = jo.optInt("bizStat") == 1;
      this.color = jo.optString("color");
      if (jo.opt("isBot") instanceof Integer) {
        this.isBot = jo.optInt("isBot") == 1;  
      } else {
        this.isBot = jo.optBoolean("isBot");
      }
      this.wasBiz = jo.optInt("wasBiz") == 1;
    }
  }
  
  public String resolveHeadshotPath() {
    return UserUtils.getHeadshotUrl(this.id);
  }
  
  public String resolveLargeHeadshotPath() {
    return UserUtils.getHeadshotLargeUrl(this.id);
  }
  
  public File getHeadshotFile() {
    return FileUtils.toFile(resolveHeadshotPath());
  }
  
  public File getLargeHeadshotFile() {
    return FileUtils.toFile(resolveLargeHeadshotPath());
  }
  
  public boolean hasCheckedInPost() {
    return profile.place.hasValidPosition();
  }
  
  public String getLatestPostId() {
    return profile.post.id;
  }
  
  /**
   * After the first result, even a failed one stored as 0, later calls answer at once from the
   * cached value. The callback may be null.
   */
  public void syncRecentPostCount(final ValueConsumer<Integer> callback) {
    if (this.recentPostCount != -1) {
      if (callback != null) callback.accept(this.recentPostCount);
      return;
    }

    Geo.fetchGeoFeeds(this.id).then(new ResponseHandler<List<Feed>>() {
      @Override
      public void onResult(List<Feed> geoFeeds) {
        // Caches the number of geo feeds returned, so a list of 3 feeds stores 3.
        User.this.recentPostCount = geoFeeds.size();
        if (callback != null) callback.accept(User.this.recentPostCount);
      }
      @Override
      public void failWith(ResponseException e) {
        super.failWith(e);
        User.this.recentPostCount = 0;
        if (callback != null) callback.accept(User.this.recentPostCount);
      }
    });
  }
  
  public boolean isMe() {
    return UserUtils.isSelf(this);
  }
  
  /**
   * The AvatarGeo shares this user's post and place objects rather than copying them.
   */
  public AvatarGeo toAvatarGeo() {
    AvatarGeo geo = new AvatarGeo();
    geo.user = this;
    geo.post = this.profile.post;
    geo.place = this.profile.place;
    return geo;
  }
  
  /**
   * Object.clone is shallow, so the clone shares stats, profile and notification with the
   * original. Because the class implements Cloneable, the null branch is not reached.
   */
  @Override
  public User clone() {
    try {
      return (User)super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public boolean equals(Object obj) {
    // Two distinct instances with the same id are equal; hashCode hashes that same id, so equal
    // users share a hash.
    return super.equals(obj) || (obj instanceof User && ((User)obj).id.equals(this.id));
  }
  
  @Override
  public int hashCode() {
    return id.hashCode();
  }

  /**
   * Positions are 0 id, 1 uid, 2 name, 3 following, 4 biz, 5 color, 6 bot, 7 wasBiz. Flags 4, 6
   * and 7 are compared as text, so either 1 or "1" sets them, and a missing position gives "" and
   * false.
   */
  public User fromJSONArray(JSONArray ja) {
    if (ja != null) {
      id = ja.optString(0);
      uid = ja.optString(1);
      name = ja.optString(2);
      isFollowing = ja.optInt(3) != 0;
      isBiz = ja.optString(4).equalsIgnoreCase("1");
      color = ja.optString(5);
      isBot = ja.optString(6).equalsIgnoreCase("1");
      wasBiz = ja.optString(7).equalsIgnoreCase("1");
    }
    return this;
  }
  
  public User fromJSONObject(JSONObject jo) {
    if (jo != null) {
      // The presence of "u" selects the compact form, where each part arrives as its own array or
      // object; without it the flat keys are read instead.
      if (jo.has("u")) {
        this.fromJSONArray(jo.optJSONArray("u"));
        this.stats.fromJSONArray(jo.optJSONArray("nc"));
        this.profile.fromJSONObject(jo.optJSONObject("ps"));
        this.notification.fromJSONArray(jo.optJSONArray("r"));
      } else {
        deflateEssentials(jo);
      }
    }
    return this;
  }
  
  /**
   * Writes the same keys that deflateEssentials reads, with flags as 1 or 0. Stats, profile,
   * notification and recentPostCount are left out.
   */
  public JSONObject toJSONObject() {
    JSONObject jo = new JSONObject();
    try {
      jo.put("usrId", id)
          .put("uid", uid)
          .put("name", name)
          .put("isFollowing", isFollowing ? 1 : 0)
          .put("bizStat", isBiz ? 1 : 0)
          .put("color", color)
          .put("isBot", isBot ? 1 : 0)
          .put("wasBiz", wasBiz ? 1 : 0);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jo;
  }

  /**
   * Uses the positional order that fromJSONArray expects, so the result can be read back by it.
   */
  public JSONArray toJSONArray() {
    return new JSONArray()
        .put(id)
        .put(uid)
        .put(name)
        .put(isFollowing ? 1 : 0)
        .put(isBiz? 1 : 0)
        .put(color)
        .put(isBot ? 1 : 0)
        .put(wasBiz ? 1 : 0);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("usrId", id)
        .add("uid", uid)
        .add("name", name)
        .add("isFollowing", isFollowing)
        .add("stats", stats)
        .add("profile", profile)
        .add("notification", notification)
        .add("is_biz", isBiz)
        .add("color", color)
        .add("is_bot", isBot)
        .add("was_biz", wasBiz)
        .add("recent_post_count", recentPostCount)
        .toString();
  }
  
  public boolean isColorEmpty() {
    return TextUtils.isEmpty(color);
  }
  
  /**
   * Example: 0xFF9B5BAA prints as "ff9b5baa", which has eight digits, so the first two are cut to
   * leave "9B5BAA". Any other value keeps its low 24 bits as six zero-padded digits.
   */
  public void setColor(int color) {
    // stores the color as hex without the alpha byte
    if (Integer.toHexString(color).length() == 6) {
      // For example 0x00ABCDEF prints as "abcdef", which has six digits, and is stored as
      // "ABCDEF".
      this.color = Integer.toHexString(color).toUpperCase();
    } else {
      this.color = String.format("%06X", color & 0xFFFFFF);
    }
  }
  
  public int getColor() {
    // Example: "9B5BAA" becomes "#FF9B5BAA" and parses to 0xFF9B5BAA, while eight digits are
    // passed on with their own alpha; any parse failure ends at DEFAULT_COLOR.
    if (TextUtils.isEmpty(color)) return DEFAULT_COLOR;
    try {
      return Color.parseColor(color.length() == 6 ? "#FF" + color : "#" + color);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return DEFAULT_COLOR;
  }

  public int getDefaultColor() {
    // Depends only on isBot and never looks at the color field: bots get opaque gray and all
    // others get DEFAULT_COLOR.
    return isBot ? 0xFF9B9B9B: DEFAULT_COLOR;
  }
  
  // ---------------- //
  // Subscription
  // ---------------- //
  
  public boolean isCoverChangeSubscribed() {
    // Reads subscription state from profile.userSubscribe.
    return profile.userSubscribe.cover.isSubscribed();
  }
  
  public boolean isContactButtonSubscribed() {
    return profile.userSubscribe.contact.isSubscribed();
  }
  
  public boolean isPromoteSubscribed() {
    return profile.userSubscribe.promote.isSubscribed();
  }
  
  /**
   * Always allow users to access Album subscription page.
   */
  public boolean isAlbumSubscribed() {
    return true;
  }
  
  // --------------------- //
  // NotificationState
  // --------------------- //
  
  @Parcel
  public static class NotificationState implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public boolean isPostNotifiable;
    /**
     * This flag defaults to true, unlike the other two, until fromJSONArray overwrites it.
     */
    public boolean isMessageSilent = true;
    public boolean isMessageBlocked;
    
    /**
     * Positions are 0 post, 1 silent, 2 blocked, and only 1 means true. A missing position gives
     * false, even for the silent flag; a null array keeps the current values.
     */
    public NotificationState fromJSONArray(JSONArray ja) {
      if (ja != null) {
        isPostNotifiable = ja.optInt(0) == 1;
        isMessageSilent = ja.optInt(1) == 1;
        isMessageBlocked = ja.optInt(2) == 1;
      }
      return this;
    }
    
    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("post_notif", isPostNotifiable)
          .add("msg_silent", isMessageSilent)
          .add("msg_blocked", isMessageBlocked)
          .toString();
    }
  }
  
  // ---------------------- //
  // Stats of Profile
  // ---------------------- //

  @Parcel
  public static class Stats implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public int followings;
    public int followers;
    public int publicPosts;
    public int locationPosts;
    public int likes;
    public int collects;
    public int pstCollects;
    public int casts;
    public int stickers;
    
    /**
     * Package-private, so code outside this package gets a Stats only through a User or a clone.
     */
    Stats() {
    }
    
    @Override
    public Stats clone() {
      try {
        return (Stats)super.clone();
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
        return null;
      }
    }
    
    /**
     * Reads positions 0 to 6 only; casts and stickers are not set here and keep their previous
     * values.
     */
    public Stats fromJSONArray(JSONArray ja) {
      if (ja != null) {
        followings = ja.optInt(0);
        followers = ja.optInt(1);
        publicPosts = ja.optInt(2);
        locationPosts = ja.optInt(3);
        likes = ja.optInt(4);
        collects = ja.optInt(5);
        pstCollects = ja.optInt(6);
      }
      return this;
    }
    
    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("followings", followings)
          .add("followers", followers)
          .add("public_posts", publicPosts)
          .add("location_posts", locationPosts)
          .add("likes", likes)
          .add("collects", collects)
          .add("pstCollects", pstCollects)
          .add("casts", casts)
          .add("stickers", stickers)
          .toString();
    }
  }
}

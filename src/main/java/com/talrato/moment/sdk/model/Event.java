/*
 * Models one activity notification. fromJSONArray fills the fields from a positional JSON array,
 * turning the '#'-separated place ids and names and the ','-separated positions into a list of
 * Place objects. The Category enum maps the server's string id to a view type, a stacking flag, a
 * text key and an icon name. getIconType and the static helpers turn that icon name into drawable,
 * badge and animation file names. Equality and hashing depend only on category and createdAt. The
 * class is marked for Parceler, and Event$$Parcelable parcels its public fields.
 */
package com.talrato.moment.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.poi.LatestPost;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.parceler.Parcel;

@Parcel
public class Event implements Cloneable {
  private static final String TAG = "Event";
  /**
   * Campaign id that makes getIconType report "gift" whatever the category.
   */
  public static final String ID_GIFT = "g";

  public boolean unread;
  public Category category;
  public long createdAt;
  /**
   * The lists start out non-null, and fromJSONArray appends to them, so calling it twice on one
   * Event accumulates users and places.
   */
  public List<User> users = Lists.newArrayList();
  public List<Place> places = Lists.newArrayList();
  /**
   * Created up front because fromJSONArray writes post.id and post.createdAt straight into it.
   */
  public LatestPost post = new LatestPost();
  public String argument; // place names, separated by '#'
  public String campaignId;
  public String placeId; // place ids, separated by '#'
  public LatLng position = new LatLng(0, 0);

  /**
   * Slots missing from the array come back from optString as an empty string and from optLong or
   * optInt as 0. The splitting below therefore always gets a non-null string.
   */
  public void fromJSONArray(final JSONArray array) {
    category = Category.fromId(array.optString(0)); // <String>id
    createdAt = array.optLong(1); // <long>created_at
    users.add(User.deflate(array.optJSONArray(2)));
    post.id = array.optString(3); // post_id
    argument = array.optString(4);
    campaignId = array.optString(5);
    placeId = array.optString(6);
    String pos = array.optString(7); // positions, separated by ','
    post.createdAt = array.optLong(8);

    // One Place is built per non-empty place id, and names and positions are paired with ids by
    // index; a place is left without a name or position where that list is shorter. Example:
    // placeId "a#b", argument "Cafe" and pos "25.0#121.5" give place a named Cafe at (25.0,
    // 121.5), and place b with only its id.
    List<String> pids = Splitter.on("#").omitEmptyStrings().splitToList(placeId);
    List<String> names = Splitter.on("#").omitEmptyStrings().splitToList(argument);
    // Each ','-separated piece goes through parsePosition, so a piece has to be in "lat#lng" form
    // to give a real point; a piece with no '#' becomes (0, 0).
    List<LatLng> positions = Stream.fromIterable(Splitter.on(",").omitEmptyStrings().split(pos)).map(p -> parsePosition(p)).collect(Collectors.toList());
    for (int i = 0, size = pids.size(); i < size; i++) {
      Place place = new Place();
      place.id = pids.get(i);
      if (i < names.size()) {
        place.name = names.get(i);
      }
      if (i < positions.size()) {
        place.position = positions.get(i);
      }
      places.add(place);
    }
    // With no place ids, the whole position string is parsed as one point instead. Example: pos
    // "25.0,121.5" has its comma turned into '#' by parsePosition and sets position to (25.0,
    // 121.5).
    if (!TextUtils.isEmpty(pos) && places.isEmpty()) {
      position = parsePosition(pos);
    }
  }

  public String getIconType() {
    // The gift campaign overrides the category's icon name; otherwise category has to be non-null
    // here.
    return ID_GIFT.equals(campaignId) ? "gift" : category.iconType;
  }

  /**
   * A null array yields an Event with default fields rather than null.
   */
  public static Event deflate(final JSONArray array) {
    Event ev = new Event();
    if (array != null) {
      ev.fromJSONArray(array);
    }
    return ev;
  }

  public static int getNotificationIcon(Context ctx, String icon, boolean read) {
    // Example: icon "like" with read true looks up the drawable named noti_map_icon_like_read.
    return ViewUtils.getDrawableResId(ctx, "noti_map_icon_" + icon + (read ? "_read" : ""));
  }

  // activity_icon_(icon)
  public static int getNotificationBadge(Context ctx, String icon) {
    return ViewUtils.getDrawableResId(ctx, "activity_icon_" + icon);
  }

  /**
   * Example: icon "gift" gives noti_map_icon_gift_ani.json.
   */
  public static String getAnimationFile(String icon) {
    return "noti_map_icon_" + icon + "_ani.json";
  }

  @Override
  public boolean equals(Object o) {
    // Reference equality from Object.equals returns true at once. Otherwise two Events are equal
    // when category and createdAt match, regardless of users, places or post.
    if (! super.equals(o)) {
      return ((o instanceof Event) && ((Event) o).category == category && ((Event) o).createdAt == createdAt);
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal Events share a hash. createdAt is folded into
    // an int by xoring its high and low 32 bits.
    return 31 * (category == null ? 0 : category.hashCode()) + (int) (createdAt ^ (createdAt >>> 32));
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
    .add("category", category)
    .add("created_at", createdAt)
    .add("users", Stream.fromIterable(users).map(u -> u.id).collect(Collectors.toList()))
    .add("post", post)
    .add("argument", argument)
    .add("campaign_id", campaignId)
    .add("place_id", placeId)
    .add("position", position)
    .add("unread", unread)
    .toString();
  }

  /**
   * Accepts "lat#lng" or "lat,lng", converting the second into the first; any other string maps to
   * (0, 0).
   */
  private LatLng parsePosition(String p) {
    if (p.contains("#")) {
      return convertPosition(p);
    } else if (p.contains(",")) {
      return convertPosition(p.replace(',', '#'));
    }
    return new LatLng(0d, 0d);
  }

  private LatLng convertPosition(String p) {
    // Needs at least two tokens that parse as doubles. Fewer tokens or non-numeric text throw, and
    // any token after the second is ignored.
    final List<String> tokens = Splitter.on("#").splitToList(p);
    return new LatLng(Double.parseDouble(tokens.get(0)), Double.parseDouble(tokens.get(1)));
  }

  public enum ViewType {
    INDIVIDUAL,
    POST,
    USER,
    JOURNEY,
    POI,
    POPIN,
    CAMPAIGN,
    MEGAPHONE,
    REFUND,
    WARNING,
    LOOKING,
    TAG,
    RESERVED;

    /**
     * Ordinals outside the range of values, including negatives, fall back to RESERVED.
     */
    public static ViewType fromOrdinal(int o) {
      for (ViewType t : values()) {
        if (t.ordinal() == o) {
          return t;
        }
      }
      return RESERVED;
    }
  }

  /**
   * Each constant pairs a server id string with a ViewType, a stackable flag, a text key in expr,
   * and an icon name read through getIconType.
   */
  public enum Category {
    POST_FAVORITE("1", ViewType.POST, "someone_likes", "like"),
    POST_UTAG("2", ViewType.POST, false, "someone_mentions1", "comment"),
    MENTION_POST_COMMENT("3", ViewType.POST, "someone_reply", "comment"),
    POST_COMMENT("4", ViewType.POST, "someone_comments", "comment"),
    COMMENT_UTAG("5", ViewType.POST, false, "someone_mentions_comment1", "comment"),
    ATTENT_POST("15", ViewType.POST, false, "someone_post1", "talrato"),
    SOMEONE_FOLLOW("20", ViewType.USER, "someone_follows", "framyers"),
    SOMEONE_JOIN("23", ViewType.USER, "someone_join", "framyers"),
    SOMEONE_HAS_FOLLOWERS("24", ViewType.USER, false, "ev_someone_has_followers1", "achievements"),
    SOMEONE_IS_HOT("25", ViewType.USER, false, "ev_someone_is_so_hot", "achievements"),
    POST_SAME_POI("30", ViewType.INDIVIDUAL, false, "someone_posts_same_poi", "talrato"),
    POI_HAS_NEW_POST("31", ViewType.POI, "poi_has_new_posts", "location"),
    USER_POST_AT_POI("32", ViewType.POST, false, "someone_posts_at_poi1", "talrato"),
    SOMEONE_VISIT_LOCATION("33", ViewType.JOURNEY, false, "ev_someone_visit_location", "talrato"),
    SOMEONE_FOLLOW_100_LOCATION("34", ViewType.JOURNEY, false, "ev_someone_follow_100_locations", "achievements"),
    LOCATION_IS_HOT("35", ViewType.POI, false, "ev_location_is_hot1", "location"),
    CHECK_OUT_SPOTS("37", ViewType.LOOKING, false, "ev_checkout_spots", "location"),
    CHECK_OUT_RESTAURANTS("38", ViewType.LOOKING, false, "ev_checkout_restaurants", "location"),
    SOMEONE_CLOSE_TO("60", ViewType.POST, false, "ev_someone_is_close_to1", "framyers"),
    HASHTAG_IS_HOT("61", ViewType.TAG, false, "ev_hashtag_is_hot1", "tag"),
    POST_FEATURED("70", ViewType.POST, false, "ev_talrato_featured", "achievements"),
    POST_COLLECTED("71", ViewType.POST, "ev_post_collected", "achievements"),
    SAVE_COLLECTION("72", ViewType.POST, "ev_save_collection", "achievements"),
    MESSAGE("99", ViewType.INDIVIDUAL, false, "someone_message", "message"),
    POPIN_REWARDS("101", ViewType.POST, false, "ev_popin_rewards", "popin"),
    POPIN_AT("102", ViewType.POPIN, false, "ev_popin_at", "popin"),
    POPIN_BONUS_RUSH("103", ViewType.POPIN, false, "ev_popin_bonus_rush", "popin"),
    GIFT_REWARDS("104", ViewType.POST, false, "ev_gift_rewards", "gift"),
    POINTS_REVOKED("111", ViewType.WARNING, false, "ev_revoked", "warning"),
    REFUND("112", ViewType.REFUND, false, "ev_refund", "popin"),
    CAMPAIGN_START("120", ViewType.CAMPAIGN, false, "ev_campaign_start", "campaign"),
    CAMPAIGN_END("121", ViewType.CAMPAIGN, false, "ev_campaign_end", "campaign"),
    POST_REPORTED("130", ViewType.WARNING, false, "ev_talrato_removed", "warning"),
    LOCATION_HAS_POPIN("301", ViewType.POPIN, false, "ev_location_has_popin1", "popin"),
    POPIN_STARTED("302", ViewType.POPIN, false, "ev_popin_started1", "popin"),
    SOMEONE_POPIN("303", ViewType.POPIN, false, "ev_someone_popin1", "popin"),
    CUSTOMIZE_BIZ_PROFILE("304", ViewType.MEGAPHONE, false, "ev_customize_biz_profile1", "megaphone"),
    TRY_ADS("305", ViewType.MEGAPHONE, false, "ev_try_ads1", "megaphone"),
    CHECKOUT_NEW_FRAMYS("306", ViewType.MEGAPHONE, false, "ev_checkout_new_framys", "megaphone"),
    OTHERS_USE_ADS("307", ViewType.MEGAPHONE, false, "ev_others_use_ads1", "megaphone"),
    LOCATION_BOOMING("308", ViewType.MEGAPHONE, false, "ev_location_booming", "megaphone"),
    REPORT_BOTH("309", ViewType.CAMPAIGN, false, "ev_report_both", "campaign"),
    REPORT_ENGAGEMENTS("310", ViewType.CAMPAIGN, false, "ev_report_engagements", "campaign"),
    REPORT_GAINED_FOLLOWERS("311", ViewType.CAMPAIGN, false, "ev_report_gained_followers", "campaign"),
    /**
     * Fallback returned by fromId; its id is the text of Integer.MIN_VALUE and its expr and icon
     * name are empty.
     */
    UNDEFINED(String.valueOf(Integer.MIN_VALUE), ViewType.INDIVIDUAL, "", "");

    public final String id;
    public final ViewType type;
    public final boolean stackable;
    public final String expr;

    private final String iconType;

    /**
     * Categories built with this shorter constructor are stackable.
     */
    Category(String id, ViewType type, String expr, String iconType) {
      this(id, type, true, expr, iconType);
    }

    Category(String id, ViewType type, boolean stackable, String expr, String iconType) {
      this.id = id;
      this.type = type;
      this.stackable = stackable;
      this.expr = expr;
      this.iconType = iconType;
    }

    /**
     * Linear scan in declaration order. An unmatched or null id returns UNDEFINED instead of
     * throwing.
     */
    public static Category fromId(final String id) {
      for (Category cat : values()) {
        if (cat.id.equals(id)) {
          return cat;
        }
      }
      return UNDEFINED;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
      .add("id", id)
      .add("type", type)
      .add("expr", expr)
      .add("icon_type", iconType)
      .toString();
    }
  }
}

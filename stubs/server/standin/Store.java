/*
 * The in-memory data of the server stand-in (see StandInServer), and the JSON forms the app's
 * sdk/model classes read (User.fromJSONArray/fromJSONObject, Profile, Feed, GeoInfo, Place,
 * ShowroomInfo...). Callers hold the Store's lock.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
  /** The server's current terms of use, for users and for businesses (accounts/g_term). */
  static final String USER_TERMS = "1", BIZ_TERMS = "1";

  static final class User {
    final String id;
    String uid, name = "", email = "", password, color = "", deviceId = "", fbId = "", gpId = "";
    boolean isBot, uidSet, passwordSet, firstStatusRead;
    String lang = "", version = "", currency = "", termsUser = "", termsBiz = "";
    JSONObject device = new JSONObject();
    String about = "", location = "", phone = "", countryCode = "", gender = "", birthday = "", web = "", bizEmail = "", hType = "0", cType = "0";
    double lat, lng;
    long createdAt;
    /** followed users and followed places, by the time they were followed */
    final Map<String, Long> following = new LinkedHashMap<>(), places = new LinkedHashMap<>();
    /** this user's settings towards another user: t post notification, n message notification, b blocked */
    final Map<String, int[]> status = new HashMap<>();
    /** collections of others this user saved, in the user's order */
    final List<String> saved = new ArrayList<>();
    final Set<String> claimed = new HashSet<>(), issuedPostIds = new HashSet<>();
    boolean hadClaims;
    final List<Event> events = new ArrayList<>();
    final Map<String, Long> readAt = new HashMap<>(), clearedAt = new HashMap<>();
    List<String> fits = new ArrayList<>(), ownedFits = new ArrayList<>();
    String sfit = "";
    long points, totalPoints;
    final Map<String, long[]> subs = new HashMap<>();
    final List<Reward> rewards = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    String defaultCard = "";
    final List<Charge> charges = new ArrayList<>();
    final List<String> actions = new ArrayList<>();

    User(String id) { this.id = id; }

    boolean isBiz() { return !claimed.isEmpty(); }

    /** A device account (accounts/crt_f) that was never made a full account. */
    boolean isGuest() { return !deviceId.isEmpty() && !uidSet && !passwordSet && fbId.isEmpty() && gpId.isEmpty() && email.isEmpty(); }

    int[] statusFor(String other) { return status.computeIfAbsent(other, k -> new int[] { 0, 1, 0 }); }
  }

  static final class Place {
    final String id;
    String name = "", address = "", type = "", phone = "", website = "";
    double lat, lng;
    String claimedBy = "";
    Place(String id) { this.id = id; }
  }

  static final class Reply {
    final String userId, comment;
    final long createdAt;
    Reply(String userId, String comment, long createdAt) { this.userId = userId; this.comment = comment; this.createdAt = createdAt; }
  }

  static final class Post {
    final String id, ownerId;
    final long createdAt;
    String desc = "", placeId = "", campaignId = "";
    JSONObject att = new JSONObject();
    List<String> tags = new ArrayList<>(), uids = new ArrayList<>();
    double lat, lng;
    boolean fromCamera;
    int views;
    final Map<String, Long> likes = new LinkedHashMap<>();
    final List<Reply> replies = new ArrayList<>();
    Post(String id, String ownerId, long createdAt) { this.id = id; this.ownerId = ownerId; this.createdAt = createdAt; }
  }

  static final class Showroom {
    final String id, ownerId, type;
    String name, isShow = "1", placeId = "";
    int order;
    final long createdAt;
    /** post id to the time it was added, newest last */
    final Map<String, Long> posts = new LinkedHashMap<>();
    final Map<String, Long> savedBy = new LinkedHashMap<>();
    Showroom(String id, String ownerId, String type, String name, long createdAt) { this.id = id; this.ownerId = ownerId; this.type = type; this.name = name; this.createdAt = createdAt; }
  }

  static final class Message {
    final String from, to, text;
    final int type;
    final long createdAt;
    Message(String from, String to, int type, String text, long createdAt) { this.from = from; this.to = to; this.type = type; this.text = text; this.createdAt = createdAt; }
  }

  /** One line of a user's activity list, in the positional form Event.fromJSONArray reads. */
  static final class Event {
    final String category, actorId, postId, argument, campaignId, placeId, position;
    final long createdAt, postCreatedAt;
    Event(String category, long createdAt, String actorId, String postId, String argument, String campaignId, String placeId, String position, long postCreatedAt) {
      this.category = category; this.createdAt = createdAt; this.actorId = actorId; this.postId = postId; this.argument = argument;
      this.campaignId = campaignId; this.placeId = placeId; this.position = position; this.postCreatedAt = postCreatedAt;
    }
  }

  static final class Campaign {
    final String id, ownerId;
    final long createdAt;
    JSONObject cmp;
    int status;
    long spend;
    int rewards;
    Campaign(String id, String ownerId, long createdAt) { this.id = id; this.ownerId = ownerId; this.createdAt = createdAt; }
  }

  static final class Card {
    final String id, brand, last4;
    final long year, month;
    Card(String id, String brand, String last4, long year, long month) { this.id = id; this.brand = brand; this.last4 = last4; this.year = year; this.month = month; }
  }

  /** What a business owes for its campaigns; paid stays false until a payment goes through. */
  static final class Charge {
    final String id, campaignId, currency;
    final long createdAt;
    long amount;
    boolean paid;
    Charge(String id, String campaignId, String currency, long createdAt) { this.id = id; this.campaignId = campaignId; this.currency = currency; this.createdAt = createdAt; }
  }

  static final class Reward {
    final String id, type, campaignId, placeId, postId, itemId, redeemType;
    final long points, createdAt, postAt;
    Reward(String id, String type, String campaignId, String placeId, String postId, long postAt, long points, long createdAt, String redeemType, String itemId) {
      this.id = id; this.type = type; this.campaignId = campaignId; this.placeId = placeId; this.postId = postId; this.postAt = postAt;
      this.points = points; this.createdAt = createdAt; this.redeemType = redeemType; this.itemId = itemId;
    }
  }

  /** One insight/a_rcd record. */
  static final class Insight {
    final String bizUserId, type, postId, placeId, campaignId, byUserId;
    final long at;
    Insight(String bizUserId, String type, String postId, String placeId, String campaignId, String byUserId, long at) {
      this.bizUserId = bizUserId; this.type = type; this.postId = postId; this.placeId = placeId; this.campaignId = campaignId; this.byUserId = byUserId; this.at = at;
    }
  }

  final Map<String, User> users = new LinkedHashMap<>();
  final Map<String, Post> posts = new LinkedHashMap<>();
  final Map<String, Place> places = new LinkedHashMap<>();
  final Map<String, Showroom> showrooms = new LinkedHashMap<>();
  final List<Message> messages = new ArrayList<>();
  final Map<String, Campaign> campaigns = new LinkedHashMap<>();
  final List<Insight> insights = new ArrayList<>();
  final List<JSONObject> reports = new ArrayList<>();
  final List<String> passwordResets = new ArrayList<>();
  private final Map<String, String> tokens = new HashMap<>();
  private final SecureRandom random = new SecureRandom();
  private long lastTime;

  String newId(String prefix) {
    StringBuilder b = new StringBuilder(prefix);
    for (int i = 0; i < 12; i++) b.append(Character.forDigit(random.nextInt(16), 16));
    return b.toString();
  }

  /** Milliseconds, never the same twice: the app tells replies and messages apart by their time. */
  long now() {
    lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
    return lastTime;
  }

  /** A session's access token; a guest's says so, as the app reads it (ApplicationLoader.upgradeData). */
  String newToken(User u) {
    String token = newId(u.isGuest() ? "guest" : "t") + newId("");
    tokens.put(token, u.id);
    return token;
  }

  User byToken(String token) {
    String id = tokens.get(token);
    return id == null ? null : users.get(id);
  }

  User byUid(String uid) {
    for (User u : users.values()) if (u.uid.equalsIgnoreCase(uid)) return u;
    return null;
  }

  User byEmail(String email) {
    if (email == null || email.isEmpty()) return null;
    for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
    return null;
  }

  /**
   * The REST key of a signed-in user, as AccountStore.getUserIdHash makes it: the SHA-1 of the id,
   * its bytes in reverse order as lowercase hex (HashUtils.toHex), without leading zeros.
   */
  static String userKey(String userId) {
    try {
      byte[] h = MessageDigest.getInstance("SHA-1").digest(userId.getBytes(StandardCharsets.UTF_8));
      StringBuilder b = new StringBuilder();
      for (int i = h.length - 1; i >= 0; i--) b.append(String.format("%02x", h[i] & 0xff));
      return b.toString().replaceFirst("^0+(?!$)", "");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  List<User> followersOf(String id) {
    List<User> out = new ArrayList<>();
    for (User u : users.values()) if (u.following.containsKey(id)) out.add(u);
    out.sort(Comparator.comparingLong((User u) -> u.following.get(id)).reversed());
    return out;
  }

  List<User> followingOf(User u) {
    List<User> out = new ArrayList<>();
    List<String> ids = new ArrayList<>(u.following.keySet());
    for (int i = ids.size() - 1; i >= 0; i--) if (users.containsKey(ids.get(i))) out.add(users.get(ids.get(i)));
    return out;
  }

  /** A user's posts, newest first. */
  List<Post> postsOf(String userId) {
    List<Post> out = new ArrayList<>();
    for (Post p : posts.values()) if (p.ownerId.equals(userId)) out.add(p);
    out.sort(NEWEST_FIRST);
    return out;
  }

  List<Post> postsAt(String placeId) {
    List<Post> out = new ArrayList<>();
    for (Post p : posts.values()) if (p.placeId.equals(placeId)) out.add(p);
    out.sort(NEWEST_FIRST);
    return out;
  }

  static final Comparator<Post> NEWEST_FIRST = Comparator.comparingLong((Post p) -> p.createdAt).reversed();

  Post latestPost(String userId) {
    List<Post> list = postsOf(userId);
    return list.isEmpty() ? null : list.get(0);
  }

  List<Showroom> showroomsOf(String userId) {
    List<Showroom> out = new ArrayList<>();
    for (Showroom s : showrooms.values()) if (s.ownerId.equals(userId)) out.add(s);
    out.sort(Comparator.comparingInt((Showroom s) -> s.order).thenComparingLong(s -> s.createdAt));
    return out;
  }

  /** The showroom of a user's own posts (type "2"), made when first needed. */
  Showroom ownShowroom(User u) {
    for (Showroom s : showroomsOf(u.id)) if ("2".equals(s.type)) return s;
    Showroom s = new Showroom(newId("s"), u.id, "2", "", now());
    showrooms.put(s.id, s);
    return s;
  }

  Place place(String id, double lat, double lng) {
    Place p = places.get(id);
    if (p == null) {
      p = new Place(id);
      places.put(id, p);
    }
    if (lat != 0 || lng != 0) { p.lat = lat; p.lng = lng; }
    return p;
  }

  void notify(String userId, Event e) {
    User u = users.get(userId);
    if (u != null) u.events.add(e);
  }

  // ---- JSON forms

  boolean follows(User viewer, String id) { return viewer != null && viewer.following.containsKey(id); }

  /** User.fromJSONArray: id, uid, name, isFollowing, bizStat, color, isBot, wasBiz. */
  JSONArray userArr(User u, User viewer) {
    return new JSONArray().put(u.id).put(u.uid).put(u.name).put(follows(viewer, u.id) ? 1 : 0)
        .put(u.isBiz() ? 1 : 0).put(u.color).put(u.isBot ? 1 : 0).put(u.hadClaims && !u.isBiz() ? 1 : 0);
  }

  /** User.deflateEssentials: the flat object form. */
  JSONObject userFlat(User u, User viewer) throws JSONException {
    return new JSONObject().put("usrId", u.id).put("uid", u.uid).put("name", u.name).put("isFollowing", follows(viewer, u.id) ? 1 : 0)
        .put("bizStat", u.isBiz() ? 1 : 0).put("color", u.color).put("isBot", u.isBot ? 1 : 0).put("wasBiz", u.hadClaims && !u.isBiz() ? 1 : 0);
  }

  /** User.fromJSONObject's nested form: u, nc (counts), ps (Profile), r (the viewer's notification settings). */
  JSONObject userNested(User u, User viewer) throws JSONException {
    List<Post> own = postsOf(u.id);
    Set<String> visited = new HashSet<>();
    int likes = 0;
    for (Post p : own) { likes += p.likes.size(); if (!p.placeId.isEmpty()) visited.add(p.placeId); }
    int collected = 0;
    for (Showroom s : showrooms.values()) {
      if (s.ownerId.equals(u.id)) continue;
      for (String id : s.posts.keySet()) { Post p = posts.get(id); if (p != null && p.ownerId.equals(u.id)) collected++; }
    }
    JSONArray counts = new JSONArray().put(u.following.size()).put(followersOf(u.id).size()).put(own.size()).put(visited.size())
        .put(likes).put(u.saved.size()).put(collected);
    int[] st = viewer == null ? new int[] { 0, 1, 0 } : viewer.statusFor(u.id);
    JSONArray notification = new JSONArray().put(st[0]).put(st[1] == 0 ? 1 : 0).put(st[2]);
    return new JSONObject().put("u", userArr(u, viewer)).put("nc", counts).put("ps", profile(u, own)).put("r", notification);
  }

  /** Profile.fromJSONObject: p (account), d (details), b (business), s (subscriptions). */
  JSONObject profile(User u, List<Post> own) throws JSONException {
    long lastSaved = 0;
    for (String id : u.saved) { Showroom s = showrooms.get(id); if (s != null && s.savedBy.containsKey(u.id)) lastSaved = Math.max(lastSaved, s.savedBy.get(u.id)); }
    JSONObject p = new JSONObject().put("e", u.email).put("g", u.gender).put("b", u.birthday).put("c", u.currency)
        .put("us", u.uidSet ? 0 : 1).put("ps", u.passwordSet ? 0 : 1).put("fb", u.fbId.isEmpty() ? 0 : 1).put("gp", u.gpId.isEmpty() ? 0 : 1)
        .put("t", lastSaved);
    Post latest = own.isEmpty() ? null : own.get(0);
    Place at = latest == null ? null : places.get(latest.placeId);
    // business collections: showrooms of business users holding this user's posts
    int bizCount = 0;
    User bizUser = null;
    long bizAt = 0;
    for (Showroom s : showrooms.values()) {
      User owner = users.get(s.ownerId);
      if (owner == null || owner == u || !owner.isBiz()) continue;
      for (Map.Entry<String, Long> e : s.posts.entrySet()) {
        Post post = posts.get(e.getKey());
        if (post != null && post.ownerId.equals(u.id)) { bizCount++; if (e.getValue() > bizAt) { bizAt = e.getValue(); bizUser = owner; } }
      }
    }
    JSONObject bc = new JSONObject().put("c", bizCount);
    if (bizUser != null) bc.put("u", userArr(bizUser, u));
    JSONObject d = new JSONObject().put("a", u.about).put("l", u.location).put("p", u.phone).put("c", u.countryCode)
        .put("i", at == null ? new JSONArray() : placeArr(at)).put("t", latest == null ? new JSONArray() : latestArr(latest))
        .put("h", u.hType).put("bc", bc);
    JSONObject b = new JSONObject().put("i", u.isBiz() ? u.id : "").put("c", u.cType).put("w", u.web).put("e", u.bizEmail);
    JSONObject s = new JSONObject();
    long now = System.currentTimeMillis();
    for (String type : new String[] { "cover", "album", "contact", "promote" }) {
      long[] sub = u.subs.get(type);
      boolean on = sub != null && sub[0] != 0 && sub[2] > now;
      s.put(type, new JSONObject().put("state", on ? 1 : 0).put("expAt", sub == null ? 0 : sub[2] / 1000));
    }
    return new JSONObject().put("p", p).put("d", d).put("b", b).put("s", s);
  }

  /** Place.fromJSONArray: id, lat, lng, name, address, weight, type, aType, pType. */
  JSONArray placeArr(Place p) {
    return new JSONArray().put(p.id).put(String.valueOf(p.lat)).put(String.valueOf(p.lng)).put(p.name).put(p.address)
        .put(String.valueOf(postsAt(p.id).size())).put(p.type).put("").put("");
  }

  /** LatestPost.fromJSONArray: id, createdAt, caption. */
  static JSONArray latestArr(Post p) {
    return new JSONArray().put(p.id).put(p.createdAt).put(p.desc);
  }

  /** GeoInfo.fromJSONObject: i, c, r, d, p, b, t, m. */
  JSONObject geoInfo(Place p, User viewer) throws JSONException {
    List<Post> at = postsAt(p.id);
    Set<String> posters = new HashSet<>();
    for (Post post : at) posters.add(post.ownerId);
    int followers = 0;
    for (User u : users.values()) if (u.places.containsKey(p.id)) followers++;
    JSONObject detail = new JSONObject().put("c", false).put("p", p.phone).put("w", p.website).put("o", "").put("u", 0)
        .put("v", new JSONArray()).put("k", false).put("a", 0).put("e", 0);
    User biz = users.get(p.claimedBy);
    JSONObject json = new JSONObject().put("i", placeArr(p))
        .put("c", new JSONObject().put("p", at.size()).put("f", followers).put("u", posters.size()))
        .put("r", new JSONObject().put("c", viewer != null && viewer.places.containsKey(p.id)).put("a", false))
        .put("d", detail)
        .put("p", at.isEmpty() ? new JSONArray() : latestArr(at.get(0)))
        .put("b", biz == null ? new JSONArray() : userArr(biz, viewer))
        .put("t", 0);
    Campaign c = activeCampaignAt(p.id, System.currentTimeMillis());
    if (c != null) json.put("m", popIn(c, viewer));
    return json;
  }

  /** GeoInfo.PopIn: the place's running visit campaign. */
  JSONObject popIn(Campaign c, User viewer) throws JSONException {
    boolean attended = false;
    if (viewer != null) for (Reward r : viewer.rewards) if (c.id.equals(r.campaignId)) attended = true;
    return new JSONObject().put("id", c.id).put("type", "v").put("value", bidPoints(c)).put("attainable", !attended && budgetLeft(c))
        .put("attended", attended).put("y", c.cmp.optString("y")).put("x", c.cmp.optString("x")).put("r", c.cmp.optInt("r"))
        .put("start", 0).put("end", 0);
  }

  /** Points a visit earns: the campaign's bid (in hundredths of its currency) in whole units. */
  static long bidPoints(Campaign c) {
    JSONObject bud = c.cmp.optJSONObject("bud");
    return bud == null ? 0 : Math.max(1, bud.optLong("bid") / 100);
  }

  static boolean budgetLeft(Campaign c) {
    JSONObject bud = c.cmp.optJSONObject("bud");
    return bud != null && c.spend + bud.optLong("bid") <= bud.optLong("budget");
  }

  /** The campaign running at a place now: on (status 1), within its dates and with budget left. */
  Campaign activeCampaignAt(String placeId, long now) {
    for (Campaign c : campaigns.values()) {
      if (c.status != 1 || !placeId.equals(c.cmp.optString("plcId")) || !budgetLeft(c)) continue;
      JSONObject sche = c.cmp.optJSONObject("sche");
      if (sche != null && !Paths.withinDates(sche, now)) continue;
      return c;
    }
    return null;
  }

  /** Feed.fromJSONObject. */
  JSONObject feed(Post p, User viewer) throws JSONException {
    User owner = users.get(p.ownerId);
    JSONObject att = new JSONObject(p.att.toString()).put("id", p.id);
    int collectors = 0;
    long lastAt = 0;
    User last = null;
    boolean mine = false;
    for (Showroom s : showrooms.values()) {
      Long at = s.posts.get(p.id);
      if (at == null || s.ownerId.equals(p.ownerId)) continue;
      collectors++;
      if (viewer != null && s.ownerId.equals(viewer.id)) mine = true;
      if (at > lastAt) { lastAt = at; last = users.get(s.ownerId); }
    }
    JSONObject cby = new JSONObject().put("count", collectors).put("is_collect", mine);
    if (last != null) cby.put("u", userArr(last, viewer));
    Place place = places.get(p.placeId);
    JSONObject json = new JSONObject().put("id", p.id).put("desc", p.desc)
        .put("source", new JSONArray().put(p.id).put(p.createdAt).put(owner == null ? new JSONArray() : userArr(owner, viewer)))
        .put("is_favorite", viewer != null && p.likes.containsKey(viewer.id))
        .put("att", att)
        .put("count", new JSONArray().put(p.likes.size()).put(p.replies.size()).put(p.views))
        .put("tags", new JSONArray(p.tags)).put("uids", new JSONArray(p.uids))
        .put("cby", cby)
        .put("cmp", new JSONObject().put("is_popin", !p.campaignId.isEmpty()));
    if (place != null) json.put("geo", geoInfo(place, viewer));
    return json;
  }

  JSONArray feeds(Collection<Post> list, User viewer) throws JSONException {
    JSONArray a = new JSONArray();
    for (Post p : list) a.put(feed(p, viewer));
    return a;
  }

  /** StreamlineUserStory: [user, [latest post id, its time]]. */
  JSONArray story(User u, User viewer) {
    Post latest = latestPost(u.id);
    return new JSONArray().put(userArr(u, viewer)).put(latest == null ? new JSONArray().put("").put(0) : new JSONArray().put(latest.id).put(latest.createdAt));
  }

  /** ShowroomInfo(JSONObject). */
  JSONObject showroom(Showroom s, User viewer) throws JSONException {
    User owner = users.get(s.ownerId);
    List<Post> list = showroomPosts(s);
    JSONArray cover = new JSONArray();
    for (int i = 0; i < list.size() && i < 4; i++) cover.put(latestArr(list.get(i)));
    long savedAt = viewer != null && s.savedBy.containsKey(viewer.id) ? s.savedBy.get(viewer.id) : 0;
    long lastAdded = 0;
    for (long t : s.posts.values()) lastAdded = Math.max(lastAdded, t);
    return new JSONObject().put("srmN", s.name).put("srmId", s.id).put("order", s.order)
        .put("fPst", list.isEmpty() ? new JSONArray() : latestArr(list.get(0)))
        .put("type", s.type).put("isShow", s.isShow).put("count", list.size()).put("gPlcId", s.placeId)
        .put("cltAt", savedAt > 0 ? savedAt : lastAdded)
        .put("owner", owner == null ? new JSONObject() : userFlat(owner, viewer))
        .put("saveCnt", s.savedBy.size())
        .put("cltOrder", viewer == null ? 0 : viewer.saved.indexOf(s.id))
        .put("cover", cover)
        .put("isSave", savedAt > 0);
  }

  /** The posts of a showroom, newest added first; a type "2" showroom holds all its owner's posts. */
  List<Post> showroomPosts(Showroom s) {
    if ("2".equals(s.type)) return postsOf(s.ownerId);
    List<Map.Entry<String, Long>> entries = new ArrayList<>(s.posts.entrySet());
    entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
    List<Post> out = new ArrayList<>();
    for (Map.Entry<String, Long> e : entries) if (posts.containsKey(e.getKey())) out.add(posts.get(e.getKey()));
    return out;
  }
}

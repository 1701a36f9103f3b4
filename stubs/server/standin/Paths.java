/*
 * The REST paths of the server stand-in (see StandInServer): each one reads the JSON that its
 * caller in the app's sdk/api sends and answers in the form the caller parses, working on the
 * Store. Accounts, auth, users, follows, posts, replies, likes, messages, events, discover and
 * home feeds, reports and services are here; collections, business, rewards and payments are in
 * BizPaths.
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Paths {
  interface Handler { JSONObject handle(Req r) throws Exception; }

  final Store st;
  private final BizPaths biz;
  private final Map<String, Handler> open = new HashMap<>(), signed = new HashMap<>();

  Paths(Store store) {
    st = store;
    // without a session
    open.put("auth/auth_n", this::authenticate);
    open.put("accounts/crt_f", this::createDeviceAccount);
    open.put("accounts/crt_n", this::createAccount);
    open.put("accounts/rest_pw", this::resetPassword);
    open.put("accounts/gen_uid", this::generateUid);
    open.put("accounts/chk_uid", r -> result(isValidUid(r.s("uid")) && st.byUid(r.s("uid")) == null));
    // accounts and services
    signed.put("accounts/bind_acct", this::bindAccount);
    signed.put("accounts/g_term", r -> new JSONObject()
        .put("ut", new JSONObject().put("s", Store.USER_TERMS).put("u", r.me.termsUser))
        .put("bt", new JSONObject().put("s", Store.BIZ_TERMS).put("u", r.me.termsBiz)));
    signed.put("accounts/up_term", r -> {
      if (r.p.has("ut")) r.me.termsUser = r.s("ut");
      if (r.p.has("bt")) r.me.termsBiz = r.s("bt");
      return ok();
    });
    // the user's position as the server knows it (the last one the app sent); with none, an error,
    // since the app reads a position from every answer (LocationService.requireLocationByIp)
    signed.put("accounts/g_yx", r -> r.me.lat == 0 && r.me.lng == 0 ? error(51, "no position for this user")
        : new JSONObject().put("g", new JSONArray().put(String.valueOf(r.me.lat)).put(String.valueOf(r.me.lng))));
    signed.put("accounts/update", r -> { if (r.p.has("device")) r.me.device = r.p.getJSONObject("device"); return ok(); });
    signed.put("accounts/chg_pw", r -> {
      if (r.s("pw").isEmpty()) return fail();
      r.me.password = r.s("pw");
      r.me.passwordSet = true;
      return ok();
    });
    signed.put("accounts/reg_email", r -> {
      Store.User other = st.byEmail(r.s("e"));
      if (!r.s("e").contains("@") || (other != null && other != r.me)) return fail();
      r.me.email = r.s("e");
      return ok();
    });
    signed.put("svs/u_gps", r -> {
      double[] at = r.at();
      if (at == null) return fail();
      r.me.lat = at[0];
      r.me.lng = at[1];
      return ok();
    });
    // a plain stand-in for the machine translation behind this server, which can't be had here:
    // the text comes back as it was sent, so the caller's translate toggle runs
    signed.put("svs/g_tsl", r -> new JSONObject().put("t", r.s("m")));
    // users
    signed.put("users/r_ua", r -> { r.me.actions.add(r.s("aType")); return ok(); });
    signed.put("users/g_us", this::userStatus);
    signed.put("users/g_profile", r -> {
      Store.User u = r.p.has("id") ? st.users.get(r.s("id")) : st.byUid(r.s("uid"));
      return u == null ? error(50, "no such user") : st.userNested(u, r.me);
    });
    signed.put("users/update", this::updateUser);
    signed.put("users/s_uid", r -> {
      String uid = r.s("uid");
      Store.User other = st.byUid(uid);
      if (!isValidUid(uid) || (other != null && other != r.me)) return fail();
      r.me.uid = uid;
      r.me.uidSet = true;
      return ok();
    });
    signed.put("users/s_s", this::setStatus);
    signed.put("users/g_s", r -> {
      Store.User u = st.users.get(r.s("id"));
      if (u == null) return error(50, "no such user");
      int[] s = r.me.statusFor(u.id);
      return new JSONObject().put("r", new JSONArray().put(s[0]).put(s[1]).put(s[2]));
    });
    signed.put("users/g_rcmu_byp", this::usersNearby);
    signed.put("users/g_col_on_m2", r -> {
      // the places a user follows within the map bounds, under the key the map reads
      Store.User u = st.users.get(r.s("id"));
      JSONArray out = new JSONArray();
      double[] b = r.bounds("v");
      if (u != null) for (String id : u.places.keySet()) {
        Store.Place p = st.places.get(id);
        if (p != null && Req.inside(b, p.lat, p.lng)) out.put(st.geoInfo(p, r.me));
      }
      return new JSONObject().put("", out);
    });
    signed.put("users/s_fl_2", r -> new JSONObject().put("g", geoInfos(page(followedPlaces(r.me, r.s("kw")), r.offset(), r.size(30)), r.me)));
    signed.put("users/g_fl_list", r -> {
      Store.User u = st.users.get(r.s("id"));
      return new JSONObject().put("g", geoInfos(u == null ? List.of() : page(followedPlaces(u, ""), r.offset(), r.size(30)), r.me));
    });
    signed.put("users/g_unp", r -> {
      JSONArray out = new JSONArray();
      for (String id : r.list("ids")) { Store.User u = st.users.get(id); if (u != null) out.put(st.story(u, r.me)); }
      return new JSONObject().put("p", out);
    });
    signed.put("users/g_sug", r -> new JSONObject().put("u", users(suggested(st.users.get(r.s("id")), r.me), r.me)));
    signed.put("users/match", this::matchUsers);
    // follows
    signed.put("followings/add", r -> follow(r, true));
    signed.put("followings/remove", r -> follow(r, false));
    signed.put("followings/g_list", r -> {
      Store.User u = st.users.get(r.s("u"));
      return new JSONObject().put("u", users(u == null ? List.of() : page(st.followingOf(u), r.offset(), r.size(30)), r.me));
    });
    signed.put("followings/sh", r -> {
      Store.User u = st.users.get(r.s("u"));
      return new JSONObject().put("u", users(u == null ? List.of() : page(matching(st.followingOf(u), r.s("k")), r.offset(), r.size(30)), r.me));
    });
    signed.put("followers/g_list", r -> new JSONObject().put("u", users(page(st.followersOf(r.s("u")), r.offset(), r.size(30)), r.me)));
    signed.put("followers/sh", r -> new JSONObject().put("u", users(page(matching(st.followersOf(r.s("u")), r.s("k")), r.offset(), r.size(30)), r.me)));
    // posts, replies and likes
    signed.put("post/g_id", r -> {
      // the app puts '~' in place of the last character, so only the rest is kept
      String id = st.newId("p") + "0";
      r.me.issuedPostIds.add(id.substring(0, id.length() - 1));
      return new JSONObject().put("id", id);
    });
    signed.put("post/add_p", this::addPost);
    signed.put("post/up_p", this::updatePost);
    signed.put("post/rm_p", r -> {
      Store.Post p = st.posts.get(r.s("id"));
      if (p == null || !p.ownerId.equals(r.me.id)) return fail();
      st.posts.remove(p.id);
      for (Store.Showroom s : st.showrooms.values()) s.posts.remove(p.id);
      return ok();
    });
    signed.put("post/g_post", r -> {
      Store.Post p = st.posts.get(r.s("id"));
      return p == null ? error(30, "no such post") : new JSONObject().put("p", new JSONArray().put(st.feed(p, r.me)));
    });
    signed.put("post/g_list", r -> new JSONObject().put("p", st.feeds(idPage(st.postsOf(r.s("u")), p -> p.id, r, 30), r.me)));
    signed.put("post/add_view_count", r -> {
      Store.Post p = st.posts.get(r.s("id"));
      if (p == null) return fail();
      p.views++;
      return ok();
    });
    signed.put("post/add_reply", this::addReply);
    signed.put("post/rm_reply", r -> {
      Store.Post p = st.posts.get(r.s("id"));
      long at = r.p.optLong("cAt");
      if (p == null) return error(30, "no such post");
      boolean removed = p.replies.removeIf(x -> x.createdAt == at && (x.userId.equals(r.me.id) || p.ownerId.equals(r.me.id)));
      return result(removed);
    });
    signed.put("post/l_reply", r -> {
      Store.Post p = st.posts.get(r.s("id"));
      if (p == null) return error(30, "no such post");
      List<Store.Reply> list = new ArrayList<>(p.replies);
      list.sort(Comparator.comparingLong((Store.Reply x) -> x.createdAt).reversed());
      JSONArray out = new JSONArray();
      for (Store.Reply x : timePage(list, x -> x.createdAt, r, 10)) {
        Store.User u = st.users.get(x.userId);
        out.put(new JSONObject().put("u", u == null ? new JSONArray() : st.userArr(u, r.me)).put("m", x.comment).put("cAt", x.createdAt));
      }
      return new JSONObject().put("d", out);
    });
    signed.put("post/at_rcmp", r -> {
      // people to mention: those the user follows first, then everyone else, by uid or name
      List<Store.User> list = matching(st.followingOf(r.me), r.s("k"));
      for (Store.User u : matching(new ArrayList<>(st.users.values()), r.s("k"))) if (!list.contains(u) && u != r.me) list.add(u);
      return new JSONObject().put("u", users(page(list, 0, 20), r.me));
    });
    signed.put("post/g_colby", r -> {
      List<Store.User> list = new ArrayList<>();
      Store.Post p = st.posts.get(r.s("id"));
      if (p != null) for (Store.Showroom s : st.showrooms.values()) {
        Store.User u = st.users.get(s.ownerId);
        if (s.posts.containsKey(p.id) && u != null && !u.id.equals(p.ownerId) && !list.contains(u)) list.add(u);
      }
      return new JSONObject().put("u", users(page(list, r.offset(), r.size(30)), r.me));
    });
    signed.put("favorites/add", r -> like(r, true));
    signed.put("favorites/remove", r -> like(r, false));
    signed.put("favorites/g_list", r -> {
      Store.Post p = st.posts.get(r.s("id"));
      if (p == null) return error(30, "no such post");
      List<Store.User> list = new ArrayList<>();
      {
        List<String> ids = new ArrayList<>(p.likes.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) if (st.users.containsKey(ids.get(i))) list.add(st.users.get(ids.get(i)));
      }
      return new JSONObject().put("u", users(idPage(list, u -> u.id, r, 30), r.me));
    });
    // messages
    signed.put("msg/s_msg", this::sendMessage);
    signed.put("msg/g_msg", r -> {
      Store.User other = st.users.get(r.s("id"));
      JSONArray ms = new JSONArray();
      if (other != null) {
        List<Store.Message> list = timePage(conversation(r.me, other.id), m -> m.createdAt, r, 30);
        if (!list.isEmpty()) ms.put(new JSONObject().put("u", new JSONArray().put(st.userArr(other, r.me))).put("cb", chatBag(list, r.me)));
      }
      return new JSONObject().put("ms", ms);
    });
    signed.put("msg/g_l", this::conversations);
    signed.put("msg/up", r -> {
      r.me.readAt.merge(r.s("id"), r.p.optLong("c"), Math::max);
      return ok();
    });
    signed.put("msg/del_chat", r -> {
      r.me.clearedAt.put(r.s("id"), st.now());
      return ok();
    });
    // events
    signed.put("event/g_event", r -> {
      List<Store.Event> list = new ArrayList<>(r.me.events);
      list.sort(Comparator.comparingLong((Store.Event e) -> e.createdAt).reversed());
      JSONArray out = new JSONArray();
      for (Store.Event e : timePage(list, e -> e.createdAt, r, 30)) {
        Store.User actor = st.users.get(e.actorId);
        out.put(new JSONArray().put(e.category).put(e.createdAt).put(actor == null ? new JSONArray() : st.userArr(actor, r.me))
            .put(e.postId).put(e.argument).put(e.campaignId).put(e.placeId).put(e.position).put(e.postCreatedAt));
      }
      return new JSONObject().put("e", out);
    });
    signed.put("event/d_event", r -> {
      Set<Long> ts = new HashSet<>();
      JSONArray a = r.p.optJSONArray("ts");
      if (a != null) for (int i = 0; i < a.length(); i++) ts.add(a.optLong(i));
      return result(r.me.events.removeIf(e -> ts.contains(e.createdAt)));
    });
    // reports: kept for the people who review them
    for (String path : new String[] { "report/uc_plc", "report/geo", "report/post", "report/usr" })
      signed.put(path, r -> {
        st.reports.add(new JSONObject(r.p.toString()).put("path", r.path).put("by", r.me.id).put("at", st.now()));
        return ok();
      });
    // home and discover
    signed.put("home/g_story3", this::homeStories);
    signed.put("discover/sh_clt", r -> {
      List<Store.Showroom> list = new ArrayList<>();
      for (Store.Showroom s : st.showrooms.values())
        if (visible(s, r.me) && contains(showroomName(s), r.s("k")) && !st.showroomPosts(s).isEmpty()) list.add(s);
      return new JSONObject().put("s", showroomList(page(list, r.offset(), r.size(30)), r.me));
    });
    signed.put("discover/s_alltype", r -> {
      String kw = r.s("kw");
      double[] b = r.bounds("v");
      List<Store.Showroom> rooms = new ArrayList<>();
      for (Store.Showroom s : st.showrooms.values()) if (visible(s, r.me) && contains(showroomName(s), kw)) rooms.add(s);
      return new JSONObject().put("t", new JSONArray(page(tagsLike(kw), 0, 10)))
          .put("p", geoInfos(page(placesMatching(kw, b), 0, 10), r.me))
          .put("s", stories(page(matching(new ArrayList<>(st.users.values()), kw), 0, 10), r.me))
          .put("c", showroomList(page(rooms, 0, 10), r.me));
    });
    signed.put("discover/search_all", r -> new JSONObject().put("s", geoInfos(page(placesMatching(r.s("kw"), r.bounds("v")), r.offset(), r.size(30)), r.me)));
    signed.put("discover/search_near2", r -> {
      // major: places in the bounds that match the words; minor: the other places there
      double[] b = r.bounds("v");
      List<Store.Place> match = placesMatching(r.s("kw"), b);
      List<Store.Place> rest = new ArrayList<>();
      for (Store.Place p : st.places.values()) if (Req.inside(b, p.lat, p.lng) && !match.contains(p)) rest.add(p);
      return new JSONObject().put("i", geoInfos(match, r.me)).put("s", geoInfos(rest, r.me));
    });
    signed.put("discover/g_rcm2", r -> {
      double[] b = r.bounds("v");
      List<Store.Place> list = placesMatching("", b);
      list.sort(Comparator.comparingInt((Store.Place p) -> st.postsAt(p.id).size()).reversed());
      return new JSONObject().put("rp", geoInfos(page(list, 0, 20), r.me)).put("rt", popularTags(postsIn(b), 20, r.me));
    });
    signed.put("discover/g_wtr", r -> {
      double[] b = r.bounds("v");
      double[] at = r.at();
      double lat = at != null ? at[0] : b != null ? (b[0] + b[2]) / 2 : r.me.lat;
      double lng = at != null ? at[1] : b != null ? (b[1] + b[3]) / 2 : r.me.lng;
      long[] sun = Sun.riseAndSet(lat, lng, System.currentTimeMillis());
      return new JSONObject().put("w", new JSONArray().put("").put(String.valueOf(lat)).put(String.valueOf(lng)).put(sun[0]).put(sun[1]));
    });
    signed.put("discover/g_rcmu", r -> {
      // people with posts in the map bounds, most recent first
      Map<String, Long> latest = new LinkedHashMap<>();
      for (Store.Post p : postsIn(r.bounds("v"))) if (!p.ownerId.equals(r.me.id)) latest.merge(p.ownerId, p.createdAt, Math::max);
      List<Store.User> list = new ArrayList<>();
      for (String id : latest.keySet()) if (st.users.containsKey(id)) list.add(st.users.get(id));
      list.sort(Comparator.comparingLong((Store.User u) -> latest.get(u.id)).reversed());
      return new JSONObject().put("ru", stories(page(list, 0, 20), r.me));
    });
    signed.put("discover/g_rcm_clt", r -> {
      Set<String> inside = new HashSet<>();
      for (Store.Post p : postsIn(r.bounds("v"))) inside.add(p.id);
      List<Store.Showroom> list = new ArrayList<>();
      for (Store.Showroom s : st.showrooms.values()) {
        if (!visible(s, r.me) || s.ownerId.equals(r.me.id)) continue;
        for (Store.Post p : st.showroomPosts(s)) if (inside.contains(p.id)) { list.add(s); break; }
      }
      list.sort(Comparator.comparingInt((Store.Showroom s) -> s.savedBy.size()).reversed());
      return new JSONObject().put("s", showroomList(page(list, 0, 20), r.me));
    });
    signed.put("discover/s_tp2", r -> new JSONObject().put("t", new JSONArray(page(tagsLike(r.s("t")), r.offset(), r.size(30)))));
    signed.put("discover/sh_usr", r -> new JSONObject().put("s", stories(page(matching(new ArrayList<>(st.users.values()), r.s("k")), r.offset(), r.size(30)), r.me)));
    // the host of the "gtm-api" settings: places and avatars in the bounds; the app calls it as a
    // host outside its services (RequestBuilder.external), with no session of its own
    open.put("", this::geoByBounds);
    biz = new BizPaths(this);
    biz.register(signed);
  }

  /** The answer to one request, or null for a path this server does not serve. */
  JSONObject call(String path, Req r) throws Exception {
    Handler h = open.get(path);
    if (h == null) {
      h = signed.get(path);
      if (h == null) return null;
      if (r.me == null) return error(13, "not authorized");
    }
    return h.handle(r);
  }

  /** Every path served, for the record. */
  Set<String> served() {
    Set<String> all = new HashSet<>(open.keySet());
    all.addAll(signed.keySet());
    return all;
  }

  // ---- answers and paging

  static JSONObject ok() throws JSONException { return new JSONObject().put("success", true); }

  static JSONObject fail() throws JSONException { return new JSONObject().put("success", false); }

  static JSONObject result(boolean success) throws JSONException { return new JSONObject().put("success", success); }

  static JSONObject error(int code, String message) {
    try {
      return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  static <T> List<T> page(List<T> all, int offset, int size) {
    return offset >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + size)));
  }

  /**
   * A page of a newest-first list by time, as Page<Long> asks for it: "start" gives the items older
   * than it, "end" the ones newer than it (the oldest of them, so that nothing is skipped).
   */
  static <T> List<T> timePage(List<T> newestFirst, ToLongFunction<T> time, Req r, int def) {
    int size = r.size(def);
    String start = r.q.get("start"), end = r.q.get("end");
    List<T> out = new ArrayList<>();
    if (end != null) {
      long e = parseLong(end);
      for (T t : newestFirst) if (time.applyAsLong(t) > e) out.add(t);
      return new ArrayList<>(out.subList(Math.max(0, out.size() - size), out.size()));
    }
    long s = start == null ? Long.MAX_VALUE : parseLong(start);
    for (T t : newestFirst) if (time.applyAsLong(t) < s && out.size() < size) out.add(t);
    return out;
  }

  /** A page after the item whose id is "start" (Page<String>). */
  static <T> List<T> idPage(List<T> list, Function<T, String> id, Req r, int def) {
    String start = r.q.get("start");
    int from = 0;
    if (start != null) for (int i = 0; i < list.size(); i++) if (id.apply(list.get(i)).equals(start)) from = i + 1;
    return page(list, from, r.size(def));
  }

  static long parseLong(String s) {
    try { return Long.parseLong(s); } catch (NumberFormatException e) { return 0; }
  }

  static boolean contains(String text, String words) {
    return words == null || words.isEmpty() || (text != null && text.toLowerCase(Locale.ROOT).contains(words.toLowerCase(Locale.ROOT)));
  }

  static boolean isValidUid(String uid) { return uid != null && uid.matches("[_a-z0-9.]{1,24}"); }

  JSONArray users(Collection<Store.User> list, Store.User viewer) {
    JSONArray a = new JSONArray();
    for (Store.User u : list) a.put(st.userArr(u, viewer));
    return a;
  }

  JSONArray stories(Collection<Store.User> list, Store.User viewer) {
    JSONArray a = new JSONArray();
    for (Store.User u : list) a.put(st.story(u, viewer));
    return a;
  }

  JSONArray geoInfos(Collection<Store.Place> list, Store.User viewer) throws JSONException {
    JSONArray a = new JSONArray();
    for (Store.Place p : list) a.put(st.geoInfo(p, viewer));
    return a;
  }

  JSONArray showroomList(Collection<Store.Showroom> list, Store.User viewer) throws JSONException {
    JSONArray a = new JSONArray();
    for (Store.Showroom s : list) a.put(st.showroom(s, viewer));
    return a;
  }

  /** Users whose uid or name holds the words. */
  static List<Store.User> matching(List<Store.User> list, String words) {
    List<Store.User> out = new ArrayList<>();
    for (Store.User u : list) if (contains(u.uid, words) || contains(u.name, words)) out.add(u);
    return out;
  }

  List<Store.Place> followedPlaces(Store.User u, String words) {
    List<Store.Place> out = new ArrayList<>();
    List<String> ids = new ArrayList<>(u.places.keySet());
    for (int i = ids.size() - 1; i >= 0; i--) {
      Store.Place p = st.places.get(ids.get(i));
      if (p != null && (contains(p.name, words) || contains(p.address, words))) out.add(p);
    }
    return out;
  }

  /** Places in the bounds whose name, address, or posts' words and tags hold the words. */
  List<Store.Place> placesMatching(String words, double[] b) {
    List<Store.Place> out = new ArrayList<>();
    for (Store.Place p : st.places.values()) {
      if (!Req.inside(b, p.lat, p.lng)) continue;
      boolean hit = contains(p.name, words) || contains(p.address, words);
      for (Store.Post post : st.postsAt(p.id)) hit |= contains(post.desc, words) || post.tags.stream().anyMatch(t -> contains(t, words));
      if (hit) out.add(p);
    }
    return out;
  }

  List<Store.Post> postsIn(double[] b) {
    List<Store.Post> out = new ArrayList<>();
    for (Store.Post p : st.posts.values()) if (Req.inside(b, p.lat, p.lng)) out.add(p);
    out.sort(Store.NEWEST_FIRST);
    return out;
  }

  /** Hashtags in use that start with the words, the most used first. */
  List<String> tagsLike(String words) {
    Map<String, Integer> count = new HashMap<>();
    for (Store.Post p : st.posts.values()) for (String t : p.tags) if (words.isEmpty() || t.toLowerCase(Locale.ROOT).startsWith(words.toLowerCase(Locale.ROOT))) count.merge(t, 1, Integer::sum);
    List<String> out = new ArrayList<>(count.keySet());
    out.sort(Comparator.comparingInt((String t) -> count.get(t)).reversed().thenComparing(t -> t));
    return out;
  }

  /** PopularTag.deflate: [tag, [its latest post]], the most used tags of the posts first. */
  JSONArray popularTags(List<Store.Post> newestFirst, int max, Store.User viewer) throws JSONException {
    Map<String, Integer> count = new LinkedHashMap<>();
    Map<String, Store.Post> latest = new HashMap<>();
    for (Store.Post p : newestFirst) for (String t : p.tags) { count.merge(t, 1, Integer::sum); latest.putIfAbsent(t, p); }
    List<String> tags = new ArrayList<>(count.keySet());
    tags.sort(Comparator.comparingInt((String t) -> count.get(t)).reversed());
    JSONArray out = new JSONArray();
    for (String t : page(tags, 0, max)) out.put(new JSONArray().put(t).put(new JSONArray().put(st.feed(latest.get(t), viewer))));
    return out;
  }

  boolean visible(Store.Showroom s, Store.User viewer) {
    return !"0".equals(s.isShow) || (viewer != null && s.ownerId.equals(viewer.id));
  }

  String showroomName(Store.Showroom s) {
    Store.Place p = st.places.get(s.placeId);
    return "1".equals(s.type) && p != null && s.name.isEmpty() ? p.name : s.name;
  }

  void event(String toUserId, String category, Store.User actor, Store.Post post, String argument, String campaignId, String placeId) {
    if (actor != null && actor.id.equals(toUserId)) return;
    String position = "";
    Store.Place place = st.places.get(placeId == null ? "" : placeId);
    if (place != null) position = place.lat + "#" + place.lng;
    st.notify(toUserId, new Store.Event(category, st.now(), actor == null ? "" : actor.id, post == null ? "" : post.id,
        argument == null ? "" : argument, campaignId == null ? "" : campaignId, placeId == null ? "" : placeId, position,
        post == null ? 0 : post.createdAt));
  }

  // ---- accounts

  private JSONObject authenticate(Req r) throws JSONException {
    Store.User u = null;
    String type = "";
    for (String key : new String[] { "fm_id", "fb_id", "gp_id" }) if (r.p.has(key)) type = key;
    String value = r.s(type);
    if ("fm_id".equals(type)) { u = st.byUid(value); if (u == null) u = st.byEmail(value); }
    else for (Store.User x : st.users.values()) if (("fb_id".equals(type) ? x.fbId : x.gpId).equals(value) && !value.isEmpty()) u = x;
    if (u == null || (r.p.has("usrId") && !u.id.equals(r.s("usrId")))) return fail();
    String device = r.p.optJSONObject("device") == null ? "" : r.p.getJSONObject("device").optString("id");
    if (u.password == null) {
      // a device account takes the password of its first log-in from the device that made it
      if (u.deviceId.isEmpty() || !u.deviceId.equals(device) || r.s("pw").isEmpty()) return error(2, "wrong password");
      u.password = r.s("pw");
    } else if (!u.password.equals(r.s("pw"))) {
      return error(2, "wrong password");
    }
    if (r.p.optJSONObject("device") != null) u.device = r.p.getJSONObject("device");
    if (!r.s("lang").isEmpty()) u.lang = r.s("lang");
    return ok().put("user", st.userNested(u, u)).put("access_token", st.newToken(u));
  }

  private JSONObject createDeviceAccount(Req r) throws JSONException {
    JSONObject d = r.p.optJSONObject("d");
    String device = d == null ? "" : d.optString("id");
    if (device.isEmpty()) return fail().put("type", "device");
    // a device that has a guest account which was never made a full account gets it again
    for (Store.User u : st.users.values())
      if (device.equals(u.deviceId) && u.isGuest())
        return ok().put("u", st.userArr(u, u));
    Store.User u = new Store.User(st.newId("u"));
    u.uid = freeUid("guest" + u.id.substring(u.id.length() - 6));
    u.name = u.uid;
    u.deviceId = device;
    u.device = d;
    u.createdAt = st.now();
    st.users.put(u.id, u);
    return ok().put("u", st.userArr(u, u));
  }

  private JSONObject createAccount(Req r) throws JSONException {
    String uid = r.s("uid"), email = r.s("email");
    if (!isValidUid(uid) || st.byUid(uid) != null) return fail().put("type", "uid");
    if (!email.isEmpty() && st.byEmail(email) != null) return fail().put("type", "email");
    if (r.s("pw").isEmpty()) return fail().put("type", "pw");
    Store.User u = new Store.User(st.newId("u"));
    u.uid = uid;
    u.name = r.p.has("name") ? r.s("name") : uid;
    u.email = email;
    u.password = r.s("pw");
    u.uidSet = u.passwordSet = true;
    if (r.p.has("fb_id")) u.fbId = r.s("fb_id");
    if (r.p.has("gp_id")) u.gpId = r.s("gp_id");
    if (r.p.optJSONObject("device") != null) { u.device = r.p.getJSONObject("device"); u.deviceId = u.device.optString("id"); }
    JSONArray pos = r.p.optJSONArray("position");
    if (pos != null && pos.length() >= 2) {
      u.lat = Double.parseDouble(pos.optString(0, "0"));
      u.lng = Double.parseDouble(pos.optString(1, "0"));
    }
    u.lang = r.s("lang");
    u.createdAt = st.now();
    st.users.put(u.id, u);
    return ok().put("u", st.userArr(u, u));
  }

  private String freeUid(String wanted) {
    String base = wanted.toLowerCase(Locale.ROOT).replaceAll("[^_a-z0-9.]", "");
    if (base.isEmpty()) base = "user";
    if (base.length() > 20) base = base.substring(0, 20);
    String uid = base;
    for (int n = 1; st.byUid(uid) != null; n++) uid = base + n;
    return uid;
  }

  private JSONObject generateUid(Req r) throws JSONException {
    return new JSONObject().put("uid", freeUid(r.s("uid")));
  }

  private JSONObject resetPassword(Req r) throws JSONException {
    Store.User u = r.p.has("e") ? st.byEmail(r.s("e")) : st.byUid(r.s("u"));
    if (u == null || u.email.isEmpty()) return fail();
    // a mail with a reset link would go to u.email; the request is recorded
    st.passwordResets.add(u.id);
    return ok();
  }

  private JSONObject bindAccount(Req r) throws JSONException {
    String type = r.p.has("fb_id") ? "fb_id" : r.p.has("gp_id") ? "gp_id" : null;
    if (type == null) return fail();
    String id = r.s(type);
    for (Store.User u : st.users.values())
      if (u != r.me && id.equals("fb_id".equals(type) ? u.fbId : u.gpId)) return error(5, "already bound to another account");
    if (!r.p.optBoolean("isChk")) {
      if ("fb_id".equals(type)) r.me.fbId = id; else r.me.gpId = id;
      r.me.passwordSet = true;
    }
    return ok();
  }

  // ---- users

  private JSONObject userStatus(Req r) throws JSONException {
    Store.User u = r.me;
    long now = System.currentTimeMillis();
    JSONArray reminders = new JSONArray();
    for (String type : BizPaths.renewSubscriptions(u, now))
      reminders.put(new JSONObject().put("type", "sub_exp").put("text", type).put("at", u.subs.get(type)[2]).put("id", type));
    for (Store.Reward w : u.rewards)
      if ("gift".equals(w.type) && w.createdAt > u.readAt.getOrDefault("gift", 0L))
        reminders.put(new JSONObject().put("type", "gift_recv").put("text", "").put("at", w.createdAt).put("id", w.itemId));
    u.readAt.put("gift", now);
    boolean unpaid = false;
    for (Store.Charge c : u.charges) unpaid |= !c.paid && c.amount > 0;
    JSONObject status = new JSONObject().put("rbl", 0).put("paymentStat", u.charges.isEmpty() ? 0 : unpaid ? 1 : 2)
        .put("pstAlt", 0).put("pflAlt", 0).put("delSoon", 0).put("fAct", u.firstStatusRead ? 1 : 0)
        .put("rcdTime", new JSONObject().put("s", 15).put("cAt", u.createdAt))
        .put("reminder", reminders).put("stop", new JSONObject().put("m", "").put("at", 0));
    u.firstStatusRead = true;
    return new JSONObject().put("u", status);
  }

  private JSONObject updateUser(Req r) throws JSONException {
    Store.User u = r.me;
    JSONObject p = r.p.optJSONObject("profile");
    if (p != null) {
      if (p.has("name")) u.name = p.getString("name");
      if (p.has("about")) u.about = p.getString("about");
      if (p.has("location")) u.location = p.getString("location");
      if (p.has("email")) {
        Store.User other = st.byEmail(p.getString("email"));
        if (other != null && other != u) return fail();
        u.email = p.getString("email");
      }
      if (p.has("phone")) u.phone = p.getString("phone");
      if (p.has("country_code")) u.countryCode = p.getString("country_code");
      if (p.has("gender")) u.gender = p.getString("gender");
      if (p.has("birthday")) u.birthday = p.getString("birthday");
      if (p.has("web")) u.web = p.getString("web");
      if (p.has("bEmail")) u.bizEmail = p.getString("bEmail");
      if (p.has("color")) u.color = p.optString("color");
      if (p.has("hType")) u.hType = p.getString("hType");
      if (p.has("cType")) u.cType = p.getString("cType");
    }
    if (r.p.has("lang")) u.lang = r.s("lang");
    if (r.p.has("version")) u.version = r.s("version");
    if (r.p.has("fb_id")) u.fbId = r.s("fb_id");
    return ok();
  }

  private JSONObject setStatus(Req r) throws JSONException {
    Store.User u = st.users.get(r.s("id"));
    if (u == null || u == r.me) return error(50, "no such user");
    int[] s = r.me.statusFor(u.id);
    if (r.p.has("t")) {
      s[0] = r.p.optInt("t");
      // post notifications come with following
      if (s[0] == 1 && !r.me.following.containsKey(u.id)) { r.me.following.put(u.id, st.now()); event(u.id, "20", r.me, null, null, null, null); }
    }
    if (r.p.has("n")) s[1] = r.p.optInt("n");
    if (r.p.has("b")) s[2] = r.p.optInt("b");
    return ok();
  }

  private JSONObject usersNearby(Req r) throws JSONException {
    double[] at = r.at();
    if (at == null) at = new double[] { r.me.lat, r.me.lng };
    final double lat = at[0], lng = at[1];
    List<Store.User> list = new ArrayList<>();
    Map<String, Double> distance = new HashMap<>();
    for (Store.User u : st.users.values()) {
      if (u == r.me || (u.lat == 0 && u.lng == 0)) continue;
      double d = Sun.distanceKm(lat, lng, u.lat, u.lng);
      if (d <= 50) { list.add(u); distance.put(u.id, d); }
    }
    list.sort(Comparator.comparingDouble(u -> distance.get(u.id)));
    return new JSONObject().put("u", users(page(list, 0, 20), r.me));
  }

  /** People followed by those the user follows, whom the user does not follow yet; else the most followed. */
  private List<Store.User> suggested(Store.User u, Store.User viewer) {
    List<Store.User> out = new ArrayList<>();
    if (u == null) return out;
    Map<String, Integer> score = new HashMap<>();
    for (Store.User f : st.followingOf(u)) for (String id : f.following.keySet()) if (!id.equals(u.id) && !u.following.containsKey(id)) score.merge(id, 1, Integer::sum);
    if (score.isEmpty()) for (Store.User x : st.users.values()) if (x != u && !u.following.containsKey(x.id)) score.put(x.id, st.followersOf(x.id).size());
    for (String id : score.keySet()) if (st.users.containsKey(id)) out.add(st.users.get(id));
    out.sort(Comparator.comparingInt((Store.User x) -> score.get(x.id)).reversed());
    return page(out, 0, 20);
  }

  private JSONObject matchUsers(Req r) throws JSONException {
    JSONArray found = new JSONArray();
    JSONObject out = new JSONObject();
    for (String provider : new String[] { "p", "e", "f" }) {
      if (!r.p.has(provider)) continue;
      JSONArray matched = new JSONArray();
      for (String value : r.list(provider)) {
        for (Store.User u : st.users.values()) {
          String key = "e".equals(provider) ? u.email : "f".equals(provider) ? u.fbId : u.phone;
          if (u == r.me || key.isEmpty() || !key.equalsIgnoreCase(value)) continue;
          JSONArray feeds = new JSONArray();
          for (Store.Post p : page(st.postsOf(u.id), 0, 3)) feeds.put(new JSONObject().put("id", p.id).put("att", new JSONObject().put("id", p.id)));
          found.put(new JSONObject().put("u", st.userArr(u, r.me)).put(provider, value).put("p", feeds));
          matched.put(value);
        }
      }
      out.put(provider, matched);
    }
    return out.put("d", found);
  }

  private JSONObject follow(Req r, boolean on) throws JSONException {
    Store.User u = st.users.get(r.s("u"));
    if (u == null || u == r.me) return fail();
    if (on && !r.me.following.containsKey(u.id)) {
      r.me.following.put(u.id, st.now());
      event(u.id, "20", r.me, null, null, null, null);
    } else if (!on) {
      r.me.following.remove(u.id);
      r.me.statusFor(u.id)[0] = 0;
    }
    return ok();
  }

  // ---- posts

  private JSONObject addPost(Req r) throws JSONException {
    String id = r.s("id");
    if (id.isEmpty() || !r.me.issuedPostIds.remove(id.substring(0, id.length() - 1)) || st.posts.containsKey(id)) return error(31, "post id not issued");
    Store.Post p = new Store.Post(id, r.me.id, st.now());
    p.desc = r.s("desc");
    p.att = r.p.optJSONObject("att") == null ? new JSONObject() : r.p.getJSONObject("att");
    p.tags = r.list("tags");
    p.uids = r.list("uids");
    p.fromCamera = "1".equals(r.s("m"));
    double[] at = r.at();
    JSONArray coord = r.p.optJSONArray("coord");
    if (at == null && coord != null && coord.length() >= 2) at = new double[] { Double.parseDouble(coord.optString(0, "0")), Double.parseDouble(coord.optString(1, "0")) };
    if (at != null) { p.lat = at[0]; p.lng = at[1]; }
    p.placeId = r.s("plcId");
    Store.Place place = p.placeId.isEmpty() ? null : st.place(p.placeId, p.lat, p.lng);
    if (place != null && at == null) { p.lat = place.lat; p.lng = place.lng; }
    st.posts.put(p.id, p);
    Store.Showroom room = st.showrooms.get(r.s("srmId"));
    if (room != null && room.ownerId.equals(r.me.id) && !"2".equals(room.type)) room.posts.put(p.id, p.createdAt);
    // pop-in: a post at a place with a running campaign earns its reward once
    String cmpId = r.s("cmpId");
    Store.Campaign c = place == null ? null : st.activeCampaignAt(place.id, System.currentTimeMillis());
    if (c != null && c.id.equals(cmpId) && !c.ownerId.equals(r.me.id) && r.me.rewards.stream().noneMatch(w -> c.id.equals(w.campaignId))) {
      p.campaignId = c.id;
      biz.reward(r.me, c, p);
    }
    // mentions, followers who asked for this user's posts, and followers of the place
    for (String uid : p.uids) { Store.User m = st.byUid(uid); if (m != null) event(m.id, "2", r.me, p, null, null, p.placeId); }
    for (Store.User f : st.followersOf(r.me.id)) if (f.statusFor(r.me.id)[0] == 1) event(f.id, "15", r.me, p, null, null, p.placeId);
    if (place != null) for (Store.User f : st.users.values()) if (f.places.containsKey(place.id)) event(f.id, "31", r.me, p, place.name, null, place.id);
    return ok().put("created_at", p.createdAt);
  }

  private JSONObject updatePost(Req r) throws JSONException {
    Store.Post p = st.posts.get(r.s("id"));
    if (p == null || !p.ownerId.equals(r.me.id)) return fail();
    p.desc = r.s("desc");
    p.tags = r.list("tags");
    List<String> before = r.list("org_uids");
    p.uids = r.list("uids");
    if (r.p.optJSONObject("att") != null) p.att = r.p.getJSONObject("att");
    if (!r.s("plcId").isEmpty() && !r.s("plcId").equals(p.placeId)) {
      p.placeId = r.s("plcId");
      Store.Place place = st.place(p.placeId, 0, 0);
      if (place.lat != 0 || place.lng != 0) { p.lat = place.lat; p.lng = place.lng; }
    }
    for (String uid : p.uids) if (!before.contains(uid)) { Store.User m = st.byUid(uid); if (m != null) event(m.id, "2", r.me, p, null, null, p.placeId); }
    return ok();
  }

  private JSONObject addReply(Req r) throws JSONException {
    Store.Post p = st.posts.get(r.s("id"));
    if (p == null) return error(30, "no such post");
    Store.Reply x = new Store.Reply(r.me.id, r.s("m"), st.now());
    p.replies.add(x);
    event(p.ownerId, "4", r.me, p, x.comment, null, p.placeId);
    for (String uid : r.list("u")) { Store.User m = st.byUid(uid); if (m != null && !m.id.equals(p.ownerId)) event(m.id, "5", r.me, p, x.comment, null, p.placeId); }
    // the others who commented before hear of the reply once
    Set<String> told = new HashSet<>(List.of(p.ownerId, r.me.id));
    for (String uid : r.list("u")) { Store.User m = st.byUid(uid); if (m != null) told.add(m.id); }
    for (Store.Reply earlier : p.replies) if (told.add(earlier.userId)) event(earlier.userId, "3", r.me, p, x.comment, null, p.placeId);
    return new JSONObject().put("cAt", x.createdAt);
  }

  private JSONObject like(Req r, boolean on) throws JSONException {
    Store.Post p = st.posts.get(r.s("id"));
    if (p == null) return error(30, "no such post");
    if (on && !p.likes.containsKey(r.me.id)) {
      p.likes.put(r.me.id, st.now());
      event(p.ownerId, "1", r.me, p, null, null, p.placeId);
    } else if (!on) {
      p.likes.remove(r.me.id);
    }
    return new JSONObject().put("p", new JSONArray().put(p.id).put(p.likes.size()).put(p.likes.containsKey(r.me.id) ? 1 : 0));
  }

  // ---- messages

  /** The messages between the user and another, newest first, without those the user cleared. */
  private List<Store.Message> conversation(Store.User me, String other) {
    long cleared = me.clearedAt.getOrDefault(other, 0L);
    List<Store.Message> out = new ArrayList<>();
    for (Store.Message m : st.messages)
      if (m.createdAt > cleared && ((m.from.equals(me.id) && m.to.equals(other)) || (m.to.equals(me.id) && m.from.equals(other)))) out.add(m);
    out.sort(Comparator.comparingLong((Store.Message m) -> m.createdAt).reversed());
    return out;
  }

  /** The chat bag: [type, text, time, "s" for sent by the user or "r" for received]. */
  private static JSONArray chatBag(List<Store.Message> list, Store.User me) {
    JSONArray cb = new JSONArray();
    for (Store.Message m : list) cb.put(new JSONArray().put(m.type).put(m.text).put(m.createdAt).put(m.from.equals(me.id) ? "s" : "r"));
    return cb;
  }

  private JSONObject sendMessage(Req r) throws JSONException {
    JSONArray m = r.p.optJSONArray("m");
    Store.User to = m == null ? null : st.users.get(m.optString(0));
    if (to == null || to == r.me) return error(50, "no such user");
    if (to.statusFor(r.me.id)[2] == 1) return fail();
    Store.Message msg = new Store.Message(r.me.id, to.id, m.optInt(1), m.optString(2), st.now());
    st.messages.add(msg);
    r.me.readAt.merge(to.id, msg.createdAt, Math::max);
    return ok().put("c", msg.createdAt);
  }

  private JSONObject conversations(Req r) throws JSONException {
    Map<String, Store.Message> last = new LinkedHashMap<>();
    for (Store.Message m : st.messages) {
      String other = m.from.equals(r.me.id) ? m.to : m.to.equals(r.me.id) ? m.from : null;
      if (other == null || m.createdAt <= r.me.clearedAt.getOrDefault(other, 0L) || r.me.statusFor(other)[2] == 1) continue;
      Store.Message seen = last.get(other);
      if (seen == null || m.createdAt > seen.createdAt) last.put(other, m);
    }
    List<Store.Message> list = new ArrayList<>(last.values());
    list.sort(Comparator.comparingLong((Store.Message m) -> m.createdAt).reversed());
    JSONArray ms = new JSONArray();
    for (Store.Message m : timePage(list, x -> x.createdAt, r, 30)) {
      String other = m.from.equals(r.me.id) ? m.to : m.from;
      Store.User u = st.users.get(other);
      if (u == null) continue;
      ms.put(new JSONObject().put("u", new JSONArray().put(st.userArr(u, r.me))).put("cb", chatBag(List.of(m), r.me))
          .put("r", r.me.readAt.getOrDefault(other, 0L)));
    }
    return new JSONObject().put("ms", ms);
  }

  // ---- home and the map

  /**
   * The story strip: pairs of "0" and a user's posts of the last day, or "1" and a followed place's
   * posts of the last day; with "bot" 1 only followed users, else everyone who posted.
   */
  private JSONObject homeStories(Req r) throws JSONException {
    long since = System.currentTimeMillis() - 24 * 3600 * 1000L;
    boolean followingOnly = "1".equals(r.s("bot"));
    JSONArray out = new JSONArray();
    List<Store.User> people = followingOnly ? st.followingOf(r.me) : new ArrayList<>(st.users.values());
    for (Store.User u : people) {
      List<Store.Post> recent = new ArrayList<>();
      for (Store.Post p : st.postsOf(u.id)) if (p.createdAt >= since) recent.add(p);
      if (!recent.isEmpty()) out.put("0").put(st.feeds(recent, r.me));
    }
    for (String id : r.me.places.keySet()) {
      List<Store.Post> recent = new ArrayList<>();
      for (Store.Post p : st.postsAt(id)) if (p.createdAt >= since) recent.add(p);
      if (!recent.isEmpty()) out.put("1").put(st.feeds(recent, r.me));
    }
    return new JSONObject().put("", out);
  }

  /**
   * The "gtm-api" host: the bounds come under "" (Geo.requestBoundsInfo); the avatars ("i", and
   * "avt" "i") are the latest post of each user in them, the places ("poi", and "") those with
   * posts there, under the keys the map pages read.
   */
  private JSONObject geoByBounds(Req r) throws JSONException {
    double[] b = r.bounds("");
    JSONArray avatars = new JSONArray();
    Set<String> seen = new HashSet<>();
    for (Store.Post p : postsIn(b)) {
      if (!seen.add(p.ownerId) || !st.users.containsKey(p.ownerId)) continue;
      Store.Place place = st.places.get(p.placeId);
      avatars.put(new JSONObject().put("u", st.userFlat(st.users.get(p.ownerId), r.me))
          .put("i", place == null ? new JSONArray() : st.placeArr(place)).put("p", Store.latestArr(p)));
    }
    List<Store.Place> list = new ArrayList<>();
    for (Store.Place p : st.places.values()) if (Req.inside(b, p.lat, p.lng) && !st.postsAt(p.id).isEmpty()) list.add(p);
    JSONObject pois = new JSONObject().put("", geoInfos(list, r.me));
    return new JSONObject().put("i", avatars).put("avt", new JSONObject().put("i", avatars)).put("poi", pois).put("", pois);
  }

  /** The days a campaign schedule (Campaign.Schedule: startDate, endDate, tz) covers, as {start, end} times; null if unreadable. */
  static long[] dateRange(JSONObject sche) {
    TimeZone tz = TimeZone.getTimeZone(sche.optString("tz", "UTC"));
    Long start = parseDay(sche.optString("startDate"), tz), end = parseDay(sche.optString("endDate"), tz);
    return start == null || end == null ? null : new long[] { start, end + 24 * 3600 * 1000L };
  }

  static boolean withinDates(JSONObject sche, long now) {
    long[] range = dateRange(sche);
    return range == null || (now >= range[0] && now < range[1]);
  }

  private static Long parseDay(String text, TimeZone tz) {
    for (String pattern : new String[] { "yyyyMMdd", "yyyy/MM/dd", "yyyy-MM-dd" }) {
      SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
      f.setTimeZone(tz);
      f.setLenient(false);
      try { return f.parse(text).getTime(); } catch (ParseException ignored) { }
    }
    return null;
  }
}

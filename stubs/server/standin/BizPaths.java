/*
 * The REST paths of the server stand-in (see StandInServer) for collections and showrooms
 * (profile/*), insights, campaigns, payments, rewards, avatars and points. Payments and receipts
 * have no processor behind this server: nothing gets paid (payment/exec_p fails, points/vrf_rcp
 * refuses every receipt), so campaign charges stay unpaid.
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BizPaths {
  /** Points a subscription costs, for 30 days. */
  static final Map<String, Integer> SUBSCRIPTION_COST = new LinkedHashMap<>();
  static {
    SUBSCRIPTION_COST.put("avatarFit", 50);
    SUBSCRIPTION_COST.put("cover", 100);
    SUBSCRIPTION_COST.put("album", 0);
    SUBSCRIPTION_COST.put("contact", 100);
    SUBSCRIPTION_COST.put("promote", 200);
  }
  static final int FIT_COST = 10, MAX_SAVED = 100, MAX_SHOWROOMS = 50;
  /** Least bid of a visit campaign (cents) and the bids a day's budget must cover at least. */
  static final long MIN_BID = 100, MIN_BUDGET_BIDS = 10;
  static final long DAY = 24 * 3600 * 1000L;
  /** Card classes by total points earned: {base, top}. */
  static final long[][] CARDS = { { 0, 1000 }, { 1000, 5000 }, { 5000, 20000 }, { 20000, 100000 } };

  private final Paths paths;
  private final Store st;

  BizPaths(Paths paths) {
    this.paths = paths;
    this.st = paths.st;
  }

  void register(Map<String, Paths.Handler> m) {
    // collections of others
    m.put("profile/g_clt_by_ids", r -> {
      List<Store.Showroom> list = new ArrayList<>();
      JSONArray links = r.p.optJSONArray("srmLinks");
      if (links != null) for (int i = 0; i < links.length(); i++) { Store.Showroom s = byLink(links.optJSONArray(i)); if (s != null) list.add(s); }
      return new JSONObject().put("srm", paths.showroomList(list, r.me));
    });
    m.put("profile/s_clt", r -> {
      Store.Showroom s = byLink(r.p.optJSONArray("srmLink"));
      if (s == null || s.ownerId.equals(r.me.id)) return new JSONObject().put("msg", -12);
      if (!r.me.saved.contains(s.id)) {
        if (r.me.saved.size() >= MAX_SAVED) return new JSONObject().put("msg", -10);
        r.me.saved.add(0, s.id);
        s.savedBy.put(r.me.id, st.now());
        paths.event(s.ownerId, "72", r.me, null, s.name, null, s.placeId);
      }
      return new JSONObject().put("msg", 0);
    });
    m.put("profile/us_clt", r -> {
      Store.Showroom s = byLink(r.p.optJSONArray("srmLink"));
      if (s == null) return Paths.fail();
      r.me.saved.remove(s.id);
      s.savedBy.remove(r.me.id);
      return Paths.ok();
    });
    m.put("profile/e_clt_o", r -> {
      List<String> order = new ArrayList<>();
      JSONArray links = r.p.optJSONArray("order");
      if (links != null) for (int i = 0; i < links.length(); i++) { Store.Showroom s = byLink(links.optJSONArray(i)); if (s != null && r.me.saved.contains(s.id)) order.add(s.id); }
      for (String id : r.me.saved) if (!order.contains(id)) order.add(id);
      r.me.saved.clear();
      r.me.saved.addAll(order);
      return Paths.ok();
    });
    m.put("profile/g_clt_l", r -> {
      Store.User u = st.users.get(r.s("u"));
      List<Store.Showroom> list = new ArrayList<>();
      if (u != null) for (String id : u.saved) if (st.showrooms.containsKey(id)) list.add(st.showrooms.get(id));
      return new JSONObject().put("srm", paths.showroomList(Paths.page(list, r.offset(), r.size(30)), r.me));
    });
    m.put("profile/g_clt_by_biz", r -> {
      // posts of the user that businesses put in their showrooms, newest first
      JSONArray out = new JSONArray();
      List<Object[]> list = new ArrayList<>();
      for (Store.Showroom s : st.showrooms.values()) {
        Store.User owner = st.users.get(s.ownerId);
        if (owner == null || !owner.isBiz() || owner.id.equals(r.s("u"))) continue;
        for (Map.Entry<String, Long> e : s.posts.entrySet()) {
          Store.Post p = st.posts.get(e.getKey());
          if (p != null && p.ownerId.equals(r.s("u"))) list.add(new Object[] { p, owner, e.getValue() });
        }
      }
      list.sort(Comparator.comparingLong((Object[] x) -> (Long) x[2]).reversed());
      for (Object[] x : Paths.page(list, r.offset(), r.size(30)))
        out.put(new JSONObject().put("p", st.feed((Store.Post) x[0], r.me)).put("u", st.userArr((Store.User) x[1], r.me)));
      return new JSONObject().put("c", out);
    });
    // showrooms
    m.put("profile/g_srm_ls", r -> {
      Store.User u = st.users.get(r.s("u"));
      List<Store.Showroom> list = new ArrayList<>();
      if (u != null) { st.ownShowroom(u); for (Store.Showroom s : st.showroomsOf(u.id)) if (paths.visible(s, r.me)) list.add(s); }
      return new JSONObject().put("srm", paths.showroomList(list, r.me));
    });
    m.put("profile/g_a_srm_ls", r -> {
      st.ownShowroom(r.me);
      List<Store.Showroom> list = new ArrayList<>(st.showroomsOf(r.me.id));
      if (r.p.optInt("o") == 0) for (String id : r.me.saved) if (st.showrooms.containsKey(id)) list.add(st.showrooms.get(id));
      return new JSONObject().put("srm", paths.showroomList(list, r.me));
    });
    m.put("profile/g_srm_by_pst", r -> {
      List<Store.Showroom> list = new ArrayList<>();
      for (Store.Showroom s : st.showroomsOf(r.me.id)) if (s.posts.containsKey(r.s("pstId"))) list.add(s);
      return new JSONObject().put("srm", paths.showroomList(list, r.me));
    });
    m.put("profile/g_srm_pst_ls", r -> {
      List<Store.Post> list = showroomPosts(r.s("u"), r.s("srmId"));
      List<Store.Post> page = r.q.containsKey("offset") ? Paths.page(list, r.offset(), r.size(30)) : Paths.idPage(list, p -> p.id, r, 30);
      return new JSONObject().put("pstInf", st.feeds(page, r.me));
    });
    m.put("profile/g_srm_pst_on_m", r -> {
      double[] b = r.bounds("v");
      Set<String> seen = new HashSet<>();
      JSONArray out = new JSONArray();
      for (Store.Post p : showroomPosts(r.s("u"), r.s("srmId"))) {
        Store.Place place = st.places.get(p.placeId);
        if (place != null && Req.inside(b, place.lat, place.lng) && seen.add(place.id)) out.put(st.geoInfo(place, r.me));
      }
      return new JSONObject().put("g", out);
    });
    m.put("profile/a_srm_pst", r -> {
      Store.Showroom s = st.showrooms.get(r.s("srmId"));
      Store.Post p = st.posts.get(r.s("pstId"));
      if (s == null || p == null || !s.ownerId.equals(r.me.id) || "2".equals(s.type)) return Paths.fail();
      if (!s.posts.containsKey(p.id)) {
        s.posts.put(p.id, st.now());
        paths.event(p.ownerId, "71", r.me, p, s.name, null, p.placeId);
      }
      return Paths.ok();
    });
    m.put("profile/d_srm_pst", r -> {
      JSONArray ls = r.p.optJSONArray("ls");
      boolean any = false;
      if (ls != null) for (int i = 0; i < ls.length(); i++) {
        JSONObject key = ls.optJSONObject(i);
        Store.Showroom s = key == null ? null : st.showrooms.get(key.optString("srmId"));
        if (s != null && s.ownerId.equals(r.me.id)) any |= s.posts.remove(key.optString("pstId")) != null;
      }
      return Paths.result(any);
    });
    m.put("profile/e_srm_n", this::editShowroom);
    m.put("profile/e_srm_o", r -> {
      List<String> order = r.list("order");
      for (Store.Showroom s : st.showroomsOf(r.me.id)) s.order = order.contains(s.id) ? order.indexOf(s.id) : order.size();
      return Paths.ok();
    });
    m.put("profile/d_srm", r -> {
      Store.Showroom s = st.showrooms.get(r.s("srmId"));
      if (s == null || !s.ownerId.equals(r.me.id) || !"0".equals(s.type)) return Paths.fail();
      st.showrooms.remove(s.id);
      for (Store.User u : st.users.values()) u.saved.remove(s.id);
      return Paths.ok();
    });
    // a profile's pages
    m.put("profile/g_fs_l", r -> {
      // places visited, grouped by their type, with the latest post of each group
      Store.User u = st.users.get(r.s("u"));
      Map<String, Set<String>> places = new LinkedHashMap<>();
      Map<String, Store.Post> latest = new LinkedHashMap<>();
      if (u != null) for (Store.Post p : st.postsOf(u.id)) {
        Store.Place place = st.places.get(p.placeId);
        if (place == null) continue;
        places.computeIfAbsent(place.type, k -> new HashSet<>()).add(place.id);
        latest.putIfAbsent(place.type, p);
      }
      JSONArray g = new JSONArray();
      for (String type : places.keySet()) g.put(new JSONObject().put("t", type).put("c", places.get(type).size()).put("p", st.feed(latest.get(type), r.me)));
      List<Store.Showroom> rooms = new ArrayList<>();
      if (u != null) { st.ownShowroom(u); for (Store.Showroom s : st.showroomsOf(u.id)) if (paths.visible(s, r.me)) rooms.add(s); }
      return new JSONObject().put("g", g).put("srm", paths.showroomList(rooms, r.me));
    });
    m.put("profile/g_pbyf", r -> {
      List<Store.Post> list = new ArrayList<>();
      for (Store.Post p : st.postsOf(r.s("u"))) { Store.Place place = st.places.get(p.placeId); if (place != null && place.type.equals(r.s("t"))) list.add(p); }
      return new JSONObject().put("p", st.feeds(Paths.idPage(list, p -> p.id, r, 30), r.me));
    });
    m.put("profile/g_pbyt", r -> {
      // posts with the tag, or of the day (yyyyMMdd, yyyy/MM/dd or yyyy-MM-dd)
      String t = r.s("t");
      List<Store.Post> list = new ArrayList<>();
      for (Store.Post p : st.postsOf(r.s("u"))) if (p.tags.contains(t) || sameDay(t, p.createdAt)) list.add(p);
      return new JSONObject().put("p", st.feeds(Paths.page(list, r.offset(), r.size(30)), r.me));
    });
    m.put("profile/g_fu_l", r -> new JSONObject().put("u", paths.users(followedBy(r.me, r.s("u")), r.me)));
    m.put("profile/g_fu", r -> {
      List<Store.User> list = followedBy(r.me, r.s("u"));
      JSONArray a = new JSONArray().put(list.size());
      for (Store.User u : Paths.page(list, 0, 3)) a.put(st.userArr(u, r.me));
      return new JSONObject().put("u", a);
    });
    m.put("profile/g_ht", r -> new JSONObject().put("t", paths.popularTags(st.postsOf(r.s("u")), 20, r.me)));
    m.put("profile/g_rct", r -> new JSONObject().put("p", st.feeds(Paths.page(st.postsOf(r.s("u")), 0, 20), r.me)));
    // claimed places
    m.put("profile/g_clm_plc", r -> {
      Store.User u = st.users.get(r.s("u"));
      JSONArray s = new JSONArray(), c = new JSONArray();
      if (u != null) for (String id : u.claimed) { Store.Place p = st.places.get(id); if (p != null) { s.put(st.geoInfo(p, r.me)); c.put(id); } }
      return new JSONObject().put("s", s).put("c", c);
    });
    m.put("profile/d_clm_plc", r -> {
      boolean any = false;
      for (String id : r.list("plcIds")) if (r.me.claimed.remove(id)) { any = true; r.me.hadClaims = true; st.place(id, 0, 0).claimedBy = ""; }
      return Paths.result(any);
    });
    m.put("profile/g_i", this::insights);
    m.put("insight/a_rcd", r -> {
      st.insights.add(new Store.Insight(r.s("bizUsrId"), r.s("aType"), r.s("pstId"), r.s("plcId"), r.s("cmpId"), r.me.id, System.currentTimeMillis()));
      return Paths.ok();
    });
    // campaigns
    m.put("cmp/set_usr_cur", r -> {
      if (r.s("currency").isEmpty()) return Paths.fail();
      r.me.currency = r.s("currency");
      return Paths.ok();
    });
    m.put("cmp/add_cmp", r -> {
      JSONObject cmp = r.p.optJSONObject("cmp");
      Store.Place place = cmp == null ? null : st.places.get(cmp.optString("plcId"));
      if (place == null || (!place.claimedBy.isEmpty() && !place.claimedBy.equals(r.me.id)) || cmp.optJSONObject("bud") == null)
        return Paths.fail();
      Store.Campaign c = new Store.Campaign(st.newId("c"), r.me.id, st.now());
      c.cmp = cmp;
      c.status = 1;
      st.campaigns.put(c.id, c);
      return Paths.ok().put("c", campaign(c));
    });
    m.put("cmp/up_cmp", r -> {
      JSONObject cmp = r.p.optJSONObject("cmp");
      Store.Campaign c = cmp == null ? null : mine(r, cmp.optString("id"));
      if (c == null || state(c) == 3) return Paths.fail();
      cmp.put("plcId", c.cmp.optString("plcId"));
      c.cmp = cmp;
      return Paths.ok().put("cmpId", c.id);
    });
    m.put("cmp/g_cmp_l", r -> {
      List<Store.Campaign> list = new ArrayList<>();
      for (Store.Campaign c : st.campaigns.values()) {
        if (!c.ownerId.equals(r.me.id)) continue;
        if (r.p.has("i") && !c.id.equals(r.s("i"))) continue;
        if (!r.s("t").isEmpty() && !String.valueOf(state(c)).equals(r.s("t"))) continue;
        if (r.p.has("k") && !Paths.contains(c.cmp.optString("name"), r.s("k"))) continue;
        list.add(c);
      }
      list.sort(Comparator.comparingLong((Store.Campaign c) -> c.createdAt).reversed());
      JSONArray out = new JSONArray();
      for (Store.Campaign c : Paths.page(list, r.offset(), r.size(30))) out.put(campaign(c));
      return new JSONObject().put("cmp", out);
    });
    m.put("cmp/t_cmp", r -> {
      Store.Campaign c = mine(r, r.s("cmpId"));
      int s = c == null ? 3 : state(c);
      if (s == 3) return Paths.fail();
      c.status = c.status == 1 ? 2 : 1;
      return Paths.ok().put("status", state(c));
    });
    m.put("cmp/del_cmp", r -> {
      Store.Campaign c = mine(r, r.s("cmpId"));
      if (c == null || state(c) != 0) return Paths.fail();
      st.campaigns.remove(c.id);
      return Paths.ok();
    });
    m.put("cmp/g_min_bid", r -> {
      // Bidding at a place (cents): the floor, the average and a bid above the highest of the
      // running campaigns there in that currency, and the least daily budget.
      List<Long> bids = new ArrayList<>();
      for (Store.Campaign c : st.campaigns.values()) {
        JSONObject bud = c.cmp.optJSONObject("bud");
        if (bud != null && r.s("plcId").equals(c.cmp.optString("plcId")) && r.s("currency").equals(bud.optString("currency")) && state(c) == 1)
          bids.add(bud.optLong("bid"));
      }
      long average = bids.isEmpty() ? MIN_BID : Math.max(MIN_BID, (long) bids.stream().mapToLong(Long::longValue).average().getAsDouble());
      long strong = bids.isEmpty() ? 2 * MIN_BID : Math.max(average, bids.stream().mapToLong(Long::longValue).max().getAsLong() + MIN_BID);
      return new JSONObject().put("m", MIN_BID).put("a", average).put("s", strong).put("b", MIN_BID * MIN_BUDGET_BIDS);
    });
    m.put("cmp/chk_cmp", r -> {
      JSONArray v = new JSONArray();
      for (String id : r.list("cmpIds")) { Store.Campaign c = st.campaigns.get(id); v.put(new JSONArray().put(id).put(c == null ? -1 : state(c))); }
      return new JSONObject().put("v", v);
    });
    m.put("cmp/g_cmp_p", r -> {
      JSONArray d = new JSONArray();
      for (String id : r.list("plcIds")) {
        Store.Campaign c = st.campaigns.get(id);
        Store.Place p = st.places.get(c != null ? c.cmp.optString("plcId") : id);
        if (p != null) d.put(st.geoInfo(p, r.me));
      }
      return new JSONObject().put("d", d);
    });
    m.put("cmp/g_pop_pl", r -> {
      // of the given users, those who earned a visit reward at the place
      List<Store.User> list = new ArrayList<>();
      for (String id : r.list("usrIds")) {
        Store.User u = st.users.get(id);
        if (u != null && u.rewards.stream().anyMatch(w -> r.s("plcId").equals(w.placeId))) list.add(u);
      }
      return new JSONObject().put("u", paths.users(list, r.me));
    });
    // payments
    m.put("payment/add_c", r -> {
      if (r.s("tk").isEmpty()) return Paths.error(60, "no card token");
      Store.Card c = new Store.Card(st.newId("card_"), "Unknown", "", 0, 0);
      r.me.cards.add(c);
      if (r.me.defaultCard.isEmpty()) r.me.defaultCard = c.id;
      return new JSONObject().put("c", card(c));
    });
    m.put("payment/s_def", r -> {
      for (Store.Card c : r.me.cards) if (c.id.equals(r.s("crdId"))) { r.me.defaultCard = c.id; return Paths.ok(); }
      return Paths.fail();
    });
    m.put("payment/del_c", r -> {
      if (!r.me.cards.removeIf(c -> c.id.equals(r.s("crdId")))) return Paths.error(61, "no such card");
      if (r.me.defaultCard.equals(r.s("crdId"))) r.me.defaultCard = r.me.cards.isEmpty() ? "" : r.me.cards.get(0).id;
      return new JSONObject().put("crdId", r.s("crdId"));
    });
    m.put("payment/g_cl", r -> {
      List<Store.Card> list = new ArrayList<>(r.me.cards);
      list.sort(Comparator.comparing((Store.Card c) -> !c.id.equals(r.me.defaultCard)));
      JSONArray out = new JSONArray();
      for (Store.Card c : Paths.page(list, 0, r.size(10))) out.put(card(c));
      return new JSONObject().put("c", out);
    });
    m.put("payment/g_pl", this::paymentList);
    m.put("payment/exec_p", r -> Paths.fail());
    m.put("payment/chk_plc_cmp", r -> {
      boolean ongoing = false, unpaid = false;
      for (Store.Campaign c : placeCampaigns(r, r.s("plcId"))) {
        ongoing |= state(c) != 3;
        for (Store.Charge ch : r.me.charges) unpaid |= ch.campaignId.equals(c.id) && !ch.paid && ch.amount > 0;
      }
      return new JSONObject().put("status", ongoing && unpaid ? 1 : unpaid ? 2 : ongoing ? 3 : 0);
    });
    m.put("payment/clear_plc_cmp", r -> {
      boolean unpaid = false;
      for (Store.Campaign c : placeCampaigns(r, r.s("plcId"))) {
        c.status = 3;
        for (Store.Charge ch : r.me.charges) unpaid |= ch.campaignId.equals(c.id) && !ch.paid && ch.amount > 0;
      }
      return Paths.result(!unpaid);
    });
    m.put("points/vrf_rcp", r -> Paths.error(8, "the receipt can't be verified"));
    // rewards and subscriptions
    m.put("reward/g_sub_l", r -> {
      renewSubscriptions(r.me, System.currentTimeMillis());
      JSONArray out = new JSONArray();
      for (String type : SUBSCRIPTION_COST.keySet()) out.put(subscription(r.me, type));
      return new JSONObject().put("sub", out);
    });
    m.put("reward/up_sub", r -> {
      String type = r.s("type");
      if (!SUBSCRIPTION_COST.containsKey(type)) return new JSONObject().put("status", -1);
      long now = System.currentTimeMillis();
      renewSubscriptions(r.me, now);
      long[] sub = r.me.subs.computeIfAbsent(type, k -> new long[3]);
      if (r.p.optInt("status") == 1) {
        if (sub[2] <= now) {
          // a new period is paid with points
          int cost = SUBSCRIPTION_COST.get(type);
          if (r.me.points < cost) return new JSONObject().put("status", 1).put("sub", subscription(r.me, type));
          r.me.points -= cost;
          sub[1] = now;
          sub[2] = now + 30 * DAY;
        }
        sub[0] = 1;
      } else if (sub[0] == 1) {
        // stays usable until it expires, without renewal
        sub[0] = 2;
      }
      return new JSONObject().put("status", 0).put("sub", subscription(r.me, type));
    });
    m.put("reward/g_rwd_l", r -> {
      List<Store.Reward> list = new ArrayList<>(r.me.rewards);
      list.sort(Comparator.comparingLong((Store.Reward w) -> w.createdAt).reversed());
      JSONArray out = new JSONArray();
      for (Store.Reward w : Paths.page(list, r.offset(), r.size(30))) {
        Store.Place p = st.places.get(w.placeId);
        out.put(new JSONObject().put("id", w.id).put("type", w.type).put("cmpId", w.campaignId).put("plcId", w.placeId)
            .put("plcName", p == null ? "" : p.name).put("pstId", w.postId).put("pstAt", w.postAt).put("point", w.points)
            .put("rwdAt", w.createdAt).put("rdmType", w.redeemType).put("status", 0).put("itemId", w.itemId));
      }
      return new JSONObject().put("rwd", out);
    });
    m.put("reward/g_usr_rwd", r -> {
      Store.User u = st.users.get(r.s("id"));
      if (u == null) return Paths.error(50, "no such user");
      int clasz = 0;
      for (int i = 0; i < CARDS.length; i++) if (u.totalPoints >= CARDS[i][0]) clasz = i;
      return new JSONObject().put("card", new JSONObject().put("class", clasz).put("base", CARDS[clasz][0]).put("top", CARDS[clasz][1]))
          .put("avalPoint", u.points).put("totalPoint", u.totalPoints).put("cAt", u.createdAt);
    });
    // avatars
    m.put("avatar/s_avt", r -> {
      r.me.fits = r.list("f");
      if (r.p.has("s")) r.me.sfit = r.s("s");
      return Paths.ok();
    });
    m.put("avatar/g_avt", r -> new JSONObject().put("a", new JSONObject().put("f", new JSONArray(r.me.fits))).put("s", r.me.sfit));
    m.put("avatar/g_avt_fit_l", r -> new JSONObject().put("f", new JSONArray(r.me.ownedFits)));
    m.put("avatar/rdm_avt_fit", r -> {
      List<String> wanted = new ArrayList<>();
      for (String id : r.list("avtFitIds")) if (!r.me.ownedFits.contains(id) && !wanted.contains(id)) wanted.add(id);
      long cost = (long) wanted.size() * FIT_COST;
      JSONObject out = new JSONObject().put("total_p", r.me.totalPoints);
      if (r.me.points < cost) return out.put("status", 1).put("lack_p", cost - r.me.points).put("aval_p", r.me.points);
      r.me.points -= cost;
      r.me.ownedFits.addAll(wanted);
      for (String id : wanted) r.me.rewards.add(new Store.Reward(st.newId("w"), "redeem", "", "", "", 0, -FIT_COST, st.now(), "avatarFit", id));
      return out.put("status", 0).put("lack_p", 0).put("aval_p", r.me.points);
    });
  }

  /** A visit campaign's reward for a post at its place: points to the poster, the bid charged to the business. */
  void reward(Store.User user, Store.Campaign c, Store.Post post) {
    long points = Store.bidPoints(c);
    JSONObject bud = c.cmp.optJSONObject("bud");
    user.points += points;
    user.totalPoints += points;
    user.rewards.add(new Store.Reward(st.newId("w"), "popin", c.id, post.placeId, post.id, post.createdAt, points, st.now(), "", ""));
    c.spend += bud.optLong("bid");
    c.rewards++;
    Store.User owner = st.users.get(c.ownerId);
    if (owner != null) {
      Store.Charge charge = null;
      for (Store.Charge ch : owner.charges) if (ch.campaignId.equals(c.id) && !ch.paid) charge = ch;
      if (charge == null) {
        charge = new Store.Charge(st.newId("tns"), c.id, bud.optString("currency", owner.currency), st.now());
        owner.charges.add(charge);
      }
      charge.amount += bud.optLong("bid");
    }
    st.insights.add(new Store.Insight(c.ownerId, "140", post.id, post.placeId, c.id, user.id, System.currentTimeMillis()));
    paths.event(user.id, "101", null, post, String.valueOf(points), c.id, post.placeId);
  }

  private Store.Showroom byLink(JSONArray link) {
    if (link == null) return null;
    Store.Showroom s = st.showrooms.get(link.optString(1));
    return s != null && s.ownerId.equals(link.optString(0)) ? s : null;
  }

  private List<Store.Post> showroomPosts(String userId, String srmId) {
    Store.Showroom s = st.showrooms.get(srmId);
    if (s != null && s.ownerId.equals(userId)) return st.showroomPosts(s);
    return srmId.isEmpty() ? st.postsOf(userId) : new ArrayList<>();
  }

  /** ShowroomResult: msg 0, or -10 too many, -11 the same name, -12 no such showroom, -13 not renameable. */
  private JSONObject editShowroom(Req r) throws JSONException {
    String name = r.s("name").trim();
    if (!r.p.has("srmId")) {
      List<Store.Showroom> own = st.showroomsOf(r.me.id);
      if (own.size() >= MAX_SHOWROOMS) return new JSONObject().put("msg", -10);
      for (Store.Showroom s : own) if (s.name.equalsIgnoreCase(name)) return new JSONObject().put("msg", -11);
      Store.Showroom s = new Store.Showroom(st.newId("s"), r.me.id, "0", name, st.now());
      s.isShow = r.p.has("isShow") ? r.s("isShow") : "1";
      s.order = own.size();
      st.showrooms.put(s.id, s);
      return new JSONObject().put("msg", 0).put("srmId", s.id);
    }
    Store.Showroom s = st.showrooms.get(r.s("srmId"));
    if (s == null || !s.ownerId.equals(r.me.id)) return new JSONObject().put("msg", -12);
    if (r.p.has("name")) {
      if (!"0".equals(s.type)) return new JSONObject().put("msg", -13);
      for (Store.Showroom o : st.showroomsOf(r.me.id)) if (o != s && o.name.equalsIgnoreCase(name)) return new JSONObject().put("msg", -11);
      s.name = name;
    }
    if (r.p.has("isShow")) s.isShow = r.s("isShow");
    return new JSONObject().put("msg", 0).put("srmId", s.id);
  }

  /** Of the people the viewer follows, those who follow the user. */
  private List<Store.User> followedBy(Store.User viewer, String userId) {
    List<Store.User> out = new ArrayList<>();
    for (Store.User f : st.followingOf(viewer)) if (f.following.containsKey(userId)) out.add(f);
    return out;
  }

  private static boolean sameDay(String day, long time) {
    for (String pattern : new String[] { "yyyyMMdd", "yyyy/MM/dd", "yyyy-MM-dd" }) {
      SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
      if (f.format(time).equals(day)) return true;
    }
    return false;
  }

  // ---- insights

  /**
   * Interactions: the insight records of the user (t 0), of a place or the user's claimed places
   * (t 1) or of a campaign (t 2), counted per i hours from sT to the end of eT (yyyy/MM/dd, in tz).
   */
  private JSONObject insights(Req r) throws JSONException {
    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    f.setTimeZone(TimeZone.getTimeZone(r.p.optString("tz", "UTC")));
    long start, end;
    try {
      start = f.parse(r.s("sT")).getTime();
      end = f.parse(r.s("eT")).getTime() + DAY;
    } catch (ParseException e) {
      return Paths.error(70, "bad dates");
    }
    long step = Math.max(1, r.p.optInt("i", 24)) * 3600 * 1000L;
    int buckets = (int) Math.max(1, Math.min(10000, (end - start + step - 1) / step));
    int type = r.p.optInt("t");
    // which record types feed which series
    Map<String, String[]> series = new LinkedHashMap<>();
    if (type == 0) {
      series.put("fo", new String[] { "1" });
      series.put("v", new String[] { "10" });
      series.put("r", new String[] { "11" });
      series.put("ph", new String[] { "21" });
      series.put("w", new String[] { "22" });
      series.put("e", new String[] { "23" });
      series.put("pe", new String[] { "32", "33", "34", "35" });
    } else {
      series.put("s", new String[] { "100" });
      series.put("gv", new String[] { "110" });
      series.put("gr", new String[] { "111" });
      series.put("gf", new String[] { "120" });
      series.put("p", new String[] { "130" });
      series.put("f", new String[] { "140" });
      series.put("ph", new String[] { "161" });
      series.put("w", new String[] { "162" });
      series.put("pe", new String[] { "151", "152", "153", "154" });
    }
    JSONObject i = new JSONObject();
    for (Map.Entry<String, String[]> e : series.entrySet()) {
      int[] counts = new int[buckets];
      for (Store.Insight x : st.insights) {
        if (x.at < start || x.at >= end || !List.of(e.getValue()).contains(x.type)) continue;
        if (type == 2 ? !x.campaignId.equals(r.s("cmpId")) || !mineCampaign(r, x.campaignId)
            : type == 1 ? !(r.p.has("plcId") ? x.placeId.equals(r.s("plcId")) && r.me.claimed.contains(x.placeId) : r.me.claimed.contains(x.placeId))
            : !x.bizUserId.equals(r.me.id)) continue;
        counts[(int) Math.min(buckets - 1, (x.at - start) / step)]++;
      }
      JSONArray a = new JSONArray();
      for (int c : counts) a.put(c);
      i.put(e.getKey(), new JSONObject().put("count", a));
    }
    return new JSONObject().put("i", i);
  }

  // ---- campaigns and payments

  private Store.Campaign mine(Req r, String id) {
    Store.Campaign c = st.campaigns.get(id);
    return c != null && c.ownerId.equals(r.me.id) ? c : null;
  }

  private boolean mineCampaign(Req r, String id) { return mine(r, id) != null; }

  private List<Store.Campaign> placeCampaigns(Req r, String placeId) {
    List<Store.Campaign> out = new ArrayList<>();
    for (Store.Campaign c : st.campaigns.values()) if (c.ownerId.equals(r.me.id) && placeId.equals(c.cmp.optString("plcId"))) out.add(c);
    return out;
  }

  /** 0 scheduled, 1 active, 2 paused, 3 completed (past its end or out of budget). */
  static int state(Store.Campaign c) {
    if (c.status == 3 || !Store.budgetLeft(c)) return 3;
    JSONObject sche = c.cmp.optJSONObject("sche");
    long now = System.currentTimeMillis();
    if (sche != null) {
      long[] range = Paths.dateRange(sche);
      if (range != null && now >= range[1]) return 3;
      if (range != null && now < range[0]) return 0;
    }
    return c.status == 2 ? 2 : 1;
  }

  /** Campaign.fromJSON. */
  private JSONObject campaign(Store.Campaign c) throws JSONException {
    Store.Place p = st.places.get(c.cmp.optString("plcId"));
    JSONObject bud = c.cmp.optJSONObject("bud");
    JSONObject sche = c.cmp.optJSONObject("sche");
    return new JSONObject().put("id", c.id).put("status", state(c)).put("type", c.cmp.optString("type")).put("name", c.cmp.optString("name"))
        .put("sche", sche == null ? new JSONObject() : sche).put("bud", bud == null ? new JSONObject() : bud)
        .put("spn", new JSONObject().put("avg", c.rewards == 0 ? 0 : c.spend / c.rewards).put("total", c.spend))
        .put("y", c.cmp.optString("y")).put("x", c.cmp.optString("x")).put("r", c.cmp.optInt("r"))
        .put("plcId", c.cmp.optString("plcId")).put("plcName", p == null ? "" : p.name)
        .put("gly", p == null ? "" : String.valueOf(p.lat)).put("glx", p == null ? "" : String.valueOf(p.lng));
  }

  /** CreditCard.fromJSONObject. */
  private static JSONObject card(Store.Card c) throws JSONException {
    return new JSONObject().put("id", c.id).put("b", c.brand).put("y", c.year).put("m", c.month).put("l", c.last4).put("s", true);
  }

  private JSONObject paymentList(Req r) throws JSONException {
    List<Store.Charge> list = new ArrayList<>();
    long due = 0;
    for (Store.Charge ch : r.me.charges) {
      Store.Campaign c = st.campaigns.get(ch.campaignId);
      if (!ch.paid) due += ch.amount;
      if (r.p.has("k") && (c == null || !Paths.contains(c.cmp.optString("name"), r.s("k")))) continue;
      list.add(ch);
    }
    list.sort(Comparator.comparingLong((Store.Charge ch) -> ch.createdAt).reversed());
    Store.Card def = null;
    for (Store.Card c : r.me.cards) if (c.id.equals(r.me.defaultCard)) def = c;
    JSONArray out = new JSONArray();
    for (Store.Charge ch : Paths.page(list, r.offset(), r.size(30))) {
      Store.Campaign c = st.campaigns.get(ch.campaignId);
      JSONArray payments = new JSONArray();
      if (c != null) payments.put(new JSONObject().put("tnsId", ch.id).put("setId", "").put("cmpInf", campaign(c))
          .put("crdInf", def == null ? new JSONObject() : card(def)).put("currency", ch.currency).put("amount", ch.amount)
          .put("cAt", ch.createdAt).put("s", ch.paid ? 1 : 0));
      out.put(new JSONObject().put("tnsId", ch.id).put("cAt", ch.createdAt / 1000).put("currency", ch.currency).put("amount", ch.amount)
          .put("paid", ch.paid).put("payments", payments));
    }
    return new JSONObject().put("p", out)
        .put("t", new JSONObject().put("currency", r.me.currency).put("threshold", due))
        .put("c", new JSONObject().put("currency", r.me.currency).put("credit", 0));
  }

  /**
   * Subscription status: 0 none, 1 on and renewing, 2 cancelled but usable until it expires. A
   * renewing one that expires is paid again with points, or ends; the types that ended are returned.
   */
  static List<String> renewSubscriptions(Store.User u, long now) {
    List<String> ended = new ArrayList<>();
    for (Map.Entry<String, long[]> e : u.subs.entrySet()) {
      long[] sub = e.getValue();
      int cost = SUBSCRIPTION_COST.getOrDefault(e.getKey(), 0);
      while (sub[0] == 1 && sub[2] <= now && u.points >= cost) {
        u.points -= cost;
        sub[2] += 30 * DAY;
      }
      if (sub[0] != 0 && sub[2] <= now) {
        sub[0] = 0;
        ended.add(e.getKey());
      }
    }
    return ended;
  }

  private static JSONObject subscription(Store.User u, String type) throws JSONException {
    long[] sub = u.subs.get(type);
    return new JSONObject().put("type", type).put("status", sub == null ? 0 : sub[0]).put("cost", SUBSCRIPTION_COST.get(type)).put("cardClass", 0)
        .put("cAt", sub == null ? 0 : sub[1]).put("expAt", sub == null ? 0 : sub[2]);
  }
}

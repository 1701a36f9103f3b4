package standin;

/**
 * Test helper: what the store and biz tests need on the server stand-in that no path of it makes
 * (points earned at pop-ins, a place claimed or followed through the geo service, a card saved
 * through the payment processor), put straight into its store.
 */
public final class BizSeed {
  private BizSeed() {}

  /** Points the user earned at a pop-in, with the reward entry that shows them. */
  public static void points(StandInServer server, String userId, long points) {
    Store st = server.store;
    synchronized (st) {
      Store.User u = st.users.get(userId);
      u.points += points;
      u.totalPoints += points;
      u.rewards.add(new Store.Reward(st.newId("w"), "popin", "", "", "", st.now(), points, st.now(), "", ""));
    }
  }

  /** An outfit given to the user (a gift reward), which the user's next status reminds of. */
  public static void giftOutfit(StandInServer server, String userId, String itemId) {
    Store st = server.store;
    synchronized (st) {
      Store.User u = st.users.get(userId);
      u.ownedFits.add(itemId);
      u.rewards.add(new Store.Reward(st.newId("w"), "gift", "", "", "", 0, 0, st.now(), "avatarFit", itemId));
    }
  }

  /** Sets the points the user has to spend. */
  public static void setPoints(StandInServer server, String userId, long points) {
    Store st = server.store;
    synchronized (st) {
      st.users.get(userId).points = points;
    }
  }

  /** The user's points as the server holds them. */
  public static long pointsOf(StandInServer server, String userId) {
    Store st = server.store;
    synchronized (st) {
      return st.users.get(userId).points;
    }
  }

  /** A named place claimed by the user, which makes the user a business. */
  public static void claim(StandInServer server, String userId, String placeId, String name, double lat, double lng) {
    Store st = server.store;
    synchronized (st) {
      Store.Place p = st.place(placeId, lat, lng);
      p.name = name;
      p.claimedBy = userId;
      st.users.get(userId).claimed.add(placeId);
    }
  }

  /** A named place that the user follows. */
  public static void followPlace(StandInServer server, String userId, String placeId, String name, double lat, double lng) {
    Store st = server.store;
    synchronized (st) {
      st.place(placeId, lat, lng).name = name;
      st.users.get(userId).places.put(placeId, st.now());
    }
  }

  /** A default card of the user. */
  public static void card(StandInServer server, String userId, String last4) {
    Store st = server.store;
    synchronized (st) {
      Store.User u = st.users.get(userId);
      Store.Card c = new Store.Card(st.newId("card"), "Visa", last4, 2099, 12);
      u.cards.add(c);
      u.defaultCard = c.id;
    }
  }

  /** A view of the business's place by another user, as insight/a_rcd records it. */
  public static void placeView(StandInServer server, String bizUserId, String placeId, String viewerId) {
    Store st = server.store;
    synchronized (st) {
      st.insights.add(new Store.Insight(bizUserId, "110", "", placeId, "", viewerId, System.currentTimeMillis()));
    }
  }

  /** What the business owes for a campaign's visits, unpaid; returns the charge's id. */
  public static String charge(StandInServer server, String userId, String campaignId, long cents) {
    Store st = server.store;
    synchronized (st) {
      Store.User u = st.users.get(userId);
      Store.Charge ch = new Store.Charge(st.newId("tns"), campaignId, "USD", st.now());
      ch.amount = cents;
      u.charges.add(ch);
      return ch.id;
    }
  }

  /** Whether the server still has the post. */
  public static boolean hasPost(StandInServer server, String postId) {
    Store st = server.store;
    synchronized (st) {
      return st.posts.containsKey(postId);
    }
  }

  /** The user's claims given up, so the user is no business for the tests that follow. */
  public static void unclaimAll(StandInServer server, String userId) {
    Store st = server.store;
    synchronized (st) {
      Store.User u = st.users.get(userId);
      for (String id : u.claimed) st.place(id, 0, 0).claimedBy = "";
      u.claimed.clear();
    }
  }
}

package standin;

/**
 * Test helper: content of other users on the server stand-in (users, places, their posts and
 * collections), put straight into its store, as those users' own uploads would leave it.
 */
public final class Seed {
  private Seed() {}

  /** A user with this uid; returns the user's id. */
  public static String user(StandInServer server, String uid) {
    return user(server, server.store.newId("u"), uid);
  }

  /** A user with this id (one that a link names) and uid; returns the id. */
  public static String user(StandInServer server, String id, String uid) {
    Store st = server.store;
    synchronized (st) {
      Store.User u = new Store.User(id);
      u.uid = u.name = uid;
      u.uidSet = u.passwordSet = true;
      u.createdAt = st.now();
      st.users.put(u.id, u);
      return u.id;
    }
  }

  /** Gives the user a phone number, as the profile's phone setting does. */
  public static void phone(StandInServer server, String userId, String phone) {
    synchronized (server.store) {
      server.store.users.get(userId).phone = phone;
    }
  }

  /** Gives the user an about-me text, as the profile's settings do. */
  public static void about(StandInServer server, String userId, String about) {
    synchronized (server.store) {
      server.store.users.get(userId).about = about;
    }
  }

  /** The Facebook id the server holds for the user. */
  public static String facebookId(StandInServer server, String userId) {
    synchronized (server.store) {
      return server.store.users.get(userId).fbId;
    }
  }

  /** A post of the user at a named place (made if new), with its hashtags; returns the post id. */
  public static String post(StandInServer server, String userId, String placeId, String placeName, double lat, double lng, String... tags) {
    return post(server, server.store.newId("p"), userId, placeId, placeName, lat, lng, tags);
  }

  /** The same with this post id (one that a link names). */
  public static String post(StandInServer server, String id, String userId, String placeId, String placeName, double lat, double lng, String... tags) {
    Store st = server.store;
    synchronized (st) {
      Store.Place place = st.place(placeId, lat, lng);
      place.name = placeName;
      Store.Post p = new Store.Post(id, userId, st.now());
      p.placeId = placeId;
      p.lat = lat;
      p.lng = lng;
      p.tags = new java.util.ArrayList<>(java.util.Arrays.asList(tags));
      st.posts.put(p.id, p);
      return p.id;
    }
  }

  /** The thumbnail that publishing the post uploads (bucket pst, stk/<id>_n.jpg): a solid square. */
  public static void thumbnail(StandInServer server, String postId, int rgb) {
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) image.setRGB(x, y, rgb);
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    try {
      javax.imageio.ImageIO.write(image, "jpg", out);
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
    server.putFile("pst", "stk/" + postId + "_n.jpg", out.toByteArray(), "image/jpeg");
  }

  /** A collection of the user holding these posts; returns its id. */
  public static String collection(StandInServer server, String userId, String name, String... postIds) {
    Store st = server.store;
    synchronized (st) {
      Store.Showroom s = new Store.Showroom(st.newId("s"), userId, "0", name, st.now());
      for (String id : postIds) s.posts.put(id, st.now());
      st.showrooms.put(s.id, s);
      return s.id;
    }
  }

  /** Whether the user with this id has saved the collection. */
  public static boolean saved(StandInServer server, String userId, String collectionId) {
    Store st = server.store;
    synchronized (st) {
      return st.showrooms.get(collectionId).savedBy.containsKey(userId);
    }
  }

  /** A charge of the user that went unpaid (a failed card payment). */
  public static void unpaidCharge(StandInServer server, String userId, long amount) {
    Store st = server.store;
    synchronized (st) {
      Store.Charge c = new Store.Charge(st.newId("c"), "", "USD", st.now());
      c.amount = amount;
      st.users.get(userId).charges.add(c);
    }
  }

  /** An activity-feed event of the category about a place (35: the place is hot right now), as the server sends it to the user. */
  public static void placeEvent(StandInServer server, String userId, String category, String placeId, String placeName) {
    Store st = server.store;
    synchronized (st) {
      st.notify(userId, new Store.Event(category, st.now(), "", "", placeName, "", placeId, "", 0));
    }
  }

  /** A text message from one user to another, as the sender's chat would send it. */
  public static void message(StandInServer server, String fromId, String toId, String text) {
    Store st = server.store;
    synchronized (st) {
      st.messages.add(new Store.Message(fromId, toId, 0, text, st.now()));
    }
  }
}

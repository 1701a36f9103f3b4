package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: reads what the server stand-in's store holds after the app's requests (posts,
 * likes, follows, reports), and sets a post's fields as its owner's upload would.
 */
public final class StoreView {
  private StoreView() {}

  /** The post as the server answers it (desc, "count": likes, replies, views), or null once deleted. */
  public static JSONObject post(StandInServer server, String postId) {
    Store st = server.store;
    synchronized (st) {
      Store.Post p = st.posts.get(postId);
      try {
        return p == null ? null : st.feed(p, null);
      } catch (JSONException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** Gives the post a caption, as its upload would have. */
  public static void describe(StandInServer server, String postId, String desc) {
    Store st = server.store;
    synchronized (st) {
      st.posts.get(postId).desc = desc;
    }
  }

  /** Whether the user with this id likes the post. */
  public static boolean likes(StandInServer server, String userId, String postId) {
    Store st = server.store;
    synchronized (st) {
      return st.posts.get(postId).likes.containsKey(userId);
    }
  }

  /** Whether the user with this id follows the other. */
  public static boolean follows(StandInServer server, String userId, String otherId) {
    Store st = server.store;
    synchronized (st) {
      return st.users.get(userId).following.containsKey(otherId);
    }
  }

  /** Whether the collection holds the post. */
  public static boolean collected(StandInServer server, String collectionId, String postId) {
    Store st = server.store;
    synchronized (st) {
      return st.showrooms.get(collectionId).posts.containsKey(postId);
    }
  }

  /** The reports the server received, as their requests carried them. */
  public static List<JSONObject> reports(StandInServer server) {
    Store st = server.store;
    synchronized (st) {
      return new ArrayList<>(st.reports);
    }
  }
}

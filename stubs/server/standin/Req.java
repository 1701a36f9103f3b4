/*
 * One request to the server stand-in (see StandInServer): the decrypted JSON parameters, the query
 * of the URL (paging: size, start, end, offset) and the signed-in user.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Req {
  final String path;
  final JSONObject p;
  final Map<String, String> q;
  final Store.User me;
  final boolean signed;

  Req(String path, JSONObject p, Map<String, String> q, Store.User me, boolean signed) {
    this.path = path;
    this.p = p;
    this.q = q;
    this.me = me;
    this.signed = signed;
  }

  String s(String key) { return p.optString(key); }

  List<String> list(String key) {
    List<String> out = new ArrayList<>();
    JSONArray a = p.optJSONArray(key);
    if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
    return out;
  }

  int size(int def) {
    try { return Math.max(1, Integer.parseInt(q.getOrDefault("size", String.valueOf(def)))); } catch (NumberFormatException e) { return def; }
  }

  /** An offset page: "offset" or a numeric "start". */
  int offset() {
    String v = q.containsKey("offset") ? q.get("offset") : q.get("start");
    try { return v == null ? 0 : Math.max(0, Integer.parseInt(v)); } catch (NumberFormatException e) { return 0; }
  }

  /** The position the app sends under "g" ([latitude, longitude] as text), or null. */
  double[] at() {
    JSONArray g = p.optJSONArray("g");
    if (g == null || g.length() < 2) return null;
    try { return new double[] { Double.parseDouble(g.optString(0)), Double.parseDouble(g.optString(1)) }; } catch (NumberFormatException e) { return null; }
  }

  /**
   * Map bounds as LocationUtils.boundsToJson writes them (four coordinates as text, one corner's
   * latitude and longitude, then the other's), as {south, west, north, east}; null when absent.
   */
  double[] bounds(String key) {
    JSONArray v = p.optJSONArray(key);
    if (v == null || v.length() < 4) return null;
    try {
      double lat1 = Double.parseDouble(v.optString(0)), lng1 = Double.parseDouble(v.optString(1));
      double lat2 = Double.parseDouble(v.optString(2)), lng2 = Double.parseDouble(v.optString(3));
      return new double[] { Math.min(lat1, lat2), Math.min(lng1, lng2), Math.max(lat1, lat2), Math.max(lng1, lng2) };
    } catch (NumberFormatException e) {
      return null;
    }
  }

  static boolean inside(double[] b, double lat, double lng) {
    return b == null || (lat >= b[0] && lat <= b[2] && lng >= b[1] && lng <= b[3]);
  }
}

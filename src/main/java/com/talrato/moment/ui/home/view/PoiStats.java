/*
 * Builds a text summary of points of interest counted by place type and shows it in a draggable
 * overlay on a fragment's root view. format tallies the first list into one map and the other two
 * lists into a shared second map. It sums each map, sorts both by count in descending order, and
 * writes the zoom, the tile level and one line per type with its share of the total. show looks up
 * the overlay by id and creates it only when absent, so repeated calls reuse one view and just
 * replace its text.
 */
package com.talrato.moment.ui.home.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.map.BaseMapPage;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PoiStats {
  private static final String TAG = "a";

  /**
   * pois1 and pois2 feed the same map, so a type found in both lists gets one combined count. An
   * empty list leaves its map empty, so its loop below prints no lines and never divides by a zero
   * sum.
   */
  public static String format(BaseMapPage mapPage, List<PointOfInterest> avatarPois, List<PointOfInterest> pois1, List<PointOfInterest> pois2) {
    Map<String, Integer> avatar = Maps.newHashMap();
    Stream.fromList(avatarPois).forEach((p) -> countAvatarType(avatar, p));

    Map<String, Integer> pin = Maps.newHashMap();
    Stream.fromList(pois1).forEach((p) -> countPoiType(pin, p));
    Stream.fromList(pois2).forEach((p) -> countPoiTypeAlt(pin, p));

    int avatarSum = 0;
    // Each point adds exactly 1 to its type, so avatarSum ends equal to the size of avatarPois,
    // and poiSum to the sizes of pois1 and pois2 added together.
    for (int d : avatar.values()) avatarSum += d;

    int poiSum = 0;
    for (int d : pin.values()) poiSum += d;

    // sort them in decreasing order
    Map<String, Integer> sortedAvatar = CommonUtils.sortMap(avatar, (a, b) -> compareAvatarCount(a, b));
    // Both comparators pass b before a, giving the highest count first; the loops below walk the
    // returned maps in whatever order sortMap keeps.
    Map<String, Integer> sortedPin = CommonUtils.sortMap(pin, (a, b) -> comparePoiCount(a, b));

    StringBuilder sb = new StringBuilder();
    // The camera zoom is a float; the tile level follows it in parentheses.
    sb.append("level: ").append(mapPage.getMap().getCameraPosition().zoom).append(" (").append(mapPage.mapTile.level).append(")").append("\n");

    sb.append("(AVATAR)").append(avatarSum).append("\n");
    sb.append("total: ").append(avatarSum).append("\n\n");
    for (String k : sortedAvatar.keySet()) {
      int n = sortedAvatar.get(k);
      // Locale.ENGLISH keeps the decimal point a dot, and the percent sign is appended outside the
      // format string so it needs no escaping; for example n = 3 and avatarSum = 12 give "type: 3
      // (25.0%)".
      sb.append(String.format(Locale.ENGLISH, "%s: %d (%.1f", k, n, (n * 100.f / avatarSum))).append("%)\n");
    }
    sb.append("\n");
    sb.append("(POI)").append(poiSum).append("\n");
    sb.append("total: ").append(poiSum).append("\n\n");
    for (String k : sortedPin.keySet()) {
      int n = sortedPin.get(k);
      sb.append(String.format(Locale.ENGLISH, "%s: %d (%.1f", k, n, (n * 100.f / poiSum))).append("%)\n");
    }
    return sb.toString();
  }

  /**
   * Counts are keyed by poi.place.pType, so poi.place must not be null; a null pType is counted
   * under the null key, which HashMap allows.
   */
  private static void countAvatarType(Map<String, Integer> result, PointOfInterest poi) {
    int total = 0;
    if (result.containsKey(poi.place.pType)) total = result.get(poi.place.pType);
    result.put(poi.place.pType, total + 1);
  }

  private static void countPoiType(Map<String, Integer> result, PointOfInterest poi) {
    int total = 0;
    if (result.containsKey(poi.place.pType)) total = result.get(poi.place.pType);
    result.put(poi.place.pType, total + 1);
  }

  private static void countPoiTypeAlt(Map<String, Integer> result, PointOfInterest poi) {
    int total = 0;
    if (result.containsKey(poi.place.pType)) total = result.get(poi.place.pType);
    result.put(poi.place.pType, total + 1);
  }

  /**
   * The arguments are swapped in Integer.compare so that larger counts sort first.
   */
  private static int compareAvatarCount(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
    return Integer.compare(b.getValue(), a.getValue());
  }

  private static int comparePoiCount(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
    return Integer.compare(b.getValue(), a.getValue());
  }

  @SuppressLint("ClickableViewAccessibility")
  public static void show(LayerFragment container, String info) {
    // The id lookup is what limits creation to the first call; later calls skip the whole setup
    // block.
    TextView debugView = (TextView) container.findView(R.id.debug_message_view);
    if (debugView == null) {
      debugView = new TextView(container.getContext());
      debugView.setId(R.id.debug_message_view);
      debugView.setTextSize(9);
      debugView.setTextColor(Color.WHITE);
      debugView.setBackgroundColor(Color.parseColor("#a0808080"));
      debugView.setPadding(ViewUtils.dpToPixels(4), ViewUtils.dpToPixels(4), ViewUtils.dpToPixels(4), ViewUtils.dpToPixels(4));
      // ScrollingMovementMethod lets text longer than the view scroll inside it.
      debugView.setMovementMethod(ScrollingMovementMethod.getInstance());
      // The listener drags the view by shifting its margins by the finger's travel since touch
      // down. Raw screen coordinates are used so the offset does not change as the view itself
      // moves; for example, a down at raw x 100 with a left margin of 10, followed by a move to
      // raw x 130, sets the left margin to 40.
      debugView.setOnTouchListener(new View.OnTouchListener() {
        float downRawX;
        float downRawY;
        // These are the view's margins at touch down
        int downLeftMargin;
        int downTopMargin;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          // The cast holds because the view is added with RelativeLayout.LayoutParams, which
          // extend MarginLayoutParams.
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
              view.getLayoutParams();
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              downLeftMargin = params.leftMargin;
              downTopMargin = params.topMargin;
              downRawX = event.getRawX();
              downRawY = event.getRawY();
              break;
            case MotionEvent.ACTION_MOVE:
              int offsetX = (int) (event.getRawX() - downRawX);
              int offsetY = (int) (event.getRawY() - downRawY);
              params.leftMargin = downLeftMargin + offsetX;
              params.topMargin = downTopMargin + offsetY;
              view.setLayoutParams(params);
              break;
          }
          // Returning false leaves the event unconsumed, so the view's own touch handling,
          // including text scrolling, still receives it.
          return false;
        }
      });
      RelativeLayout.LayoutParams debugViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      debugViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.story_picker);
      container.getRootView().addView(debugView, debugViewLayoutParams);
    }
    debugView.setText(info);
  }
}

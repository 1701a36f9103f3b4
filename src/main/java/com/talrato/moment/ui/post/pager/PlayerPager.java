/*
 * Process-wide singleton built eagerly with the application context. It holds two VideoPlayer
 * instances used in rotation, and position names the current one. moveForward and moveBackward
 * stop and reset the current player before stepping with wraparound. getNextPlayer peeks at the
 * following player without moving. page is only stored and logged. reset clears every player's
 * surface and returns to position 0.
 */
package com.talrato.moment.ui.post.pager;

import android.content.Context;
import android.view.Surface;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.Logger;
import com.google.common.collect.Lists;

import java.util.List;

public class PlayerPager {

  public static final String TAG = "c";

  private static final PlayerPager INSTANCE = new PlayerPager(ApplicationLoader.appContext, 2);
  private final List<VideoPlayer> players = Lists.newArrayList();
  private int page, position;

  private PlayerPager(Context context, int size) {
    for (int i = 0; i < size; ++i)
      players.add(new VideoPlayer(context, i));
  }

  public static PlayerPager getInstance() {
    return INSTANCE;
  }

  public int getPosition() {
    return position;
  }

  public void setPage(int page) {
    Logger.debugWithTag(TAG, "PostPage", "focus: " + page);
    this.page = page;
  }

  public int getPage() {
    return page;
  }

  public int indexOfPlayer(VideoPlayer player) {
    return players.indexOf(player);
  }

  public int moveForward() {
    // Example: with position 1 and two players, next is 2, which wraps to 0. The old player is
    // stopped and reset before position changes, and the new index is returned.
    int next = position + 1;
    if (next >= players.size()) next = 0;
    Logger.debugWithTag(TAG, "PostPage", "forward { page: " + page + ", position: " + next + " }");

    VideoPlayer l = players.get(position);
    l.stop();
    l.reset();
    position = next;
    return next;
  }

  public int moveBackward() {
    // Position 0 steps to -1, which wraps to the last index, 1.
    int next = position - 1;
    if (next < 0) next = players.size() - 1;
    Logger.debugWithTag(TAG, "PostPage", "backward { page: " + page + ", position: " + next + " }");

    VideoPlayer l = players.get(position);
    l.stop();
    l.reset();
    position = next;
    return next;
  }

  public VideoPlayer getCurrentPlayer() {
    return players.get(position);
  }

  public VideoPlayer getNextPlayer() {
    // This is the same index that moveForward would move to; with two players it is always the
    // other player.
    int next = (position + 1) % players.size();
    Logger.debugWithTag(TAG, "PostPage", "getNextPlayer { page: " + page + ", position: " + next + " }");

    return players.get(next);
  }

  public void reset() {
    Logger.debugWithTag(TAG, "PostPage", "reset { page: " + page + " }");
    for (VideoPlayer p : players) {
      // Each player's surface is detached before it is stopped and reset.
      p.setSurface((Surface) null);
      p.stop();
      p.reset();
      Logger.debugWithTag(TAG, "PostPage", "reset> " + p.getDataSource());
    }
    
    position = 0;
  }
}

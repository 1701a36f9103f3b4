package com.talrato.moment.service.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the older home page offers recommended friends (RecommendFriendsPage): once on the
 * device, so true the first time it is asked.
 */
public class FriendRecommender {
  private final SharedPreferences prefs;

  FriendRecommender(Context context) {
    prefs = context.getSharedPreferences("friend_recommender", Context.MODE_PRIVATE);
  }

  public boolean isEnabled() {
    if (prefs.getBoolean("offered", false)) return false;
    prefs.edit().putBoolean("offered", true).apply();
    return true;
  }
}

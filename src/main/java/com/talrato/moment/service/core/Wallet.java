package com.talrato.moment.service.core;

import android.content.Intent;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.UserSession;

/**
 * The user's points as the older market shows them (UserSession's coins): points that the server
 * has granted are added, and the pages that show the balance hear of it.
 */
public class Wallet {

  public void addCoins(long coins) {
    UserSession.coins += coins;
    UserSession.credits = UserSession.coins;
    LocalBroadcasts.sendLocal(ApplicationLoader.appContext, new Intent("com.talrato.moment.UpdateUserCredits").putExtra("data", UserSession.coins));
  }
}

package com.talrato.moment.auth;

import android.content.Context;
import android.content.Intent;

import com.facebook.login.LoginManager;

/**
 * A sign-in and sharing service that the social auth manager offers (Facebook's, FacebookAuth).
 * The provider works in the manager's activity and shares the manager's post.
 */
public abstract class AuthProvider {
  private final SocialAuthManager manager;

  protected AuthProvider(SocialAuthManager manager) {
    this.manager = manager;
  }

  public SocialAuthManager getManager() {
    return manager;
  }

  public Context getContext() {
    return manager.getActivity();
  }

  /** Takes the result of an activity that the provider started; true when it was handled. */
  public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

  /** Signs out of the service (Facebook's session, the one service the older app offered). */
  public void logOut() {
    LoginManager.getInstance().logOut();
  }
}

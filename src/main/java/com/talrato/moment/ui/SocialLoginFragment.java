/*
 * Hosts a SocialAuthManager inside a fragment with no view, so Facebook login and invites run tied
 * to a fragment's lifecycle and activity results. attachTo and getOrAttach add the fragment to an
 * activity under TAG. Lifecycle callbacks forward to the manager's Facebook auth: init on view
 * creation, activate on resume, deactivate on pause, the outgoing bundle on save, and results on
 * activity result. The chained setters configure feed, title, subtitle and url on the manager
 * before login or inviteFriends is called.
 */
package com.talrato.moment.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.auth.FacebookAuth;
import com.talrato.moment.auth.SocialAuthManager;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.util.FragmentHelper;

public class SocialLoginFragment extends Fragment {
  /**
   * TAG is both the transaction tag in attachTo and the lookup key in getOrAttach.
   */
  public final static String TAG = SocialLoginFragment.class.getSimpleName();

  /**
   * Every setter and action dereferences mAuth, so it must be set first, either by attachTo or by
   * onCreateView.
   */
  private SocialAuthManager mAuth;

  private boolean mShowDialog;

  /**
   * mAuth is created here unless attachTo already created it.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (mAuth == null) mAuth = new SocialAuthManager(getActivity());
    mAuth.getFacebookAuth().init(this, savedInstanceState);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onResume() {
    super.onResume();
    mAuth.getFacebookAuth().activateApp();
  }

  @Override public void onPause() {
    super.onPause();
    mAuth.getFacebookAuth().deactivateApp();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are forwarded to the manager after the framework's own handling.
    mAuth.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Passes the outgoing bundle to the Facebook auth's restoreState while state is being saved.
    mAuth.getFacebookAuth().restoreState(outState);
  }

  public SocialLoginFragment setFeed(Feed feed) {
    mAuth.setFeed(feed);
    return this;
  }

  public SocialAuthManager getAuth() {
    return mAuth;
  }

  public SocialLoginFragment setTitle(String title) {
    mAuth.setTitle(title);
    return this;
  }

  public SocialLoginFragment setSubtitle(String subtitle) {
    mAuth.setSubtitle(subtitle);
    return this;
  }

  public SocialLoginFragment setUrl(String url) {
    mAuth.setUrl(url);
    return this;
  }

  public void logOut() {
    mAuth.getProvider().logOut();
  }

  public void login(FacebookAuth.Action action, boolean showDialog) {
    mShowDialog = showDialog;
    // The action is set before login so the login call sees it; the fragment itself is passed as
    // the login host.
    mAuth.getFacebookAuth().setAction(action);

    mAuth.getFacebookAuth().login(this);
  }

  public void inviteFriends() {
    mAuth.getFacebookAuth().inviteFriends();
  }

  // Local helper ==============================================================
  //
  public static SocialLoginFragment attachTo(FragmentActivity activity) {
    SocialLoginFragment f = new SocialLoginFragment();
    // commit() is asynchronous. The returned fragment is not attached yet, so mAuth is created here.
    f.mAuth = new SocialAuthManager(activity);
    // The fragment is added without a container, so it adds no view, and TAG lets getOrAttach find
    // it later.
    activity.getSupportFragmentManager().beginTransaction().add(f, TAG).commit();
    return f;
  }

  public static SocialLoginFragment getOrAttach(FragmentActivity activity) {
    SocialLoginFragment f = (SocialLoginFragment) FragmentHelper.findByTag(activity, TAG);
    // Reuses the fragment already registered under TAG when one is found; otherwise a new one is
    // attached.
    return f == null ? attachTo(activity) : f;
  }

}

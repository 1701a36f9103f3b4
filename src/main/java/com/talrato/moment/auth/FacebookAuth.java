/*
 * Connects the app to Facebook login, link sharing, friend listing, app invites and video upload.
 * A caller picks an Action with setAction, which fixes the permissions and login type it needs;
 * login or ensureLoggedIn then either asks LoginManager for the missing permissions or runs the
 * pending action at once. Login, share and invite results all arrive through the one
 * CallbackManager made in init, so the host must forward onActivityResult to it. A successful
 * login re-enters ensureLoggedIn, so the pending action runs once permissions are granted, and
 * handlePendingAction clears the action before running it so it runs once.
 */
package com.talrato.moment.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.LoginAuthorizationType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.talrato.moment.R;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.BundleBuilder;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.rest.api.FriendRecommendApi;
import com.talrato.moment.rest.callback.ApiCallback;
import com.talrato.moment.rest.enums.NotificationType;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth extends AuthProvider {

  /**
   * The work to run once the needed permissions are held; NONE means nothing is pending.
   */
  public static enum Action {
    NONE,
    UPLOAD_VIDEO,
    POST_STATUS,
    SHARE_DIALOG,
    REQUEST_FRIEND,
  }

  private Action action = Action.NONE;
  private List<String> permissions = new ArrayList<>();
  
  /**
   * Sets the action together with authorizationType and permissions, which ensureLoggedIn and
   * hasPermissions read. authorizationType stays null until this is first called. Share, post and
   * upload ask for publish login with publishPermissions; friend requests ask for read login with
   * user_friends; NONE asks for public_profile.
   */
  public void setAction(Action action) {
    this.action = action;
    switch (this.action) {
      case SHARE_DIALOG:
      case POST_STATUS:
      case UPLOAD_VIDEO:
        authorizationType = LoginAuthorizationType.PUBLISH;
        permissions = publishPermissions;
        break;
      case REQUEST_FRIEND:
        authorizationType = LoginAuthorizationType.READ;
        permissions = readPermissions;
        break;
      default:
        authorizationType = LoginAuthorizationType.READ;
        permissions = publicProfilePermissions;
        break;
    }
  }

  /**
   * Left empty, so for publish actions hasPermissions is true for any current token and no publish
   * login is requested.
   */
  public final static List<String> publishPermissions = new ArrayList<String>();

  public final static List<String> readPermissions = Collections.singletonList("user_friends");

  public final static List<String> publicProfilePermissions = Collections.singletonList("public_profile");

  private LoginManager loginManager;
  private LoginAuthorizationType authorizationType;
  private CallbackManager callbackManager;
  private ShareDialog shareDialog;
  private AppInviteDialog appInviteDialog;
  private Fragment fragment;
  private ResultCallback<Boolean> shareStatusCallback;
  private boolean canShareLink;
  private ResultCallback<List<String>> friendsCallback;

  FacebookAuth(SocialAuthManager manager) {
    super(manager);
  }

  public void activateApp() {
    AppEventsLogger.activateApp(getContext());
  }
  
  public void deactivateApp() {
    AppEventsLogger.deactivateApp(getContext());
  }

  public void setFriendsCallback(ResultCallback<List<String>> callback) {
    this.friendsCallback = callback;
  }

  public void restoreState(Bundle savedInstanceState) {
  }

  /**
   * Hands every result to the callback manager and always reports it as handled. init must have
   * run first, or callbackManager is still null.
   */
  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    callbackManager.onActivityResult(requestCode, resultCode, data);
    return true;
  }

  /**
   * Registers the login, share and invite callbacks on one manager, so a single onActivityResult
   * feeds all three. Whether the share dialog can show links is checked once here and cached in
   * canShareLink. savedInstanceState is not read.
   */
  public void init(Fragment f, Bundle savedInstanceState) {
    this.callbackManager = CallbackManager.Factory.create();
    loginManager = LoginManager.getInstance();
    loginManager.registerCallback(callbackManager, loginCallback);
    shareDialog = new ShareDialog(f);
    shareDialog.registerCallback(callbackManager, shareCallback);
    appInviteDialog = new AppInviteDialog(f);
    appInviteDialog.registerCallback(callbackManager, inviteCallback);
    canShareLink = ShareDialog.canShow(ShareLinkContent.class);
  }

  /**
   * Does nothing when the device is offline. With both a token and a profile it goes straight to
   * the pending action. Otherwise it logs in with public_profile only, and loginCallback then asks
   * for any further permissions.
   */
  public void login(Fragment fragment) {
    this.fragment = fragment;
    
    final Activity activity = (Activity)getContext();
    if (NetworkUtils.isConnected(activity)) {
      AccessToken token = AccessToken.getCurrentAccessToken();
      boolean logged = token != null;

      Profile profile = Profile.getCurrentProfile();
      boolean hasProfile = profile != null;
      
      if (logged && hasProfile) {
        ensureLoggedIn(true, true); // already logged in
      } else {
        loginManager.logInWithReadPermissions(this.fragment, publicProfilePermissions);
      }
    }
  }

  /**
   * With permissions missing, it starts a login of the kind set by setAction and returns; the
   * action then runs from loginCallback. With them held, it runs the pending action only if
   * handlePending is true. notifyUpload is passed on, and it only decides whether the upload
   * notification is shown.
   */
  public void ensureLoggedIn(boolean handlePending, boolean notifyUpload) {
    try {
      if (!hasPermissions()) {
        switch (authorizationType) {
          case PUBLISH:
            loginManager.logInWithPublishPermissions(fragment, permissions);
            break;
          case READ:
            loginManager.logInWithReadPermissions(fragment, permissions);
            break;
        }
      } else {
        if (handlePending) {
          handlePendingAction(notifyUpload);
        }
      }
    } catch (UnsupportedOperationException e) {
      FileLog.logError(e);
    }
  }

  public void inviteFriends() {
    if (AppInviteDialog.canShow()) {
      AppInviteContent appInviteContent = new AppInviteContent.Builder()
          .setApplinkUrl("https://fb.me/APP_LINK_ID")
          .build();
      appInviteDialog.show(appInviteContent);
    }
  }

  /**
   * The action is copied and reset to NONE before dispatch, so a second call, such as the one from
   * loginCallback after a login, finds nothing left to run.
   */
  public void handlePendingAction(boolean notifyUpload) {
    final AccessToken accessToken = AccessToken.getCurrentAccessToken();

    Profile profile = Profile.getCurrentProfile();

    Action previousAction = action;
    action = Action.NONE;

    switch (previousAction) {
      case SHARE_DIALOG:
        String shareTitle = getManager().getTitle();
        String shareDescription = getContext().getResources().getString(R.string.talrato_by, getManager().getPost().source.user.name);
        ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(shareTitle)
                            .setContentDescription(shareDescription)
                            .setImageUrl(Uri.parse(getManager().getImageUrl()))
                            .setContentUrl(Uri.parse(getManager().getContentUrl()))
                            .build();
        // Prefers the share dialog. Without it, the content is posted through ShareApi only when
        // there is a profile and the permissions are held; otherwise nothing is shared and no
        // callback fires.
        if (canShareLink) {
          shareDialog.show(content);
        } else if (profile != null && hasPermissions()) {
          ShareApi.share(content, shareCallback);
        }
        break ;
      case UPLOAD_VIDEO:
        LoadingDialog.hide();
        // upload to Facebook
        if (notifyUpload) getManager().showNotification(getContext(), NotificationType.UPLOAD_FACEBOOK);
        // The upload runs on its own thread. Title and message are URL-encoded as UTF-8, and the
        // talrato_url string is appended after the description without encoding.
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              String title = URLEncoder.encode(getContext().getResources().getString(R.string.upload_video_title), "UTF-8");
              // URLEncoder turns spaces into '+' and escapes the newline and '!', so " \nWatch
              // More Clipsy! " becomes "+%0AWatch+More+Clipsy%21+".
              String msg = URLEncoder.encode(getManager().getTitle() + " \nWatch More Clipsy! ", "UTF-8");
              String url = getContext().getString(R.string.talrato_url);
              // A null token is written into the query as the text "null".
              String path = "https://graph-video.facebook.com/me/videos?title=" + title + "&description=" + msg + url
                  + "&access_token=" + (accessToken != null ? accessToken.getToken() : null);
              uploadVideo(path, new File(getManager().getVideoPath()));
            } catch (UnsupportedEncodingException e) {
              FileLog.logError(e);
            }
          }
        }).start();
        break ;
      case REQUEST_FRIEND:
        GraphRequest.GraphJSONArrayCallback callback = new GraphRequest.GraphJSONArrayCallback() {
          @Override public void onCompleted(JSONArray object, GraphResponse response) {
            // A failed request gives a null array. The response is logged, and friendsCallback is
            // not called.
            if (object == null) {
              Logger2.debug("GraphJSONArrayCallback", String.valueOf(response));
              return;
            }
            Logger2.debug("GraphJSONArrayCallback", object.toString());

            // parse graph response
            try {
              // Collects the "id" of each entry in order. A JSONException on any entry drops the
              // whole list, and the callback is not called.
              List<String> ids = new ArrayList<>();
              int len = object.length();
              for (int i = 0; i < len; i++) {
                JSONObject user = object.getJSONObject(i);
                ids.add(user.getString("id"));
              }
              if (friendsCallback != null) friendsCallback.onResult(ids);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        };

        // Asks for at most 100 friends. Only this one response is read, and no further pages are
        // requested.
        Bundle params2 = BundleBuilder.create().put("limit", "100").build();

        GraphRequest friendRequest = GraphRequest.newMyFriendsRequest(
          AccessToken.getCurrentAccessToken(), callback
        );
        friendRequest.setParameters(params2);
        friendRequest.executeAsync();
        break;
      default:
        break;
    }
  }

  /**
   * On success it first runs ensureLoggedIn, which may start a second login for more permissions,
   * then sends the user's Facebook id to the server. The server's result is ignored.
   */
  private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

    @Override public void onSuccess(LoginResult loginResult) {
      ensureLoggedIn(true, true);
      // After a successful login the current token is set, so its user id is read from it
      // directly.
      FriendRecommendApi.sendFacebookId(AccessToken.getCurrentAccessToken().getUserId()).execute(new ApiCallback() {
        @Override public void onSuccess() {}
        @Override public void onFailure() {}
      });
    }

    @Override
    public void onCancel() {
      ToastHelper.show(getContext(), R.string.facebook_login_failed);
      LoadingDialog.hide();
    }

    @Override
    public void onError(FacebookException e) {
      FileLog.logError(e);
      ToastHelper.show(getContext(), R.string.facebook_login_failed);
      LoadingDialog.hide();
      // An authorization error logs the user out, so the next login starts without the stale
      // session.
      if (e instanceof FacebookAuthorizationException) {
        loginManager.logOut();
      }
    }
  };

  /**
   * Shows a toast on cancel or error, and reports the outcome to shareStatusCallback when one is
   * set.
   */
  private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
    @Override
    public void onCancel() {
      ToastHelper.show(getContext(), R.string.facebook_share_failed);
      if (shareStatusCallback != null) {
        shareStatusCallback.onResult(false);
      }
    }

    @Override
    public void onError(FacebookException error) {
      FileLog.logError(error);
      ToastHelper.show(getContext(), R.string.facebook_share_failed);
      if (shareStatusCallback != null) {
        shareStatusCallback.onResult(false);
      }
    }

    @Override
    public void onSuccess(Sharer.Result result) {
      if (shareStatusCallback != null) {
        shareStatusCallback.onResult(true);
      }
    }
  };

  /**
   * True only when a token exists and holds every permission the current action needs. For
   * example, REQUEST_FRIEND needs user_friends in the token's permissions.
   */
  private boolean hasPermissions() {
    AccessToken token = AccessToken.getCurrentAccessToken();
    return token != null && token.getPermissions().containsAll(permissions);
  }

  public void uploadVideo(String url, File video) {
  }

  /**
   * Invite results are only logged, and a toast is shown on success.
   */
  private FacebookCallback<AppInviteDialog.Result> inviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
    @Override
    public void onCancel() {
      Logger2.info("Facebook Invite", "Invite Cancel");
    }

    @Override
    public void onError(FacebookException error) {
      FileLog.logError(error);
      Logger2.info("Facebook Invite", "Invite Error");
    }

    @Override
    public void onSuccess(AppInviteDialog.Result result) {
      Logger2.info("Facebook Invite", "Invite Success");
      ToastHelper.show(getContext(), R.string.post_invite_success);
    }
  };
}

package com.talrato.moment.auth;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.rest.enums.NotificationType;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.util.FeedUtils;

/**
 * The older pages' social sign-in and sharing: the providers (Facebook's) and what is being shared
 * (a post, with its title, subtitle and link).
 */
public class SocialAuthManager {
  private final FragmentActivity activity;
  private final FacebookAuth facebookAuth;
  private Feed post;
  private String title = "", subtitle = "", url;

  public SocialAuthManager(FragmentActivity activity) {
    this.activity = activity;
    this.facebookAuth = new FacebookAuth(this);
  }

  public FragmentActivity getActivity() {
    return activity;
  }

  public FacebookAuth getFacebookAuth() {
    return facebookAuth;
  }

  /** The provider in use (Facebook's). */
  public AuthProvider getProvider() {
    return facebookAuth;
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return facebookAuth.onActivityResult(requestCode, resultCode, data);
  }

  public void setFeed(Feed feed) { this.post = feed; }
  public Feed getPost() { return post; }
  public void setTitle(String title) { this.title = title; }
  public String getTitle() { return title; }
  public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
  public String getSubtitle() { return subtitle; }
  public void setUrl(String url) { this.url = url; }

  /** The link shared: the one set, else the post's page. */
  public String getContentUrl() {
    return url != null ? url : "https://postshare.example/p/" + post.source.id;
  }

  /** The post's thumbnail. */
  public String getImageUrl() {
    return FeedUtils.stickerThumbUrl(activity, post.source.attachment.id);
  }

  /** The post's video, where the app keeps it. */
  public String getVideoPath() {
    return FileUtils.getVideoFile(post.source.id).getPath();
  }

  /** A status-bar notice of a share under way (e.g. an upload to Facebook). */
  public void showNotification(Context context, NotificationType type) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.notify(type.ordinal(), new NotificationCompat.Builder(context, "default")
        .setSmallIcon(R.drawable.app_icon)
        .setContentTitle(context.getText(R.string.upload_video_title))
        .setContentText(context.getText(R.string.uploading))
        .setAutoCancel(true)
        .build());
  }
}

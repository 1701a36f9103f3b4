package com.talrato.moment.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.rest.model.Attachment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.FeedPrivacy;
import com.talrato.moment.ui.common.BrowserActivity;
import com.talrato.moment.ui.profile.ProfilePage;

import java.util.List;

/**
 * Checks and helpers of the older feed lists: whether a loaded list differs from the shown one, a
 * post's privacy mark, new post ids and the links in a post's text.
 */
public class FeedListChecker {

  /** The checker that compares the feeds of two lists by id, in order. */
  public static final FeedListChecker DEFAULT = new FeedListChecker();

  public boolean differ(List<Feed> shown, List<Feed> loaded) {
    if (shown.size() != loaded.size()) return true;
    for (int i = 0; i < shown.size(); i++) {
      if (!shown.get(i).id.equals(loaded.get(i).id)) return true;
    }
    return false;
  }

  /**
   * Whether the loaded feeds are other than the shown ones (by id, in order); when they are, the
   * shown list takes the loaded ones in their place, for the caller to show.
   */
  public static boolean isChanged(Context context, List<Feed> shown, List<Feed> loaded) {
    if (!DEFAULT.differ(shown, loaded)) return false;
    shown.clear();
    shown.addAll(loaded);
    return true;
  }

  /** A new id for a post being made here (its attachment's, until the server gives its own). */
  public static String newId() {
    return HashUtils.randomId();
  }

  /** Posts are square videos, but for VR ones. */
  public static boolean isSquare(Feed feed) {
    return !Attachment.Type.isVr(feed.source.attachment.type);
  }

  private static int privacyIcon(FeedPrivacy privacy) {
    switch (privacy.type) {
      case PUBLIC: return R.drawable.sharepage_public_icon;
      case GROUP: return R.drawable.sharepage_group_icon;
      default: return R.drawable.sharepage_lock_icon;
    }
  }

  /** The post's privacy icon: public, a group's or a lock. */
  public static void bindPrivacy(FeedPrivacy privacy, ImageView view) {
    view.setImageResource(privacyIcon(privacy));
  }

  /** A badge for a post that not everyone sees: a group's or a lock; none for a public post. */
  public static void setPrivacyBadge(FeedPrivacy privacy, View badge) {
    badge.setBackgroundResource(privacy.type == FeedPrivacy.Type.PUBLIC ? 0 : privacyIcon(privacy));
  }

  /** Opens a link of a post's text: "@user" the user's profile, a web address the browser. */
  public static void openLink(LayerFragment fragment, String link) {
    if (link.startsWith("@")) {
      ProfilePage.open(fragment, link.substring(1));
    } else if (link.startsWith("http")) {
      BrowserActivity.launchUrl(fragment.getActivity(), link);
    }
  }

  public static void handleTextClick(LayerFragment fragment, String text) {
    openLink(fragment, text);
  }
}

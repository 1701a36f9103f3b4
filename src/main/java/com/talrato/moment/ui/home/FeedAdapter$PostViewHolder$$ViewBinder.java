/*
 * Looks up every view a post row shows, stores each in the PostViewHolder's field and casts it to
 * the field's declared type; the returned unbinder nulls all of them again. bind and unbind are
 * paired per target: the unbinder keeps the target until unbind, then drops it, so a second unbind
 * is rejected. replyView is not touched here; the holder's constructor builds it from the
 * post_reply view.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class FeedAdapter$PostViewHolder$$ViewBinder<T extends FeedAdapter.PostViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first; if a required view is missing, the lookup fails and this
    // unbinder never reaches the caller.
    PostViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.videoview, "field 'videoView'");
    // videoView is cast to BaseVideoView here. The adapter later casts it further to VrVideoView
    // for VR rows, so the VR layout must supply that subclass.
    target.videoView = finder.castView(view, R.id.videoview, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'originatorIcon'");
    target.originatorIcon = finder.castView(view, R.id.imageview_icon, "field 'originatorIcon'");
    view = finder.findRequiredView(source, R.id.post_textview_originator_name, "field 'originatorName'");
    target.originatorName = finder.castView(view, R.id.post_textview_originator_name, "field 'originatorName'");
    view = finder.findRequiredView(source, R.id.post_imageview_badge, "field 'badge'");
    target.badge = finder.castView(view, R.id.post_imageview_badge, "field 'badge'");
    view = finder.findRequiredView(source, R.id.post_imageview_privacy, "field 'privacy'");
    target.privacy = finder.castView(view, R.id.post_imageview_privacy, "field 'privacy'");
    view = finder.findRequiredView(source, R.id.post_textview_timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.post_textview_timestamp, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.post_textview_description, "field 'description'");
    target.description = finder.castView(view, R.id.post_textview_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.post_view_count, "field 'viewCountView'");
    // viewCountView is kept as a plain View with no cast, because the adapter only toggles its
    // visibility.
    target.viewCountView = view;
    view = finder.findRequiredView(source, R.id.post_textview_viewcount, "field 'viewCount'");
    target.viewCount = finder.castView(view, R.id.post_textview_viewcount, "field 'viewCount'");
    view = finder.findRequiredView(source, R.id.post_favorite_action, "field 'favoriteAction'");
    // favoriteAction is also an uncast View, since the adapter only sets its tag and click
    // listener.
    target.favoriteAction = view;
    view = finder.findRequiredView(source, R.id.post_textview_favorites, "field 'favoriteCount'");
    target.favoriteCount = finder.castView(view, R.id.post_textview_favorites, "field 'favoriteCount'");
    view = finder.findRequiredView(source, R.id.post_button_favorite, "field 'favorite'");
    target.favorite = finder.castView(view, R.id.post_button_favorite, "field 'favorite'");
    view = finder.findRequiredView(source, R.id.post_button_reply, "field 'reply'");
    target.reply = finder.castView(view, R.id.post_button_reply, "field 'reply'");
    view = finder.findRequiredView(source, R.id.post_button_share, "field 'share'");
    target.share = finder.castView(view, R.id.post_button_share, "field 'share'");
    view = finder.findRequiredView(source, R.id.post_button_more, "field 'more'");
    target.more = finder.castView(view, R.id.post_button_more, "field 'more'");
    view = finder.findRequiredView(source, R.id.post_button_follow, "field 'follow'");
    target.follow = finder.castView(view, R.id.post_button_follow, "field 'follow'");
    view = finder.findRequiredView(source, R.id.post_textview_recommended, "field 'recommended'");
    // recommended must be filled by the time the holder constructor gives it a movement method for
    // its clickable spans.
    target.recommended = finder.castView(view, R.id.post_textview_recommended, "field 'recommended'");
    return unbinder;
  }

  protected PostViewHolderUnbinder<T> createUnbinder(T target) {
    return new PostViewHolderUnbinder<T>(target);
  }

  /**
   * Holds the bound target only between bind and unbind. This field is the only record of whether
   * the bindings are still live.
   */
  protected static class PostViewHolderUnbinder<T extends FeedAdapter.PostViewHolder> implements Unbinder {
    private T target;

    protected PostViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so a second call throws IllegalStateException
      // instead of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Clears the seventeen bound fields in bind order. Tags and click listeners that the adapter
     * set on those views are left as they are.
     */
    protected void clearFields(T target) {
      target.videoView = null;
      target.originatorIcon = null;
      target.originatorName = null;
      target.badge = null;
      target.privacy = null;
      target.timestamp = null;
      target.description = null;
      target.viewCountView = null;
      target.viewCount = null;
      target.favoriteAction = null;
      target.favoriteCount = null;
      target.favorite = null;
      target.reply = null;
      target.share = null;
      target.more = null;
      target.follow = null;
      target.recommended = null;
    }
  }
}

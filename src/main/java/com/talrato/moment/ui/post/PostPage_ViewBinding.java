/*
 * Connects a PostPage to its layout. The constructor looks up each player, header, description,
 * collect-hint and action view by id in the source view and stores it in the page's matching
 * field. unbind sets every one of those fields back to null so the page holds no views. The
 * binding keeps the page as target and may be unbound only once.
 */
package com.talrato.moment.ui.post;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.post.widget.VideoProgressIndicator;
import com.talrato.moment.widget.RichTextView;
import com.talrato.moment.widget.color.ColorIcon;

public class PostPage_ViewBinding implements Unbinder {
  private PostPage target;

  /**
   * Each lookup runs in turn at construction, so all of these ids must be present in source for
   * the page to bind. findRequiredViewAsType also checks that the view found is of the given class
   * before it is stored.
   */
  public PostPage_ViewBinding(PostPage target, View source) {
    this.target = target;

    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'mProgressIndicator'", VideoProgressIndicator.class);
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.videoview, "field 'mTextureView'", TextureView.class);
    target.mPhotoImageView = Utils.findRequiredViewAsType(source, R.id.imageview_photo, "field 'mPhotoImageView'", ImageView.class);
    target.mFunctionLayout = Utils.findRequiredViewAsType(source, R.id.function_layout, "field 'mFunctionLayout'", RelativeLayout.class);
    // The loading, back-haptic, function and collect-hint-dismiss views are stored as plain View,
    // so only their presence is checked and not their class.
    target.mLoadingView = Utils.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    target.mLoadingTextView = Utils.findRequiredViewAsType(source, R.id.textview_loading, "field 'mLoadingTextView'", TextView.class);
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.post_header, "field 'mHeaderView'", ViewGroup.class);
    target.mIconImageView = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'mIconImageView'", ImageView.class);
    target.mUidTextView = Utils.findRequiredViewAsType(source, R.id.textview_uid, "field 'mUidTextView'", TextView.class);
    target.mBizIconLayout = Utils.findRequiredViewAsType(source, R.id.biz_icon_layout, "field 'mBizIconLayout'", RelativeLayout.class);
    target.mBizColorIcon = Utils.findRequiredViewAsType(source, R.id.biz_color_icon, "field 'mBizColorIcon'", ColorIcon.class);
    target.mTimestampTextView = Utils.findRequiredViewAsType(source, R.id.textview_timestamp, "field 'mTimestampTextView'", TextView.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.button_follow, "field 'mFollowButton'", ImageButton.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.button_close, "field 'mCloseButton'", ImageButton.class);
    target.mBackHapticView = Utils.findRequiredView(source, R.id.back_haptic_view, "field 'mBackHapticView'");
    target.mFunctionView = Utils.findRequiredView(source, R.id.post_function, "field 'mFunctionView'");
    target.mDescriptionScrollView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionScrollView'", ScrollView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'mDescriptionTextView'", RichTextView.class);
    target.mCollectedByText = Utils.findRequiredViewAsType(source, R.id.collected_by_text, "field 'mCollectedByText'", TextView.class);
    target.mCollectHintDismissView = Utils.findRequiredView(source, R.id.collect_hint_dismiss_view, "field 'mCollectHintDismissView'");
    target.mCollectHintTextLayout = Utils.findRequiredViewAsType(source, R.id.collect_hint_text_layout, "field 'mCollectHintTextLayout'", RelativeLayout.class);
    target.mCollectHintText = Utils.findRequiredViewAsType(source, R.id.collect_hint_text, "field 'mCollectHintText'", TextView.class);
    target.mLikeButton = Utils.findRequiredViewAsType(source, R.id.button_like, "field 'mLikeButton'", ImageButton.class);
    target.mLikesCountTextView = Utils.findRequiredViewAsType(source, R.id.textview_likes, "field 'mLikesCountTextView'", TextView.class);
    target.mCommentButton = Utils.findRequiredViewAsType(source, R.id.button_comment, "field 'mCommentButton'", ImageButton.class);
    target.mCommentsCountTextView = Utils.findRequiredViewAsType(source, R.id.textview_comments, "field 'mCommentsCountTextView'", TextView.class);
    target.mCollectButton = Utils.findRequiredViewAsType(source, R.id.button_collect, "field 'mCollectButton'", ImageButton.class);
    target.mShareButton = Utils.findRequiredViewAsType(source, R.id.button_share, "field 'mShareButton'", ImageButton.class);
    target.mMoreButton = Utils.findRequiredViewAsType(source, R.id.button_more, "field 'mMoreButton'", ImageButton.class);
  }

  /**
   * Clears the same fields the constructor set, so the page must not touch these views after
   * unbind.
   */
  @Override
  public void unbind() {
    PostPage target = this.target;
    // Reading target into a local and checking it first makes a second unbind fail with an
    // exception instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call throws.
    this.target = null;

    target.mProgressIndicator = null;
    target.mTextureView = null;
    target.mPhotoImageView = null;
    target.mFunctionLayout = null;
    target.mLoadingView = null;
    target.mLoadingTextView = null;
    target.mHeaderView = null;
    target.mIconImageView = null;
    target.mUidTextView = null;
    target.mBizIconLayout = null;
    target.mBizColorIcon = null;
    target.mTimestampTextView = null;
    target.mFollowButton = null;
    target.mCloseButton = null;
    target.mBackHapticView = null;
    target.mFunctionView = null;
    target.mDescriptionScrollView = null;
    target.mDescriptionTextView = null;
    target.mCollectedByText = null;
    target.mCollectHintDismissView = null;
    target.mCollectHintTextLayout = null;
    target.mCollectHintText = null;
    target.mLikeButton = null;
    target.mLikesCountTextView = null;
    target.mCommentButton = null;
    target.mCommentsCountTextView = null;
    target.mCollectButton = null;
    target.mShareButton = null;
    target.mMoreButton = null;
  }
}

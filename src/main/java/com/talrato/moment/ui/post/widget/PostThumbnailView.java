/*
 * A post thumbnail image with a second image used as a badge. Its size keeps a fixed portrait
 * ratio based on whichever side matches the parent. The constructors and onFinishInflate both call
 * initViews, and a flag makes the layout inflate and bind only once. Fit type 0 is applied by
 * default.
 */
package com.talrato.moment.ui.post.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.util.FeedUtils;

public class PostThumbnailView extends RelativeLayout {
  private static final String TAG = "PostThumbnailView";

  /**
   * Set after the first inflation so that later calls to initViews do nothing.
   */
  private boolean inflated;
  @BindView(R.id.imageview) public ImageView imageView;
  @BindView(R.id.badge) public ImageView badge;

  public PostThumbnailView(final Context context) {
    super(context);
    initViews();
  }

  public PostThumbnailView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public PostThumbnailView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    if (!inflated) {
      inflate(getContext(), R.layout.post_thumbnail, this);
      ButterKnife.bind(this);

      setFitType(0);
      inflated = true;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    ViewGroup.LayoutParams params = getLayoutParams();
    if (params != null) {
      // When the width matches the parent, height is width times 1.41. For example, a 400 px width
      // gives (int)(400 * 1.41F) = 564 px.
      if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = (int) (widthMeasureSpec * 1.41F);
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
      } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
        heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        widthMeasureSpec = (int) (heightMeasureSpec * 0.71F);
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
      }
    }
    // Children are measured with exact specs built from the computed sizes, and this call sets the
    // final measured size.
    super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initViews();
  }

  public void setPost(final Feed feed) {
    FeedUtils.loadVideoThumbnail(getContext(), feed, imageView);
  }

  public void setBadgeVisible(boolean visible) {
    badge.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setBadgeImageResource(int resId) {
    badge.setImageResource(resId);
  }

  // 0 fits the width, 1 fits the height
  public void setFitType(int fitType) {
    // Any fitType other than 0 or 1 makes both sides WRAP_CONTENT, so onMeasure applies no ratio.
    int params_width = (fitType == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    int params_height = (fitType == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    ViewGroup.LayoutParams params = getLayoutParams();
    if (params != null) {
      params.width = params_width;
      params.height = params_height;
    } else {
      // With no params yet, for example when called from a constructor, new plain LayoutParams are
      // created.
      params = new ViewGroup.LayoutParams(params_width, params_height);
    }
    setLayoutParams(params);
  }
}

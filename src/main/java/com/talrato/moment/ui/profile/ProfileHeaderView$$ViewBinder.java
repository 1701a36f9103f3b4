/*
 * Connects a ProfileHeaderView's fields to views in its inflated hierarchy and returns a handle
 * that later clears them. bind looks up each view by resource id through the Finder, casts it to
 * the field's type and assigns it on the target. The description string names the field in any
 * error the Finder reports. createUnbinder runs first, and the resulting ViewUnbinder holds the
 * target until unbind nulls every bound field, which it does only once.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AdaptedImageView;
import com.talrato.moment.widget.IconButton;

public class ProfileHeaderView$$ViewBinder<T extends ProfileHeaderView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, so it captures the same target that the fields
    // are assigned on.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    // All eleven fields are looked up with findRequiredView, and the id and description are passed
    // again to castView so that a failed cast can name both the id and the field.
    target.mLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.profile_header_layout, "field 'mLayout'"),
        R.id.profile_header_layout, "field 'mLayout'");
    target.mHeaderLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.profile_page_header_image, "field 'mHeaderLayout'"),
        R.id.profile_page_header_image, "field 'mHeaderLayout'");
    target.mHeaderImage = (AdaptedImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_header_cell_imageview_headshot, "field 'mHeaderImage'"),
        R.id.profile_header_cell_imageview_headshot, "field 'mHeaderImage'");
    target.mHeaderBackground = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_header_background_image, "field 'mHeaderBackground'"),
        R.id.profile_header_background_image, "field 'mHeaderBackground'");
    target.mBestArtist = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_header_cell_best_artist, "field 'mBestArtist'"),
        R.id.profile_header_cell_best_artist, "field 'mBestArtist'");
    target.mFollowingInfo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.profile_page_following_layout, "field 'mFollowingInfo'"),
        R.id.profile_page_following_layout, "field 'mFollowingInfo'");
    target.mFollowerInfo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.profile_page_follower_layout, "field 'mFollowerInfo'"),
        R.id.profile_page_follower_layout, "field 'mFollowerInfo'");
    target.mFollowingCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_page_following_count, "field 'mFollowingCount'"),
        R.id.profile_page_following_count, "field 'mFollowingCount'");
    target.mFollowerCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_page_follower_count, "field 'mFollowerCount'"),
        R.id.profile_page_follower_count, "field 'mFollowerCount'");
    target.mMoreFollowers = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.profile_page_more_followers, "field 'mMoreFollowers'"),
        R.id.profile_page_more_followers, "field 'mMoreFollowers'");
    target.mActionButton = (IconButton) finder.castView((View) finder.findRequiredView(source, R.id.profile_page_action_button, "field 'mActionButton'"),
        R.id.profile_page_action_button, "field 'mActionButton'");
    return unbinder;
  }

  /** Creates the unbinder that clears the views bound to {@code target}. */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Holds the bound target until unbind runs; a null target marks the bindings as already cleared.
   */
  protected static class ViewUnbinder<T extends ProfileHeaderView> implements Unbinder {
    private ProfileHeaderView target;

    protected ViewUnbinder(ProfileHeaderView target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws instead of doing nothing silently, because the first call set
      // target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      // Dropping the reference after clearing makes unbind one-shot and releases the view.
      target = null;
    }

    /**
     * Sets every field that bind assigns back to null; a field added to bind must also be cleared
     * here.
     */
    protected void clearViews(ProfileHeaderView target) {
      target.mLayout = null;
      target.mHeaderLayout = null;
      target.mHeaderImage = null;
      target.mHeaderBackground = null;
      target.mBestArtist = null;
      target.mFollowingInfo = null;
      target.mFollowerInfo = null;
      target.mFollowingCount = null;
      target.mFollowerCount = null;
      target.mMoreFollowers = null;
      target.mActionButton = null;
    }
  }
}

/*
 * Shows the top of a profile: a background image, a headshot placed over its lower edge, follower
 * and following counts, a more-followers toggle and an action button. After inflation the view
 * fills itself from the profile_page_header layout, binds the child views into its fields and
 * wires the two count areas to open member lists. Once the first layout pass has measured the
 * headshot, it sizes the header. The owning fragment supplies the ProfilePage through setPage and
 * drives the counts, the button and the enabled state through the setters.
 */
package com.talrato.moment.ui.profile;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.ClickGuard;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.rest.api.Models;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AdaptedImageView;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.IconButton;

public class ProfileHeaderView extends RelativeLayout {
  @BindView(R.id.profile_header_layout) RelativeLayout mLayout;
  @BindView(R.id.profile_page_header_image) RelativeLayout mHeaderLayout;
  @BindView(R.id.profile_header_cell_imageview_headshot) AdaptedImageView mHeaderImage;
  @BindView(R.id.profile_header_background_image) ImageView mHeaderBackground;
  @BindView(R.id.profile_header_cell_best_artist) ImageView mBestArtist;
  @BindView(R.id.profile_page_following_layout) LinearLayout mFollowingInfo;
  @BindView(R.id.profile_page_follower_layout) LinearLayout mFollowerInfo;
  @BindView(R.id.profile_page_following_count) TextView mFollowingCount;
  @BindView(R.id.profile_page_follower_count) TextView mFollowerCount;
  @BindView(R.id.profile_page_more_followers) ImageButton mMoreFollowers;
  @BindView(R.id.profile_page_action_button) IconButton mActionButton;

  /**
   * Set through setPage; both count click handlers read the user from it, so setPage must run
   * before either area can be tapped.
   */
  private ProfilePage page;
  private final View.OnClickListener followingClickListener = v -> onFollowingClick(v);
  private final View.OnClickListener followerClickListener = v -> onFollowerClick(v);

  public ProfileHeaderView(Context context) { this(context, null); }

  public ProfileHeaderView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

  public ProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setPage(LayerFragment page) {
    // Throws ClassCastException if the fragment is not a ProfilePage.
    this.page = (ProfilePage) page;
  }

  final void onFollowingClick(View v) {
    // Returns at once when the guard is not acquired; every path past this point calls
    // ClickGuard.release, the no-network path included.
    if (!ClickGuard.tryAcquire()) return;
    if (!NetworkUtils.isConnected(getContext())) {
      AlertBuilder.showNoNetwork(getContext());
      ClickGuard.release();
      return;
    }

    Bundle b = new Bundle();
    // The page's user is converted with Models.toUser and passed under the key "user" for
    // MembersPage to read.
    b.putParcelable("user", Models.toUser(page.getUser()));
    MembersPage.open(page, MembersPage.Mode.FOLLOWINGS, b);
    ClickGuard.release();
  }

  /**
   * Follows the same flow as onFollowingClick, but opens the list in FOLLOWERS mode.
   */
  private void onFollowerClick(View v) {
    if (!ClickGuard.tryAcquire()) return;
    if (!NetworkUtils.isConnected(getContext())) {
      AlertBuilder.showNoNetwork(getContext());
      ClickGuard.release();
      return;
    }

    Bundle b = new Bundle();
    b.putParcelable("user", Models.toUser(page.getUser()));
    MembersPage.open(page, MembersPage.Mode.FOLLOWERS, b);
    ClickGuard.release();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The child layout is inflated into this view itself, so ButterKnife.bind must come after it
    // or the ids would not be found.
    inflate(getContext(), R.layout.profile_page_header, this);
    ButterKnife.bind(this);

    mFollowingInfo.setOnClickListener(followingClickListener);
    mFollowerInfo.setOnClickListener(followerClickListener);

    // Sizing waits for a layout pass because adjustHeaderLayout uses the headshot's measured
    // height, which is zero before layout.
    mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The listener is removed on its first callback, so this path sizes the header only once;
        // later resizing goes through onConfigurationChanged.
        mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        adjustHeaderLayout();
      }
    });
  }

  private void adjustHeaderLayout() {
    // resize background image and header image
    int width = ScreenUtil.isSinglePane() ? ScreenUtil.getScreenWidth()
        : ScreenUtil.getScreenWidth() - ScreenUtil.getDimension(R.dimen.navigation_page_width);

    RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) mHeaderBackground.getLayoutParams();
    // Keeps a 360:190 width-to-height ratio; a width of 1080 pixels gives a height of 570.
    backgroundParams.height = (int) (width * 190.0 / 360.0);
    mHeaderBackground.setLayoutParams(backgroundParams);

    RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) mHeaderLayout.getLayoutParams();
    // The top margin is the background height minus half the headshot height, so the headshot
    // straddles the background's bottom edge. With a height of 570 and a 200-pixel headshot, the
    // margin is 470.
    headerParams.setMargins(headerParams.leftMargin,
        (int) (backgroundParams.height - mHeaderImage.getHeight() * 0.5),
        headerParams.rightMargin, headerParams.bottomMargin);
    mHeaderLayout.setLayoutParams(headerParams);
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Sizes the header again because the screen width may differ under the new configuration.
    adjustHeaderLayout();
  }

  public ImageView getHeaderImage() {
    return mHeaderImage;
  }

  public ImageView getHeaderBackground() {
    return mHeaderBackground;
  }

  public ImageView getBestArtist() {
    return mBestArtist;
  }

  public void setActionButton(int stringId, int color, int resId) {
    // stringId and resId are resource ids, while color is a colour value passed directly to
    // setTextColor.
    mActionButton.setText(stringId);
    mActionButton.setTextColor(color);
    mActionButton.setBackgroundResource(resId);
  }

  public void setActionButtonClickListener(OnClickListener listener) {
    mActionButton.setOnClickListener(listener);
  }

  public void setMoreFollowersSelected(boolean selected) {
    mMoreFollowers.setSelected(selected);
  }

  public void setMoreFollowersVisible(boolean visible) {
    // GONE rather than INVISIBLE, so a hidden toggle frees its space in the layout.
    mMoreFollowers.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setMoreFollowersClickListener(View.OnClickListener listener) {
    mMoreFollowers.setOnClickListener(listener);
  }

  public void setFollowingCount(String followingCount) {
    mFollowingCount.setText(followingCount);
  }

  public void setFollowerCount(String followerCount) {
    mFollowerCount.setText(followerCount);
  }

  public void setFollowInfoEnable(boolean enabled) {
    // The action button, the more-followers toggle and both count areas are enabled or disabled
    // together, so the member lists cannot be opened while the header is disabled.
    mActionButton.setEnabled(enabled);
    mMoreFollowers.setEnabled(enabled);
    mFollowerInfo.setEnabled(enabled);
    mFollowingInfo.setEnabled(enabled);
  }
}

/*
 * Draws the user's own animated avatar at the current location on the map. The constructor builds
 * an outer FrameLayout holding avatarContainer and the inflated layout, adds itself to mapLayout
 * and registers for profile-avatar broadcasts. updatePosition, called by the page and by that
 * receiver, projects the current location, sets layout margins and then calls refreshAvatar.
 * refreshAvatar sizes the container and picks the idle, walk or run image from speed and
 * direction, using the stored direction, level and avatarUpdated to skip needless reloads. The
 * bounce and shrink animations and the hit tests work from the current icon size and the projected
 * point.
 */
package com.talrato.moment.widget.avatar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.map.BaseMapPage;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.UserContactUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;

/**
 * A view that renders a floating avatar icon at the current location on the map.
 */
public class MeAvatarView extends FreeLayout {


  private static final String TAG = "MeAvatarView";
  private LatLng position;
  private BaseMapPage mapPage;
  private RelativeLayout mapLayout;
  private TextView captionText;
  private TextView meText;
  private RelativeLayout captionLayout;
  /**
   * Set by the broadcast receiver and cleared only after a valid walk or run file has been loaded,
   * so an image reload is forced until then.
   */
  private boolean avatarUpdated = false;
  private String direction = "";
  /**
   * -1 never equals a computed level (0 to 2), so the first refresh always applies a scale and
   * loads an image.
   */
  private int level = -1;
  private int maxIconSize;
  private int minIconSize;
  private int iconWidth;
  private int iconHeight;
  private boolean loading = false;
  /**
   * On legacy devices, five calls in a row return early and the sixth does the work and resets
   * this to 0.
   */
  private int throttleCount = 0;
  private boolean interactive = true;
  private boolean hidden;
  private FrameSequenceImageView avatarImage;
  private FreeLayout avatarContainer;

  /**
   * Creates the avatar view and adds it to the given map layout.
   */
  public MeAvatarView(BaseMapPage mapPage, RelativeLayout mapLayout) {
    super(mapPage.getContext());
    setId(ViewCompat.generateViewId());
    this.mapPage = mapPage;
    this.mapLayout = mapLayout;

    maxIconSize = ViewUtils.dpToPixels((float) AvatarCache.AVATAR_SIZE);
    minIconSize = ViewUtils.dpToPixels(96);
    // Initial 96 x 121 dp; updatePosition replaces these with zoom-based values before the first
    // placement.
    iconWidth = ViewUtils.dpToPixels(96);
    iconHeight = ViewUtils.dpToPixels(121);
    setup(mapPage.getContext());
  }

  private void setup(Context context) {
    // Stays GONE until updatePosition finds the icon box on screen.
    setVisibility(GONE);

    FrameLayout outer = addFreeView(new FrameLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    outer.setForegroundGravity(Gravity.CENTER);

    /// Container holding the inflated avatar layout.
    avatarContainer = new FreeLayout(context);
    outer.addView(avatarContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Inflated with no parent, so the layout root's layout_ attributes are dropped and addView
    // supplies default parameters.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.map_avatar_view, null);
    avatarContainer.addView(view);

    captionLayout = view.findViewById(R.id.caption_layout);
    captionLayout.setVisibility(VISIBLE);
    captionText = view.findViewById(R.id.caption_text);
    captionText.setVisibility(GONE);
    meText = view.findViewById(R.id.me_text);
    meText.setVisibility(VISIBLE);

    /// Frame animation image view.
    avatarImage = view.findViewById(R.id.avatar_image);

    // Being a child of the RelativeLayout mapLayout is what lets updatePosition cast
    // getLayoutParams to RelativeLayout.LayoutParams.
    mapLayout.addView(this);

    iconWidth = ViewUtils.dpToPixels(96);
    iconHeight = ViewUtils.dpToPixels(121);

    position = LocationService.getInstance(getContext()).getCurrentLatLng();
    LocalBroadcasts.register(getContext(), avatarUpdateReceiver, "com.talrato.moment.ProfileAvatarUpdated");
  }

  /**
   * Updates the position of this avatar view.
   */
  @SuppressLint("MissingPermission")
  public void updatePosition() {
    // The map-null check must come before getProjectionPoint, which dereferences the map.
    if (hidden || mapPage.getMap() == null || mapPage.isPoiSelectionEnabled()) {
      setVisibility(GONE);
      return;
    }

    // Throttle updates on legacy devices
    if (UserContactUtils.isLegacyDevice() && throttleCount < 5) {
      ++throttleCount;
      return;
    }
    throttleCount = 0;

    // Width is the zoom-based size, and height adds 30 dp to it; at zoom 12 or below that gives 96
    // x 126 dp.
    iconWidth = ViewUtils.dpToPixels(getIconSize());
    iconHeight = ViewUtils.dpToPixels(getIconSize() + 30);

    position = LocationService.getInstance(getContext()).getCurrentLatLng();

    Point point = getProjectionPoint();

    Rect mapVisibleRect = new Rect();
    mapLayout.getLocalVisibleRect(mapVisibleRect);

    // Same box as the video avatars, centred on the point and rising above it, so the location
    // marks the icon's bottom centre.
    int vl = point.x - iconWidth / 2;
    int vr = point.x + iconWidth / 2;
    int vt = point.y - iconHeight;
    int vb = point.y;

    // Check if the avatar is in the map's visible area
    if (!(mapVisibleRect.contains(vl, vt) || mapVisibleRect.contains(vr, vt) ||
        mapVisibleRect.contains(vl, vb) || mapVisibleRect.contains(vr, vb))) {
      setVisibility(GONE);
      return;
    }

    ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin = vl;
    ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = vt;
    // Margins changed in place on the existing params only take effect after a layout pass.
    requestLayout();
    setVisibility(VISIBLE);
    refreshAvatar();
  }

  /**
   * Retrieves the geographic position of this view.
   */
  public LatLng getPosition() {
    return position;
  }

  /**
   * Compute the projected screen location of this view.
   */
  public Point getProjectionPoint() {
    return mapPage.getMap().getProjection().toScreenLocation(position);
  }

  /**
   * Calculates the icon size based on current zoom level.
   */
  public float getIconSize() {
    GoogleMap map = mapPage.getMap();
    float zoom = map.getCameraPosition().zoom;
    // Linear in zoom: 96 dp at zoom 12 or below, AVATAR_SIZE when zoom equals map.getMaxZoomLevel(). Halfway
    // between those zooms gives halfway between the sizes.
    return (zoom > 12) ? 96 + (float) (AvatarCache.AVATAR_SIZE - 96) * (zoom - 12) / (map.getMaxZoomLevel() - 12) : 96;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The page's view is going: the receiver registered in setup would otherwise keep it alive.
    LocalBroadcasts.unregister(getContext(), avatarUpdateReceiver);
  }

  private final BroadcastReceiver avatarUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.talrato.moment.ProfileAvatarUpdated".equals(intent.getAction())) {
        avatarUpdated = true;
        updatePosition();
      }
    }
  };

  /**
   * Updates the displayed avatar according to the user's movement and direction.
   */
  public synchronized void refreshAvatar() {
    avatarContainer.getLayoutParams().width = iconWidth;
    avatarContainer.getLayoutParams().height = iconHeight;
    avatarContainer.requestLayout();

    String direction = LocationService.getInstance(getContext()).getDirection();
    float speed = LocationService.getInstance(getContext()).getSpeed();
    // Below 0.01 is idle (0), up to 6 is walk (1) and above 6 is run (2); a speed of 3.2 gives 1
    // and 7 gives 2.
    int level = speed >= 0.01f ? (speed <= 6f ? 1 : 2) : 0;
    boolean sameDirection = TextUtils.equals(this.direction, direction);
    boolean sameLevel = this.level == level;
    // Returns when neither direction nor level changed and no avatar broadcast is pending.
    if (!avatarUpdated && sameDirection && sameLevel) return;

    this.direction = direction;
    this.level = level;

    // Idle always faces unmirrored. Moving "E" is unmirrored and "W" mirrored, while any other
    // direction keeps the previous scale.
    if (this.level == 0)
      setScaleX(1f);
    else if (TextUtils.equals(direction, "E"))
      setScaleX(1f);
    else if (TextUtils.equals(direction, "W"))
      setScaleX(-1f);

    // A change of direction alone only needs the flip above, so the image is not reloaded.
    if (!avatarUpdated && sameLevel) return;

    if (this.level == 0) {
      File idle = AvatarCache.getIdleFile();
      // The idle image is a static bitmap, and this path leaves avatarUpdated set.
      avatarImage.setImageBitmap(BitmapFactory.decodeFile(idle.getPath()));
    } else {
      File frame = null;
      if (this.level == 1)
        frame = AvatarCache.getWalkFile();
      else if (this.level == 2)
        frame = AvatarCache.getRunFile();

      // If the walk or run file is not valid, nothing is loaded and avatarUpdated stays set, so
      // the next refresh tries again.
      if (FileUtils.isValidFile(frame)) {
        // The stream is closed after decoding. A decode failure is printed and swallowed, and
        // avatarUpdated is still cleared below.
        try (FileInputStream is = new FileInputStream(frame)) {
          avatarImage.setImageDrawable(new android.support.rastermill.FrameSequenceDrawable(FrameSequence.decodeStream(is)));
          avatarImage.start();
        } catch (Exception e) {
          e.printStackTrace();
        }
        avatarUpdated = false;
      }
    }
  }

  /**
   * Plays a bounce effect on the avatar icon.
   */
  public void playBounceAnimation() {
    // Where iconWidth lies between the minimum and maximum sizes, from 0 to 1: with 288 and 576 px
    // limits, a width of 432 gives 0.5. It falls back to 1 when the maximum is not larger than the
    // minimum.
    float size = maxIconSize - minIconSize > 0 ? (float) (iconWidth - minIconSize) / (maxIconSize - minIconSize) : 1f;

    // Child scales in the set multiply, and the set's fillAfter reaches the children when it
    // starts, so each step divides its target by the scale so far. At size 0 the icon goes 0.7,
    // holds, then reaches 1.46, 1.55 and 1.33. At size 1 it goes 0.9, 1.10, 1.13 and 1.00. All
    // steps pivot on the bottom centre.
    float scaleBig = 0.7f + 0.2f * size;
    AnimationSet scaleDown = new AnimationSet(true);
    ScaleAnimation sas01 = new ScaleAnimation(1f, scaleBig, 1f, scaleBig, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
    sas01.setDuration(33);
    sas01.restrictDuration(33);
    scaleDown.addAnimation(sas01);

    // scaleBig / scaleBig is 1, so this step holds the shrunken scale from 33 to 67 ms.
    ScaleAnimation sas02 = new ScaleAnimation(1f, scaleBig / scaleBig, 1f, scaleBig / scaleBig, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 1.0f);
    sas02.setDuration(34);
    sas02.restrictDuration(34);
    sas02.setStartOffset(33);
    scaleDown.addAnimation(sas02);

    float scaleSmall = (1.46f - 0.36f * size) / scaleBig;
    ScaleAnimation sas11 = new ScaleAnimation(1f, scaleSmall, 1f, scaleSmall, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
        1.0f);
    sas11.setDuration(66);
    sas11.restrictDuration(66);
    sas11.setStartOffset(67);
    scaleDown.addAnimation(sas11);

    float scaleLarge = (1.55f - 0.42f * size) / (1.46f - 0.36f * size);
    ScaleAnimation sas12 = new ScaleAnimation(1f, scaleLarge, 1f, scaleLarge, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
        1.0f);
    sas12.setDuration(34);
    sas12.restrictDuration(34);
    sas12.setStartOffset(133);
    scaleDown.addAnimation(sas12);

    float stayFull = (1.33f - 0.33f * size) / (1.55f - 0.42f * size);
    ScaleAnimation sas21 = new ScaleAnimation(1f, stayFull, 1f, stayFull, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
        1.0f);
    sas21.setDuration(100);
    sas21.restrictDuration(100);
    sas21.setStartOffset(167);
    scaleDown.addAnimation(sas21);

    // hold for a while
    stayFull = (1.33f - 0.33f * size) / (1.33f - 0.33f * size);
    ScaleAnimation sas22 = new ScaleAnimation(1f, stayFull, 1f, stayFull, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
        1.0f);
    sas22.setDuration(700);
    sas22.restrictDuration(700);
    sas22.setStartOffset(267);
    scaleDown.addAnimation(sas22);

    // Keeps the end scale of 1.33 - 0.33 * size after the set finishes, until playShrinkAnimation
    // or clearAnimation replaces it.
    scaleDown.setFillAfter(true);
    startAnimation(scaleDown);
  }

  /**
   * Plays a shrinking effect on the avatar icon.
   */
  public void playShrinkAnimation() {
    float size = maxIconSize - minIconSize > 0 ? (float) (iconWidth - minIconSize) / (maxIconSize - minIconSize) : 1f;

    // Starts from the scale the bounce ends on, so the shrink begins without a jump.
    float makeFull = 1.33f - 0.33f * size;
    ScaleAnimation shrink = new ScaleAnimation(makeFull, 1f, makeFull, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
        1.0f);
    shrink.setDuration(100);
    shrink.restrictDuration(100);
    shrink.setFillAfter(true);
    startAnimation(shrink);
    // Clearing after the 100 ms shrink drops the filled-after state. The shrink ends at 1, so
    // removing it shows no jump.
    postDelayed(this::resetAnimation, 100);
  }

  private void resetAnimation() {
    clearAnimation();
  }

  @Override
  public void setScaleX(float s) {
    // Only the avatar image mirrors; the caption and "me" text keep their orientation.
    avatarImage.setScaleX(s);
  }

  /**
   * Takes the avatar off the map for the page's life: later position updates leave it hidden.
   */
  public void hide() {
    hidden = true;
    setVisibility(GONE);
  }

  /**
   * Disables user interaction with the icon view.
   */
  public void disableInteraction() {
    // INVISIBLE keeps the caption's space in the layout, and both hit tests return false from now
    // on.
    interactive = false;
    captionLayout.setVisibility(INVISIBLE);
  }

  /**
   * Specify whether this avatar view is on loading state.
   */
  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  /**
   * Determines whether this view is on loading state.
   */
  public boolean isLoading() {
    return loading;
  }

  /**
   * Tests if the given point hits the icon view holding the avatar.
   */
  public boolean hitTestAvatar(int x, int y) {
    if (!interactive) return false;

    Point p = getProjectionPoint();

    // The box is half the image width, centred on the point, and spans from 3/4 to 1/4 of the
    // image height above it. A 300 x 400 image at (500,800) gives x 425..575 and y 500..700;
    // before layout the sizes are 0 and the empty rect contains nothing.
    int l = p.x - avatarImage.getWidth() / 4;
    int r = p.x + avatarImage.getWidth() / 4;
    int t = p.y - avatarImage.getHeight() * 3 / 4;
    int b = p.y - avatarImage.getHeight() / 4;

    return new Rect(l, t, r, b).contains(x, y);
  }

  /**
   * Tests if the given point hits the caption above an icon view.
   */
  public boolean hitTestCaption(int x, int y) {
    if (!interactive) return false;

    Point p = getProjectionPoint();

    int l = p.x - captionLayout.getWidth() / 2;
    int r = p.x + captionLayout.getWidth() / 2;
    // The top is this view's height above the point and the box is as tall as the caption layout,
    // centred horizontally on the point.
    int t = p.y - getHeight();
    int b = p.y - getHeight() + captionLayout.getHeight();

    return new Rect(l, t, r, b).contains(x, y);
  }
}

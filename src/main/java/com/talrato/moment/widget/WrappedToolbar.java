/*
 * A RelativeLayout that reads title, background, elevation and icon state from XML attributes,
 * then inflates a toolbar layout and applies them once inflation finishes. It puts a
 * MaterialMenuDrawable in as the navigation icon and exposes chainable setters that forward to the
 * inner toolbar. It can also size a LayerFragment's container against the toolbar. The container
 * either sits below the toolbar, or fills the area with the toolbar drawn over it and letting
 * touches pass through. The inner toolbar exists only after onFinishInflate, so every setter needs
 * that to have run.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.util.DeviceUtils;

public class WrappedToolbar extends RelativeLayout {

  static final String TAG = WrappedToolbar.class.getSimpleName();

  @BindView(R.id.toolbar)
  AdaptedToolbar mToolbar;

  private MaterialMenuDrawable menuDrawable;
  private OnClickListener navigationClickListener;

  private String title;
  private Drawable background;
  private float elevation;
  private MaterialMenuDrawable.IconState iconState;

  public WrappedToolbar(Context context) {
    this(context, null);
  }

  public WrappedToolbar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The attributes are only stored here because the child toolbar is not inflated yet;
   * onFinishInflate applies them.
   */
  public WrappedToolbar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WrappedToolbar);

      if (array.hasValue(R.styleable.WrappedToolbar_toolbarTitle))
        title = array.getString(R.styleable.WrappedToolbar_toolbarTitle);

      if (array.hasValue(R.styleable.WrappedToolbar_toolbarBackground))
        background = array.getDrawable(R.styleable.WrappedToolbar_toolbarBackground);

      // Stays 0 when elevation is unsupported, so restoreElevation then sets elevation 0, the same
      // as removeElevation.
      if (DeviceUtils.isLollipopOrLater() && array.hasValue(R.styleable.WrappedToolbar_dimmedElevation))
        elevation = array.getDimensionPixelOffset(R.styleable.WrappedToolbar_dimmedElevation, 0);

      // The attribute's integer is used as an index into the enum's values, so it must match a
      // declared constant's ordinal. A value outside that range throws.
      if (array.hasValue(R.styleable.WrappedToolbar_iconState))
        iconState = MaterialMenuDrawable.IconState.values()[array.getInt(R.styleable.WrappedToolbar_iconState, 0)];

      array.recycle();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The child layout is inflated only now, so mToolbar stays null until this point and the
    // binding below must come after the inflate.
    inflate(getContext(), R.layout.compact_toolbar, this);

    ButterKnife.bind(this);

    menuDrawable = new MaterialMenuDrawable(getContext(), getContext().getResources().getColor(R.color.secondary), MaterialMenuDrawable.Stroke.THIN);

    if (iconState != null)
      menuDrawable.setIconState(iconState);

    if (title != null)
      mToolbar.setTitle(title);

    // Called even with no background attribute, in which case background is null and the toolbar
    // gets no background drawable.
    mToolbar.setBackground(background);

    mToolbar.setNavigationIcon(menuDrawable);
  }

  public AdaptedToolbar getToolbar() {
    return mToolbar;
  }

  public WrappedToolbar setToolbarColor(int color) {
    // A color of 0, which is fully transparent, makes the toolbar pass touches through to what
    // lies beneath it. Any other color makes it take the touches itself.
    mToolbar.setClickThrough(color == 0);
    mToolbar.setBackgroundColor(color);
    return this;
  }

  public WrappedToolbar setTitle(int resid) {
    mToolbar.setTitle(resid);
    return this;
  }

  public WrappedToolbar setTitle(CharSequence title) {
    mToolbar.setTitle(title);
    return this;
  }

  public WrappedToolbar setNavigationIconEnabled(boolean enabled) {
    // Disabling only removes the icon; menuDrawable keeps its state, so enabling again shows it as
    // it was.
    mToolbar.setNavigationIcon(enabled ? menuDrawable : null);
    return this;
  }

  public WrappedToolbar setIconState(MaterialMenuDrawable.IconState state) {
    menuDrawable.animateIconState(state);
    return this;
  }

  public WrappedToolbar setNavigationClickListener(OnClickListener clickListener) {
    // The listener is kept so that setNavigationClickEnabled(true) can restore it after it was
    // disabled.
    mToolbar.setNavigationOnClickListener(navigationClickListener = clickListener);
    return this;
  }

  public WrappedToolbar setNavigationClickEnabled(boolean enabled) {
    // If no listener was ever set, enabling passes null and clicks stay unhandled.
    mToolbar.setNavigationOnClickListener(enabled ? navigationClickListener : null);
    return this;
  }

  public void removeElevation() {
    mToolbar.setElevation(0.0F);
  }

  public void restoreElevation() {
    // elevation holds the attribute's pixel offset, or 0 when the attribute was absent.
    mToolbar.setElevation(elevation);
  }

  public WrappedToolbar setToolbarVisibility(int visible) {
    mToolbar.setVisibility(visible);
    return this;
  }

  /**
   * Removes the container's margins and moves the view with the given id below the toolbar.
   * Notice that {@code setClickThrough(true)} so the layer underneath toolbar can still receive
   * action.
   */
  public WrappedToolbar overlayOnLayer(LayerFragment layer, int scrollableId) {
    // The container is found through the activity by the fragment's id. Its parameters are cast to
    // RelativeLayout's, so a container in another layout type throws here.
    View container = layer.getActivity().findViewById(layer.getId());
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
    params.setMargins(0, 0, 0, 0);
    container.setLayoutParams(params);

    View view = layer.findView(scrollableId);
    if (view != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
      params = (RelativeLayout.LayoutParams) view.getLayoutParams();
      // Uses the toolbar's current height, which is 0 before the toolbar has been laid out, so the
      // view then gets no top offset.
      params.setMargins(0, mToolbar.getHeight(), 0, 0);
      view.setLayoutParams(params);
    }

    mToolbar.setClickThrough(true);   // 下層的可按
    return this;
  }

  /**
   * Moves the container layer below the toolbar by the toolbar's height. Notice that {@code
   * setClickThrough(false)} so the toolbar receives the action itself.
   */
  public WrappedToolbar attachToLayer(LayerFragment layer) {
    View container = layer.getActivity().findViewById(layer.getId());
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
    // Same height rule as above: called before layout, the container gets a top margin of 0 and
    // sits under the toolbar.
    params.setMargins(0, mToolbar.getHeight(), 0, 0);
    container.setLayoutParams(params);

    mToolbar.setClickThrough(false);   // 下層的不可按
    return this;
  }
}

/*
 * Builds a custom title area inside an activity's toolbar and offers chainable setters for the
 * title, subtitle, navigation icon, colours, menu and app bar visibility, many of them under
 * several alias names. The constructor adds a root layout holding a vertically centred row, which
 * contains a title, a hidden subtitle below it and a hidden arrow at the title's end. Clicks on
 * the row or the arrow toggle the arrow's selected state through expandArrow and collapseArrow.
 * Those two share one animationReady lock that ignores further toggles for 800 ms. setColor
 * remembers the toolbar's original background, so hideTitle can restore it and hide the right
 * action, which is created on first use.
 */
package com.talrato.moment.base;

import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.google.android.material.appbar.AppBarLayout;

public class ToolbarController {
  private static String TAG = "c";

  private LayerFragmentActivity activity;
  private final Toolbar toolbar;
  private FreeLayout rootLayout;
  private MaterialMenuDrawable menuDrawable;
  private TextView titleView;
  private ImageView arrowView;
  private TextView subtitleView;
  private FreeLayout titleRow;
  private boolean arrowEnabled = true;
  private ArrowCallback arrowCallback;

  public ToolbarController(LayerFragmentActivity activity_, Toolbar toolbar_) {
    // Clears the toolbar's own title so only the custom title view shows text.
    toolbar_.setTitle(null);
    activity = activity_;
    toolbar = toolbar_;

    menuDrawable = new MaterialMenuDrawable(activity_, ContextCompat.getColor(activity_, R.color.text_primary_dark), MaterialMenuDrawable.Stroke.THIN);
    // Mirrors the navigation drawable for right-to-left layouts.
    menuDrawable.setMirrored(ViewUtils.isRtl());

    // Append title views to toolbar
    if (rootLayout != null) { // already installed
      return;
    }

    rootLayout = new FreeLayout(activity_);
    // The root layout fills the toolbar.
    toolbar.addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    titleRow = rootLayout.addFreeView(new FreeLayout(activity_), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
    titleRow.setPaddingRelative(0, ViewUtils.dpToPixels(5.0F), 0, ViewUtils.dpToPixels(5.0F));

    titleView = titleRow.addFreeView(new TextView(activity_), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    titleView.setTextColor(0xff414141);
    titleView.setTextSize(19);
    titleView.setGravity(Gravity.CENTER_VERTICAL);
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    // The 30 dp end padding leaves room for the 24 dp arrow, which is aligned to the title's end
    // and so sits inside that padding.
    titleView.setPaddingRelative(0, 0, ViewUtils.dpToPixels(30.0F), 0);

    subtitleView = titleRow.addFreeView(new TextView(activity_), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, titleView, new int[]{RelativeLayout.BELOW});
    subtitleView.setTextColor(0xffc3c3c3);
    subtitleView.setTextSize(12);
    subtitleView.setSingleLine();
    // Hidden until setSubtitle gets non-empty text.
    subtitleView.setVisibility(View.GONE);

    arrowView = titleRow.addFreeView(new ImageView(activity_), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, titleView, new int[]{RelativeLayout.ALIGN_END});
    // INVISIBLE rather than GONE, so it keeps its space; showTitle makes it visible.
    arrowView.setVisibility(View.INVISIBLE);
    arrowView.setImageResource(R.drawable.selector_icon_pg_arrow);
    rootLayout.setWidthInDp(arrowView, 24);
    rootLayout.setHeightInDp(arrowView, 24);

    // click listeners
    View.OnClickListener onChainClicked = this::onArrowClicked;
    // The row and the arrow share one handler.
    titleRow.setOnClickListener(onChainClicked);
    arrowView.setOnClickListener(onChainClicked);
  }

  private BackClickListener backClickListener;

  public void setArrowEnabled(boolean enabled) {
    arrowEnabled = enabled;
  }

  public ToolbarController showNavigationIcon(boolean show) {
    toolbar.setNavigationIcon(show ? menuDrawable : null);
    return this;
  }

  public ToolbarController showBackIcon() {
    if (activity instanceof TalratoActivity) {
      setOverlay(((TalratoActivity) activity).getContentFrame());
    }
    return this;
  }

  public ToolbarController showCloseIcon() {
    if (activity instanceof TalratoActivity) {
      cancelOverlay(((TalratoActivity) activity).getContentFrame());
    }
    return this;
  }

  /**
   * The checks run in order: a visible unselected arrow expands, a visible selected one collapses,
   * and only when the arrow is not shown does the back listener run, if one is set. Nothing
   * happens while setArrowEnabled(false) is in effect.
   */
  private void onArrowClicked(View v) {
    if (!arrowEnabled) {
      return;
    }
    if (arrowView.isShown() && !arrowView.isSelected()) {
      expandArrow();
    }
    else if (arrowView.isShown() && arrowView.isSelected()) {
      collapseArrow();
    }
    else if (backClickListener != null) {
      backClickListener.onClick();
    }
  }

  public ToolbarController setOverlay(final View scrollingView) {
    Logger.debug(TAG, "setOverlay: " + scrollingView);
    // The view must be a direct child of a CoordinatorLayout, or this cast throws.
    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) scrollingView.getLayoutParams();
    // Removing AppBarLayout's scrolling behaviour stops the view being placed below the app bar,
    // so it can lie under it; a view with no behaviour is left as is.
    if (lp.getBehavior() != null) { // has previous behavior
      lp.setBehavior(null);
      scrollingView.setLayoutParams(lp);
    }
    return this;
  }

  public ToolbarController cancelOverlay(final View scrollingView) {
    Logger.debug(TAG, "cancelOverlay: " + scrollingView);
    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) scrollingView.getLayoutParams();
    // Restores ScrollingViewBehavior only if no behaviour is set, so an existing one is kept.
    if (lp.getBehavior() == null) { // overlay is active
      lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
      scrollingView.setLayoutParams(lp);
    }
    return this;
  }

  public ToolbarController setAppBarVisible(boolean visible) {
    // If the layout has no app bar, this does nothing.
    AppBarLayout view = activity.getAppBarLayout();
    if (view != null) {
      view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    return this;
  }

  public ToolbarController showAppBar() {
    setAppBarVisible(true);
    return this;
  }

  public ToolbarController hideAppBar() {
    setAppBarVisible(false);
    // Hiding also clears the navigation click listener, which setAppBarVisible(false) alone does
    // not do.
    setNavigationClickListener(null);
    return this;
  }

  public ToolbarController setTitle(int titleId) {
    setTitle(activity.getString(titleId));
    return this;
  }

  public ToolbarController setSubtitle(String subtitle) {
    subtitleView.setText(subtitle);
    subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    return this;
  }

  public ToolbarController setTitle(String title) {
    // The title is parsed as HTML inside bold tags, so markup in the text is rendered rather than
    // shown literally.
    titleView.setText(Html.fromHtml("<b>" + title + "</b>"));
    return this;
  }

  public ToolbarController setIconState(MaterialMenuDrawable.IconState state) {
    // Null hides the navigation icon; any other state reinstalls the shared drawable.
    if (state == null) { // if it's empty state, set null
      toolbar.setNavigationIcon(null);
      return this;
    }
    // change icon
    menuDrawable.setIconState(state);
    toolbar.setNavigationIcon(menuDrawable);

    return this;
  }

  public ToolbarController setNavigationClickListener(View.OnClickListener clickListener) {
    toolbar.setNavigationOnClickListener(clickListener);
    return this;
  }

  /* ----- the older pages' names for the calls above ----- */

  public ToolbarController withTitle(int titleId) { return setTitle(titleId); }
  public ToolbarController withIconState(MaterialMenuDrawable.IconState state) { return setIconState(state); }
  public ToolbarController setNavigationIcon(MaterialMenuDrawable.IconState state) { return setIconState(state); }
  public ToolbarController setMenuIconState(MaterialMenuDrawable.IconState state) { return setIconState(state); }
  public ToolbarController withNavigationListener(View.OnClickListener listener) { return setNavigationClickListener(listener); }
  public ToolbarController setNavigationOnClickListener(View.OnClickListener listener) { return setNavigationClickListener(listener); }
  public ToolbarController setOnMenuClickListener(View.OnClickListener listener) { return setNavigationClickListener(listener); }
  public ToolbarController setNavigationListener(View.OnClickListener listener) { return setNavigationClickListener(listener); }
  public ToolbarController setOnNavigationClickListener(View.OnClickListener listener) { return setNavigationClickListener(listener); }
  public ToolbarController setOnClickListener(View.OnClickListener listener) { return setNavigationClickListener(listener); }

  // mode 0, the plain bar: the app bar shows
  public ToolbarController withMode(int mode) {
    // Any mode other than 0 hides the app bar, without clearing the navigation listener.
    return setAppBarVisible(mode == 0);
  }

  public ToolbarController setBackgroundColor(int color) {
    return setColor(color);
  }

  public ToolbarController withBackgroundColor(int color) { return setBackgroundColor(color); }

  public ToolbarController setVisibility(int visibility) {
    toolbar.setVisibility(visibility);
    return this;
  }

  // the older studio's forms: the navigation icon's colour; the header (app bar) expanded or collapsed, animated or not
  public ToolbarController setNavigationColor(int color) {
    menuDrawable.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
    return this;
  }

  public ToolbarController setState(boolean expanded, boolean animate) {
    AppBarLayout view = activity.getAppBarLayout();
    if (view != null) view.setExpanded(expanded, animate);
    return this;
  }

  // the back (navigation) icon shows or not
  public ToolbarController setBackEnabled(boolean enabled) { return showNavigationIcon(enabled); }

  public View getView() {
    return toolbar;
  }

  /* ----- The older studio's pages ----- */

  private androidx.fragment.app.Fragment owner;

  // The studio page that shows the bar: it attaches it on every resume and detaches it with its view.
  public ToolbarController attach(androidx.fragment.app.Fragment page, int anchorId) {
    owner = page;
    return showAppBar();
  }

  public ToolbarController detach(androidx.fragment.app.Fragment page) {
    if (owner == page) owner = null;
    return this;
  }

  // 0 leaves the bar with no menu.
  public ToolbarController setMenu(int menuRes) {
    // Clearing first stops menus from earlier calls piling up.
    toolbar.getMenu().clear();
    if (menuRes != 0) toolbar.inflateMenu(menuRes);
    return this;
  }

  /* ----- Arrows ----- */

  private boolean animationReady = true;

  public void expandArrow() {
    if (!animationReady) {
      return;
    }
    // Locks both expand and collapse. For example, a tap at 0 ms expands, a tap at 500 ms is
    // ignored, and a tap after 800 ms collapses.
    animationReady = false;
    arrowView.setSelected(true);
    if (arrowCallback != null) {
      arrowCallback.onExpand();
    }
    // The unlock is posted through the arrow view and runs after about 800 ms.
    arrowView.postDelayed(() -> resetExpandLock(), 800);
  }

  private void resetExpandLock() {
    animationReady = true;
  }

  public void collapseArrow() {
    if (!animationReady) {
      return;
    }
    animationReady = false;
    arrowView.setSelected(false);
    if (arrowCallback != null) {
      arrowCallback.onCollapse();
    }
    arrowView.postDelayed(() -> resetCollapseLock(), 800);
  }

  private void resetCollapseLock() {
    animationReady = true;
  }

  public ToolbarController showTitle() {
    // Caps the title at two thirds of the screen width, for example 720 px on a 1080 px screen.
    titleView.setMaxWidth(ViewUtils.getScreenWidth() * 2 / 3);
    arrowView.setVisibility(View.VISIBLE);
    return this;
  }

  public ToolbarController hideTitle() {
    arrowView.setVisibility(View.INVISIBLE);
    arrowView.setSelected(false);
    // Also hides the right action and undoes any colour applied by setColor.
    resetOlderExtras();
    return this;
  }

  /* ----- The older pages' names ----- */

  private TextView rightActionView;
  private android.graphics.drawable.Drawable plainBackground;
  private boolean colored;

  // each page's refresh (hideTitle) drops the right action and colour that an older page set
  private void resetOlderExtras() {
    if (rightActionView != null) rightActionView.setVisibility(View.GONE);
    // Restores the background that the first setColor saved since the last reset.
    if (colored) toolbar.setBackground(plainBackground);
    colored = false;
  }

  public ToolbarController setTitleRes(int titleId) {
    return setTitle(titleId);
  }

  public ToolbarController setOnIconClickListener(View.OnClickListener clickListener) {
    return setNavigationClickListener(clickListener);
  }

  public ToolbarController setColor(int color) {
    // Saves only the first background, so repeated setColor calls keep the original rather than
    // the previous colour.
    if (!colored) plainBackground = toolbar.getBackground();
    colored = true;
    toolbar.setBackgroundColor(color);
    return this;
  }

  // a "Done" text at the toolbar's end that runs the page's action
  public ToolbarController setRightAction(View.OnClickListener clickListener) {
    // Created once and reused; later calls only swap the listener and show the view again.
    if (rightActionView == null) {
      rightActionView = rootLayout.addFreeView(new TextView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{RelativeLayout.ALIGN_PARENT_END, RelativeLayout.CENTER_VERTICAL});
      rightActionView.setText(R.string.done);
      rightActionView.setTextColor(0xff414141);
      rightActionView.setGravity(Gravity.CENTER_VERTICAL);
      rightActionView.setPaddingRelative(ViewUtils.dpToPixels(12.0F), 0, ViewUtils.dpToPixels(12.0F), 0);
    }
    rightActionView.setOnClickListener(clickListener);
    rightActionView.setVisibility(View.VISIBLE);
    return this;
  }

  /* ----- Callbacks and interface ----- */

  public void setAnimationReady(boolean ready) {
    // Lets callers set or lift the 800 ms lock directly.
    animationReady = ready;
  }

  public void setArrowCallback(ArrowCallback callback) {
    arrowCallback = callback;
  }

  public FreeLayout getRootLayout() {
    return rootLayout;
  }

  public interface ArrowCallback {
    void onExpand();

    void onCollapse();
  }

  public interface BackClickListener {
    void onClick();
  }
}

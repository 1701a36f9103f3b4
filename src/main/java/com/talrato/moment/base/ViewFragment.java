/*
 * A FrameLayout that acts as a light fragment: it inflates its own layout from getLayoutResource
 * into itself, binds it with ButterKnife and hands it to onViewInflated. It is tied to a
 * LayerFragment through setParentFragment, which is also where getActivity comes from, and it
 * keeps merged arguments in its own Bundle. As a context menu listener, it registers itself with
 * the hosting LayerFragmentActivity so that item selections come back to onContextItemSelected.
 */
package com.talrato.moment.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

public abstract class ViewFragment extends FrameLayout implements ActivityDelegate.ContextMenuListener {
  private LayerFragment parentFragment;
  /**
   * Guards against inflating twice, since onAttachedToWindow calls onFinishInflate when it has not
   * yet run.
   */
  private boolean layoutInflated;
  private Bundle arguments = new Bundle();

  public ViewFragment(Context context) {
    super(context);
  }

  public ViewFragment(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ViewFragment(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /* ----- Abstract methods ----- */

  public abstract int getLayoutResource();

  public void prepare() {}

  public void onViewInflated(View view) {}

  /* ----- Interface ----- */

  public void onAttached() {}

  public void onDetached() {}

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Returning false reports the item as unhandled; the activity passes that result on without
    // its own handling.
    return false;
  }

  /* ----- Public methods ----- */

  public void setParentFragment(LayerFragment layerFragment) {
    parentFragment = layerFragment;
  }

  public LayerFragment getParentFragment() {
    return parentFragment;
  }

  public FragmentActivity getActivity() {
    // Null until setParentFragment is called, or while the parent fragment has no activity.
    return parentFragment != null ? parentFragment.getActivity() : null;
  }

  public void setArguments(Bundle args) {
    if (args != null) {
      // Merges into the existing bundle, so keys from earlier calls stay unless overwritten; null
      // is ignored.
      arguments.putAll(args);
    }
  }

  public Bundle getArguments() {
    return arguments;
  }

  public void postWhenAttached(Runnable runnable) {
    // When the view is not attached, the runnable is dropped, not queued.
    if (runnable != null && isAttachedToWindow()) {
      getRootView().post(runnable);
    }
  }

  public void showContextMenuFor(View anchor) {
    registerContextMenu(anchor);
    showContextMenu();
  }

  /**
   * The view's context must be a LayerFragmentActivity, or the cast throws.
   */
  public void registerContextMenu(View anchorView) {
    ((LayerFragmentActivity) getContext()).registerContextMenu(this, anchorView);
  }

  public void unregisterContextMenu(View anchorView) {
    ((LayerFragmentActivity) getContext()).unregisterContextMenu(this, anchorView);
  }

  /* ===== Override FrameLayout ===== */

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // prepare runs before the layout resource is read and inflated.
    prepare();

    // Inflates with this view as the parent, so the returned view is this layout itself, now
    // holding the inflated children.
    View view = inflate(getContext(), getLayoutResource(), this);
    ButterKnife.bind(view);

    layoutInflated = true;
    onViewInflated(view);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!layoutInflated) {
      // Views created with a constructor rather than from XML never get onFinishInflate from the
      // inflater, so their layout is built on first attach.
      onFinishInflate();
    }
  }
}

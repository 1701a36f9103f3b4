/*
 * Keeps a fragment's user-visible hint in step with the layer stack it lives in. The hint counts
 * as true only when this fragment is the top layer of its callback fragment, and the result is
 * pushed to the menus of its direct child fragments. Starting a new layer marks the callback
 * fragment as not resumed. Going back or becoming visible marks it resumed again.
 */
package com.talrato.moment.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrato.moment.callback.Objects;
import com.talrato.moment.callback.Stream;

public abstract class VisibilityAwareFragment extends LayerFragment {

  private static final String LOG_TAG = "a";

  /**
   * The effective hint, which getUserVisibleHint returns in place of the framework's own value.
   */
  private boolean visible = true;

  @CallSuper
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    Logger.warn(LOG_TAG, "onViewCreated [" + this + "]");
    super.onViewCreated(view, savedInstanceState);
    // 如果畫面被Android系統回收的話，一定要恢復用戶看到的狀態
    if (savedInstanceState != null && savedInstanceState.containsKey("android:user_visible_hint")) {
      this.visible = savedInstanceState.getBoolean("android:user_visible_hint");
      // Hands the restored value to the framework so that its record matches the field.
      super.setUserVisibleHint(this.visible);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Marks this fragment as not resumed once its view is gone.
    setFragmentResumed(false);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    LayerFragment parent = getCallbackFragment();
    LayerFragment top = parent != null ? parent.getTopFragment() : null;

    // With no callback fragment, parent and top are both null and compare equal, so the hint
    // passes through unchanged. With a parent whose top is another fragment, the hint becomes
    // false even when the caller passes true.
    this.visible = isVisibleToUser && (top == this || parent == top);

    Logger.warn(LOG_TAG, "setUserVisibleHint [" + this + "] added: " + isAdded()
        + ", visible: " + isVisibleToUser + " > " + this.visible + ", parent: " + parent + ", top: " + top);

    super.setUserVisibleHint(this.visible);
    // Child fragments are touched only while this fragment is added, because its child fragment
    // manager is not usable before then.
    if (isAdded()) {
      updateChildMenuVisibility(this.visible);
    }
  }

  @Override
  public boolean getUserVisibleHint() {
    return this.visible;
  }

  private void updateChildMenuVisibility(final boolean visible) {
    // 將此Fragment所有的直屬(depth = 1)子Fragment的Menu顯示狀況改變
    Stream.fromIterable(getChildFragmentManager().getFragments())
        .filter(Objects::nonNull)
        .forEach(f -> setFragmentMenuVisibility(visible, f));
  }

  private static void setFragmentMenuVisibility(boolean visibility, Fragment fragment) {
    fragment.setMenuVisibility(visibility);
  }

  @Override
  public boolean handleBackPress() {
    Logger.debug(LOG_TAG, "onBackPressed: " + getParentFragment() + ", " + getCallbackFragment());
    if (getCallbackFragment() != null) {
      getCallbackFragment().updateResumedState(true);
    }
    return super.handleBackPress();
  }

  @Override
  public void onFragmentWillVisible() {
    super.onFragmentWillVisible();
    if (getCallbackFragment() != null) {
      getCallbackFragment().updateResumedState(true);
    }
  }

  @Override
  public void startFragmentWithConfig(LayerFragment fragment, Bundle bundle, @Nullable FragmentConfig config) {
    super.startFragmentWithConfig(fragment, bundle, config);
    Logger.debug(LOG_TAG, "::: startFragment ::: parent: " + getParentFragment() + ", target: " + getCallbackFragment() + " ::: " + fragment);
    if (getCallbackFragment() != null) {
      // Runs after the new fragment has been started, and marks the layer below as no longer
      // resumed.
      getCallbackFragment().updateResumedState(false);
    }
  }
}

/*
 * Base for panels that slide up over a post page and slide back down when dismissed. The static
 * helpers manage the panel inside a host container. show adds one only when the container is
 * empty, pausing the host's video and turning off the enclosing cube's swipe. dismiss reverses
 * both before the slide-out animation removes the view. A single static flag, shared by every
 * panel, keeps a second dismiss from starting while an animation runs.
 */
package com.talrato.moment.ui.post.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ViewFragment;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.post.PostPage;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PostInfoView extends ViewFragment {

  /**
   * Set by dismiss and cleared only in onDismissed, so dismiss calls made in between return
   * without effect.
   */
  private final static AtomicBoolean animating = new AtomicBoolean();

  /**
   * The post the panel is about. LikedByView reads its source id, so it must be set before
   * loading.
   */
  public Feed feed;

  public PostInfoView(Context context) {
    super(context);
  }

  public PostInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PostInfoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onViewInflated(View view) {
    // Leaves 68 dp plus the status bar height clear at the top. That padding area still belongs to
    // the panel's root, so a tap there reaches handleTouch.
    view.setPadding(0, ViewUtils.dpToPixels(68.0F) + ViewUtils.getStatusBarHeight(), 0, 0);
    view.setOnTouchListener((v, event) -> handleTouch(v, event));

    AnimHelper.slideInFromBottom(view, null, null);
  }

  private boolean handleTouch(View view, MotionEvent event) {
    // Any touch that reaches the root view, because no child took it, closes the panel and is
    // consumed.
    dismiss(this);
    return true;
  }

  public static void show(PostPage host, int resId, PostInfoView view, Bundle data) {
    ViewGroup container = (ViewGroup) host.findView(resId);
    // A show while a panel is already present is ignored, so the container holds at most one
    // panel.
    if (container.getChildCount() > 0) return;

    host.playbackController.pauseVideo();

    view.setParentFragment(host);
    view.setArguments(data);
    container.addView(view);

    Logger.debug("PostInfoView", "show:host.getCallbackFragment(): " + host.getParentFragment());
    if (host.getParentFragment() instanceof PostCubePresenter) {
      ((PostCubePresenter) host.getParentFragment()).setSwipeEnabled(false);
    }
  }

  public static boolean isShowing(PostPage host) {
    ViewGroup container = (ViewGroup) host.findView(R.id.info_view_container);
    return container.getChildCount() > 0;
  }

  public static void dismiss(PostInfoView view) {
    // compareAndSet lets only one dismiss proceed until the slide-out has finished.
    if (!animating.compareAndSet(false, true)) {
      return;
    }
    ViewParent parent = view.getParent();
    // A view with no parent is neither animated nor removed.
    if (null != parent) {
      PostPage host = (PostPage) view.getParentFragment();
      host.playbackController.resumeVideo();

      Logger.debug("PostInfoView", "dismiss:host.getCallbackFragment(): " + host.getParentFragment());
      if (host.getParentFragment() instanceof PostCubePresenter) {
        ((PostCubePresenter) host.getParentFragment()).setSwipeEnabled(true);
      }

      // The view leaves its parent only when the animation ends, which is also when the flag is
      // cleared.
      AnimHelper.slideOutToBottom(view, null, animation1 -> onDismissed(parent, view, animation1));
    }
  }

  private static void onDismissed(ViewParent parent, PostInfoView view, Animation animation1) {
    animating.set(false);
    ((ViewGroup) parent).removeView(view);
  }

  public static PostInfoView getInfoView(PostPage host) {
    ViewGroup container = (ViewGroup) host.findView(R.id.info_view_container);
    // Only the first child is returned, cast to PostInfoView.
    return container.getChildCount() > 0 ? (PostInfoView) container.getChildAt(0) : null;
  }

  /**
   * Returns true whenever a panel is found, even if an animation already in progress turns the
   * dismiss into a no-op.
   */
  public static boolean dismissCurrent(PostPage host) {
    PostInfoView view = getInfoView(host);
    if (null != view) {
      dismiss(view);
      return true;
    }
    return false;
  }

  public static void pauseAll(LayerFragment host) {
    ViewGroup container = (ViewGroup) host.findView(R.id.info_view_container);
    int count = container.getChildCount();
    // Children that are not a PostInfoView are skipped. resumeAll mirrors this loop with
    // onAttached.
    for (int i=0; i<count; ++i) {
      View view = container.getChildAt(i);
      if (container.getChildAt(i) instanceof PostInfoView) {
        ((PostInfoView) view).onDetached();
      }
    }
  }

  public static void resumeAll(LayerFragment host) {
    ViewGroup container = (ViewGroup) host.findView(R.id.info_view_container);
    int count = container.getChildCount();
    for (int i=0; i<count; ++i) {
      View view = container.getChildAt(i);
      if (container.getChildAt(i) instanceof PostInfoView) {
        ((PostInfoView) view).onAttached();
      }
    }
  }
}

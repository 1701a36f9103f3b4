/*
 * Plays close-page transitions. The two close*Animated methods compute a start offset centered on
 * screen, then run only when tryFire succeeds on the shared static entranceLock. They prepare the
 * closing page and pass an AnimationSet built by runCloseAnimation to that page's handler. When
 * the set ends, finishing the target page or presenter and the optional callback are posted
 * through the same handler. The wrapper methods choose the end point from a Rect or a view's
 * center, and revealCircular is a separate circular-hide animation.
 */
package com.talrato.moment.util;

import android.animation.Animator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.talrato.moment.base.FragmentUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.OneShotGuard;
import com.talrato.moment.callback.Action;
import com.talrato.moment.ui.post.PostCubePresenter;

public class PageTransitions {
  private static final String TAG = "ah";

  /**
   * Shared by both close methods, so a page close and a presenter close gate each other; each
   * successful tryFire is followed by resetAfterDelay(1000).
   */
  public static final OneShotGuard entranceLock = new OneShotGuard();

  public static void closePageFromPresenterView(LayerFragment currentPage,
                                                 PostCubePresenter presenter, View presenterView, Action callback) {
    // Ends at the presenter view's center with zero size, so the page shrinks to a point while
    // fading; a 1080x1920 view gives x=540, y=960.
    closePresenterAnimated(currentPage, presenter, presenterView.getWidth() / 2, presenterView.getHeight() / 2, 0, 0, callback);
  }

  public static void closePageToRect(LayerFragment currentPage,
                                     LayerFragment targetPage, Rect view, Action callback) {
    // The rectangle's left and top become the target point, and its size becomes the end size of
    // the scale.
    closePageAnimated(currentPage, targetPage, view.left, view.top, view.width(), view.height(), callback);
  }

  public static void closePageToView(LayerFragment currentPage,
                                     LayerFragment targetPage, Action callback) {
    // Uses the target page's root view center and a zero size, the same as the presenter variant.
    View l = targetPage.getRootView();
    closePageAnimated(currentPage, targetPage, l.getWidth() / 2, l.getHeight() / 2, 0, 0, callback);
  }

  public static void closePageAnimated(LayerFragment currentPage, LayerFragment targetPage, int x, int y, int width, int height, Action callback) {
    // When the closing fragment is not added, nothing runs: no animation, no finish and no
    // callback.
    if (!currentPage.isAdded()) {
      return;
    }
    ViewGroup root = targetPage.getRootView();
    // The start point is the top-left corner that a width x height box centered on screen would
    // have. On a 1080x1920 screen with a 0x0 target it is fromX=540, fromY=960, and the
    // translation covers x - fromX.
    int fromX = (ViewUtils.getScreenWidth() - width) / 2;
    int fromY = (ViewUtils.getScreenHeight() - height) / 2;
    Logger.debug(TAG, "closeVideoPage { target: " + targetPage + ", x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + " }");
    Logger.debug(TAG, "closeVideoPage { from_x: " + fromX + ", from_y: " + fromY + ", to_x: " + x + ", to_y: " + y + " }");
    Logger.debug(TAG, "closeVideoPage { ENTRANCE_LOCK: " + entranceLock.isFired() + " }");
    // When tryFire fails, the page is neither animated nor finished and the callback is never
    // called, so callers must tolerate a dropped close.
    if (entranceLock.tryFire()) {
      FragmentUtils.prepareForClose(currentPage.getActivity(), currentPage);
      currentPage.updateResumedState(true);
      runCloseAnimation(currentPage, root, fromX, fromY, x, y, width, height, new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
          // Finishing the target and calling the callback are posted through the closing page's
          // handler instead of running inside onAnimationEnd.
          currentPage.postToHandler(() -> finishAndCallback(targetPage, callback));
        }

        private static void finishAndCallback(LayerFragment targetPage, Action callback) {
          targetPage.finish2();
          if (callback != null) callback.call();
        }

        @Override public void onAnimationRepeat(Animation animation) {}
      });

      // The reset is timed from the start of the close, 1000 ms, independent of the 300 ms
      // animation or the posted finish.
      entranceLock.resetAfterDelay(1000);
    }
  }

  public static void closePresenterAnimated(LayerFragment currentPage, PostCubePresenter presenter, int x, int y, int width, int height, Action callback) {
    if (!currentPage.isAdded()) {
      return;
    }
    // Animates the presenter's root view and finishes the presenter; otherwise the steps match
    // closePageAnimated.
    ViewGroup root = presenter.getRootView();
    int fromX = (ViewUtils.getScreenWidth() - width) / 2;
    int fromY = (ViewUtils.getScreenHeight() - height) / 2;
    Logger.debug(TAG, "closeVideoPage { presenter: " + presenter + ", x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + " }");
    Logger.debug(TAG, "closeVideoPage { from_x: " + fromX + ", from_y: " + fromY + ", to_x: " + x + ", to_y: " + y + " }");
    Logger.debug(TAG, "closeVideoPage { ENTRANCE_LOCK: " + entranceLock.isFired() + " }");
    if (entranceLock.tryFire()) {
      FragmentUtils.prepareForClose(currentPage.getActivity(), currentPage);
      currentPage.updateResumedState(true);
      runCloseAnimation(currentPage, root, fromX, fromY, x, y, width, height, new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
          currentPage.postToHandler(() -> finishAndCallback(presenter, callback));
        }

        private static void finishAndCallback(PostCubePresenter presenter, Action callback) {
          presenter.finish2();
          if (callback != null) callback.call();
        }

        @Override public void onAnimationRepeat(Animation animation) {}
      });

      entranceLock.resetAfterDelay(1000);
    }
  }

  /**
   * Combines a scale about the view's center, a translation and a fade to transparent, each 300
   * ms. AnimationSet(false) does not share the interpolator, so each animation is given its own.
   */
  public static void runCloseAnimation(LayerFragment layer, View root, int fromX, int fromY, int toX, int toY,
                                       int toWidth, int toHeight, Animation.AnimationListener listener) {
    // Each scale factor is the target size over the root's current size, so a 0x0 target shrinks
    // to nothing; a root with zero width or height gives an infinite or NaN factor.
    float scaleX = toWidth * 1f / root.getWidth();
    float scaleY = toHeight * 1f / root.getHeight();
    ScaleAnimation scale = new ScaleAnimation(1, scaleX, 1, scaleY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    scale.setInterpolator(new AccelerateDecelerateInterpolator());
    scale.setDuration(300);
    // The offset runs from the centered start box to the target point; with fromX=540 and x=540 it
    // is 0 horizontally.
    TranslateAnimation translate = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
    translate.setInterpolator(new AccelerateDecelerateInterpolator());
    translate.setDuration(300);
    AlphaAnimation alpha = new AlphaAnimation(1, 0);
    alpha.setInterpolator(new AccelerateDecelerateInterpolator());
    alpha.setDuration(300);
    AnimationSet animationSet = new AnimationSet(false);
    animationSet.addAnimation(scale);
    animationSet.addAnimation(translate);
    animationSet.addAnimation(alpha);
    animationSet.setFillEnabled(true);
    // Fill-after holds the shrunk, transparent end state, so the view does not snap back while the
    // posted finish is pending.
    animationSet.setFillAfter(true);
    animationSet.setAnimationListener(listener);
    // Starting is posted through the page's handler too, so the animation begins on a later
    // handler turn than this call.
    layer.postToHandler(() -> playAnimationSet(root, animationSet));
  }

  private static void playAnimationSet(View root, AnimationSet animationSet) {
    root.startAnimation(animationSet);
  }

  public static void revealCircular(View view, Animator.AnimatorListener listener) {
    // The radius is the view's diagonal (a 1080x1920 view gives about 2203), and the reveal
    // shrinks from it to 0 around the center over 600 ms, hiding the view.
    float radius = (float) Math.hypot(view.getHeight(), view.getWidth());
    Animator anim = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 2, radius, 0);
    anim.setDuration(600);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    if (listener != null) anim.addListener(listener);
    anim.start();
  }
}

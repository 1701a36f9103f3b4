/*
 * Sizes a view so content of a given source size fits a container with its aspect ratio kept.
 * fitViewToContainer chooses a strategy from the source and container orientation and uses
 * fitByWidth and fitByHeight to fill an origin-anchored Rect with the fitted size.
 * applyFitTransform then applies that size, as a TextureView transform, an ImageView image matrix,
 * or layout params plus translation and scale for any other view.
 */
package com.talrato.moment.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.base.Logger;

public class ViewFitter {
  public static final String TAG = "ai";

  public static void fitViewToContainer(View view, Rect viewSize, Rect canvasSize) {
    fitViewToContainer(view, viewSize, canvasSize, 1);
  }

  public static void fitViewToContainer(View view, Rect viewSize, Rect canvasSize, int crop) {
    Logger.debug(TAG, "resize { source: " + viewSize.width() + "x" + viewSize.height() + ", container: " + canvasSize.width() + "x" + canvasSize.height() + " }");

    // A zero source side would divide by zero in the fit helpers, so the view is left unchanged.
    if (viewSize.width() == 0 || viewSize.height() == 0) return;

    Rect fit = new Rect();
    // A square source takes the landscape path: it fits to the width and falls back to the height
    // when the width-fitted height overflows.
    if (viewSize.width() >= viewSize.height()) {
      // landscape
      if (!fitByWidth(fit, viewSize, canvasSize)) {
        fitByHeight(fit, viewSize, canvasSize);
      }
    } else {
      // portrait
      // portrait image should fill the whole screen if possible (acceptable)
      if (canvasSize.width() < canvasSize.height()) {
        // portrait container
        if (crop == 0) { // center crop
          // A successful width fit is replaced by a height fit, so the result always covers the
          // container. For a 720x1280 source, a 1080x1800 container keeps the overflowing
          // 1080x1920, and a 1080x2400 container becomes 1350x2400.
          if (fitByWidth(fit, viewSize, canvasSize)) {
            fitByHeight(fit, viewSize, canvasSize);
          }
        } else {
          // Height first, then width if the height fit overflows; fitByWidth overwrites both
          // sides, so the whole source stays visible.
          if (!fitByHeight(fit, viewSize, canvasSize)) {
            fitByWidth(fit, viewSize, canvasSize);
          }
        }
      } else { // landscape container
        // The source is narrower than it is tall and the container is not, so the height-fitted
        // width is less than the height and cannot exceed the container width.
        fitByHeight(fit, viewSize, canvasSize);
      }
    }
    applyFitTransform(view, fit, viewSize, canvasSize);
  }

  public static void applyFitTransform(View view, Rect fit, Rect viewSize, Rect canvasSize) {
    if (view instanceof TextureView) {
      // Translation centers the fitted box, and the scale is fit size over container size, which
      // maps content stretched to a container-sized view onto that box. The difference is divided
      // as int before it becomes float, so an odd difference loses half a pixel.
      float tx = (canvasSize.width() - fit.width()) / 2;
      float ty = (canvasSize.height() - fit.height()) / 2;
      float sx = (fit.width() * 1f) / canvasSize.width();
      float sy = (fit.height() * 1f) / canvasSize.height();
      Matrix matrix = new Matrix();
      matrix.setTranslate(tx, ty);
      matrix.preScale(sx, sy);
      ((TextureView) view).setTransform(matrix);
    } else if (view instanceof ImageView) {
      float tx = (canvasSize.width() - fit.width()) / 2;
      float ty = (canvasSize.height() - fit.height()) / 2;
      // The image matrix maps image pixels, so the scale is taken against the source size rather
      // than the container.
      float sx = (fit.width() * 1f) / viewSize.width();
      float sy = (fit.height() * 1f) / viewSize.height();
      Matrix matrix = new Matrix();
      matrix.setTranslate(tx, ty);
      matrix.preScale(sx, sy);
      ((ImageView) view).setImageMatrix(matrix);
    } else {
      // The view is resized to the fitted box, and scale and translation change only on an
      // overflowing side: a 1350-wide fit in a 1080 container gives tx=-135 and sx=1.25.
      ViewGroup.LayoutParams lp = view.getLayoutParams();
      lp.width = fit.width();
      lp.height = fit.height();
      view.setLayoutParams(lp);

      float tx = fit.width() <= canvasSize.width() ? 0 : (canvasSize.width() - fit.width()) / 2;
      float ty = fit.height() <= canvasSize.height() ? 0 : (canvasSize.height() - fit.height()) / 2;
      float sx = fit.width() <= canvasSize.width() ? 1 : (fit.width() * 1f) / canvasSize.width();
      float sy = fit.height() <= canvasSize.height() ? 1 : (fit.height() * 1f) / canvasSize.height();
      view.setTranslationX(tx);
      view.setTranslationY(ty);
      view.setScaleX(sx);
      view.setScaleY(sy);
    }
  }

  /**
   * Sets one side to the container's and derives the other from the source ratio by truncating
   * integer math, then reports whether that other side fits. A 720x1280 source in a container 1080
   * wide gives bottom 1920.
   */
  public static boolean fitByWidth(Rect to, Rect from, Rect container) {
    to.right = container.width();
    to.bottom = (to.right * from.height() / from.width());
    return to.height() <= container.height();
  }

  public static boolean fitByHeight(Rect to, Rect from, Rect container) {
    to.bottom = container.height();
    to.right = (to.bottom * from.width() / from.height());
    return to.width() <= container.width();
  }
}

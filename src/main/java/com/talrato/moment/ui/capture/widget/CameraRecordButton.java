/*
 * A record button built from an inflated layout that holds a progress bar, an oval background view
 * and a rounded indicator. Clicks go to an OnActionListener. setRecording drives the active look:
 * it notifies the OnRecordStateListener, disables clicks and animates the button's square size.
 * The indicator is shown when growing starts and hidden when shrinking ends. Background setters
 * are redirected to the bg child once it exists.
 */
package com.talrato.moment.ui.capture.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.ViewUtils;

public class CameraRecordButton extends FrameLayout {

  private static final String TAG = CameraRecordButton.class.getSimpleName();

  @BindView(R.id.progress_bar)
  ProgressBar progressBar;

  @BindView(R.id.bg)
  View bg;

  @BindView(R.id.indicator)
  View indicator;

  private OnActionListener actionListener;
  private OnRecordStateListener recordStateListener;

  public CameraRecordButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CameraRecordButton(Context context) {
    super(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // This is skipped in the layout editor, so no children are inflated or bound there.
    if (isInEditMode()) return;

    // Inflation must come before binding, because the three bound ids come from this layout. A
    // subclass that overrides getLayoutResource must still provide all three ids.
    inflate(getContext(), getLayoutResource(), this);
    ButterKnife.bind(this);
    setupOutlines();
    this.setOnClickListener(this::onButtonClicked);
  }

  private void onButtonClicked(View v) {
    if (actionListener != null) {
      actionListener.onActionTriggered();
    }
  }

  public void setupOutlines() {
    indicator.setClipToOutline(true);
    indicator.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        // The indicator gets corners rounded by 8 dp, while bg is clipped to an oval of its own
        // size.
        float cornerRadius = ViewUtils.dpToPixels(8.0F);
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
      }
    });

    bg.setClipToOutline(true);
    bg.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
      }
    });
  }

  public void setProgress(int progress) {
    progressBar.setProgress(progress);
  }

  public void setProgressResource(int resId) {
    progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), resId));
  }

  public void setProgressColor(int color) {
    // The progress drawable must be a LayerDrawable with at least two layers. Only layer 1 is
    // tinted, and SRC_IN keeps its shape while replacing its color.
    LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
    layerDrawable.getDrawable(1).setColorFilter(color, PorterDuff.Mode.SRC_IN);
    progressBar.setProgressDrawable(layerDrawable);
  }

  private void setIndicatorShown(boolean visible) {
    indicator.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setIndicatorVisible(boolean visible) {
    // The indicator change is posted to the view's message queue, but bg is handled at once. When
    // hiding, bg is set to GONE immediately; when showing, it is faded in and showBackground makes
    // it visible.
    post(() -> setIndicatorShown(visible));

    // if hiding, do it immediately
    if (visible) {
      AnimHelper.fadeIn(bg, this::showBackground, null);
    } else {
      bg.setVisibility(GONE);
    }
  }

  private void showBackground(Animation animation) {
    bg.setVisibility(VISIBLE);
  }

  public void setIndicatorResource(int resId) {
    indicator.setBackgroundResource(resId);
  }

  @Override
  public void setBackgroundColor(int color) {
    bg.setBackgroundColor(color);
  }

  @Override
  public void setBackground(Drawable drawable) {
    // the view's constructor sets a layout's background before bg is inflated
    if (bg == null) super.setBackground(drawable);
    else bg.setBackground(drawable);
  }

  @Override
  public void setBackgroundResource(int resid) {
    // Unlike setBackground, this has no null check, so it must only be called after inflation.
    bg.setBackgroundResource(resid);
  }

  public void setOnActionListener(OnActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public void setOnRecordStateListener(OnRecordStateListener recordStateListener) {
    this.recordStateListener = recordStateListener;

    // set inactive defaults
    this.recordStateListener.onRecordStateChanged(this, false);
  }

  public void setRecording(boolean active) {
    setClickable(! active);
    if (recordStateListener != null) {
      recordStateListener.onRecordStateChanged(this, active);
    }

    int activeSize = ViewUtils.getPixelOffset(R.dimen.record_button_active_size);
    int inactiveSize = ViewUtils.getPixelOffset(R.dimen.record_button_size);
    // The size animates from the current width to the active or idle dimension over 150 ms.
    ValueAnimator animator = ValueAnimator.ofFloat(getWidth(), active ? activeSize : inactiveSize).setDuration(150);
    animator.addUpdateListener(this::applyAnimatedSize);
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        if (active) setIndicatorVisible(true);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (! active) setIndicatorVisible(false);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animator.start();
  }

  private void applyAnimatedSize(ValueAnimator animation) {
    // The float value is truncated to whole pixels and applied to both width and height, so the
    // button stays square. The view must already have layout params from a parent.
    int size = (int) (float) animation.getAnimatedValue();
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.height = layoutParams.width = size;
    setLayoutParams(layoutParams);
  }

  public int getLayoutResource() {
    return R.layout.camera_record_button;
  }

  public interface OnActionListener {
    void onActionTriggered();
  }

  public interface OnRecordStateListener {
    void onRecordStateChanged(CameraRecordButton button, boolean recording);
  }
}

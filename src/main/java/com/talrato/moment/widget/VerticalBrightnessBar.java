/*
 * A vertical brightness slider built entirely in code. It places a light icon above a 40 dp by 260
 * dp track that holds a 2 dp white line and a 20 dp round thumb. Touching the track moves the
 * thumb's top margin to the finger, clamped to the track height minus the thumb height. That
 * position is reported as a fraction from 0 at the top to 1 at the bottom. Down and move events
 * call `onProgressChanged`, and lifting the finger calls `onProgressReleased`. `setProgress`
 * places the thumb from a fraction in the same way.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.widget.easyview.FreeLayout;

public class VerticalBrightnessBar extends FreeLayout {

  private FreeLayout track;
  private VerticalBrightnessBar.OnProgressChangedListener listener;
  private View thumb;

  public VerticalBrightnessBar(Context context) {
    super(context);
    setup(context);
  }

  public VerticalBrightnessBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public VerticalBrightnessBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup(context);
  }

  private void setup(Context context) {
    // A wrap-content container holds the icon and the track, with the track laid out relative to
    // the icon.
    FreeLayout top = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    ImageView light = top.addFreeView(new ImageView(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
    setWidthInDp(light, 40);
    setHeightInDp(light, 40);
    light.setImageResource(R.drawable.light_icon);

    // The track is centered horizontally and placed below the icon.
    track = top.addFreeView(new FreeLayout(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, light, new int[]{RelativeLayout.BELOW});
    setWidthInDp(track, 40);
    setHeightInDp(track, 260);
    setMarginInDp(track, 0, 10, 0, 0);

    // drawing track bar
    View bar = track.addFreeView(new View(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{});
    bar.setBackgroundColor(Color.WHITE);
    setWidthInDp(bar, 2);

    // drawing upper thumb
    thumb = track.addFreeView(new View(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{});
    thumb.setBackgroundResource(R.drawable.circle_white);
    setWidthInDp(thumb, 20);
    setHeightInDp(thumb, 20);
    // The thumb starts 120 dp down the track, near the middle of the 260 dp track.
    setMarginInDp(thumb, 0, 120, 0, 0);

    initTouchListener();
  }

  private void initTouchListener() {
    track.setOnTouchListener(new OnTouchListener() {

      // Holds the last clamped thumb offset in pixels, kept for this one listener.
      private float lastY;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

          // Clamps the finger's y to the range the thumb can travel. With a 260 px track and a 20
          // px thumb that range is 0 to 240: y = -5 becomes 0, y = 300 becomes 240, and y = 120
          // gives 120 / 240 = 0.5.
          lastY = Math.min(Math.max(event.getY(), 0), track.getHeight() - thumb.getHeight());
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
          params.topMargin = (int) lastY;
          thumb.setLayoutParams(params);

          float percent = lastY / (float) (track.getHeight() - thumb.getHeight());
          if (null != listener) {
            listener.onProgressChanged(percent);
          }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
          lastY = Math.min(Math.max(event.getY(), 0), track.getHeight() - thumb.getHeight());
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
          params.topMargin = (int) lastY;
          thumb.setLayoutParams(params);

          float percent = lastY / (float) (track.getHeight() - thumb.getHeight());
          if (null != listener) {
            listener.onProgressChanged(percent);
          }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          lastY = Math.min(Math.max(event.getY(), 0), track.getHeight() - thumb.getHeight());
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
          params.topMargin = (int) lastY;
          thumb.setLayoutParams(params);

          float percent = lastY / (float) (track.getHeight() - thumb.getHeight());
          if (null != listener) {
            listener.onProgressReleased(percent);
          }
        }
        // Returns true for every event, including down, so the move and up events that follow keep
        // coming to this listener. Any other action, such as cancel, is consumed without any
        // effect.
        return true;
      }
    });
  }

  public void setOnProgressChangedListener(VerticalBrightnessBar.OnProgressChangedListener listener) {
    this.listener = listener;
  }

  public void setProgress(float progress) {
    setProgress(progress, false);
  }

  public void setProgress(float percent, boolean fromUser) {
    // The input is not clamped, so it should lie between 0 and 1. It is scaled by the current
    // sizes, so before layout, when both heights are 0, the thumb goes to the top.
    float lastY = (track.getHeight() - thumb.getHeight()) * percent;
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
    params.topMargin = (int) lastY;
    thumb.setLayoutParams(params);
    // Only a call flagged as coming from the user notifies the listener, and then only with
    // `onProgressChanged`.
    if (fromUser) {
      if (null != listener)
        listener.onProgressChanged(percent);
    }
  }

  public interface OnProgressChangedListener {
    void onProgressChanged(float percent);
    void onProgressReleased(float percent);
  }
}

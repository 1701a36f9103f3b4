/*
 * Horizontal slider made of an icon followed by a track, which holds a thin line and a round
 * thumb; the thumb's start margin encodes a progress value from 0 to 1. The touch listener on the
 * track moves the thumb under the finger and reports progress to the ProgressListener:
 * onProgressChanged on down and move, and onProgressReleased on up. setProgress moves the thumb
 * from code and also reports through onProgressChanged. Progress is computed against
 * track.getWidth() - thumb.getWidth(), so it relies on real sizes, which exist only after layout
 * has run.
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
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.easyview.FreeLayout;

public class HorizontalBrightnessBar extends FreeLayout {

    private FreeLayout track;

    private View thumb;

    /**
     * Single listener, replaced by each setOnProgressChangedListener call; while it is null, thumb
     * moves are not reported.
     */
    private HorizontalBrightnessBar.ProgressListener progressListener;

    public HorizontalBrightnessBar(Context context) {
        super(context);
        setup(context);
    }

    public HorizontalBrightnessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public HorizontalBrightnessBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        FreeLayout bar_layout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Forced to left-to-right, so the icon stays left of the track and the start margins used
        // for the thumb are measured from the left edge in any locale.
        bar_layout.setLayoutDirection(FreeLayout.LAYOUT_DIRECTION_LTR);
        setPaddingInDp(bar_layout, 0, 0, 8, 0);

        ImageView light_icon = bar_layout.addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        setWidthInDp(light_icon, 40);
        setHeightInDp(light_icon, 40);
        light_icon.setImageResource(R.drawable.light_icon);

        track = bar_layout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, light_icon, new int[]{RelativeLayout.END_OF});
        setWidthInDp(track, 252);
        setHeightInDp(track, 40);
        setMarginInDp(track, 10, 0, 0, 0);

        // track background
        View track_bg = track.addFreeView(new View(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{});
        track_bg.setBackgroundColor(Color.WHITE);
        setHeightInDp(track_bg, 2);
        // The 2dp line is inset 10dp at each end, which is half the 20dp thumb, so the thumb's
        // centre travels from one end of the line to the other.
        setMarginInDp(track_bg, 10, 0, 10, 0);

        // thumb
        thumb = track.addFreeView(new View(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{});
        thumb.setBackgroundResource(R.drawable.circle_white);
        setWidthInDp(thumb, 20);
        setHeightInDp(thumb, 20);
        // The thumb can travel 252dp - 20dp = 232dp; 116dp is half of that, so the thumb starts at
        // progress 0.5.
        setMarginInDp(thumb, 116, 0, 0, 0);

        setupTouchListener();
    }

    private void setupTouchListener() {
        track.setOnTouchListener(
                new OnTouchListener() {
                    // Thumb start offset in pixels, recomputed from the touch x in each branch
                    // below.
                    private float position;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Subtracting 10dp, half the thumb's 20dp width, centres the thumb
                            // under the finger, and the result is clamped between 0 and the travel
                            // distance. For example, a touch at x = 50dp gives 40dp and a progress
                            // of 40 / 232 ≈ 0.17, while a touch at x = 5dp clamps to 0.
                            position = Math.min(Math.max(event.getX() - ViewUtils.dpToPixels(20) / 2, 0), track.getWidth() - thumb.getWidth());
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
                            params.setMarginStart((int) position);
                            thumb.setLayoutParams(params);

                            // Progress is the offset as a fraction of the travel distance, so the
                            // clamp above keeps it between 0 and 1.
                            float progress = position / (track.getWidth() - thumb.getWidth());
                            if (progressListener != null) {
                                progressListener.onProgressChanged(progress);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            position = Math.min(Math.max(event.getX() - ViewUtils.dpToPixels(20) / 2, 0), track.getWidth() - thumb.getWidth());
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
                            params.setMarginStart((int) position);
                            thumb.setLayoutParams(params);

                            float progress = position / (track.getWidth() - thumb.getWidth());
                            if (progressListener != null) {
                                progressListener.onProgressChanged(progress);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            position = Math.min(Math.max(event.getX() - ViewUtils.dpToPixels(20) / 2, 0), track.getWidth() - thumb.getWidth());
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
                            params.setMarginStart((int) position);
                            thumb.setLayoutParams(params);

                            float progress = position / (track.getWidth() - thumb.getWidth());
                            if (progressListener != null) {
                                // Only the up event reports through onProgressReleased, which lets
                                // a listener tell the final value of a drag from the values in
                                // between.
                                progressListener.onProgressReleased(progress);
                            }
                        }
                        // Returning true claims the whole gesture, so the track keeps receiving
                        // the move and up events that follow the down.
                        return true;
                    }
                }
        );
    }

    public void setOnProgressChangedListener(HorizontalBrightnessBar.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Takes a fraction from 0 to 1 and inverts the touch math: 0.5 on a 232dp travel gives a 116dp
     * start margin. Before layout both widths are 0, so the margin becomes 0 whatever the
     * progress.
     */
    public void setProgress(float progress) {
        float position = (track.getWidth() - thumb.getWidth()) * progress;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
        params.setMarginStart((int) position);
        thumb.setLayoutParams(params);
        if (progressListener != null)
            progressListener.onProgressChanged(progress);
    }

    /**
     * Both callbacks receive the same 0 to 1 fraction. onProgressChanged fires during touch and
     * from setProgress, and onProgressReleased fires only when the finger lifts.
     */
    public interface ProgressListener {
        void onProgressChanged(float progress);

        void onProgressReleased(float progress);
    }
}

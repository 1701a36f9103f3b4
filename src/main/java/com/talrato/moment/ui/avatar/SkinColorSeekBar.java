/*
 * Shows a small round preview of the chosen skin color which, when tapped, expands into a vertical
 * gradient track with a draggable thumb for picking one of twenty fixed colors. onFinishInflate
 * builds the track, thumb and preview as children, so it must run before any other method touches
 * them. Each size change sets internalHeight and pixelsPerProgress, which both the touch mapping
 * and the thumb placement read. While expanded, touches become a color index that moves the thumb,
 * recolors the preview and goes to the listener; expand and collapse swap between the preview and
 * the track.
 */
package com.talrato.moment.ui.avatar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.widget.CircleImageView;

/**
 * Skin color seek-bar
 */
public class SkinColorSeekBar extends FrameLayout {
    private static final String logTag = SkinColorSeekBar.class.getSimpleName();

    /**
     * Only touch handling calls this listener, and only when the dragged index differs from the
     * current one, so setProgress called from outside does not notify it.
     */
    public interface ProgressChangeListener {
        /**
         * Dispatched when progress changed.
         * @param progress change value from 0 ~ skinColors.length-1
         */
        void onProgressChanged(int progress);
    }

    /**
     * Besides sizing the thumb, this is subtracted from the view height so the thumb's whole body
     * stays inside the view at both ends.
     */
    private static final int thumbSize = ViewUtils.dpToPixels(36);
    private static final int previewSize = ViewUtils.dpToPixels(32);

    // light -> dark
    private static final String[] skinColors = {
            "#f6dfc7",
            "#f5dac1",
            "#f3d2b9",
            "#f1c8ae",
            "#efc0a9",
            "#edb699",
            "#e9b18d",
            "#e2a382",
            "#d9a078",
            "#d29568",
            "#c28952",
            "#bd8250",
            "#ae784e",
            "#a87142",
            "#9b6530",
            "#8a5c3a",
            "#7c5335",
            "#704a32",
            "#5f3f2b",
            "#463121",
    };

    /**
     * Each of these is created in onFinishInflate and stays null until then.
     */
    ImageView previewView;
    View trackView;
    View thumbView;

    /**
     * Gates touch handling and makes repeated expand or collapse calls do nothing.
     */
    private boolean expanded;
    /**
     * Index into skinColors, where 0 is the lightest color and the bottom of the track.
     */
    private int progress;
    /**
     * Vertical pixels between two neighbouring color stops; it stays 0 until the first
     * onSizeChanged.
     */
    private float pixelsPerProgress;
    private int internalHeight;
    private ProgressChangeListener progressListener;

    public SkinColorSeekBar(Context context) {
        super(context);
    }

    public SkinColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int[] skinIntColors = new int[skinColors.length];
        for (int i=0; i<skinIntColors.length; i++) {
            skinIntColors[i] = Color.parseColor(skinColors[i]);
        }
        // BOTTOM_TOP puts the first, lightest color at the bottom, which matches progress 0
        // sitting at the bottom of the track.
        GradientDrawable trackBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, skinIntColors);
        trackBg.setCornerRadius(ViewUtils.dpToPixels(16));

        // track
        trackView = new View(getContext());
        trackView.setBackground(trackBg);
        // Added without layout params, the track gets FrameLayout's default params that fill the
        // parent, and they are MarginLayoutParams, so the cast below works and the track ends up
        // 2dp in from each side.
        this.addView(trackView);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) trackView.getLayoutParams();
        lp.leftMargin = lp.rightMargin = ViewUtils.dpToPixels(2);
        trackView.setLayoutParams(lp);

        // thumb
        FrameLayout.LayoutParams thumbLp = new FrameLayout.LayoutParams(thumbSize, thumbSize);
        // Gravity fixes only the horizontal position, so the thumb's height on the track comes
        // solely from the topMargin set in updateThumbPosition.
        thumbLp.gravity = Gravity.CENTER_HORIZONTAL;
        thumbView = new View(getContext());
        thumbView.setLayoutParams(thumbLp);
        thumbView.setElevation(ViewUtils.dpToPixels(2));
        thumbView.setBackgroundResource(R.drawable.skin_color_seekbar_thumb);
        this.addView(thumbView);

        // preview
        FrameLayout.LayoutParams previewLp = new FrameLayout.LayoutParams(previewSize, previewSize);
        // The preview sits at the bottom, where the lightest end of the track appears once
        // expanded.
        previewLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        previewView = new CircleImageView(getContext());
        previewView.setLayoutParams(previewLp);
        previewView.setOnClickListener(this::onPreviewClicked);
        this.addView(previewView);

        // default state
        trackView.setVisibility(GONE);
        thumbView.setVisibility(GONE);
    }

    private void onPreviewClicked(View ignored) {
        AnalyticsHelper.logEvent("AvatarWardrobe", "SkinColorClicked");
        expand();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, a view 226 px high with a 36 px thumb gives internalHeight 190, and
        // computePixelsPerProgress then gives 190 / 19 = 10 px per step.
        internalHeight = getHeight() - thumbSize;
        computePixelsPerProgress();
        // The thumb is placed again because a setProgress before the first layout used a step size
        // of 0, which put the thumb at the top.
        updateThumbPosition();
        Logger.debug(logTag, "onSizeChanged { internal_height: " + internalHeight + ", progress_pixels: " + pixelsPerProgress + " }");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // When collapsed, events go to the normal FrameLayout handling, so the preview's click
        // listener still works.
        if (!expanded) return super.onTouchEvent(event);

        int touchedY = (int) event.getY();
        int newProgress = positionToProgress(touchedY);
        // Touches past either end are clamped; with 10 px steps, y = 250 gives 19 - 25 = -6, which
        // becomes 0, and y = -15 gives 19 - (-1) = 20, which becomes 19.
        if (newProgress < 0) newProgress = 0;
        if (newProgress > skinColors.length-1) newProgress = skinColors.length-1;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Both DOWN and MOVE pick a color, so a tap alone selects one; UP and CANCEL
                // change nothing.
                if (progress != newProgress) {
                    setProgress(newProgress);
                    dispatchProgressChange(newProgress);
                }
                break;
            default:
                break;
        }
        // Claiming every event while expanded keeps the later MOVE events of the gesture coming to
        // this view.
        return true;
    }

    /**
     * Expends the view to the seek bar.
     */
    public void expand() {
        if (expanded) return;
        expanded = true;

        // The preview hides at once, while the track fades in.
        previewView.setVisibility(GONE);
        // Thumb and track are made visible through AnimHelper's callback, not directly here.
        AnimHelper.fadeIn(trackView, this::showThumbAndTrack, null);
    }

    private void showThumbAndTrack(Animation ani) {
        thumbView.setVisibility(VISIBLE);
        trackView.setVisibility(VISIBLE);
    }

    /**
     * Collapses to the preview view.
     */
    public void collapse() {
        // Collapsing an already collapsed bar would replay the fade-out, so it returns early.
        if (!expanded) return;
        expanded = false;

        previewView.setVisibility(VISIBLE);
        // The preview shows at once, while thumb and track are hidden through the AnimHelper
        // callbacks.
        AnimHelper.fadeOut(trackView, this::hideThumb, this::hideTrack);
    }

    private void hideThumb(Animation ani) {
        thumbView.setVisibility(GONE);
    }

    private void hideTrack(Animation ani) {
        trackView.setVisibility(GONE);
    }

    // The position is measured from the top of this view, while progress 0 (the lightest color)
    // sits at the bottom of the track.
    private int positionToProgress(int positionToView) {
        // The cast truncates toward zero, so with 10 px steps, y = 0 gives revert 0 and progress
        // 19 (darkest), y = 95 gives revert 9 and progress 10, and y = 190 gives progress 0.
        int revert = (int) (positionToView / pixelsPerProgress);
        return skinColors.length - 1 - revert;
    }

    /**
     * Sets progress to the seek bar.
     * @param progress The progress, from 0 ~ skinColors.length-1
     */
    public void setProgress(int progress) {
        // Callers must pass 0 to skinColors.length - 1, because updatePreviewColor indexes
        // skinColors directly with this value.
        this.progress = progress;
        updateThumbPosition();
        updatePreviewColor();
    }

    private void updateThumbPosition() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) thumbView.getLayoutParams();
        // The top margin counts steps down from the darkest end; with 10 px steps, progress 0
        // gives 19 * 10 = 190 = internalHeight, so the thumb's bottom meets the view's bottom, and
        // progress 19 gives 0.
        lp.topMargin = (int) ((skinColors.length - progress - 1) * pixelsPerProgress);
        thumbView.setLayoutParams(lp);
    }

    private void updatePreviewColor() {
        previewView.setImageDrawable(new ColorDrawable(Color.parseColor(skinColors[progress])));
    }

    private void computePixelsPerProgress() {
        // Twenty colors leave nineteen gaps, so the end indices land exactly on the top and bottom
        // of the thumb's travel.
        pixelsPerProgress = internalHeight * 1f / (skinColors.length - 1);
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        progressListener = listener;
    }

    private void dispatchProgressChange(int progress) {
        // The event is logged before the listener is called, even when no listener is set.
        AnalyticsHelper.logEvent("AvatarWardrobe", "SkinColorChanged");
        if (progressListener != null) progressListener.onProgressChanged(progress);
    }
}

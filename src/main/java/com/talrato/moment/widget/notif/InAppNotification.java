/*
 * Base for banners that drop in below the status bar and leave by sliding up. show sets the touch
 * listener and adds the view to a parent. Attaching inflates the subclass layout, binds its
 * fields, sets margins and styling, and posts the slide-in, whose end schedules an auto-dismiss 5
 * s later. A dismiss slides out, then hides the view, posts its removal and runs the dismiss
 * callback. The dismiss can come from the timer, a touch or a caller. The timer and the slide-in
 * both check the dismissing flag, which is never reset, so they do not act twice.
 */
package com.talrato.moment.widget.notif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import butterknife.ButterKnife;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.rounded.RoundedConstraintLayout;

public abstract class InAppNotification extends RoundedConstraintLayout {
    private final static String TAG = InAppNotification.class.getSimpleName();

    private final int layoutResId;
    private boolean dismissing;
    private Action dismissCallback;

    public InAppNotification(Context context, int layoutResId, int viewId) {
        super(context);
        this.layoutResId = layoutResId;
        this.setId(viewId);
    }

    /**
     * Attaching runs onAttachedToWindow, which casts the layout params to MarginLayoutParams, so
     * the parent must turn these plain params into margin-capable ones.
     */
    public void show(ViewGroup parentView, Action onClickCallback) {
        this.setOnTouchListener(createTouchListener(onClickCallback));

        // add to parentview
        parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Logger.warn(TAG, "onAttachedToWindow");

        // Subclasses may touch their bound views only after calling super here, since inflation
        // and binding happen at this point.
        View rootView = inflate(getContext(), layoutResId, this);
        ButterKnife.bind(this, rootView);

        ViewUtils.applyStatusBarOffset(this, true);

        int margin = ViewUtils.dpToPixels(10);
        // Example: with a 72 px status bar and 10 dp = 30 px, the top margin is 102 px and each
        // side is 30 px.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.topMargin = ViewUtils.getStatusBarHeight() + margin;
        params.rightMargin = margin;
        params.leftMargin = margin;
        setLayoutParams(params);
        applyLayout();

        setBackgroundColor(0xFFFFFFFF);
        setElevation(ViewUtils.dpToPixels(8));
        setRadius(ViewUtils.dpToPixels(10));
        // Starts hidden so it is never seen at its final position before sliding; makeVisible
        // reveals it through the slide-in's callback.
        setVisibility(INVISIBLE);

        // make visible, animate in
        post(this::animateIn);
    }

    private void onShowAnimationEnd(Animation animation) {
        scheduleAutoDismiss();
    }

    private void makeVisible(Animation animation) {
        this.setVisibility(VISIBLE);
    }

    private void animateIn() {
        // A dismiss requested before the slide-in started completes here instead of sliding in.
        if (dismissing) {
            if (this.getVisibility() == INVISIBLE) onDismissAnimationEnd(null);
            return;
        }
        AnimHelper.slideInFromTop(this, this::makeVisible, this::onShowAnimationEnd);
    }

    public void applyLayout() {
        int padding = ViewUtils.dpToPixels(8);
        setPadding(padding, padding, padding, padding);
    }

    public void scheduleAutoDismiss() {
        postDelayed(this::dismissIfAttached, 5000);
    }

    /**
     * Skips a banner already being dismissed or detached, so a manual dismiss within the 5 s is
     * not repeated.
     */
    private void dismissIfAttached() {
        if (!dismissing && isAttachedToWindow()) {
            dismiss();
        }
    }

    /**
     * Only a visible banner slides out; one still invisible before its slide-in is finished by
     * animateIn when it sees the flag.
     */
    public void dismiss() {
        Logger.warn(TAG, "dismiss");
        dismissing = true;

        if (this.getVisibility() == VISIBLE)
            AnimHelper.slideOutToTop(this, this::disableTouch, this::onDismissAnimationEnd);
    }

    /**
     * An OnTouchListener is not called on a disabled view, so taps during the slide-out neither
     * dismiss again nor fire the click callback.
     */
    private void disableTouch(Animation animation) {
        this.setEnabled(false);
    }

    private void onDismissAnimationEnd(Animation animation) {
        dismissImmediately();
        if (dismissCallback != null) dismissCallback.call();
    }

    /**
     * Hides at once, with no animation and no dismiss callback; removal is posted so it runs after
     * the current callback returns.
     */
    public void dismissImmediately() {
        Logger.warn(TAG, "dismissImmediately");
        dismissing = true;
        this.clearAnimation();
        this.setVisibility(GONE);
        this.post(this::removeFromParent);
    }

    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void setDismissCallback(Action dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * A release more than 10 px above the press, in raw screen coordinates, counts as a swipe and
     * only dismisses; any other release also fires the click callback. With a press at y=500, a
     * release at 480 swipes, while 495 or 520 clicks. Every event is consumed.
     */
    View.OnTouchListener createTouchListener(Action onClickCallback) {
        return new OnTouchListener() {
            private float startY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InAppNotification view = (InAppNotification) v;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawY() < startY && Math.abs(event.getRawY() - startY) > 10) {
                        // drag up detected. dismiss.
                        view.dismiss();
                    } else {
                        // click, fire callback & dismiss
                        view.dismiss();
                        if (onClickCallback != null) {
                            onClickCallback.call();
                        }
                    }
                }

                return true;
            }
        };
    }
}

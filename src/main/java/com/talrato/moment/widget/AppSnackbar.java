/*
 * Shows a bottom-pinned message bar inside an Activity's content view that slides in, waits for
 * its duration, and then slides out. Each new instance first removes any bar already present in
 * that parent, found by the shared view id, so a parent holds one bar at a time. The view's tag
 * holds its owning AppSnackbar, so a later instance can cancel the earlier one's timer and remove
 * it without animation. A downward swipe dismisses the bar; a tap, when a click listener is set,
 * starts the dismiss and then runs the listener.
 */
package com.talrato.moment.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.AnimHelper;

public class AppSnackbar {

    private static final String TAG = "c";

    private final ViewGroup  parent;
    private       CharSequence text;

    private View.OnClickListener clickListener;

    /**
     * In milliseconds; the countdown starts only after the slide-in animation finishes.
     */
    private int duration = 3000;

    /**
     * Once false, animateIn and onShowFinished do nothing, so a bar removed before its slide-in
     * ends never schedules the hide timer.
     */
    private boolean visible = true;

    private View snackbarView;

    /**
     * Kept as one instance so dismiss can cancel the posted timer with removeCallbacks.
     */
    private final Runnable hideRunnable = this::dismissAnimated;

    private AppSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.text = text;
        this.duration = duration;

        // A tagged bar is dismissed through its owner, which also cancels its timer; a view with
        // the same id but no tag is simply removed.
        final View view = parent.findViewById(R.id.app_snackbar);
        if(view != null) {
            final AppSnackbar snackbar = (AppSnackbar) view.getTag();
            if(snackbar != null) {
                snackbar.dismiss(false);
            }
            else {
                parent.removeView(view);
            }
        }

        snackbarView = View.inflate(parent.getContext(), R.layout.app_snackbar, null);
        snackbarView.setId(R.id.app_snackbar);
        snackbarView.setTag(this);
        snackbarView.setOnTouchListener(new View.OnTouchListener() {

            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Raw Y grows downward. For example, a press at 500 released at 515
                        // dismisses the bar, while a release at 505 counts as a click. Returning
                        // true consumes every event, so clicks happen only through performClick.
                        if(event.getRawY() > downY && Math.abs(event.getRawY() - downY) > 10) {
                            dismiss(true);
                            break;
                        }
                        // not a downward swipe: treat as a click
                        v.performClick();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        snackbarView.setOnClickListener(this::onViewClicked);
        ((TextView) snackbarView.findViewById(R.id.textview)).setText(this.text);
    }

    /**
     * With no listener a tap does nothing; with one, the slide-out starts before the listener
     * runs.
     */
    private void onViewClicked(View view) {
        if(clickListener != null) {
            dismiss(true);
            clickListener.onClick(view);
        }
    }

    private void dismissAnimated() {
        dismiss(true);
    }

    public static AppSnackbar make(Activity activity, @StringRes int text) {
        return make(activity, activity.getString(text), 3000);
    }

    public static AppSnackbar make(Activity activity, @StringRes int text, int duration) {
        return make(activity, activity.getString(text), duration);
    }

    public static AppSnackbar make(Activity activity, CharSequence text) {
        return make(activity, text, 3000);
    }

    public static AppSnackbar make(Activity activity, CharSequence text, int duration) {
        // The bar is added to the window's content view, which show expects to accept FrameLayout
        // params.
        return new AppSnackbar((ViewGroup) activity.findViewById(android.R.id.content), text, duration);
    }

	public AppSnackbar setOnClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		return this;
	}

    public AppSnackbar setIcon(@DrawableRes int res) {
        ImageView iconView = (ImageView) snackbarView.findViewById(R.id.imageview);
        iconView.setImageResource(res);
        // Passing 0 hides the icon view instead of showing an empty image.
        iconView.setVisibility(res == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public AppSnackbar setBackground(@DrawableRes int res) {
        snackbarView.setBackgroundResource(res);
        return this;
    }

    private void dismiss(boolean animated) {
        // The pending hide timer is cancelled first so it cannot fire after a manual dismiss; on
        // the animated path, removal waits for onHideFinished.
        snackbarView.removeCallbacks(hideRunnable);
        if(animated) {
			AnimHelper.slideOutToBottom(snackbarView, null, this::onHideFinished);
        } else {
            visible = false;
            parent.removeView(snackbarView);
        }
    }

    private void onHideFinished(Animation animation) {
        visible = false;
        parent.removeView(snackbarView);
    }

    private void animateIn() {
        if(visible) AnimHelper.slideInFromBottom(snackbarView, null, this::onShowFinished);
    }

    private void onShowFinished(Animation animation) {
        if(visible) {
            snackbarView.postDelayed(hideRunnable, duration);
        }
    }

    /**
     * Call it once per instance, because a second addView fails while the view already has a
     * parent.
     */
    public void show() {
        Logger.debug(TAG, "show...");
        // Full width, wrapped height, pinned to the bottom. The parent must accept FrameLayout
        // params.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        parent.addView(snackbarView, params);
        animateIn();
    }
}

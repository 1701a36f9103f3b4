/*
 * Static view, display and resource helpers backed by the application context held in
 * ApplicationLoader. Class initialization reads the screen density and fills the cached display
 * metrics and screen size, so these reflect the display as it was at first use.
 * updateDisplayMetrics refreshes the cache and screenWidthFractionToPixels calls it each time,
 * while getScreenWidth and getScreenHeight only read what was last cached. The rest covers
 * attaching views, margins and padding, keyboards, resource lookups, orientation and running work
 * on the main thread.
 */
package com.talrato.moment.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.core.text.TextUtilsCompat;
import androidx.fragment.app.FragmentManager;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ClickThrottle;
import com.talrato.moment.callback.Action;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

public class ViewUtils {
    private static final String TAG = "b";
    /**
     * Holds 1 only until the static block below replaces it with the device density.
     */
    public static float density = 1;
    /**
     * This object and screenSize are reused and filled in place by each updateDisplayMetrics call.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    private static Point screenSize = new Point();
    /**
     * Null until the first isTablet call, then cached for the life of the process.
     */
    private static Boolean tablet = null;

    static {
        // Requires ApplicationLoader.appContext to be set before this class is first touched;
        // otherwise class initialization fails.
        density = ApplicationLoader.appContext.getResources().getDisplayMetrics().density;
        updateDisplayMetrics();
    }

    /**
     * Clicks go through ClickThrottle.runThrottled; the clicked view is not passed on to the
     * action.
     */
    public static View.OnClickListener createClickListener(final Action action) {
        return v -> dispatchClick(action, v);
    }

    private static void dispatchClick(Action action, View v) {
        ClickThrottle.runThrottled(action);
    }

    /**
     * Does nothing unless the layout params support margins. Start and end follow the layout
     * direction, so they swap sides in RTL.
     */
    public static void setMargins(View v, int start, int top, int end, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMarginStart(start);
            p.setMarginEnd(end);
            p.topMargin = top;
            p.bottomMargin = bottom;

            v.setLayoutParams(p);
        }
    }

    /**
     * Returns false when either argument is null or the child is already in parent; in that case
     * the params are not applied. Otherwise the child is first removed from its current parent,
     * because addView rejects a view that already has one.
     */
    public static boolean attachView(ViewGroup parent, View child, ViewGroup.LayoutParams params) {
        if (parent == null || child == null) return false;

        ViewGroup current = (ViewGroup) child.getParent();
        if (parent == current) return false;

        if (current != null) {
            current.removeView(child);
        }

        if (params != null) {
            parent.addView(child, params);
        } else {
            parent.addView(child);
        }

        return true;
    }

    public static boolean detachView(View view) {
        if (view == null) return false;

        // Any running or held animation is cleared even when the view has no parent and the method
        // returns false.
        view.clearAnimation();

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) return false;

        parent.removeView(view);

        return true;
    }

    public static void setEnabledWithAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        // A disabled view is drawn at 40% opacity.
        view.setAlpha(enabled ? 1 : 0.4f);
    }

    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Unwraps the ContextWrapper chain until an Activity turns up; returns null for contexts such
     * as the application context.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /**
     * Failures are logged and ignored. If no display is available, the cached values stay as they
     * were, and the log line still prints them.
     */
    public static void updateDisplayMetrics() {
        try {
            WindowManager manager = (WindowManager) ApplicationLoader.appContext.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(displayMetrics);
                    display.getSize(screenSize);
                }
                Logger.debug(TAG, "display : " + screenSize.x + ", " + screenSize.y + " " + displayMetrics.xdpi + "x" + displayMetrics.ydpi);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Additive: each call with offset true adds the status bar height again. ViewGroups get extra
     * top padding and other views get extra top margin, and only on Lollipop or later.
     */
    public static void applyStatusBarOffset(View v, boolean offset) {
        if (DeviceUtils.isLollipopOrLater()) {
            if (v instanceof ViewGroup) {
                v.setPaddingRelative(v.getPaddingStart(), v.getPaddingTop() + (offset ? getStatusBarHeight() : 0), v.getPaddingEnd(), v.getPaddingBottom());
            } else if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.topMargin += (offset ? getStatusBarHeight() : 0);
                v.setLayoutParams(lp);
            }
        }
    }

    /**
     * Only v's own position uses getY, which includes translation; ancestors add getTop, which
     * does not. Example: v at y 10 inside a parent at top 50 inside root gives 60. If root is not
     * an ancestor, the sum runs to the top of the hierarchy.
     */
    public static int getYRelativeTo(ViewGroup root, View v) {
        int y = (int) v.getY();
        v = v.getParent() instanceof View ? (View) v.getParent() : null;
        while (v != null && v != root) {
            y += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }

        return y;
    }

    public static int dpToPixels(float dp) {
        // Rounds up: at density 2.625, 1 dp gives ceil(2.625) = 3 pixels.
        return (int) Math.ceil(density * dp);
    }

    public static int screenWidthFractionToPixels(float existRatio) {
        ViewUtils.updateDisplayMetrics();
        // Metrics are refreshed first. Example: width 1080 and existRatio 120 gives 1080 * 120 /
        // 360 = 360 pixels, truncated toward zero.
        return (int) (displayMetrics.widthPixels * existRatio/360);
    }

    public static int getPixelOffset(@DimenRes int id) {
        return ApplicationLoader.appContext.getResources().getDimensionPixelOffset(id);
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        return ApplicationLoader.appContext.getResources().getDimensionPixelSize(id);
    }

    public static void showKeyboard(View view) {
        Logger.warn(TAG, "showKeyboard [" + view + "]");
        if (view == null) return;

        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(View view) {
        Logger.warn(TAG, "hideKeyboard [" + view + "]");
        if (view == null) return;

        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getDrawableResId(Context context, String resourceName) {
        return getResourceId(context, "drawable", resourceName);
    }

    public static int getResourceId(Context context, String resourceType, String resourceName) {
        final Resources res = context.getResources();
        final int id =
                res.getIdentifier(resourceName, resourceType, context.getPackageName());
        // getIdentifier returns 0 for an unknown name; that 0 is logged and still returned, so
        // callers must check it.
        if (id == 0) Logger.error(TAG, "Resource not found for type=" + resourceType + " and name=" + resourceName);
        return id;
    }

    public static int getStatusBarHeight() {
        Resources r = ApplicationLoader.appContext.getResources();
        int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's status_bar_height dimension and falls back to 0 when it is absent.
        return resourceId > 0 ? r.getDimensionPixelSize(resourceId) : 0;
    }

    public static int getScreenWidth() {
        // Returns the value from the last updateDisplayMetrics call; nothing is refreshed here.
        return screenSize.x;
    }

    public static int getScreenHeight() {
        return screenSize.y;
    }

    public static int getOrientation() {
        return ApplicationLoader.appContext.getResources().getConfiguration().orientation;
    }

    public static boolean isTablet() {
        // The resource is read once; later configuration changes do not update the cached value.
        if (tablet == null) {
            tablet = ApplicationLoader.appContext.getResources().getBoolean(R.bool.is_tablet);
        }

        return tablet;
    }

    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // disable landscape
    }

    public static boolean setPortraitIfRequired(final Activity activity) {
        // Locks to portrait only when the portrait_only resource is true, and reports whether it
        // did.
        if (isPortraitOnly(activity)) {
            setPortrait(activity);
            return true;
        }

        return false;
    }

    public static boolean isPortraitOnly(Context context) {
        return context.getResources().getBoolean(R.bool.portrait_only);
    }

    public static void postRunnable(Runnable runnable) {
        postRunnableDelayed(runnable, 0);
    }

    public static void postRunnableDelayed(Runnable runnable, long delay) {
        final Thread thisThread = Thread.currentThread();
        // With zero delay on the main thread the runnable runs synchronously before this returns;
        // from other threads it is queued. Any non-zero delay is always queued, even on the main
        // thread.
        if (delay == 0) {
            if (Looper.getMainLooper().getThread() == thisThread) {
                runnable.run();
            } else {
                ApplicationLoader.mainHandler.post(runnable);
            }
        } else {
            ApplicationLoader.mainHandler.postDelayed(runnable, delay);
        }
    }

    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // Plain LayoutParams are created when none exist, without margin support.
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }

        view.setLayoutParams(lp);
    }

    public static Uri getResourceUri(Context context, @DrawableRes @RawRes int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getResources().getResourcePackageName(resId)
                + '/' + context.getResources().getResourceTypeName(resId) + '/' + context.getResources().getResourceEntryName(resId));
    }

    public static List<String> getBackStackNames(FragmentManager fm ) {
        List<String> backStackNames = Lists.newArrayList();

        // Walks from the most recent back stack entry to the oldest, so the list starts with the
        // top of the stack.
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; --i) {
            backStackNames.add(fm.getBackStackEntryAt(i).getName());
        }

        return backStackNames;
    }

    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}

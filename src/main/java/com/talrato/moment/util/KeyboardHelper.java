/*
 * Pads the bottom of a content view by the height that the soft keyboard takes from the window,
 * and removes the padding when the keyboard closes. A global layout listener on the activity's
 * decor view compares screen height with the bottom of the visible window frame on each layout
 * pass. The constructor attaches the listener. removeLayoutListener and addLayoutListener detach
 * and re-attach it. release detaches it and clears the weak references, after which the listener
 * returns without doing anything. Static helpers show and hide the soft keyboard for a given
 * EditText or activity.
 */
package com.talrato.moment.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Optional2;

import java.lang.ref.WeakReference;

// Detect keyboard hidden/shown in an activity
public class KeyboardHelper {

    /**
     * Weak references stop the helper from keeping the views alive; the listener stops as soon as
     * either one is collected.
     */
    private WeakReference<View> decorRef, contentRef;

    // Listener for determining keyboard's visibility
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View rootView = decorRef.get(), contentView = contentRef.get();
            if (rootView == null || contentView == null)
                return;

            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            // FIXME: Dirty fix..
            if ("Redmi Note 7".equalsIgnoreCase(android.os.Build.MODEL)) {
                // On these two models the bottom of the visible frame is moved up by 30 dp and 40
                // dp respectively, which makes diff larger by that amount.
                r.bottom -= ViewUtils.dpToPixels(30);
            } else if ("SM-G973F".equals(android.os.Build.MODEL)) {
                r.bottom -= ViewUtils.dpToPixels(40);
            }

            int screenHeight = rootView.getContext().getResources().getDisplayMetrics().heightPixels;

            // The difference between the screen height and the window visible height
            int diff = screenHeight - r.bottom;

            // Visible frame as seen from the content view
            Rect r2 = new Rect();
            contentView.getWindowVisibleDisplayFrame(r2);

            int diff2 = screenHeight - r2.bottom;

            Logger.debug("KeyboardUtil", "onGlobalLayout { model: " + android.os.Build.MODEL + ", height: " + screenHeight + ", diff: " + diff + ", diff_of_content: " + diff2 + ", content.bottom: " + contentView.getBottom() + ", r4content.bottom: " + r2.bottom + ", padding: " + contentView.getPaddingBottom() + " }");

            if (diff != 0) {
                // Padding changes only when it differs, so the layout pass a setPadding call
                // triggers finds nothing more to change.
                if (contentView.getPaddingBottom() != diff) {
                    // The keyboard is shown: pad the content view by the difference between screen and window.
                    contentView.setPadding(0, 0, 0, diff);
                }
            } else {
                // No difference between screen and window, the keyboard is hidden.
                if (contentView.getPaddingBottom() != 0) {
                    // Keyboard is hidden now, reset the paddingBottom
                    contentView.setPadding(0, 0, 0, 0);
                }
            }
        }
    };

    // Attaches the layout listener to the activity's decor view; contentView receives the keyboard padding.
    public KeyboardHelper(Activity activity, View contentView) {
        View decorView = activity.getWindow().getDecorView();
        decorRef = new WeakReference<>(decorView);
        contentRef = new WeakReference<>(contentView);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Attaches the listener again only while the decor view is still reachable.
     */
    public void addLayoutListener() {
        Optional2.ofNullable(decorRef.get()).ifPresent(view -> addListenerTo(view));
    }

    private void addListenerTo(View decorView) {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void removeLayoutListener() {
        Optional2.ofNullable(decorRef.get()).ifPresent(view -> removeListenerFrom(view));
    }

    private void removeListenerFrom(View decorView) {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * After release the helper can't be attached again, because both references are cleared.
     */
    public void release() {
        removeLayoutListener();
        if (decorRef != null)
            decorRef.clear();
        if (contentRef != null)
            contentRef.clear();
    }

    // show the keyboard after a short delay
    public static void showKeyboard(EditText editText) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread; the keyboard is requested 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(() -> showSoftInputNow(editText), 500);
    }

    private static void showSoftInputNow(EditText editText) {
        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    // hide the keyboard
    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideKeyboardFrom(Activity activity) {
        // Does nothing when the activity is null or no view has focus, since a window token is
        // needed.
        if (null != activity && null != activity.getCurrentFocus()) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}

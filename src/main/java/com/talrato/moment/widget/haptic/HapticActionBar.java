/*
 * Custom action bar that inflates its own layout of back and next buttons, a title block and a
 * container for an optional custom view. Icons, title text, title color and the status bar inset
 * flag come from layout attributes in readAttributes. They are applied in onFinishInflate once
 * ButterKnife has bound the child views. Callers then swap icons, titles or a custom view at run
 * time. A parent can capture and reapply the next button and title visibility through the
 * saveState and restoreState bundles.
 */
package com.talrato.moment.widget.haptic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.ViewUtils;

public class HapticActionBar extends RelativeLayout {

    @BindView(R.id.button_back) ImageButton backButton;
    @BindView(R.id.button_next) ImageButton nextButton;
    @BindView(R.id.textview_title) TextView titleTextView;
    @BindView(R.id.textview_subtitle) TextView subTitleTextView;
    @BindView(R.id.title_container) ViewGroup titleContainer;
    @BindView(R.id.view_container) ViewGroup viewContainer;

    /**
     * Icons are given bounds equal to their minimum size whenever they are assigned.
     */
    private Drawable backIcon, nextIcon;
    private ColorStateList titleColor;
    private String titleText;

    /**
     * Defaults to true and is overridden only by an explicit fitsSystemWindows attribute; it is
     * passed to the status bar offset on attach.
     */
    private boolean insetsEnabled = true;

    /**
     * Builds without reading attributes, so icons, title and insets keep their defaults.
     */
    public HapticActionBar(Context context) { super(context); }

    public HapticActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public HapticActionBar(Context context, AttributeSet attrs, int defStyleAr) {
        super(context, attrs, defStyleAr);
        readAttributes(context, attrs);
    }

    /**
     * Each value is read only when present, so fields keep their defaults otherwise. The
     * TypedArray is recycled at the end, so nothing may be read from it afterwards.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HapticActionBar);
            if (a.hasValue(R.styleable.HapticActionBar_backIcon)) {
                backIcon = a.getDrawable(R.styleable.HapticActionBar_backIcon);
                backIcon.setBounds(0, 0, backIcon.getMinimumWidth(), backIcon.getMinimumHeight());
            }
            if (a.hasValue(R.styleable.HapticActionBar_nextIcon)) {
                nextIcon = a.getDrawable(R.styleable.HapticActionBar_nextIcon);
                nextIcon.setBounds(0, 0, nextIcon.getMinimumWidth(), nextIcon.getMinimumHeight());
            }
            if (a.hasValue(R.styleable.HapticActionBar_android_title)) {
                titleText = a.getString(R.styleable.HapticActionBar_android_title);
            }
            if (a.hasValue(R.styleable.HapticActionBar_android_textColor)) {
                titleColor = a.getColorStateList(R.styleable.HapticActionBar_android_textColor);
            }
            if (a.hasValue(R.styleable.HapticActionBar_android_fitsSystemWindows)) {
                insetsEnabled = a.getBoolean(R.styleable.HapticActionBar_android_fitsSystemWindows, true);
            }

            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout is inflated here rather than in a constructor. The bound child views, and
        // every setter that touches them, are therefore usable only after inflation finishes.
        inflate(getContext(), R.layout.haptic_action_bar, this);
        ButterKnife.bind(this);

        backButton.setImageDrawable(backIcon);
        backButton.clearColorFilter();
        // A missing icon hides the button; for the back button this also switches the title margin
        // to the no-navigation padding.
        if (backIcon == null) setBackButtonVisible(false);

        nextButton.setImageDrawable(nextIcon);
        nextButton.clearColorFilter();
        if (nextIcon == null) setNextButtonVisible(false);

        if (titleText != null) titleTextView.setText(titleText);
        if (titleColor != null) titleTextView.setTextColor(titleColor);

        // The subtitle starts hidden until a setSubTitle call shows it.
        subTitleTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor preview, so the status bar offset is applied only on a
        // device.
        if (!isInEditMode()) {
            ViewUtils.applyStatusBarOffset(this, insetsEnabled);
        }
    }

    /**
     * Stores the next icon as a bitmap, so nextIcon must be a BitmapDrawable whenever it is set;
     * any other drawable type fails the cast.
     */
    public void saveState(Bundle bundle) {
        if (nextIcon != null) {
            bundle.putParcelable("next_button_bitmap", ((BitmapDrawable)nextIcon).getBitmap());
        }
        bundle.putInt("next_button_visibility", nextButton.getVisibility());
        bundle.putInt("title_container_visibility", titleContainer.getVisibility());
        Logger.debug("HapticActionBar", "onSaveInstanceState: " + bundle);
    }

    public void restoreState(Bundle bundle) {
        Logger.debug("HapticActionBar", "onRestoreInstanceState: " + bundle);
        // Without a saved bitmap the current icon is reapplied. A missing next visibility defaults
        // to GONE, while a missing title visibility reads 0, which is VISIBLE.
        if (bundle.containsKey("next_button_bitmap")) {
            nextIcon = new BitmapDrawable(getResources(), (Bitmap)bundle.getParcelable("next_button_bitmap"));
        }
        nextButton.setImageDrawable(nextIcon);
        nextButton.setVisibility(bundle.getInt("next_button_visibility", View.GONE));
        titleContainer.setVisibility(bundle.getInt("title_container_visibility"));
    }

    public void setOnBackButtonClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnNextButtonClickListener(OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    /**
     * Despite its name, this sets the button's image. It always shows the button and does not
     * update the title margin.
     */
    public void setBackButtonBackground(int resId) {
        backButton.setImageResource(resId);
        backButton.setVisibility(View.VISIBLE);
    }

    public void setBackButtonVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Moves the title to leave room for the back button or not; this is skipped in the editor
        // preview.
        if (!isInEditMode()) {
            ((MarginLayoutParams)titleTextView.getLayoutParams()).leftMargin = ViewUtils.getPixelOffset(visible ? R.dimen.actionbar_title_padding : R.dimen.actionbar_title_padding_no_nav);
        }
    }

    public void setNextButtonVisible(boolean visible) {
        // The button shows only when an icon exists, so asking for visible with no icon still
        // gives GONE.
        nextButton.setVisibility(nextIcon != null && visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The loaded icon stays in nextIcon, so later setNextButtonVisible and saveState calls see it.
     */
    public void setNextButtonBackground(int resId) {
        nextIcon = ContextCompat.getDrawable(getContext(), resId);
        nextIcon.setBounds(0, 0, nextIcon.getMinimumWidth(), nextIcon.getMinimumHeight());
        nextButton.setImageDrawable(nextIcon);
        nextButton.setVisibility(View.VISIBLE);
    }

    public View getNextButton() {
        return nextButton;
    }

    /**
     * Each title or subtitle setter first drops any custom view so that the title block is visible
     * again.
     */
    public void setTitle(int resId) {
        removeCustomView();
        titleTextView.setText(resId);
    }

    public void setTitle(String text) {
        removeCustomView();
        titleTextView.setText(text);
    }

    /**
     * The resource form always shows the subtitle; the string form hides it for null or empty
     * text.
     */
    public void setSubTitle(int resId) {
        removeCustomView();
        subTitleTextView.setText(resId);
        subTitleTextView.setVisibility(View.VISIBLE);
    }

    public void setSubTitle(String text) {
        removeCustomView();
        subTitleTextView.setText(text);
        subTitleTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private View customView;

    /**
     * Replacing an existing custom view detaches the old one first. The title block and next
     * button are hidden. The new view fills the container's width, wraps its height and is centred
     * vertically.
     */
    public void setCustomView(View view) {

        if (customView != null) {
            ((ViewGroup)customView.getParent()).removeView(customView);
        }

        titleContainer.setVisibility(View.GONE);
        setNextButtonVisible(false);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        viewContainer.addView(view, lp);
        customView = view;
    }

    /**
     * Shows the title block again but leaves the next button hidden, so callers must show that
     * button themselves if needed. Does nothing when no custom view is set.
     */
    public void removeCustomView() {
        Logger.debug("HapticActionBar", "removeCustomView: " + customView);
        if (customView != null) {
            ((ViewGroup)customView.getParent()).removeView(customView);
            customView = null;
            titleContainer.setVisibility(View.VISIBLE);
        }
    }
}

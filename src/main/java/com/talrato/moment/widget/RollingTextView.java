/*
 * Shows a value and, on change, slides a second TextView up from one view-height below into place
 * over 300 ms. When the slide ends, it copies the full new text into the main TextView and hides
 * the overlay. Both TextViews come from R.layout.rolling_textview, inflated and bound in
 * onFinishInflate, so setText needs inflation to have finished first.
 */
package com.talrato.moment.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;

/**
 * Rolling text view
 */
public class RollingTextView extends FrameLayout {

    private static final String TAG = "RollingTextView";

    @BindView(R.id.rolling_textview_value)
    TextView mValue;
    @BindView(R.id.rolling_textview_new)
    TextView mNewValue;

    public RollingTextView(Context context) {
        super(context);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation has to come before ButterKnife.bind so the ids it looks up exist.
        LayoutInflater.from(getContext()).inflate(R.layout.rolling_textview, this);
        ButterKnife.bind(this);
    }

    public void setText(String newText) {
        CharSequence oldText = mValue.getText();
        // When there is no previous value, the text is set directly with no animation.
        if (TextUtils.isEmpty(oldText)) {
            mValue.setText(newText);
            return;
        }
        // Holds the full text, since newText may be cut to a suffix below.
        final String newT = newText;
        // only roll the part starting at the first changed character
        if (oldText.length() == newText.length()) {
            char oldChars[] = new char[oldText.length()];
            TextUtils.getChars(oldText, 0, oldChars.length, oldChars, 0);
            char newChars[] = newText.toCharArray();
            for (int i = 0; i < oldChars.length; i++) {
                if (newChars[i] != oldChars[i]) {
                    newText = newText.substring(i, newText.length());
                    break;
                }
            }
        }
        mNewValue.setText(newText);
        // The animation starts at getHeight(), one full view height below its resting spot, and
        // slides up to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mNewValue, "translationY", getHeight(), 0).setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mNewValue.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Uses newT rather than the possibly shortened newText so the main view ends with
                // the full value.
                mValue.setText(newT);
                mNewValue.setText("");
                mNewValue.setVisibility(INVISIBLE);
            }

            // Left empty because a cancelled animator still calls onAnimationEnd, which finalizes
            // the text.
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}

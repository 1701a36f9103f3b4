/*
 * A full-size warning panel with an icon, a title and a description that adds itself to or removes
 * itself from a container, depending on a supplied condition. Its child views are inflated and
 * bound through ButterKnife in onFinishInflate when built from XML, or on the first attachTo when
 * built in code. setContent stores resource ids so that content set before binding is applied when
 * the views appear. refresh evaluates the condition on the main thread, so setContainer and
 * setVisibilityCondition must be called before refresh.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.google.common.base.Supplier;

public class WarningView extends RelativeLayout {

    @BindView(R.id.textview_description)
    TextView mDescriptionTextView;

    @BindView(R.id.imageview_icon)
    ImageView mIconImageView;

    @BindView(R.id.textview_title)
    TextView mTitleTextView;

    /**
     * Resource ids, where 0 means unset; initViews skips the title and description when they are
     * 0.
     */
    int iconRes, titleRes, descriptionRes;

    private ViewGroup container;

    private Supplier<Boolean> visibilityCondition;

    private static final String TAG = WarningView.class.getSimpleName();

    public WarningView(Context context) {
        super(context);
    }

    public WarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WarningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root adds the layout's children under this view, and the bind
        // then fills the three fields.
        LayoutInflater.from(getContext()).inflate(R.layout.warning_message_view, this);
        ButterKnife.bind(this);
        mIconImageView.setImageResource(iconRes);
        if(titleRes != 0) mTitleTextView.setText(titleRes);
        if(descriptionRes != 0) mDescriptionTextView.setText(descriptionRes);
    }

    public WarningView setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public WarningView setVisibilityCondition(Supplier<Boolean> visibilityCondition) {
        this.visibilityCondition = visibilityCondition;
        return this;
    }

    public void refresh() {
        // The container is changed only on the main thread. Calls from other threads post the
        // update to the main looper.
        Runnable runnable = this::updateAttachment;
        // Compares threads directly instead of comparing loopers.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private void updateAttachment() {
        // The Boolean is unboxed, so the supplier must not return null.
        if(visibilityCondition.get()) {
            attachTo(container);

        } else {
            detachFrom(container);
        }
    }

    public WarningView setContent(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int descriptionRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;

        // Views that are already bound get the new content at once; otherwise initViews applies it
        // later.
        if(mIconImageView != null) mIconImageView.setImageResource(iconRes);
        if(mTitleTextView != null) mTitleTextView.setText(titleRes);
        if(mDescriptionTextView != null) mDescriptionTextView.setText(descriptionRes);
        return this;
    }

    private void attachTo(ViewGroup container) {
        if(mIconImageView == null) initViews();

        // Other container types are ignored, and the view is then never added.
        if(container instanceof RelativeLayout || container instanceof FrameLayout) {
            // -1 means the view is not yet a child, which prevents adding it twice.
            if(container.indexOfChild(this) == -1) {
                // Index 0 places it beneath the container's other children.
                container.addView(this, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    private void detachFrom(ViewGroup container) {
        // Removing a view that is not a child does nothing.
        container.removeView(this);
    }

	/**
	 * These three setters need the views bound first, through onFinishInflate or attachTo.
	 */
	public void setIcon(@DrawableRes int icon) {
        mIconImageView.setImageResource(icon);
	}

    public void setTitle(@StringRes int title) {
        mTitleTextView.setText(title);
	}

    public void setDescription(@StringRes int description) {
        mDescriptionTextView.setText(description);
	}
}

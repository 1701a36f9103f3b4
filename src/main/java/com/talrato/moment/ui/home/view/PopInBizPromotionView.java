/*
 * Shows a prompt to follow one user, filled from the user field when attached, and removes itself
 * when the user follows or skips. user must be set before attaching, since its uid and headshot
 * are read on attach. dismiss runs the dismiss callback only when the view still had a parent.
 */
package com.talrato.moment.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.widget.IconButton;

public class PopInBizPromotionView extends FrameLayout {
    private User user;
    @BindView(R.id.textview_follow_biz) TextView followBizTextView;
    @BindView(R.id.imageview_icon) ImageView iconImageView;
    @BindView(R.id.textview_uid) TextView uidTextView;
    @BindView(R.id.button_follow) IconButton followButton;
    @BindView(R.id.textview_skip) TextView skipTextView;
    private Action dismissCallback;

    public PopInBizPromotionView(Context context) {
        super(context);
    }

    public PopInBizPromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopInBizPromotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout is inflated here rather than in a constructor, so the bound views exist only
        // after the first attach.
        ButterKnife.bind(this, View.inflate(getContext(), R.layout.popin_biz_promotion_view, this));

        followBizTextView.setText(getResources().getString(R.string.popin_follow_biz, user.uid));
        UserUtils.loadUserHeadshot(getContext(), user, iconImageView);
        uidTextView.setText(user.uid);

        followButton.setOnClickListener(this::onFollowClick);
        skipTextView.setOnClickListener(this::onSkipClick);
    }

    private void onFollowClick(View v) {
        // dismiss is handed to UserUtils.follow as its callback, so following closes the view only
        // when that callback runs.
        UserUtils.follow(getContext(), user, this::dismiss);
    }

    private void onSkipClick(View v) {
        dismiss();
    }
    /**
     * Removing the view from its parent closes it; with no parent nothing happens and the callback
     * does not run, so a repeated dismiss does nothing.
     */
    public void dismiss() {
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            vg.removeView(this);
            if (dismissCallback != null) {
                dismissCallback.call();
            }
        }
    }
}

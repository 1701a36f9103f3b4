/*
 * Banner that slides in at the top of a root view to show a user's headshot, uid and a message,
 * then slides out and removes itself. show adds at most one banner per root, detected by the fixed
 * id inapp_message_notif_view. It sets user and text before addView, because onAttachedToWindow
 * reads them. Attaching inflates and binds the layout, fills the views, and starts the slide-in
 * animation and a 3000ms timer that calls dismiss. The timer, the dismiss button and a tap on the
 * banner all go through dismiss, whose slide-out ends in removeFromParent; hide removes the view
 * at once without animating.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;

public class InAppMessageNotification extends LinearLayout {
    private static final String TAG = "InAppMessageNotification";

    /**
     * Set by show before attaching; onAttachedToWindow reads user.uid and passes user to
     * loadUserHeadshot.
     */
    private User user;
    private String text;

    @BindView(R.id.imageview_icon)
    ImageView iconImageView;

    @BindView(R.id.textview_name)
    TextView nameTextView;

    @BindView(R.id.textview_text)
    TextView textTextView;

    @BindView(R.id.button_dismiss)
    Button dismissButton;

    public InAppMessageNotification(Context context) {
        this(context, null);
    }

    public InAppMessageNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // View.inflate with this as root returns this, so ButterKnife binds the four fields on
        // this view itself.
        ButterKnife.bind(inflate(getContext(), R.layout.in_app_message_notification, this));

        ViewUtils.applyStatusBarOffset(this, true);

        UserUtils.loadUserHeadshot(getContext(), user, iconImageView);
        nameTextView.setText(user.uid);
        textTextView.setText(text);
        dismissButton.setOnClickListener(this::onDismissClicked);

        AnimHelper.slideInFromTop(this, this::onShowAnimationEnd, null);
        // Auto-dismiss after 3000ms, whether or not the banner was already dismissed by hand.
        postDelayed(this::dismiss, 3000);
    }

    // --==##==-    Event handling    -==##==--

    private void onDismissClicked(View button) {
        dismiss();
    }

    // --==##==-    Dismissing    -==##==--

    private void onShowAnimationEnd(Animation animation) {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        // removeFromParent sets GONE, so a dismiss that arrives after removal, such as the delayed
        // one, starts no second slide-out.
        if (getVisibility() == View.VISIBLE) {
            AnimHelper.slideOutToTop(this, null, this::onDismissAnimationEnd);
        }
    }

    private void onDismissAnimationEnd(Animation animation) {
        removeFromParent();
    }

    public void removeFromParent() {
        // The animation is cleared and visibility set to GONE before removal; getParent is null if
        // the view is no longer attached to a parent, for example after hide.
        clearAnimation();
        setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    // --==##==-    APIs    -==##==--

    public static void show(ViewGroup root, User user, String text, Action notificationAction) {
        View notificationView = root.findViewById(R.id.inapp_message_notif_view);
        // If a banner is already present in root, this call does nothing and its user, text and
        // action are dropped.
        if (notificationView == null) {
            InAppMessageNotification notif = new InAppMessageNotification(root.getContext());
            notif.user = user;
            notif.text = text;
            notif.setId(R.id.inapp_message_notif_view);
            // A tap first dismisses the banner and then runs notificationAction, which may be
            // null.
            notif.setOnClickListener(v -> onNotificationClicked(notif, notificationAction, v));

            // Full width and as tall as its content; adding the banner to root leads to
            // onAttachedToWindow, which needs the user and text set above.
            root.addView(notif, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static void onNotificationClicked(InAppMessageNotification notif, Action notificationAction, View v) {
        notif.dismiss();
        if (notificationAction != null) {
            notificationAction.call();
        }
    }

    public static void hide(ViewGroup root) {
        View notificationView = root.findViewById(R.id.inapp_message_notif_view);
        if (notificationView != null) {
            root.removeView(notificationView);
        }
    }
}

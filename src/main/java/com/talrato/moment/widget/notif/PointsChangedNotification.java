/*
 * Banner that animates a points change on screen. The static show passes 0 and the difference as
 * start and end, so going from 1200 to 1350 points shows 0 moving to 150. The count runs for 3000
 * ms from the end of the slide-in, alongside the inherited 5 s auto-dismiss timer. It therefore
 * finishes about 2 s before the slide-out.
 */
package com.talrato.moment.widget.notif;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ViewUtils;

@SuppressLint("ViewConstructor")
public class PointsChangedNotification extends InAppNotification {
    private final int startPoints;
    private final int endPoints;

    @BindView(R.id.tv_points)
    TextView pointsTextView;

    public PointsChangedNotification(Context context, int layoutResId, int viewId, int startPoints, int endPoints) {
        super(context, layoutResId, viewId);
        this.startPoints = startPoints;
        this.endPoints = endPoints;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Shows the starting value until the count begins.
        pointsTextView.setText(TextDecorator.formatLong(startPoints));
    }

    @Override
    public void applyLayout() {
        // Replaces the base 8 dp padding with a fixed 64 dp height and 12 dp on the left only.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.height = ViewUtils.dpToPixels(64);
        setLayoutParams(params);
        setPadding(ViewUtils.dpToPixels(12), 0, 0, 0);
    }

    @Override
    public void scheduleAutoDismiss() {
        ValueAnimator anim = ValueAnimator.ofInt(startPoints, endPoints);
        anim.setDuration(3000);
        anim.addUpdateListener(this::updatePoints);
        anim.start();
        super.scheduleAutoDismiss();
    }

    private void updatePoints(ValueAnimator animation) {
        int intVal = (int) animation.getAnimatedValue();
        pointsTextView.setText(TextDecorator.formatLong(intVal));
    }

    /**
     * If a points banner is already in the parent it is returned as is, without the new values or
     * callback.
     */
    public static PointsChangedNotification show(ViewGroup parentView, long startPoints, long endPoints, Action onClickCallback) {
        PointsChangedNotification notif = parentView.findViewById(R.id.inapp_points_notif_view);
        if (notif == null) {
            notif = new PointsChangedNotification(parentView.getContext(), R.layout.points_earned_notif, R.id.inapp_points_notif_view, 0, (int) (endPoints - startPoints));
            notif.show(parentView, onClickCallback);
        }
        return notif;
    }
}

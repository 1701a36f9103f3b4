/*
 * Shows a non-cancelable, full-screen MaskTutorialView as a tutorial overlay, and every
 * configuring method simply forwards to that view and returns the dialog for chaining. create
 * keeps at most one instance reachable through the static field by dismissing the previous one
 * first. The view starts out invisible; makeVisible or show makes it visible and dismiss hides it
 * again. The highlight calls pass copies of the hint rectangles and a trailing 0 to the view.
 */
package com.talrato.moment.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talrato.moment.widget.color.MaskTutorialView;

public class TutorialDialog extends Dialog {

    private MaskTutorialView tutorialView;
    /**
     * Holds the dialog most recently returned by create; a new TutorialDialog constructor call
     * does not update it.
     */
    private static TutorialDialog instance;

    /**
     * Dismisses and drops any earlier dialog before creating the new one, so two dialogs made
     * through create are never left showing together.
     */
    public static TutorialDialog create(Context context) {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }

        instance = new TutorialDialog(context);
        return instance;
    }

    public TutorialDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Neither the back key nor an outside tap closes this dialog; only dismiss, for example
        // from a mask click listener, does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        tutorialView = new MaskTutorialView(getContext());
        // Stays hidden until makeVisible or show runs, so animations and highlights can be set up
        // first.
        tutorialView.setVisibility(View.INVISIBLE);

        setContentView(tutorialView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    public TutorialDialog reset() {
        tutorialView.reset();
        return this;
    }

    /**
     * The setters forward to view methods whose names differ from their own: this one to
     * setFirstHintText, and the rest to setSecondHintText, setShape, setCornerRadius,
     * setFirstHintFlag and setSecondHintFlag.
     */
    public TutorialDialog setHighlightType(int type) {
        tutorialView.setFirstHintText(type);
        return this;
    }

    public TutorialDialog setTipResource(int style) {
        tutorialView.setSecondHintText(style);
        return this;
    }

    public TutorialDialog setTipGravity(int gravity) {
        tutorialView.setShape(gravity);
        return this;
    }

    public TutorialDialog setOffset(int offset) {
        tutorialView.setCornerRadius(offset);
        return this;
    }

    public TutorialDialog setClickThrough(boolean passTaps) {
        tutorialView.setFirstHintFlag(passTaps);
        return this;
    }

    public TutorialDialog setDismissOnTap(boolean dismissOnBackgroundTap) {
        tutorialView.setSecondHintFlag(dismissOnBackgroundTap);
        return this;
    }

    public TutorialDialog showTargetAbove(Rect bounds, Rect tip, int duration) {
        // The tip rectangle is copied, so later changes the caller makes to it do not reach the
        // view; bounds is passed as it is.
        tutorialView.showFirstHighlight(bounds, new Rect(tip), duration, 0);

        return this;
    }

    public TutorialDialog showTargetBelow(Rect bounds, Rect hint, int delay) {
        tutorialView.showSecondHighlight(bounds, new Rect(hint), delay, 0);

        return this;
    }

    public TutorialDialog playEnterAnimation(int animationRes) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), animationRes);
        tutorialView.startAnimation(anim);

        return this;
    }

    public TutorialDialog makeVisible() {
        tutorialView.setVisibility(View.VISIBLE);
        return this;
    }

    public TutorialDialog setMaskClickListener(View.OnClickListener listener) {
        tutorialView.setOnClickListener(listener);
        return this;
    }

    /**
     * The view is hidden after the dialog closes, so an instance that is shown again starts from
     * the same invisible state.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (tutorialView != null) {
            tutorialView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();
        if (tutorialView != null) {
            tutorialView.setVisibility(View.VISIBLE);
        }
    }
}

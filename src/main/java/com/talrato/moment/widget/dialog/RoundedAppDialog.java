/*
 * A modal dialog with a title, a link-aware description, a positive button and an optional
 * negative text button, each button running its own callback. The constructor inflates the layout
 * and lets ButterKnife fill the bound view fields before anything touches them. It also disables
 * back-key and outside-touch cancelling, so the dialog closes only through its buttons or a
 * dismiss call.
 */
package com.talrato.moment.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.util.ViewUtils;

public class RoundedAppDialog extends Dialog {
    private static final String TAG = "RoundedAppDialog";

    /**
     * Filled by ButterKnife.bind in the constructor through RoundedAppDialog_ViewBinding; null
     * before that.
     */
    @BindView(R.id.tv_title)        TextView titleTextView;
    @BindView(R.id.tv_description)  public TextView descriptionTextView;
    @BindView(R.id.btn_positive)    Button positiveButton;
    @BindView(R.id.tv_negative)     TextView negativeTextView;

    /**
     * Either callback may be null, and a click then only dismisses.
     */
    private Action positiveCallback;
    private Action negativeCallback;

    public RoundedAppDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.rounded_app_dialog);
        // Must follow setContentView so the views exist, and precede the field use below.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Title starts hidden and appears only when a setTitle overload is called.
        titleTextView.setVisibility(View.GONE);
        // Makes link spans in the description text respond to taps.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        positiveButton.setOnClickListener(this::onPositiveClick);
        negativeTextView.setOnClickListener(this::onNegativeClick);
    }

    /**
     * Dismisses first, then runs the callback.
     */
    private void onPositiveClick(View v) {
        dismiss();
        if (this.positiveCallback != null) this.positiveCallback.call();
    }

    private void onNegativeClick(View v) {
        dismiss();
        if (this.negativeCallback != null) this.negativeCallback.call();
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and goes through the CharSequence overload, which also makes the
        // title visible.
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
        titleTextView.setVisibility(View.VISIBLE);
    }

    public void setDescription(int resId) {
        descriptionTextView.setText(resId);
    }

    public void setDescription(CharSequence description) {
        descriptionTextView.setText(description);
    }

    /**
     * Passes null, so any callback set earlier is cleared.
     */
    public void setPositiveButton(int resId) {
        setPositiveButton(resId, null);
    }

    public void setPositiveButton(int resId, Action callback) {
        setPositiveButton(getContext().getString(resId), callback);
    }

    public void setPositiveButton(CharSequence text, Action callback) {
        positiveButton.setText(text);
        setPositiveCallback(callback);
    }

    public void setNegativeButton(int resId) {
        setNegativeButton(resId, null);
    }

    public void setNegativeButton(int resId, Action callback) {
        setNegativeButton(getContext().getString(resId), callback);
    }

    /**
     * Setting negative text also shows the negative button.
     */
    public void setNegativeButton(CharSequence text, Action callback) {
        negativeTextView.setText(text);
        setNegativeVisible(true);
        setNegativeCallback(callback);
    }

    public void setPositiveCallback(Action callback) {
        this.positiveCallback = callback;
    }

    public void setNegativeCallback(Action callback) {
        this.negativeCallback = callback;
    }

    /**
     * The container's bottom padding follows visibility: 16 dp with the negative button shown, 24
     * dp without.
     */
    public void setNegativeVisible(boolean visibility) {
        negativeTextView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        ViewGroup parent = (ViewGroup) negativeTextView.getParent();
        parent.setPaddingRelative(parent.getPaddingStart(), parent.getPaddingTop(), parent.getPaddingEnd(), ViewUtils.dpToPixels(visibility ? 16.0F : 24.0F));
    }
}

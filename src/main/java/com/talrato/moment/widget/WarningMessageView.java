/*
 * A banner layout that shows a text message and hides itself on request. onFinishInflate inflates
 * its children and binds the text view and button. The show methods set the text and make the view
 * visible, with the resource and no-network variants resolving a string first. hide takes it out
 * of the layout. The show methods rely on onFinishInflate having run, since they use the bound
 * text view.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;

public class WarningMessageView extends RelativeLayout {

    private static final String TAG = WarningMessageView.class.getSimpleName();

    @BindView(R.id.message_textview) TextView mMessageTextView;
    @BindView(R.id.message_button) Button mMessageButton;

    public WarningMessageView(Context context) {
        super(context);
    }

    public WarningMessageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WarningMessageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are inflated before binding, because ButterKnife looks the views up in this
        // hierarchy.
        LayoutInflater.from(getContext()).inflate(R.layout.warning_message_view, this);
        ButterKnife.bind(this);
    }

    public void showMessageResource(int resId) {
        // The id is resolved through the view's context before the text is shown.
        showMessage(getContext().getString(resId));
    }

    public void showMessage(String message) {
        // Visibility changes only after the text is set, so the banner never appears with stale
        // text.
        mMessageTextView.setText(message);
        setVisibility(View.VISIBLE);
    }

    public void showNoNetworkMessage() {
        showMessageResource(R.string.no_available_network);
    }

    public void hide() {
        // GONE also frees the banner's space in the parent layout, unlike INVISIBLE.
        setVisibility(View.GONE);
    }
}

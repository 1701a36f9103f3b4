/*
 * A child page of LinksPage where the user types a website link. The field is prefilled from the
 * "data" argument, and the done button is enabled only while the field holds text. Done, or an
 * ACTION_DOWN on the root view, hides the keyboard and closes the page through the parent, and
 * done also sends the trimmed text with the "id" argument. While the page is started, the window
 * resizes for the soft keyboard; onStop restores a hidden keyboard that does not adjust the
 * window.
 */
package com.talrato.moment.ui.publish.link;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.util.ScreenUtil;

public class LinkAddWebsitePage extends Fragment {

    static final String LOG_TAG = LinkAddWebsitePage.class.getSimpleName();

    @BindView(R.id.edittext) EditText mEditText;
    @BindView(R.id.button_website_done) Button mDoneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.link_add_website_page, container, false);
        ButterKnife.bind(this, view);
        view.setOnTouchListener(this::handleTouch);

        // Without arguments, or without "data", the field starts empty and the button starts
        // disabled.
        String data = getArguments() != null ? getArguments().getString("data", "") : "";
        mEditText.setText(data);
        boolean enabled = !TextUtils.isEmpty(data);
        mDoneButton.setEnabled(enabled);
        mDoneButton.setSelected(enabled);
        mDoneButton.setOnClickListener(this::onDoneClicked);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabling checks the raw text, while trimming happens only in getInputText.
                boolean enabled = !s.toString().isEmpty();
                mDoneButton.setSelected(enabled);
                mDoneButton.setEnabled(enabled);
            }
        });

        return view;
    }

    final boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The keyboard is hidden before the page closes, so it does not stay open over the
            // parent.
            ScreenUtil.hideKeyboard(mEditText);
            ((LinksPage)getParentFragment()).closeChildPage();
            return true;
        }
        return false;
    }

    final void onDoneClicked(View view) {
        submitLink();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScreenUtil.showKeyboard(mEditText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resizing the window while the page is visible keeps the field and button above the
        // keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onStop() {
        super.onStop();
        ScreenUtil.hideKeyboard(mEditText);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    private String getInputText() {
        return mEditText.getText().toString().trim();
    }

    private void submitLink() {
        ScreenUtil.hideKeyboard(mEditText);
        // The "id" argument tells the parent which link gets the text. It is null when the page
        // has no arguments.
        String linkId = getArguments() != null ? getArguments().getString("id") : null;
        ((LinksPage)getParentFragment()).setLinkData(linkId, getInputText());
        ((LinksPage)getParentFragment()).closeChildPage();

        // The hidden, non-adjusting input mode is set here right after submitting, and again by
        // onStop when the page stops.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
}

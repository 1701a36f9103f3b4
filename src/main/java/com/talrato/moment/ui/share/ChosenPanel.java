package com.talrato.moment.ui.share;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.WidgetListener;

/**
 * The last cell of the followings tab's strip of chosen users: a search box that filters the
 * followings, under a cover that names it. A tap on the cover opens the box; the page shows the
 * cover again once the box is closed.
 */
final class ChosenPanel extends FrameLayout {
  final SearchBox searchBox;
  final TextView coverView;

  ChosenPanel(Context context, WidgetListener listener) {
    super(context);
    setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(120.0F), ViewGroup.LayoutParams.MATCH_PARENT));
    searchBox = new SearchBox(context, listener);
    coverView = new TextView(context);
    coverView.setText(R.string.search);
    coverView.setGravity(Gravity.CENTER);
    coverView.setOnClickListener(v -> searchBox.open());
    addView(searchBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /** A one-line search field, closed (empty, hidden, without the keyboard) until it is opened. */
  static final class SearchBox extends EditText implements TextWatcher {
    private final WidgetListener listener;
    private boolean closed = true;

    SearchBox(Context context, WidgetListener listener) {
      super(context);
      this.listener = listener;
      setSingleLine();
      setHint(R.string.search);
      setVisibility(INVISIBLE);
      addTextChangedListener(this);
    }

    boolean isClosed() {
      return closed;
    }

    void open() {
      if (!closed) return;
      closed = false;
      setVisibility(VISIBLE);
      requestFocus();
      keyboard().showSoftInput(this, 0);
      listener.onStateChanged(this, true);
    }

    void close() {
      if (closed) return;
      closed = true;
      setText("");
      keyboard().hideSoftInputFromWindow(getWindowToken(), 0);
      setVisibility(INVISIBLE);
      listener.onStateChanged(this, false);
    }

    private InputMethodManager keyboard() {
      return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      if (!closed) listener.onTextChanged(this, s.toString());
    }
  }
}

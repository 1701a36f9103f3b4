/*
 * A header bar whose title comes from the headerTitle layout attribute or from setTitle. The
 * constructor only reads the attribute. onFinishInflate inflates the header layout into this view,
 * binds it, and then applies the stored title.
 */
package com.talrato.moment.ui.post.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;

public class PostInfoHeaderView extends RelativeLayout {

  @BindView(R.id.textview_title) TextView titleTextView;
  String title;

  public PostInfoHeaderView(Context context) {
    this(context, null);
  }

  public PostInfoHeaderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PostInfoHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PostInfoHeaderView);
      // If the title is absent, title stays null and the layout's text is kept.
      if (a.hasValue(R.styleable.PostInfoHeaderView_headerTitle)) {
        title = a.getString(R.styleable.PostInfoHeaderView_headerTitle);
      }
      a.recycle();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The layout is inflated into this view, and ButterKnife binds against the returned root,
    // which is this view.
    ButterKnife.bind(inflate(getContext(), R.layout.post_info_header_view, this));

    if (title != null) {
      titleTextView.setText(title);
    }
  }

  public void setTitle(int resId) {
    // Works only after onFinishInflate has bound titleTextView.
    titleTextView.setText(resId);
  }
}

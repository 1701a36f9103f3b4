package com.talrato.moment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of a title with a count after it, "title (count)": the title is cut short with an
 * ellipsis so that the count always shows. A count under 2 shows the title alone.
 */
public class TalratoEllipsizeTextView extends TextView {
  private CharSequence title = "";
  private int count;

  public TalratoEllipsizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSingleLine(true);
  }

  public void setText(CharSequence title, int count) {
    this.title = title != null ? title : "";
    this.count = count;
    fit(getWidth());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w != oldw) post(() -> fit(w));
  }

  private void fit(int width) {
    String suffix = count > 1 ? " (" + count + ")" : "";
    int room = width - getPaddingLeft() - getPaddingRight();
    CharSequence shown = room <= 0 ? title
        : TextUtils.ellipsize(title, getPaint(), Math.max(0, room - getPaint().measureText(suffix)), TextUtils.TruncateAt.END);
    setText(shown + suffix);
  }
}

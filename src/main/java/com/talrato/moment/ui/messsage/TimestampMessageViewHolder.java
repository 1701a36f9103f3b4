/*
 * Holder for a timestamp divider row. Butter Knife fills its one text view from R.id.textview, and
 * MessageAdapter writes the message text into it.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppRecyclerView;

public class TimestampMessageViewHolder extends AppRecyclerView.BaseViewHolder {

  @BindView(R.id.textview)
  TextView timestamp;

  public TimestampMessageViewHolder(View itemView) {
    super(itemView);
  }
}

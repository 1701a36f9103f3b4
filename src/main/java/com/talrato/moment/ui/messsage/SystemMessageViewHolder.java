/*
 * Row holder that adds one text view, bound by id through its view binding class, on top of
 * SystemMessageViewHolder2.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;

public class SystemMessageViewHolder extends SystemMessageViewHolder2 {
   @BindView(R.id.textview) TextView text;

   public SystemMessageViewHolder(View itemView) {
      super(itemView);
   }
}

/*
 * Row holder that adds a text view, a progress bar and an alert image view on top of
 * SystemMessageViewHolder2, each bound by its view id.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;

public class TextMessageSelfViewHolder extends SystemMessageViewHolder2 {
   @BindView(R.id.textview_text) TextView text;
   @BindView(R.id.progressbar) ProgressBar progressBar;
   @BindView(R.id.imageview_alert) ImageView alert;

   public TextMessageSelfViewHolder(View itemView) {
      super(itemView);
   }
}

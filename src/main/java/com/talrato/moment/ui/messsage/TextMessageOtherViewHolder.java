/*
 * Row holder that adds a name text view, an icon image view and a text view on top of
 * SystemMessageViewHolder2; its view binding class fills the fields.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;

public class TextMessageOtherViewHolder extends SystemMessageViewHolder2 {
   @BindView(R.id.textview_name) TextView name;
   @BindView(R.id.imageview_icon) ImageView icon;
   @BindView(R.id.textview_text) TextView text;

   public TextMessageOtherViewHolder(View itemView) {
      super(itemView);
   }
}

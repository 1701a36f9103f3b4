/*
 * A holder that adds nothing to the base holder beyond wrapping the item view.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;

import com.talrato.moment.widget.AppRecyclerView;

public class SystemMessageViewHolder2 extends AppRecyclerView.BaseViewHolder {

  public SystemMessageViewHolder2(View itemView) {
    super(itemView);
  }

}

/*
 * Binds AvatarPreviewPage's grid view by id when constructed, failing if the layout lacks it, and
 * clears that field on unbind, which throws if called a second time.
 */
package com.talrato.moment.ui.engineering;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class AvatarPreviewPage_ViewBinding implements Unbinder {

  private AvatarPreviewPage target;

  public AvatarPreviewPage_ViewBinding(AvatarPreviewPage target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AvatarPreviewPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}

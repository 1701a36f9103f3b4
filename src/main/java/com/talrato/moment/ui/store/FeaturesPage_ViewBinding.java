/*
 * Finds the list and the points text in the page's root view and assigns them to the page's
 * fields, then clears both on unbind. Each lookup fails, naming the quoted field, when the id is
 * missing or the view has another type.
 */
package com.talrato.moment.ui.store;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class FeaturesPage_ViewBinding implements Unbinder {
  private FeaturesPage target;

  public FeaturesPage_ViewBinding(FeaturesPage target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    target.myPointsTextView = Utils.findRequiredViewAsType(source, R.id.tv_my_points, "field 'myPointsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FeaturesPage target = this.target;
    // A repeated unbind finds the target already nulled and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.myPointsTextView = null;
  }
}

/*
 * Assigns GeoinfoView's list, button container and two haptic buttons from the source view, and
 * nulls them on unbind. Each lookup checks that the id exists and the view has the expected class,
 * failing at construction otherwise.
 */
package com.talrato.moment.ui.geoinfo;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.haptic.HapticButton;

public class GeoinfoView_ViewBinding implements Unbinder {
  private GeoinfoView target;

  public GeoinfoView_ViewBinding(GeoinfoView target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    target.buttonsContainer = Utils.findRequiredViewAsType(source, R.id.buttons_container, "field 'buttonsContainer'", ViewGroup.class);
    target.moreButton = Utils.findRequiredViewAsType(source, R.id.button_more, "field 'moreButton'", HapticButton.class);
    target.homeButton = Utils.findRequiredViewAsType(source, R.id.button_home, "field 'homeButton'", HapticButton.class);
  }

  @Override
  public void unbind() {
    GeoinfoView target = this.target;
    // Unbinding twice throws, because the first call clears target before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.buttonsContainer = null;
    target.moreButton = null;
    target.homeButton = null;
  }
}

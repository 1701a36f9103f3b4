/*
 * Binds the three child views of a PopInStudioLauncher by id from a source view and clears them on
 * unbind. Utils.findRequiredViewAsType fails if a view is missing or of the wrong type, and the
 * quoted field name labels the failure. unbind works once; after it, target is null, so a second
 * call throws IllegalStateException.
 */
package com.talrato.moment.ui.home.view;

import android.support.rastermill.FrameSequenceImageView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class PopInStudioLauncher_ViewBinding implements Unbinder {
  private PopInStudioLauncher target;

  public PopInStudioLauncher_ViewBinding(PopInStudioLauncher target, View source) {
    this.target = target;

    target.beerImageView = Utils.findRequiredViewAsType(source, R.id.iv_beer, "field 'beerImageView'", PopInBeerImageView.class);
    target.starImageView = Utils.findRequiredViewAsType(source, R.id.iv_popin_star, "field 'starImageView'", FrameSequenceImageView.class);
    target.pinImageView = Utils.findRequiredViewAsType(source, R.id.iv_pin, "field 'pinImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PopInStudioLauncher target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.beerImageView = null;
    target.starImageView = null;
    target.pinImageView = null;
  }
}

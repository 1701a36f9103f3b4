/*
 * Binds AvatarAnimationsPage's views and click handlers: the constructor looks up each view by id
 * in the inflated layout, assigns it to the page's field, and connects the query and export
 * buttons to onQueryClick and onExportClick. unbind reverses this by clearing the fields and
 * listeners, and it may run only once per binding.
 */
package com.talrato.moment.ui.engineering;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class AvatarAnimationsPage_ViewBinding implements Unbinder {

  private AvatarAnimationsPage target;

  /**
   * The buttons are kept only so unbind can remove their listeners.
   */
  private View queryButton;

  private View exportButton;

  public AvatarAnimationsPage_ViewBinding(final AvatarAnimationsPage target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field or method description if the layout lacks the id or
    // holds another view type there.
    target.resourceEnvSpinner = Utils.findRequiredViewAsType(source, R.id.spr_res_env, "field 'resourceEnvSpinner'", Spinner.class);
    target.itemsVisibleCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_items_visible, "field 'itemsVisibleCheckBox'", CheckBox.class);
    target.atypeInput = Utils.findRequiredViewAsType(source, R.id.input_atype, "field 'atypeInput'", EditText.class);
    target.ptypeInput = Utils.findRequiredViewAsType(source, R.id.input_ptype, "field 'ptypeInput'", EditText.class);
    target.animIdInput = Utils.findRequiredViewAsType(source, R.id.input_animation_id, "field 'animIdInput'", EditText.class);
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'locationTextView'", TextView.class);
    target.resultsTextView = Utils.findRequiredViewAsType(source, R.id.tv_results, "field 'resultsTextView'", TextView.class);
    target.exportPathTextView = Utils.findRequiredViewAsType(source, R.id.tv_export_path, "field 'exportPathTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_query, "method 'onQueryClick'");
    queryButton = view;
    // The debouncing listener drops a click that follows closely on another, so a double tap
    // starts one query rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onQueryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_export, "method 'onExportClick'");
    exportButton = view;
    // The same debouncing keeps a double tap from starting two overlapping exports.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onExportClick();
      }
    });
  }

  @Override
  public void unbind() {
    AvatarAnimationsPage target = this.target;
    // A second call finds target null and throws, which flags a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the page from holding on to destroyed views after unbinding.
    target.resourceEnvSpinner = null;
    target.itemsVisibleCheckBox = null;
    target.atypeInput = null;
    target.ptypeInput = null;
    target.animIdInput = null;
    target.locationTextView = null;
    target.resultsTextView = null;
    target.exportPathTextView = null;

    queryButton.setOnClickListener(null);
    queryButton = null;
    exportButton.setOnClickListener(null);
    exportButton = null;
  }
}

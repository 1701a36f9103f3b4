/*
 * Base for the geo-info row holders: it keeps the owning GeoinfoAdapter and parent group, gets its
 * context and fragment through that adapter, and offers bind as an empty hook that subclasses
 * override after calling super.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.widget.AppRecyclerView;

public class BaseGeoinfoViewHolder extends AppRecyclerView.BaseViewHolder {
  final ViewGroup group;
  final GeoinfoAdapter adapter;

  public BaseGeoinfoViewHolder(GeoinfoAdapter adapter, ViewGroup group, View convertView) {
    super(convertView);
    this.adapter = adapter;
    this.group = group;
  }

  @Override public Context getViewContext() {
    return adapter.getContext();
  }

  public LayerFragment getFragment() {
    return adapter.getView().getParentFragment();
  }

  /**
   * Does nothing here, so subclasses may call super.bind first without any side effect.
   */
  public void bind(GeoinfoAdapter adapter, int position, GeoInfo geoInfo) {

  }

}

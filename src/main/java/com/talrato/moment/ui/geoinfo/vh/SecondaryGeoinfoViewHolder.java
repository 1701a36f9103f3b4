/*
 * Row holder with no behaviour of its own: it keeps BaseGeoinfoViewHolder's context, fragment
 * access and empty bind.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;

public class SecondaryGeoinfoViewHolder extends BaseGeoinfoViewHolder {

  public SecondaryGeoinfoViewHolder(GeoinfoAdapter adapter, ViewGroup group, View convertView) {
    super(adapter, group, convertView);
  }

}

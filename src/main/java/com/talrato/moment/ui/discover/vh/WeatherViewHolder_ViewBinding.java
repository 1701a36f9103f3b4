/*
 * Looks up six views in the holder's view by id and stores them in its fields, failing if one is
 * missing or of the wrong type. unbind nulls all six and may run only once.
 */
package com.talrato.moment.ui.discover.vh;

import android.support.rastermill.FrameSequenceImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class WeatherViewHolder_ViewBinding implements Unbinder {
  private WeatherViewHolder target;

  public WeatherViewHolder_ViewBinding(WeatherViewHolder target, View source) {
    this.target = target;

    // details is kept as a plain View, so it needs no type check.
    target.details = Utils.findRequiredView(source, R.id.details, "field 'details'");
    target.time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'time'", TextView.class);
    target.weatherIcon = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'weatherIcon'", ImageView.class);
    target.temperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'temperature'", TextView.class);
    target.admin = Utils.findRequiredViewAsType(source, R.id.tv_admin, "field 'admin'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loading'", FrameSequenceImageView.class);
  }

  @Override
  public void unbind() {
    WeatherViewHolder target = this.target;
    // Clearing the target first means a second call throws rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.details = null;
    target.time = null;
    target.weatherIcon = null;
    // Once this is null, showTemperature skips its update.
    target.temperature = null;
    target.admin = null;
    target.loading = null;
  }
}

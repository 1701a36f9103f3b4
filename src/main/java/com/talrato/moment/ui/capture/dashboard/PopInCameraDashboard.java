/*
 * Adapts the normal camera dashboard to a pop-in location. Each override picks between two
 * resource sets by comparing geoInfo.popIn.type with a string literal: when they match, the gift
 * drawables and colors are used, otherwise the popin ones. Because every override repeats the same
 * comparison, the progress drawable, active color and record-button look always follow the same
 * field.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talrato.moment.R;
import com.talrato.moment.ui.capture.widget.CameraRecordButton;
import com.talrato.moment.util.TextDecorator;

import java.util.Collections;

public class PopInCameraDashboard extends NormalCameraDashboard {

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    int progressResId = "".equals(geoInfo.popIn.type) ? R.drawable.gift_camera_record_progressbar
        : R.drawable.popin_camera_record_progressbar;
    recordButton.setProgressResource(progressResId);
  }

  @Override
  boolean setReciprocalDuration(int duration) {
    // The parent's method is called first and always runs. The result is true only when it returns
    // true and the type differs from the compared literal.
    return super.setReciprocalDuration(duration) && !"".equals(geoInfo.popIn.type);
  }

  @Override
  protected CharSequence buildBonusText(String locationName) {
    return TextDecorator.applyStyleIndex(getString(R.string.geoinfo_popin_desc, locationName), Typeface.BOLD, Collections.singletonList(locationName));
  }

  @Override
  public int getIdleColor() {
    return ContextCompat.getColor(getContext(), R.color.text_primary);
  }

  @Override
  public int getActiveColor() {
    int colorResId = "".equals(geoInfo.popIn.type) ? R.color.gift : R.color.popin;
    return ContextCompat.getColor(getContext(), colorResId);
  }

  @Override
  public void onRecordStateChanged(CameraRecordButton recordButton, boolean recording) {
    if (recording) {
      // This uses the button passed in by the callback, which shadows the recordButton field used
      // in onViewCreated.
      recordButton.setIndicatorResource("".equals(geoInfo.popIn.type) ? R.drawable.gift_record_indicator : R.drawable.popin_record_indicator);
      recordButton.setBackgroundColor(Color.parseColor(""));
    } else {
      recordButton.setIndicatorResource(R.drawable.record_icon_normal_poi);
      recordButton.setBackgroundResource("".equals(geoInfo.popIn.type) ? R.drawable.gift_camera_button_bg : R.drawable.popin_camera_button_bg);
    }
  }
}

/*
 * Builds an engineering screen where the user picks a REST host, toggles debug mode, opens a
 * dialog and pushes a market page. setContentView2 inflates the layout and then uses the bound
 * widgets straight away, so those fields must already be set when inflateView returns. It reads
 * the shared AppSettings once and captures it in each widget listener. Spinner and checkbox
 * changes write directly to AppSettings and show a toast. The two buttons and the toolbar arrow
 * delegate to private handlers.
 */
package com.talrato.moment.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.settings.AppSettings;
import com.talrato.moment.rest.ApiEndpoints;
import com.talrato.moment.ui.market.MarketPage;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.MaterialMenuDrawable;

public class EngineeringPage extends LayerFragment {

  @BindView(R.id.engineering_spinner_rest_host) Spinner mRestHostSpinner;
  @BindView(R.id.engineering_checkbox_debug) CheckBox mDebugCheckbox;
  @BindView(R.id.engineering_button_send_feedback) Button mSendFeedbackButton;
  @BindView(R.id.engineering_button_launch_market) Button mLaunchMarketButton;

  @Override protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
    inflateView(R.layout.activity_engineering, container, false);

    // This single settings object is captured by both the spinner listener and the checkbox
    // lambda.
    AppSettings settings = AppSettings.getInstance(getContext());

    {
      // The spinner lists the two fixed host strings, and the selected item's text is what gets
      // stored as the host.
      final ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item,
          new String[] { "http://api.app.example/api4.0", "http://stage.api.app.example/api4.0" });
      mRestHostSpinner.setAdapter(adapter);

      mRestHostSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          final String newHost = parent.getSelectedItem().toString();
          // If the chosen host equals the stored one, the listener returns without writing or
          // toasting. This happens, for example, when the spinner reports its current selection
          // again.
          if (settings.getRestHost().equals(newHost)) return;
          settings.setRestHost(newHost);
          // The toast reads the static ApiEndpoints.restHost rather than newHost, so it shows
          // whatever that field holds after setRestHost.
          ToastHelper.show(getContext(), String.format("Change REST api host to %s", ApiEndpoints.restHost));
        }

        @Override public void onNothingSelected(AdapterView<?> view) { }
      });
    }

    // The checked state is restored before the listener is attached, so this initial setChecked
    // does not reach onDebugToggled and shows no toast.
    mDebugCheckbox.setChecked(settings.isDebugEnabled());
    mDebugCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> onDebugToggled(settings, buttonView, isChecked));

    mSendFeedbackButton.setOnClickListener(this::openAppStore);
    mLaunchMarketButton.setOnClickListener(this::openMarketPage);

    getToolbar().setNavigationIcon(MaterialMenuDrawable.IconState.ARROW)
      .setNavigationClickListener(this::onNavigationIconClick)
      .setTitle("Engineering mode");
  }

  // On actions ================================================================
  //
  private void onDebugToggled(AppSettings settings, CompoundButton buttonView, boolean isChecked) {
    // The new state is stored first, and then the toast reports "enabled" or "disabled" from the
    // same isChecked value.
    settings.setDebugEnabled(isChecked);
    ToastHelper.show(getContext(), String.format("Debug is %s.", isChecked ? "enabled" : "disabled"));
  }

  private void openAppStore(View v) {
    // Shows an AlertBuilder dialog and ignores the clicked view.
    AlertBuilder.showDialog(getContext());
  }

  private void openMarketPage(View v) {
    // Each click pushes a new MarketPage instance.
    pushFragment(new MarketPage());
  }

  private void onNavigationIconClick(View v) {
    // The toolbar arrow behaves exactly like the back key.
    onBackPressed();
  }
}

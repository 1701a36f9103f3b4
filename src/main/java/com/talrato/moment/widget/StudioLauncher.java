/*
 * A tappable launcher button that inflates its own layout and starts the studio after passing
 * location checks. On a click it asks the location service for permission, showing a rationale
 * dialog. When a service comes back, it checks whether posting is blocked for this user. If
 * posting is blocked it shows a dialog; otherwise it sends a local broadcast for other code to
 * open the studio. On attach it forces itself to a square size.
 */
package com.talrato.moment.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.haptic.HapticFrameLayout;

public class StudioLauncher extends HapticFrameLayout {

  public StudioLauncher(Context context) {
    super(context);
  }

  public StudioLauncher(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StudioLauncher(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The layout from `getLayoutResource` is inflated into this view before binding, so a subclass
    // can supply another layout by overriding that method.
    ButterKnife.bind(this, inflate(getContext(), getLayoutResource(), this));

    setBackgroundResource(R.drawable.tab_mainpage_shadow);
    setOnClickListener(this::onLaunchClicked);
  }

  private void onLaunchClicked(View v) {
    // Casts the context to an Activity, so this view must sit in an Activity. `onLocationReady` is
    // called back with the service or with null.
    LocationService.checkPermissionAndStart((Activity)getContext(), R.string.permission_location_rationale_title_2, R.string.permission_location_rationale_content_2, true, this::onLocationReady);
  }

  private void onLocationReady(LocationService ls) {
    // A null service ends the click with nothing shown or sent.
    if (null == ls) return;
    // The blocked check comes after location is ready, so a blocked user sees the dialog and no
    // broadcast is sent.
    if(ServiceManager.getInstance(getContext()).settings.isPostingBlocked()) {
      CommonDialogs.createPostingBlockedDialog(getContext()).show();
      return;
    }
    LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.launchStudio"));
  }

  public int getLayoutResource() {
    return R.layout.studio_launcher;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    ViewGroup.LayoutParams lp = getLayoutParams();
    // Width and height both take the shadow dimension on every attach, overriding any size set in
    // the XML.
    lp.width = lp.height = ViewUtils.getPixelOffset(R.dimen.studio_launcher_shadow_size);
    setLayoutParams(lp);

  }
}

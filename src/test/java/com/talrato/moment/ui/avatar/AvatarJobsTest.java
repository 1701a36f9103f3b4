package com.talrato.moment.ui.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.ui.store.PurchasePointsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wardrobe (U1, U5): the Unity player that TalratoActivity hosts is lent to the wardrobe
 * while it is open and taken back when it closes; the wardrobe's points lead to the points store.
 * The accessory catalog itself is not served here (its path in the app is hidden), so the
 * wardrobe stays masked while it waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobsTest {

  @Test
  public void wardrobeBorrowsTheUnityPlayer() {
    TalratoActivity activity = AppHarness.startAsGuest();
    View player = activity.getUnityPlayer();
    ViewGroup host = activity.findViewById(R.id.unity_container);
    assertSame(host, player.getParent());

    // the home map's avatar button opens the wardrobe this way
    AvatarWardrobePage.open(AppHarness.homeMap(activity));
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof AvatarWardrobePage && activity.findTopLayerFragment().getView() != null);
    AvatarWardrobePage page = (AvatarWardrobePage) activity.findTopLayerFragment();
    assertSame(page.getView().findViewById(R.id.unity_view), player.getParent());
    assertEquals(View.VISIBLE, page.getView().findViewById(R.id.iv_mask).getVisibility());
    TextView points = page.getView().findViewById(R.id.tv_my_points);

    ((View) points.getParent()).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PurchasePointsFragment);
    AppHarness.waitFor(() -> page.getView().findViewById(R.id.iv_mask).getVisibility() == View.VISIBLE);
    activity.findTopLayerFragment().finish2();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() == page);

    page.finish2();
    AppHarness.waitFor(() -> player.getParent() == host);
  }
}

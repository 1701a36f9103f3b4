package com.talrato.moment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrato.moment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * A page opened for a result hands it back to its opener when it finishes; back pops the top page;
 * a dialog the user dismissed shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerFragmentTest {

  public static class Host extends LayerFragmentActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
      setTheme(R.style.AppTheme);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_talrato);
    }
  }

  public static class Page extends LayerFragment {
    int requestCode, resultCode;
    Bundle data;

    @Override public int getLayoutResId() {
      return 0;
    }

    @Override public View createFragmentView(ViewGroup container, Bundle savedInstanceState) {
      return new FrameLayout(getContext());
    }

    @Override public void onResultReceived(int requestCode, int result, Bundle data) {
      this.requestCode = requestCode;
      this.resultCode = result;
      this.data = data;
    }
  }

  private static void settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  @Test
  public void resultReachesTheOpenerAndBackPopsTheTopPage() {
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    Page root = new Page();
    // The first page goes in as the app adds its home page.
    host.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, root, "root")
        .addToBackStack("root").commitAllowingStateLoss();
    settle();

    // The page gate re-arms through a delayed post, which a test host drops between tests.
    root.resetNavigationLock();
    Page child = new Page();
    Bundle args = new Bundle();
    args.putString("k", "v");
    root.startFragmentForResult(child, 7, args);
    settle();
    assertSame(child, host.findTopLayerFragment());
    assertTrue(root.isHidden());
    assertEquals("v", child.getArguments().getString("k"));

    Bundle data = new Bundle();
    data.putString("picked", "place");
    child.finishWithResult(Activity.RESULT_OK, data);
    settle();
    assertSame(root, host.findTopLayerFragment());
    assertEquals(7, root.requestCode);
    assertEquals(Activity.RESULT_OK, root.resultCode);
    assertEquals("place", root.data.getString("picked"));

    Page other = new Page();
    root.startFragment(other);
    settle();
    assertSame(other, host.findTopLayerFragment());
    host.onBackPressed();
    settle();
    assertSame(root, host.findTopLayerFragment());
  }

  /** After a rotation restores the pages, back on the last page pops it and finishes the activity. */
  @Test
  public void backOnTheLastRestoredPageFinishesTheActivity() {
    ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
    controller.get().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new Page(), "root")
        .addToBackStack("root").commitAllowingStateLoss();
    settle();
    Host host = controller.recreate().get();
    settle();
    assertEquals(1, host.getSupportFragmentManager().getBackStackEntryCount());
    host.onBackPressed();
    settle();
    assertTrue(host.isFinishing());
  }

  /** A page's dialog the user dismissed shows again when the page asks for it again. */
  @Test
  public void dismissedDialogShowsAgain() {
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    Page page = new Page();
    host.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, page, "root")
        .addToBackStack("root").commitAllowingStateLoss();
    settle();
    AlertDialog dialog = new AlertDialog.Builder(host).setMessage("m").create();
    page.showDialog(dialog);
    dialog.dismiss();
    page.showDialog(dialog);
    assertTrue(dialog.isShowing());
  }
}

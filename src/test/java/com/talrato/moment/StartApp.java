package com.talrato.moment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.talrato.moment.base.LayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.Seed;
import standin.StandInServer;

/**
 * The start (README "Start"), run by name:
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.link=pst/<id>] [-Dstart.shot=FILE]
 * Surefire's normal run skips it (its name is no test's), so its native graphics make no second
 * sandbox there. It starts the server stand-in with an example user, her post and its place beside
 * the phone (a link's id names the one it opens), then the app by the manifest's launcher intent,
 * or by the link's VIEW intent, through AppHarness's start: LandingPage, the guest start, the home
 * map, and the link's page. Each screen it reaches is drawn into a PNG and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  /** Where the phone is. */
  private static final double LAT = 25.0330, LNG = 121.5654;

  @Test
  public void start() throws Exception {
    String link = System.getProperty("start.link", "");
    File shot = new File(System.getProperty("start.shot", "target/start.png")).getAbsoluteFile();
    Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        : new Intent(Intent.ACTION_VIEW, Uri.parse(link.contains("://") ? link : "moment://" + link));
    ResolveInfo target = ApplicationLoader.appContext.getPackageManager().resolveActivity(
        new Intent(intent).setPackage(ApplicationLoader.appContext.getPackageName()), 0);
    if (target == null || !TalratoActivity.class.getName().equals(target.activityInfo.name)) {
      throw new AssertionError("the manifest's TalratoActivity does not take " + intent);
    }
    seed(intent.getData());
    AppHarness.setLocation(LAT, LNG);

    TalratoActivity activity = AppHarness.startAtLanding(intent);
    report(activity, new File(shot.getParentFile(), "start-landing.png"));
    AppHarness.startAsGuest(activity);
    // a new user agrees to the terms that the home map asks for
    String agree = activity.getString(R.string.agree);
    settle(() -> AppHarness.visibleTexts().contains(agree), 3000);
    if (AppHarness.visibleTexts().contains(agree)) {
      System.out.println("tapped " + agree + " in the dialog: " + AppHarness.visibleTexts());
      AppHarness.clickText(agree);
    }
    if (intent.getData() != null) {
      settle(() -> activity.findTopLayerFragment() != AppHarness.homeMap(activity) && activity.findTopLayerFragment().isResumed(), 10_000);
      if (activity.findTopLayerFragment() == AppHarness.homeMap(activity)) System.out.println("the link opened no page");
    }
    settle(() -> false, 3000);
    report(activity, shot);
  }

  /** Runs the app until the condition holds or the time is up (what a page fetches comes in meanwhile). */
  private static void settle(BooleanSupplier condition, long ms) {
    long end = System.currentTimeMillis() + ms;
    AppHarness.waitFor(() -> condition.getAsBoolean() || System.currentTimeMillis() > end);
  }

  /** The example content; the link's id (pfl/, pst/ or geo/<id>) is given to its user, post or place. */
  private static void seed(Uri link) {
    String kind = link == null ? "" : link.getHost(), id = link == null ? null : link.getLastPathSegment();
    StandInServer server = AppHarness.server();
    String ann = "pfl".equals(kind) ? Seed.user(server, id, "ann") : Seed.user(server, "ann");
    String place = "geo".equals(kind) ? id : "plc-harbour-steps";
    String post = "pst".equals(kind) ? Seed.post(server, id, ann, place, "Harbour Steps", LAT + 0.001, LNG + 0.001)
        : Seed.post(server, ann, place, "Harbour Steps", LAT + 0.001, LNG + 0.001);
    Seed.thumbnail(server, post, 0x2e7d32);
    System.out.println("stand-in content: moment://pfl/" + ann + "  moment://pst/" + post + "  moment://geo/" + place);
  }

  /** Draws the screen (the activity, and any dialog over it) into a PNG and prints its texts. */
  private static void report(TalratoActivity activity, File file) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (!dialog.isShowing() || dialog.getWindow() == null) continue;
      View window = dialog.getWindow().getDecorView();
      int[] at = new int[2];
      window.getLocationOnScreen(at);
      canvas.drawColor(0x99000000);
      canvas.save();
      canvas.translate(at[0], at[1]);
      window.draw(canvas);
      canvas.restore();
    }
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    LayerFragment top = activity.findTopLayerFragment();
    System.out.println("screen: " + (top == null ? "none" : top.getClass().getSimpleName()) + " -> " + file);
    for (String text : AppHarness.visibleTexts()) System.out.println("  " + text);
  }
}

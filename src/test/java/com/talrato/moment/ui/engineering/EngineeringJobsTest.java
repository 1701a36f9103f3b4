package com.talrato.moment.ui.engineering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.ui.profile.ProfileMoreFunctionsPage;
import com.talrato.moment.ui.profile.ProfileSettingPage;
import com.google.common.collect.Lists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.BizSeed;
import standin.Seed;

/**
 * The engineering jobs: the hidden menu, its switches, its post clean-up and its
 * avatar animations preview.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineeringJobsTest {

  private static LayerFragment top(TalratoActivity activity) {
    return activity.findTopLayerFragment();
  }

  /** Eight taps on the version in the settings open the engineering menu of "my account". */
  private static EngineeringPage openEngineering(TalratoActivity activity) {
    ProfileSettingPage settings = AppHarness.open(activity, new ProfileSettingPage(), null);
    View version = (View) settings.getView().findViewById(R.id.textview_version).getParent();
    for (int i = 0; i < 9; i++) version.performClick();
    assertTrue(MiscPrefs.getInstance(activity).isEngineeringMode());

    ProfileMoreFunctionsPage.open(settings, Lists.newArrayList());
    ProfileMoreFunctionsPage more = AppHarness.top(activity, ProfileMoreFunctionsPage.class);
    AppHarness.find(more.getView(), activity.getString(R.string.engineering_mode)).performClick();
    return AppHarness.top(activity, EngineeringPage.class);
  }

  private static void chooseInList(String item) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (item.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
    }
  }

  /**
   * The switches write the app's settings, the debug text shows over the app, and the
   * A/B choice is applied at once.
   */
  @Test
  public void engineeringSwitchesSetTheApp() {
    TalratoActivity activity = AppHarness.startAsGuest();
    EngineeringPage page = openEngineering(activity);
    AppPrefs prefs = AppPrefs.getInstance(activity);

    CheckBox iapTest = page.getView().findViewById(R.id.engineering_checkbox_iap_test);
    boolean before = prefs.isIapTest();
    iapTest.setChecked(!before);
    assertTrue(prefs.isIapTest() != before);

    page.getView().findViewById(R.id.engineering_button_show_debug_text).performClick();
    AppHarness.idle();
    assertTrue(TalratoActivity.isDebugTextShown());
    assertTrue(AppHarness.visibleTexts().stream().anyMatch(t -> t.contains("-- Dump Avatar Data --")));
    page.getView().findViewById(R.id.engineering_button_show_debug_text).performClick();

    page.getView().findViewById(R.id.engineering_button_switch_a_b).performClick();
    chooseInList("B");
    assertTrue(VariantSwitch.isVariantB());
    assertTrue(AppHarness.visibleTexts().contains("B"));
    page.getView().findViewById(R.id.engineering_button_switch_a_b).performClick();
    chooseInList("DEFAULT");
  }

  /** The clean-up lists my posts and deletes the chosen ones on the server. */
  @Test
  public void chosenPostsAreDeleted() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = Seed.post(AppHarness.server(), AccountStore.getCurrentUserId(), "plc-park", "Park", 25.03, 121.56);
    EngineeringPage page = openEngineering(activity);
    page.getView().findViewById(R.id.engineering_button_delete_posts).performClick();

    DeletePostPage delete = AppHarness.top(activity, DeletePostPage.class);
    RecyclerView list = delete.getView().findViewById(R.id.listview);
    AppHarness.waitFor(() -> list.getAdapter().getItemCount() > 0);
    int position = -1;
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      if (post.equals(((com.talrato.moment.sdk.model.feed.Feed) ((DeletePostPage.ItemAdapter) list.getAdapter()).getItem(i)).id)) position = i;
    }
    list.scrollToPosition(position);
    AppHarness.idle();
    list.findViewHolderForAdapterPosition(position).itemView.performClick();

    activity.invalidateOptionsMenu();
    AppHarness.idle();
    Menu menu = shadowOf(activity).getOptionsMenu();
    MenuItem item = menu.findItem(0x9010);
    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHarness.waitFor(() -> !BizSeed.hasPost(AppHarness.server(), post));
    assertFalse(BizSeed.hasPost(AppHarness.server(), post));
  }

  /**
   * The animations page renders the chosen animations (the app's own, which need no download)
   * through Unity into animated WebP files in its export folder and previews them. Its query by
   * place type finds nothing here: the mapping that it reads comes from a host hidden in the app.
   */
  @Test
  public void avatarAnimationsAreRenderedAndPreviewed() {
    TalratoActivity activity = AppHarness.startAsGuest();
    openEngineering(activity).getView().findViewById(R.id.engineering_button_query_animations).performClick();
    AvatarAnimationsPage page = AppHarness.top(activity, AvatarAnimationsPage.class);
    ((EditText) page.getView().findViewById(R.id.input_animation_id)).setText("44, 46");
    page.getView().findViewById(R.id.btn_export).performClick();

    AvatarPreviewPage preview = AppHarness.top(activity, AvatarPreviewPage.class);
    String folder = ((TextView) page.getView().findViewById(R.id.tv_export_path)).getText().toString();
    assertTrue(new File(folder, "anim_00044.webp").length() > 0);
    assertTrue(new File(folder, "anim_00046.webp").length() > 0);
    RecyclerView list = preview.getView().findViewById(R.id.listview);
    assertEquals(2, list.getAdapter().getItemCount());
    // a title shows once its WebP decodes
    AppHarness.waitFor(() -> AppHarness.visibleTexts().containsAll(Lists.newArrayList("anim_00044", "anim_00046")));
  }

  /**
   * An animation that can't be downloaded (not the app's own) is left out and the rest are
   * previewed; an id with a typo is refused and the page stays.
   */
  @Test
  public void undownloadedAnimationIsLeftOut() {
    TalratoActivity activity = AppHarness.startAsGuest();
    openEngineering(activity).getView().findViewById(R.id.engineering_button_query_animations).performClick();
    AvatarAnimationsPage page = AppHarness.top(activity, AvatarAnimationsPage.class);
    EditText ids = page.getView().findViewById(R.id.input_animation_id);
    ids.setText("44, 4o");
    page.getView().findViewById(R.id.btn_export).performClick();
    AppHarness.idle();
    assertSame(page, top(activity));

    ids.setText("44, 47");
    page.getView().findViewById(R.id.btn_export).performClick();
    AvatarPreviewPage preview = AppHarness.top(activity, AvatarPreviewPage.class);
    RecyclerView list = preview.getView().findViewById(R.id.listview);
    assertEquals(1, list.getAdapter().getItemCount());
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("anim_00044"));
  }
}

/*
 * Engineering screen for avatar animations: it switches the avatar resource environment and
 * wardrobe visibility preferences, looks up animation names for a place type, and exports chosen
 * animations as WebP files before opening a preview of them. An export runs as a chain of
 * callbacks: onExportClick parses the ids, checkNecessaryFiles gates startExport, and
 * exportInBatches works through groups of six names one after another. Each group is downloaded,
 * rendered to frames through UnityBridge and encoded, and its items are appended to the shared
 * animations list. When the queue is empty the progress dialog is dismissed and AvatarPreviewPage
 * receives the folder and that list.
 */
package com.talrato.moment.ui.engineering;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.TalratoLib;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.avatar.AvatarExporter;
import com.talrato.moment.ui.publish.PlacePickerActivity;
import com.talrato.moment.unity.applinks.FromUnity;
import com.talrato.moment.unity.applinks.UnityBridge;
import com.talrato.moment.unity.applinks.model.ExportRequest;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.ToastUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Queues;

import org.parceler.Parcels;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class AvatarAnimationsPage extends LayerFragment {

  private static final String TAG = "AvatarAnimationsPage";

  /**
   * Taken from IdGenerator once when the class loads; onActivityResult uses it to recognise the
   * place picker's result.
   */
  public static final int PLACE_PICKER_REQUEST_CODE = IdGenerator.nextId();

  /**
   * Collects the items of every batch in the current export; onExportClick clears it first, and
   * openPreview hands it to the preview page, which copies it.
   */
  List<ExportRequest.ExportItem> animations = Lists.newArrayList();
  @BindView(R.id.tv_location)
  TextView locationTextView;
  @BindView(R.id.input_atype)
  EditText atypeInput;
  @BindView(R.id.input_ptype)
  EditText ptypeInput;
  @BindView(R.id.input_animation_id)
  EditText animIdInput;
  @BindView(R.id.tv_results)
  TextView resultsTextView;
  @BindView(R.id.spr_res_env)
  Spinner resourceEnvSpinner;
  @BindView(R.id.cb_items_visible)
  CheckBox itemsVisibleCheckBox;
  @BindView(R.id.tv_export_path)
  TextView exportPathTextView;

  /**
   * Made anew for each export in startExport, advanced by advanceProgress and dismissed in
   * openPreview.
   */
  ProgressDialog progressDialog;

  @Override
  public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
    super.onFragmentCreated(rootView, savedInstanceState);
    // Keeps the keyboard hidden on entry and resizes the window around it when it is shown;
    // onDestroyFragment sets the mode back to adjust-nothing.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    AppPrefs appPrefs = AppPrefs.getInstance(getContext());
    // Position 0 is production and 1 is stage; both setSelection and onItemSelected rely on this
    // order.
    resourceEnvSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[] { "production", "stage" }));
    resourceEnvSpinner.setSelection(appPrefs.isAvatarResProduction() ? 0 : 1);
    resourceEnvSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        boolean production = position == 0;
        // If the listener is called for the selection made above, the value already matches the
        // stored one and nothing happens; only a real change saves it and restarts the app.
        if (production != appPrefs.isAvatarResProduction()) {
          appPrefs.setAvatarResProduction(production);
          ToastUtils.showToast(getContext(), String.format("Set resource environment to %s.", production ? "production" : "stage"));

          // After a 300 ms delay the accessory manager is reset and the whole app restarted.
          ApplicationLoader.logger.postDelayed(() -> {
            AccessoryManager.getInstance(getContext()).reset();
            ApplicationLoader.restartApp();
          }, 300L);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    MiscPrefs miscPrefs = MiscPrefs.getInstance(getContext());
    // The saved state is applied before the listener is attached, so opening the page neither
    // writes the preference nor shows a toast.
    itemsVisibleCheckBox.setChecked(miscPrefs.isAllWardrobeItemsVisible());
    itemsVisibleCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
      miscPrefs.setAllWardrobeItemsVisible(checked);
      ToastUtils.showToast(getContext(), String.format("Set all items in wardrobe %s", checked ? "visible" : "partially visible"));
    });

    locationTextView.setOnClickListener(this::onLocationClick);
    // Results stay hidden until the first query fills them.
    resultsTextView.setVisibility(View.GONE);
    // The export folder is the exported child of the root directory; onExportClick reads it back
    // from this text view.
    File exportedFolder = FileUtils.getChildDir(FileUtils.getRootDir(), "exported");
    exportPathTextView.setText(exportedFolder.toString());
  }

  private void onLocationClick(View view) {
    this.startActivityForResult(new Intent(getActivity(), PlacePickerActivity.class), PLACE_PICKER_REQUEST_CODE);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.engineering_avatar_animations_page;
  }

  @Override
  public void invalidateToolbar(ToolbarController toolbar) {
    super.invalidateToolbar(toolbar);
    toolbar.setTitle("Avatar Animations");
  }

  @Override
  public void onDestroyFragment(View rootView) {
    super.onDestroyFragment(rootView);
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
  }

  @OnClick(R.id.btn_query)
  void
  onQueryClick() {
    // Uses the trimmed atype and ptype, which onActivityResult fills from a picked place, and
    // lists one animation name per line.
    List<String> anims = AccessoryManager.getInstance(getContext()).queryAnimations(atypeInput.getText().toString().trim(), ptypeInput.getText().toString().trim());
    resultsTextView.setText(Joiner.on("\n").join(anims));
    resultsTextView.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.btn_export)
  void
  onExportClick() {
    // Cleared before parsing, so a new export never adds to the items of an earlier one, even when
    // this one stops early.
    animations.clear();
    String folder = exportPathTextView.getText().toString();
    Collection<String> animationNames;
    try {
      // Any id that is not an integer throws here, for example "12,a", and the export stops with
      // an error toast.
      animationNames = parseAnimationIds(animIdInput.getText().toString());
    } catch (NumberFormatException e) {
      ToastUtils.showUnknownError(getContext());
      return;
    }
    Logger.debug(TAG, "export { path: " + folder + ", id: " + animationNames + " }");
    // An input that yields no names stops here too, such as "-5", which splits into one part, or
    // "1-2-3", which splits into three.
    if (animationNames.isEmpty() || TextUtils.isEmpty(folder)) {
      ToastUtils.showUnknownError(getContext());
      return;
    }
    // checkNecessaryFiles reports whether the face and the worn accessories are ready, and
    // startExport acts only when they are; a face it had to fetch reports from the download
    // thread, so the dialog is made on the UI's.
    AccessoryManager.getInstance(getContext()).checkNecessaryFiles(faceReady -> runOnUiThread(() -> startExport(animationNames, folder, faceReady)));
  }

  private void startExport(Collection<String> animationNames, String folder, Boolean faceReady) {
    // When the needed files are not ready nothing further happens: no dialog is shown and no batch
    // starts.
    if (faceReady) {
      progressDialog = new ProgressDialog(getContext());
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setMessage("Exporting...");
      // There is one step per name, and advanceProgress advances it once per file that encodes
      // successfully.
      progressDialog.setMax(animationNames.size());
      progressDialog.show();
      // Names are split into groups of six, so 14 names become batches of 6, 6 and 2, exported one
      // after another; the final callback opens the preview.
      exportInBatches(folder, Queues.newArrayDeque(Lists.partition(Lists.newArrayList(animationNames), 6)), () -> onExportFinished(folder));
    }
  }

  private void onExportFinished(String folder) {
    // Dismissing the dialog and opening the preview go through postToHandler, like each progress
    // step, rather than running on the thread that delivered the last batch.
    postToHandler(() -> openPreview(folder));
  }

  private void openPreview(String folder) {
    progressDialog.dismiss();
    AvatarPreviewPage.open(this, folder, animations);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK && requestCode == PLACE_PICKER_REQUEST_CODE) {
      // The picker returns a parceled GeoInfo under the data extra; its name labels the location
      // and its atype and ptype prefill the query inputs.
      GeoInfo geoInfo = Parcels.unwrap(data.getParcelableExtra("data"));
      locationTextView.setText(geoInfo.getName());
      atypeInput.setText(geoInfo.place.aType);
      ptypeInput.setText(geoInfo.place.pType);
    }
  }

  /**
   * Accepts either a range such as "3-5" or a comma list such as "7, 7, 12" and returns animation
   * names. A range that does not split into exactly two parts gives an empty list, and a list is
   * collected as a set, so the duplicate 7 yields one name. Non-numeric parts throw
   * NumberFormatException to the caller.
   */
  private List<String> parseAnimationIds(String ids) {
    List<String> result = Lists.newArrayList();
    if (ids.contains("-")) {
      List<String> range = Splitter.on("-").trimResults().omitEmptyStrings().splitToList(ids);
      if (range.size() == 2) {
        result.addAll(Stream
            .rangeInt(Integer.parseInt(range.get(0)), Integer.parseInt(range.get(1)))
            .map(AvatarAnimationsPage::formatAnimationName)
            .collect(Collectors.toList()));
      }
    } else {
      Iterable<String> source = Splitter.on(",").trimResults().omitEmptyStrings().split(ids);
      result.addAll(Stream
          .fromIterable(source)
          .map(AvatarAnimationsPage::formatAnimationNameFromId)
          .collect(Collectors.toSet()));
    }
    return result;
  }

  private static String formatAnimationName(Integer x) {
    // Pads to five digits, so 42 becomes anim_00042; the English locale keeps the digits ASCII.
    return String.format(Locale.ENGLISH, "anim_%05d", x);
  }

  private static String formatAnimationNameFromId(String x) {
    return formatAnimationName(Integer.parseInt(x));
  }

  /**
   * Polls one batch and recurses from that batch's callback, so the next batch starts only after
   * the previous one reports back; once the queue is empty it calls the final callback.
   */
  private void exportInBatches(String folder, Queue<List<String>> parts, Action callback) {
    if (!parts.isEmpty()) {
      downloadAnimations(folder, parts.poll(), list -> onBatchExported(folder, parts, callback, list));
    } else {
      callback.call();
    }
  }

  private void onBatchExported(String folder, Queue<List<String>> parts, Action callback, List<ExportRequest.ExportItem> list) {
    // Even an empty batch result is appended before moving on, so the list ends up holding
    // everything reported across all batches.
    animations.addAll(list);
    exportInBatches(folder, parts, callback);
  }

  /**
   * Builds one ExportRequest for the batch and downloads each animation; every successful download
   * adds its ExportItem to request.properties, and fetchFrames runs with the finished request.
   */
  private void
  downloadAnimations(String folder, List<String> animationList, ValueConsumer<List<ExportRequest.ExportItem>> callback) {
    Logger.debug(TAG, "export { path: " + folder + ", ids: " + animationList + " }");
    AccessoryManager accessMan = AccessoryManager.getInstance(getContext());

    ExportRequest request = new ExportRequest();
    request.duration = 66; // 15fps
    request.decryptionKey = new String(TalratoLib.getGeoCipherKey());
    request.path = FileUtils.getResourceDir().getPath();
    request.reflection = FromUnity.class.getName();
    // Worn accessories, face file and current skin id are read when the batch starts, so each
    // batch carries the values of that moment.
    request.accessory = Lists.newArrayList(accessMan.getWearingAccessories());
    request.face = accessMan.getFaceFile().getPath();
    request.skin = accessMan.getCurrentId();
    // The frame directory is passed on to encodeFramesToWebp as the source of each animation's
    // frames.
    request.exportPath = FileUtils.getExportFramesDir().getPath();

    // Frames are fetched only after every animation in the batch has counted down. Failed
    // downloads count down too but add no item.
    Countdown countDown = new Countdown(animationList.size()).setCallback(() -> fetchFrames(request, folder, callback));
    for (String animationId : animationList) {
      accessMan.downloadAnimation(animationId, ok -> onAnimationDownloaded(request, animationId, countDown, ok));
    }
  }

  /**
   * Hands the finished request to UnityBridge; its result, one pair of item and frame count per
   * animation, goes to encodeFrames.
   */
  private void
  fetchFrames(ExportRequest request, String folder, ValueConsumer<List<ExportRequest.ExportItem>> callback) {
    // { name1 = frames1, ... }
    UnityBridge.exportAvatar(request, list -> encodeFrames(folder, request, callback, list));
  }

  /**
   * Encodes each animation's frames into folder/name.webp, so 24 frames of anim_00042 become
   * anim_00042.webp. Each item is passed on whether or not its encoding succeeded; the preview
   * then shows a failed one with its name and no image.
   */
  private void
  encodeFrames(String folder, ExportRequest request, ValueConsumer<List<ExportRequest.ExportItem>> callback, List<Pair<ExportRequest.ExportItem, Integer>> frames) {
    List<ExportRequest.ExportItem> exported = Lists.newArrayList();
    for (Pair<ExportRequest.ExportItem, Integer> each : frames) {
      exported.add(each.first);
      String name = each.first.fileName;
      int frameCount = each.second;
      Logger.debug(TAG, "export > name: " + name + ", frames: " + frameCount);
      File output = new File(folder, name + ".webp");
      // A return of 0 means the encoding failed; it is logged and no progress step is posted, so
      // the dialog can stop short of its maximum.
      if (AvatarExporter.getInstance(getContext()).encodeFramesToWebp(name, frameCount, request.exportPath, output.getPath()) == 0) {
        Logger.error(TAG, "*failed encoding " + output);
      } else {
        postToHandler(() -> advanceProgress());
      }
    }
    callback.accept(exported);
  }

  private void advanceProgress() {
    // Runs through postToHandler; each call adds one to the dialog's progress.
    progressDialog.setProgress(progressDialog.getProgress() + 1);
  }

  private static void
  onAnimationDownloaded(ExportRequest request, String animationId, Countdown countDown, Boolean ok) {
    if (ok) {
      // Only successful downloads join the request, so only they reach Unity for rendering.
      request.properties.add(new ExportRequest.ExportItem(animationId, 288, 288, animationId, 0, false));
      countDown.countDown();
    } else {
      Logger.warn(TAG, "failed downloading animation " + animationId);
      countDown.countDown();
    }
  }
}

/*
 * Tab page listing two kinds of backgrounds: built-in TALRATO ones identified by scene id, and
 * CUSTOM images identified by file path. Choosing one sends it to Unity and saves it as a
 * preference. Adding a custom background chains three activity results. A camera shot (1232) or a
 * gallery pick (1233) is copied to a temp file and handed to the crop screen. The crop result
 * (1234) is then stored, applied, saved and shown by rebuilding both lists. The size receiver is
 * live only between onStart and onStop.
 */
package com.talrato.moment.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.BaseListAdapter;
import com.talrato.moment.base.ErrorReporter;
import com.talrato.moment.base.prefs.AppPreferences;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.comp.TwoWayListView;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.resource.Background;
import com.talrato.moment.model.resource.Background.Source;
import com.google.common.io.ByteStreams;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackgroundPage extends TabContentView {
  public static final String TAG = BackgroundPage.class.getSimpleName();
  
  TwoWayListView talratoListView;
  TwoWayListView customListView;
  
  String pendingImagePath;
  /**
   * Filled just before the camera is launched and read back in the 1232 result, where the camera
   * app has written the full image.
   */
  Uri capturedImageUri;
  
  int backgroundCount;
  AppPreferences preferences;
  boolean isFirstLoad = true;
  
  /**
   * The same instance must be passed to register in onStart and unregister in onStop.
   */
  private final BroadcastReceiver sizeChangeReceiver = new CustomBackgroundSizeReceiver(this);

  /**
   * Applies the chosen background to the Unity scene and remembers it.
   */
  void applyBackground(Source source, Background background) {
    // TALRATO backgrounds are identified by scene id and CUSTOM ones by file path. The saved
    // preference value follows the same split.
    switch (source) {
      case TALRATO:
        AndroidToUnity.changeScene(background.sceneId);
        preferences.saveBackground(source, String.valueOf(background.sceneId));
        break;
      case CUSTOM:
        AndroidToUnity.setBackground(background.path);
        preferences.saveBackground(source, background.path);
        break;
      default:
        break;
    }
    ((BaseListAdapter) talratoListView.getListAdapter()).notifyDataSetChanged();
    ((BaseListAdapter) customListView.getListAdapter()).notifyDataSetChanged();
  }

  /**
   * -1 takes a new photo with the camera, any other choice picks one from the gallery.
   */
  void pickCustomBackground(int which) {
    if (which == -1) {
      try {
        // The URI is kept in a field because the result arrives later in onActivityResult. Only
        // this branch reports a missing handler activity.
        capturedImageUri = com.talrato.moment.base.FileUtils.getUriForFile(getActivity(), com.talrato.moment.util.FileUtil.newCaptureFile());
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri)
            .putExtra("return-data", true), 1232);
      } catch (ActivityNotFoundException e) {
        ErrorReporter.report(e);
      }
    } else {
      // The gallery result comes back under 1233 with the image URI in the intent data.
      startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1233);
    }
  }

  /**
   * Two presets always come first, then one entry per file in the custom folder, with scene id 0
   * and a thumbnail path derived from the file name. For example, three files give five entries.
   */
  private static List<Background> loadCustomBackgrounds() {
    List<Background> paths = new ArrayList<Background>();
    paths.add(Background.PRESET_PRIMARY);
    paths.add(Background.PRESET_SECONDARY);
    
    for (File f : Talrato.instance.customBackgrounds.listFiles()) {
      paths.add(new Background(0, f.getPath(), com.talrato.moment.util.FileUtil.getThumbnailPath(f.getName()), Source.CUSTOM));
    }
    
    return paths;
  }
  
  @Override
  protected final void onCreateContent(ViewGroup root, Bundle savedInstanceState) {
    inflateContent(R.layout.background_page, root);

    backgroundCount = getResources().getInteger(R.integer.available_backgrounds);
    preferences = AppContext.get(AppPreferences.class);

    talratoListView = findView(R.id.background_listview);
    customListView = findView(R.id.background_custom_listview);
  }

  @Override
  public void onStop() {
    super.onStop();
    
    AppContext.getReceiverManager().unregister(sizeChangeReceiver);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    registerReceivers(sizeChangeReceiver, new String[]{"com.talrato.moment.CustomBackgroundSize"});
  }
  
  @Override
  public final void refreshAdapters() {
    // Each call builds fresh adapters, so new custom files appear after a crop.
    talratoListView.setAdapter(new BackgroundAdapter(this, Talrato.instance.backgrounds.getAll(), Source.TALRATO));
    customListView.setAdapter(new BackgroundAdapter(this, loadCustomBackgrounds(), Background.Source.CUSTOM));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed result is dropped for every request code before any data is read.
    if (resultCode != Activity.RESULT_OK) return;

    switch (requestCode) {
      case 1233:
        try {
          File tempImage = com.talrato.moment.util.FileUtil.newTempImageFile();
          // The picked image is decoded and re-encoded as JPEG at quality 100 in memory. The crop
          // screen therefore always receives a JPEG file, whatever the gallery format was.
          Bitmap image = com.talrato.moment.util.BitmapUtil.decode(getActivity(), data.getData());
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
          FileOutputStream out = new FileOutputStream(tempImage);
          try {
            ByteStreams.copy(new ByteArrayInputStream(stream.toByteArray()), out);
          } finally {
            out.close();
          }

          // The thumbnail path is derived from the temp file's name, so the source and its
          // thumbnail share one naming scheme.
          startCrop(tempImage.getPath(), com.talrato.moment.util.FileUtil.getThumbnailPath(tempImage.getName()));
        } catch (Exception e) {
          ErrorReporter.report(e);
        }
        break ;
      case 1232:
        try {
          File tempImage = com.talrato.moment.util.FileUtil.newTempImageFile();
          // Reads the full photo the camera app wrote to the saved URI and copies it unchanged
          // into a temp file.
          InputStream in = getActivity().getContentResolver().openInputStream(capturedImageUri);
          try {
            FileOutputStream out = new FileOutputStream(tempImage);
            try {
              ByteStreams.copy(in, out);
            } finally {
              out.close();
            }
          } finally {
            if (in != null) {
              in.close();
            }
          }
          startCrop(tempImage.getPath(), com.talrato.moment.util.FileUtil.getThumbnailPath(tempImage.getName()));
        } catch (Exception e) {
          ErrorReporter.report(e);
        }
        break ;
      case 1234:
        // The crop screen returns its output under "image-path"; with no path, nothing is added or
        // applied.
        String path = data.getStringExtra("image-path");
        if (path != null) {
          // The order is: store the file, apply it in Unity, save the preference, then rebuild the
          // lists so the new entry shows.
          Talrato.instance.customBackgrounds.add(path);
          AndroidToUnity.setBackground(path);
          preferences.saveBackground(Background.Source.CUSTOM, path);
          refreshAdapters();
        }
        break ;
      default:
        break ;
    }
  }

  // crop the image to 4:3 for use as the Unity scene background
  private void startCrop(String sourcePath, String croppedPath) {
    // 1024 by 768 keeps the 4:3 ratio exactly. The extra values give the crop screen the Unity
    // view height, the screen width and a 40 dp bottom banner converted to pixels. Request code
    // 1234 routes the crop result back to onActivityResult.
    startActivityForResult(new Intent(getActivity(), CropImage.class)
        .putExtra("image-path", sourcePath)
        .putExtra("thumbnail-path", croppedPath)
        .putExtra("scale", true)
        .putExtra("aspectX", 4)
        .putExtra("aspectY", 3)
        .putExtra("outputX", 1024)
        .putExtra("outputY", 768)
        .putExtra("is_unity_scene", true) 
        .putExtra("unity-height", ((TalratoActivity) getActivity()).getUnityHeight())
        .putExtra("screen_width", com.talrato.moment.util.ScreenUtil.getScreenWidth(getActivity()))
        .putExtra("bottom_banner_height", com.talrato.moment.util.ScreenUtil.dpToPx(getActivity(), 40.0F)), 1234);
  }
}

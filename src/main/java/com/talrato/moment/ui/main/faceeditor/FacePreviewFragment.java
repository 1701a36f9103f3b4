/*
 * Preview screen for the face photo saved by the camera screen. Face and emotion ids give the
 * frame and photo paths, and a skin color list is built for the adapter. The original photo is
 * decoded and, if that works, passed to CaricatureMaker on a new thread behind a loading dialog.
 * Progress from that work is reported to progressListener. Back leaves the screen only when
 * selectedIndex is 0.
 */
package com.talrato.moment.ui.main.faceeditor;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.widget.TalratoTitleBar;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.comp.TwoWayListView;
import com.talrato.moment.util.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class FacePreviewFragment extends TalratoFragment {
  public static final String TAG = FacePreviewFragment.class.getSimpleName();
  
  private Bitmap photo;
  private TalratoTitleBar titleBar;

  String faceId;
  int emotionId;

  ImageView previewView;
  int selectedIndex = 0;
  private SkinAdapter skinAdapter;
  String faceFrame;
  String facePhoto;
  String originalPhoto;
  Point previewSize;
  Matrix previewMatrix;

  private ResultCallback<Integer> progressListener = new CaricatureListener(this);
  ResultCallback<String> resultListener = new SkinResultListener(this);

  AsyncTask createPreviewTask() {
    return new PreviewPhotoTask(this, getActivity());
  }

  @Override
  protected final void onCreateContent(ViewGroup root, Bundle savedState) {
    inflateContent(R.layout.face_camera_preview_layout, root);

    faceId = getArguments().getString("FACE_ID"); 
    emotionId = getArguments().getInt("EMOTION_ID", 1);
    faceFrame = com.talrato.moment.util.FileUtil.getFaceFramePath(faceId, emotionId);
    facePhoto = com.talrato.moment.util.FileUtil.getFacePhotoPath(faceId, emotionId);

    titleBar = findView(R.id.face_camera_preview_titlebar);
    titleBar.setOnBackListener(new PreviewBackListener(this));
    titleBar.setNextButtonVisibility(true);
    titleBar.setOnNextListener(new PreviewNextListener(this));

    final TypedArray ta = getResources().obtainTypedArray(R.array.face_skins_color);

    // the first entry stands for no skin color
    List<Integer> skins = new ArrayList<Integer>();
    // Because of this leading 0, adapter position i from 1 up maps to typed-array index i - 1.
    // Three colors give a list of four.
    skins.add(0);

    for (int i = 0; i < ta.length(); i++) {
      // An entry that is not a resource falls back to p_skin_02_color.
      int resId = ta.getResourceId(i, R.color.p_skin_02_color);
      skins.add(resId);
    }
    ta.recycle();

    skinAdapter = new SkinAdapter(getActivity(), this, skins);
    // The saved skin choice is preselected.
    skinAdapter.setSelection(SkinSettings.getSkin());
    TwoWayListView skinListView = findView(R.id.face_camera_preview_listview_skins);
    skinListView.setAdapter(skinAdapter);

    previewView = findView(R.id.face_camera_preview);
    GestureDetector gd = new GestureDetector(getActivity(), new PreviewGestureListener(this, (byte) 0));
    previewView.setOnTouchListener(new PreviewTouchListener(this, gd));

    // The path defaults to an empty string; decoding then yields null, so no caricature work or
    // dialog starts.
    originalPhoto = getArguments().getString("original_preview_picture_path", "");
    photo = BitmapFactory.decodeFile(originalPhoto);
    Bitmap image = photo;

    if (image != null) {
      LoadingDialog.show(getActivity());
      CaricatureMaker caricature = new CaricatureMaker(getActivity());
      caricature.setListener(progressListener);
      FragmentActivity context = getActivity();
      // Caricature work runs off the main thread; progress returns through progressListener.
      new Thread(new CaricatureRunnable(caricature, image, context)).start();
    }
  }

  @Override
  public final boolean onBackPressed() {
    // With any other index, back is still consumed but the screen stays.
    if (selectedIndex == 0) {
      ((FaceCameraFragment) getParentFragment()).releaseCamera();
      
      FragmentHelper.popPage(getParentFragment());
    }
    return true;
  }
  
  public final String getOriginalPath() {
    return originalPhoto;
  }
  
  public final int getSelectedIndex() {
    return selectedIndex;
  }

  public final void setPreviewBitmap(Bitmap bitmap) {
    previewView.setImageBitmap(bitmap);
  }

  public static void show(TalratoFragment parent, Bundle args) {
    TalratoFragment child = new FacePreviewFragment();
    // The result listener and arguments are set before the page is added, so they are in place
    // when it starts.
    child.setResultListener(new PreviewResultListener(parent));
    child.setArguments(args);
    FragmentHelper.addPage(parent, child, null);
  }
}

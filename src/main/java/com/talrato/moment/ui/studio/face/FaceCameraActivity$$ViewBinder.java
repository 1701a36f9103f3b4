/*
 * Fills the camera activity's view fields after the parent binder has bound the fields it handles,
 * and clears the same fields on unbind. Each lookup passes the view id and a field description to
 * the Finder, so a missing required view fails with the field's name, and castView converts the
 * view to the field's declared type.
 */
package com.talrato.moment.ui.studio.face;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity$$ViewBinder;
import com.talrato.moment.widget.AnimationItemMenu;

public class FaceCameraActivity$$ViewBinder<T extends FaceCameraActivity> extends LayerFragmentActivity$$ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast requires the parent's bind to return an ActivityUnbinder, such as the one
    // createUnbinder below builds; calling the parent first sets the inherited fields before these
    // eight.
    ActivityUnbinder<T> unbinder = (ActivityUnbinder<T>) super.bind(finder, target, source);

    target.mHintView = finder.castView(finder.findRequiredView(source, R.id.face_camera_imageview_emotion_hint, "field 'mHintView'"), R.id.face_camera_imageview_emotion_hint, "field 'mHintView'");

    target.mCameraView = finder.castView(finder.findRequiredView(source, R.id.face_camera_view, "field 'mCameraView'"), R.id.face_camera_view, "field 'mCameraView'");

    target.mEyelineMaskView = finder.castView(finder.findRequiredView(source, R.id.face_imageview_eyeline_mask, "field 'mEyelineMaskView'"), R.id.face_imageview_eyeline_mask, "field 'mEyelineMaskView'");

    target.mFlashMenu = finder.castView(finder.findRequiredView(source, R.id.face_camera_ray_flash_control, "field 'mFlashMenu'"), R.id.face_camera_ray_flash_control, "field 'mFlashMenu'");

    target.mCaptureButton = finder.castView(finder.findRequiredView(source, R.id.face_camera_button_capture, "field 'mCaptureButton'"), R.id.face_camera_button_capture, "field 'mCaptureButton'");

    target.mSwitchButton = finder.castView(finder.findRequiredView(source, R.id.face_camera_button_switch, "field 'mSwitchButton'"), R.id.face_camera_button_switch, "field 'mSwitchButton'");

    target.mAlbumButton = finder.castView(finder.findRequiredView(source, R.id.face_camera_button_album, "field 'mAlbumButton'"), R.id.face_camera_button_album, "field 'mAlbumButton'");

    target.mListView = finder.castView(finder.findRequiredView(source, R.id.face_listview, "field 'mListView'"), R.id.face_listview, "field 'mListView'");

    return unbinder;
  }

  @Override
  protected ActivityUnbinder<T> createUnbinder(T target) {
    // Supplies the unbinder that the parent's bind returns, so that unbinding also runs the
    // clearFields override below.
    return new ActivityUnbinder<>(target);
  }

  protected static class ActivityUnbinder<T extends FaceCameraActivity> extends LayerFragmentActivity$$ViewBinder.BaseActivityUnbinder<T> {
    protected ActivityUnbinder(T target) {
      super(target);
    }

    @Override
    protected void clearFields(T target) {
      // The parent's fields are cleared first, then the eight fields bound above, so that after
      // unbind the activity holds none of these views.
      super.clearFields(target);

      target.mHintView = null;
      target.mCameraView = null;
      target.mEyelineMaskView = null;
      target.mFlashMenu = null;
      target.mCaptureButton = null;
      target.mSwitchButton = null;
      target.mAlbumButton = null;
      target.mListView = null;
    }
  }
}

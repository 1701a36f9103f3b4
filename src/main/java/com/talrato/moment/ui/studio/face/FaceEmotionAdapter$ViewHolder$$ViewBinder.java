/*
 * Binds the emotion list item's icon and done-mark views into a ViewHolder and returns an unbinder
 * that nulls them. unbind clears the fields, then drops its reference to the holder, so a second
 * call throws IllegalStateException.
 */
package com.talrato.moment.ui.studio.face;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.CircleImageView;

public class FaceEmotionAdapter$ViewHolder$$ViewBinder<T extends FaceEmotionAdapter.ViewHolder> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    EmotionHolderUnbinder<T> unbinder = createUnbinder(target);

    target.icon = finder.castView(finder.findRequiredView(source, R.id.emotion_imageview_icon, "field 'icon'"), R.id.emotion_imageview_icon, "field 'icon'");

    target.done = finder.castView(finder.findRequiredView(source, R.id.emotion_imageview_done, "field 'done'"), R.id.emotion_imageview_done, "field 'done'");

    return unbinder;
  }

  protected EmotionHolderUnbinder<T> createUnbinder(T target) {
    // Kept overridable so that a subclass can return an unbinder whose clearFields clears more
    // fields.
    return new EmotionHolderUnbinder<>(target);
  }

  protected static class EmotionHolderUnbinder<T extends FaceEmotionAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected EmotionHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.icon = null;
      target.done = null;
    }
  }
}

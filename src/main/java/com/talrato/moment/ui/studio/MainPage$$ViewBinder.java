/*
 * Wires the view fields of a MainPage to views found through a ButterKnife Finder, and hands back
 * an Unbinder that clears those same fields. bind looks up each id as a required view. Fields
 * typed as a specific widget go through castView, while plain View fields are assigned as found.
 * The returned PageUnbinder holds the target until its first unbind, which nulls every bound
 * field. Any later unbind call throws.
 */
package com.talrato.moment.ui.studio;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProjectorView;

public class MainPage$$ViewBinder<T extends MainPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and holds the target, so unbind later clears the
    // fields of this same instance.
    PageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The third argument names the field, so a missing id produces an error that points at
    // 'mMenuTriggerAvatar' rather than only at a numeric id.
    view = finder.findRequiredView(source, R.id.menu_trigger_avatar, "field 'mMenuTriggerAvatar'");
    target.mMenuTriggerAvatar = view;
    view = finder.findRequiredView(source, R.id.text_editor_mask, "field 'mTextEditorMask'");
    target.mTextEditorMask = view;
    view = finder.findRequiredView(source, R.id.projector_view, "field 'mProjectorView'");
    // castView converts the found View to the field's declared type (ProjectorView here),
    // reporting the same field description if the type does not match.
    target.mProjectorView = finder.castView(view, R.id.projector_view, "field 'mProjectorView'");
    view = finder.findRequiredView(source, R.id.display_mask, "field 'mDisplayMask'");
    target.mDisplayMask = view;
    view = finder.findRequiredView(source, R.id.dashboard, "field 'mDashboard'");
    target.mDashboard = view;
    view = finder.findRequiredView(source, R.id.record_progressbar, "field 'mRecordProgressbar'");
    target.mRecordProgressbar = finder.castView(view, R.id.record_progressbar, "field 'mRecordProgressbar'");
    view = finder.findRequiredView(source, R.id.main_button_record, "field 'mRecordButton'");
    target.mRecordButton = finder.castView(view, R.id.main_button_record, "field 'mRecordButton'");
    view = finder.findRequiredView(source, R.id.studio_dashboard_button_background, "field 'mBackgroundButton'");
    target.mBackgroundButton = finder.castView(view, R.id.studio_dashboard_button_background, "field 'mBackgroundButton'");
    view = finder.findRequiredView(source, R.id.studio_dashboard_button_mask, "field 'mMaskButton'");
    target.mMaskButton = finder.castView(view, R.id.studio_dashboard_button_mask, "field 'mMaskButton'");
    view = finder.findRequiredView(source, R.id.studio_dashboard_button_animation, "field 'mAnimationButton'");
    target.mAnimationButton = finder.castView(view, R.id.studio_dashboard_button_animation, "field 'mAnimationButton'");
    view = finder.findRequiredView(source, R.id.studio_dashboard_button_text, "field 'mTextButton'");
    target.mTextButton = finder.castView(view, R.id.studio_dashboard_button_text, "field 'mTextButton'");
    view = finder.findRequiredView(source, R.id.studio_dashboard_button_music, "field 'mMusicButton'");
    target.mMusicButton = finder.castView(view, R.id.studio_dashboard_button_music, "field 'mMusicButton'");
    return unbinder;
  }

  /**
   * Protected hook: a subclass binder can return its own PageUnbinder subclass that also clears
   * extra fields in unbindViews.
   */
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  protected static class PageUnbinder<T extends MainPage> implements Unbinder {
    private T target;

    protected PageUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled at the end of the first unbind, so a second call lands here and throws
      // instead of nulling fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Clears each of the twelve fields that bind assigns, and no others. A view added to bind must
     * also be added here, or the fragment keeps a reference to a dead view.
     */
    protected void unbindViews(T target) {
      target.mMenuTriggerAvatar = null;
      target.mTextEditorMask = null;
      target.mProjectorView = null;
      target.mDisplayMask = null;
      target.mDashboard = null;
      target.mRecordProgressbar = null;
      target.mRecordButton = null;
      target.mBackgroundButton = null;
      target.mMaskButton = null;
      target.mAnimationButton = null;
      target.mTextButton = null;
      target.mMusicButton = null;
    }
  }
}

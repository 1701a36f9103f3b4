/*
 * Binds each of PublishPage's thirteen view fields to a view looked up by resource id in a source,
 * and returns an Unbinder that later nulls those same fields. bind creates the unbinder first
 * through the overridable createUnbinder, then asks the Finder for each required view and casts it
 * to the field's declared type. The two fields typed as plain View are assigned without a cast.
 * Unbinding works once only: it clears the fields through clearViews and then drops its target, so
 * a second call throws.
 */
package com.talrato.moment.ui.publish;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProjectorView;

public class PublishPage$$ViewBinder<T extends PublishPage> implements ViewBinder<T> {
  /**
   * Each lookup goes through Finder.findRequiredView with a quoted field description, so a single
   * id missing from the layout aborts the whole bind instead of leaving that field null; castView
   * then converts the view to the field's type.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is obtained before any lookup, so a subclass overriding createUnbinder can
    // return one whose clearViews also resets its own fields.
    PageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.projector_view, "field 'mProjectorView'");
    target.mProjectorView = finder.castView(view, R.id.projector_view, "field 'mProjectorView'");
    view = finder.findRequiredView(source, R.id.publish_container, "field 'mPublishContainer'");
    target.mPublishContainer = finder.castView(view, R.id.publish_container, "field 'mPublishContainer'");
    view = finder.findRequiredView(source, R.id.publish_options_view, "field 'mOptionsView'");
    target.mOptionsView = finder.castView(view, R.id.publish_options_view, "field 'mOptionsView'");
    view = finder.findRequiredView(source, R.id.publish_page_button_publish, "field 'mPublishButton'");
    target.mPublishButton = finder.castView(view, R.id.publish_page_button_publish, "field 'mPublishButton'");
    view = finder.findRequiredView(source, R.id.publish_privacy, "field 'mPrivacyView'");
    // mPrivacyView is declared as a plain View, so it takes the found view directly; mAddTagsView
    // below is handled the same way.
    target.mPrivacyView = view;
    view = finder.findRequiredView(source, R.id.publish_privacy_imageview, "field 'mPrivacyIcon'");
    target.mPrivacyIcon = finder.castView(view, R.id.publish_privacy_imageview, "field 'mPrivacyIcon'");
    view = finder.findRequiredView(source, R.id.publish_privacy_textview, "field 'mPrivacyText'");
    target.mPrivacyText = finder.castView(view, R.id.publish_privacy_textview, "field 'mPrivacyText'");
    view = finder.findRequiredView(source, R.id.publish_add_links, "field 'mAddTagsView'");
    target.mAddTagsView = view;
    view = finder.findRequiredView(source, R.id.feed_content_view, "field 'mFeedContainerView'");
    target.mFeedContainerView = finder.castView(view, R.id.feed_content_view, "field 'mFeedContainerView'");
    view = finder.findRequiredView(source, R.id.feed_preview, "field 'mPreviewContainer'");
    target.mPreviewContainer = finder.castView(view, R.id.feed_preview, "field 'mPreviewContainer'");
    view = finder.findRequiredView(source, R.id.feed_imageview_preview, "field 'mPreviewImage'");
    target.mPreviewImage = finder.castView(view, R.id.feed_imageview_preview, "field 'mPreviewImage'");
    view = finder.findRequiredView(source, R.id.feed_button_preview, "field 'mPreviewButton'");
    target.mPreviewButton = finder.castView(view, R.id.feed_button_preview, "field 'mPreviewButton'");
    view = finder.findRequiredView(source, R.id.feed_edittext_subtitle, "field 'mDescriptionEditText'");
    target.mDescriptionEditText = finder.castView(view, R.id.feed_edittext_subtitle, "field 'mDescriptionEditText'");
    return unbinder;
  }

  /**
   * Overridable factory; the default returns a PageUnbinder holding this target.
   */
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  /**
   * The held target doubles as the "still bound" flag: non-null until unbind, null afterwards.
   */
  protected static class PageUnbinder<T extends PublishPage> implements Unbinder {
    private PublishPage target;

    protected PageUnbinder(PublishPage target) {
      this.target = target;
    }

    /**
     * Declared final, so subclasses change what gets cleared only through clearViews; the null
     * check makes a second unbind throw IllegalStateException.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Must null every field that bind assigned; a field left out here keeps its view reachable
     * from the page after unbinding.
     */
    protected void clearViews(PublishPage target) {
      target.mProjectorView = null;
      target.mPublishContainer = null;
      target.mOptionsView = null;
      target.mPublishButton = null;
      target.mPrivacyView = null;
      target.mPrivacyIcon = null;
      target.mPrivacyText = null;
      target.mAddTagsView = null;
      target.mFeedContainerView = null;
      target.mPreviewContainer = null;
      target.mPreviewImage = null;
      target.mPreviewButton = null;
      target.mDescriptionEditText = null;
    }
  }
}

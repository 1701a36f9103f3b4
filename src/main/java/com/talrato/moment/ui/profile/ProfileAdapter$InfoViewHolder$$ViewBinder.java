/*
 * Looks up the six required text views of an InfoViewHolder inside a source view and stores them
 * on the holder's fields. It then returns an unbinder that later sets those fields back to null.
 * bind must run before the holder reads any of these fields, and the returned unbinder can be used
 * only once.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AdaptedTextView;

public class ProfileAdapter$InfoViewHolder$$ViewBinder<T extends ProfileAdapter.InfoViewHolder>  implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // createUnbinder is overridable, so a subclass can supply its own unbinder type while the view
    // lookups stay the same.
    InfoViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is absent from source, and castView throws when the view
    // is not of the field's type. The quoted string names the field in that error.
    view = finder.findRequiredView(source, R.id.profile_page_information_uid, "field 'uid'");
    target.uid = finder.castView(view, R.id.profile_page_information_uid, "field 'uid'");
    view = finder.findRequiredView(source, R.id.profile_page_information_profession, "field 'job'");
    target.job = finder.castView(view, R.id.profile_page_information_profession, "field 'job'");
    view = finder.findRequiredView(source, R.id.profile_page_information_company, "field 'company'");
    target.company = finder.castView(view, R.id.profile_page_information_company, "field 'company'");
    view = finder.findRequiredView(source, R.id.profile_page_information_web, "field 'web'");
    target.web = finder.castView(view, R.id.profile_page_information_web, "field 'web'");
    view = finder.findRequiredView(source, R.id.profile_page_information_position, "field 'location'");
    target.location = finder.castView(view, R.id.profile_page_information_position, "field 'location'");
    view = finder.findRequiredView(source, R.id.profile_page_information_description, "field 'description'");
    target.description = finder.castView(view, R.id.profile_page_information_description, "field 'description'");
    return unbinder;
  }

  protected InfoViewHolderUnbinder<T> createUnbinder(T target) {
    return new InfoViewHolderUnbinder<T>(target);
  }

  protected static class InfoViewHolderUnbinder<T extends ProfileAdapter.InfoViewHolder> implements Unbinder {
    private T target;

    protected InfoViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that has already been used, so a second unbind call throws
      // instead of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    protected void unbindViews(T target) {
      target.uid = null;
      target.job = null;
      target.company = null;
      target.web = null;
      target.location = null;
      target.description = null;
    }
  }
}

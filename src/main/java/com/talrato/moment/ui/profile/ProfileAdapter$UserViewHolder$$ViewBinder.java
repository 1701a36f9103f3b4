/*
 * Binds the four required views of one recommended-user cell onto a UserViewHolder: the headshot
 * image, the name and uid texts, and the action button. It returns an unbinder that clears them.
 * The adapter builds one such holder per cell of the recommend row and attaches listeners to
 * headshot and action right away, so both must be set once binding finishes.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.IconButton;

public class ProfileAdapter$UserViewHolder$$ViewBinder<T extends ProfileAdapter.UserViewHolder>  implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    UserViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each id must exist inside the given source view. A cell layout missing any of them makes
    // binding throw rather than leave a null field.
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'headshot'");
    target.headshot = finder.<ImageView>castView(view, R.id.imageview_icon, "field 'headshot'");
    view = finder.findRequiredView(source, R.id.textview_name, "field 'name'");
    target.name = finder.<TextView>castView(view, R.id.textview_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.textview_uid, "field 'uid'");
    target.uid = finder.<TextView>castView(view, R.id.textview_uid, "field 'uid'");
    view = finder.findRequiredView(source, R.id.user_button_action, "field 'action'");
    target.action = finder.<IconButton>castView(view, R.id.user_button_action, "field 'action'");
    return unbinder;
  }

  protected UserViewHolderUnbinder<T> createUnbinder(T target) {
    return new UserViewHolderUnbinder<T>(target);
  }

  protected static class UserViewHolderUnbinder<T extends ProfileAdapter.UserViewHolder> implements Unbinder {
    private T target;

    protected UserViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The null check makes unbind single-use, and the fields it clears are the same four that
      // bind set.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    protected void unbindViews(T target) {
      target.headshot = null;
      target.name = null;
      target.uid = null;
      target.action = null;
    }
  }
}

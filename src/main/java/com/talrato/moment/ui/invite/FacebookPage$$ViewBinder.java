/*
 * Binds FacebookPage's list view and invite button and returns an unbinder that clears them. bind
 * finds each required view by id, casts it and stores it in the target's field. The unbinder holds
 * the target until unbind nulls those fields and drops the reference.
 */
package com.talrato.moment.ui.invite;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AdaptedButton;

public class FacebookPage$$ViewBinder<T extends FacebookPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    FacebookUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.facebook_invite_btn, "field 'mInviteButton'");
    target.mInviteButton = finder.castView(view, R.id.facebook_invite_btn, "field 'mInviteButton'");
    return unbinder;
  }

  protected FacebookUnbinder<T> createUnbinder(T target) {
    return new FacebookUnbinder<T>(target);
  }

  protected static class FacebookUnbinder<T extends FacebookPage> implements Unbinder {
    private FacebookPage target;

    protected FacebookUnbinder(FacebookPage target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A repeated unbind meets a null target and throws, so the fields are cleared only once per
      // unbinder.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(FacebookPage target) {
      target.mListView = null;
      target.mInviteButton = null;
    }
  }
}

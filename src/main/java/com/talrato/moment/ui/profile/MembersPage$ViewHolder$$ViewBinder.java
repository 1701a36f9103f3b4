/*
 * Wires a MembersPage row holder's four views (avatar icon, name, uid text and action button) by
 * finding each required view in the source and casting it to the field's type. The returned
 * unbinder keeps the holder and, when unbind is called, sets all four fields back to null exactly
 * once.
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

// Generated code from Butter Knife. Do not modify!
public class MembersPage$ViewHolder$$ViewBinder<T extends MembersPage.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Created first so it can later clear the same holder whose fields are filled below.
    HolderUnbinder<T> unbinder = createUnbinder(target);
    target.icon = finder.castView(finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'"), R.id.imageview_icon, "field 'icon'");
    target.name = finder.castView(finder.findRequiredView(source, R.id.textview_name, "field 'name'"), R.id.textview_name, "field 'name'");
    target.uid = finder.castView(finder.findRequiredView(source, R.id.textview_uid, "field 'uid'"), R.id.textview_uid, "field 'uid'");
    target.action = finder.castView(finder.findRequiredView(source, R.id.user_button_action, "field 'action'"), R.id.user_button_action, "field 'action'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can supply an unbinder that releases additional views.
   */
  protected HolderUnbinder<T> createUnbinder(T target) {
    return new HolderUnbinder<T>(target);
  }
  
  protected static class HolderUnbinder<T extends MembersPage.ViewHolder> implements Unbinder {
    private MembersPage.ViewHolder target;
    protected HolderUnbinder(MembersPage.ViewHolder target) {
      this.target = target;
    }
    
    @Override public final void unbind() {
      // Unbinding twice throws, because the target reference is dropped after the first release.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }
    
    /**
     * Nulls every field that bind assigned, leaving the holder without view references.
     */
    protected void releaseViews(MembersPage.ViewHolder target) {
    target.icon = null;
    target.name = null;
    target.uid = null;
    target.action = null;
    }
  }
}

/*
 * Binds an AccountUserIdPage to its inflated layout with ButterKnife: the constructor finds and
 * casts the five required views into the page's fields, and unbind nulls them again so the page
 * stops referencing the layout. A second unbind throws because target is already null.
 */
package com.talrato.moment.ui.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.haptic.HapticActionBar;

public class AccountUserIdPage_ViewBinding implements Unbinder {
  private AccountUserIdPage target;

  public AccountUserIdPage_ViewBinding(AccountUserIdPage target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the view has another
    // type.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", HapticActionBar.class);
    target.mUserIdInput = Utils.findRequiredViewAsType(source, R.id.input_userid, "field 'mUserIdInput'", EditText.class);
    target.mIconImageView = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'mIconImageView'", ImageView.class);
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'mNameTextView'", TextView.class);
    target.startTextView = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'startTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountUserIdPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBar = null;
    target.mUserIdInput = null;
    target.mIconImageView = null;
    target.mNameTextView = null;
    target.startTextView = null;
  }
}

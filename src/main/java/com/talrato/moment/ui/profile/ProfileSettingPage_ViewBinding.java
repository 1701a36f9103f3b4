/*
 * Fills the view fields of ProfileSettingPage from the inflated layout by id and clears them on
 * unbind. The constructor looks up every field once, in a fixed order, and any missing id or
 * mismatched type stops binding with an error naming the field. unbind works only once: it clears
 * target before nulling the same fields, so a second call throws IllegalStateException. Fields for
 * the personal, biz and public sections are bound together, so the layout must contain all of
 * them.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.profile.view.SettingClaimedPlaceView;
import com.talrato.moment.ui.profile.view.SettingPaymentView;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

public class ProfileSettingPage_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind. A null value here is what marks the
   * bindings as released.
   */
  private ProfileSettingPage target;

  public ProfileSettingPage_ViewBinding(ProfileSettingPage target, View source) {
    this.target = target;

    // Lookups run in this order and the first failure stops the rest. The order decides only which
    // missing view gets reported.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollView'", ScrollView.class);
    target.mUserIdInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_uid, "field 'mUserIdInputLayout'", TextInputLayout.class);
    target.mUserIdInput = Utils.findRequiredViewAsType(source, R.id.input_uid, "field 'mUserIdInput'", EditText.class);
    // findRequiredView checks only that the view is present and does no cast. This field,
    // mChangePasswordView and inputBizLayoutName therefore accept any View type.
    target.inputLayoutName = Utils.findRequiredView(source, R.id.input_layout_name, "field 'inputLayoutName'");
    target.mNameInput = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'mNameInput'", EditText.class);
    target.mChangePasswordView = Utils.findRequiredView(source, R.id.change_password, "field 'mChangePasswordView'");
    target.mPasswordAlertImageView = Utils.findRequiredViewAsType(source, R.id.iv_password_alert, "field 'mPasswordAlertImageView'", ImageView.class);
    target.inputBizLayoutName = Utils.findRequiredView(source, R.id.input_biz_layout_name, "field 'inputBizLayoutName'");
    target.mBizNameInput = Utils.findRequiredViewAsType(source, R.id.input_biz_name, "field 'mBizNameInput'", EditText.class);
    target.mAboutMeInput = Utils.findRequiredViewAsType(source, R.id.input_about_me, "field 'mAboutMeInput'", EditText.class);
    // Personal account fields run from here through settingPaymentView1.
    target.personalAccountLayout = Utils.findRequiredViewAsType(source, R.id.personal_account_layout, "field 'personalAccountLayout'", LinearLayout.class);
    target.mEmailInput_1 = Utils.findRequiredViewAsType(source, R.id.input_email_1, "field 'mEmailInput_1'", EditText.class);
    target.mPhoneInput = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'mPhoneInput'", EditText.class);
    target.mCountryInput = Utils.findRequiredViewAsType(source, R.id.input_country, "field 'mCountryInput'", CountryCodePicker.class);
    target.mGenderSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_gender, "field 'mGenderSpinner'", Spinner.class);
    target.mBirthdayInput = Utils.findRequiredViewAsType(source, R.id.input_birthday, "field 'mBirthdayInput'", EditText.class);
    target.settingPaymentView1 = Utils.findRequiredViewAsType(source, R.id.setting_payment_view_1, "field 'settingPaymentView1'", SettingPaymentView.class);
    // The biz and public layouts and the biz contact fields follow. They are bound whatever the
    // account type, since binding never depends on user state.
    target.bizAccountLayout = Utils.findRequiredViewAsType(source, R.id.biz_account_layout, "field 'bizAccountLayout'", LinearLayout.class);
    target.publicAccountLayout = Utils.findRequiredViewAsType(source, R.id.public_account_layout, "field 'publicAccountLayout'", LinearLayout.class);
    target.bizAccountTitle = Utils.findRequiredViewAsType(source, R.id.biz_account_title, "field 'bizAccountTitle'", TextView.class);
    target.bizAccountDescText = Utils.findRequiredViewAsType(source, R.id.biz_account_desc, "field 'bizAccountDescText'", TextView.class);
    target.mBizEmailInput = Utils.findRequiredViewAsType(source, R.id.input_biz_email, "field 'mBizEmailInput'", EditText.class);
    target.mBizPhoneInput = Utils.findRequiredViewAsType(source, R.id.input_biz_phone, "field 'mBizPhoneInput'", EditText.class);
    target.mBizCountryInput = Utils.findRequiredViewAsType(source, R.id.input_biz_country, "field 'mBizCountryInput'", CountryCodePicker.class);
    target.mBizWebsiteInput = Utils.findRequiredViewAsType(source, R.id.input_biz_web, "field 'mBizWebsiteInput'", EditText.class);
    target.settingClaimedPlaceView = Utils.findRequiredViewAsType(source, R.id.setting_claimed_place_view, "field 'settingClaimedPlaceView'", SettingClaimedPlaceView.class);
    target.mBizGenderSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_biz_gender, "field 'mBizGenderSpinner'", Spinner.class);
    target.mBizBirthdayInput = Utils.findRequiredViewAsType(source, R.id.input_biz_birthday, "field 'mBizBirthdayInput'", EditText.class);
    // The second email input and second payment view are bound under their own ids. These are
    // separate views from mEmailInput_1 and settingPaymentView1.
    target.mEmailInput_2 = Utils.findRequiredViewAsType(source, R.id.input_email_2, "field 'mEmailInput_2'", EditText.class);
    target.settingPaymentView2 = Utils.findRequiredViewAsType(source, R.id.setting_payment_view_2, "field 'settingPaymentView2'", SettingPaymentView.class);
    target.mPhoneHintText = Utils.findRequiredViewAsType(source, R.id.phone_hint_text, "field 'mPhoneHintText'", TextView.class);
    // The connection rows, sponsor switch, version text and logout button end the list, and each
    // is required like the rest.
    target.connectToFacebookTextView = Utils.findRequiredViewAsType(source, R.id.tv_connect_to_facebook, "field 'connectToFacebookTextView'", TextView.class);
    target.connectToGoogleTextView = Utils.findRequiredViewAsType(source, R.id.tv_connect_to_google, "field 'connectToGoogleTextView'", TextView.class);
    target.allowSponsorSwitch = Utils.findRequiredViewAsType(source, R.id.switch_allow_sponsor, "field 'allowSponsorSwitch'", Switch.class);
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.textview_version, "field 'mVersionTextView'", TextView.class);
    target.mLogoutButton = Utils.findRequiredViewAsType(source, R.id.button_logout, "field 'mLogoutButton'", Button.class);
  }

  @Override
  public void unbind() {
    ProfileSettingPage target = this.target;
    // Throws if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so this binding holds no reference to the page after
    // unbind.
    this.target = null;

    // Every field set in the constructor is cleared here. A field added to one list must also be
    // added to the other.
    target.mScrollView = null;
    target.mUserIdInputLayout = null;
    target.mUserIdInput = null;
    target.inputLayoutName = null;
    target.mNameInput = null;
    target.mChangePasswordView = null;
    target.mPasswordAlertImageView = null;
    target.inputBizLayoutName = null;
    target.mBizNameInput = null;
    target.mAboutMeInput = null;
    target.personalAccountLayout = null;
    target.mEmailInput_1 = null;
    target.mPhoneInput = null;
    target.mCountryInput = null;
    target.mGenderSpinner = null;
    target.mBirthdayInput = null;
    target.settingPaymentView1 = null;
    target.bizAccountLayout = null;
    target.publicAccountLayout = null;
    target.bizAccountTitle = null;
    target.bizAccountDescText = null;
    target.mBizEmailInput = null;
    target.mBizPhoneInput = null;
    target.mBizCountryInput = null;
    target.mBizWebsiteInput = null;
    target.settingClaimedPlaceView = null;
    target.mBizGenderSpinner = null;
    target.mBizBirthdayInput = null;
    target.mEmailInput_2 = null;
    target.settingPaymentView2 = null;
    target.mPhoneHintText = null;
    target.connectToFacebookTextView = null;
    target.connectToGoogleTextView = null;
    target.allowSponsorSwitch = null;
    target.mVersionTextView = null;
    target.mLogoutButton = null;
  }
}

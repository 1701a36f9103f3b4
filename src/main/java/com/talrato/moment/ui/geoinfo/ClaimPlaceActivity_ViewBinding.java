/*
 * Binds the views of ClaimPlaceActivity's layout into its fields, and unbind clears them again.
 * The constructor looks up each view by resource id inside source and assigns it straight into the
 * activity, so those fields must be reachable from this package and declared with compatible
 * types. unbind is the counterpart and may run only once; afterwards the activity holds no
 * reference to any of these views. By prefix, the fields gather under the containers upgradeView,
 * confirmView, phoneView, dialView and doneView, followed by two fake map images and a measuring
 * layout.
 */
package com.talrato.moment.ui.geoinfo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppImageButton;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.LabelEditText;
import com.hbb20.CountryCodePicker;

public class ClaimPlaceActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is set to null by unbind, which is how a repeated unbind is detected.
   */
  private ClaimPlaceActivity target;

  /**
   * source is the view tree searched, and the binding stops at the first id it cannot find there.
   */
  public ClaimPlaceActivity_ViewBinding(ClaimPlaceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the view by id and casts it to the given class; a missing view
    // or a wrong type fails with an exception naming the field from the description string.
    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.claim_place_base_layout, "field 'baseLayout'", RelativeLayout.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", AppImageButton.class);
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'activityTitle'", TextView.class);
    // scrollView and scrollView2 are two separate ScrollViews with distinct ids.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    target.scrollView2 = Utils.findRequiredViewAsType(source, R.id.scrollview2, "field 'scrollView2'", ScrollView.class);
    // The container views use findRequiredView and stay plain View, so any view type in the layout
    // satisfies them.
    target.upgradeView = Utils.findRequiredView(source, R.id.upgrade_view, "field 'upgradeView'");
    target.upgradeHintText = Utils.findRequiredViewAsType(source, R.id.upgrade_hint_text, "field 'upgradeHintText'", TextView.class);
    // LabelEditText comes from the app's own widget package, as do AppImageButton and
    // CircleImageView.
    target.userIdLabeledit = Utils.findRequiredViewAsType(source, R.id.user_id_labeledit, "field 'userIdLabeledit'", LabelEditText.class);
    target.businessTitleLabeledit = Utils.findRequiredViewAsType(source, R.id.business_title_labeledit, "field 'businessTitleLabeledit'", LabelEditText.class);
    target.emailLabeledit = Utils.findRequiredViewAsType(source, R.id.email_labeledit, "field 'emailLabeledit'", LabelEditText.class);
    target.updateContinueHintText = Utils.findRequiredViewAsType(source, R.id.update_continue_hint_text, "field 'updateContinueHintText'", TextView.class);
    // The continue buttons are bound as TextView, so any TextView subclass, Button included,
    // passes the cast.
    target.updateContinueButton = Utils.findRequiredViewAsType(source, R.id.update_continue_button, "field 'updateContinueButton'", TextView.class);
    target.confirmView = Utils.findRequiredView(source, R.id.confirm_view, "field 'confirmView'");
    target.confirmUserIdLabeledit = Utils.findRequiredViewAsType(source, R.id.confirm_user_id_labeledit, "field 'confirmUserIdLabeledit'", LabelEditText.class);
    target.confirmBusinessTitleLabeledit = Utils.findRequiredViewAsType(source, R.id.confirm_business_title_labeledit, "field 'confirmBusinessTitleLabeledit'", LabelEditText.class);
    target.confirmContinueHintText = Utils.findRequiredViewAsType(source, R.id.confirm_continue_hint_text, "field 'confirmContinueHintText'", TextView.class);
    target.confirmContinueButton = Utils.findRequiredViewAsType(source, R.id.confirm_continue_button, "field 'confirmContinueButton'", TextView.class);
    target.phoneView = Utils.findRequiredView(source, R.id.phone_view, "field 'phoneView'");
    target.placeLayout = Utils.findRequiredViewAsType(source, R.id.place_layout, "field 'placeLayout'", RelativeLayout.class);
    target.placeMapImage = Utils.findRequiredViewAsType(source, R.id.place_map_image, "field 'placeMapImage'", ImageView.class);
    target.placeNameText = Utils.findRequiredViewAsType(source, R.id.place_name_text, "field 'placeNameText'", TextView.class);
    target.placeAddressText = Utils.findRequiredViewAsType(source, R.id.place_address_text, "field 'placeAddressText'", TextView.class);
    // The picker's id is ccp, which does not follow the field name, so renaming one does not imply
    // the other.
    target.countryCodePicker = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'countryCodePicker'", CountryCodePicker.class);
    target.phoneNumberText = Utils.findRequiredViewAsType(source, R.id.phone_number_text, "field 'phoneNumberText'", TextView.class);
    target.phoneVerifyHintText = Utils.findRequiredViewAsType(source, R.id.phone_verify_hint_text, "field 'phoneVerifyHintText'", TextView.class);
    target.phoneContinueButton = Utils.findRequiredViewAsType(source, R.id.phone_continue_button, "field 'phoneContinueButton'", TextView.class);
    target.dialView = Utils.findRequiredView(source, R.id.dial_view, "field 'dialView'");
    target.dialHintText = Utils.findRequiredViewAsType(source, R.id.dial_hint_text, "field 'dialHintText'", TextView.class);
    // VerificationCodeView has no import, so it resolves from this package,
    // com.talrato.moment.ui.geoinfo.
    target.verificationCodeView = Utils.findRequiredViewAsType(source, R.id.verification_code_view, "field 'verificationCodeView'", VerificationCodeView.class);
    target.dialWrongCodeText = Utils.findRequiredViewAsType(source, R.id.dial_wrong_code_text, "field 'dialWrongCodeText'", TextView.class);
    target.dialWrongCodeTimeText = Utils.findRequiredViewAsType(source, R.id.dial_wrong_code_time_text, "field 'dialWrongCodeTimeText'", TextView.class);
    target.dialAgainText = Utils.findRequiredViewAsType(source, R.id.dial_again_text, "field 'dialAgainText'", TextView.class);
    target.dialNeedHelpText = Utils.findRequiredViewAsType(source, R.id.dial_need_help_text, "field 'dialNeedHelpText'", TextView.class);
    target.dialContinueButton = Utils.findRequiredViewAsType(source, R.id.dial_continue_button, "field 'dialContinueButton'", TextView.class);
    target.doneView = Utils.findRequiredView(source, R.id.done_view, "field 'doneView'");
    // doneMapCircleImage and fakeDoneMapCircleImage must be CircleImageView, while placeMapImage
    // and fakePlaceMapImage accept any ImageView.
    target.doneMapCircleImage = Utils.findRequiredViewAsType(source, R.id.done_map_circleimage, "field 'doneMapCircleImage'", CircleImageView.class);
    target.doneCongratulationsText = Utils.findRequiredViewAsType(source, R.id.done_congratulations_text, "field 'doneCongratulationsText'", TextView.class);
    target.doneUserIdText = Utils.findRequiredViewAsType(source, R.id.done_user_id_text, "field 'doneUserIdText'", TextView.class);
    target.doneClaimPlaceText = Utils.findRequiredViewAsType(source, R.id.done_claim_place_text, "field 'doneClaimPlaceText'", TextView.class);
    target.doneContinueButton = Utils.findRequiredViewAsType(source, R.id.done_continue_button, "field 'doneContinueButton'", TextView.class);
    target.fakePlaceMapImage = Utils.findRequiredViewAsType(source, R.id.fake_place_map_image, "field 'fakePlaceMapImage'", ImageView.class);
    target.fakeDoneMapCircleImage = Utils.findRequiredViewAsType(source, R.id.fake_done_map_circleimage, "field 'fakeDoneMapCircleImage'", CircleImageView.class);
    // measuringLayout must be a FrameLayout; a narrower container type in the layout still passes,
    // but a different one fails the cast.
    target.measuringLayout = Utils.findRequiredViewAsType(source, R.id.measuring_layout, "field 'measuringLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ClaimPlaceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so that any later unbind fails at the check above instead of nulling the
    // fields again.
    this.target = null;

    // Each field assigned in the constructor is nulled here, so a field added to one list must
    // also be added to the other.
    target.baseLayout = null;
    target.backButton = null;
    target.activityTitle = null;
    target.scrollView = null;
    target.scrollView2 = null;
    target.upgradeView = null;
    target.upgradeHintText = null;
    target.userIdLabeledit = null;
    target.businessTitleLabeledit = null;
    target.emailLabeledit = null;
    target.updateContinueHintText = null;
    target.updateContinueButton = null;
    target.confirmView = null;
    target.confirmUserIdLabeledit = null;
    target.confirmBusinessTitleLabeledit = null;
    target.confirmContinueHintText = null;
    target.confirmContinueButton = null;
    target.phoneView = null;
    target.placeLayout = null;
    target.placeMapImage = null;
    target.placeNameText = null;
    target.placeAddressText = null;
    target.countryCodePicker = null;
    target.phoneNumberText = null;
    target.phoneVerifyHintText = null;
    target.phoneContinueButton = null;
    target.dialView = null;
    target.dialHintText = null;
    target.verificationCodeView = null;
    target.dialWrongCodeText = null;
    target.dialWrongCodeTimeText = null;
    target.dialAgainText = null;
    target.dialNeedHelpText = null;
    target.dialContinueButton = null;
    target.doneView = null;
    target.doneMapCircleImage = null;
    target.doneCongratulationsText = null;
    target.doneUserIdText = null;
    target.doneClaimPlaceText = null;
    target.doneContinueButton = null;
    target.fakePlaceMapImage = null;
    target.fakeDoneMapCircleImage = null;
    target.measuringLayout = null;
  }
}

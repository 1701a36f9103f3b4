/*
 * Runs a step-by-step flow for claiming a place: account details (upgrade or confirm), the place's
 * phone number, entry of a verification code, and a completion screen. The place arrives as the
 * JSON string extra "data", which createIntent writes and bindGeoInfo parses back. The current
 * user comes from AccountStore. Five sibling step views share one layout, and the visible one is
 * the flow's only state: goToNextStep branches on it to move forward and the overridden finish
 * branches on it to move back. A code request stores its ClaimDetail in verification, whose
 * claimId submitVerificationCode then sends with the typed code, while the shared Countdown
 * singleton throttles repeat requests and drives the "call again" text.
 */
package com.talrato.moment.ui.geoinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.RewardApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.claim.ClaimDetail;
import com.talrato.moment.sdk.model.claim.ClaimExpiry;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.Countdown;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.reward.Subscription;
import com.talrato.moment.ui.store.SubscriptionDialogs;
import com.talrato.moment.widget.AppImageButton;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.LabelEditText;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.hbb20.CountryCodePicker;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the single onClick dispatches every button registered in
 * setupListeners by comparing view identity.
 */
public class ClaimPlaceActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.activity_title) TextView activityTitle;
    @BindView(R.id.back_button) AppImageButton backButton;
    @BindView(R.id.scrollview) ScrollView scrollView;
    @BindView(R.id.scrollview2) ScrollView scrollView2;
    // Upgrade step
    @BindView(R.id.upgrade_view) View upgradeView;
    @BindView(R.id.place_map_image) ImageView placeMapImage;
    @BindView(R.id.upgrade_hint_text) TextView upgradeHintText;
    @BindView(R.id.user_id_labeledit) LabelEditText userIdLabeledit;
    @BindView(R.id.business_title_labeledit) LabelEditText businessTitleLabeledit;
    @BindView(R.id.email_labeledit) LabelEditText emailLabeledit;
    @BindView(R.id.update_continue_button) TextView updateContinueButton;
    @BindView(R.id.update_continue_hint_text) TextView updateContinueHintText;
    // Second step - confirm step
    @BindView(R.id.confirm_view) View confirmView;
    @BindView(R.id.confirm_user_id_labeledit) LabelEditText confirmUserIdLabeledit;
    @BindView(R.id.confirm_business_title_labeledit) LabelEditText confirmBusinessTitleLabeledit;
    @BindView(R.id.confirm_continue_button) TextView confirmContinueButton;
    @BindView(R.id.confirm_continue_hint_text) TextView confirmContinueHintText;
    // Third step - Phone
    @BindView(R.id.phone_view) View phoneView;
    /**
     * Invisible placeholder whose bounds give the rectangle for the place map snapshot in
     * loadMapImages.
     */
    @BindView(R.id.fake_place_map_image) ImageView fakePlaceMapImage;
    @BindView(R.id.place_layout) RelativeLayout placeLayout;
    @BindView(R.id.place_name_text) TextView placeNameText;
    @BindView(R.id.place_address_text) TextView placeAddressText;
    @BindView(R.id.ccp) CountryCodePicker countryCodePicker;
    @BindView(R.id.phone_number_text) TextView phoneNumberText;
    @BindView(R.id.phone_verify_hint_text) TextView phoneVerifyHintText;
    @BindView(R.id.phone_continue_button) TextView phoneContinueButton;
    // Fourth step - Dial
    @BindView(R.id.dial_view) View dialView;
    /**
     * Its bottom edge on screen is the reference for the free space that adjustPhoneButtonMargin
     * measures under the phone hint text.
     */
    @BindView(R.id.measuring_layout) FrameLayout measuringLayout;
    @BindView(R.id.dial_hint_text) TextView dialHintText;
    @BindView(R.id.dial_again_text) TextView dialAgainText;
    @BindView(R.id.dial_need_help_text) TextView dialNeedHelpText;
    @BindView(R.id.verification_code_view) VerificationCodeView verificationCodeView;
    @BindView(R.id.dial_wrong_code_text) TextView dialWrongCodeText;
    @BindView(R.id.dial_wrong_code_time_text) TextView dialWrongCodeTimeText;
    @BindView(R.id.dial_continue_button) TextView dialContinueButton;
    // Fifth step - Done
    @BindView(R.id.done_view) View doneView;
    /**
     * Invisible placeholder whose bounds give the rectangle for the done-step map snapshot.
     */
    @BindView(R.id.fake_done_map_circleimage) CircleImageView fakeDoneMapCircleImage;
    @BindView(R.id.done_map_circleimage) CircleImageView doneMapCircleImage;
    @BindView(R.id.done_congratulations_text) TextView doneCongratulationsText;
    @BindView(R.id.done_claim_place_text) TextView doneClaimPlaceText;
    @BindView(R.id.done_user_id_text) TextView doneUserIdText;
    @BindView(R.id.done_continue_button) TextView doneContinueButton;
    // Other layouts
    @BindView(R.id.claim_place_base_layout) RelativeLayout baseLayout;

    /**
     * Parsed from the intent extra; when it is null the activity closes before any step is shown.
     */
    private GeoInfo geoInfo;
    /**
     * Stays null until the first code request responds; submitVerificationCode restarts the
     * request instead of submitting while it is null.
     */
    private ClaimDetail verification;
    /**
     * Empty until startPhoneVerification copies the place's phone into it; requestVerificationCode
     * sends whatever it holds.
     */
    private String phoneNumber = "";
    /**
     * Stops the done-step branch of finish from running twice, for example once from onPause's
     * performClick and once from the back button.
     */
    private boolean finishing = false;
    /**
     * Filled asynchronously only for non-biz users and handed to the subscription reminder after a
     * successful claim; biz users pass an empty list.
     */
    private List<Subscription> subscriptions = Lists.newArrayList();
    /**
     * Assigned outside this class; when set, it fills the place map image until the snapshot
     * bitmap arrives.
     */
    public static Drawable mapPlaceholderDrawable;
    /**
     * Remembers the last screen name so onResume can report it again after the activity returns to
     * the foreground.
     */
    private String trackingSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run first, because both later calls use the views that ButterKnife binds.
        // setupListeners still runs if bindGeoInfo has already called super.finish.
        super.onCreate(savedInstanceState);

        initViews();
        bindGeoInfo();
        setupListeners();
    }

    public void initViews() {
        ViewUtils.setPortraitIfRequired(this);
        // setContentView must come before ButterKnife.bind, which looks up the bound ids in the
        // inflated layout.
        setContentView(R.layout.activity_claim_place);
        ButterKnife.bind(this);
    }

    public void bindGeoInfo() {
        // Reads the place, prefills both account steps from the current user, and starts the
        // subscription fetch for non-biz users.
        this.geoInfo = parseGeoInfoExtra();

        if (geoInfo == null) {
            // Calls super.finish directly so the step-aware override, which reads step views, is
            // skipped while no step has been set up.
            super.finish();
            return;
        }

        setTrackingSource("Claim_ConvertAccount");
        setTitle(R.string.claim_place_upgrade_title);
        String textWithBold;
        User user = AccountStore.getCurrentUser();
        if (user == null) {
            super.finish();
            return;
        }

        // The user id is wrapped in black font tags so that Html.fromHtml renders it apart from
        // the surrounding hint text.
        textWithBold = getString(R.string.claim_place_to_claim_this_geoinfo, "<font color=\"#000000\">" + user.uid + "</font>");
        upgradeHintText.setText(Html.fromHtml(textWithBold));

        // Four successive wrapTemplate passes add one tag pair each: black text first, then links
        // to the terms of service, the business terms and the privacy policy.
        textWithBold = TextDecorator.wrapTemplate(getString(R.string.claim_place_by_clicking), "<font color=\"#000000\">", "</font>");
        textWithBold = TextDecorator.wrapTemplate(textWithBold, "<font color=\"#9b5baa\"><a href=\"" + getString(R.string.url_terms_of_service) + "\">", "</a></font>");
        textWithBold = TextDecorator.wrapTemplate(textWithBold, "<font color=\"#9b5baa\"><a href=\"" + getString(R.string.url_biz_terms_of_service) + "\">", "</a></font>");
        textWithBold = TextDecorator.wrapTemplate(textWithBold, "<font color=\"#9b5baa\"><a href=\"" + getString(R.string.url_privacy_policy) + "\">", "</a></font>");
        updateContinueHintText.setText(Html.fromHtml(textWithBold));
        // Without LinkMovementMethod the anchors produced by Html.fromHtml would not respond to
        // taps.
        updateContinueHintText.setMovementMethod(LinkMovementMethod.getInstance());
        confirmContinueHintText.setText(Html.fromHtml(textWithBold));
        confirmContinueHintText.setMovementMethod(LinkMovementMethod.getInstance());

        // These setText calls do not trigger validation, because setupListeners attaches the
        // watchers only after bindGeoInfo. Later, the watchers skip validation when the text
        // equals these same stored values.
        userIdLabeledit.label.setText(R.string.user_id);
        userIdLabeledit.editText.setText(user.uid);
        businessTitleLabeledit.label.setText(R.string.business_title);
        businessTitleLabeledit.editText.setText(user.name);
        emailLabeledit.label.setText(R.string.email);
        emailLabeledit.editText.setText(user.profile.biz.email);

        // On the confirm step the values appear read-only through helperText; the hidden editText
        // still holds the value.
        confirmUserIdLabeledit.label.setText(R.string.user_id);
        confirmUserIdLabeledit.editText.setVisibility(View.INVISIBLE);
        confirmUserIdLabeledit.helperText.setVisibility(View.VISIBLE);
        confirmUserIdLabeledit.icon.setVisibility(View.VISIBLE);
        confirmUserIdLabeledit.editText.setText(user.uid);
        confirmBusinessTitleLabeledit.label.setText(R.string.business_title);
        confirmBusinessTitleLabeledit.editText.setVisibility(View.INVISIBLE);
        confirmBusinessTitleLabeledit.helperText.setVisibility(View.VISIBLE);
        confirmBusinessTitleLabeledit.editText.setText(user.name);

        // The dial button starts with the inactive background until updateDialButtonState sees
        // four code characters.
        dialContinueButton.setBackgroundResource(R.drawable.claim_place_non_action_bg);
        // Posted so that it runs after the first layout pass, when the placeholder views have the
        // real bounds that loadMapImages reads.
        upgradeView.post(() -> showConfirmStep(user));

        subscriptions.clear();
        // Only non-biz users need subscriptions for the post-claim reminder; the loading dialog
        // stays up until the list arrives.
        if (!user.isBiz) {
            LoadingDialog.show(this);
            RewardApi.getSubscriptions().then(new ResponseHandler<List<Subscription>>() {
                @Override
                public void onResult(List<Subscription> result) {
                    LoadingDialog.dismiss();
                    subscriptions.addAll(result);
                }
            });
        }
    }

    /**
     * Loads the map images in every case, but moves from the upgrade view to the confirm view only
     * when biz info was saved earlier or the user is already biz. The confirm helper texts are
     * copied from the upgrade fields so both steps show the same values.
     */
    private void showConfirmStep(User user) {
        loadMapImages();

        if (MiscPrefs.getInstance(this).hasSetBizInfo() || user.isBiz) {
            KeyboardHelper.hideKeyboardFrom(this);
            setTrackingSource("Claim_ConfirmAccount");
            setTitle(R.string.claim_place_confirm_title);
            upgradeView.setVisibility(View.GONE);
            confirmView.setVisibility(View.VISIBLE);
            confirmUserIdLabeledit.helperText.setText(userIdLabeledit.editText.getText().toString());
            confirmBusinessTitleLabeledit.helperText.setText(businessTitleLabeledit.editText.getText().toString());
        }
    }

    /**
     * Wires every clickable view to onClick and attaches the field validators, the code watcher
     * and the countdown listener.
     */
    public void setupListeners() {
        backButton.setOnClickListener(this);
        updateContinueButton.setOnClickListener(this);
        confirmContinueButton.setOnClickListener(this);
        phoneContinueButton.setOnClickListener(this);
        dialAgainText.setOnClickListener(this);
        dialNeedHelpText.setOnClickListener(this);
        dialContinueButton.setOnClickListener(this);
        doneContinueButton.setOnClickListener(this);
        userIdLabeledit.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence chars, int start, int length, int result) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims the text, so surrounding spaces neither cause an error nor count toward
                // the length limit.
                final String str = editable.toString().trim();
                userIdLabeledit.resetError();

                User user = AccountStore.getCurrentUser();

                // When the text equals the current uid, no error is shown, so the prefilled value
                // counts as valid.
                if (user != null && !TextUtils.equals(user.uid, str)) {
                    if (TextUtils.isEmpty(str)) {
                        userIdLabeledit.setErrorMessage(getString(R.string.empty_value_not_valid));
                    } else if (UserUtils.containsReservedWord(ClaimPlaceActivity.this, str)) {
                        userIdLabeledit.setErrorMessage(getString(R.string.illegal_word));
                    } else if (!CommonUtils.isValidUserId(str)) {
                        userIdLabeledit.setErrorMessage(getString(R.string.userid_not_valid));

                        // Truncates text longer than 24 characters, for example 30 characters to
                        // the first 24. The append fires afterTextChanged again, which validates
                        // the shortened text.
                        if (str.length() > 24) {
                            editable.clear();
                            editable.append(str.substring(0, 24));
                        }
                    } else {
                        if (str.length() > 24) {
                            editable.clear();
                            editable.append(str.substring(0, 24));
                            // Returns because the nested afterTextChanged call, fired by append,
                            // has already checked the 24-character text.
                            return;
                        }

                        // Asks the server whether the id is available; the answer arrives
                        // asynchronously.
                        AccountApi.checkUserId(str).then(new BooleanHandler() {
                            @Override
                            public void onResult(boolean result) {
                                runOnUiThread(() -> {
                                    // Sets the taken error only if the field holds no other error
                                    // and still contains the text that was checked. Responses for
                                    // text the user has since changed are therefore dropped.
                                    if (!result && !userIdLabeledit.hasError()
                                            && TextUtils.equals(userIdLabeledit.editText.getText().toString().trim(), str)) {
                                        userIdLabeledit.setErrorMessage(getString(R.string.user_id_taken));
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        emailLabeledit.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence chars, int start, int length, int result) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String str = editable.toString().trim();
                emailLabeledit.resetError();

                // An empty email is accepted without an error.
                if (str.length() == 0) {
                    return;
                }

                // The stored email is accepted as is without checking its format.
                if (TextUtils.equals(AccountStore.getCurrentUser().profile.biz.email, str)) {
                    return;
                }

                if (!CommonUtils.isValidEmail(str)) {
                    emailLabeledit.setErrorMessage(getString(R.string.email_not_valid));
                }
            }
        });
        businessTitleLabeledit.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence chars, int start, int length, int result) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String str = editable.toString().trim();
                businessTitleLabeledit.resetError();

                // The stored business name is accepted unchanged, matching the rule for the user
                // id field.
                if (TextUtils.equals(AccountStore.getCurrentUser().name, str)) {
                    return;
                }

                if (TextUtils.isEmpty(str)) {
                    businessTitleLabeledit.setErrorMessage(getString(R.string.empty_value_not_valid));
                } else if (UserUtils.containsReservedWord(ClaimPlaceActivity.this, str)) {
                    businessTitleLabeledit.setErrorMessage(getString(R.string.illegal_word));
                } else {
                    // Business title can be longer than user id
                    if (str.length() > 40) {
                        editable.clear();
                        editable.append(str.substring(0, 40));
                    }
                }
            }
        });
        // Updates the dial button's look as the code is typed.
        verificationCodeView.setOnCodeChangedListener(code -> updateDialButtonState(code));
        // The Countdown singleton keeps this listener until onDestroy clears it.
        Countdown.getInstance().setListener(seconds -> onCountdownTick(seconds));
    }

    private void updateDialButtonState(String code) {
        // Uses the same four-character threshold that submitVerificationCode requires before
        // sending.
        if (code.length() < 4) {
            dialContinueButton.setBackgroundResource(R.drawable.claim_place_non_action_bg);
        } else {
            dialContinueButton.setBackgroundResource(R.drawable.claim_place_action_bg);
        }
    }

    private void onCountdownTick(int seconds) {
        // Uses runOnUiThread so the text view is changed on the main thread, whatever thread
        // Countdown calls from.
        runOnUiThread(() -> updateDialAgainText(seconds));
    }

    private void updateDialAgainText(int seconds) {
        // At zero the text shows "call again" as a highlighted template; otherwise the remaining
        // seconds are inserted in bold, for example 42 gives a bold "42".
        if (seconds == 0) {
            String templateText = getString(R.string.claim_place_didnt_get_the_call) + "{" + getString(R.string.claim_place_call_again) + "}";
            dialAgainText.setText(Html.fromHtml(TextDecorator.wrapTemplate(templateText, "<font color=\"#9b5baa\">", "</font>")));
        } else {
            dialAgainText.setText(Html.fromHtml(getString(R.string.claim_place_didnt_get_the_call_call_again, "<b>" + String.valueOf(seconds) + "</b>")));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(updateContinueButton)) {
            // Blocks the upgrade step while any field shows an error. The confirm step has no
            // check because its values are read-only.
            if (userIdLabeledit.hasError() || businessTitleLabeledit.hasError() || emailLabeledit.hasError()) {
                return;
            }
            goToNextStep();
        } else if (view.equals(confirmContinueButton)) {
            goToNextStep();
        } else if (view.equals(phoneContinueButton)) {
            // goToNextStep first switches the phone view to the dial view, and only then does
            // startPhoneVerification request the code.
            goToNextStep();
            startPhoneVerification();
        } else if (view.equals(dialAgainText)) {
            requestVerificationCode();
        } else if (view.equals(dialNeedHelpText)) {
            // Opens an email chooser with a fixed subject and a diagnostic body from
            // buildHelpEmailBody.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@nexmo.com;help@company.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.claim_place_need_help_email_subject));
            intent.putExtra(Intent.EXTRA_TEXT, buildHelpEmailBody());
            startActivity(Intent.createChooser(intent, "Send email..."));
        } else if (view.equals(dialContinueButton)) {
            submitVerificationCode();
        } else if (view.equals(doneContinueButton)) {
            // Fetches the current terms, takes the "s" value of the "ut" and "bt" objects, records
            // both through updateTerms and then calls finish. With the done view still showing,
            // that finish runs the claimed-place path.
            AccountApi.getTerms().then(new ResponseHandler<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    String urlTerms = result.optJSONObject("ut").optString("s");
                    String urlBizTerms = result.optJSONObject("bt").optString("s");
                    runOnUiThread(() -> {
                        AccountApi.updateTerms(urlTerms, urlBizTerms);
                        finish();
                    });
                }
            });
        }
    }

    private void goToNextStep() {
        // Both scroll views return to the top so that the next step starts at its beginning.
        scrollView.scrollTo(0, 0);
        scrollView2.scrollTo(0, 0);

        // The transition depends on the visible view: upgrade or confirm goes to phone, phone goes
        // to dial, and dial goes to done. With any other view shown, nothing happens.
        if (upgradeView.isShown() || confirmView.isShown()) {
            KeyboardHelper.hideKeyboardFrom(this);

            // Only the upgrade step can have edited values, so only it saves account changes.
            if (upgradeView.isShown()) {
                saveAccountChanges();
            }

            setTrackingSource("Claim_PhoneVerification");
            setTitle(R.string.claim_place_phone_title);
            upgradeView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            phoneView.setVisibility(View.VISIBLE);
            placeNameText.setText(geoInfo.place.name);
            placeAddressText.setText(geoInfo.place.address);
            phoneNumberText.setText(geoInfo.detail.phone);

            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
                // With an empty default region, libphonenumber can only parse numbers written in
                // international "+" form. Other numbers throw, the exception is caught, and the
                // picker keeps its current country.
                Phonenumber.PhoneNumber number = phoneUtil.parse(geoInfo.detail.phone, "");
                countryCodePicker.setCountryForPhoneCode(number.getCountryCode());
            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            // Posted so that map bounds and the button margin are measured after the phone view
            // has been laid out.
            phoneView.post(() -> relayoutPhoneStep());
        } else if (phoneView.isShown()) {
            setTrackingSource("Claim_Ring");
            setTitle(R.string.claim_place_dial_title);
            phoneView.setVisibility(View.GONE);
            dialView.setVisibility(View.VISIBLE);

            dialHintText.setText(Html.fromHtml(getString(R.string.claim_place_we_are_dialing, "<font color=\"#000000\">" + geoInfo.detail.phone + "</font>")));

            // Produces the same text as updateDialAgainText for the countdown's current value, so
            // the line is correct before the next tick.
            if (Countdown.getInstance().getSecondsLeft() == 0) {
                String templateText = getString(R.string.claim_place_didnt_get_the_call) + "{" + getString(R.string.claim_place_call_again) + "}";
                dialAgainText.setText(Html.fromHtml(TextDecorator.wrapTemplate(templateText, "<font color=\"#9b5baa\">", "</font>")));
            } else {
                dialAgainText.setText(Html.fromHtml(getString(R.string.claim_place_didnt_get_the_call_call_again, "<b>" + String.valueOf(Countdown.getInstance().getSecondsLeft()) + "</b>")));
            }

            // Focuses the first code box and opens the keyboard so the user can type the code
            // right away.
            verificationCodeView.firstInput.requestFocus();
            KeyboardHelper.showKeyboard(verificationCodeView.firstInput);
            dialView.post(() -> loadMapImages());
        } else if (dialView.isShown()) {
            setTrackingSource("Claim_Congratulations");
            // Hides the back button so the done step can only be left through its continue button
            // or by pausing the activity.
            backButton.setVisibility(View.GONE);
            setTitle("");
            dialView.setVisibility(View.GONE);
            doneView.setVisibility(View.VISIBLE);
            doneUserIdText.setText(AccountStore.getCurrentUser().uid);
            doneClaimPlaceText.setText(Html.fromHtml(getString(R.string.claim_place_you_have_successfully_claimed, "<b>" + geoInfo.place.name + "</b>")));
            doneView.post(() -> loadMapImages());
        }
    }

    /**
     * Runs once the phone step has been laid out: the map placeholders and the hint text then have
     * real positions.
     */
    private void relayoutPhoneStep() {
        loadMapImages();
        adjustPhoneButtonMargin();
    }

    /**
     * A changed uid is sent to verifyUid asynchronously: on success the uid is assigned and the
     * user saved, and on failure the upgrade view and a "taken" alert are shown. The name and
     * email below are assigned and saved without waiting for that answer.
     */
    private void saveAccountChanges() {
        final String inputUserId = userIdLabeledit.editText.getText().toString().trim();

        User user = AccountStore.getCurrentUser();
        if (!TextUtils.equals(user.uid, inputUserId)) {
            UserApi.verifyUid(inputUserId).then(new BooleanHandler() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        user.uid = inputUserId;
                        ServiceManager.getInstance(ClaimPlaceActivity.this).settings.updateUser(user, saved -> {
                            if (saved) {
                                AccountStore.saveAccount();
                            }
                        });
                    } else {
                        ClaimPlaceActivity.this.setTitle(R.string.claim_place_upgrade_title);
                        confirmView.setVisibility(View.GONE);
                        upgradeView.setVisibility(View.VISIBLE);

                        new AlertDialog.Builder(ClaimPlaceActivity.this)
                                .setMessage(getString(R.string.user_id_taken))
                                .setPositiveButton(R.string.ok, (di, which) -> {})
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
            });
        }

        final String inputBusName = businessTitleLabeledit.editText.getText().toString().trim();
        if (!TextUtils.equals(user.name, inputBusName)) {
            user.name = inputBusName;
        }

        final String inputEmail = emailLabeledit.editText.getText().toString().trim();
        if (!TextUtils.equals(user.profile.biz.email, inputEmail)) {
            user.profile.biz.email = inputEmail;
        }

        // A second updateUser call sends the name and email; handleEmailSaved persists them only
        // if the save succeeded.
        ServiceManager.getInstance(this).settings.updateUser(user, result -> handleEmailSaved(inputEmail, result));
    }

    private void handleEmailSaved(String inputEmail, Boolean result) {
        // After a successful save, the field is rewritten with the trimmed email and the account
        // is stored locally.
        if (result) {
            emailLabeledit.editText.setText(inputEmail);
            AccountStore.saveAccount();
        }
    }

    /**
     * Each snapshot rectangle is built from a placeholder's left and top, which are relative to
     * its parent, plus its width and height. These are zero before layout, which is why every
     * caller posts this method to run after a layout pass. Both maps use zoom 14.5 around the
     * place's position.
     */
    private void loadMapImages() {
        LatLng place = geoInfo.getPosition();
        if (mapPlaceholderDrawable != null) {
            placeMapImage.setImageDrawable(mapPlaceholderDrawable);
        }

        int left = fakePlaceMapImage.getLeft();
        int top = fakePlaceMapImage.getTop();
        Rect rect = new Rect(left, top, left + fakePlaceMapImage.getWidth(), top + fakePlaceMapImage.getHeight());
        GeoInfoSnapshotMap placeMap = new GeoInfoSnapshotMap(rect, true);
        placeMap.takeSnapshot(baseLayout, place, 14.5f, bitmap -> setPlaceMap(bitmap));

        left = fakeDoneMapCircleImage.getLeft();
        top = fakeDoneMapCircleImage.getTop();
        rect = new Rect(left, top, left + fakeDoneMapCircleImage.getWidth(), top + fakeDoneMapCircleImage.getHeight());
        GeoInfoSnapshotMap doneMap = new GeoInfoSnapshotMap(rect, true);
        doneMap.takeSnapshot(baseLayout, place, 14.5f, bitmap -> setDoneMap(bitmap));
    }

    private void setPlaceMap(Bitmap bitmap) {
        placeMapImage.setImageBitmap(bitmap);
    }

    private void setDoneMap(Bitmap bitmap) {
        doneMapCircleImage.setImageBitmap(bitmap);
    }

    private void startPhoneVerification() {
        // Snapshots the place's phone into phoneNumber before the first request; retries through
        // dialAgainText reuse it.
        phoneNumber = geoInfo.detail.phone;
        requestVerificationCode();
    }

    private void requestVerificationCode() {
        // Does nothing while the countdown is running, so repeat taps on "call again" cannot send
        // extra requests.
        if (Countdown.getInstance().getSecondsLeft() != 0) {
            return;
        }
        // Resets the dial step: inactive button, empty code boxes and a hidden wrong-code message.
        dialContinueButton.setBackgroundResource(R.drawable.claim_place_non_action_bg);
        verificationCodeView.clearCode();
        dialWrongCodeText.setVisibility(View.INVISIBLE);
        Geo.fetchGeoResult(geoInfo.place.id, phoneNumber).then(new ResponseHandler<ClaimDetail>() {
            @Override
            public void onResult(ClaimDetail result) {
                // Stored before the UI update so that submitVerificationCode can use its claimId
                // as soon as the response arrives.
                verification = result;
                runOnUiThread(() -> {
                    // Ignores a late response once the claim has already reached the done step.
                    if (doneView.isShown()) {
                        return;
                    }

                    // Shows the number of tries and 5 minus that number; for example 2 tries
                    // displays a bold 2 and a bold 3.
                    if (result.validationTries > 0) {
                        dialWrongCodeTimeText.setVisibility(View.VISIBLE);
                        dialWrongCodeTimeText.setText(Html.fromHtml((getString(R.string.claim_place_you_have_tried,
                                "<b>" + result.validationTries + "</b>",
                                "<b>" + (5 - result.validationTries) + "</b>"))));
                    } else {
                        dialWrongCodeTimeText.setVisibility(View.INVISIBLE);
                    }

                    // Status 0 clears the error texts. Status 2 shows the limit message and status
                    // 4 the expired message, and any other value shows an unknown error. Each of
                    // these dialogs can only be dismissed by closing the activity.
                    if (result.status == 0) {
                        dialWrongCodeText.setVisibility(View.INVISIBLE);
                        dialWrongCodeTimeText.setVisibility(View.INVISIBLE);
                    } else if (2 == result.status || 4 == result.status) {
                        new AlertDialog.Builder(ClaimPlaceActivity.this)
                                .setMessage((2 == result.status) ? R.string.geoinfo_you_have_reached_your_phone_verification_limit : R.string.verification_expired)
                                .setPositiveButton(R.string.geoinfo_return_to_geoInfo, (di, which) -> closeOnLimitReached(di, which))
                                .setCancelable(false)
                                .create()
                                .show();
                    } else {
                        new AlertDialog.Builder(ClaimPlaceActivity.this)
                                .setMessage(R.string.unknown_error)
                                .setPositiveButton(R.string.geoinfo_return_to_geoInfo, (di, which) -> closeOnUnknownError(di, which))
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                });
            }

            // Uses the outer class's super.finish, so the activity closes instead of stepping back
            // through the views.
            private void closeOnLimitReached(DialogInterface di, int which) {
                ClaimPlaceActivity.super.finish();
                KeyboardHelper.hideKeyboardFrom(ClaimPlaceActivity.this);
            }

            private void closeOnUnknownError(DialogInterface di, int which) {
                ClaimPlaceActivity.super.finish();
                KeyboardHelper.hideKeyboardFrom(ClaimPlaceActivity.this);
            }
        });
        // The countdown starts as soon as the request is sent, without waiting for the server to
        // answer.
        Countdown.getInstance().startCountdown(true);
    }

    private void submitVerificationCode() {
        // Without a claim from an earlier request there is nothing to validate against, so a new
        // request is started; the countdown may block it.
        if (verification == null) {
            startPhoneVerification();
            return;
        }

        String code = verificationCodeView.getVerificationCode();
        // Fewer than four characters is not a full code, and the tap is ignored.
        if (code.length() < 4) {
            return;
        }

        dialWrongCodeText.setVisibility(View.INVISIBLE);
        dialWrongCodeTimeText.setVisibility(View.INVISIBLE);
        // The button stays unclickable until the response arrives, which prevents a second
        // submission of the same code.
        dialContinueButton.setClickable(false);

        Geo.fetchGeoResultWithCode(geoInfo.place.id, verification.claimId, code).then(new ResponseHandler<ClaimExpiry>() {
            @Override
            public void onResult(ClaimExpiry result) {
                Logger.logDebug("[validateClaimPlace] validateClaimPlace: " + result.toString());
                runOnUiThread(() -> {
                    dialContinueButton.setClickable(true);

                    // The tries text was hidden above and reappears only when the server reports
                    // at least one try.
                    if (result.validationTries > 0) {
                        dialWrongCodeTimeText.setVisibility(View.VISIBLE);
                        dialWrongCodeTimeText.setText(Html.fromHtml((getString(R.string.claim_place_you_have_tried,
                                "<b>" + result.validationTries + "</b>",
                                "<b>" + (5 - result.validationTries) + "</b>"))));
                    }

                    // Status 0 means success: the subscription reminder is shown and the flow
                    // moves from dial to done. Status 1 shows the wrong-code message so the user
                    // can type again.
                    if (result.status == 0) {
                        SubscriptionDialogs.showEndedSubscriptionsReminder(ClaimPlaceActivity.this, subscriptions);
                        goToNextStep();
                    } else if (1 == result.status) {
                        dialWrongCodeText.setVisibility(View.VISIBLE);
                    } else if (2 == result.status || 4 == result.status) {
                        new AlertDialog.Builder(ClaimPlaceActivity.this)
                                .setMessage((2 == result.status) ? R.string.geoinfo_you_have_reached_your_phone_verification_limit : R.string.verification_expired)
                                .setPositiveButton(R.string.geoinfo_return_to_geoInfo, (di, which) -> closeOnLimitReached(di, which))
                                .setCancelable(false)
                                .create()
                                .show();
                    } else {
                        new AlertDialog.Builder(ClaimPlaceActivity.this)
                                .setMessage(R.string.unknown_error)
                                .setPositiveButton(R.string.geoinfo_return_to_geoInfo, (dialog, which) -> closeOnUnknownError(dialog, which))
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                });
            }

            // Closes the whole activity with the outer class's super.finish. Unlike the request
            // handler's versions, these do not hide the keyboard.
            private void closeOnLimitReached(DialogInterface dialog, int which) {
                ClaimPlaceActivity.super.finish();
            }

            private void closeOnUnknownError(DialogInterface dialog, int which) {
                ClaimPlaceActivity.super.finish();
            }
        });
    }

    /**
     * Compares screen rectangles to find the space between the hint text's bottom and the
     * measuring layout's bottom. For example, at density 2, 300 px of space exceeds 178 px (89dp),
     * so the margin becomes 300 − 144 (72dp) = 156 px. Otherwise a fixed 30dp margin is used.
     */
    private void adjustPhoneButtonMargin() {
        Rect textRect = new Rect();
        phoneVerifyHintText.getGlobalVisibleRect(textRect);
        Rect parentRect = new Rect();
        measuringLayout.getGlobalVisibleRect(parentRect);
        int spaceLeft = parentRect.bottom - textRect.bottom;
        if (spaceLeft > ViewUtils.dpToPixels(89.0F)) {
            int margin = spaceLeft - ViewUtils.dpToPixels(72.0F);
            Logger.logDebug("[adjustPhoneContinueButton] marginTop: " + margin);
            ((RelativeLayout.LayoutParams) phoneContinueButton.getLayoutParams()).setMargins(0, margin, 0, 0);
        } else {
            ((RelativeLayout.LayoutParams) phoneContinueButton.getLayoutParams()).setMargins(0, ViewUtils.dpToPixels(30.0F), 0, 0);
        }
        phoneContinueButton.requestLayout();
        // Shown one layout pass later, once the new margin has been applied, so the button appears
        // directly in its final position.
        phoneContinueButton.post(() -> showPhoneContinueButton());
    }

    private void showPhoneContinueButton() {
        phoneContinueButton.setVisibility(View.VISIBLE);
    }

    private String buildHelpEmailBody() {
        // The argument order must match the placeholders in the body string: place name, phone,
        // country, language, device model, SDK level, app name, user id, place id and the date as
        // yyyy/MM/dd.
        return getString(R.string.claim_place_need_help_email_content,
                geoInfo.place.name,
                geoInfo.detail.phone,
                Locale.getDefault().getCountry(),
                Locale.getDefault().getLanguage(),
                Build.MODEL,
                String.valueOf(Build.VERSION.SDK_INT),
                getString(R.string.app_name),
                AccountStore.getCurrentUser().id,
                geoInfo.getId(),
                new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date()));
    }

    /**
     * Both setTitle overrides write to the custom title view in the layout.
     */
    @Override
    public void setTitle(int titleId) {
        activityTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        activityTitle.setText(title);
    }

    /**
     * Serves as back navigation: the first steps and the done step close the activity, while the
     * phone and dial steps go back one view.
     */
    @Override
    public void finish() {
        if (upgradeView.isShown() || confirmView.isShown()) {
            super.finish();
        } else if (phoneView.isShown()) {
            // Biz users go back to the confirm step and other users to the upgrade step. Unlike
            // showConfirmStep, this choice does not look at the saved biz-info flag.
            if (AccountStore.getCurrentUser().isBiz) {
                setTitle(R.string.claim_place_confirm_title);
                phoneView.setVisibility(View.GONE);
                confirmView.setVisibility(View.VISIBLE);
                upgradeView.setVisibility(View.GONE);
            } else {
                setTitle(R.string.claim_place_upgrade_title);
                phoneView.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                upgradeView.setVisibility(View.VISIBLE);
            }
        } else if (dialView.isShown()) {
            setTitle(R.string.claim_place_phone_title);
            dialView.setVisibility(View.GONE);
            phoneView.setVisibility(View.VISIBLE);
            KeyboardHelper.hideKeyboardFrom(this);
            verificationCodeView.clearCode();
        } else if (doneView.isShown()) {
            // Prevents a second pass, for example from onPause's performClick followed by the
            // terms callback.
            if (finishing) return;

            finishing = true;
            // Marks biz info as set, so a later claim starts on the confirm step.
            MiscPrefs.getInstance(this).setHasSetBizInfo(true);
            KeyboardHelper.hideKeyboardFrom(this);
            // Runs 500 ms after the activity has closed: it drops the cached "geoinfo:" entry for
            // this place and sends a local broadcast carrying the place id.
            new Handler().postDelayed(() -> {
                KeyboardHelper.hideKeyboardFrom(this);
                ObjectRegistry.getInstance().remove("geoinfo:" + geoInfo.place.id);

                // broadcast that this place has been claimed
                LocalBroadcasts.sendLocal(this, new Intent("com.talrato.moment.GeoinfoClaimed").putExtra("data", geoInfo.getId()));
            }, 500L);

            super.finish();
        }

        // Runs on every branch, so a step shown by going back starts at the top.
        scrollView.scrollTo(0, 0);
        scrollView2.scrollTo(0, 0);
    }

    /**
     * Returns null when the JSON cannot be parsed, and bindGeoInfo then closes the activity.
     */
    public GeoInfo parseGeoInfoExtra() {
        try {
            return GeoInfo.deflate(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Serializes the place into the same "data" extra that parseGeoInfoExtra reads.
     */
    public static Intent createIntent(Context context, GeoInfo geoInfo) {
        Intent intent = new Intent(context, ClaimPlaceActivity.class);
        intent.putExtra("data", geoInfo.toJSONObject().toString());
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focuses the first empty code box again when the user returns to the dial step.
        if (dialView.isShown()) {
            verificationCodeView.focusFirstEmpty();
        }

        // Reports the stored screen name again, because the analytics screen is not remembered
        // across pause and resume.
        AnalyticsHelper.setCurrentScreen(trackingSource);
    }

    @Override
    protected void onDestroy() {
        // The Countdown singleton outlives the activity; clearing the listener stops ticks from
        // updating this activity's views after it is destroyed.
        Countdown.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the app while the done step shows runs the same path as tapping continue: the
        // terms update, then the claim broadcast.
        if (doneView.isShown()) {
            doneContinueButton.performClick();
        }
    }

    /**
     * Stores the name for onResume and reports it to analytics at once.
     */
    private void setTrackingSource(String trackingSource) {
        this.trackingSource = trackingSource;
        AnalyticsHelper.setCurrentScreen(trackingSource);
    }
}

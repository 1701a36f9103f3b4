/*
 * Shows and edits the signed-in user's profile settings in a personal or business layout, and
 * saves any changed fields when the user leaves the page. onFragmentCreated first binds the cached
 * user through reload, then attaches input filters, validators and click handlers, and asks the
 * settings service for a fresh user, which onUserLoaded applies on the UI thread. Input watchers
 * and callbacks set flags such as nameValid, bizEmailValid, uidIsCurrent and uidChanged, and
 * performSaving reads them later. A back press goes through handleBackPress into performSaving; if
 * the uid field still has focus, the save waits on uidSavePending until changeUid's server check
 * returns. A broadcast receiver registered in onAttach refetches and reloads the user on the two
 * unclaim actions.
 */
package com.talrato.moment.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.Profile;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.biz.payment.PaymentFragment;
import com.talrato.moment.ui.common.BrowserActivity;
import com.talrato.moment.ui.profile.showroom.ClaimedPlaceManagementPage;
import com.talrato.moment.ui.profile.view.SettingClaimedPlaceView;
import com.talrato.moment.ui.profile.view.SettingPaymentView;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.AppUtils;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.UserContactUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.FeedbackReporter;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.dialog.TutorialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.Lists;
import com.hbb20.CountryCodePicker;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfileSettingPage extends LayerFragment {

	private static final String tag = "ProfileSettingPage";

	/**
	 * Request codes come from IdGenerator.nextId when the class is initialised. onEmailTouch
	 * passes requestChangeEmail to startFragmentForResult, and onResultReceived matches
	 * requestChangeEmail and requestBindAccount.
	 */
	static public final int requestChangeEmail = IdGenerator.nextId();
	static public final int requestBindAccount = IdGenerator.nextId();
	static public final int requestProfileSetting = IdGenerator.nextId();

	@BindView(R.id.scrollview) ScrollView mScrollView;
	@BindView(R.id.input_layout_name) View inputLayoutName;
	@BindView(R.id.input_biz_layout_name) View inputBizLayoutName;
	@BindView(R.id.input_name) EditText mNameInput;
	@BindView(R.id.input_biz_name) EditText mBizNameInput;
	@BindView(R.id.input_layout_uid) TextInputLayout mUserIdInputLayout;
	@BindView(R.id.input_uid) EditText mUserIdInput;
	@BindView(R.id.input_about_me) EditText mAboutMeInput;
	@BindView(R.id.input_email_1) EditText mEmailInput_1;
	@BindView(R.id.input_email_2) EditText mEmailInput_2;
	@BindView(R.id.input_biz_email) EditText mBizEmailInput;
	@BindView(R.id.input_phone) EditText mPhoneInput;
	@BindView(R.id.input_country) CountryCodePicker mCountryInput;
	@BindView(R.id.biz_account_title) TextView bizAccountTitle;
	@BindView(R.id.biz_account_desc) TextView bizAccountDescText;
	@BindView(R.id.input_biz_country) CountryCodePicker mBizCountryInput;
	@BindView(R.id.input_biz_phone) EditText mBizPhoneInput;
	@BindView(R.id.input_biz_web) EditText mBizWebsiteInput;
	@BindView(R.id.spinner_gender) Spinner mGenderSpinner;
	@BindView(R.id.spinner_biz_gender) Spinner mBizGenderSpinner;
	@BindView(R.id.input_birthday) EditText mBirthdayInput;
	@BindView(R.id.input_biz_birthday) EditText mBizBirthdayInput;
	@BindView(R.id.tv_connect_to_facebook) TextView connectToFacebookTextView;
	@BindView(R.id.tv_connect_to_google) TextView connectToGoogleTextView;
	@BindView(R.id.iv_password_alert) ImageView mPasswordAlertImageView;
	@BindView(R.id.change_password) View mChangePasswordView;
	@BindView(R.id.phone_hint_text) TextView mPhoneHintText;
	@BindView(R.id.biz_account_layout) LinearLayout bizAccountLayout;
	@BindView(R.id.personal_account_layout) LinearLayout personalAccountLayout;
	@BindView(R.id.button_logout) Button mLogoutButton;
	@BindView(R.id.textview_version) TextView mVersionTextView;
	@BindView(R.id.setting_claimed_place_view) SettingClaimedPlaceView settingClaimedPlaceView;
	@BindView(R.id.setting_payment_view_1) SettingPaymentView settingPaymentView1;
	@BindView(R.id.setting_payment_view_2) SettingPaymentView settingPaymentView2;
	@BindView(R.id.switch_allow_sponsor) Switch allowSponsorSwitch;
	@BindView(R.id.public_account_layout) LinearLayout publicAccountLayout;

	/**
	 * Holds the user last passed to reload. The watchers, onLogoutClick, finish2 and
	 * trackAccountSetup read it, while performSaving and showBirthdayPicker read
	 * AccountStore.getCurrentUser() instead.
	 */
	private User user;

	/**
	 * Handles the Facebook and Google connect clicks for this page.
	 */
	private SocialAccountBinder presenter;

	/**
	 * Points at one of the two email fields, chosen in reload. It must be set before
	 * onFragmentCreated attaches the touch listener and before setFieldsEnabled runs, which is why
	 * reload is called first.
	 */
	private EditText emailInput;

	/**
	 * uidIsCurrent is true while the uid field matches the stored uid. nameValid is shared by the
	 * personal and business name watchers, so whichever watcher fired last decides its value.
	 */
	private boolean uidIsCurrent = false;
	private boolean nameValid = false;
	private boolean bizEmailValid = false;
	private String[] genderChoices;

	/**
	 * Starts empty and is replaced by the claimed-place response in reload. onClaimedPlaceClick
	 * does nothing while the list is still empty.
	 */
	private List<GeoInfo> claimedGeoInfos = Lists.newArrayList();

	// refetch the user when a claimed place gets unclaimed
	private final BroadcastReceiver geoInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the two unclaim actions passed to registerReceiver trigger a refetch. reload
			// runs through runOnUiThread because it touches views.
			if (action.equals("com.talrato.moment.GeoinfoUnclaimed") || action.equals("com.talrato.moment.GeoinfoUnclaimedAll")) {
				queryUser().then(new ResponseHandler<User>() {
					@Override
					public void onResult(User user) {
						runOnUiThread(() -> reload(user));
					}
				});
			}
		}
	};

	private static void onSponsorToggled(CompoundButton b, boolean checked) {
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// The spinners show these labels, and reload and performSaving turn a spinner position
		// into an index of R.array.gender. The two arrays must therefore stay the same length and
		// order.
		genderChoices = getResources().getStringArray(R.array.gender_choice);

		// Used only in the performSaving debug log.
		mDumpUserStatsEnabled = AppPrefs.getInstance(getContext()).isDumpUserStats();
		presenter = new SocialAccountBinder(this);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.profile_settings_page;
	}

	@Override
	public void onFragmentCreated(View v, Bundle savedInstanceState) {
		super.onFragmentCreated(v, savedInstanceState);
		setScreenName("Profile_Settings");

		// Runs before any listener is attached so that user and emailInput are set; the email
		// touch listener and the business-terms row visibility below both depend on them.
		reload(AccountStore.getCurrentUser());

		mNameInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String newTxt = s.toString();
				// Clearing and appending re-enters afterTextChanged with the shortened text, and
				// that second pass does the validation; the return stops a first, stale
				// validation. For example, pasting 45 characters keeps the first 40.
				if (newTxt.length() > 40) {

					s.clear();
					s.append(newTxt.substring(0, 40));
					return;
				}
				String name = s.toString().trim();
				// reload sets this field and then the business name field to the same name. The
				// business watcher therefore runs last and decides nameValid, including its
				// reserved-word check.
				nameValid = false;
				if (TextUtils.isEmpty(name)) {
					mNameInput.setError(getString(R.string.nickname_prompt));
				} else {
					mNameInput.setError(null);
					nameValid = true;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		mBizNameInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String name = s.toString().trim();
				nameValid = false;
				if (TextUtils.isEmpty(name)) {
					mBizNameInput.setError(getString(R.string.nickname_prompt));
				}
				else if (UserUtils.containsReservedWord(getContext(), name)) {
					mBizNameInput.setError(getString(R.string.illegal_word));
				} else {
					mBizNameInput.setError(null);
					nameValid = true;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		mUserIdInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Computed from the raw text before filtering. When filtering changes the text,
				// setText re-enters this method and recomputes it.
				uidIsCurrent = TextUtils.equals(s, AccountStore.getCurrentUser().uid);

				SpannableStringBuilder builder = new SpannableStringBuilder(s);
				int removed = 0;
				// builder shrinks as characters are deleted, so subtracting removed maps each
				// index of s onto builder. For example, with "ab#c" the '#' at i=2 is deleted at
				// builder index 2, 'c' at i=3 now sits at 3-1=2, and the result is "abc".
				for (int i = 0; i < s.length(); i++) {
					if (!CommonUtils.isValidUserId(Character.toString(s.charAt(i)))) {
						builder.delete(i - removed, i + 1 - removed);
						removed++;
					}
				}
				// Only rewrites the field when something was removed. The rewrite fires this
				// watcher again with already-clean text, which then matches builder and stops the
				// loop; the cursor moves to the end.
				if (!TextUtils.equals(s, builder)) {
					mUserIdInput.setText(builder);
					mUserIdInput.setSelection(builder.length());
				}
			}

			public void afterTextChanged(Editable s) {

				// The errors are checked in order: invalid format first, then a uid still equal to
				// the display name on an account whose uid was never modified, then a reserved
				// word in a uid that differs from the name. The error is cleared only for
				// non-empty text.
				if (!CommonUtils.isValidUserId(s)) {
					mUserIdInput.setError(getString(R.string.userid_not_valid));
				} else if (TextUtils.equals(user.name, s) && !user.profile.account.uidModified) {
					mUserIdInput.setError(getString(R.string.warning_create_custom_userid));
				} else if (!TextUtils.equals(user.name, s) && UserUtils.containsReservedWord(getContext(), s.toString())) {
					mUserIdInput.setError(getString(R.string.illegal_word));
				} else if (!TextUtils.isEmpty(s)) {
					mUserIdInput.setError(null);
				}
			}
		});

		// Losing focus with a new non-blank uid starts the server check in changeUid.
		mUserIdInput.setOnFocusChangeListener(this::onUidFocusChanged);

		emailInput.setOnTouchListener(this::onEmailTouch);

		mBizEmailInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text counts as valid. Only non-empty text that fails isValidEmail after
				// trimming sets bizEmailValid to false, and performSaving then stores an empty
				// business email.
				bizEmailValid = true;
				if (s.toString().length() != 0 && !CommonUtils.isValidEmail(s.toString().trim())) {
					mBizEmailInput.setError(getString(R.string.email_not_valid));
					bizEmailValid = false;
				}
			}
		});

		mPhoneInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Strips every space with the same index-offset technique as the uid filter, for
				// example "0912 345" becomes "0912345". The rewrite re-enters once with unchanged
				// text.
				SpannableStringBuilder builder = new SpannableStringBuilder(s);
				int removed = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						builder.delete(i - removed, i + 1 - removed);
						removed++;
					}
				}
				if (!s.toString().equals(builder.toString())) {
					mPhoneInput.setText(builder);
					mPhoneInput.setSelection(builder.length());
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mBizPhoneInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The business phone field uses the same space stripping as the personal phone
				// field.
				SpannableStringBuilder builder = new SpannableStringBuilder(s);
				int removed = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						builder.delete(i - removed, i + 1 - removed);
						removed++;
					}
				}
				if (!s.toString().equals(builder.toString())) {
					mBizPhoneInput.setText(builder);
					mBizPhoneInput.setSelection(builder.length());
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mGenderSpinner.setAdapter(new ArrayAdapter(getContext(), R.layout.profile_type_spinner_item, genderChoices));
		mBizGenderSpinner.setAdapter(new ArrayAdapter(getContext(), R.layout.profile_type_spinner_item, genderChoices));

		// Birthday should not be edited. Use DatePicker for input instead.
		mBirthdayInput.setFocusable(false);
		// The touch handlers return true and so consume every touch; a picker opens on ACTION_UP,
		// and the field never receives typed text.
		mBirthdayInput.setOnTouchListener(this::onBirthdayTouch);

		mBizBirthdayInput.setFocusable(false);
		// Both birthday fields open the same picker, and setBirthdayText writes the picked date
		// into both.
		mBizBirthdayInput.setOnTouchListener(this::onBizBirthdayTouch);

		mPasswordAlertImageView.setOnClickListener(this::onPasswordAlertClick);
		mChangePasswordView.setOnClickListener(this::onChangePasswordClick);
		connectToFacebookTextView.setOnClickListener(this::onFacebookConnectClick);
		connectToGoogleTextView.setOnClickListener(this::onGoogleConnectClick);

		allowSponsorSwitch.setOnCheckedChangeListener(ProfileSettingPage::onSponsorToggled);

		findView(R.id.textview_feedback).setOnClickListener(this::onFeedbackClick);
		findView(R.id.textview_tos).setOnClickListener(this::onTosClick);
		findView(R.id.textview_privacy_policy).setOnClickListener(this::onPrivacyPolicyClick);
		findView(R.id.textview_tou).setOnClickListener(this::onTouClick);
		findView(R.id.textview_btos).setOnClickListener(this::onBizTosClick);
		((ViewGroup)findView(R.id.textview_btos).getParent()).setVisibility(user.isBiz ? View.VISIBLE : View.GONE);
		findView(R.id.textview_rate).setOnClickListener(this::onRateClick);
		findView(R.id.textview_clear_cache).setOnClickListener(this::onClearCacheClick);

		mVersionTextView.setText(AppUtils.getVersionName(getActivity()));
		((View)mVersionTextView.getParent()).setOnClickListener(new View.OnClickListener() {
			int clickCount = 0;
			@Override
			public void onClick(View v) {

				MiscPrefs prefs = MiscPrefs.getInstance(getContext());
				// Once engineering mode is on, further taps are ignored.
				if (prefs.isEngineeringMode())
					return;

				// try to enable engineering mode
				if (clickCount++ > 7) {
					clickCount = 0;
					prefs.setEngineeringMode(true);
					ToastUtils.showToast(getContext(), "Engineering mode is enabled.");
				}
			}
		});

		mLogoutButton.setOnClickListener(this::onLogoutClick);

		// The loading dialog stays up until onUserLoaded dismisses it with the load result.
		LoadingDialog.show(getContext());
		ServiceManager.getInstance(getActivity()).settings.loadUser(this::runUserLoaded);
	}

	private void onUidFocusChanged(View v, boolean hasFocus) {
		Logger.debug(tag, "userId :: hasFocus: " + hasFocus);

		String uid = mUserIdInput.getText().toString();
		// Unlike the text watcher, this also treats a stored uid that contains a reserved word as
		// not current, so leaving the field makes changeUid verify it again.
		uidIsCurrent = TextUtils.equals(uid, AccountStore.getCurrentUser().uid) && !UserUtils.containsReservedWord(getContext(), uid);

		// performSaving clears focus from this field on purpose, and that also lands here.
		if (!hasFocus && TextUtils.getTrimmedLength(uid) != 0 && !uidIsCurrent) {
			changeUid(mUserIdInput.getText().toString());
		}
	}

	// Email 的編輯改成 ChangeEmailPage 來處理, 所以這裡不能變更 editor 的內容
	private boolean onEmailTouch(View v, MotionEvent event) {
		// Returning true for every event keeps the field from taking focus. The current text goes
		// to ChangeEmailPage under "data", and onResultReceived writes the reply back into
		// emailInput.
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			Bundle data = new Bundle();
			data.putString("data", emailInput.getText().toString());
			startFragmentForResult(new ChangeEmailPage(), requestChangeEmail, data);
		}
		return true;
	}

	private boolean onBirthdayTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			showBirthdayPicker();
		}
		return true;
	}

	private boolean onBizBirthdayTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			showBirthdayPicker();
		}
		return true;
	}

	private void onPasswordAlertClick(View v) {
		// Only shows an explanatory dialog; nothing about the account changes.
		showWidget(AppDialog.create2(getContext()).setMessage(R.string.warning_create_custom_password).enableDefaultButtons());
	}

	private void onChangePasswordClick(View v) {
		startFragmentForResult(new ChangePasswordPage(), ChangePasswordPage.REQUEST_CODE, null);
	}

	private void onFacebookConnectClick(View v) {
		presenter.loginWithFacebook();
	}

	private void onGoogleConnectClick(View v) {
		presenter.connectGoogle();
	}

	private void onFeedbackClick(View v) {
		FeedbackReporter.show(getActivity());
	}

	private void onTosClick(View v) {
		BrowserActivity.launchUrlWithTitle(getActivity(), getString(R.string.url_terms_of_service), getString(R.string.terms_of_service));
	}

	private void onPrivacyPolicyClick(View v) {
		BrowserActivity.launchPrivacyPolicy(getActivity());
	}

	private void onTouClick(View v) {
		BrowserActivity.launchUrlWithTitle(getActivity(), getString(R.string.url_terms_of_use), getString(R.string.terms_of_use));
	}

	private void onBizTosClick(View v) {
		BrowserActivity.launchUrlWithTitle(getActivity(), getString(R.string.url_biz_terms_of_service), getString(R.string.biz_tos));
	}

	private void onRateClick(View v) {
		// Without a network an error dialog is shown. Otherwise the store app is tried first and,
		// when no activity handles the market URI, the web store page is opened instead.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			AppDialog.showNetworkError(getActivity());
		}
		else {
			Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getActivity().getPackageName())));
			}
		}
	}

	private void onClearCacheClick(View v) {
		// Nothing is deleted unless the positive button is pressed, which clears the cache without
		// resetting the app.
		showWidget(AppDialog.create2(getContext()).setMessage(R.string.ask_clear_cache)
			.setPositiveButton(R.string.clear, this::onClearCacheConfirmed)
			.enableDefaultButtons());
	}

	private void onClearCacheConfirmed(DialogInterface d, int w) {
		clearCache(false);
	}

	private void onLogoutClick(View v) {
		// The confirmation text depends on whether the account still needs a safeguard, and is
		// formatted with the current uid.
		int msgId = user.profile.account.needSafegaurd() ? R.string.logout_confirm2 : R.string.logout_confirm;
		showWidget(AppDialog.create2(getContext()).setMessageFormat(msgId, AccountStore.getCurrentUser().uid)
			.setPositiveButton(R.string.ok, this::onLogoutConfirmed)
			.enableDefaultButtons());
	}

	private void onLogoutConfirmed(DialogInterface d, int w) {
		// Logging out is a cache clear followed by the local ResetApp broadcast sent from
		// clearCache.
		clearCache(true);
	}

	private void runUserLoaded(User u) {
		// The settings service passes the result to this callback, and it is moved onto the UI
		// thread before any views are touched.
		runOnUiThread(() -> onUserLoaded(u));
	}

	private void onUserLoaded(User u) {
		// A null user means loading failed. The fields are disabled, the contact tip is skipped,
		// and the dialog is dismissed with false.
		boolean success = u != null;
		if (success) {
			reload(u);
			showContactTip();
		}
		setFieldsEnabled(success);

		LoadingDialog.dismiss(success);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The receiver is active only from onAttach until onDetach, so unclaim broadcasts are
		// ignored while the fragment is detached.
		registerReceiver(geoInfoReceiver, new String[]{"com.talrato.moment.GeoinfoUnclaimed", "com.talrato.moment.GeoinfoUnclaimedAll"});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unregisterReceiver(geoInfoReceiver);
	}

	@Override
	public void invalidateToolbar(ToolbarController c) {
		super.invalidateToolbar(c);
		c.setTitle(R.string.settings);
	}

	@Override
	public boolean handleBackPress() {
		// Taking focus onto the root view removes it from the uid field, which runs
		// onUidFocusChanged and may start changeUid. Returning true always consumes the back
		// press; the page closes only through performSaving.
		getRootView().setFocusable(true);
		getRootView().setFocusableInTouchMode(true);
		getRootView().requestFocus();

		// deal with the case while we are finishing ...
		if (isAdded()) {
			// When the fragment is no longer added, the back press is still consumed, but nothing
			// is saved.
			performSaving();
		}
		return true;
	}

	@SuppressLint("StaticFieldLeak")
	private void clearCache(final boolean resetApp) {
		// The task is bound to the context through WeakTargetTask. It deletes the contents of the
		// cache, temp and download directories in runOnTarget, then dismisses the dialog and, for
		// logout only, broadcasts ResetApp.
		new WeakTargetTask<Void, Void, Void, Context>(getContext()) {

			@Override
			protected void onTargetPreExecute(Context context) {
				LoadingDialog.show(context);
			}

			@Override
			protected Void runOnTarget(Context context, Void... params) {

				FileUtils.deleteFiles(FileUtils.getCacheDir().listFiles());
				FileUtils.deleteFiles(FileUtils.getTempDir().listFiles());
				FileUtils.deleteFiles(FileUtils.getDownloadDir().listFiles());

				return null;
			}

			@Override
			protected void onTargetPostExecute(Context context, Void result) {

				LoadingDialog.dismiss();
				if (resetApp) {
					sendLocalBroadcast(new Intent("com.talrato.moment.ResetApp"));
				}
			}
		}.execute();
	}

	@Override
	public void onResultReceived(int requestCode, int resultCode, Bundle data) {
		super.onResultReceived(requestCode, resultCode, data);

		if (requestCode == requestChangeEmail && resultCode == Activity.RESULT_OK) {

			// The returned address goes into whichever email field reload selected; this branch
			// reads data without a null check.
			emailInput.setText(data.getString("data"));
		} else if (requestCode == ChangePasswordPage.REQUEST_CODE && resultCode == Activity.RESULT_OK) {

			// needSafegaurd is read before passwordModified is set, so trackAccountSetup can tell
			// whether this change completed the account setup. The page reloads only in that case,
			// for example to refresh the logout message and the password alert.
			mPasswordAlertImageView.setVisibility(View.GONE);
			User u = AccountStore.getCurrentUser();
			boolean isNew = u.profile.account.needSafegaurd();
			u.profile.account.passwordModified = true;
			AccountStore.saveAccount();
			trackAccountSetup(isNew);
			if (isNew) {
				reload(u);
			}
		} else if (requestCode == BindAccountPage.REQUEST_CODE && resultCode == Activity.RESULT_OK) {

			// The bind page reloads only on RESULT_OK, while requestBindAccount reloads for any
			// result code.
			reload(AccountStore.getCurrentUser());
		} else if (requestCode == requestBindAccount) {

			reload(AccountStore.getCurrentUser());
		}
	}

	@Override
	public void onFragmentVisible2() {
		super.onFragmentVisible2();
		// While the page is visible, the keyboard stays hidden until a field is tapped and the
		// window pans instead of resizing; onFragmentInvisible sets the mode back to
		// adjust-nothing.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onFragmentInvisible() {
		super.onFragmentInvisible();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// Every activity result is also forwarded to the relationships service.
		ServiceManager.getInstance(getContext()).relationships.onActivityResult(reqCode, resCode, data);
	}

	/**
	 * Set by performSaving when a save is requested while the uid field has focus. applyResult
	 * clears it and re-runs handleBackPress once the uid check returns.
	 */
	private boolean uidSavePending;

	private void changeUid(String uid) {
		LoadingDialog.show(getContext());

		final String newUid = uid;
		// Compared with the page's user rather than the AccountStore user, and decides whether
		// uidModified is set on success.
		final boolean isUidChanged = !TextUtils.equals(user.uid, newUid);

		UserApi.verifyUid(newUid).then(new BooleanHandler() {

			@Override
			public void onResult(final boolean success) {

				if (success) {
					User user2 = AccountStore.getCurrentUser();
					// Read before the uid changes so trackAccountSetup can compare the safeguard
					// state before and after this change.
					boolean newPassword = user2.profile.account.needSafegaurd();
					if (isUidChanged) {
						user2.profile.account.uidModified = true;
					}
					user2.uid = newUid;
					AccountStore.saveAccount();

					trackAccountSetup(newPassword);

					// uidChanged makes performSaving finish with RESULT_OK even when no other
					// field changed.
					uidChanged = true;
					uidIsCurrent = true;
				}

				runOnUiThread(() -> applyResult(success));

				LoadingDialog.dismiss();
			}

			private void applyResult(boolean success) {

				mUserIdInput.setError(success ? null : getString(R.string.user_id_taken));
				// The pending save resumes whether or not the uid was accepted; a rejected uid is
				// simply not written to the account. The field has lost focus by now, so
				// performSaving goes on past its focus check.
				if (uidSavePending) {

					uidSavePending = false;
					handleBackPress();
				}
			}
		});
	}

	private void setFieldsEnabled(boolean enabled) {
		mNameInput.setEnabled(enabled);
		mBizNameInput.setEnabled(enabled);
		mUserIdInput.setEnabled(enabled);
		mAboutMeInput.setEnabled(enabled);
		// Only the email field chosen by reload is enabled or disabled here; the other email field
		// is left as it is.
		emailInput.setEnabled(enabled);
		mBizEmailInput.setEnabled(enabled);
		mPhoneInput.setEnabled(enabled);
		mBizPhoneInput.setEnabled(enabled);
		mCountryInput.setEnabled(enabled);
		mBizCountryInput.setEnabled(enabled);
		mBizWebsiteInput.setEnabled(enabled);
		mGenderSpinner.setEnabled(enabled);
		mBizGenderSpinner.setEnabled(enabled);
		mBirthdayInput.setEnabled(enabled);
		mBizBirthdayInput.setEnabled(enabled);
	}

	void reload(User user) {

		Logger.debug(tag, "reload: " + user);

		this.user = user;

		// Business users and contact-button subscribers edit the second email field, and everyone
		// else edits the first.
		emailInput = user.isBiz || user.isContactButtonSubscribed() ? mEmailInput_2 : mEmailInput_1;

		if (user.isBiz) {

			// show biz account setting
			inputLayoutName.setVisibility(View.GONE);
			inputBizLayoutName.setVisibility(View.VISIBLE);
			personalAccountLayout.setVisibility(View.GONE);
			bizAccountLayout.setVisibility(View.VISIBLE);
			settingClaimedPlaceView.setVisibility(View.VISIBLE);
			mPhoneHintText.setVisibility(View.GONE);
			settingPaymentView1.setVisibility(View.GONE);
			settingPaymentView2.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the alert's space in the layout when the last
			// payment did not fail.
			settingPaymentView2.alertView.setVisibility(ServiceManager.getInstance(getContext()).settings.isPaymentFailed() ? View.VISIBLE : View.INVISIBLE);
			bizAccountTitle.setText(R.string.setting_business_account_information);
			bizAccountDescText.setText(R.string.permission_contacts_rationale);

			ProfileApi.getClaimedPlaces(user.id).then(new ResponseHandler<List<GeoInfo>>() {
				@Override
				public void onResult(List<GeoInfo> geoinfos) {
					// applyList shows the place's name when exactly one place is returned, and
					// otherwise a formatted count, for example "0" or "3".
					claimedGeoInfos = geoinfos;
					runOnUiThread(() -> applyList(geoinfos));
				}

				private void applyList(List list) {

					if (list.size() == 1) {
						settingClaimedPlaceView.valueView.setText(((GeoInfo)list.get(0)).place.name);
					}
					else {
						settingClaimedPlaceView.valueView.setText(getString(R.string.setting_claimed_geoinfos, String.valueOf(list.size())));
					}
				}
			});
		} else {

			// default: show personal account setting
			inputLayoutName.setVisibility(View.VISIBLE);
			inputBizLayoutName.setVisibility(View.GONE);
			// Non-business users see the public account section instead of the personal one when
			// they subscribe to the contact button.
			personalAccountLayout.setVisibility(this.user.isContactButtonSubscribed() ? View.GONE : View.VISIBLE);
			bizAccountLayout.setVisibility(this.user.isContactButtonSubscribed() ? View.VISIBLE : View.GONE);
			settingClaimedPlaceView.setVisibility(View.GONE);
			mPhoneHintText.setVisibility(View.VISIBLE);
			bizAccountTitle.setText(R.string.setting_public_account_information);
			bizAccountDescText.setText(R.string.profile_setting_subscribe_contact_hint);
			settingPaymentView1.setVisibility(user.wasBiz ? View.VISIBLE : View.GONE);  // 是 Biz 但現在不是
			settingPaymentView2.setVisibility(View.GONE);
			settingPaymentView1.alertView.setVisibility(View.INVISIBLE);
			// A failed payment shows the first payment row with its alert even when the user was
			// never a business user.
			if (ServiceManager.getInstance(getContext()).settings.isPaymentFailed()) {
				settingPaymentView1.setVisibility(View.VISIBLE);
				settingPaymentView1.alertView.setVisibility(View.VISIBLE);
			}
		}

		mNameInput.setText(user.name);
		mBizNameInput.setText(user.name);
		// Set before setText. The uid watcher then recomputes it by comparing the text with
		// AccountStore's uid.
		uidIsCurrent = !TextUtils.isEmpty(user.uid);
		mUserIdInput.setText(user.uid);
		mAboutMeInput.setText(user.profile.about);
		emailInput.setText(user.profile.email);

		mBizEmailInput.setText(user.profile.biz.email);

		final String deviceCountryCode = Locale.getDefault() != null ? Locale.getDefault().getCountry() : "";
		final String mobileCountryCode = "";
		// The user's stored dial code is used first, and the device locale's dial code only when
		// that is empty. The value is turned into the picker's code with Integer.parseInt.
		String userCountryCode = TextUtils.isEmpty(user.profile.countryCode) ? mobileCountryCode : user.profile.countryCode;
		if (TextUtils.isEmpty(userCountryCode)) {
			userCountryCode = UserContactUtils.getDialCode(getContext(), deviceCountryCode);
		}

		mCountryInput.setCountryForPhoneCode(Integer.parseInt(userCountryCode));
		mPhoneInput.setText(user.profile.phone);

		mBizCountryInput.setCountryForPhoneCode(Integer.parseInt(userCountryCode));
		mBizPhoneInput.setText(user.profile.phone);
		mBizWebsiteInput.setText(user.profile.biz.web);

		String[] genderCodes = getResources().getStringArray(R.array.gender);
		final String userGender = user.profile.gender;
		// A gender code that matches no entry leaves both spinners at their current selection.
		for (int i = 0; i < genderCodes.length; ++i) {
			if (TextUtils.equals(userGender, genderCodes[i])) {
				mGenderSpinner.setSelection(i);
				mBizGenderSpinner.setSelection(i);
				break;
			}
		}

		String birthday = user.profile.birthday;
		// Writes the normalised value back into the profile, so a null birthday becomes an empty
		// string there as well.
		if (birthday == null) {
			birthday = user.profile.birthday = "";
		}
		if (birthday.contains("\\")) {
			// Strips escaping backslashes, for example "3\/14\/1990" becomes "3/14/1990", the form
			// that showBirthdayPicker splits on "/".
			birthday = birthday.replaceAll("\\\\", "");
			user.profile.birthday = birthday;
		}
		mBirthdayInput.setText(birthday);
		mBizBirthdayInput.setText(birthday);

		mVersionTextView.setText(AppUtils.getVersionName(getActivity()));

		// The click listeners are attached again on every reload, which replaces the previous
		// ones.
		settingClaimedPlaceView.setOnClickListener(this::onClaimedPlaceClick);

		View.OnClickListener listener = v -> onPaymentClick(v);
		settingPaymentView1.setOnClickListener(listener);
		settingPaymentView2.setOnClickListener(listener);

		// if password is modified before, just remove the icon.
		mPasswordAlertImageView.setVisibility(user.profile.account.passwordModified ? View.GONE : View.VISIBLE);

		// Runs last because it reads the bound-account flags of the user just stored.
		invalidateBindingAccounts();
	}

	private void onClaimedPlaceClick(View v) {

		if (claimedGeoInfos.size() == 0) {
			return;  // do nothing
		}

		ClaimedPlaceManagementPage.launch(this, AccountStore.getCurrentUser(), claimedGeoInfos);
	}

	private void onPaymentClick(View v) {

		PaymentFragment f = new PaymentFragment();
		// The payment page is opened at tab index 1.
		f.setCurrentTab(1);
		startFragment(f);
	}

	void invalidateBindingAccounts() {
		Logger.debug(tag, "invalidateBindingAccounts ... fb=" + user.profile.account.facebookBinding + ", gp=" + user.profile.account.googleBinding);

		// Only a bound account changes its label to connected and becomes unclickable; for an
		// unbound account only clickability is set, and its label is left as it is.
		if (user.profile.account.facebookBinding) {
			connectToFacebookTextView.setText(R.string.connected);
			connectToFacebookTextView.setTextColor(Color.BLACK);
		}
		connectToFacebookTextView.setClickable(!user.profile.account.facebookBinding);

		if (user.profile.account.googleBinding) {
			connectToGoogleTextView.setText(R.string.connected);
			connectToGoogleTextView.setTextColor(Color.BLACK);
		}
		connectToGoogleTextView.setClickable(!user.profile.account.googleBinding);
	}

	void performSaving() {

		Logger.debug(tag, "performSaving ... " + mUserIdInput.isFocused());

		// Clearing focus runs onUidFocusChanged, which may start changeUid; the save then resumes
		// from applyResult through uidSavePending.
		if (mUserIdInput.isFocused()) {

			uidSavePending = true;
			mUserIdInput.clearFocus();
			return;
		}

		User user = AccountStore.getCurrentUser();
		// altered collects only the fields that differ from the stored profile, and its isEmpty
		// result decides whether a server update is needed.
		Profile altered = Profile.createNew();

		if (user.isBiz || user.isContactButtonSubscribed()) {
			// This assigns the same object, so the business email and website writes below go
			// straight into user.profile.biz.
			altered.biz = user.profile.biz;
		}

		String newName = mNameInput.getText().toString();
		// Contact-button subscribers who are not business users still take their name from the
		// personal field.
		if (user.isBiz) {
			newName = mBizNameInput.getText().toString();
		}
		// An invalid or unchanged name is skipped without any message.
		if (nameValid && !TextUtils.equals(newName, user.name)) {
			user.name = newName;
			nameChanged = true;
		}

		String newAbout = mAboutMeInput.getText().toString();
		// Kept separately so onProfileSaved logs the Bio analytics event only when the about text
		// changed.
		boolean profileUpdated = !TextUtils.equals(newAbout, user.profile.about);
		if (profileUpdated) {
			altered.about = newAbout;
		}

		String newPhone = !user.isBiz && !user.isContactButtonSubscribed() ? mPhoneInput.getText().toString() : mBizPhoneInput.getText().toString();
		// Only one leading zero is dropped, for example "0912345678" becomes "912345678"; the
		// result is then compared with the stored phone.
		if (newPhone.startsWith("0")) {
			newPhone = newPhone.substring(1);
		}
		if (!TextUtils.equals(newPhone, user.profile.phone)) {
			altered.phone = newPhone;
		}

		// The country picker is chosen by the same rule as the phone field.
		CountryCodePicker ccp = !user.isBiz && !user.isContactButtonSubscribed() ? mCountryInput : mBizCountryInput;
		String newCountryCode = ccp.getSelectedCountryCode();
		if (!TextUtils.equals(newCountryCode, user.profile.countryCode)) {
			altered.countryCode = newCountryCode;
		}

		if (user.isBiz || user.isContactButtonSubscribed()) {
			if (bizEmailValid) {
				altered.biz.email = mBizEmailInput.getText().toString();
			} else {
				// An invalid business email is saved as empty rather than keeping the old value.
				altered.biz.email = "";
			}
			altered.biz.web = mBizWebsiteInput.getText().toString();
		}

		int genderIndex = mGenderSpinner.getSelectedItemPosition();
		if (user.isBiz || user.isContactButtonSubscribed()) {
			genderIndex = mBizGenderSpinner.getSelectedItemPosition();
		}
		// The spinner position indexes R.array.gender, the same array reload used to set the
		// selection.
		final String gender = getResources().getStringArray(R.array.gender)[genderIndex];
		if (!TextUtils.equals(gender, user.profile.gender)) {
			altered.gender = gender;
		}

		String birthday = mBirthdayInput.getText().toString();
		if (user.isBiz || user.isContactButtonSubscribed()) {
			birthday = mBizBirthdayInput.getText().toString();
		}
		if (!TextUtils.equals(birthday, user.profile.birthday)) {
			altered.birthday = birthday;
		}

		Logger.debug(tag, "alteredProfile.isEmpty(): " + altered.isEmpty() + ", name: " + nameChanged + ", uid: " + uidChanged + ", mDumpUserStatsEnabled: " + mDumpUserStatsEnabled);

		// When nothing changed, the page closes without a server call. A verified uid change still
		// returns RESULT_OK directly, while the else path goes through finish2 and its safeguard
		// warning.
		if (altered.isEmpty() && !nameChanged) {
			if (uidChanged) {
				finishWithResultCode(Activity.RESULT_OK);
			} else {
				finish2();
			}
			return;
		}

		LoadingDialog.show(getContext());

		// The changed fields are merged into the current user's profile before the update request
		// is sent.
		user.profile.update(altered);
		ServiceManager.getInstance(getContext()).settings.updateUser(user, (rc) -> onProfileSaved(profileUpdated, user, rc));
	}

	private boolean nameChanged;
	private boolean uidChanged;
	private boolean mDumpUserStatsEnabled;

	private void onProfileSaved(boolean profileUpdated, User user, Boolean rc) {
		// On failure the page stays open, because handleBackPress consumed the back press, and the
		// user can try again.
		LoadingDialog.dismiss(rc);

		if (rc) {
			if (profileUpdated) {
				AnalyticsHelper.logEvent(user.isBiz ? "BizProfile" : "Profile", "Bio");
			}

			// Save the newer profile info ...
			AccountStore.saveAccount();
			finishWithResultCode(Activity.RESULT_OK);
		}
	}

	private void showBirthdayPicker() {
		int mYear, mMonth, mDay;

		User user = AccountStore.getCurrentUser();

		// The initial date comes from the stored profile, not from the text field, so a date
		// picked earlier in this session does not preselect.
		if (user.profile.birthday != null && user.profile.birthday.contains("\\")) {
			user.profile.birthday = user.profile.birthday.replaceAll("\\\\", "");
		}

		final Calendar c = Calendar.getInstance();

		// The stored format is month/day/year with a 1-based month; any value with fewer than
		// three parts falls back to today.
		if (user.profile.birthday == null || user.profile.birthday.equals("") || user.profile.birthday.split("/").length < 3) {
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		} else {
			String[] s = user.profile.birthday.split("/");
			// Calendar months are 0-based, so "3/14/1990" gives month 2, day 14 and year 1990.
			mMonth = Integer.parseInt(s[0]) - 1;
			mDay = Integer.parseInt(s[1]);
			mYear = Integer.parseInt(s[2]);
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this::onBirthdayPicked, mYear, mMonth, mDay);
		// Dates after the current moment cannot be picked.
		datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
		showDialog(datePickerDialog);
	}

	private void onBirthdayPicked(final DatePicker view, int year, int month, int day) {
		setBirthdayText(year, month, day);
	}

	private void setBirthdayText(int year, int month, int day) {
		// The month + 1 is added before string concatenation, so month 2, day 14, year 1990 gives
		// "3/14/1990".
		String date = month + 1 + "/" + day + "/" + year;
		mBirthdayInput.setText(date);
		mBizBirthdayInput.setText(date);
	}

	private ResponseHandler<User> queryUser() {

		Logger.debug(tag, "queryUser ...");

		// Fetches using the page's user, stores the result as the current AccountStore user, and
		// passes it on through complete2 to any handler chained onto the returned object.
		return RestApiHelper.fetchUser(this.user).then(new ResponseHandler<User>() {
			@Override
			public void onResult(User u) {

				Logger.debug(tag, "queryUser: " + u);
				AccountStore.setCurrentUser(u);
				complete2(u);
			}
		});
	}

	private void showContactTip() {

		// if we don't see it, don't explain; if we already told user, then just don't bother him
		if (publicAccountLayout.isShown() && !MiscPrefs.getInstance(getContext()).hasSettingBizIntroductionShown()) {
			MiscPrefs.getInstance(getContext()).setHasSettingBizIntroductionShown(true);

			Rect r = new Rect();
			publicAccountLayout.getGlobalVisibleRect(r);
			// Scrolls so the section's vertical centre sits at the middle of the screen.
			mScrollView.scrollTo(0, r.centerY() - (ViewUtils.getScreenHeight() / 2));

			TutorialDialog d = TutorialDialog.create(getContext());
			d.show();
			d.setMaskClickListener(v -> dismissDialog(d, v));

			// Posted so the highlight is configured on a later turn of the message loop, after
			// show() has been processed.
			postToHandler(() -> configureContactTip(d));
		}
	}

	private static void dismissDialog(TutorialDialog d, View l) {
		d.dismiss();
	}

	private void configureContactTip(TutorialDialog d) {

		// since we want to explain the contacts hint, let the title be in the rect transparent
		Rect r = new Rect();
		publicAccountLayout.getGlobalVisibleRect(r);
		// The highlight rectangle is extended 20dp below the section.
		r.bottom += ViewUtils.dpToPixels(20f);
		d.reset()
			.setHighlightType(R.string.add_your_contact_options)
			.setTipGravity(4098)
			.showTargetAbove(r, r, 14)
			.setClickThrough(false)
			.playEnterAnimation(R.anim.fade_in)
			.makeVisible();
	}

	@Override
	public void finish2() {

		Logger.logDebug("[finish] uidModified: " + user.profile.account.uidModified + ", passwordModified: " + user.profile.account.passwordModified);
		// Every path through this method sets RESULT_OK.
		setResultCode(Activity.RESULT_OK);

		// An account that still needs a safeguard first sees a warning, and the page closes only
		// when that dialog is dismissed.
		if (user.profile.account.needSafegaurd()) {

			showWidget(AppDialog.create2(getContext()).setMessage(R.string.warning_safeguard_account)
				.setOnDismissListener(this::finishAfterDialog)
				.enableDefaultButtons());
		} else {

			super.finish2();
		}
	}

	private void finishAfterDialog(DialogInterface dialog) {
		super.finish2();
	}

	void trackAccountSetup(final boolean newPassword) {

		// counted as account setup when the account needed a safeguard before and no longer does
		if (newPassword && !user.profile.account.needSafegaurd()) {
			AnalyticsHelper.logEvent("SetUp", "SetUp");
		}
	}
}

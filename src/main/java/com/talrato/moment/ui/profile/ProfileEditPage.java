/*
 * Edits the profile of the User taken from UserSession, filling the text fields either at once or
 * after a profile pull delivered through userProfileReceiver. The headshot and header background
 * are replaced by a camera or album image that is rotated if needed, written to a per-user JPEG,
 * cropped and reloaded. Back or the toolbar arrow runs submitProfile, which may check the user id
 * with the server first. collectProfileChanges then diffs the fields into profileChanges,
 * saveUserToServer copies them into user and calls updateUser, and finishEdit broadcasts
 * UpdateUser and closes the page or opens ProfileSettingPage. Field listeners, API callbacks and
 * the save path share the flags uidUnchanged, uidChecked, nameValid and profileDirty.
 */
package com.talrato.moment.ui.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.BundleBuilder;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.base.settings.AppSettings;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.api.FriendRecommendApi;
import com.talrato.moment.rest.callback.ApiCallback;
import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.invite.CountryCodeDialog;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.CountryUtils;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.PageNavigator;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProfileEditPage extends LayerFragment {

  private static final String TAG = ProfileEditPage.class.getSimpleName();

  @BindView(R.id.profile_edit_header_layout)
  RelativeLayout mHeaderLayout;
  @BindView(R.id.profile_edit_imageview_headshot)
  ImageView mHeadshotImageView;
  @BindView(R.id.profile_edit_page_header_background)
  ImageView mHeaderBackground;
  @BindView(R.id.profile_edit_change_background)
  Button changeBackgroundButton;
  @BindView(R.id.profile_edit_profile_image)
  Button editHeadshotButton;

  @BindView(R.id.profile_edit_label_name)
  MaterialEditText mCellName;
  @BindView(R.id.profile_edit_label_uid)
  MaterialEditText mCellUId; // user id
  @BindView(R.id.profile_edit_label_job)
  MaterialEditText mCellJobTitle;
  @BindView(R.id.profile_edit_label_company) MaterialEditText mCellCompany;
  @BindView(R.id.profile_edit_label_web) MaterialEditText mCellWebSite;
  @BindView(R.id.profile_edit_label_about_me) MaterialEditText mCellAboutMe;
  @BindView(R.id.profile_edit_label_location) MaterialEditText mCellLocation;
  @BindView(R.id.profile_setting_label_email) MaterialEditText mCellEmail;
  @BindView(R.id.profile_edit_label_phone) MaterialEditText mCellPhone;
  @BindView(R.id.profile_edit_label_country) MaterialEditText mCountryMenu;
  @BindView(R.id.profile_edit_label_gender) MaterialEditText mCellGender;
  @BindView(R.id.profile_edit_label_birthday) MaterialEditText mCellBirthday;

  /**
   * The instance hash code tags this page's context menu items, so onContextItemSelected can hand
   * items from other menus to super.
   */
  private final int menuGroupId = hashCode();
  /**
   * Stored gender values, matched by index to the localized genderChoices. Index i of one array
   * corresponds to index i of the other, so genderChoices needs at least three entries.
   */
  private final static String[] GENDER_VALUES = { "Male", "Female", "Other" };
  private String[] genderChoices;

  private UserIdTakenValidator uidValidator;

  private User user;
  /**
   * Pending edits keyed by profile field. The map accumulates over calls to collectProfileChanges
   * and is cleared only in handleSettingResult when the page stays open.
   */
  private Map<ProfileKey, String> profileChanges = new HashMap<>();
  /**
   * True when the uid field text equals user.uid, as set by the text watcher, fillFields or a
   * successful server check. It decides whether a server check runs and whether the field's uid is
   * copied into user.
   */
  boolean uidUnchanged = false;
  private boolean nameValid = false;
  /**
   * Set after any server answer about the uid. Once set, submitProfile saves without asking the
   * server again.
   */
  boolean uidChecked = false;
  boolean profileDirty = false;

  /**
   * Id of the image view a new picture is meant for. onCreateContextMenu sets it, and the file
   * name, crop size and reload after cropping all depend on it.
   */
  private int pendingTargetId;
  private Uri photoUri;
  /**
   * Counts offline submissions that showed the error dialog.
   */
  private int uidCheckCount = 0;

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);

    // Loaded in onCreate so the choices exist before any context menu or fillFields call reads
    // them.
    genderChoices = getResources().getStringArray(R.array.gender_choice);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    if (v.getId() == R.id.profile_edit_label_gender) {
      // Each item id is the choice's index, which onContextItemSelected uses to look the text up
      // again.
      for (int i = 0; i < genderChoices.length; i++) {
        menu.add(menuGroupId, i, 0, genderChoices[i]);
      }
    }
    else {
      // Records which image the chosen picture will replace. For other views the previous target
      // is kept.
      switch (v.getId()) {
        case R.id.profile_edit_profile_image: pendingTargetId = R.id.profile_edit_imageview_headshot; break;
        case R.id.profile_edit_change_background: pendingTargetId = R.id.profile_edit_page_header_background; break;
      }
      // Item ids 11 and 12 are outside the gender range 0 to 2, so one switch can tell all items
      // apart.
      menu.add(menuGroupId, 11, 0, R.string.camera);
      menu.add(menuGroupId, 12, 0, R.string.album);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    if (item.getGroupId() != menuGroupId) return super.onContextItemSelected(item);

    switch (item.getItemId()) {
      case 0:
      case 1:
      case 2:
        // The localized text goes into the field, and collectProfileChanges maps it back to the
        // stored value.
        mCellGender.setText(genderChoices[item.getItemId()]);
        break;
      case 11:
        try {
          // The camera writes into a fresh file exposed as a content uri. photoUri is kept so the
          // result for request code 1241 can read it.
          photoUri = FileUtils.getUriForFile(getContext(), FileUtils.newCameraFile());
          startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri).putExtra("return-data", true), 1241);
        }
        catch (ActivityNotFoundException e) {
          FileLog.logError(e);
        }
        break;
      case 12:
        // The image is picked through the Crop library, and the result arrives under request code
        // 1242.
        Crop.pickImage(getContext(), this, 1242);
        break;
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled or failed results are dropped before any file is touched.
    if (resultCode != Activity.RESULT_OK) return;

    File f;
    switch (requestCode) {
      case 1241:
        try {
          f = getPendingImageFile();
          // Copies the camera output into the target file: user.id.jpg for the headshot, or
          // user.id_bg.jpg for the background.
          try (java.io.InputStream in = getActivity().getContentResolver().openInputStream(photoUri); FileOutputStream out = new FileOutputStream(f)) {
            com.google.common.io.ByteStreams.copy(in, out);
          }
          int rotation = FragmentTags.getRotation(f);
          Logger2.log(TAG, "RC_PROFILE_CAMERA : " + rotation + " : " + f + ", screen_width: " + ScreenUtil.getScreenWidth());
          // When getRotation reports a non-zero angle, the image is decoded at screen size,
          // rotated, written back as JPEG and its bitmap recycled.
          if (rotation != 0) {
            Bitmap b = BitmapUtil.rotate(BitmapUtil.decodeFile(f.getPath(), ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()), rotation);
            BitmapUtil.saveToFile(b, f, Bitmap.CompressFormat.JPEG);
            b.recycle();
          }
          cropToTarget(f);
        }
        catch (Exception e) {
          FileLog.logError(e);
        }
        break;
      case 1242:
        try {
          f = getPendingImageFile();
          // The picked image is decoded using the screen width and written at JPEG quality 100
          // into the target file, so cropping always starts from a local JPEG.
          Bitmap b = BitmapUtil.decodeUri(getActivity(), data.getData(), ScreenUtil.getScreenWidth());
          try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, os);
          }
          b.recycle();
          cropToTarget(f);
        }
        catch (Exception e) {
          FileLog.logError(e);
        }
        break;
      case 1243:
        // cropImage uses the same uri as input and output, so this is the target file. Its cache
        // entry is dropped so the reload shows the new picture.
        Uri uri = Crop.getOutput(data);
        f = new File(uri.getPath());
        Logger2.log(TAG, "invalidate cache : " + f.getPath());
        ImageLoader2.invalidateCache(getActivity(), f.getPath());
        switch (pendingTargetId) {
          case R.id.profile_edit_page_header_background:
            ImageLoader2.loadBackground(getActivity(), user.id, mHeaderBackground);
            // The change broadcast is posted 500 ms after the load starts, and the refresh runs
            // with no callback.
            postDelayed(() -> notifyBackgroundChanged(), 500);
            ImageLoader2.refreshBackground(getActivity(), user.id, (ResultCallback) null);
            break;
          case R.id.profile_edit_imageview_headshot:
            ImageLoader2.loadHeadshot(getActivity(), user.id, mHeadshotImageView);
            postDelayed(() -> notifyHeadshotChanged(), 500);
            ImageLoader2.refreshHeadshot(getActivity(), user.id, (ResultCallback) null);
            break;
        }
        break;
    }
  }

  void notifyHeadshotChanged() {
    // Receivers get the current user under the "data" extra.
    broadcastIntent(new Intent("com.talrato.moment.InvalidateHeadshot").putExtra("data", (Parcelable) user));
  }

  void notifyBackgroundChanged() {
    broadcastIntent(new Intent("com.talrato.moment.InvalidateProfileBackground").putExtra("data", (Parcelable) user));
  }

  private void cropToTarget(File f) {
    // Background crops are 640×338 and headshots are square at 256×256. Any other target id skips
    // cropping.
    switch (pendingTargetId) {
      case R.id.profile_edit_page_header_background:
        cropImage(f, 640, 338);
        break;
      case R.id.profile_edit_imageview_headshot:
        cropImage(f, 256, 256);
        break;
    }
  }

  /**
   * Returns null when pendingTargetId is neither image id. Callers write to the result, so a
   * target must be chosen through the context menu first.
   */
  private File getPendingImageFile() {

    File f = null;
    switch (pendingTargetId) {
      case R.id.profile_edit_page_header_background:
        f = FileUtils.getFile(user.id + "_bg", "jpg");
        break;
      case R.id.profile_edit_imageview_headshot:
        f = FileUtils.getFile(user.id, "jpg");
        break;
    }

    return f;
  }

  private String textOf(MaterialEditText et) {
    return et.getText().toString();
  }

  private String storedValue(ProfileKey key) {
    String value = user.profile.get(key);
    // A missing value reads as "", so an empty field equals an absent key and is not reported as a
    // change.
    return value == null ? "" : value;
  }

  @Override
  public boolean onBackPressed() {
    // Back is always consumed here. The page closes only through the submit path.
    submitProfile(true);
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();

    // The receiver is active only between onStart and onStop, so a profile pull that finishes
    // while stopped is not seen.
    registerReceiver(userProfileReceiver, new String[]{"com.talrato.moment.UserProfilePulled"});
  }

  @Override
  public void onStop() {
    super.onStop();

    unregisterReceiver(userProfileReceiver);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    unregisterForContextMenu(changeBackgroundButton);
    unregisterForContextMenu(editHeadshotButton);
    unregisterForContextMenu(mCellGender);

    // Undoes the ADJUST_RESIZE mode set in setContentView2 and hides any open keyboard.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    View focusedView = getActivity().getCurrentFocus();
    if (focusedView != null) ScreenUtil.hideKeyboard(focusedView);
  }

  @Override
  public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    super.onFragmentResult(requestCode, resultCode, data);

    // Request 1002 returns the edited about text, which then goes through the normal diff on
    // submit.
    if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
      String aboutMe = data.getString("about_me", "");
      mCellAboutMe.setText(aboutMe);
    }

  }

  private void cropImage(File f, int width, int height) {
    Uri uri = Uri.fromFile(f);
    // The source and output uri are the same, so the crop overwrites the target file. Aspect ratio
    // and maximum size are both width × height, and the result arrives as 1243.
    Crop.of(uri, uri).withAspect(width, height).withMaxSize(width, height).start(getContext(), this, 1243);
  }

  private final BroadcastReceiver userProfileReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.talrato.moment.UserProfilePulled".equals(intent.getAction())) {
        // Replaces user with the pulled profile, reloads both images, fills the fields and
        // dismisses the dialog shown in setContentView2.
        user = intent.getParcelableExtra("data");
        ImageLoader2.loadHeadshot(getActivity(), user.id, mHeadshotImageView);
        ImageLoader2.loadBackground(getActivity(), user.id, mHeaderBackground);

        fillFields();

        LoadingDialog.dismiss();
      }
    }
  };

  private void submitProfile(boolean goodbye) {
    // Offline on the first call, the error is shown and the count becomes 1. A second offline call
    // finishes without saving, as do all later ones, since the count stays 1.
    if (!NetworkUtils.isConnected(getActivity()) && uidCheckCount == 0) {
      AlertBuilder.showError(getActivity());
      uidCheckCount += 1;
    } else if (!NetworkUtils.isConnected(getActivity()) && uidCheckCount == 1){
      finishEdit(goodbye);
    } else {
      // The name is trimmed, and an empty name or uid falls back to the stored one. If the uid is
      // still empty, the save goes ahead with no check.
      mCellName.setText(textOf(mCellName).trim());
      if (textOf(mCellName).isEmpty()) mCellName.setText(user.name);
      if (textOf(mCellUId).isEmpty()) mCellUId.setText(user.uid);
      if (textOf(mCellUId).isEmpty()) saveProfile(goodbye);
      else {
        // The server is asked only when the uid differs from the stored one and has not been
        // answered yet.
        if (!uidUnchanged && !uidChecked) {
          LoadingDialog.show(getContext());
          FriendRecommendApi.checkUserId(textOf(mCellUId)).execute(new ApiCallback() {
            @Override
            public void onSuccess() {
              LoadingDialog.dismiss();
              uidChecked = true;
              // With uidUnchanged set and the text differing from user.uid, collectProfileChanges
              // counts the new uid as a change.
              uidUnchanged = true;
              profileDirty = true;
              runWhenAdded(() -> saveAfterUidCheck(goodbye));
            }

            private void saveAfterUidCheck(boolean goodbye) {
              saveProfile(goodbye);
            }

            @Override
            public void onFailure() {
              LoadingDialog.dismiss();
              runWhenAdded(() -> showUidTakenError());
            }

            void showUidTakenError() {
              // Marking the uid as checked means the next submission skips the check and goes
              // straight to saving.
              uidChecked = true;
              AlertBuilder.with(getActivity()).message(R.string.user_id_taken).withOkButton().show();
            }
          });
        } else saveProfile(goodbye);
      }
    }
  }

  /**
   * collectProfileChanges both normalizes the fields and reports whether anything differs from user. With no
   * difference, nothing is sent.
   */
  void saveProfile(boolean goodbye) {
    if (!collectProfileChanges()) { // if any changed, save the profile
      finishEdit(goodbye);
    }
    else saveUserToServer(goodbye);
  }

  private void finishEdit(boolean goodbye) {
    // UpdateUser is broadcast only when collectProfileChanges or a successful uid check marked the profile
    // dirty.
    if (profileDirty) broadcastIntent(new Intent("com.talrato.moment.UpdateUser").putExtra("data", (Parcelable) user));

    runWhenAdded(() -> handleSettingResult(goodbye));
  }

  void handleSettingResult(boolean goodbye) {
    if (goodbye) finishFragment(Activity.RESULT_OK);
    else {
      // Cleared so the next diff starts from the user just saved.
      profileChanges.clear();
      Bundle data = BundleBuilder.create().putParcelable("user", (Parcelable) user).build();
      startFragmentForResult(new ProfileSettingPage(), 1001, data);
    }
  }

  public void saveUserToServer(boolean goodbye) {
    LoadingDialog.show(getContext());

    // The name is copied only when its last validation passed, and the uid only under the
    // uidUnchanged flag. Every pending profile key is written into user.profile before updateUser
    // runs.
    if (nameValid && !user.name.equals(textOf(mCellName))) user.name = textOf(mCellName);
    if (uidUnchanged && !user.uid.equals(textOf(mCellUId))) user.uid = textOf(mCellUId);
    for (ProfileKey key : profileChanges.keySet())
      user.profile.put(key, profileChanges.get(key));
    ServiceLocator.get(getActivity()).userManager.updateUser(user, success -> onUpdateResult(goodbye, success));
  }

  private void onUpdateResult(boolean goodbye, Boolean success) {
    LoadingDialog.dismiss();

    // On failure the error is shown and the page stays open. profileChanges is kept, so the next
    // submit sends the same edits again.
    if (success) {
      finishEdit(goodbye);
    }
    else {
      AlertBuilder.showError(getActivity());
    }
  }

  private boolean collectProfileChanges() {
    // Computed before any field is normalized below.
    boolean uidChanged = uidUnchanged && !user.uid.equals(textOf(mCellUId));

    // One leading zero is dropped, so "0912" becomes "912". The field is rewritten so the diff and
    // later edits see the same text.
    if (textOf(mCellPhone).startsWith("0"))
      mCellPhone.setText(textOf(mCellPhone).substring(1));

    String gender = "";
    // Maps the displayed choice back to its stored value. Unmatched text gives "", which differs
    // from any stored gender.
    if (textOf(mCellGender).equals(genderChoices[0]))
      gender = GENDER_VALUES[0];
    else if (textOf(mCellGender).equals(genderChoices[1]))
      gender = GENDER_VALUES[1];
    else if (textOf(mCellGender).equals(genderChoices[2]))
      gender = GENDER_VALUES[2];

    String website = textOf(mCellWebSite);
    if (!website.isEmpty() && !website.toLowerCase().startsWith("http://") && !website.toLowerCase().startsWith("https://")) {
      website = "http://" + website;
      mCellWebSite.setText(website);
    }

    // Each field is compared with its stored value, and the name only when it last passed
    // validation.
    if (nameValid && !textOf(mCellName).equals(user.name))
      profileChanges.put(ProfileKey.NAME, textOf(mCellName));
    if (!textOf(mCellJobTitle).equals(storedValue(ProfileKey.JOB_TITLE)))
      profileChanges.put(ProfileKey.JOB_TITLE, textOf(mCellJobTitle));
    if (!textOf(mCellWebSite).equals(storedValue(ProfileKey.WEB_SITE)))
      profileChanges.put(ProfileKey.WEB_SITE, textOf(mCellWebSite));
    if (!textOf(mCellAboutMe).equals(storedValue(ProfileKey.ABOUT)))
      profileChanges.put(ProfileKey.ABOUT, textOf(mCellAboutMe));
    if (!textOf(mCellLocation).equals(storedValue(ProfileKey.LOCATION)))
      profileChanges.put(ProfileKey.LOCATION, textOf(mCellLocation));
    if (!textOf(mCountryMenu).equals(storedValue(ProfileKey.COUNTRY_CODE)))
      profileChanges.put(ProfileKey.COUNTRY_CODE, textOf(mCountryMenu));
    if (!textOf(mCellPhone).equals(storedValue(ProfileKey.PHONE)))
      profileChanges.put(ProfileKey.PHONE, textOf(mCellPhone));
    if (!gender.equals(storedValue(ProfileKey.GENDER)))
      profileChanges.put(ProfileKey.GENDER, gender);
    if (!textOf(mCellBirthday).equals(storedValue(ProfileKey.BIRTHDAY)))
      profileChanges.put(ProfileKey.BIRTHDAY, textOf(mCellBirthday));
    if (!textOf(mCellCompany).equals(storedValue(ProfileKey.COMPANY)))
      profileChanges.put(ProfileKey.COMPANY, textOf(mCellCompany));

    // Dirty when any change is pending, including ones from earlier calls, or when the uid
    // changed.
    profileDirty = profileChanges.size() > 0 || uidChanged;
    return profileDirty;
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();

    // The toolbar arrow follows the same submit path as back.
    getToolbar().setTitle(R.string.edit_profile).setIconState(MaterialMenuDrawable.IconState.ARROW).setOnIconClickListener(r -> submitProfile(true));
  }

  @Override
  protected void setContentView2(ViewGroup container, Bundle savedInstance) {
    inflateView(R.layout.profile_edit_page, container, false);

    setClearOnPause(true);

    // Resize mode lets the form shrink above the keyboard. onDestroyView resets it.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // The header height depends on the laid-out width, so it is set after the first layout.
    sizeHeaderAfterLayout();

    changeBackgroundButton.setOnClickListener(r -> openBackgroundMenu(r));
    editHeadshotButton.setOnClickListener(r -> openHeadshotMenu(r));
    registerForContextMenu(changeBackgroundButton);
    registerForContextMenu(editHeadshotButton);
    registerForContextMenu(mCellGender);

    user = UserSession.getUser();
    // A loaded profile fills the page at once. Otherwise a pull is started and the fields wait for
    // userProfileReceiver.
    if (UserSession.isProfileLoaded()) {
      ImageLoader2.loadHeadshot(getActivity(), user.id, mHeadshotImageView);
      ImageLoader2.loadBackground(getActivity(), user.id, mHeaderBackground);

      fillFields();
    }
    else {
      // the profile arrives through userProfileReceiver
      LoadingDialog.show(getContext());
      ServiceLocator.get(getActivity()).userManager.pullProfile();
    }
  }

  private void openBackgroundMenu(View r) {
    getActivity().openContextMenu(r);
  }

  private void openHeadshotMenu(View r) {
    getActivity().openContextMenu(r);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mCellName.setHint(R.string.nick_name);
    // Both validators write nameValid, so it holds whichever ran last. collectProfileChanges and
    // saveUserToServer read it.
    mCellName.addValidator(new METValidator(getResources().getString(R.string.nick_name_empty_error)) {
      @Override
      public boolean isValid(CharSequence text, boolean isEmpty) {
        // Blank or whitespace-only names fail.
        return nameValid = !TextUtils.isEmpty(text.toString().trim());
      }
    });
    mCellName.addValidator(new METValidator(getResources().getString(R.string.illegal_nickname)) {
      @Override
      public boolean isValid(CharSequence text, boolean isEmpty) {
        // Names that FragmentTags rejects fail, with the illegal-name message.
        return nameValid = !FragmentTags.isIllegalName(getContext(), text.toString().trim());
      }
    });
    mCellName.setAutoValidate(true);

    mCellUId.setHint(R.string.user_id);
    // The reference is kept so checkUidAvailable can set the outcome before validating.
    mCellUId.addValidator(uidValidator = new UserIdTakenValidator(getString(R.string.user_id_taken)));
    mCellUId.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputed on every edit, before disallowed characters are filtered out.
        uidUnchanged = s.toString().equals(user.uid);

        // drop characters that are not allowed in a user id
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        int offset = 0;
        for (int i = 0; i < s.length(); i++) {
          if (!FragmentTags.isAllowedUidChar(Character.toString(s.charAt(i)))) {
            // offset counts characters already removed, so index i in s maps to i − offset in
            // builder. For "12 34 5" with spaces rejected, deleting at 2 and then at 5 − 1 = 4
            // gives "12345".
            builder.delete(i - offset, i + 1 - offset);
            offset += 1;
          }
        }
        if (!s.toString().equals(builder.toString())) {
          // setText runs this watcher again, and that pass finds nothing to drop, so it stops. The
          // cursor moves to the end.
          mCellUId.setText(builder);
          mCellUId.setSelection(builder.length());
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Any non-empty text clears a previous error.
        if (!s.toString().isEmpty()) mCellUId.setError(null);
      }
    });

    // The uid is checked when the field loses focus.
    mCellUId.setOnFocusChangeListener((r, focused) -> checkUidAvailable(r, focused));

    mCellEmail.setOnTouchListener((r, evt) -> onEmailTouch(r, evt));
    mCountryMenu.setOnTouchListener((r, evt) -> onCountryTouch(r, evt));
    mCellPhone.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // drop spaces from the phone number
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        int offset = 0;
        for (int i=0; i< s.length(); i++) {
          if (s.charAt(i) == ' ') {
            // Same index shift as in the uid filter: "12 34 5" becomes "12345".
            builder.delete(i - offset, i + 1 - offset);
            offset += 1;
          }
        }
        if (!s.toString().equals(builder.toString())) {
          mCellPhone.setText(builder);
          mCellPhone.setSelection(builder.length());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    // Gender and birthday cannot be typed into. Touches open the context menu or the date picker
    // instead.
    mCellGender.setFocusable(false);
    mCellGender.setOnTouchListener((r, evt) -> onGenderTouch(r, evt));

    mCellBirthday.setFocusable(false);
    mCellBirthday.setOnTouchListener((r, evt) -> consumeTouch(r, evt));
  }

  private void checkUidAvailable(View r, boolean focused) {
    if (focused) return;

    String uid = textOf(mCellUId).trim();
    // Empty ids and ids containing a space are not sent to the server.
    if (TextUtils.isEmpty(uid) || uid.contains(" ")) return;

    if (!uidUnchanged) {
      LoadingDialog.show(getContext());
      FriendRecommendApi.checkUserId(textOf(mCellUId)).execute(new ApiCallback() {
        @Override
        public void onSuccess() {
          LoadingDialog.dismiss();
          uidChecked = true;
          uidUnchanged = true;
          // Success sets the validator flag true so validate passes. Failure sets it false so
          // validate shows the user_id_taken message.
          uidValidator.setTaken(true);
          runWhenAdded(mCellUId::validate);
        }

        @Override
        public void onFailure() {
          LoadingDialog.dismiss();
          uidChecked = true;
          uidValidator.setTaken(false);
          runWhenAdded(mCellUId::validate);
        }
      });
    }
  }

  final boolean onEmailTouch(View r, MotionEvent evt) {
    // Email is never edited here. Touching it hides the keyboard, and releasing the touch opens
    // EmailSettingPage. Returning true consumes every event of the touch.
    mCellEmail.clearFocus();
    ScreenUtil.hideKeyboard(mCellEmail);
    if (evt.getAction() == MotionEvent.ACTION_UP)
      PageNavigator.open(getActivity(), this, new EmailSettingPage());
    return true;
  }

  final boolean onCountryTouch(View r, MotionEvent evt) {
    if (evt.getAction() == MotionEvent.ACTION_UP) {
      // The dialog gets both the country field and the phone field.
      CountryCodeDialog.show(getActivity(), mCountryMenu, mCellPhone);
    }
    return true;
  }

  final boolean onGenderTouch(View r, MotionEvent evt) {
    if (evt.getAction() == MotionEvent.ACTION_UP) {
      getActivity().openContextMenu(r);
    }
    return true;
  }

  private boolean consumeTouch(View r, MotionEvent evt) {
    // Acting only on ACTION_UP opens one picker per tap.
    if (evt.getAction() == MotionEvent.ACTION_UP)
      showBirthdayPicker(user);
    return true;
  }

  private void sizeHeaderAfterLayout() {
    mHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removed on the first callback so the resize runs once per call.
        mHeaderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        scheduleHeaderResize();
      }
    });
  }

  private void scheduleHeaderResize() {
    runWhenAdded(() -> resizeHeader());
  }

  final void resizeHeader() {
    // When the page does not span the full screen width, the navigation page width is subtracted.
    int screenWidth = ScreenUtil.isFullScreenWidth() ? ScreenUtil.getScreenWidth() : ScreenUtil.getScreenWidth() - ScreenUtil.getDimensionPixelSize(R.dimen.navigation_page_width);
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderLayout.getLayoutParams();
    // Keeps a 360:190 ratio, so 360 px gives 190 and 1080 px gives 570.
    layoutParams.height = (int) (screenWidth * 190. / 360.);
    mHeaderLayout.setLayoutParams(layoutParams);
  }

  @Override public void onLayoutRotated(boolean prev) {
    super.onLayoutRotated(prev);

    scheduleHeaderResize();
  }

  public void fillFields() {
    mCellName.setText(user.name);
    // A non-empty stored uid starts out marked unchanged, so no server check runs until it is
    // edited.
    if (!user.uid.isEmpty()) uidUnchanged = true;
    mCellUId.setText(user.uid);
    mCellJobTitle.setText(user.profile.get(ProfileKey.JOB_TITLE));
    mCellWebSite.setText(user.profile.get(ProfileKey.WEB_SITE));
    mCellAboutMe.setText(user.profile.get(ProfileKey.ABOUT));

    if (!UserUtils.isEmailHidden()) {
      mCellEmail.setText(UserSession.getEmail());
    }

    String location = user.profile.get(ProfileKey.LOCATION);
    if (TextUtils.isEmpty(location)) {
      // An empty stored location falls back to the location in app settings.
      location = AppSettings.get(getActivity()).getLocation();
    }
    mCellLocation.setText(location);

    String localeCountry = Locale.getDefault() != null ? Locale.getDefault().getCountry() : "";
    String countryCode = user.profile.get(ProfileKey.COUNTRY_CODE) != null ? user.profile.get(ProfileKey.COUNTRY_CODE) : "";
    if (countryCode.isEmpty()) {
      // An empty stored country code is derived from the default locale's country.
      countryCode = CountryUtils.getCountryCode(getContext(), localeCountry);
    }
    mCountryMenu.setText(countryCode);

    mCellPhone.setText(user.profile.get(ProfileKey.PHONE));

    String gender = "";
    // Maps the stored value to its localized choice. An unknown value shows "".
    for (int i = 0; i < GENDER_VALUES.length; i++)
      if (GENDER_VALUES[i].equals(user.profile.get(ProfileKey.GENDER))) {
        gender = genderChoices[i];
        break;
      }
    mCellGender.setText(gender);

    String birthday = user.profile.get(ProfileKey.BIRTHDAY);
    if (birthday == null) {
      // A missing birthday is stored as "", so showBirthdayPicker can call contains on it.
      user.profile.put(ProfileKey.BIRTHDAY,"");
      birthday = "";
    }
    if (birthday.contains("\\")) {
      // Backslashes are removed from both the field and the stored value, so "3\/7\/1990" becomes
      // "3/7/1990".
      birthday = birthday.replaceAll("\\\\","");
      user.profile.put(ProfileKey.BIRTHDAY,birthday);
    }

    mCellBirthday.setText(birthday);

    mCellCompany.setText(user.profile.get(ProfileKey.COMPANY));
  }

  private void showBirthdayPicker(User user) {
    // The value must be non-null, which fillFields ensures.
    if (user.profile.get(ProfileKey.BIRTHDAY).contains("\\")) {
      String trimmedBirthday = user.profile.get(ProfileKey.BIRTHDAY).replaceAll("\\\\","");
      user.profile.put(ProfileKey.BIRTHDAY, trimmedBirthday);
    }


    Calendar c = Calendar.getInstance();

    int year = 0;
    int month = 0;
    int day = 0;
    // birthday is stored as month/day/year
    if (user.profile.get(ProfileKey.BIRTHDAY) != null && !user.profile.get(ProfileKey.BIRTHDAY).equals("") && user.profile.get(ProfileKey.BIRTHDAY).split("/").length >= 3) {
      String[] birthdayArray = user.profile.get(ProfileKey.BIRTHDAY).split("/");
      // Calendar months start at 0, so "3/7/1990" gives month 2, day 7, year 1990. Fewer than
      // three parts falls back to today's date.
      month = Integer.parseInt(birthdayArray[0]) - 1;
      day = Integer.parseInt(birthdayArray[1]);
      year = Integer.parseInt(birthdayArray[2]);
    } else {
      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH);
      day = c.get(Calendar.DAY_OF_MONTH);
    }

    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
      (view, year1, monthOfYear, dayOfMonth) -> {onDateSet(view, year1, monthOfYear, dayOfMonth);} , year, month, day);
    datePickerDialog.show();
  }

  private void onDateSet(DatePicker view, int year, int month, int day) {
    setBirthdayText(year, month, day);
  }

  private void setBirthdayText(int year, int month, int day) {
    // Reverses the parse: (1990, 2, 7) becomes "3/7/1990".
    String text = (month + 1)  + "/" + day + "/" + year;
    mCellBirthday.setText(text);
  }

  /**
   * Validation passes exactly when the flag set through setTaken is true. checkUidAvailable sets
   * it true after a successful server check and false after a failed one. It starts false.
   */
  static class UserIdTakenValidator extends METValidator {

    private boolean taken;

    public UserIdTakenValidator(String errorMessage) {
      super(errorMessage);
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
      return taken;
    }

    public void setTaken(boolean taken) {
      this.taken = taken;
    }
  }
}

/*
 * Binds the views of a ProfileEditPage to its fields and clears them again. bind looks up each
 * view in source by resource id, casts it to the field's type and assigns it to the target. It
 * returns a BindingUnbinder that holds the target until unbind, which nulls the same fields. The
 * field list in bind and in clearFields must match the bound fields of ProfileEditPage. A view
 * added to the page needs a line in both places.
 */
package com.talrato.moment.ui.profile;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

/**
 * The bound type may be ProfileEditPage or a subclass, because every field written here belongs to
 * ProfileEditPage.
 */
public class ProfileEditPage$$ViewBinder<T extends ProfileEditPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder keeps a reference to the target, so the caller can later release exactly these
    // views.
    BindingUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fetches the view by id and castView casts it to the field's declared type.
    // The quoted text names the field in the error raised when the view is missing or has the
    // wrong type.
    target.mHeaderLayout = finder.castView(finder.findRequiredView(source, R.id.profile_edit_header_layout, "field 'mHeaderLayout'"), R.id.profile_edit_header_layout, "field 'mHeaderLayout'");
    target.mHeadshotImageView = finder.castView(finder.findRequiredView(source, R.id.profile_edit_imageview_headshot, "field 'mHeadshotImageView'"), R.id.profile_edit_imageview_headshot, "field 'mHeadshotImageView'");
    target.mHeaderBackground = finder.castView(finder.findRequiredView(source, R.id.profile_edit_page_header_background, "field 'mHeaderBackground'"), R.id.profile_edit_page_header_background, "field 'mHeaderBackground'");
    target.changeBackgroundButton = finder.castView(finder.findRequiredView(source, R.id.profile_edit_change_background, "field 'changeBackgroundButton'"), R.id.profile_edit_change_background, "field 'changeBackgroundButton'");
    target.editHeadshotButton = finder.castView(finder.findRequiredView(source, R.id.profile_edit_profile_image, "field 'editHeadshotButton'"), R.id.profile_edit_profile_image, "field 'editHeadshotButton'");
    target.mCellName = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_name, "field 'mCellName'"), R.id.profile_edit_label_name, "field 'mCellName'");
    target.mCellUId = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_uid, "field 'mCellUId'"), R.id.profile_edit_label_uid, "field 'mCellUId'");
    target.mCellJobTitle = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_job, "field 'mCellJobTitle'"), R.id.profile_edit_label_job, "field 'mCellJobTitle'");
    target.mCellCompany = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_company, "field 'mCellCompany'"), R.id.profile_edit_label_company, "field 'mCellCompany'");
    target.mCellWebSite = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_web, "field 'mCellWebSite'"), R.id.profile_edit_label_web, "field 'mCellWebSite'");
    target.mCellAboutMe = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_about_me, "field 'mCellAboutMe'"), R.id.profile_edit_label_about_me, "field 'mCellAboutMe'");
    target.mCellLocation = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_location, "field 'mCellLocation'"), R.id.profile_edit_label_location, "field 'mCellLocation'");
    // This id has a different prefix from the other fields, but it is the same id that
    // ProfileEditPage declares for mCellEmail.
    target.mCellEmail = finder.castView(finder.findRequiredView(source, R.id.profile_setting_label_email, "field 'mCellEmail'"), R.id.profile_setting_label_email, "field 'mCellEmail'");
    target.mCellPhone = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_phone, "field 'mCellPhone'"), R.id.profile_edit_label_phone, "field 'mCellPhone'");
    target.mCountryMenu = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_country, "field 'mCountryMenu'"), R.id.profile_edit_label_country, "field 'mCountryMenu'");
    target.mCellGender = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_gender, "field 'mCellGender'"), R.id.profile_edit_label_gender, "field 'mCellGender'");
    target.mCellBirthday = finder.castView(finder.findRequiredView(source, R.id.profile_edit_label_birthday, "field 'mCellBirthday'"), R.id.profile_edit_label_birthday, "field 'mCellBirthday'");
    return unbinder;
  }

  /**
   * Protected hook, so a subclass of this binder can supply an unbinder that clears further
   * fields.
   */
  protected BindingUnbinder<T> createUnbinder(T target) {
    return new BindingUnbinder<>(target);
  }

  protected static class BindingUnbinder<T extends ProfileEditPage> implements Unbinder {
    /**
     * A null value marks an unbinder that has already been used.
     */
    private ProfileEditPage target;

    protected BindingUnbinder(ProfileEditPage target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call fails here instead of silently passing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      clearFields(target);

      target = null;
    }

    /**
     * Protected so that an extending unbinder can clear extra fields after calling this one.
     */
    protected void clearFields(ProfileEditPage target) {
      target.mHeaderLayout = null;
      target.mHeadshotImageView = null;
      target.mHeaderBackground = null;
      target.changeBackgroundButton = null;
      target.editHeadshotButton = null;
      target.mCellName = null;
      target.mCellUId = null;
      target.mCellJobTitle = null;
      target.mCellCompany = null;
      target.mCellWebSite = null;
      target.mCellAboutMe = null;
      target.mCellLocation = null;
      target.mCellEmail = null;
      target.mCellPhone = null;
      target.mCountryMenu = null;
      target.mCellGender = null;
      target.mCellBirthday = null;
    }
  }
}

/*
 * Shows the phone activation screen, where the user types an activation code under a line naming
 * the phone number in use. onCreateContent inflates the layout and wires the title bar, code
 * field, second text view and submit button to helper listeners, each given this page. It then
 * fills the description and leaves the button disabled. A profile receiver is registered in
 * onStart and unregistered in onStop, so it only hears "UserProfilePulled" while the page is
 * started. updateDescription chooses where the country code and number come from, depending on
 * whether a profile id exists.
 */
package com.talrato.moment.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.ValueCallback;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserManager;
import com.talrato.moment.widget.TalratoTitleBar;

public class AccountActivatePhonePage extends TalratoFragment {

    public static final String TAG = AccountActivatePhonePage.class.getSimpleName();

    /**
     * Held as a package-visible field so the helper listeners constructed with this page can reach
     * the button after creation.
     */
    Button button;

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle state) {
        inflateContent(R.layout.account_activate_phone_page, parent);
        setHideKeyboardOnPause();

        TalratoTitleBar titlebar = (TalratoTitleBar) findView(R.id.account_activate_phone_page_titlebar);
        titlebar.setPreviousButtonClickListener(new ActivatePhoneTitleBarListener(this));

        // text changed

        EditText edittext = (EditText) findView(R.id.account_activate_phone_page_edittext);
        edittext.addTextChangedListener(new ActivationCodeWatcher(this));

        findView(R.id.account_activate_phone_page_text2).setOnClickListener(new ActivatePhoneTextClickListener(this));

        button = (Button) findView(R.id.account_activate_phone_page_button);
        button.setOnClickListener(new ActivatePhoneButtonClickListener(this));

        // The description is filled before any input arrives, and the button starts disabled
        // whatever the listeners later do with it.
        updateDescription();
        ScreenUtil.setEnabled(button, false);
    }

    /**
     * Created once per page instance, so onStart and onStop register and unregister the very same
     * receiver object.
     */
    private BroadcastReceiver userProfileReceiver = new ActivatePhoneProfileReceiver(this);

    @Override
    public void onStart() {
        super.onStart();
        listenForBroadcasts(userProfileReceiver, "com.talrato.moment.UserProfilePulled");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppContext.broadcasts().unregister(userProfileReceiver);
    }

    private ValueCallback<Integer> callback = new ActivatePhoneCallback(this);

    public final void updateDescription() {
        TextView text = (TextView) findView(R.id.account_activate_phone_page_text1);

        // An empty profile id means no signed-in profile yet, so the code and number come from the
        // "code" and "phone" arguments, each defaulting to "". Otherwise they come from the
        // account, so a profile with an id shows the account's stored country code and number.
        if (UserManager.getProfile().id.isEmpty()) {
            text.setText(getResources().getString(R.string.account_activate_phone_description1, getArguments().getString("code", ""), getArguments().getString("phone", "")));
        } else {
            text.setText(getResources().getString(R.string.account_activate_phone_description1, Talrato.app.account.getCountryCode(), Talrato.app.account.getPhoneNumber()));
        }
    }

    @Override
    public final boolean consumesBackPress() {
        // Pops the activity back stack and returns true, so the host treats the back press as
        // handled.
        FragmentHelper.popBackStack(getActivity());
        return true;
    }

    public static void launch(Context context) {
        AccountActivatePhonePage page = new AccountActivatePhonePage();
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentHelper.push((FragmentActivity) context, page);
    }
}

/*
 * Landing screen that offers two ways in: a login link that opens AccountLoginPage full screen,
 * and a start button that creates a device account and signs in with it. The start path stores the
 * new user as current and saves it, then logs in under the "fm_id" type with the user's uid and a
 * hash of its id. A null login response counts as success and hands control to the host activity's
 * initiate(false); any error response closes the loading dialog and shows a generic error. Attach
 * and detach each send a local ViewHierarchyChanged intent carrying this page's TAG and an
 * attached flag.
 */
package com.talrato.moment.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;

public class LandingPage extends LayerFragment {
	public static final String TAG = "LandingPage";

	@Override
	public int getLayoutResId() {
		return R.layout.landing_page;
	}

	@BindView(R.id.tv_login)
	TextView loginTextView;

	@Override
	public void onFragmentCreated(View view, Bundle savedInstanceState) {
		super.onFragmentCreated(view, savedInstanceState);

		setScreenName("Login_LandingPage3");
		// The underline flag is ORed into the current paint flags, so flags already set on the
		// view are kept.
		loginTextView.setPaintFlags(loginTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Local receivers get this page's TAG with attached=true; onDetach sends the matching
		// false.
		LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.ViewHierarchyChanged").putExtra("tag", TAG).putExtra("attached", true));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.ViewHierarchyChanged").putExtra("tag", TAG).putExtra("attached", false));
	}

    @OnClick(R.id.tv_start)
	void onStartExploring() {
        // The dialog stays up across both requests; in the code shown, only the error branch of
        // loginWithFmId dismisses it.
        LoadingDialog.show(getContext());
        AccountApi.createDeviceAccount(getContext()).then(new ResponseHandler<User>() {
            @Override
            public void onResult(User result) {
                // The account is set and saved before the login request, so the stored user exists
                // even if login then fails.
                AccountStore.setCurrentUser(result);
                AccountStore.saveAccount();

                // The password argument is HashUtils.hash of the account id, not anything the user
                // typed.
                loginWithFmId(result.uid, HashUtils.hash(result.id));
            }
        });
	}

    @OnClick(R.id.tv_login)
    void onLogin() {
	    startFragmentWithConfig(new AccountLoginPage(), null, new FragmentConfig().setFullScreen(true));
    }

    private void loginWithFmId(String fmId, String password) {
	    RestApiHelper.login(getContext(), "fm_id", fmId, password, "", false).then(new ResponseHandler<ErrorResponse>() {
		    @Override
		    public void onResult(ErrorResponse result) {
                // A null ErrorResponse means the login succeeded; the host activity must be a
                // TalratoActivity or this cast throws ClassCastException.
                if (result == null) {
                    ((TalratoActivity) getActivity()).initiate(false);
                    AnalyticsHelper.logEvent("Talrato", "SignUp");
                } else {
                    LoadingDialog.dismiss();
                    AppDialog.showUnknownError(getContext());
                }
		    }
	    });
    }
}

/*
 * Quick sign-up that asks only for a nickname. The button is enabled while the field has text. On
 * submit, the trimmed nickname is checked for being empty or illegal, then requestUserId is called
 * with it, and registerAccount registers the returned id. After registration the session user gets
 * the nickname and a profile whose NAME is that nickname. finishRegistration writes a default
 * avatar, closes the page and notifies the host activity. showPolicyLinks turns the terms and
 * privacy names in the policy sentence into tappable links.
 */
package com.talrato.moment.ui.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.RegisterResult;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.rest.model.Profile;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.util.AccountApi;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.LinkSpan;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.Validator;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.io.File;

/**
 * 快速注册页面(输入昵称提交注册)
 */
public class AccountFastStartPage extends LayerFragment {

    /**
     * Package-private rather than private because AccountFastStartPage$$ViewBinder assigns and
     * clears these fields directly.
     */
    @BindView(R.id.button_signup) Button mSignupButton;         // 提交用户昵称按钮
    @BindView(R.id.edittext_username) EditText mNameEditText;   // 昵称输入框
    @BindView(R.id.textview_policy) TextView mPolicyTextView;   // 注册条款

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedInstanceState)
    {
        // The bound fields are used right after inflation, so they must already be set when
        // inflateView returns.
        inflateView(R.layout.account_fast_start_page, container, false);
        setClearOnPause(true);

        // 昵称框输入了字符
        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Raw length is counted, so whitespace-only input enables the button. For example,
                // two spaces give length 2 and enable it, then submitNickname trims them to "" and
                // shows the empty-nickname error.
                boolean isEnable = s.length() > 0;
                // 更新提交按钮
                ScreenUtil.setButtonEnabled(mSignupButton, isEnable);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button is disabled after its listener is attached. The watcher only reacts to edits,
        // so this sets the starting state.
        mSignupButton.setOnClickListener(this::submitNickname);
        // 默认为不可用
        ScreenUtil.setButtonEnabled(mSignupButton, false);

        showPolicyLinks();
    }

    /**
     * 提交用户昵称
     */
    private void submitNickname(View v) {
        // 验证网络可用性
        if (!NetworkUtils.isConnected(getActivity())) {
            AlertBuilder.showNetworkError(getActivity());
        }
        // 网络可用
        else {
            // Only the trimmed value is validated, stored in the profile and sent. Leading and
            // trailing spaces never reach the server.
            final String nickname = mNameEditText.getText().toString().trim();
            // 判断是否输入了昵称
            if (nickname.isEmpty()) {
                mNameEditText.setError(getString(R.string.nick_name_empty_error));
            }
            // 输入了昵称，判断是否合法
            else if (Validator.isIllegalNickname(getContext(), nickname)) {
                mNameEditText.setError(getString(R.string.illegal_nickname));
            }
            // 合法昵称
            else {
                // The profile is built before any request and passed through both callbacks, so
                // this same object ends up on the session user.
                final Profile profile = new Profile();
                profile.put(ProfileKey.NAME, nickname);

                LoadingDialog.showLoading(getContext());

                // The loading dialog stays up across both requests. requestUserId's success leaves
                // it showing for registerAccount, whose onSuccess hides it. A failure here hides
                // it and shows an error.
                AccountApi.requestUserId(getContext(), nickname)
                        .enqueue(new ApiCallback2<String>() {
                            @Override
                            public void onSuccess(String uuid) {
                                registerAccount(uuid, nickname, profile);
                            }

                            @Override
                            public void onFailure(ResponseException e) {
                                // The base handling runs first, then this page adds its own dialog
                                // cleanup and error alert.
                                super.onFailure(e);
                                LoadingDialog.hideLoading();
                                AlertBuilder.showError(getContext());
                            }
                        });
            }
        }
    }

    private void onNavigationIconClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Every exit reports RESULT_OK, the back key included.
        finishFragment(Activity.RESULT_OK);
        return true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Besides title and icon, this page also sets mode, background colour and visibility, so
        // its toolbar look does not depend on what an earlier page left behind.
        getToolbar().withMode(0).withTitle(R.string.one_more_step)
                .withIconState(MaterialMenuDrawable.IconState.ARROW).withNavigationListener(this::onNavigationIconClick)
                .withBackgroundColor(getColorSafe(R.color.primary)).setVisibility(View.VISIBLE);
    }

    /**
     * 注册条款
     */
    private void showPolicyLinks() {
        final String tos = getString(R.string.terms_of_service);
        final String pp  = getString(R.string.privacy_policy);
        String policy = getString(R.string.signup_policy, tos, pp);
        // 条款下标
        int tosIndx = policy.indexOf(tos);
        int ppIndx  = policy.indexOf(pp);
        // Each span covers [index, index + length). For example, in "Agree to Terms and Privacy"
        // with tos "Terms", the index is 9 and the span runs from 9 to 14.
        SpannableStringBuilder ssb = new SpannableStringBuilder(policy);
        // 服务条款
        ssb.setSpan(new LinkSpan(getActivity(), getString(R.string.url_terms_of_service), tos), tosIndx, tosIndx + tos.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 隐私政策
        ssb.setSpan(new LinkSpan(getActivity(), getString(R.string.url_privacy_policy), pp), ppIndx, ppIndx + pp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPolicyTextView.setText(ssb);
        // LinkMovementMethod is what dispatches taps on the text to its spans. Without it the
        // links would be styled but would not respond.
        mPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs only after requestUserId returns an id and registers it with the hash of a random id,
     * which the login keeps as the account's stored password. On success the cache is cleared
     * first, and then the nickname and profile are written to the session and saved.
     */
    private void registerAccount(final String uuid, final String nickname, final Profile profile) {
        AccountApi.register(getContext(), uuid, StringUtils.hash(HashUtils.randomId()), false)
                .enqueue(new ApiCallback2<RegisterResult>() {
                    @Override
                    public void onSuccess(RegisterResult registerResult) {
                        LoadingDialog.hideLoading();
                        // A null RegisterResult is the success case. Any non-null result counts as
                        // failure whatever it contains.
                        if (null == registerResult) {// 注册成功

                            final ServiceLocator locator = ServiceLocator.get(getContext());
                            // 清空缓存
                            locator.cache.clear();
                            UserSession.getUser().name = nickname;
                            UserSession.getUser().profile = profile;
                            UserSession.save();

                            // 注册提交成功
                            runWhenAdded(this::finishRegistration);
                        } else {
                            AlertBuilder.showError(getContext());
                        }
                    }

                    // isAdded is checked again when this runs. The default avatar is written
                    // before the page finishes, and the host activity must be a TalratoActivity for
                    // the cast.
                    private void finishRegistration() {
                        if (isAdded()) {
                            createDefaultAvatar();
                            onBackPressed();
                            ((TalratoActivity)getActivity()).onAccountCreated();
                        }
                    }
                });
    }

    /**
     * The file path is built from the session user id read at call time. An existing file is left
     * untouched, so a second call or an avatar already on disk is not overwritten.
     */
    final void createDefaultAvatar() {
        final String uuid = UserSession.getUserId();
        final File profileFile = FileUtils.getFile(uuid, "jpg");    // 头像文件路径

        if (!profileFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fb_no_photo);
            // 压缩图片
            BitmapUtil.saveToFile(bitmap, profileFile, Bitmap.CompressFormat.JPEG);
            // The casts select the load overload, and null means no completion callback is given.
            ImageLoader2.load((Context) getActivity(), uuid, (ResultCallback) null);
        }
    }
}

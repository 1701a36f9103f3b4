/*
 * Base for the app's screens, which stack as fragments in the host activity's fragment manager. It
 * keeps its own resumed flag apart from Android's, so that onFragmentVisible2 and
 * onFragmentInvisible fire only for the page on top. That flag is driven by view creation,
 * visibility hints, hide/show changes and navigation, all routed through updateResumedState.
 * Starting a page makes the starter its callback fragment, passes a shared one-shot gate, waits in
 * a queue until the starter is resumed, then adds the page to R.id.content_frame under its class's
 * simple name. Finishing registers a one-time back-stack listener that hands the stored result to
 * the callback fragment, then posts the pop.
 */
package com.talrato.moment.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Objects;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * Subclasses supply their view either by inflating through inflateView inside setContentView, or
 * by overriding getLayoutResId; onCreateView tries them in that order.
 */
public abstract class LayerFragment extends Fragment implements OptionMenuHost.OptionMenuListener, ActivityDelegate.ContextMenuCloseListener {

    private static final String TAG = "";
    /**
     * Both ids are drawn once, when the class loads, so they hold the same value for every
     * instance and every subclass.
     */
    public static final int PRIMARY_VIEW_ID = IdGenerator.nextId();
    public static final int SECONDARY_VIEW_ID = IdGenerator.nextId();
    /**
     * Static, so one gate is shared by every page: startFragmentWithConfig drops the start
     * whenever tryFire reports false. switchFragment calls resetAfterDelay(300L) and
     * resetNavigationLock calls reset, so a second start tapped within that window anywhere in the
     * app is ignored.
     */
    private static final OneShotGuard transitionGate = new OneShotGuard();

    /**
     * The outside listener is called after the internal lifecycleListener has done its work, and
     * it is cleared in onDestroy.
     */
    private LifecycleCallback lifecycleCallback;
    /**
     * Created lazily, on the main looper, by postToHandler or postToHandlerDelayed, so the two
     * removal methods do nothing until something has been posted.
     */
    private Handler handler;

    /**
     * runWhenResumed fills this queue while the page is not resumed. onResume posts a drain of it,
     * and onDestroy drops whatever is still waiting.
     */
    private final Queue<PendingAction> pendingActions = com.google.common.collect.Lists.newLinkedList();

    private String screenName;
    private ViewGroup rootView;
    private FragmentResult result;

    private LayerFragment callbackFragment;
    private FragmentConfig config;
    private Dialog dialog;

    /**
     * Zero means no result is wanted: finishInternal delivers a result only for a non-zero code,
     * and startFragment always passes 0.
     */
    private int requestCode;
    /**
     * Holds a Configuration orientation value; it is refreshed on view creation and compared in
     * onConfigurationChanged to detect a real rotation.
     */
    private int orientation;
    /**
     * Despite its name, this flag decides only whether the keyboard is hidden on pause and when
     * the page leaves view; setClearOnPause and disableViewCache write it.
     */
    private boolean viewCacheEnabled = true;
    /**
     * When false, updateResumedState still tracks fragmentResumed but skips the visible/invisible
     * hooks.
     */
    private boolean visibilityCallbacksEnabled = true;
    private boolean touchEnabled = true;
    /**
     * Lets onResume tell the first resume after creation from a return to a page that was already
     * shown.
     */
    private boolean firstResume = true;
    /**
     * Set by doPopNestedFragments on pages about to be popped. While it is true, hide/show changes
     * and view destruction leave fragmentResumed untouched.
     */
    private boolean popping_backstack;

    private boolean loadCompleted;              // for lazy-loading fragments
    private boolean viewPrepared;               // for lazy-loading fragments (to prevent loadContent called before onViewCreated)

    /**
     * The page's own notion of being active, changed in updateResumedState and setFragmentResumed;
     * isFragmentResumed also requires Android's isResumed.
     */
    private boolean fragmentResumed;

    /**
     * Invoked directly by onViewCreated and onDestroyView rather than registered anywhere, and it
     * forwards to lifecycleCallback last.
     */
    private final LifecycleCallback lifecycleListener = new LifecycleCallback() {
        @Override
        public void onFragmentCreated(LayerFragment fragment, Bundle savedInstanceState) {
            // initialize screen attributes
            orientation = ViewUtils.getOrientation();

            // fragment specific interface
            LayerFragment.this.onFragmentCreated(rootView, savedInstanceState);

            // Any parent fragment is cast to LayerFragment, so nesting this page inside another
            // fragment type throws ClassCastException.
            Fragment parent = getParentFragment();
            LayerFragment topOfParent = parent != null ? ((LayerFragment)parent).getTopFragment() : null;
            Logger.debug(TAG, "*** " + LayerFragment.this.getClass().getSimpleName() + ", parent: " + (parent != null ? parent.getClass().getSimpleName() : "null") + ", top_of_parent: " + (topOfParent != null ? topOfParent.getClass().getSimpleName() : "null") + ", callback: " + (getCallbackFragment() != null ? getCallbackFragment().getClass().getSimpleName() : "null") + " ***");
            Logger.debug(TAG, "onCreated [" + LayerFragment.this + "] user_visible: " + getUserVisibleHint());
            // A visible page claims the resumed state when it is its parent's top page. For a
            // standalone page, parent and topOfParent are both null and compare equal, so the
            // claim goes ahead; updateResumedState still checks isTopFragment before changing
            // anything.
            if (getUserVisibleHint())
                updateResumedState(topOfParent == parent || topOfParent == LayerFragment.this || topOfParent == getCallbackFragment());

            if (lifecycleCallback != null) lifecycleCallback.onFragmentCreated(fragment, savedInstanceState);
        }

        @Override
        public void onFragmentDestroyed(LayerFragment fragment) {
            // A page removed by doPopNestedFragments skips the invisible transition, since it was
            // never shown again during the pop.
            if (!popping_backstack) updateResumedState(false);
            // The subclass teardown hook runs even during a pop, before the outside callback.
            onDestroyFragment(rootView);
            if (lifecycleCallback != null) lifecycleCallback.onFragmentDestroyed(fragment);
        }
    };

    /**
     * Returning true consumes a touch that no child view handled at the root, so it does not fall
     * through to views lying beneath the page. A hidden page, or one with touch disabled, lets
     * such touches pass.
     */
    private boolean shouldInterceptTouch(View v, MotionEvent event) {
        return touchEnabled && !isHidden();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Android Fragment lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "onCreate [" + this + "] " + CommonUtils.bundleToString(savedInstanceState));
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.debug(TAG, "onStart [" + this + "]");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The drain is posted rather than run inline, so queued actions run on a later turn of the
        // main loop, after this callback and the rest of the resume have finished.
        Logger.debug(TAG, "onResume [" + this + "] { hidden: " + isHidden() + ", resumed: " + isResumed() + ", fragment_resumed: " + isFragmentResumed() + ", user_visible: " + getUserVisibleHint() + " }");

        // after the fragment becomes active again
        postToHandler(this::drainPendingActions);

        // on returned from other fragments
        if (firstResume) {
            // Each resume after the first, for example coming back from another activity, calls
            // onFragmentReturned.
            firstResume = false;
        } else {
            onFragmentReturned();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug(TAG, "onPause [" + this + "]");

        // The root is fetched here even when the view has not been created yet; ViewUtils receives
        // whatever rootView holds.
        if (viewCacheEnabled) ViewUtils.hideKeyboard(rootView);

        // A dialog that is showing is dismissed and forgotten, so a later showDialog starts fresh;
        // a dialog that is not showing is kept.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.debug(TAG, "onStop [" + this + "]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy [" + this + "]");

        // Nulling the outside callback and clearing the queue means actions queued but never
        // drained are dropped, not run late.
        lifecycleCallback = null;
        ApplicationLoader.getRefWatcher(getActivity()).watch(this);

        pendingActions.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logger.debug(TAG, "onAttach [" + this + "]");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(TAG, "onDetach [" + this + "]");
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        Logger.debug(TAG, "setMenuVisibility [" + this + "] { is_visible: " + menuVisible + ", is_added: " + isAdded() + " }");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint is read before super changes it, so a real change can be detected.
        boolean lastVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        Logger.debug(TAG, "setUserVisibleHint [" + this + "] { visible: " + isVisibleToUser + ", last_visible: " + lastVisible + " }");

        // Only a change on an attached page moves the resumed flag; repeating the same hint does
        // nothing.
        if (isAdded() && lastVisible != isVisibleToUser) {
            updateResumedState(getUserVisibleHint());
        }

        // Runs on every hint, so a tab that becomes visible after its view exists loads at that
        // moment.
        checkLoadPage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Logger.debug(TAG, "onHiddenChanged [" + this + "] { is_added: " + isAdded() + ", is_visible: " + isVisible() + ", hidden: " + hidden + ", popping_backstack: " + popping_backstack + " }");

        // Hide and show come from the activity's transactions, for example switchFragment hiding
        // the starter. During a nested pop they are ignored entirely, including the shown and
        // hidden hooks.
        if (isAdded() && !popping_backstack) {
            updateResumedState(!hidden);

            if (hidden) {
                onFragmentHidden();
            } else {
                onFragmentShown();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "onConfigurationChanged [" + this + "] " + newConfig);

        final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Only a real change counts. Turning portrait to landscape on the resumed page calls
        // onLayoutRotated(false) and then onRotationFinished; a page behind it only records the
        // new orientation.
        boolean changed = newConfig.orientation != orientation;
        orientation = newConfig.orientation;

        if (fragmentResumed && changed) onLayoutRotated(isPortrait);
        if (fragmentResumed && changed) onRotationFinished();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView [" + this + "] { container: " + container + " }");

        // A subclass that overrides getHostContext gets its layout inflated in that context
        // instead of the fragment's own.
        Context context = getHostContext();
        if (getContext() != context) inflater = inflater.cloneInContext(context);

        // createFragmentView wins; only when it yields null is getLayoutResId inflated, whose
        // default of 0 names no layout, so one of the two must be provided.
        rootView = (ViewGroup)createFragmentView(container, savedInstanceState);
        if (rootView == null) rootView = (ViewGroup)inflater.inflate(getLayoutResId(), container, false);
        if (rootView == null) throw new IllegalArgumentException("setContentView() must be called in onCreateView()");

        // Binding happens whichever path made the root; inflateView has already bound it once.
        ButterKnife.bind(this, rootView);
        // Installs the touch rule of shouldInterceptTouch on the root.
        rootView.setOnTouchListener(this::shouldInterceptTouch);

        // The host is then cast to LayerFragmentActivity and told that content is ready, so the
        // page must live in that activity type.
        orientation = ViewUtils.getOrientation();

        ((LayerFragmentActivity)getActivity()).onContentReady();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.debug(TAG, "onViewCreated [" + this + "] { visible_to_user: " + getUserVisibleHint() + " }");

        // Every page's root carries its class's simple name as its content description.
        view.setContentDescription(getClass().getSimpleName());
        // viewPrepared is set only after the creation hooks have run, so checkLoadPage cannot call
        // loadContent before onFragmentCreated.
        lifecycleListener.onFragmentCreated(this, savedInstanceState);

        viewPrepared = true;
        checkLoadPage();
    }

    /**
     * Override point for the context used to inflate, both in onCreateView and in inflateView.
     */
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // getBackstackCount returns -1 for a page that is not added, so only an added page with no
        // child entries has its menu cleared.
        Logger.debug(TAG, "onCreateOptionsMenu [" + this + "] { visible_to_user: " + getUserVisibleHint() + ", child_count: " + getBackstackCount() + " }");

        // cleanup the menu if no children
        if (getBackstackCount() == 0) {
            menu.clear();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Logger.debug(TAG, "onPrepareOptionsMenu [" + this + "] { visible_to_user: " + getUserVisibleHint() + " }");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG, "onDestroyView [" + this + "]");

        lifecycleListener.onFragmentDestroyed(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A nested page starts the activity through its parent, so the result reaches the parent's
        // onActivityResult, which passes it back down through the loop below.
        Fragment parent = getParentFragment();
        Logger.debug(TAG, "startActivityForResult [" + this + "] { request: " + requestCode + ", fragment: " + parent + " }");

        if (parent != null) {
            parent.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each non-null child of the child manager receives the result, and LayerFragment children
        // pass it further down in turn.
        Logger.debug(TAG, "onActivityResult [" + this + "] { request: " + requestCode + ", result: " + resultCode + ", data: " + CommonUtils.intentToString(data) + " }");

        // forward the result to the child fragments
        Stream.fromList(getChildFragmentManager().getFragments()).filter(Objects::nonNull)
                .forEach(fragment -> fragment.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are fanned out to the children the same way as activity results.
        Logger.debug(TAG, "onRequestPermissionsResult [" + this + "] { request: " + requestCode + ", permissions: " + Arrays.toString(permissions) + ", results: " + Arrays.toString(grantResults) + " }");

        // forward the result to the child fragments
        Stream.fromList(getChildFragmentManager().getFragments()).filter(Objects::nonNull)
                .forEach(fragment -> fragment.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.debug(TAG, "onSaveInstanceState [" + this + "] " + CommonUtils.bundleToString(outState));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        Logger.debug(TAG, "onViewStateRestored [" + this + "] " + CommonUtils.bundleToString(savedInstanceState));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.debug(TAG, "onActivityCreated [" + this + "]");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// for sub-class overriding

    // must override this method, support fragment content
    public int getLayoutResId() { return 0; }

    /**
     * The name is what onFragmentVisible2 reports to AnalyticsHelper each time the page becomes
     * visible.
     */
    public void setScreenName(String screenName) {
        Logger.debug(TAG, " - setScreenName [" + this + "] " + screenName);
        this.screenName = screenName;
    }
    public String getScreenName() {
        return screenName;
    }

    /**
     * getContext is null once the page is detached; getColorSafe guards that case.
     */
    public int getColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * Called each time checkLoadPage finds the page visible with a prepared view while
     * loadCompleted is false; setting loadCompleted stops later calls.
     */
    protected void loadContent() {
        // subclass implementation
    }

    /**
     * Runs from lifecycleListener inside onViewCreated, before viewPrepared is set.
     */
    public void onFragmentCreated(View v, Bundle savedInstanceState) {
        Logger.debug(TAG, " - onFragmentCreated [" + this + "]");
    }

    public void onDestroyFragment(View v) {
        Logger.debug(TAG, " - onDestroyFragment [" + this + "]");
    }

    /**
     * Clearing olderContentView first matters when the view is built again after onDestroyView:
     * otherwise inflateView would hand back the previous view for the same layout. If
     * setContentView inflates nothing, this returns null and onCreateView falls back to
     * getLayoutResId.
     */
    public View createFragmentView(ViewGroup container, Bundle savedInstanceState) {
        olderContentView = null;
        setContentView2(container, savedInstanceState);
        return olderContentView;
    }

    public void onFragmentReturned() {
    }

    /**
     * Delivered by finishInternal's back-stack listener, then forwarded to the older hook name.
     */
    public void onResultReceived(int requestCode, int result, Bundle data) {
        onFragmentResult(requestCode, result, data);
    }

    /**
     * Called only on the resumed page, and only when the orientation actually changed.
     */
    public void onLayoutRotated(boolean isPortrait) {
        Logger.debug(TAG, "onLayoutRotated [" + this + "] " + (isPortrait ? "PORTRAIT" : "LANDSCAPE"));
    }

    public void onFragmentShown() {
    }

    public void onFragmentHidden() {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// miscellaneous utilities

    private void checkLoadPage() {
        // Needs all three conditions. For example, a pager tab given a true hint before its view
        // exists is skipped here, and onViewCreated's call loads it later.
        Logger.debug(TAG, "checkLoadPage [" + this + "] { visible: " + getUserVisibleHint() + ", load_completed: " + loadCompleted + ", view_prepared: " + viewPrepared + " }");
        if (getUserVisibleHint() && !loadCompleted && viewPrepared) {
            loadContent();
        }
    }

    /**
     * Subclasses set this once their content is in place, so later visibility changes do not load
     * it again.
     */
    public void setLoadCompleted(boolean loadCompleted) {
        this.loadCompleted = loadCompleted;
    }
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    /**
     * Same effect as setClearOnPause(false): the keyboard is no longer hidden on pause or when the
     * page leaves view.
     */
    public void disableViewCache() {
        viewCacheEnabled = false;
    }

    /**
     * Class simple name plus the identity hash in hex, for example "HomeFragment:1a2b3c".
     */
    public String getDebugName() {
        return getClass().getSimpleName() + ":" + Integer.toHexString(hashCode());
    }

    /**
     * Registering just before opening lets a view with no long-press setup still show the
     * activity's context menu.
     */
    public void showContextMenu(View anchor) {
        registerForContextMenu(anchor);
        getActivity().openContextMenu(anchor);
    }

    public void showDialog(Dialog dialog) {
        // Asking again for the dialog already showing does nothing, and so does passing null when
        // none is held. Otherwise the held dialog is dismissed and replaced.
        if (this.dialog == dialog && (dialog == null || dialog.isShowing())) return;

        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = dialog;

        // runOnUiThread drops the show when the page is not added, though the dialog stays stored.
        runOnUiThread(this::showDialogNow);
    }

    private void showDialogNow() {
        dialog.show();
    }

    public void showWidget(AppDialog appDialog) {
        // The whole apply step runs on the UI thread, so the RTL alignment follows the show.
        runOnUiThread(() -> applyWidget(appDialog));
    }

    // The name most callers use for showWidget.
    public void showDialog(AppDialog appDialog) {
        showWidget(appDialog);
    }

    private void applyWidget(AppDialog appDialog) {
        // RTL alignment is applied after showDialog, once the dialog is stored.
        showDialog(appDialog.getDialog());
        AppDialog.applyRtlTextAlignment(appDialog);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Pending actions

    private void drainPendingActions() {
        // Runs in FIFO order, and anything offered while draining is run in the same loop.
        while (!pendingActions.isEmpty()) {
            pendingActions.poll().run();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Helper methods

    public boolean isPortrait() {
        // Reads the cached field, not the live configuration, so it reflects the last creation or
        // rotation this page saw.
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isTablet() {
        return ViewUtils.isTablet();
    }

    /**
     * Null when the page is not added; callers must check before chaining.
     */
    public ToolbarController getToolbar() {
        return isAdded() ? ((LayerFragmentActivity)getActivity()).getToolbarController() : null;
    }

    public void refreshToolbar() {
        // Pages that called setToolbarEnabled(false) keep their own toolbar setup when shown.
        if (isAdded() && toolbarEnabled) {
            invalidateToolbar(getToolbar());
        }
    }

    public void invalidateToolbar(ToolbarController controller) {
        Logger.debug(TAG, "onInvalidateToolbar [" + this + "] " + isAdded() + ", " + isDetached());
        // Each call resets the toolbar to the arrow icon with back-press navigation, no title and
        // no subtitle, before the config adjusts it.
        controller.setIconState(MaterialMenuDrawable.IconState.ARROW).setNavigationClickListener(this::onToolbarNavigationClick)
                .hideTitle().setSubtitle((String)null);
        // A full-screen page gets a back icon and no app bar, any other started page gets a close
        // icon with the app bar. A page with no config, such as one the activity added directly,
        // keeps the reset state.
        if (config != null) {
            if (config.fullScreen)
                controller.showBackIcon().hideAppBar();
            else
                controller.showCloseIcon().showAppBar();
        }
    }

    /**
     * The toolbar's navigation goes through handleBackPress, so a page's onBackPressed override
     * also covers it.
     */
    private void onToolbarNavigationClick(View v) {
        handleBackPress();
    }

    public void onFragmentVisible2() {
        Logger.wtf(TAG, "onFragmentVisible [" + this + "] " + getTopFragment());

        // Reached only through updateResumedState, and the order is options menu, toolbar,
        // analytics, then the subclass hook.
        setHasOptionsMenu(true);
        refreshToolbar();

        // Manually tracking screen views
        AnalyticsHelper.setCurrentScreen(screenName);
        onFragmentResume();
    }

    public void onFragmentInvisible() {
        // The keyboard is hidden before the subclass pause hook runs.
        if (viewCacheEnabled) ViewUtils.hideKeyboard(rootView);
        Logger.wtf(TAG, "onFragmentInvisible [" + this + "] " + viewCacheEnabled);
        onFragmentPause();
    }

    public void disableVisibilityCallbacks() {
        visibilityCallbacksEnabled = false;
    }

    /**
     * Both registration calls do nothing while the page is detached, so a matching unregister may
     * be skipped as well.
     */
    public void registerWithActivity() {
        if (isAdded()) ((LayerFragmentActivity)getActivity()).registerContextMenuClose(this);
    }

    public void unregisterFromActivity() {
        if (isAdded()) ((LayerFragmentActivity)getActivity()).unregisterContextMenuClose(this);
    }

    @Override
    public void onAttachOptionMenu(Menu menu) {

    }

    @Override
    public void onMenuClosed(Menu menu) {
        // Menu closures from the activity arrive here and go to the overridable hook.
        onContextMenuClosed(menu);
    }

    public void onContextMenuClosed(Menu menu) {
        Logger.debug(TAG, "onContextMenuClosed [" + this + "]");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Back press

    public boolean handleBackPress() {
        Logger.debug(TAG, "onBackPressed [" + this + "]");
        // By default onBackPressed finishes the page and reports true.
        return onBackPressed();
    }

    public boolean performBackPress() {
        // A detached page reports the press unhandled.
        if (!isAdded()) return false;

        boolean pendingAction = false;

        // backstack management
        androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        List<String> tags = ViewUtils.getBackStackNames(fragmentManager);

        Logger.warn(TAG, "----- onPerformBackPressed @ " + this + " -----");
        Logger.debug(TAG, "onPerformBackPressed { backstack_count: " + count + ", tags: " + tags + ", fragments: " + Stream.fromList(fragmentManager.getFragments()).map(CommonUtils::simpleClassName).collect(Collectors.toList()) + " }");

        // With any child entry, the press goes to the top child and is counted as handled,
        // whatever the child returns, so this page's own handleBackPress is skipped. With none,
        // the result of handleBackPress is returned.
        if (count > 0) {
            pendingAction = true;
            // The child is found by its back-stack name used as a tag; switchFragment gives
            // entries the same string for both.
            String childTag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            Fragment child = fragmentManager.findFragmentByTag(childTag);

            Logger.debug(TAG, "onPerformBackPressed [ " + child + " ] top_fragment@ " + childTag + ": " + child);

            if (child instanceof LayerFragment) {
                boolean hasPendingAction = ((LayerFragment)child).performBackPress();
                Logger.debug(TAG, "onPerformBackPressed [ " + child + " ] " + hasPendingAction);
                // When the child reports nothing pending, queued transactions are flushed at once.
                if (!hasPendingAction) fragmentManager.executePendingTransactions();
            } else {
                Logger.debug(TAG, "onPerformBackPressed [ " + child + " ] Not an LayerFragment : " + child);
                fragmentManager.executePendingTransactions();
            }
        } else {
            Logger.debug(TAG, "onPerformBackPressed [" + this + "] no backstack inside.");
        }

        Logger.warn(TAG, "----- onPerformBackPressed [" + this + "] " + pendingAction + " -----");

        return pendingAction ? pendingAction : handleBackPress();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Fragment management

    public void runOnFragmentByTag(String tag, ValueConsumer<LayerFragment> action) {
        // Detached pages ignore the call; a tag with no fragment does nothing.
        if (!isAdded()) return;

        Fragment fragment = FragmentUtils.findFragmentByTag(getActivity(), tag);

        if (fragment != null) {
            // The pages above the found one are popped first, so the action runs on a fragment
            // that is on top again.
            popNestedFragmentsUntil(fragment, () -> notifyFragment(action, fragment));
        }
    }

    private static void notifyFragment(ValueConsumer action, Fragment fragment) {
        // A null action, or a fragment that is not a LayerFragment, is skipped silently.
        if (action != null && fragment instanceof LayerFragment) {
            action.accept((LayerFragment)fragment);
        }
    }

    public void popNestedFragments(Action c1) {
        // Pops every page above this one, leaving this page on top.
        popNestedFragmentsUntil(this, c1);
    }

    public void popNestedFragmentsUntil(Fragment fragment, Action c1) {
        // The walk and pop must run on the UI thread; a detached page drops the call.
        runOnUiThread(() -> doPopNestedFragments(fragment, c1));
    }

    private void doPopNestedFragments(Fragment fragment, Action c1) {
        Logger.debug(TAG, "popNestedFragments [" + this + "] inclusive: " + fragment);

        if (!isAdded()) return;

        // Works on the activity's back stack, not the child manager, since started pages are added
        // there.
        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();

        Logger.debug(TAG, "- popNestedFragments [" + this + "] { backstack_count: " + fm.getBackStackEntryCount() + ", inclusive: " + fragment + ", this: " + this + ", fragments: " + Stream.fromList(fm.getFragments()).map(CommonUtils::simpleClassName).collect(Collectors.toList()) + " }");

        if (fm.getBackStackEntryCount() > 0) {
            int index = fm.getBackStackEntryCount() - 1;
            // Walks down from the top, marking each LayerFragment above the target. For stack [A,
            // B, C] with target A, C is marked at index 2, B at index 1, and the loop stops at A.
            // When the target is absent, every LayerFragment entry gets marked.
            while (index >= 0) {
                androidx.fragment.app.FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(index);
                Fragment f = fm.findFragmentByTag(backStackEntry.getName());
                Logger.debug(TAG, " - popNestedFragments #" + index + ", name: " + backStackEntry.getName() + ", callback: " + (f instanceof LayerFragment ? CommonUtils.simpleClassName(((LayerFragment)f).getCallbackFragment()) : "<null>"));
                if (f == fragment) {
                    Logger.debug(TAG, "  > popNestedFragments: inclusive fragment found. backstack_count=" + fm.getBackStackEntryCount());
                    break;
                } else {
                    if (f instanceof LayerFragment) {
                        // suppress state changes of the fragments being popped
                        ((LayerFragment)f).popping_backstack = true;
                        Logger.debug(TAG, "  > popNestedFragments: set popping_backstack=true on " + CommonUtils.simpleClassName(f) + ", index: " + index);
                    }
                }
                --index;
            }

            // The pop waits until this page, not the target, is resumed.
            runWhenResumed((PendingAction)() -> popImmediate(fm, fragment, c1));

        } else {
            // With an empty back stack there is nothing to pop, so the callback runs at once.
            if (c1 != null) c1.call();
        }
    }

    private static void popImmediate(androidx.fragment.app.FragmentManager fm, Fragment fragment, Action c1) {
        // Flag 0 pops back to the most recent entry with that name and leaves it in place; an
        // unknown name pops nothing and returns false. The callback runs in both cases.
        boolean success = fm.popBackStackImmediate(CommonUtils.simpleClassName(fragment), 0);
        Logger.debug(TAG, " *** popNestedFragments(immediate): " + CommonUtils.simpleClassName(fragment) + " > " + success);
        if (c1 != null) c1.call();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// View accessors

    public <T extends View> T findView(int viewId) {
        if (rootView == null) throw new IllegalArgumentException("setContentView() must be called in onCreateView()");
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException where
        // the caller assigns it.
        return (T)rootView.findViewById(viewId);
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// handler / main thread execution

    public void runOnUiThread(Runnable action) {
        runOnUiThreadDelayed(action, 0);
    }

    public void runOnUiThreadDelayed(Runnable action, long delayed) {
        // A detached page drops the action entirely, whether delayed or not.
        if (!isAdded()) return;

        if (delayed == 0) {
            // With no delay, the action runs synchronously when already on the main thread and is
            // posted otherwise.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                action.run();
            } else {
                postToHandler(action);
            }
        } else {
            postToHandlerDelayed(action, delayed);
        }
    }

    public void postToHandler(Runnable action) {
        if (isAdded()) {
            // Every post goes through a single main-looper handler, which is what lets
            // removeFromHandler find earlier posts.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(action);

        }
    }

    public void postToHandlerDelayed(Runnable action, long delayed) {
        if (isAdded()) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(action, delayed);
        }
    }

    public void removeFromHandler(Runnable action) {
        if (isAdded() && handler != null) {
            handler.removeCallbacks(action);
        }
    }

    public void removeAllFromHandler(Object token) {
        if (isAdded() && handler != null) {
            // A null token clears every callback and message the handler holds.
            handler.removeCallbacksAndMessages(token);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// callbacks for external use

    public void setLifecycleCallback(final LifecycleCallback callback) {
        lifecycleCallback = callback;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Intent messaging

    public void registerReceiver(BroadcastReceiver receiver, String... actions) {
        // An empty or null action list throws IllegalArgumentException before anything is
        // registered.
        com.google.common.base.Preconditions.checkArgument(actions != null && actions.length > 0, "Registered events cannot be empty.");
        LocalBroadcasts.register(getContext(), receiver, actions);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Only attempted while a context exists.
        if (getContext() != null) LocalBroadcasts.unregister(getContext(), receiver);
    }

    public void sendLocalBroadcast(Intent intent) {
        if (isAdded()) {
            LocalBroadcasts.sendLocal(getContext(), intent);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// fragment creation workflow

    public LayerFragment getTopFragment() {
        // Null when the host is not a LayerFragmentActivity, which makes isTopFragment compare
        // parent against null.
        return getActivity() instanceof LayerFragmentActivity ? ((LayerFragmentActivity)getActivity()).findTopLayerFragment() : null;
    }

    public int getBackstackCount() {
        // -1 signals a detached page, which keeps onCreateOptionsMenu from clearing the menu.
        return isAdded() ? getChildFragmentManager().getBackStackEntryCount() : -1;
    }

    public void runWhenResumed(PendingAction action) {
        // Locking on the page keeps the resumed check and the queue offer together. For example,
        // startFragment called before onResume is queued here and runs after onResume posts the
        // drain.
        synchronized (this) {
            if (isResumed() && isAdded()) {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    action.run();
                } else {
                    // Off the main thread the action is posted; runOnUiThread drops it if the page
                    // is detached by then.
                    runOnUiThread(action);
                }
            } else {
                pendingActions.offer(action);
            }
        }
    }

    public void setFragmentConfig(FragmentConfig config) {
        // A page instance can be started only once through addFragmentToBackstack; a second start
        // of the same instance throws here.
        if (this.config != null) throw new IllegalStateException("FragmentConfig already active");
        this.config = config;
    }

    public void setCallbackFragment(LayerFragment fragment, int requestCode) {
        Logger.debug(TAG, "setCallbackFragment [" + this + "] " + fragment + ", request_code: " + requestCode);
        // Both values are read back by finishInternal to deliver the result.
        this.callbackFragment = fragment;
        this.requestCode = requestCode;
        // the older pages read the page that started them as their target fragment; both stand in the activity's fragments
        if (fragment != null && fragment.isAdded() && fragment.getParentFragment() == null) setTargetFragment(fragment, requestCode);
    }

    public LayerFragment getNavigationParent() {
        // The callback page is preferred; otherwise the parent fragment, cast to LayerFragment.
        return getCallbackFragment() != null ? getCallbackFragment() : (LayerFragment)super.getParentFragment();
    }

    // fragment helpers
    public LayerFragment getCallbackFragment() {
        return callbackFragment;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void resetNavigationLock() {
        transitionGate.reset();
    }

    public void switchFragment(androidx.fragment.app.FragmentManager fragmentManager, LayerFragment newFragment, FragmentConfig config) {
        Logger.debug(TAG, "switchFragment [" + this + "] " + newFragment + ", " + config);

        // Tag and back-stack name are both the class's simple name, so two pages of one class
        // share a name and name lookups find the most recent one. The manager passed in is the
        // activity's, even for nested starters.
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(config.enterAnim, config.exitAnim)
                .add(R.id.content_frame, newFragment, CommonUtils.simpleClassName(newFragment))
                .addToBackStack(CommonUtils.simpleClassName(newFragment));

        // commit is asynchronous, so the new page is not yet added when the toolbar is changed
        // below.
        if (config.hideCurrent) transaction.hide(this);
        transaction.commit();

        // apply fragment config
        if (config.fullScreen && getToolbar() != null) getToolbar().showBackIcon().hideAppBar();

        // Reopens the shared gate 300 ms after this switch.
        transitionGate.resetAfterDelay(300L);
    }

    public void startFragmentWithConfig(LayerFragment newInstance, Bundle args, FragmentConfig config) {
        Logger.debug(TAG, "startFragment [" + this + "] " + CommonUtils.simpleClassName(newInstance) + ", options: " + args + ", top: " + CommonUtils.simpleClassName(getTopFragment()));

        // A blocked start is dropped entirely: no arguments are set and nothing is queued.
        if (!transitionGate.tryFire()) return;

        if (args != null) newInstance.setArguments(args);
        runWhenResumed(() -> addFragmentToBackstack(newInstance, config));
    }

    // routines
    private void addFragmentToBackstack(LayerFragment newInstance, FragmentConfig config) {
        // The starter goes invisible before the switch, so its onFragmentInvisible runs ahead of
        // the new page's hooks.
        updateResumedState(false);

        newInstance.setFragmentConfig(config);
        newInstance.onCreateFragment();

        switchFragment(getActivity().getSupportFragmentManager(), newInstance, config);

        Logger.debug(TAG, "  - addBackStack { fragment: " + newInstance + ", callback: " + newInstance.getCallbackFragment() + " }");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// start-fragment

    public final void startFragment(LayerFragment newInstance, Bundle args) {
        // Request code 0 means finishInternal delivers no result for this page.
        newInstance.setCallbackFragment(this, 0);
        startFragmentWithConfig(newInstance, args, FragmentConfig.DEFAULT);
    }

    public final void startFragment(LayerFragment newInstance) {
        startFragment(newInstance, (Bundle)null);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public final void startFragmentForResultWithConfig(LayerFragment newInstance, int requestCode, Bundle args, FragmentConfig config) {
        Logger.debug(TAG, "startFragmentForResult [" + this + "] { new_instance: " + newInstance + ", request_code: " + requestCode + ", data: " + CommonUtils.bundleToString(args) + " }");

        // The result returns to this page under requestCode once the new page finishes.
        newInstance.setCallbackFragment(this, requestCode);
        startFragmentWithConfig(newInstance, args, config);
    }

    public final void startFragmentForResult(LayerFragment newInstance, int requestCode, Bundle args) {
        startFragmentForResultWithConfig(newInstance, requestCode, args, FragmentConfig.DEFAULT);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void onFragmentWillVisible() {
        Logger.warn(TAG, " - onFragmentWillVisible [" + this + "]");
        // Called on the callback page when the back stack changes after a finish, so it becomes
        // visible again before the result arrives.
        if (isAdded()) updateResumedState(true);
    }

    public void finish2() {
        Logger.warn(TAG, " - finish [" + this + "]");

        // Waits for this page to be resumed, so a finish requested while paused runs after the
        // next resume.
        runWhenResumed(this::finishInternal);
    }

    private void finishInternal() {
        // This page is marked invisible first, before the pop begins.
        updateResumedState(false);

        final androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        List<String> backstack_entry_names = com.google.common.collect.Lists.newArrayList();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            androidx.fragment.app.FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            backstack_entry_names.add(entry.getName());
        }

        Logger.warn(TAG, "  - popBackStack { " + ", target: " + CommonUtils.simpleClassName(LayerFragment.this) + ", backstack_count (" + backstack_entry_names.size() + ") >" + backstack_entry_names + " }");

        // deliver the result to the callback fragment once the back stack has changed
        fm.addOnBackStackChangedListener(new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                fm.removeOnBackStackChangedListener(this);

                LayerFragment callback = getCallbackFragment();
                Logger.warn(TAG, "  - onBackStackChanged ... " + callback);

                if (callback != null) {
                    callback.onFragmentWillVisible();

                    int aRequestCode = getRequestCode();
                    if (aRequestCode != 0) {
                        // A page that never set a result reports Integer.MIN_VALUE with null data.
                        if (result == null) result = new FragmentResult(Integer.MIN_VALUE, null);
                        Logger.debug(TAG, "onFragmentResult [" + callback + "] { called: " + CommonUtils.simpleClassName(LayerFragment.this) + ", request: " + aRequestCode + ", result: " + result.code + ", data: " + CommonUtils.bundleToString(result.data) + " }");
                        callback.onResultReceived(aRequestCode, result.code, result.data);
                    }
                }
            }
        });

        // Posted, so the listener is in place before the pop; popBackStack with no name removes
        // the top entry of the activity's back stack.
        postToHandler(fm::popBackStack);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /// return result

    public final void setResultCode(int resultCode) {
        setResult(resultCode, null);
    }

    public final void setResult(int result, Bundle data) {
        // Stored only when a callback page exists; otherwise the result is ignored.
        if (getCallbackFragment() != null) {
            this.result = new FragmentResult(result, data);
        }
    }

    public void finishWithResultCode(int resultCode) {
        finishWithResult(resultCode, null);
    }

    public void finishWithResult(int resultCode, Bundle data) {
        // The result must be stored before finish2 queues the pop, because the listener reads it
        // after the back stack changes.
        setResult(resultCode, data);
        finish2();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /// callbacks

    public void onCreateFragment() {
        // Runs just before the page is added, after its config is set.
        Logger.debug(TAG, "onCreateFragment [" + this + "]");
    }

    public void updateResumedState(boolean newResumeState) {
        Logger.debug(TAG, " - performStateChanged [" + this + "] { resumed: " + newResumeState + ", added: " + isAdded() + ", fragment_resumed: " + fragmentResumed + ", user_visible: " + getUserVisibleHint() + ", top_fragment: " + getTopFragment() + " }");

        // Changes only on a real flip, for an added page that is on top. With B started over A, a
        // call on A is ignored because isTopFragment is false for it.
        if (fragmentResumed != newResumeState && isTopFragment() && isAdded()) {
            fragmentResumed = newResumeState;
            Logger.debug(TAG, " - performStateChanged (after) { fragment_resumed: " + fragmentResumed + " }");

            if (visibilityCallbacksEnabled) {
                if (newResumeState) onFragmentVisible2();
                else onFragmentInvisible();
            }
        }
    }

    public boolean isTopFragment() {
        // True for the activity's top page and for direct children of it, such as its tabs; also
        // true when both the top page and the parent are null.
        return getTopFragment() == getParentFragment() || this == getTopFragment();
    }

    public boolean isFragmentResumed() {
        return fragmentResumed && isResumed();
    }

    /**
     * Sets the flag without calling the visible or invisible hooks.
     */
    public void setFragmentResumed(boolean value) {
        fragmentResumed = value;
    }

    /**
     * Immutable code and data pair, built by setResult or as the default in finishInternal.
     */
    public static class FragmentResult {
        private final int code;
        private final Bundle data;

        FragmentResult(int code, Bundle data) {
            this.code = code;
            this.data = data;
        }

        @Override
        public String toString() {
            return "FragmentResult { code: " + code + ", data: " + CommonUtils.bundleToString(data) + " }";
        }
    }

    public interface LifecycleCallback {
        void onFragmentCreated(LayerFragment fragment, Bundle savedInstanceState);
        void onFragmentDestroyed(LayerFragment fragment);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// the older pages' names for the hooks above: setContentView2 builds the view through inflateView
    /// (createFragmentView), onFragmentResume and onFragmentPause follow onFragmentVisible2 and
    /// onFragmentInvisible, onFragmentResult follows onResultReceived, and onBackPressed is handleBackPress

    private View olderContentView;
    /**
     * Remembers which layout olderContentView came from, for the inflate-once check.
     */
    private int olderLayoutResId;

    protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
        // The default setContentView is empty, so only subclasses that override it build their
        // view this way.
        setContentView(container, savedInstanceState);
    }

    // an older page's other name for setContentView2
    protected void setContentView(ViewGroup container, Bundle savedInstanceState) {
    }

    // the view is the page's root at once, with its bound views, for setContentView2 to look them up
    protected View inflateView(int layoutResId, ViewGroup container, boolean attachToRoot) {
        // a page and the page it extends may both inflate the same layout: it is inflated once
        if (olderContentView != null && layoutResId == olderLayoutResId) return olderContentView;
        olderLayoutResId = layoutResId;
        // Inflates with the host context, not the inflater passed to onCreateView. With
        // attachToRoot true, inflate returns the container itself, which then becomes the root.
        olderContentView = LayoutInflater.from(getHostContext()).inflate(layoutResId, container, attachToRoot);
        rootView = (ViewGroup)olderContentView;
        ButterKnife.bind(this, rootView);
        return olderContentView;
    }

    protected View inflateView(int layoutResId, ViewGroup container, boolean attachToRoot, boolean touchable) {
        // The touch rule is set before inflating, so it holds once onCreateView installs the
        // listener.
        setTouchEnabled(touchable);
        return inflateView(layoutResId, container, attachToRoot);
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public boolean onBackPressed() {
        // Reporting true makes a parent's performBackPress treat the press as handled.
        finish2();
        return true;
    }

    public void finishFragment(int resultCode) {
        finishWithResultCode(resultCode);
    }

    public int getColorSafe(int colorRes) {
        // Returns 0 for a detached page instead of reading resources.
        return isAdded() ? getColor(colorRes) : 0;
    }

    public boolean isLargeScreen() {
        return isTablet();
    }

    // runs the action on the UI thread, only while the fragment is still added
    public void runWhenAdded(Runnable action) {
        // Checked again inside the action, since a post may run after the page was detached.
        if (isAdded()) runOnUiThread(() -> { if (isAdded()) action.run(); });
    }

    public LayerFragment getTopChildFragment() {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        // Looks up the child manager's top entry by its name used as a tag; null when there are no
        // entries or when the top is not a LayerFragment.
        Fragment top = count > 0 ? fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName()) : null;
        return top instanceof LayerFragment ? (LayerFragment)top : null;
    }

    public void setStatusBarColor(int color) {
        if (isAdded()) getActivity().getWindow().setStatusBarColor(color);
    }

    // returns the color, for setStatusBarColor
    public int setWindowBackgroundColor(int colorRes) {
        // The color is returned even when the window is not changed; it is 0 for a detached page.
        int color = getColorSafe(colorRes);
        if (isAdded()) getActivity().getWindow().getDecorView().setBackgroundColor(color);
        return color;
    }

    // the app's activity holds no navigation drawer, so there is none to lock or open
    public void setNavigationDrawer(boolean enabled, boolean animate) {
    }

    public void onRotationFinished() {
    }

    // the older pages' names for starting a page over this one and for closing it
    public void pushFragment(LayerFragment fragment) {
        startFragment(fragment);
    }

    public void pushFragment(LayerFragment fragment, Bundle args) {
        startFragment(fragment, args);
    }

    public void popBackStack2() {
        finish2();
    }

    // closes this page and every page over it at once, back to the page that launched it
    public void popLaunchingStack() {
        // A synchronous inclusive pop by this class's name. It bypasses finishInternal, so no
        // result reaches the callback page.
        if (isAdded()) getActivity().getSupportFragmentManager().popBackStackImmediate(CommonUtils.simpleClassName(this), androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // closes the pages over this one
    public void clearBackStack() {
        // Equivalent to popNestedFragments with no callback.
        popNestedFragments(null);
    }

    // a page that clears on pause hides its keyboard when it pauses or leaves view (the default)
    public void setClearOnPause(boolean clear) {
        viewCacheEnabled = clear;
    }

    public void broadcastIntent(Intent intent) {
        sendLocalBroadcast(intent);
    }

    /**
     * Checked in refreshToolbar; true by default, so every shown page resets the toolbar.
     */
    private boolean toolbarEnabled = true;

    // a page that sets the toolbar itself, or a tab of a page that does, keeps it from the reset a shown page makes
    public void setToolbarEnabled(boolean enabled) {
        toolbarEnabled = enabled;
    }

    // the older base put a toolbar of the page's own above its content; these pages show under the
    // activity's toolbar, so there is none to show or hide
    public void setShowToolbar(boolean show) {
    }

    // closes the page that holds this one (this page, when it stands alone)
    public void finishHost() {
        // Only the direct parent is finished, and only when it is a LayerFragment.
        Fragment parent = getParentFragment();
        (parent instanceof LayerFragment ? (LayerFragment)parent : this).finish2();
    }

    public void postDelayed(Runnable action, long delayed) {
        runOnUiThreadDelayed(action, delayed);
    }

    public void postToMainThread(Runnable action) {
        runOnUiThread(action);
    }

    // the view that inflateView made, the page's root
    public ViewGroup getContentView() {
        return getRootView();
    }

    // closes the page as a back press does
    public void closePage() {
        handleBackPress();
    }

    public LayerFragment withArguments(Bundle args) {
        // Returns this page, so arguments can be chained onto construction.
        setArguments(args);
        return this;
    }

    public void setNavigationBarColor(int colorRes) {
        // getColorSafe is reached only for an added page, so the resolved color is used.
        if (isAdded()) getActivity().getWindow().setNavigationBarColor(getColorSafe(colorRes));
    }

    // the older base started a page into a container of the activity's; the pages here all start over its content
    public final void startFragmentForResult(int containerId, LayerFragment newInstance, int requestCode, Bundle args, boolean fullScreen) {
        startFragmentForResult(newInstance, requestCode, args, fullScreen);
    }

    // fullScreen: the new page covers the app bar, as FragmentConfig.setFullScreen does
    public final void startFragmentForResult(LayerFragment newInstance, int requestCode, Bundle args, boolean fullScreen) {
        // A fresh config per call keeps the shared DEFAULT untouched; the other settings keep
        // their defaults.
        startFragmentForResultWithConfig(newInstance, requestCode, args, new FragmentConfig().setFullScreen(fullScreen));
    }

    /**
     * Marker type for actions accepted by runWhenResumed.
     */
    public interface PendingAction extends Runnable {

    }

    public static class FragmentConfig {
        /**
         * Shared by every page started through startFragment or startFragmentForResult, so a
         * setter called on it would change the config of all of them.
         */
        static final FragmentConfig DEFAULT = new FragmentConfig();

        /**
         * No setter exists for this field, so the starter is hidden on every switch.
         */
        private boolean hideCurrent = true;
        private boolean fullScreen;

        /**
         * Pages fade in and the starter fades out unless the setters change these.
         */
        private int enterAnim = android.R.anim.fade_in;
        private int exitAnim = android.R.anim.fade_out;

        /**
         * The setters return the same config, so calls can be chained.
         */
        public FragmentConfig setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public FragmentConfig setEnterAnim(int enterResId) {
            this.enterAnim = enterResId;
            return this;
        }

        public FragmentConfig setExitAnim(int exitResId) {
            this.exitAnim = exitResId;
            return this;
        }

        @Override
        public String toString() {
            return "FragmentConfig { full_screen: " + fullScreen + ", hide_current: " + hideCurrent + ", enter_anim: " + enterAnim + ", exit_anim: " + exitAnim + " }";
        }
    }

}

/*
 * Runs a camera screen on top of BaseCameraDashboard. It returns a finished recording as the
 * activity result, shows one-time hints, and keeps a row of nearby squad users and a bonus
 * multiplier banner up to date. After the view is created, an optional bonus bubble is shown, and
 * 500 ms later the nearby users row starts. From then on, animateNearbyUsers and updatePopInSquad
 * call each other, reloading the squad every 5 seconds until isAdded reports false. geoInfo must
 * be non-null when these steps run, or the bubble and the row are skipped.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.support.rastermill.FrameSequenceImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.ui.capture.widget.CameraRecordButton;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.ball.UserBallManager;
import com.talrato.moment.widget.ball.UserBallView;

import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

/**
 * 主 Camera 畫面
 */
public class NormalCameraDashboard extends BaseCameraDashboard {
  @BindView(R.id.textview_bonus) TextView bonusText;
  @BindView(R.id.textview_popin_squad) TextView popInSquadText;

  /**
   * Created by the first showNearbyUsers call and then reused. populate fills it on the first
   * pass, and enqueueUsers adds users on later passes.
   */
  private UserBallManager userBallManager;
  /**
   * Non-null only while the tap-hint animation is attached to the root view. removeHandHint uses
   * this to decide whether to clear its preference flag.
   */
  FrameSequenceImageView handHintView;

  /**
   * Place whose name goes into the bonus bubble. When it is null, the bubble is skipped and the
   * nearby users row is hidden.
   */
  public GeoInfo geoInfo;

  @Override
  public int getIdleColor() {
    return ContextCompat.getColor(ApplicationLoader.appContext, R.color.text_primary);
  }

  @Override
  public int getActiveColor() {
    return ContextCompat.getColor(ApplicationLoader.appContext, R.color.purple);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.bg_dashboard_camera;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // round corner for bonus text
    bonusText.setClipToOutline(true);
    // Clips the banner to a rectangle with an 18 dp corner radius, recomputed from the view's
    // current size each time the outline is requested.
    bonusText.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ViewUtils.dpToPixels(18.0F));
      }
    });

    popInSquadText.setShadowLayer(5f, 0f, 0f, Color.BLACK);
    popInSquadText.setGravity(Gravity.CENTER);

    startIntroSequence();

    setupHandHint();

    showGalleryTutorial();
  }

  @Override
  protected void onRecordStart() {
    super.onRecordStart();

    // Starting a recording removes the tap hint for good, because removeHandHint also clears its
    // preference flag.
    removeHandHint();
  }

  @Override
  public void onRecordStateChanged(CameraRecordButton button, boolean recording) {
    super.onRecordStateChanged(button, recording);
  }

  @Override
  protected void onRecordFinished(final Uri mediaUri, final MediaMetadata metadata) {
    super.onRecordFinished(mediaUri, metadata);

    AnalyticsHelper.logEventWithLabel("Studio", "RecordButton", "Recorded");

    // The recording's URI becomes the result data, and the metadata travels as a Parceler wrapper
    // under "data". The calling activity reads both after finish.
    Intent data = new Intent().setData(mediaUri).putExtra("data", Parcels.wrap(metadata));
    getActivity().setResult(Activity.RESULT_OK, data);
    getActivity().finish();
  }

  @Override
  protected boolean canCancelRecord() {
    // Whether a recording may be cancelled comes straight from the location service's suspicion
    // flag.
    return LocationService.getInstance(getContext()).isSuspicious();
  }

  private boolean shouldShowBonusHint() {
    return getActivity().getIntent().getBooleanExtra("need_bonus_hint", false);
  }

  boolean hasNearbyUsers(int totalCount) {
    return totalCount > 0;
  }

  protected void startIntroSequence() {
    if (shouldShowBonusHint()) {
      showBonusHint();
    }

    // The nearby row waits 500 ms, so it starts after the bubble has been requested.
    postDelayed(this::showNearbyUsers, 500);
  }

  protected CharSequence buildBonusText(String locationName) {
    // Fills the location name into the bonus string, then passes index 1 and that name to
    // TextDecorator for styling.
    return TextDecorator.applyStyleIndex(getString(R.string.earn_bonus_normal, locationName), 1, Collections.singletonList(locationName));
  }

  private void showBonusHint() {
    if (geoInfo == null)
      return;

    // The callback receives the bubble's view. It then waits 300 ms, fades the bubble out, and
    // finally makes the first banner update.
    showMessage(buildBonusText(geoInfo.getName()), this::scheduleBubbleAnimation);
  }

  private void scheduleBubbleAnimation(View bubbleView) {
    postDelayed(() -> fadeOutBubble(bubbleView), 300);
  }

  private void fadeOutBubble(View bubbleView) {
    AnimHelper.fadeOut(bubbleView, null, this::onBubbleFadedOut);
  }

  private void onBubbleFadedOut(Animation animation) {
    dismissMessage();

    // When the bubble was shown, this is the path that sets the banner; updatePopInSquad skips its
    // own refresh in that case.
    updateBonusText(userBallManager.getTotalCount());
  }

  private void setupHandHint() {
    // The hint appears only while this preference flag is set, and removeHandHint clears it.
    if (!MiscPrefs.getInstance(getContext()).isFlagSet("record_hand_click_hint"))
      return;

    // Placement needs the root's measured width and the record button's position, so the work
    // waits for the first pre-draw. The listener unregisters itself immediately, so it runs only
    // once.
    getView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        ViewGroup root = (ViewGroup) getView();
        root.getViewTreeObserver().removeOnPreDrawListener(this);

        handHintView = new FrameSequenceImageView(getContext());
        handHintView.setLayoutParams(new ViewGroup.LayoutParams(ViewUtils.dpToPixels(72.0F), ViewUtils.dpToPixels(72.0F)));
        handHintView.setLoopBehavior(2);
        handHintView.setAnimationResource(R.raw.click_hand);

        root.addView(handHintView);

        // Example: a 1080 px root gives 540 px. In RTL the margin counts from the right, so
        // subtracting the 72 dp width puts the hint's left edge on the centre line in both
        // directions.
        final int centerMarginStart = root.getWidth() / 2;
        // Determine the starting x position of the hand hint for ltr and rtl locales
        final int marginStart = ViewUtils.isRtl() ? (centerMarginStart - ViewUtils.dpToPixels(72.0F)) : centerMarginStart;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) handHintView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, recordView.getId());
        layoutParams.setMarginStart(marginStart);
        // Together with ALIGN_TOP, topMargin moves the hint down from recordView's top by the
        // record button's y within its parent.
        layoutParams.topMargin = (int) recordButton.getY();
        handHintView.setLayoutParams(layoutParams);

        return true;
      }
    });
  }

  private void removeHandHint() {
    if (handHintView != null) {
      ((ViewGroup) getView()).removeView(handHintView);
      handHintView = null;

      MiscPrefs.getInstance(getContext()).clearFlag("record_hand_click_hint");
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private void showNearbyUsers() {
    // The row is one ball wider than the screen on each side. For example, a 1080 px screen with a
    // 60 px ball gives 1200 px.
    nearbyUsersLayout.getLayoutParams().width = ViewUtils.getScreenWidth() + ViewUtils.dpToPixels((float) UserBallView.ballSizeDp) * 2;
    nearbyUsersLayout.requestLayout();

    nearbyUsersScrollLayout.setVisibility(View.VISIBLE);
    nearbyUsersScrollLayout.setVerticalScrollBarEnabled(false);
    nearbyUsersScrollLayout.setHorizontalScrollBarEnabled(false);
    nearbyUsersScrollLayout.setOnTouchListener(NormalCameraDashboard::onNearbyUsersTouch);

    // Scrolling by one ball width hides the extra left margin, so the visible part lines up with
    // the screen. The scroll is queued rather than run now, because the width change has only been
    // requested so far.
    postOnMainThread(this::scrollNearbyUsers);

    if (userBallManager == null)
      userBallManager = new UserBallManager(getContext(), nearbyUsersLayout);

    Logger.logDebug("[showPopInUserAnim] geoInfo: " + geoInfo);
    // Without geoInfo the row is still set up, but it is hidden and the repeating refresh never
    // starts.
    if (geoInfo == null) {
      nearbyUsersScrollLayout.setVisibility(View.INVISIBLE);
      return;
    }

    animateNearbyUsers(true);
  }

  // Consumes every touch so the user cannot scroll the nearby users row
  private static boolean onNearbyUsersTouch(View v, MotionEvent event) {
    return true;
  }

  private void scrollNearbyUsers() {
    nearbyUsersScrollLayout.scrollTo(ViewUtils.dpToPixels((float) UserBallView.ballSizeDp), 0);
  }

  private void animateNearbyUsers(boolean firstTime) {
    // Ends the repeating cycle once isAdded is false.
    if (!isAdded())
      return;

    // While the squad is not ready, this polls every 500 ms and keeps firstTime, so the first real
    // load still calls populate.
    if (!CampaignUtils.isSquadInitialized()) {
      postDelayed(() -> reanimateNearbyUsers(firstTime), 500);
      return;
    }

    // The first load runs at once. Later loads come 5 s apart, because updatePopInSquad calls back
    // here with false.
    postDelayed(() -> updatePopInSquad(firstTime), firstTime ? 0 : 5000);
  }

  private void reanimateNearbyUsers(boolean firstTime) {
    animateNearbyUsers(firstTime);
  }

  private void updatePopInSquad(boolean refresh) {
    if (!isAdded())
      return;

    List<User> users = CampaignUtils.loadSquad();

    if (refresh)
      userBallManager.populate(users);
    else
      userBallManager.enqueueUsers(users);

    // The squad label shows only when the action bar is visible and the manager holds at least one
    // user.
    popInSquadText.setVisibility(isActionBarVisible() && userBallManager.getTotalCount() > 0 ? View.VISIBLE : View.INVISIBLE);

    // When the bonus hint bubble was shown, onBubbleFadedOut updates the bonus text instead.
    if (!shouldShowBonusHint())
      postOnMainThread(this::refreshBonusText);

    animateNearbyUsers(false);
  }

  private void refreshBonusText() {
    updateBonusText(userBallManager.getTotalCount());
  }

  private void updateBonusText(int totalCount) {
    // A count of zero or below leaves the current banner unchanged.
    if (!hasNearbyUsers(totalCount))
      return;

    String text = null;
    // Multiplier steps: 1 user gives 1.1, 2 or 3 users give 1.5, and 4 or more give 2.0.
    if (totalCount == 1) {
      text = getString(R.string.popin_bonus_rush, "1.1");
    } else if (totalCount == 2 || totalCount == 3) {
      text = getString(R.string.popin_bonus_rush, "1.5");
    } else if (totalCount >= 4) {
      text = getString(R.string.popin_bonus_rush, "2.0");
    }

    // When the same text is already shown, neither the animation nor the hide timer restarts.
    if (TextUtils.equals(bonusText.getText().toString(), text)) {
      return;
    }

    dismissMessage();

    // During a recording the message is still dismissed but the banner stays as it is; a later
    // call with a changed count can show it.
    if (isRecording())
      return;

    bonusText.setText(text);
    bonusText.setVisibility(View.VISIBLE);

    final long DURATION_MS = 3000;
    // The tag holds the hide deadline. Example: the banner is shown at t=0 with deadline 3000, and
    // a new count at t=2000 moves the deadline to 5000. The callback at 3000 is early and does
    // nothing; the one at 5000 hides the banner.
    bonusText.setTag(TimeUtils.nowMillis() + DURATION_MS);
    bonusText.startAnimation(createBonusAnimation());

    postDelayed(this::hideBonusText, DURATION_MS);
  }

  private void hideBonusText() {
    long hideAtMs = (long) bonusText.getTag();

    // isShown skips the fade when the banner is already hidden, for example by
    // setActionBarVisible(false).
    if (TimeUtils.nowMillis() >= hideAtMs && bonusText.isShown()) {
      bonusText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
      bonusText.setVisibility(View.INVISIBLE);
    }
  }

  private Animation createBonusAnimation() {
    AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
    anim1.setDuration(300);

    // Slides up from one own-height below into place while fading in, with both parts lasting 300
    // ms.
    TranslateAnimation anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    anim2.setDuration(300);

    AnimationSet animations = new AnimationSet(true);
    animations.addAnimation(anim1);
    animations.addAnimation(anim2);
    animations.setDuration(300);

    return animations;
  }

  @Override
  public void setActionBarVisible(boolean visible) {
    super.setActionBarVisible(visible);
    // Showing the action bar brings back only the users row; the banner and squad label wait for
    // their next update.
    nearbyUsersScrollLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    if (!visible) {
      bonusText.setVisibility(View.INVISIBLE);
      popInSquadText.setVisibility(View.INVISIBLE);
    }
  }

  private void showGalleryTutorial() {
    // The pending check reads the service settings, while the flag cleared below lives in
    // MiscPrefs.
    if (!ServiceManager.getInstance(getContext()).settings.isGalleryTutorialPending())
      return;

    MiscPrefs.getInstance(getContext()).clearFlag("gallery:tutorial");

    CommonDialogs.create30SecVideoDialog(getContext()).show();
  }
}

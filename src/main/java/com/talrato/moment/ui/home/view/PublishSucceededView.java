/*
 * A panel that confirms a publish and removes itself from its parent when either button is tapped.
 * It inflates and binds its layout when attached, then sets itself up from popIn and nearbyUsers.
 * The pop-in image and the description text and spacing follow popIn. With no nearby users, the
 * bonus text, avatar row and cancel link are hidden. Otherwise up to three user headshots appear
 * and the done button reads yes. Only the done button also calls doneCallback.
 */
package com.talrato.moment.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.widget.CircleImageView;
import com.google.common.collect.Lists;

import java.util.List;

public class PublishSucceededView extends FrameLayout {

  private final List<User> nearbyUsers = Lists.newArrayList();
  private boolean popIn;
  private Action doneCallback;

  @BindView(R.id.iv_popin)
  ImageView popInImageView;

  @BindView(R.id.tv_description)
  TextView descriptionTextView;

  @BindView(R.id.tv_bonus_rush)
  TextView bonusRushTextView;

  @BindView(R.id.nearby_framyers_view)
  ViewGroup nearbyFramyersView;

  @BindView(R.id.btn_done)
  Button doneButton;

  @BindView(R.id.tv_cancel)
  TextView cancelTextView;

  public PublishSucceededView(Context context) {
    super(context);
  }

  public PublishSucceededView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PublishSucceededView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Inflation and binding happen here, not in the constructor, so popIn and nearbyUsers must be
    // set before the view is attached to take effect.
    ButterKnife.bind(this, inflate(getContext(), R.layout.publish_succeeded_view, this));

    popInImageView.setVisibility(popIn ? VISIBLE : GONE);
    descriptionTextView.setText(popIn ? R.string.popin_publish_congrats : R.string.publish_congrats);
    MarginLayoutParams descLP = (MarginLayoutParams) descriptionTextView.getLayoutParams();
    // A 52dp top margin leaves room for the visible pop-in image; without it, 24dp is used.
    descLP.topMargin = ViewUtils.dpToPixels(popIn ? 52 : 24);
    descriptionTextView.setLayoutParams(descLP);

    if (nearbyUsers.isEmpty()) {
      bonusRushTextView.setVisibility(GONE);
      nearbyFramyersView.setVisibility(GONE);
      cancelTextView.setVisibility(GONE);

      doneButton.setText(R.string.claim_place_tutorial_finish_button);

    } else {
      bonusRushTextView.setVisibility(VISIBLE);
      nearbyFramyersView.setVisibility(VISIBLE);

      int overlap = 0;
      // No more than three avatars are shown. Each avatar is 40dp wide and starts 28dp after the
      // previous one, so with five users three appear at 0, 28 and 56dp. Each overlaps its
      // neighbour by 12dp if the container places children by their start margins.
      int n = Math.min(3, nearbyUsers.size());
      for (int i = 0; i < n; i++) {
        ImageView circleImage = new CircleImageView(getContext());
        MarginLayoutParams layoutPararms = new MarginLayoutParams(ViewUtils.dpToPixels(40), ViewUtils.dpToPixels(40));
        nearbyFramyersView.addView(circleImage, layoutPararms);

        MarginLayoutParams vlp = (MarginLayoutParams) circleImage.getLayoutParams();
        vlp.setMarginStart(overlap);
        circleImage.setLayoutParams(vlp);
        UserUtils.loadUserHeadshot(getContext(), nearbyUsers.get(i), circleImage);
        overlap += ViewUtils.dpToPixels(28);
      }
      doneButton.setText(R.string.yes);
    }

    doneButton.setOnClickListener(this::onDoneClicked);
    cancelTextView.setOnClickListener(this::onCancelClicked);
  }

  /**
   * The panel is removed before doneCallback runs.
   */
  private void onDoneClicked(View v) {
    dismiss();
    if (doneCallback != null) doneCallback.call();
  }

  private void onCancelClicked(View v) {
    dismiss();
  }

  public void dismiss() {
    // With no parent the method does nothing, so calling it again after removal changes nothing.
    ViewGroup parent = (ViewGroup) getParent();
    if (parent != null)
      parent.removeView(this);
  }
}

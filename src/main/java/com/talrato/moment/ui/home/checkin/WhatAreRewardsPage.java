/*
 * Layer page, opened from the check-in panel's QA action, with a fixed title, an image scaled to
 * the page width and rich text built from rewards_qa_content. Content loads once through
 * loadContent, which marks the load complete whether or not formatting succeeds.
 */
package com.talrato.moment.ui.home.checkin;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.util.TextDecorator;

public class WhatAreRewardsPage extends LayerFragment {

  @BindView(R.id.reward_qa_image) ImageView rewardQaImage;
  @BindView(R.id.reward_qa_text) TextView rewardQaText;

  public static void open(LayerFragment host) {
    host.startFragment(new WhatAreRewardsPage());
  }

  @Override public void invalidateToolbar(ToolbarController controller) {
    super.invalidateToolbar(controller);
    getToolbar().setTitle(R.string.what_are_rewards);
  }

  @Override public void onFragmentCreated(View containerView, Bundle savedInstanceState) {
    super.onFragmentCreated(containerView, savedInstanceState);
    setScreenName("Points_WhatareTalratoRewards");
    // The listener stays registered, so the image size is recomputed before every draw; returning
    // true lets each draw go ahead.
    containerView.getViewTreeObserver().addOnPreDrawListener(() -> resizeRewardImage(containerView));
  }

  private boolean resizeRewardImage(View containerView) {
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rewardQaImage.getLayoutParams();
    layoutParams.width = containerView.getWidth();
    // Keeps a 540:360 ratio: a 1080 px wide container gives a 720 px tall image.
    layoutParams.height = layoutParams.width * 360 / 540;
    rewardQaImage.setLayoutParams(layoutParams);
    return true;
  }

  @Override protected void loadContent() {
    // Start tags pair by index with endTemplateTags; the four start tags alternate between two
    // colors.
    String[] startTemplateTags = {"<b><font color=\"#f5a623\">", "<b><font color=\"#18d3ce\">", "<b><font color=\"#f5a623\">", "<b><font color=\"#18d3ce\">"};
    String[] endTemplateTags = {"</font></b>", "</font></b>", "</font></b>", "</font></b>"};
    try {
      String content = getString(R.string.rewards_qa_content);
      rewardQaText.setText(Html.fromHtml(TextDecorator.wrapTemplateArrays(content, startTemplateTags, endTemplateTags)));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs even when formatting throws, so the page still completes its load with the text left
    // unset.
    setLoadCompleted(true);
  }

  @Override public int getLayoutResId() {
    return R.layout.what_are_rewards_page;
  }
}

/*
 * Shows a help screen that explains insight metrics for one of three kinds of insight page. show
 * sets the type on a new instance and starts it under a parent. When the view is created, the page
 * builds the help text for all three kinds and puts the one matching the type into a single
 * TextView, and the toolbar title is chosen from the same type. A type other than 0, 1 or 2 keeps
 * the profile title and leaves the text view as the layout set it.
 */
package com.talrato.moment.ui.biz;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.util.TextDecorator;

public class InsightsQAPage extends LayerFragment {
  /**
   * Must be bound before showHelpText runs, since that method writes straight into it.
   */
  @BindView(R.id.insights_qa_text) TextView insightsQaText;

  // 0: profile, 1: geo info, 2: campaign
  private int pageType = 0;

  /**
   * pageType is set on the new instance before it is started, so both invalidateToolbar and
   * showHelpText see the chosen type.
   */
  public static void show(LayerFragment parent, int type) {
    InsightsQAPage f = new InsightsQAPage();
    f.pageType = type;
    parent.startFragment(f);
  }

  @Override
  public void invalidateToolbar(ToolbarController controller) {
    super.invalidateToolbar(controller);
    // Set before the branches so any pageType still gets a title; types 1 and 2 then replace it.
    getToolbar().setTitle(R.string.insights_qa_title_profile);
    if (pageType == 0) {
      getToolbar().setTitle(R.string.insights_qa_title_profile);
    } else if (pageType == 1) {
      getToolbar().setTitle(R.string.insights_qa_title_geoinfo);
    } else if (pageType == 2) {
      getToolbar().setTitle(R.string.campaign_insight);
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.insights_qa_page;
  }

  @Override
  public void onFragmentCreated(View view, Bundle savedState) {
    super.onFragmentCreated(view, savedState);
    setScreenName("Insights_About");
    showHelpText();
    setupListeners();
  }

  private void setupListeners() {
  }

  private void showHelpText() {
    String profileInsights = "";
    // Each entry has the form "{label:}\nanswer" followed by a blank line, so with labels L1 and
    // L2 the string starts "{L1:}\nA1\n\n{L2:}\nA2". The final entry has no trailing blank line.
    // The braces mark the parts handed to TextDecorator.wrapTemplateStripped together with the
    // bold tags.
    profileInsights += "{" + getString(R.string.insights_profile_followers) + ":}\n" + getString(R.string.insights_profile_followers_qa) + "\n\n";
    profileInsights += "{" + getString(R.string.insights_profile_views) + ":}\n" + getString(R.string.insights_profile_views_qa) + "\n\n";
    profileInsights += "{" + getString(R.string.insights_profile_reachs) + ":}\n" + getString(R.string.insights_profile_reachs_qa) + "\n\n";
    profileInsights += "{" + getString(R.string.insights_profile_phone_number_clicks) + ":}\n" + getString(R.string.insights_profile_phone_number_clicks_qa) + "\n\n";
    profileInsights += "{" + getString(R.string.insights_profile_email_clicks) + ":}\n" + getString(R.string.insights_profile_email_clicks_qa) + "\n\n";
    profileInsights += "{" + getString(R.string.insights_profile_website_clicks) + ":}\n" + getString(R.string.insights_profile_website_clicks_qa) + "\n\n";
    profileInsights += "{" + getString(R.string.insights_post_engagements) + ":}\n" + getString(R.string.insights_profile_post_engagements_qa);

    String geoInsights = "";
    // Same entry format for geo info. The phone, website and post engagement labels reuse the
    // profile strings, while the answers are geo-specific.
    geoInsights += "{" + getString(R.string.insights_store_visits) + ":}\n" + getString(R.string.insights_store_visits_qa) + "\n\n";
    geoInsights += "{"  + getString(R.string.new_framys)+ ":}\n" + getString(R.string.insights_framys_qa) + "\n\n";
    geoInsights += "{" + getString(R.string.insights_geoinfo_followers) + ":}\n" + getString(R.string.insights_geoinfo_followers_qa) + "\n\n";
    geoInsights += "{" + getString(R.string.insights_geoinfo_views) + ":}\n" + getString(R.string.insights_geoinfo_views_qa) + "\n\n";
    geoInsights += "{" + getString(R.string.insights_geoinfo_reachs) + ":}\n" + getString(R.string.insights_geoinfo_reachs_qa) + "\n\n";
    geoInsights += "{" + getString(R.string.insights_geoinfo_click_through) + ":}\n" + getString(R.string.insights_geoinfo_click_through_qa) + "\n\n";
    geoInsights += "{" + getString(R.string.insights_profile_phone_number_clicks) + ":}\n" + getString(R.string.insights_geoinfo_phone_number_clicks_qa) + "\n\n";
    geoInsights += "{" + getString(R.string.insights_profile_website_clicks) + ":}\n" + getString(R.string.insights_geoinfo_website_clicks_qa) + "\n\n";
    geoInsights += "{" + getString(R.string.insights_post_engagements) + ":}\n" + getString(R.string.insights_geoinfo_post_engagements_qa);

    String campaignInsights = "";
    // Campaign entries again reuse shared labels but take their answers from the campaign strings.
    campaignInsights += "{" + getString(R.string.cpv) + ":}\n" + getString(R.string.campaign_insight_cpv) + "\n\n";
    campaignInsights += "{" + getString(R.string.campaign_spend) + ":}\n" + getString(R.string.campaign_insight_spend) + "\n\n";
    campaignInsights += "{" + getString(R.string.insights_geoinfo_views) + ":}\n" + getString(R.string.campaign_insight_geoinfo_views) + "\n\n";
    campaignInsights += "{" + getString(R.string.insights_geoinfo_followers) + ":}\n" + getString(R.string.campaign_insight_geoinfo_new_followers) + "\n\n";
    campaignInsights += "{" + getString(R.string.insights_profile_phone_number_clicks) + ":}\n" + getString(R.string.campaign_insight_phone_number_clicks) + "\n\n";
    campaignInsights += "{" + getString(R.string.insights_profile_website_clicks) + ":}\n" + getString(R.string.campaign_insight_website_clicks);

    // All three strings are built on every call, but only one is shown. The chosen string has its
    // brace markers handed to wrapTemplateStripped with <b> and </b>, and Html.fromHtml parses the
    // result into styled text.
    if (pageType == 0) {
      insightsQaText.setText(Html.fromHtml(TextDecorator.wrapTemplateStripped(profileInsights, "<b>", "</b>")));
    } else if (pageType == 1) {
      insightsQaText.setText(Html.fromHtml(TextDecorator.wrapTemplateStripped(geoInsights, "<b>", "</b>")));
    } else if (pageType == 2) {
      insightsQaText.setText(Html.fromHtml(TextDecorator.wrapTemplateStripped(campaignInsights, "<b>", "</b>")));
    }
  }
}

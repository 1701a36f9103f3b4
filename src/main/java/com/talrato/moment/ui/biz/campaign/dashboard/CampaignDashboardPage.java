/*
 * Shows one campaign in a two-tab screen, insights and details, where the action bar's next button
 * and the context menu depend on the selected tab and on the campaign's status. The campaign must
 * be set through show() or loadAndShow() before the page starts, because createTabs,
 * onActionBarReady and the menu code all read it. createTabs keeps references to both tab
 * fragments, so onActionBarReady can tell which tab is current by identity. Menu items are tagged
 * with menuGroupId, so onContextItemSelected acts only on items this page added.
 */
package com.talrato.moment.ui.biz.campaign.dashboard;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.biz.BizDialogs;
import com.talrato.moment.ui.biz.InsightsQAPage;
import com.talrato.moment.ui.biz.campaign.CampaignPreviewPage;
import com.talrato.moment.ui.biz.campaign.vc.VisitCampaignPreviewPage;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.TabPagerAdapter;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.haptic.HapticTabFragment;

import org.parceler.Parcels;

public class CampaignDashboardPage extends HapticTabFragment {
  /**
   * Derived from this instance's hashCode(), so the group id differs between page instances and
   * the group check in onContextItemSelected ignores items from other menus.
   */
  public final int menuGroupId = hashCode() + 1;

  private Campaign campaign;
  private CampaignInsightPage insightsPage;
  private CampaignPreviewPage previewPage;

  /**
   * The campaign goes straight into the field rather than into the arguments, and it must be
   * non-null because onActionBarReady reads campaign.name.
   */
  public static void show(LayerFragment page, Campaign campaign, int currentTab) {
    CampaignDashboardPage dashboardPage = new CampaignDashboardPage();
    dashboardPage.setCurrentTab(currentTab);
    dashboardPage.campaign = campaign;
    page.startFragment(dashboardPage);
  }

  /**
   * Shows a loading dialog while the campaign is fetched. On success the dialog is dismissed and
   * the dashboard opens; on failure the trace is printed, the dialog is dismissed with false, and
   * nothing opens.
   */
  public static void loadAndShow(LayerFragment page, String campaignId, int currentTab) {
    LoadingDialog.show(page.getContext());
    CampaignApi.getCampaign(campaignId)
        .then(new ResponseHandler<Campaign>() {
          @Override public void onResult(Campaign campaign) {
            LoadingDialog.dismiss();
            show(page, campaign, currentTab);
          }

          @Override public void fail(ResponseException exception) {
            exception.printStackTrace();
            LoadingDialog.dismiss(false);
          }
        });
  }

  @Override public void onActionBarReady(HapticActionBar actionBar) {
    super.onActionBarReady(actionBar);

    actionBar.setTitle(campaign.name);
    actionBar.setSubTitle(R.string.visit_campaign);
    actionBar.setOnBackButtonClickListener(this::onBackButtonClick);

    Object currentPage = getCurrentPage();
    // Compares by reference against the fragments created in createTabs. If there is no current
    // page yet, neither branch runs and the next button is left unchanged.
    if (currentPage != null && currentPage == insightsPage) {
      actionBar.setNextButtonBackground(R.drawable.question_btn);
      actionBar.setNextButtonVisible(true);
      actionBar.setOnNextButtonClickListener(this::onInsightsButtonClick);
    } else if (currentPage != null && currentPage == previewPage) {
      actionBar.setNextButtonBackground(R.drawable.option);
      actionBar.setOnNextButtonClickListener(this::onOptionsButtonClick);
    }
  }

  private void onBackButtonClick(View view) {
    handleBackPress();
  }

  private void onInsightsButtonClick(View view) {
    InsightsQAPage.show(this, 2);
  }

  private void onOptionsButtonClick(View view) {
    // The options menu only opens if CampaignUtils.runIfNotRestricted decides to run the lambda.
    CampaignUtils.runIfNotRestricted(this, () -> onOptionClick(view));
  }

  private void onOptionClick(View button) {
    // Show the context menu
    showContextMenu(button);
  }

  /**
   * Both tabs share one Bundle holding the wrapped campaign under "data". Each call replaces
   * insightsPage and previewPage, so onActionBarReady compares against the latest pair.
   */
  @Override public TabPagerAdapter.TabItem[] createTabs() {
    Bundle args = new Bundle();
    args.putParcelable("data", Parcels.wrap(campaign));
    args.putBoolean("view_details", true);

    insightsPage = new CampaignInsightPage();
    previewPage = new VisitCampaignPreviewPage();

    return new TabPagerAdapter.TabItem[] {
        TabPagerAdapter.create(getContext(), insightsPage, args, R.string.insights),
        TabPagerAdapter.create(getContext(), previewPage, args, R.string.details)
    };
  }

  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // Status 3 gets only Duplicate. Any other status gets Edit and Duplicate plus one more item:
    // Delete for 0, Resume for 2, otherwise Pause. For example, status 1 gives Edit, Duplicate,
    // Pause.
    if (3 == campaign.status) {
      menu.add(menuGroupId, 4114, 0, R.string.duplicate);
    } else {
      menu.add(menuGroupId, 4113, 0, R.string.edit);
      menu.add(menuGroupId, 4114, 0, R.string.duplicate);

      if (campaign.status == 0) {
        menu.add(menuGroupId, 4117, 0, R.string.delete);
      } else if (2 == campaign.status) {
        menu.add(menuGroupId, 4116, 0, R.string.resume);
      } else {
        menu.add(menuGroupId, 4115, 0, R.string.pause);
      }
    }
  }

  @Override public boolean onContextItemSelected(MenuItem item) {
    if (menuGroupId == item.getGroupId()) {
      // When settings report actions as blocked, a dialog is shown and the item falls through to
      // super without acting.
      if (ServiceManager.getInstance(getContext()).settings.isActionBlocked()) {
        showDialog(BizDialogs.showActionBlocked(getContext()));
        return super.onContextItemSelected(item);
      }

      switch (item.getItemId()) {
        case 4113:
          CampaignUtils.openCampaignEditor(this, campaign);
          return true;
        case 4114:
          CampaignUtils.duplicateCampaign(this, campaign);
          return true;
        case 4115:
        // Pause and Resume share one path, because changeCampaignStatus is given the campaign
        // rather than a target status.
        case 4116:
          CampaignUtils.changeCampaignStatus(this, campaign, CampaignDashboardPage::finish);
          return true;
        case 4117:
          // After a delete the page closes itself through handleBackPress.
          CampaignUtils.deleteCampaign(this, campaign, this::handleBackPress);
          return true;
      }
    }
    return super.onContextItemSelected(item);
  }

  private static void finish() {
  }

  @Override public void onPageSelected2(int position) {
    super.onPageSelected2(position);

    // The toolbar is refreshed after every tab change, since the next button's look and handler
    // depend on which tab is current.
    refreshToolbar();
  }
}

/*
 * Shop screen that sits over the main page. show hides the main page, puts the current tab index
 * and last animation id into the arguments, and adds a new ShopPage. The tab bar maps each tab tag
 * to a product type, and setupTabs and updateProducts use that map to set badge visibility from
 * the product notifications. Between onResume and onPause a receiver listens for credit, purchase,
 * display-height, caption-preview and character-change broadcasts. Back press restores the Unity
 * state, shows the main page again and removes this fragment.
 */
package com.talrato.moment.ui.main.shop;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.ArgumentsBuilder;
import com.talrato.moment.base.TalratoCharacterIndicator;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.TalratoTabBarFragment;
import com.talrato.moment.base.tab.TalratoTabBar;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.model.enums.TabLabel;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;
import com.google.api.client.util.Maps;

import java.util.Collection;
import java.util.Map;

public class ShopPage extends TalratoTabBarFragment {

	public final static String tag = ShopPage.class.getSimpleName();

	TextView creditsText;
	TextView captionPreview;
	/**
	 * Filled in createTabBar with TabLabel names as keys. setupTabs and updateProducts look tab
	 * tags up here, so a tag with no entry yields a null product type.
	 */
	final Map<String, ProductType> productTypes = Maps.newHashMap();

	private TalratoCharacterIndicator characterIndicator;

	// loads newly available products of the tab's type and refreshes the tab and its badge
	void updateProducts(String tabTag) {
		ProductType type = productTypes.get(tabTag);
		Collection<Integer> ids = Talrato.app.notifications.products.getNewIds(type);
		// The tab is refreshed and its badge updated only when new ids exist. The badge then stays
		// visible unless the notifications report the type as cleared.
		if (!ids.isEmpty()) {
			Talrato.app.resourceManager.addProducts(type, ids);
			this.getTabContent(tabTag).refresh();
			boolean visible = !Talrato.app.notifications.products.isCleared(type);
			this.getTabView(tabTag).setBadgeVisibility(visible);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Notifications are refreshed before setupTabs so that badge visibility reflects the
		// latest product state.
		Talrato.app.notifications.products.refresh();
		this.setupTabs();

		// The receiver is registered on every resume and unregistered in onPause, so registration
		// is tied to the resumed period.
		this.listenForBroadcasts(receiver, "com.talrato.moment.UpdateUserCredits", "com.talrato.moment.ProductPurchased",
				"com.talrato.moment.UpdateDisplayHeight",
				"com.talrato.moment.UpdateCaptionPreview", "com.talrato.moment.FocusedCharacterChanged");
	}

	@Override
	public void onPause() {
		super.onPause();
		AppContext.getInstance().unregisterReceiver(receiver);
	}

	@Override
	public final boolean consumesBackPress() {

		TalratoActivity ac = (TalratoActivity) this.getActivity();
		// Unity state is restored before the main page is shown again. Returning true tells the
		// caller the back press was handled.
		AndroidToUnity.restoreState();
		FragmentHelper.showFragment(ac, MainPage.PAGE_TAG);
		FragmentHelper.removeFragment(ac, tag);
		return true;
	}

	@Override
	public final void onCreateContent(ViewGroup root, Bundle savedInstanceState) {

		this.inflateContent(R.layout.talrato_shop_page, root);
		// ----------------------------------------------------------------------------
		// create tabbar for shop tabs
		// ----------------------------------------------------------------------------
		this.initTabBar();

		// ----------------------------------------------------------------------------
		// add character indicator
		// ----------------------------------------------------------------------------
		characterIndicator = (TalratoCharacterIndicator) findView(R.id.store_character_indicator);

		// ----------------------------------------------------------------------------
		// set unity display view height
		// ----------------------------------------------------------------------------
		int h = ((TalratoActivity) this.getActivity()).getDisplayHeight();
		// The activity's display height is scaled by the screen's display scale before the Unity
		// display view is resized.
		h *= ScreenUtil.getDisplayScale(getActivity());
		this.setDisplayHeight(h);

		// ----------------------------------------------------------------------------
		// back button
		// ----------------------------------------------------------------------------
		findView(R.id.store_back_btn).setOnClickListener(new ShopBackClickListener(this));

		// ----------------------------------------------------------------------------
		// set text preview in shop page
		// ----------------------------------------------------------------------------
		Bundle args = getArguments();
		// show supplies last_animation_id. A fragment created without arguments would get null
		// from getArguments here.
		String des = Talrato.app.resourceManager.getAnimationDescription(args.getInt("last_animation_id"));
		captionPreview = (TextView) findView(R.id.store_caption_preview);
		captionPreview.setText(des);

		// ----------------------------------------------------------------------------
		// set balance preview in shop page
		// ----------------------------------------------------------------------------
		creditsText = (TextView) findView(R.id.user_credits_textview_coin);
		// The balance is set from the user's current credits when the content is built.
		creditsText.setText(String.valueOf(Talrato.app.user.getCredits()));
		findView(R.id.user_credits_view).setOnClickListener(new ShopCreditsClickListener(this));
	}

	/**
	 * Created once per fragment instance, so the object registered in onResume is the same one
	 * unregistered in onPause.
	 */
	private final BroadcastReceiver receiver = new ShopBroadcastReceiver(this);

	@Override
	protected final TalratoTabBar createTabBar() {

		// Keys are TabLabel names, so lookups succeed only when the tab bar uses those names as
		// tab tags.
		productTypes.put(TabLabel.FACE.name(), ProductType.FACE);
		productTypes.put(TabLabel.ACCESSORY.name(), ProductType.ACCESSORY);
		productTypes.put(TabLabel.ANIMATION.name(), ProductType.ANIMATION);

		// attach2 binds the layout's tab bar to this fragment, and the change listener receives
		// both the fragment and the bar.
		TalratoTabBar tabbar = ((TalratoTabBar) findView(R.id.shop_custom_tab_bar)).attach2(this);
		tabbar.setOnTabChangeListener(new ShopTabChangeListener(this, tabbar));
		return tabbar;
	}

	@Override
	protected final void setupTabs() {
		// Each tab's badge is shown exactly when its product type has new items.
		for (String tabTag : getTabIds()) {
			ProductType type = productTypes.get(tabTag);
			boolean visible = Talrato.app.notifications.products.hasNew(type);
			this.getTabView(tabTag).setBadgeVisibility(visible);
		}
	}

	/*
	 * ///////////////////////////////////////////////////////////////////////// Custom ///////////////////////////////////////////////////////////////////////
	 */

	public final void setDisplayHeight(int height) {
		View displayView = findView(R.id.unity_display);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) displayView.getLayoutParams();
		lp.height = height;
		displayView.setLayoutParams(lp);
	}

	public final void onCharacterChanged(CharacterModel character) {
		// The parent fragment must be a MainPage. Its project is updated only when the character
		// differs, and only then are the indicator buttons refreshed.
		BackgroundSelection project = ((MainPage) this.getParentFragment()).getProject();
		if (!character.equals(project.getCharacter())) {
			project.setCharacter(character);
			characterIndicator.refreshButtons();
		}
	}

	public static void show(TalratoActivity activity, BackgroundSelection project) {
		FragmentHelper.hideFragment(activity, MainPage.PAGE_TAG);
		// The root page's current tab index is passed as the tab argument; for example, with tab 2
		// selected the arguments hold tab=2.
		int currentItem = activity.getRootPage().getTabBar().getCurrentTab();
		Bundle args = ArgumentsBuilder.create().put("tab", currentItem).put("last_animation_id", project.getAnimationId()).build();
		TalratoFragment target = new ShopPage();
		target.setArguments(args);
		// The main page is already hidden by this point. The shop is added into the shop anchor
		// with a transition listener.
		FragmentHelper.addFragment(activity, R.id.page_anchor_shop, target, new ShopTransitionListener());
	}
}

/*
 * Dispatches broadcasts by action to the ShopPage it was built for. Balance updates and purchases
 * re-read the credits from the app's user, and a purchase also refreshes the products of every
 * tab. Display-height updates scale the activity's height, caption updates set the preview text,
 * and focus changes pass the character on.
 */
package com.talrato.moment.ui.main.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.util.ScreenUtil;

/**
 * While the shop is resumed: the balance, a purchase (the open tab's products), the display's
 * height, the caption and the focused character.
 */
final class ShopBroadcastReceiver extends BroadcastReceiver {
	private final ShopPage page;

	ShopBroadcastReceiver(ShopPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A page without a view drops the broadcast, so no branch below touches its widgets then.
		if (page.getView() == null) return;
		switch (intent.getAction()) {
		case "com.talrato.moment.UpdateUserCredits":
			page.creditsText.setText(String.valueOf(Talrato.app.user.getCredits()));
			break;
		case "com.talrato.moment.ProductPurchased":
			// Every tab's products are refreshed, not only those of the open tab.
			for (String tabTag : page.getTabIds()) page.updateProducts(tabTag);
			page.creditsText.setText(String.valueOf(Talrato.app.user.getCredits()));
			break;
		case "com.talrato.moment.UpdateDisplayHeight":
			// For example, a display height of 1000 with scale 0.5 gives 500; the int cast
			// truncates any fraction toward zero.
			page.setDisplayHeight((int) (((TalratoActivity) page.getActivity()).getDisplayHeight() * ScreenUtil.getDisplayScale(page.getActivity())));
			break;
		case "com.talrato.moment.UpdateCaptionPreview":
			page.captionPreview.setText(intent.getStringExtra("data"));
			break;
		case "com.talrato.moment.FocusedCharacterChanged":
			CharacterModel model = (CharacterModel) intent.getSerializableExtra("data");
			// A missing "data" extra gives null, which is ignored.
			if (model != null) page.onCharacterChanged(model);
			break;
		default:
			break;
		}
	}
}

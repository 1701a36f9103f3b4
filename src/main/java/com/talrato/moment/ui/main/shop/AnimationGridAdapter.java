/*
 * Specialises AnimationPageAdapter for the shop. It labels an animation with its name alone once
 * purchased, and otherwise with its name and price on a second line. Tapping an animation does
 * nothing.
 */
package com.talrato.moment.ui.main.shop;

import com.talrato.moment.model.resource.Animation;
import com.talrato.moment.model.resource.ResourceMultiHolder;
import com.talrato.moment.ui.main.AnimationPage;
import com.talrato.moment.ui.main.AnimationPageAdapter;

import java.util.List;

/**
 * The shop's animations: each with its price until it is bought.
 */
final class AnimationGridAdapter extends AnimationPageAdapter {
	AnimationGridAdapter(AnimationPage page, List<ResourceMultiHolder<Animation>> categories) {
		super(page, categories);
	}

	@Override
	protected String label(Animation animation) {
		// For example, an unbought animation named Wave priced 30 shows "Wave\n30".
		return animation.isPurchased ? animation.name : animation.name + "\n" + animation.price;
	}

	@Override
	protected void onAnimationClick(Animation animation) {
	}
}

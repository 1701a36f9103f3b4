/*
 * Pages through a fixed list of fragments. getItem returns the fragment at a position and getCount
 * returns the list size, so the list given to the constructor decides both the order and the
 * number of pages.
 */
package com.talrato.moment.ui.sticker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
	private final List<? extends Fragment> fragments;
	
	public FragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
}
